/*
 * Drives the dialer drawer of the catalog screen through Robolectric. Each test stores contacts
 * and groups in the database, opens the catalog, and taps keypad keys found by their ReferObject
 * tags. It then waits for the match line to change rather than reading it at once. The tests cover
 * T9 matching on names and plain matching on number digits, and the lists shown on long press.
 * They also cover calling with and without the call permission, adding a contact or group from the
 * typed number, clipboard paste, copy and share, and the settings that move or hide the dialer
 * button.
 */
package ru.elrotia.secretar.secretaryguide.dialer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ru.elrotia.secretar.secretaryguide.TestUtil.*;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

import ru.elrotia.secretar.secretaryguide.R;
import ru.elrotia.secretar.secretaryguide.activities.Activity_AddContact;
import ru.elrotia.secretar.secretaryguide.activities.Activity_AddGroup;
import ru.elrotia.secretar.secretaryguide.activities.Activity_Catalog;
import ru.elrotia.secretar.secretaryguide.activities.Activity_Settings;
import ru.elrotia.secretar.secretaryguide.help_classes.PreferenceWork;
import ru.elrotia.secretar.secretaryguide.sqlite_classes.SQLiteWork;
import ru.elrotia.secretar.secretaryguide.struct_classes.Contact;
import ru.elrotia.secretar.secretaryguide.struct_classes.Group;
import ru.elrotia.secretar.secretaryguide.struct_classes.ReferObject;
import ru.elrotia.secretar.secretaryguide.struct_classes.TypeStruct;

/** The dialer drawer (ViewFormDialer) as the catalog screen opens it. */
@RunWith(RobolectricTestRunner.class)
public class DialerTest {
    /**
     * The catalog that open() starts. Every helper below reads its views, so open() must run
     * before them.
     */
    private Activity_Catalog a;

    @Before
    public void setUp() {
        // Clears the static state that earlier tests leave in the app, so each test starts as a
        // fresh process would.
        skipSplash();
    }

    static TypeStruct ts(String type, String v) {
        TypeStruct t = new TypeStruct();
        t.type = type;
        t.typedata = v;
        return t;
    }

    /**
     * Writes the contact straight into the database under a random uniqId, with each phone typed
     * mobile. Tests add their data before open(), so the catalog starts with it already stored.
     */
    static void contact(String first, String last, String... phones) {
        Contact c = new Contact();
        c.uniqId = UUID.randomUUID().toString();
        c.firstName = first;
        c.lastName = last;
        for (String p : phones) c.phones.add(ts("mobile", p));
        new SQLiteWork(RuntimeEnvironment.getApplication()).insertNewContactWithGlobal(c);
    }

    /**
     * Stores a group with one work phone, in the same way contact() stores a contact.
     */
    static void group(String name, String phone) {
        Group g = new Group();
        g.uniqId = UUID.randomUUID().toString();
        g.name = name;
        g.phones.add(ts("work", phone));
        new SQLiteWork(RuntimeEnvironment.getApplication()).insertNewGroupWithGlobal(g);
    }

    /** The host draws frames: DrawerLayout slides its drawers only while it is drawn. */
    private void open() {
        a = start(Activity_Catalog.class);
        click(byTag(a, "btn_dialer"));
        frames(a);
        assertTrue(((DrawerLayout) a.findViewById(R.id.drawer)).isDrawerOpen(Gravity.END));
        // The match line must be empty before any key is typed, so that each later wait sees only
        // the result of this test's keys.
        waitFor(() -> "".equals(finding().getText().toString()));
    }

    private TextView number() { return (TextView) byTag(a, "number"); }
    private TextView finding() { return (TextView) byTag(a, "copy_finding_number"); }

    /**
     * For each character, clicks the first shown key whose ReferObject data equals it. The break
     * stops a second click when more than one view carries that key. Characters with no key are
     * skipped without failing.
     */
    private void type(String keys) {
        for (char ch : keys.toCharArray())
            for (View v : allByTag(root(a), "btn_number"))
                if (String.valueOf(ch).equals(((ReferObject) v.getTag()).data)) { click(v); break; }
    }

