/*
 * Opens the contact and group look screens from the catalog's action dialog and checks their
 * actions: calling, messages, favourites, copying, editing, deleting, and turning a contact into a
 * group or back. Records are seeded through Seed and written back before a screen opens, and
 * outside apps are registered with the package manager. Each result is read either from the
 * started intent or from the database. Deletion and transformation are checked by polling the
 * database with waitFor.
 */
package ru.elrotia.secretar.secretaryguide;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ru.elrotia.secretar.secretaryguide.TestUtil.*;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.elrotia.secretar.secretaryguide.activities.Activity_AddGroup;
import ru.elrotia.secretar.secretaryguide.activities.Activity_Catalog;
import ru.elrotia.secretar.secretaryguide.activities.Activity_LookGroup;
import ru.elrotia.secretar.secretaryguide.activities.Activity_LookContact;
import ru.elrotia.secretar.secretaryguide.struct_classes.Contact;
import ru.elrotia.secretar.secretaryguide.struct_classes.Group;
import ru.elrotia.secretar.secretaryguide.struct_classes.TypeStruct;

@RunWith(RobolectricTestRunner.class)
public class LookTest {
    @Before
    public void setUp() throws Exception {
        skipSplash();
    }

    private static Contact withPhone() {
        // Seeds a top-level contact with one mobile number and writes it back so the look screen
        // loads the phone.
        Contact c = Seed.contact("Ivan", "Petrov", "-1");
        TypeStruct p = new TypeStruct();
        p.type = "mobile";
        p.typedata = "+79161234567";
        c.phones.add(p);
        Seed.db().updateOneContactWithGlobal(c);
        return c;
    }

    private static Activity_LookContact look(Contact c) {
        Activity_Catalog cat = start(Activity_Catalog.class);
        // The photo opens the action dialog, and its look button must start the screen with the
        // contact's uniqId.
        click(Seed.photo(cat, "contact", c.uniqId));
        click(byTag(cat, "look"));
        Intent i = nextStarted(cat);
        assertEquals(c.uniqId, i.getStringExtra("uniqId"));
        // The screen is started from the catalog's own intent.
        return start(Activity_LookContact.class, i);
    }

    @Test
    public void lookContactCallsAndTogglesFavourite() {
        Contact c = withPhone();
        Activity_LookContact look = look(c);
        assertTrue(shows(look, "+79161234567"));
        click(byTag(look, "call"));
        // Robolectric shows no permission dialog, so the test grants CALL_PHONE itself and
        // delivers the result to the screen; the call intent is expected only after that.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        look.onRequestPermissionsResult(4, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = nextStarted(look);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The number goes into a tel: URI as stored.
        assertEquals("tel:+79161234567", call.getDataString());
        click(byTag(look, "favorite"));
        assertEquals(1, Seed.contactNamed("Petrov").favorite);
        // Each tap flips the flag: 1, then back to 0.
        click(byTag(look, "favorite"));
        assertEquals(0, Seed.contactNamed("Petrov").favorite);
    }

    @Test
    public void deleteContactFromLook() {
        Contact c = withPhone();
        Activity_LookContact look = look(c);
        click(byTag(look, "totrash"));
        // The contact is removed only after the confirmation, and the list is polled until it is
        // empty.
        Seed.confirm(look, R.string.dialog_confirm_totrash_btn_delete);
        waitFor(() -> Seed.db().getContactList(null, null, null, null).isEmpty());
    }

    @Test
    public void transformContactToGroup() {
        Contact c = withPhone();
        Activity_LookContact look = look(c);
        click(byTag(look, "transform"));
        Seed.confirm(look, R.string.transform);
        // The contact row goes and one group row takes its place, carrying the phone.
        waitFor(() -> Seed.db().getContactList(null, null, null, null).isEmpty());
        Group g = Seed.db().getGroupList(null, null, null, null).get(0);
        assertEquals("+79161234567", g.phones.get(0).typedata);
        assertTrue(shows(look, string(R.string.transform_success)));
        // The screen stays open with the success message until continue is tapped.
        assertFalse(look.isFinishing());
        click(byText(look, string(R.string.alc_txt_continue)));
        assertTrue(look.isFinishing());
    }

