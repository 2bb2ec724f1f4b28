/*
 * Drives import of the phone's contacts into the app through the catalog's side menu, against a
 * FakeContactsProvider registered before each test. Each test seeds one raw contact with addIvan,
 * walks the menu row and dialog button with menu, pre-grants or answers the contacts permission,
 * then waits for the result dialog and reads the app's database through a new SQLiteWork. The
 * result text is compared whole, built from the same string resource with the expected counts as
 * arguments.
 */
package ru.elrotia.secretar.secretaryguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.elrotia.secretar.secretaryguide.TestUtil.*;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import ru.elrotia.secretar.secretaryguide.activities.Activity_Catalog;
import ru.elrotia.secretar.secretaryguide.sqlite_classes.SQLiteWork;
import ru.elrotia.secretar.secretaryguide.struct_classes.Contact;
import ru.elrotia.secretar.secretaryguide.struct_classes.Group;

/** Import from and export to the phone's contacts, from the side menu, against the fake provider. */
@RunWith(RobolectricTestRunner.class)
public class PhoneContactsTest {
    /**
     * Granted or refused together; each results array passed to onRequestPermissionsResult holds
     * one entry per permission here.
     */
    static final String[] CONTACTS = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
    FakeContactsProvider phone;

    @Before
    public void setUp() {
        skipSplash();
        // Kept in a field so the tests can add contacts and run SQL on its db directly.
        phone = FakeContactsProvider.register();
    }

    /**
     * A new SQLiteWork on the application for each call, reading what the import stored.
     */
    static SQLiteWork db() {
        return new SQLiteWork(RuntimeEnvironment.getApplication());
    }

    /** Side menu row, then the dialog's button with this text. */
    static void menu(Activity_Catalog a, String tag, int button) {
        openDrawer(a, "imgViewSettings");
        click(byTag(a, tag));
        // The dialog shows up after the click returns, so the button text is polled for before it
        // is clicked.
        waitFor(() -> shows(a, string(button)));
        click(byText(a, string(button)));
    }

    /** Clicks the button that opens a drawer, and plays the drawer's slide (Robolectric draws no frames). */
    static void openDrawer(Activity_Catalog a, String button) {
        click(byTag(a, button));
        View drawer = a.findViewById(R.id.drawer);
        // 60 steps of 16 ms give the slide about 960 ms of looper time, and computeScroll after
        // each step moves the drawer as a drawn frame would.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        // Runs what the slide's end posted before the caller looks for drawer rows.
        idle();
    }