    /**
     * On timeout, the error is rethrown carrying both the match line and the typed number, so a
     * failure shows what the dialer actually displayed.
     */
    private void waitFinding(String part) {
        try { waitFor(() -> finding().getText().toString().contains(part)); }
        catch (AssertionError e) { throw new AssertionError("finding=" + finding().getText() + " number=" + number().getText()); }
    }

    /** Clicks the row of the topmost dialog whose text this is. */
    private void pick(String text) {
        android.view.ViewGroup d = (android.view.ViewGroup) root(a);
        // Only the last child of the decor view is searched. The click goes to the parent of the
        // matching TextView, which is the whole row.
        View row = find(d.getChildAt(d.getChildCount() - 1), text);
        assertNotNull("no row " + text, row);
        click((View) row.getParent());
    }

    /**
     * Depth-first search that returns the first TextView with exactly this text. Unlike the walk
     * in TestUtil, it does not skip views that are not visible.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View f = find(((android.view.ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    /** An app on the host that takes shared text. */
    static void installShareApp() throws Exception {
        android.content.ComponentName cn = new android.content.ComponentName("com.example.share", "com.example.share.Send");
        // Gives the package manager an activity that resolves a text/plain ACTION_SEND with the
        // default category, for the share test.
        org.robolectric.shadows.ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(cn);
        android.content.IntentFilter f = new android.content.IntentFilter(Intent.ACTION_SEND);
        f.addDataType("text/plain");
        f.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(cn, f);
    }

    @Test
    public void t9TypingShowsNumberAndFirstMatchingName() {
        contact("Ivan", "Petrov", "+7 (916) 123-45-67");
        contact("Olga", "Dmitrieva", "+7 903 000-11-22");
        open();
        // The number field keeps the raw digits, while the match line shows the contact surname
        // first, which is the default order.
        type("738"); // P-E-T
        assertEquals("738", number().getText().toString());
        waitFinding("Petrov Ivan");
        assertTrue(byTag(a, "btn_image_backspace").getVisibility() == View.VISIBLE);
    }

    @Test
    public void t9RulesNameOrderGroupsFallbackAndBackspace() {
        new PreferenceWork().setStringParamValue("fio_onoff", "off"); // first name first
        contact("Ivan", "Petrov", "+7 (916) 123-45-67");
        group("Garage", "8 495 111-22-33");
        open();
        type("48"); // I-V: first name first
        waitFinding("Ivan Petrov");
        // Two backspaces remove both digits typed before, so the next T9 search starts from an
        // empty number.
        click(byTag(a, "btn_image_backspace"));
        click(byTag(a, "btn_image_backspace"));
        type("427"); // G-A-R
        waitFinding("(Garage)");
        click(byTag(a, "btn_image_backspace"));
        click(byTag(a, "btn_image_backspace"));
        click(byTag(a, "btn_image_backspace"));
        type("8495"); // no name fits T-G-J-W: the digits of the group's number do
        waitFinding("(Garage)");
        // One more digit breaks the match. A single backspace then brings the earlier match back,
        // so the search runs again on every edit.
        type("0");
        waitFinding(string(R.string.dialer_nothing_found));
        click(byTag(a, "btn_image_backspace")); // back to the match
        waitFinding("(Garage)");
    }

    @Test
    public void plainSearchMatchesDigitsOfAnyNumber() {
        // With T9 off, the keys match digits of stored numbers instead of letters of names.
        new PreferenceWork().setStringParamValue("switchT9_onoff", "off");
        contact("Ivan", "Petrov", "+7 (916) 123-45-67", "8 (812) 555-00-00");
        contact("Olga", "Dmitrieva", "+7 903 000-11-22");
        open();
        type("8812"); // the second number, "+7" read as "8" too
        waitFinding("Petrov Ivan");
        type("0");
        waitFinding(string(R.string.dialer_nothing_found));
        // A long press on backspace clears the whole number at once.
        longClick(byTag(a, "btn_image_backspace"));
        assertEquals("", number().getText().toString());
        type("890300"); // "+7 903 ..." as 8903...
        waitFinding("Dmitrieva Olga");
        // 8903009 differs from 89030001122 at its seventh digit, so nothing is found.
        type("9");
        waitFinding(string(R.string.dialer_nothing_found));
    }

