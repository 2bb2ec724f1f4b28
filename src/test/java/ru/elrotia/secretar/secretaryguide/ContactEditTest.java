/*
 * Covers the contact editor: creating a contact with a second parent from the group picker and a
 * camera photo, refusing an empty save, the seven-slot cap on parent groups, keeping edits across
 * recreation, and editing and copying from the catalog's contact actions. Results from other
 * screens are fed back by hand with shadowOf(...).receiveResult, and the catalog is resumed by
 * hand after an edit so it shows the saved data. Saved state is checked through Seed, which reads
 * the database directly.
 */
package ru.elrotia.secretar.secretaryguide;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ru.elrotia.secretar.secretaryguide.TestUtil.*;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.provider.MediaStore;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import ru.elrotia.secretar.secretaryguide.activities.Activity_AddContact;
import ru.elrotia.secretar.secretaryguide.activities.Activity_Catalog;
import ru.elrotia.secretar.secretaryguide.activities.Activity_GroupPicker;
import ru.elrotia.secretar.secretaryguide.help_classes.Constants;
import ru.elrotia.secretar.secretaryguide.struct_classes.Contact;
import ru.elrotia.secretar.secretaryguide.struct_classes.Group;

@RunWith(RobolectricTestRunner.class)
public class ContactEditTest {
    @Before
    public void setUp() throws Exception {
        skipSplash();
    }

    /**
     * Starts the editor from the catalog's add button, the same way a user reaches it.
     */
    private Activity_AddContact openNew() {
        Activity_Catalog cat = start(Activity_Catalog.class);
        click(byTag(cat, "imgBtnAddContact"));
        return start(Activity_AddContact.class, nextStarted(cat));
    }

    /** Back on the catalog after another screen closed, as Android does it. */
    static void resume(Activity a) {
        // Runs onResume through Instrumentation, then idles so that any work the resume queues has
        // finished.
        new android.app.Instrumentation().callActivityOnResume(a);
        idle();
    }

