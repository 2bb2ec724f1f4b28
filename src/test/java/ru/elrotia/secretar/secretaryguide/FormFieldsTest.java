/*
 * Fills the add-contact and add-group forms through their views and checks what lands in the
 * database, then opens the look screens and checks the intents they start. Handlers for outside
 * actions are registered with resolves() so the package manager finds them. The Geocoder shadow
 * turns any address into one fixed point, so map intents carry known coordinates. Dialog buttons
 * are found by string tag with byStringTag, form rows by hint or text, and popup menus are driven
 * through menu(). Saved records are read back through Seed by name.
 */
package ru.elrotia.secretar.secretaryguide;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ru.elrotia.secretar.secretaryguide.TestUtil.*;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ru.elrotia.secretar.secretaryguide.activities.Activity_AddContact;
import ru.elrotia.secretar.secretaryguide.activities.Activity_AddGroup;
import ru.elrotia.secretar.secretaryguide.activities.Activity_Catalog;
import ru.elrotia.secretar.secretaryguide.activities.Activity_LookContact;
import ru.elrotia.secretar.secretaryguide.activities.Activity_LookGroup;
import ru.elrotia.secretar.secretaryguide.help_classes.Constants;
import ru.elrotia.secretar.secretaryguide.help_classes.DateTimeWork;
import ru.elrotia.secretar.secretaryguide.struct_classes.Contact;
import ru.elrotia.secretar.secretaryguide.struct_classes.Group;
import ru.elrotia.secretar.secretaryguide.struct_classes.TypeStruct;