    @Test
    public void callDialsFirstMatchOnceCallPermissionIsGranted() {
        contact("Ivan", "Petrov", "+7 (916) 123-45-67");
        open();
        type("738");
        waitFinding("Petrov");
        // The call key is tagged btn_image. Without CALL_PHONE, it requests that permission under
        // request code 4 instead of dialing.
        click(byTag(a, "btn_image"));
        assertEquals(4, shadowOf(a).getLastRequestedPermission().requestCode); // asked for CALL_PHONE first
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted(a).getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Granting the permission through the result callback makes the dialer go on with the call
        // it was asked for.
        a.onRequestPermissionsResult(4, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = nextStarted(a);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call uses the first match's stored number, so +7 (916) 123-45-67 becomes
        // 89161234567: the leading +7 is read as 8 and separators are dropped. The number field
        // then shows that same number.
        assertEquals("tel:89161234567", call.getData().toString());
        assertEquals("89161234567", number().getText().toString());
    }

    @Test
    public void callWithT9OffDialsTypedNumberAndSkipsSymbolsOnly() {
        new PreferenceWork().setStringParamValue("switchT9_onoff", "off");
        // The permission is granted up front, so the call key dials at once without a request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        open();
        type("*#");
        click(byTag(a, "btn_image"));
        // A number made of symbols alone starts no call.
        assertNull(nextStarted(a));
        longClick(byTag(a, "btn_image_backspace"));
        type("*100#");
        click(byTag(a, "btn_image"));
        // In the tel: URI, # appears percent-encoded as %23, while * stays as it is.
        assertEquals("tel:*100%23", nextStarted(a).getData().toString());
    }

    @Test
    public void longPressOnMatchListsAllAndOffersContactsNumbers() {
        // This switch makes picking a contact open a second dialog listing that contact's numbers.
        new PreferenceWork().setStringParamValue("switchNumberSelect_onoff", "on");
        contact("Petr", "Pestov", "+7 916 000-00-01", "+7 916 000-00-02");
        contact("Ivan", "Petrov", "+7 916 000-00-03");
        group("Pet shop", "8 916 000-00-04");
        open();
        type("73"); // P-E
        waitFinding("Pestov Petr");
        // A long press lists every match, not just the first one. Each contact phone is followed
        // by the contact's name, and each group phone by the group's name in brackets.
        longClick(finding());
        assertTrue(shows(a, "+7 916 000-00-03 (Petrov Ivan)"));
        assertTrue(shows(a, "8 916 000-00-04 (Pet shop)"));
        pick("+7 916 000-00-01 (Pestov Petr)");
        pick("89160000002"); // the second dialog: the contact's numbers
        // The number field takes the chosen phone as plain digits with 8 for +7. The match line
        // keeps the row that was picked in the first dialog.
        assertEquals("89160000002", number().getText().toString());
        assertEquals("+7 916 000-00-01 (Pestov Petr)", finding().getText().toString());
    }

    @Test
    public void addContactOrGroupFromTypedNumberUnlessItIsInTheCatalog() {
        new PreferenceWork().setStringParamValue("switchT9_onoff", "off");
        contact("Ivan", "Petrov", "+79161234567");
        group("Garage", "84951112233");
        open();
        type("89161234567"); // the contact's "+7" number written with 8
        // The typed 89161234567 matches the stored +79161234567. Adding a contact is refused with
        // a toast and nothing starts, yet the same number can still begin a new group.
        click(byTag(a, "add_new_contact"));
        assertNull(nextStarted(a));
        assertEquals(string(R.string.dialer_cnt_phone_exist), ShadowToast.getTextOfLatestToast());
        click(byTag(a, "add_new_group"));
        Intent g = nextStarted(a);
        assertEquals(Activity_AddGroup.class.getName(), g.getComponent().getClassName());
        assertEquals("89161234567", TypeStruct.StrToList(g.getStringExtra("phones")).get(0).typedata);
        // A new group from the dialer opens under parent -1.
        assertEquals("-1", g.getStringExtra("parentGroupUniqId"));
        longClick(byTag(a, "btn_image_backspace"));
        type("84951112233");
        click(byTag(a, "add_new_group"));
        assertNull(nextStarted(a));
        // The group's number is refused for a new group, but it may still start a contact, whose
        // parent list holds -1.
        assertEquals(string(R.string.dialer_grp_phone_exist), ShadowToast.getTextOfLatestToast());
        click(byTag(a, "add_new_contact"));
        Intent c = nextStarted(a);
        assertEquals(Activity_AddContact.class.getName(), c.getComponent().getClassName());
        assertEquals("84951112233", TypeStruct.StrToList(c.getStringExtra("phones")).get(0).typedata);
        assertEquals("-1", TypeStruct.StrToList(c.getStringExtra("parentGroupUniqIds")).get(0).typedata);
    }

    @Test
    public void longPressOnNumberPastesCopiesAndShares() throws Exception {
        installShareApp();
        ClipboardManager cb = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        contact("Ivan", "Petrov", "+7 (916) 123-45-67");
        open();
        cb.setPrimaryClip(ClipData.newPlainText("x", "call me at a very long number that is too long"));
        // Text that yields no fitting number is refused with a toast, and the number stays empty.
        longClick(number());
        assertEquals("", number().getText().toString());
        assertEquals(string(R.string.no_suitable_data), ShadowToast.getTextOfLatestToast());
        cb.setPrimaryClip(ClipData.newPlainText("x", "tel: +7 (916) 123-45-67"));
        longClick(number());
        // Pasting keeps + and the digits while dropping tel:, spaces, brackets and hyphens, and
        // the pasted number is searched like typed digits.
        assertEquals("+79161234567", number().getText().toString());
        waitFinding("Petrov Ivan");

        longClick(number());
        // Each long press on the number opens the menu again. buffer replaces the clipboard text
        // with the number.
        click(byTag(a, "buffer"));
        assertEquals("+79161234567", cb.getPrimaryClip().getItemAt(0).getText().toString());
        longClick(number());
        click(byTag(a, "buffer_plus"));
        // buffer_plus appends the number to the clipboard text on a new line.
        assertEquals("+79161234567\n+79161234567", cb.getPrimaryClip().getItemAt(0).getText().toString());
        longClick(number());
        click(byTag(a, "share"));
        Intent share = nextStarted(a);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // Sharing wraps a text intent carrying the number in a chooser.
        assertEquals("+79161234567", ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // Clearing the number also empties the match line.
        longClick(byTag(a, "btn_image_backspace"));
        assertEquals("", number().getText().toString());
        assertEquals("", finding().getText().toString());
    }

    @Test
    public void dialerButtonSettingsHideAndPlaceIt() {
        // The controller is kept so that pause and resume can make the catalog re-read the
        // settings changed in Activity_Settings.
        ActivityController<Activity_Catalog> cat = Robolectric.buildActivity(Activity_Catalog.class).setup();
        a = cat.get();
        idle();
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) byTag(a, "btn_dialer").getLayoutParams();
        // By default, the dialer button sits against the right edge.
        assertEquals(RelativeLayout.TRUE, lp.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);
        Activity_Settings s = start(Activity_Settings.class);
        click(byTag(s, "switchBtnDialerRightOnOff"));
        cat.pause().resume();
        idle();
        lp = (RelativeLayout.LayoutParams) byTag(a, "btn_dialer").getLayoutParams();
        // After the first switch, the button is centered.
        assertEquals(RelativeLayout.TRUE, lp.getRules()[RelativeLayout.CENTER_HORIZONTAL]);
        click(byTag(s, "switchBtnDialerOnOff"));
        cat.pause().resume();
        idle();
        // After the second switch, no shown view carries the btn_dialer tag, since the search
        // skips views that are not visible.
        assertTrue(allByTag(root(a), "btn_dialer").isEmpty());
        click(byTag(a, "imgViewSettings")); // the side menu still opens the dialer
        frames(a);
        click(byTag(a, "menu_dialer"));
        frames(a);
        assertTrue(((DrawerLayout) a.findViewById(R.id.drawer)).isDrawerOpen(Gravity.END));
    }
}