    @Test
    public void deleteGroupTakesSubgroupsAndContacts() {
        // Alpha holds subgroup Beta and contact Petrov; deleting Alpha from the catalog must empty
        // both lists.
        Group a = Seed.group("Alpha", "-1");
        Seed.group("Beta", a.uniqId);
        Seed.contact("Ivan", "Petrov", a.uniqId);
        Activity_Catalog cat = start(Activity_Catalog.class);
        click(Seed.photo(cat, "group", a.uniqId));
        click(byTag(cat, "totrash"));
        Seed.confirm(cat, R.string.dialog_confirm_totrash_btn_delete);
        waitFor(() -> Seed.db().getGroupList(null, null, null, null).isEmpty());
        // Checked once the groups are gone: the contact inside Alpha is deleted as well.
        assertTrue(Seed.db().getContactList(null, null, null, null).isEmpty());
    }

    @Test
    public void lookGroupSiteCopyEditAndTransform() {
        Group g = Seed.group("Office", "-1");
        TypeStruct site = new TypeStruct();
        site.typedata = "https://example.com";
        g.websites.add(site);
        Seed.db().updateOneGroupWithGlobal(g);
        Activity_Catalog cat = start(Activity_Catalog.class);
        click(Seed.photo(cat, "group", g.uniqId));
        click(byTag(cat, "look"));
        Activity_LookGroup look = start(Activity_LookGroup.class, nextStarted(cat));
        click(byTag(look, "site_any"));
        Intent chooser = nextStarted(look);
        // The site opens through a chooser wrapping a view intent with the stored URL.
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://example.com", view.getDataString());
        // Long-pressing the name offers a copy to the clipboard, which must then hold the group
        // name.
        longClick(byTag(look, "name_action"));
        click(byTag(look, "buffer"));
        android.content.ClipboardManager cb = (android.content.ClipboardManager) look.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals("Office", cb.getPrimaryClip().getItemAt(0).getText().toString());
        click(byTag(look, "edit"));
        // Edit must start the add-group screen for this group's uniqId; that screen is not started
        // here.
        Intent edit = nextStarted(look);
        assertEquals(Activity_AddGroup.class.getName(), edit.getComponent().getClassName());
        assertEquals(g.uniqId, edit.getStringExtra("uniqId"));
        click(byTag(look, "transform"));
        Seed.confirm(look, R.string.transform);
        // The group row goes and a contact row carrying the website appears.
        waitFor(() -> Seed.db().getGroupList(null, null, null, null).isEmpty());
        Contact c = Seed.db().getContactList(null, null, null, null).get(0);
        assertEquals("https://example.com", c.websites.get(0).typedata);
        assertTrue(shows(look, string(R.string.transform_success)));
        assertFalse(look.isFinishing());
        click(byText(look, string(R.string.alc_txt_continue)));
        assertTrue(look.isFinishing());
    }

    @Test
    public void lookContactSmsMessengerAndPhoto() {
        // The messenger becomes visible through its launcher intent, and the same handler also
        // answers the smsto link for the number.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("org.telegram.messenger");
        android.content.pm.ResolveInfo ri = new android.content.pm.ResolveInfo();
        ri.activityInfo = new android.content.pm.ActivityInfo();
        ri.activityInfo.packageName = "org.telegram.messenger";
        ri.activityInfo.name = "org.telegram.Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(launcher, ri);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("smsto:+79161234567")), ri);
        Contact c = withPhone();
        // Photo names follow c_ plus uniqId, with _l for the little file; both files are written
        // before the record is saved.
        c.photoFileBig = "c_" + c.uniqId;
        c.photoFileLittle = "c_" + c.uniqId + "_l";
        android.graphics.Bitmap bm = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        ru.elrotia.secretar.secretaryguide.help_classes.Graphics.savePhotoFiles(RuntimeEnvironment.getApplication(), bm, c.photoFileBig, c.photoFileLittle, "", ru.elrotia.secretar.secretaryguide.help_classes.ImageMimeTypes.PNG);
        Seed.db().updateOneContactWithGlobal(c);
        Activity_LookContact look = look(c);
        click(byTag(look, "sms"));
        // SMS goes through a chooser wrapping the smsto intent.
        Intent sms = nextStarted(look).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("smsto:+79161234567", sms.getDataString());
        click(byTag(look, "messangers"));
        // The messengers button reveals the per-app buttons; the started intent targets the
        // messenger package with a link built from the number.
        click(byTag(look, "telegram"));
        Intent tg = nextStarted(look);
        assertEquals("org.telegram.messenger", tg.getPackage());
        assertEquals("https://t.me/+79161234567", tg.getDataString());
        click(byTag(look, "photo"));
        // The photo button must show the picture in a WebView.
        assertNotNull(GroupEditTest.find(root(look), android.webkit.WebView.class));
    }
}
