/*
 * Checks duplicate removal both by hand, in a separate screen with remove and cancel per group,
 * and automatically from the side menu. setUp stores two contacts with the same name, whose phone
 * differs only by the +7 and 8 prefix, plus one unrelated contact; the second duplicate also has
 * an email and a later edit time. The contacts permission is granted and an in-memory phone
 * contacts provider is registered, so the last test can also check the phone's copies once
 * automatic copying is switched on.
 */
package ru.elrotia.secretar.secretaryguide;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static ru.elrotia.secretar.secretaryguide.TestUtil.*;

import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import ru.elrotia.secretar.secretaryguide.activities.Activity_Catalog;
import ru.elrotia.secretar.secretaryguide.activities.Activity_Duplicates;
import ru.elrotia.secretar.secretaryguide.help_classes.PreferenceWork;
import ru.elrotia.secretar.secretaryguide.sqlite_classes.SQLiteWork;
import ru.elrotia.secretar.secretaryguide.struct_classes.Contact;

/** Duplicates by hand (Activity_Duplicates) and automatic (side menu), with the phone's copies. */
@RunWith(RobolectricTestRunner.class)
public class DuplicatesTest {
    FakeContactsProvider phone;

    @Before
    public void setUp() {
        skipSplash();
        phone = FakeContactsProvider.register();
        // Granted before any test starts, so duplicate handling can reach the phone's contacts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PhoneContactsTest.CONTACTS);
        Contact a = AccountsTest.contact("Ivan", "Petrov", "+79161234567");
        Contact b = AccountsTest.contact("Ivan", "Petrov", "89161234567");
        b.emails.add(CallLogTest.ts("ivan@example.com"));
        // The second duplicate is marked as edited 1000 ms after the first and written back, so
        // the two differ in edit time and in the email that the by-hand test expects to remain.
        b.dateEdit = a.dateEdit + 1000;
        new SQLiteWork(RuntimeEnvironment.getApplication()).updateOneContactWithGlobal(b);
        AccountsTest.contact("Anna", "Other", "+79990000000");
    }

    static List<Contact> contacts() {
        // Reads through getContactList_Glob; every count check in this class goes through it.
        return new SQLiteWork(RuntimeEnvironment.getApplication()).getContactList_Glob(null, null, null, null);
    }

    @Test
    public void byHandRemoveFoldsTheGroupIntoOne() {
        Activity_Catalog cat = start(Activity_Catalog.class);
        PhoneContactsTest.menu(cat, "menu_duplicates_del", R.string.vfn_btn_duplicates_del_hand);
        Intent i = nextStarted(cat);
        Activity_Duplicates d = start(Activity_Duplicates.class, i);
        // The remove button appears only once the screen has found the duplicates.
        waitFor(() -> root(d).findViewWithTag("btnRemove") != null);
        click(root(d).findViewWithTag("btnRemove"));
        click(byText(d, string(R.string.yes)));
        // Three contacts become two: the pair folds into one record and the unrelated contact
        // stays.
        waitFor(() -> contacts().size() == 2);
        Contact kept = contacts().stream().filter(c -> c.lastName.equals("Petrov")).findFirst().get();
        assertEquals("ivan@example.com", kept.emails.get(0).typedata);
    }

    @Test
    public void byHandCancelDropsTheGroupFromTheList() {
        Activity_Catalog cat = start(Activity_Catalog.class);
        PhoneContactsTest.menu(cat, "menu_duplicates_del", R.string.vfn_btn_duplicates_del_hand);
        Activity_Duplicates d = start(Activity_Duplicates.class, nextStarted(cat));
        waitFor(() -> root(d).findViewWithTag("btnCancel") != null);
        click(root(d).findViewWithTag("btnCancel"));
        click(byText(d, string(R.string.yes)));
        // After cancelling, the group is gone from the screen and no contact has been deleted.
        assertEquals(null, root(d).findViewWithTag("btnRemove"));
        assertEquals(3, contacts().size());
    }

    @Test
    public void automaticCountsTheDeletedWithThePhoneCopyOff() {
        Activity_Catalog cat = start(Activity_Catalog.class);
        PhoneContactsTest.menu(cat, "menu_duplicates_del", R.string.vfn_btn_duplicates_del);
        // The result text is the message plus the count, here one deleted contact.
        waitFor(() -> shows(cat, string(R.string.d_duplicates_delres_content) + " 1"));
        assertEquals(2, contacts().size());
    }

    @Test
    public void automaticDeletesAllAndMendsThePhoneCopies() {
        // Turns on automatic copying to the phone, so the phone's two matching raw contacts take
        // part as well.
        new PreferenceWork().setStringParamValue("autoasync_copy_onoff", "on");
        phone.addContact(null, "Ivan", "Petrov", 1000, FakeContactsProvider.row(Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, "+79161234567"));
        phone.addContact(null, "Ivan", "Petrov", 1000, FakeContactsProvider.row(Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, "89161234567"));
        Activity_Catalog cat = start(Activity_Catalog.class);
        PhoneContactsTest.menu(cat, "menu_duplicates_del", R.string.vfn_btn_duplicates_del);
        waitFor(() -> shows(cat, string(R.string.d_duplicates_delres_content) + " 1"));
        assertEquals(2, contacts().size());
        // The phone must end with a single raw contact of that name, and the email from the kept
        // record must reach the phone's email data.
        waitFor(() -> phone.list("SELECT _id FROM raw_contacts WHERE display_name='Ivan Petrov'").size() == 1);
        waitFor(() -> phone.list("SELECT data1 FROM v_data WHERE mimetype=?", "vnd.android.cursor.item/email_v2").contains("ivan@example.com"));
    }
}
