/*
 * Drives the call log screen end to end: it opens the screen from the catalog's side menu, answers
 * the read permission and checks what the list shows and what each row starts. setUp registers an
 * in-memory call log under CallLog.AUTHORITY with three calls and stores one catalog contact whose
 * phone matches the first call. open() has to run before any list access, because list() reads the
 * RecyclerView of the activity it returns. Rows are addressed by position, so the tests depend on
 * the known call at row 0, the missed unknown number at row 1 and the empty number at row 2.
 */
package ru.elrotia.secretar.secretaryguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.elrotia.secretar.secretaryguide.TestUtil.*;

import android.Manifest;
import android.content.Intent;
import android.provider.CallLog;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import ru.elrotia.secretar.secretaryguide.activities.Activity_AddContact;
import ru.elrotia.secretar.secretaryguide.activities.Activity_AddGroup;
import ru.elrotia.secretar.secretaryguide.activities.Activity_CallLog;
import ru.elrotia.secretar.secretaryguide.activities.Activity_Catalog;
import ru.elrotia.secretar.secretaryguide.activities.Activity_LookContact;
import ru.elrotia.secretar.secretaryguide.sqlite_classes.SQLiteWork;
import ru.elrotia.secretar.secretaryguide.struct_classes.Contact;
import ru.elrotia.secretar.secretaryguide.struct_classes.TypeStruct;

/** The call log screen, from the side menu, against the fake call log. */
@RunWith(RobolectricTestRunner.class)
public class CallLogTest {
    /**
     * Used both to grant the permission and as the permissions array handed to
     * onRequestPermissionsResult, so the two always name the same permission.
     */
    static final String[] READ = {Manifest.permission.READ_CALL_LOG};
    FakeCallLogProvider calls;
    Contact ivan;

    @Before
    public void setUp() {
        skipSplash();
        calls = FakeCallLogProvider.register();
        long now = System.currentTimeMillis();
        // Dates step back one second each, so the three calls have a distinct order by time.
        calls.addCall("+79161234567", CallLog.Calls.INCOMING_TYPE, now - 1000, 65);
        calls.addCall("+79990000000", CallLog.Calls.MISSED_TYPE, now - 2000, 0);
        // An empty number has no contact to match; the first test checks that clicking its row
        // starts nothing.
        calls.addCall("", CallLog.Calls.INCOMING_TYPE, now - 3000, 5);
        ivan = new Contact();
        ivan.uniqId = Contact.createUniqId();
        ivan.firstName = "Ivan";
        ivan.lastName = "Petrov";
        // The catalog phone starts with 8 while the logged call starts with +7, so finding the
        // contact requires matching across the two forms.
        ivan.phones.add(ts("89161234567"));
        // The parent list and the sort number list each get one entry, in parallel, as
        // Seed.contact builds them.
        ivan.parentGrpUniqIds.add(ts("-1"));
        ivan.sortNums.add(ts("-1"));
        // Written through SQLiteWork so that the call log screen can find the contact in the app's
        // own database.
        new SQLiteWork(RuntimeEnvironment.getApplication()).insertNewContactWithGlobal(ivan);
    }

    /**
     * Wraps a string in a TypeStruct; DuplicatesTest reuses it to add an email.
     */
    static TypeStruct ts(String v) {
        TypeStruct t = new TypeStruct();
        t.typedata = v;
        return t;
    }

    /** Side menu -> call log, then the screen with the permission answered. */
    Activity_CallLog open(boolean grant) {
        // Path through the UI: open the catalog, open the drawer, press the call log item, then
        // build the screen from the intent the catalog started.
        Activity_Catalog cat = start(Activity_Catalog.class);
        PhoneContactsTest.openDrawer(cat, "imgViewSettings");
        click(byTag(cat, "menu_calllog"));
        // Reads the started intent only after the catalog has queued one.
        waitFor(() -> shadowOf(cat).peekNextStartedActivity() != null);
        Intent i = nextStarted(cat);
        assertEquals(Activity_CallLog.class.getName(), i.getComponent().getClassName());
        Activity_CallLog a = start(Activity_CallLog.class, i);
        // The grant is applied before the result callback, so any permission check the screen
        // makes inside it sees the new state.
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ);
        // 0 and -1 are PackageManager.PERMISSION_GRANTED and PERMISSION_DENIED.
        a.onRequestPermissionsResult(19, READ, new int[]{grant ? 0 : -1});
        // Lets queued work finish so the list is filled before the tests read it.
        idle();
        return a;
    }

    /**
     * Returns the first RecyclerView found depth first; with none on screen, out.get(0) throws
     * IndexOutOfBoundsException.
     */
    static RecyclerView list(Activity_CallLog a) {
        List<RecyclerView> out = new ArrayList<>();
        find(root(a), out);
        return out.get(0);
    }

    /**
     * Does not descend into a RecyclerView once found, so RecyclerViews nested inside it are not
     * collected.
     */
    static void find(android.view.View v, List<RecyclerView> out) {
        if (v instanceof RecyclerView) out.add((RecyclerView) v);
        else if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) find(((android.view.ViewGroup) v).getChildAt(i), out);
    }

    @Test
    public void listsCallsWithCatalogNamesAndOpensTheKnownOne() {
        Activity_CallLog a = open(true);
        assertTrue(shows(a, ivan.getFIO()));       // +7... matched to 8...
        assertTrue(shows(a, "+79990000000"));
        click(list(a).getChildAt(0));
        Intent look = nextStarted(a);
        assertEquals(Activity_LookContact.class.getName(), look.getComponent().getClassName());
        // The started screen gets the matched contact through the uniqId extra.
        assertEquals(ivan.uniqId, look.getStringExtra("uniqId"));
        while (nextStarted(a) != null) ; // the permission request
        click(list(a).getChildAt(2)); // the hidden number: no contact to open
        assertNull(nextStarted(a));
    }

    @Test
    public void unknownNumberOffersCallAndNewContactOrGroup() {
        Activity_CallLog a = open(true);
        // The menu for an unknown number is opened again before each of the three options.
        click(list(a).getChildAt(1));
        click(byTag(a, "create_contact"));
        Intent add = nextStarted(a);
        assertEquals(Activity_AddContact.class.getName(), add.getComponent().getClassName());
        assertTrue(add.getStringExtra("phones").contains("+79990000000"));

        click(list(a).getChildAt(1));
        click(byTag(a, "create_group"));
        Intent grp = nextStarted(a);
        assertEquals(Activity_AddGroup.class.getName(), grp.getComponent().getClassName());
        assertTrue(grp.getStringExtra("phones").contains("+79990000000"));

        // CALL_PHONE is granted first, and the test then expects a direct ACTION_CALL with a tel:
        // URI rather than any other start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        click(list(a).getChildAt(1));
        click(byTag(a, "call"));
        Intent call = nextStarted(a);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+79990000000", call.getDataString());
    }

    @Test
    public void refusedPermissionLeavesTheListEmptyWithTheMessage() {
        Activity_CallLog a = open(false);
        // With permission refused, the screen shows the no-permission message and none of the
        // logged numbers.
        assertTrue(shows(a, string(R.string.clo_no_permissions)));
        assertFalse(shows(a, "+79990000000"));
    }
}