/** Form fields of the add screens (photo from the gallery, postal address, event, custom fields) and the look screens' actions on them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FormFieldsTest.OneAddressGeocoder.class)
public class FormFieldsTest {
    /** A geocoder that finds every address at one place (the host has no geocoding service). */
    @Implements(Geocoder.class)
    public static class OneAddressGeocoder {
        @Implementation
        protected static boolean isPresent() {
            // Reporting a geocoder as present lets the screens attempt address lookup at all.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            // Every query, whatever its text or max, gets this one address; the look tests expect
            // 55.75 and 37.62 in their intents and geo links.
            Address a = new Address(Locale.getDefault());
            a.setLatitude(55.75);
            a.setLongitude(37.62);
            return List.of(a);
        }
    }

    @Before
    public void setUp() throws Exception {
        skipSplash();
    }

    /**
     * Registers a handler activity named pkg.Main for this exact intent, so a lookup for it finds
     * a handler in package pkg.
     */
    private static void resolves(Intent intent, String pkg) {
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = pkg;
        ri.activityInfo.name = pkg + ".Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, ri);
    }

    /** The dialog view (AppDialog buttons carry plain String tags) with this tag. */
    private static View byStringTag(View v, String tag) {
        // Hidden subtrees are skipped, so only visible views can match.
        if (v.getVisibility() != View.VISIBLE) return null;
        // Compared with equals on the tag string, so a view with a null or non-String tag never
        // matches.
        if (tag.equals(v.getTag())) return v;
        // Depth-first with the first match winning, so with duplicate tags the earliest in layout
        // order is returned.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View r = byStringTag(((ViewGroup) v).getChildAt(i), tag);
            if (r != null) return r;
        }
        return null;
    }

    private static Activity_AddContact newContact(String last) {
        Activity_Catalog cat = start(Activity_Catalog.class);
        // The catalog's add button starts the form; the returned screen is unsaved until btnsave
        // is clicked.
        click(byTag(cat, "imgBtnAddContact"));
        Activity_AddContact add = start(Activity_AddContact.class, nextStarted(cat));
        ((EditText) byTag(add, "editTxtLastName")).setText(last);
        return add;
    }

    @Test
    public void galleryPhotoSavedThenDeleted() throws Exception {
        Activity_Catalog cat = start(Activity_Catalog.class);
        click(byTag(cat, "imgBtnAddGroup"));
        Activity_AddGroup add = start(Activity_AddGroup.class, nextStarted(cat));
        ((EditText) byTag(add, "editTextName")).setText("Office");
        // The gallery handler is registered before the button is clicked so the content request
        // can resolve.
        resolves(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), "gallery.app");
        click(byTag(add, "btnPhotoFromGallery"));
        Intent pick = nextStarted(add);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // A real 30 by 20 PNG file is written so the screen can decode the returned file URI; its
        // PNG type later shows up as the saved mime type.
        File img = new File(add.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(img)) {
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivers the file as the picker's result; idle lets the screen finish loading it before
        // save.
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(img)));
        idle();
        click(byTag(add, "btnsave"));
        Group g = Seed.groupNamed("Office");
        File big = new File(Constants.imgFileDir(add), g.photoFileBig);
        // Group photos are named g_ plus the group's uniqId, and the big file must exist on disk.
        assertEquals("g_" + g.uniqId, g.photoFileBig);
        assertTrue(big.exists());
        assertEquals("image/png", g.photoMimeType);
        // edit again: the photo goes from the row
        Intent edit = new Intent(add, Activity_AddGroup.class).putExtra("uniqId", g.uniqId).putExtra("parentGroupUniqId", "-1");
        Activity_AddGroup ed = start(Activity_AddGroup.class, edit);
        click(byTag(ed, "btnPhotoDelete"));
        click(byTag(ed, "btnsave"));
        Group after = Seed.groupNamed("Office");
        // Concatenating both names checks them at once: only two empty strings give an empty
        // result, and a null would read as null.
        assertEquals("", after.photoFileBig + after.photoFileLittle);
    }

    @Test
    public void postalAddressFromDialogSaved() {
        Activity_AddContact add = newContact("Petrov");
        // Adds an address row; the next click opens its editing dialog, whose fields are found by
        // hint.
        click(byTag(add, "btnAddressAdd"));
        click(byTag(add, "onAddressClick"));
        GroupEditTest.byHint(root(add), string(R.string.pda_hint_city)).setText("Kazan");
        GroupEditTest.byHint(root(add), string(R.string.pda_hint_street)).setText("Lenina");
        // The dialog's save button carries a plain String tag, hence byStringTag.
        click(byStringTag(root(add), "save"));
        // The city must show on the form before the record is saved.
        assertTrue(shows(add, "Kazan"));
        click(byTag(add, "btnsave"));
        String saved = Seed.contactNamed("Petrov").postaddrs.get(0).typedata;
        // The stored text must keep both parts; its exact layout is not checked.
        assertTrue(saved, saved.contains("Kazan") && saved.contains("Lenina"));
    }

    @Test
    public void eventFromDatePickerSaved() {
        Activity_AddContact add = newContact("Petrov");
        click(byTag(add, "btnEventAdd"));
        click(byTag(add, "onDateClick"));
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 4 is May: the form shows 17.05.1990, and
        // millisecToYMD returns the same zero-based month 4.
        d.updateDate(1990, 4, 17);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the date listener's work finish before the form is read.
        idle();
        assertTrue(shows(add, "17.05.1990"));
        click(byTag(add, "btnsave"));
        // The event is stored as epoch millis in decimal text.
        long ms = Long.parseLong(Seed.contactNamed("Petrov").events.get(0).typedata);
        assertArrayEquals(new int[]{1990, 4, 17}, DateTimeWork.millisecToYMD(ms));
    }

    private static void addField(Activity a, String name) {
        // Types the field name into the addition row and adds it; the moves below assume fields
        // appear in the order added.
        GroupEditTest.byHint(root(a), a.getText(R.string.additionHint)).setText(name);
        click(byTag(a, "btnAdditionAdd"));
    }

    private static void menu(Activity a, int row, int item) {
        // Opens the more-actions popup of the given row, counted from the top.
        click(allByTag(root(a), "more_actions").get(row));
        PopupMenu p = ShadowPopupMenu.getLatestPopupMenu();
        // The item is looked up by its menu id, not its position, and handed to the popup's
        // listener as a tap would be.
        shadowOf(p).getOnMenuItemClickListener().onMenuItemClick(p.getMenu().findItem(item));
        idle();
    }

    @Test
    public void customFieldsRenameReorderDelete() {
        Activity_Catalog cat = start(Activity_Catalog.class);
        click(byTag(cat, "imgBtnAddGroup"));
        Activity_AddGroup add = start(Activity_AddGroup.class, nextStarted(cat));
        ((EditText) byTag(add, "editTextName")).setText("Office");
        for (String n : new String[]{"A", "B", "C", "D"}) addField(add, n);
        click(allByTag(root(add), "down").get(0));   // B A C D
        click(allByTag(root(add), "up").get(3));     // B A D C
        click(allByTag(root(add), "up").get(0));     // first stays
        click(allByTag(root(add), "down").get(3));   // last stays
        // After the moves the rows read B A D C, so row 1 is A and row 2 is D.
        menu(add, 1, 1);                             // rename A
        // The rename dialog's field is found by its current text A.
        editWithText(root(add), "A").setText("Room");
        click(byStringTag(root(add), "save"));
        menu(add, 2, 2);                             // delete D
        // Deletion waits for this confirmation.
        Seed.confirm(add, R.string.dialog_confirm_additiondel_btn_delete);
        click(byTag(add, "btnsave"));
        List<String> names = new ArrayList<>();
        // Saved order: B, then A renamed to Room, then C; D is gone and the moves are kept.
        for (TypeStruct t : Seed.groupNamed("Office").customFields) names.add(t.type);
        assertEquals(List.of("B", "Room", "C"), names);
    }

    private static EditText editWithText(View v, String text) {
        // Matches by exact text with no visibility check, taking the first in depth-first order.
        if (v instanceof EditText && text.equals(((EditText) v).getText().toString())) return (EditText) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            EditText r = editWithText(((ViewGroup) v).getChildAt(i), text);
            if (r != null) return r;
        }
        return null;
    }

    @Test
    public void lookGroupAddressOnMapEmailAndFavourite() {
        // The navigator is found only through this exact intent with its package set, so only that
        // request resolves to it.
        Intent navi = new Intent("ru.yandex.yandexnavi.action.SHOW_POINT_ON_MAP").setPackage("ru.yandex.yandexnavi");
        resolves(navi, "ru.yandex.yandexnavi");
        resolves(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), "mail.app");
        Group g = Seed.group("Office", "-1");
        TypeStruct post = new TypeStruct();
        // Caret-separated address parts; the test expects them as Kazan Lenina 1 in the map
        // description.
        post.typedata = "^^^Kazan^Lenina^1^";
        g.postaddrs.add(post);
        TypeStruct mail = new TypeStruct();
        mail.typedata = "office@example.com";
        g.emails.add(mail);
        // Fields added to the object reach the look screen only after this rewrite.
        Seed.db().updateOneGroupWithGlobal(g);
        Activity_Catalog cat = start(Activity_Catalog.class);
        // Tapping the record's photo in the catalog opens its action dialog, where look starts the
        // screen.
        click(Seed.photo(cat, "group", g.uniqId));
        click(byTag(cat, "look"));
        Activity_LookGroup look = start(Activity_LookGroup.class, nextStarted(cat));
        click(byTag(look, "post_action"));
        Intent map = nextStarted(look);
        assertEquals("ru.yandex.yandexnavi", map.getPackage());
        // Coordinates come from OneAddressGeocoder and travel as strings; the description is the
        // group name, a dash, then the address parts.
        assertEquals("55.75", map.getStringExtra("lat"));
        assertEquals("37.62", map.getStringExtra("lon"));
        assertEquals("Office - Kazan Lenina 1", map.getStringExtra("desc"));
        // With no Yandex app, a geo: link (the usual phone).
        shadowOf(look.getPackageManager()).removeResolveInfosForIntent(navi, "ru.yandex.yandexnavi");
        Intent geo = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:55.75,37.62?q=55.75,37.62(Office - Kazan Lenina 1)"));
        resolves(geo, "maps.app");
        click(byTag(look, "post_action"));
        assertEquals(geo.getData(), nextStarted(look).getData());
        click(byTag(look, "email"));
        // Email goes through a chooser; the SENDTO intent sits inside it as EXTRA_INTENT.
        Intent send = nextStarted(look).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, send.getAction());
        // The recipient is passed as a one-element array.
        assertArrayEquals(new String[]{"office@example.com"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        click(byTag(look, "favorite"));
        // One tap on favorite stores 1.
        assertEquals(1, Seed.groupNamed("Office").favorite);
    }

    @Test
    public void lookContactLongPressSharesFieldAndMapsAddress() {
        resolves(new Intent(Intent.ACTION_SEND).setType("text/plain"), "share.app");
        // For a contact the label starts with the last name, then the first name.
        Intent geo = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:55.75,37.62?q=55.75,37.62(Petrov Ivan - Kazan Lenina 1)"));
        resolves(geo, "maps.app");
        Contact c = Seed.contact("Ivan", "Petrov", "-1");
        TypeStruct mail = new TypeStruct();
        mail.typedata = "ivan@example.com";
        c.emails.add(mail);
        TypeStruct post = new TypeStruct();
        post.typedata = "^^^Kazan^Lenina^1^";
        c.postaddrs.add(post);
        Seed.db().updateOneContactWithGlobal(c);
        Activity_Catalog cat = start(Activity_Catalog.class);
        click(Seed.photo(cat, "contact", c.uniqId));
        click(byTag(cat, "look"));
        Activity_LookContact look = start(Activity_LookContact.class, nextStarted(cat));
        // Long-pressing the email row brings up share buttons; the test takes the last one in
        // layout order.
        longClick(byTag(look, "email_any"));
        List<View> shares = allByTag(root(look), "share");
        click(shares.get(shares.size() - 1));
        // Sharing goes through a chooser, with the email address as the plain text.
        Intent send = nextStarted(look).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("ivan@example.com", send.getStringExtra(Intent.EXTRA_TEXT));
        click(byTag(look, "post_action"));
        // The contact's address reaches the geo link path, since no navigator is registered in
        // this test.
        assertEquals(geo.getData(), nextStarted(look).getData());
    }
}