    /**
     * Encodes an 8 by 8 RGB image as PNG with the desktop ImageIO, for the contact's photo row; an
     * IOException is rethrown unchecked.
     */
    static byte[] png() {
        try {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", out);
            return out.toByteArray();
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Adds one raw contact with phone, e-mail, website, address, event, photo and membership of a
     * new Office group, and returns its raw id; updated is the last-updated timestamp the import
     * weighs against the app's copy.
     */
    long addIvan(long updated) {
        phone.db.execSQL("INSERT INTO groups(title) VALUES('Office')");
        // Reads back the id the insert assigned, for the membership row below.
        String gid = phone.list("SELECT _id FROM groups").get(0);
        return phone.addContact(null, "Ivan", "Petrov", updated,
                FakeContactsProvider.row(Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, "+7 916 123-45-67", Phone.TYPE, 2),
                FakeContactsProvider.row(Email.CONTENT_ITEM_TYPE, Email.ADDRESS, "ivan@example.com", Email.TYPE, 1),
                FakeContactsProvider.row(Website.CONTENT_ITEM_TYPE, Website.URL, "example.com", Website.TYPE, 1),
                FakeContactsProvider.row(StructuredPostal.CONTENT_ITEM_TYPE, StructuredPostal.CITY, "Moscow", StructuredPostal.STREET, "Tverskaya 1", StructuredPostal.TYPE, 1),
                FakeContactsProvider.row(Event.CONTENT_ITEM_TYPE, Event.START_DATE, "1990-03-15", Event.TYPE, 3),
                FakeContactsProvider.row(GroupMembership.CONTENT_ITEM_TYPE, GroupMembership.GROUP_ROW_ID, gid),
                FakeContactsProvider.row(Photo.CONTENT_ITEM_TYPE, Photo.PHOTO, png()));
    }

    @Test
    public void importAllFromMenuAfterPermission() {
        addIvan(System.currentTimeMillis());
        Activity_Catalog a = start(Activity_Catalog.class);
        menu(a, "menu_copycontacts_from_tel", R.string.btn_import);
        // no permission yet: asked for, nothing read
        assertEquals(0, db().getContactList_Glob(null, null, null, null).size());
        // The grant comes before the result call, and 0 in the results array is
        // PackageManager.PERMISSION_GRANTED, so the import can read the provider.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CONTACTS);
        a.onRequestPermissionsResult(6, CONTACTS, new int[]{0, 0});
        waitFor(() -> shows(a, a.getString(R.string.dialog_import_result_content, 1, 1, 1, 0, 1, 1, 1, 0, 0, 0, 0)));
        List<Contact> cl = db().getContactList_Glob(null, null, null, null);
        assertEquals(1, cl.size());
        Contact c = cl.get(0);
        assertEquals("Ivan", c.firstName);
        assertEquals("Petrov", c.lastName);
        assertEquals("+79161234567", Contact.cleanPhoneNumber(c.phones.get(0).typedata));
        assertEquals("ivan@example.com", c.emails.get(0).typedata);
        assertEquals("example.com", c.websites.get(0).typedata);
        assertTrue(c.postaddrs.get(0).typedata.contains("Moscow"));
        assertEquals(1, c.events.size());
        // The photo is expected to be stored under a name derived from the contact's uniqId.
        assertEquals("c_" + c.uniqId, c.photoFileBig);
        List<Group> gl = db().getGroupList_Glob(null, null, null, null);
        assertEquals("Office", gl.get(0).name);
        // The group is created in the app and the contact's first parent refers to it by uniqId.
        assertEquals(gl.get(0).uniqId, c.parentGrpUniqIds.get(0).typedata);
    }

    @Test
    public void refusedPermissionReadsNothing() {
        addIvan(System.currentTimeMillis());
        Activity_Catalog a = start(Activity_Catalog.class);
        menu(a, "menu_copycontacts_from_tel", R.string.btn_import);
        // -1 is PackageManager.PERMISSION_DENIED, and no grant is made first.
        a.onRequestPermissionsResult(6, CONTACTS, new int[]{-1, -1});
        idle();
        assertEquals(0, db().getContactList_Glob(null, null, null, null).size());
        // The progress title never shows, so the import was not started.
        assertTrue(!shows(a, string(R.string.ac_progress_copycntfrom_title)));
    }

    @Test
    public void secondImportAddsNoDuplicateAndUpdatesOnlyWhenThePhoneIsNewer() {
        long raw = addIvan(1000);  // older than the app's copy to come
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CONTACTS);
        Activity_Catalog a = start(Activity_Catalog.class);
        menu(a, "menu_copycontacts_from_tel", R.string.btn_import);
        waitFor(() -> shows(a, a.getString(R.string.dialog_import_result_content, 1, 1, 1, 0, 1, 1, 1, 0, 0, 0, 0)));
        // Closes the result dialog so the next menu walk starts with nothing over the catalog.
        click(byText(a, string(R.string.dialog_confirm_btn_cancel)));
        menu(a, "menu_copycontacts_from_tel", R.string.btn_import);
        // A second import of the same raw contact gives different counts from the first, while the
        // list still holds a single contact.
        waitFor(() -> shows(a, a.getString(R.string.dialog_import_result_content, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0)));
        // The e-mail changes and the timestamp moves 86400000 ms, one day, past now, so the
        // phone's copy is newer than the app's.
        phone.db.execSQL("UPDATE data SET data1='ivan@new.example' WHERE mimetype=?", new Object[]{Email.CONTENT_ITEM_TYPE});
        phone.db.execSQL("UPDATE raw_contacts SET contact_last_updated_timestamp=? WHERE _id=?", new Object[]{System.currentTimeMillis() + 86400000L, raw});
        click(byText(a, string(R.string.dialog_confirm_btn_cancel)));
        menu(a, "menu_copycontacts_from_tel", R.string.btn_import);
        waitFor(() -> shows(a, a.getString(R.string.dialog_import_result_content, 1, 0, 0, 0, 1, 0, 0, 0, 1, 1, 0)));
        List<Contact> cl = db().getContactList_Glob(null, null, null, null);
        assertEquals(1, cl.size());
        // The newer phone e-mail replaced the app's one.
        assertEquals("ivan@new.example", cl.get(0).emails.get(0).typedata);
    }
}
