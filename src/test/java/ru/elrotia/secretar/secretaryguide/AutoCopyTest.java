/*
 * Robolectric tests of the automatic copy to the phone, turned on in setUp by setting
 * autoasync_copy_onoff to "on". They drive the real screens (add and edit, delete from the catalog
 * or the look screen, turning a contact into a group, exporting a selection) and then wait until
 * the phone's raw_contacts show the expected display names. A phone contact that has no catalog
 * copy is kept in some tests to show that only the matching one changes.
 */
package ru.elrotia.secretar.secretaryguide;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static ru.elrotia.secretar.secretaryguide.TestUtil.*;

import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import ru.elrotia.secretar.secretaryguide.activities.Activity_AddContact;
import ru.elrotia.secretar.secretaryguide.activities.Activity_Catalog;
import ru.elrotia.secretar.secretaryguide.activities.Activity_LookContact;
import ru.elrotia.secretar.secretaryguide.help_classes.PreferenceWork;
import ru.elrotia.secretar.secretaryguide.struct_classes.Contact;

/** The automatic copy to the phone (autoasync_copy_onoff "on") through the real screens, and export of the selected. */
@RunWith(RobolectricTestRunner.class)
public class AutoCopyTest {
    FakeContactsProvider phone;

    @Before
    public void setUp() throws Exception {
        skipSplash();
        phone = FakeContactsProvider.register();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PhoneContactsTest.CONTACTS);
        new PreferenceWork().setStringParamValue("autoasync_copy_onoff", "on");
    }

    /**
     * Phone display names in _id order; the tests compare them as a whole list, so order and count
     * both matter.
     */
    List<String> names() {
        return phone.list("SELECT display_name FROM raw_contacts ORDER BY _id");
    }

    /** An app contact and its copy on the phone. */
    Contact both() {
        // The phone copy is added first, then the catalog contact with the same first and last
        // name, so a later delete or transform has a phone contact to find.
        phone.addContact(null, "Ivan", "Petrov", 1000);
        return Seed.contact("Ivan", "Petrov", "-1");
    }

    @Test
    public void saveInAddContactAddsThenUpdatesThePhoneContact() {
        Activity_Catalog cat = start(Activity_Catalog.class);
        click(byTag(cat, "imgBtnAddContact"));
        Activity_AddContact add = start(Activity_AddContact.class, nextStarted(cat));
        ((EditText) byTag(add, "editTxtLastName")).setText("Petrov");
        ((EditText) byTag(add, "editTxtFirstName")).setText("Ivan");
        click(byTag(add, "btnsave"));
        // The save runs asynchronously, so the test waits until the phone holds exactly one
        // contact named Ivan Petrov.
        waitFor(() -> names().equals(Arrays.asList("Ivan Petrov")));
        Contact c = Seed.contactNamed("Petrov");
        // The catalog started before the save is resumed before its row for the new contact is
        // long-clicked and opened for editing.
        ContactEditTest.resume(cat);
        longClick(Seed.row(cat, "contact", c.uniqId));
        click(byTag(cat, "edit"));
        Activity_AddContact edit = start(Activity_AddContact.class, nextStarted(cat));
        ((EditText) byTag(edit, "editTxtFirstName")).setText("Pavel");
        click(byTag(edit, "btnsave"));
        // found by its former name: the same phone contact is renamed
        waitFor(() -> names().equals(Arrays.asList("Pavel Petrov")));
    }

    @Test
    public void deleteInTheCatalogDeletesThePhoneContact() {
        Contact c = both();
        // Anna has no catalog copy; it must stay, which shows that only Ivan's phone contact is
        // deleted.
        phone.addContact(null, "Anna", "Other", 1000);
        Activity_Catalog cat = start(Activity_Catalog.class);
        click(Seed.photo(cat, "contact", c.uniqId));
        click(byTag(cat, "totrash"));
        Seed.confirm(cat, R.string.dialog_confirm_totrash_btn_delete);
        waitFor(() -> names().equals(Arrays.asList("Anna Other")));
    }

    /**
     * Opens the look screen for a contact through its photo in the catalog and the "look" item,
     * returning the started activity.
     */
    static Activity_LookContact look(Contact c) {
        Activity_Catalog cat = start(Activity_Catalog.class);
        click(Seed.photo(cat, "contact", c.uniqId));
        click(byTag(cat, "look"));
        return start(Activity_LookContact.class, nextStarted(cat));
    }

    @Test
    public void deleteInLookDeletesThePhoneContact() {
        Activity_LookContact look = look(both());
        click(byTag(look, "totrash"));
        Seed.confirm(look, R.string.dialog_confirm_totrash_btn_delete);
        waitFor(() -> names().isEmpty());
    }

    /**
     * Turning the contact into a group is confirmed with the transform button, and the phone copy
     * of the contact is expected to be removed.
     */
    @Test
    public void transformToGroupDeletesThePhoneContact() {
        Activity_LookContact look = look(both());
        click(byTag(look, "transform"));
        Seed.confirm(look, R.string.transform);
        waitFor(() -> names().isEmpty());
    }

    /**
     * The catalog contacts here are inserted directly, so the phone starts empty. Only Ivan is
     * selected in action mode before the export, so the result counts 1 and Anna is never copied.
     */
    @Test
    public void exportSelectedCopiesOnlyTheSelected() {
        Contact ivan = Seed.contact("Ivan", "Petrov", "-1");
        Seed.contact("Anna", "Other", "-1");
        Activity_Catalog cat = start(Activity_Catalog.class);
        click(byTag(cat, "imgBtnActionMode"));
        click(Seed.photo(cat, "contact", ivan.uniqId));
        click(byTag(cat, "imgBtnExportToGadget"));
        click(byText(cat, string(R.string.alc_btnexport_txt)));
        waitFor(() -> shows(cat, cat.getString(R.string.dialog_export_result_content, 1, 1, 0)));
        assertEquals(Arrays.asList("Ivan Petrov"), names());
    }
}
