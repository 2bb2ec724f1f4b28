/*
 * Creates, edits and copies groups through the add-group screen and checks the stored rows,
 * including an emoji photo that must also survive recreation of the screen. byHint and find walk
 * the view tree depth-first and are shared with the other test classes. pickEmoji feeds an emoji
 * straight to the picker's private listener because the picker is not tapped here.
 */
package ru.elrotia.secretar.secretaryguide;

import static org.junit.Assert.*;
import static ru.elrotia.secretar.secretaryguide.TestUtil.*;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.emoji2.emojipicker.EmojiPickerView;
import androidx.emoji2.emojipicker.EmojiViewItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;

import kotlin.jvm.functions.Function1;
import ru.elrotia.secretar.secretaryguide.activities.Activity_AddGroup;
import ru.elrotia.secretar.secretaryguide.activities.Activity_Catalog;
import ru.elrotia.secretar.secretaryguide.help_classes.Constants;
import ru.elrotia.secretar.secretaryguide.struct_classes.Group;

@RunWith(RobolectricTestRunner.class)
public class GroupEditTest {
    @Before
    public void setUp() throws Exception {
        skipSplash();
    }

    private static Activity_AddGroup openNew(Activity_Catalog cat) {
        // The catalog's add-group button starts the form, and the started intent is replayed into
        // a new screen.
        click(byTag(cat, "imgBtnAddGroup"));
        return start(Activity_AddGroup.class, nextStarted(cat));
    }

    static EditText byHint(View v, CharSequence hint) {
        // The hint is compared as text via String.valueOf, so a field without a hint reads as null
        // and only matches that text; visibility is not checked.
        if (v instanceof EditText && hint.toString().equals(String.valueOf(((EditText) v).getHint()))) return (EditText) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = byHint(((ViewGroup) v).getChildAt(i), hint);
            if (e != null) return e;
        }
        return null;
    }

    static <T extends View> T find(View v, Class<T> c) {
        // The root itself is tested first, then its children depth-first; the first instance wins.
        if (c.isInstance(v)) return c.cast(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            T e = find(((ViewGroup) v).getChildAt(i), c);
            if (e != null) return e;
        }
        return null;
    }

    /** Picks an emoji in DialogSelectEmoji as the picker's own tap does. */
    @SuppressWarnings("unchecked")
    static void pickEmoji(android.app.Activity a, String emoji) throws Exception {
        EmojiPickerView p = find(root(a), EmojiPickerView.class);
        assertNotNull(p);
        // The listener field is private, so it is read by reflection, and the lookup throws if no
        // field has that name.
        Field f = EmojiPickerView.class.getDeclaredField("onEmojiPickedListener");
        f.setAccessible(true);
        Object l = f.get(p);
        // Both listener shapes are handled; either one receives an item with the emoji and no
        // variants.
        if (l instanceof androidx.core.util.Consumer) ((androidx.core.util.Consumer<EmojiViewItem>) l).accept(new EmojiViewItem(emoji, Collections.emptyList()));
        else ((Function1<EmojiViewItem, ?>) l).invoke(new EmojiViewItem(emoji, Collections.emptyList()));
        // Runs posted work so the photo is made before the caller continues.
        idle();
    }

    @Test
    public void createGroupWithCustomFieldAndEmojiPhoto() throws Exception {
        Activity_Catalog cat = start(Activity_Catalog.class);
        Activity_AddGroup add = openNew(cat);
        ((EditText) byTag(add, "editTextName")).setText("Office");
        byHint(root(add), add.getText(R.string.additionHint)).setText("Floor");
        // Adds the custom field Floor; the empty phone row added next must not stop the save from
        // finishing.
        click(byTag(add, "btnAdditionAdd"));
        click(byTag(add, "btnPhoneAdd"));
        click(byTag(add, "btnPhotoFromEmoji"));
        pickEmoji(add, "\uD83D\uDE00");
        click(byTag(add, "btnsave"));
        // Finishing shows the save passed its checks and closed the form.
        assertTrue(add.isFinishing());
        Group g = Seed.groupNamed("Office");
        assertEquals("Floor", g.customFields.get(0).type);
        assertEquals("g_" + g.uniqId, g.photoFileBig);
        // The emoji yields both a big and a little photo file in the image folder.
        assertTrue(new File(Constants.imgFileDir(add), g.photoFileBig).exists());
        assertTrue(new File(Constants.imgFileDir(add), g.photoFileLittle).exists());
    }

    @Test
    public void photoAndEditsSurviveRecreation() throws Exception {
        Activity_Catalog cat = start(Activity_Catalog.class);
        click(byTag(cat, "imgBtnAddGroup"));
        // Built through a controller so the same screen can be recreated.
        org.robolectric.android.controller.ActivityController<Activity_AddGroup> ctl = org.robolectric.Robolectric.buildActivity(Activity_AddGroup.class, nextStarted(cat)).setup();
        click(byTag(ctl.get(), "btnPhotoFromEmoji"));
        pickEmoji(ctl.get(), "\uD83D\uDE00");
        // Recreation happens after the emoji pick and before the name is typed, so the photo must
        // be kept across it.
        Activity_AddGroup add = ctl.recreate().get();
        ((EditText) byTag(add, "editTextName")).setText("Office");
        click(byTag(add, "btnsave"));
        Group g = Seed.groupNamed("Office");
        assertEquals("g_" + g.uniqId, g.photoFileBig);
    }

    @Test
    public void emptyNameWarnsAndWritesNothing() {
        Activity_AddGroup add = openNew(start(Activity_Catalog.class));
        ((EditText) byTag(add, "editTextName")).setText("   ");
        // A name of only spaces counts as empty.
        click(byTag(add, "btnsave"));
        assertEquals(string(R.string.null_name), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        // No group row was written.
        assertTrue(Seed.db().getGroupList(null, null, null, null).isEmpty());
    }

    @Test
    public void editAndCopyFromActionDialog() {
        Group g = Seed.group("Office", "-1");
        Activity_Catalog cat = start(Activity_Catalog.class);
        click(Seed.photo(cat, "group", g.uniqId));
        // The action dialog's edit opens the saved group.
        click(byTag(cat, "edit"));
        Activity_AddGroup edit = start(Activity_AddGroup.class, nextStarted(cat));
        ((EditText) byTag(edit, "editTxtCity")).setText("Kazan");
        click(byTag(edit, "btnsave"));
        assertEquals("Kazan", Seed.groupNamed("Office").city);
        // The catalog is resumed through ContactEditTest's helper before a new action dialog is
        // opened on it.
        ContactEditTest.resume(cat);
        click(Seed.photo(cat, "group", g.uniqId));
        click(byTag(cat, "copy"));
        Activity_AddGroup copy = start(Activity_AddGroup.class, nextStarted(cat));
        click(byTag(copy, "btnsave"));
        // The copy is saved unchanged, named with the COPY string, an underscore and the original
        // name, under a new uniqId, and carries the edited city.
        Group dup = Seed.groupNamed(string(R.string.COPY) + "_Office");
        assertNotEquals(g.uniqId, dup.uniqId);
        assertEquals("Kazan", dup.city);
    }
}