    @Test
    public void createContactWithCameraPhotoAndSecondParent() throws Exception {
        Group office = Seed.group("Office", "-1");
        Activity_AddContact add = openNew();
        ((EditText) byTag(add, "editTxtLastName")).setText("Petrov");
        ((EditText) byTag(add, "editTxtFirstName")).setText("Ivan");
        ((EditText) byTag(add, "editTxtOrganization")).setText("Acme");
        // a second parent group, chosen in the picker
        click(byTag(add, "btnParentGroupAdd"));
        click(allByTag(root(add), "onGroupClick").get(1));
        Intent pick = nextStarted(add);
        Activity_GroupPicker picker = start(Activity_GroupPicker.class, pick);
        click(Seed.row(picker, "group", office.uniqId));
        // Hands the picker's result intent back to the editor as the answer to the pick request.
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // the camera: permission, then ACTION_IMAGE_CAPTURE into the provider's file
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Registers an activity that resolves ACTION_IMAGE_CAPTURE, so the editor finds a camera
        // to start.
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new android.content.pm.ActivityInfo();
        ri.activityInfo.packageName = "camera.app";
        ri.activityInfo.name = "Cam";
        shadowOf(add.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), ri);
        click(byTag(add, "btnPhotoFromCamera"));
        Intent cam = nextStarted(add);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
        assertEquals("ru.elrotia.secretar.secretaryguide.provider", ((android.net.Uri) cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getAuthority());
        // Writes a 20 by 10 PNG into the cache file named camera, where the test expects the
        // output URI to point, before reporting success.
        try (FileOutputStream out = new FileOutputStream(new File(add.getCacheDir(), "camera"))) {
            android.graphics.Bitmap.createBitmap(20, 10, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // The data intent is null because the photo arrives through the output file.
        shadowOf(add).receiveResult(cam, Activity.RESULT_OK, null);
        idle();
        click(byTag(add, "btnPhotoRotate"));
        click(byTag(add, "btnsave"));
        assertTrue(add.isFinishing());
        Contact c = Seed.contactNamed("Petrov");
        assertEquals("Ivan", c.firstName);
        assertEquals("Acme", c.organization);
        assertEquals(2, c.parentGrpUniqIds.size());
        assertEquals(office.uniqId, c.parentGrpUniqIds.get(1).typedata);
        // The big photo file is named "c_" plus the contact's uniqId, and both sizes exist in
        // Constants.imgFileDir.
        assertEquals("c_" + c.uniqId, c.photoFileBig);
        assertTrue(new File(Constants.imgFileDir(add), c.photoFileBig).exists());
        assertTrue(new File(Constants.imgFileDir(add), c.photoFileLittle).exists());
    }

    @Test
    public void emptyContactWarnsAndWritesNothing() {
        Activity_AddContact add = openNew();
        click(byTag(add, "btnsave"));
        assertTrue(shows(add, string(R.string.dialog_no_data_content)));
        // The screen stays open after the warning, and the check below shows the database is still
        // empty.
        assertFalse(add.isFinishing());
        assertTrue(Seed.db().getContactList(null, null, null, null).isEmpty());
    }

    @Test
    public void parentGroupsStopAtSeven() {
        Activity_AddContact add = openNew();
        // Eight presses leave seven slots, so the count is capped at seven.
        for (int i = 0; i < 8; i++) click(byTag(add, "btnParentGroupAdd"));
        assertEquals(7, allByTag(root(add), "onGroupClick").size());
    }

    @Test
    public void photoAndEditsSurviveRecreation() throws Exception {
        Contact c = Seed.contact("Ivan", "Petrov", "-1");
        Activity_Catalog cat = start(Activity_Catalog.class);
        longClick(Seed.row(cat, "contact", c.uniqId));
        click(byTag(cat, "edit"));
        // An ActivityController is used here so that the same editor can be recreated below.
        org.robolectric.android.controller.ActivityController<Activity_AddContact> ctl = Robolectric.buildActivity(Activity_AddContact.class, nextStarted(cat)).setup();
        click(byTag(ctl.get(), "btnPhotoFromEmoji"));
        GroupEditTest.pickEmoji(ctl.get(), "\uD83D\uDE00");
        // Recreating the editor must keep both the chosen emoji photo and the later edit until
        // save.
        Activity_AddContact edit = ctl.recreate().get();
        ((EditText) byTag(edit, "editTxtFirstName")).setText("Pavel");
        click(byTag(edit, "btnsave"));
        Contact saved = Seed.contactNamed("Petrov");
        assertEquals("Pavel", saved.firstName);
        assertEquals("c_" + c.uniqId, saved.photoFileBig);
    }

    @Test
    public void editAndCopyFromCatalogActions() {
        Contact c = Seed.contact("Ivan", "Petrov", "-1");
        Activity_Catalog cat = start(Activity_Catalog.class);
        longClick(Seed.row(cat, "contact", c.uniqId));
        click(byTag(cat, "edit"));
        Activity_AddContact edit = start(Activity_AddContact.class, nextStarted(cat));
        ((EditText) byTag(edit, "editTxtFirstName")).setText("Pavel");
        click(byTag(edit, "btnsave"));
        assertEquals("Pavel", Seed.contactNamed("Petrov").firstName);
        // The catalog is resumed first, so that it shows the edited contact before its photo is
        // clicked.
        resume(cat);
        click(Seed.photo(cat, "contact", c.uniqId));
        click(byTag(cat, "copy"));
        Activity_AddContact copy = start(Activity_AddContact.class, nextStarted(cat));
        click(byTag(copy, "btnsave"));
        // The copy gets the COPY string plus "_" in front of its last name, a new uniqId and the
        // edited first name.
        Contact dup = Seed.contactNamed(string(R.string.COPY) + "_Petrov");
        assertNotEquals(c.uniqId, dup.uniqId);
        assertEquals("Pavel", dup.firstName);
    }
}
