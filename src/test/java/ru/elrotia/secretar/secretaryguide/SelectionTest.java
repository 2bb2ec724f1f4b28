/*
 * Drives the catalog's selection toolbar: edit and action modes, merging contacts and groups,
 * copying and moving into a group, deleting, and passing SMS and e-mail to another app. Its static
 * helpers are shared with SearchTest: contact and group write records through SQLiteWork before
 * the activity starts, byType and button find views by ReferObject tag or clickable text, and
 * dbContact and dbGroup read back what an action stored. Each test seeds data, starts the catalog,
 * turns on a mode, checks rows in a set order, clicks a toolbar button and then its dialog button.
 * It polls the database because the actions finish after the click returns.
 */
package ru.elrotia.secretar.secretaryguide;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ru.elrotia.secretar.secretaryguide.TestUtil.*;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import ru.elrotia.secretar.secretaryguide.activities.Activity_Catalog;
import ru.elrotia.secretar.secretaryguide.sqlite_classes.SQLiteWork;
import ru.elrotia.secretar.secretaryguide.struct_classes.Contact;
import ru.elrotia.secretar.secretaryguide.struct_classes.Group;
import ru.elrotia.secretar.secretaryguide.struct_classes.ReferObject;
import ru.elrotia.secretar.secretaryguide.struct_classes.TypeStruct;

/** The catalog's selection modes and their bulk actions, driven from the toolbar. */
@RunWith(RobolectricTestRunner.class)
public class SelectionTest {
    /**
     * Set by catalog(); the helpers that take an activity are given this field.
     */
    Activity_Catalog a;

    @Before
    public void setUp() throws Exception {
        skipSplash();
    }

    /**
     * Inserts at once; parent goes into the first parent slot, which a new Contact is expected to
     * already hold.
     */
    static Contact contact(String first, String last, String parent, String phone, String email) {
        Contact c = new Contact();
        c.uniqId = Contact.createUniqId();
        c.firstName = first;
        c.lastName = last;
        c.parentGrpUniqIds.get(0).typedata = parent;
        if (phone != null) c.phones.add(ts("mobile", phone));
        if (email != null) c.emails.add(ts("home", email));
        new SQLiteWork(org.robolectric.RuntimeEnvironment.getApplication()).insertNewContactWithGlobal(c);
        return c;
    }

    static Group group(String name, String parent) {
        Group g = new Group();
        g.uniqId = Contact.createUniqId();
        g.name = name;
        g.parentGrpUniqId = parent;
        new SQLiteWork(org.robolectric.RuntimeEnvironment.getApplication()).insertNewGroupWithGlobal(g);
        return g;
    }

    /**
     * type is a label such as mobile or home and typedata the value itself.
     */
    static TypeStruct ts(String type, String data) {
        TypeStruct t = new TypeStruct();
        t.type = type;
        t.typedata = data;
        return t;
    }

    /** Rows of the database itself (not the app's cache). */
    static List<Contact> dbContacts() {
        // Uses getContactList, not the _Glob variant the import tests read, with a new SQLiteWork
        // per call.
        return new SQLiteWork(org.robolectric.RuntimeEnvironment.getApplication()).getContactList(null, null, null, null);
    }

    static List<Group> dbGroups() {
        return new SQLiteWork(org.robolectric.RuntimeEnvironment.getApplication()).getGroupList(null, null, null, null);
    }

    /**
     * Linear scan returning null once the uniqId is gone, which the tests use to see a merged or
     * deleted record.
     */
    static Contact dbContact(String uniqId) {
        for (Contact c : dbContacts()) if (c.uniqId.equals(uniqId)) return c;
        return null;
    }

    static Group dbGroup(String uniqId) {
        for (Group g : dbGroups()) if (g.uniqId.equals(uniqId)) return g;
        return null;
    }

    /**
     * Parent uniqIds in stored order, so assertions also check where an added parent lands.
     */
    static List<String> parents(Contact c) {
        List<String> l = new ArrayList<>();
        for (TypeStruct t : c.parentGrpUniqIds) l.add(t.typedata);
        return l;
    }

    /** The views whose ReferObject tag has this type and uniqId (uniqId null: any). */
    static List<View> byType(View v, String type, String uniqId, List<View> out) {
        // Matches the tag's type and, when given, its uniqId; a row and its checkbox can share one
        // tag, so callers filter by class.
        if (v.getTag() instanceof ReferObject && type.equals(((ReferObject) v.getTag()).type)
                && (uniqId == null || uniqId.equals(((ReferObject) v.getTag()).uniqId))) out.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) byType(((ViewGroup) v).getChildAt(i), type, uniqId, out);
        return out;
    }

    static List<View> allTexts(View v, String t, List<View> out) {
        // Only clickable TextViews whose whole text equals t, which leaves out a dialog title
        // reading the same.
        if (v instanceof android.widget.TextView && v.hasOnClickListeners() && ((android.widget.TextView) v).getText().toString().equals(t)) out.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) allTexts(((ViewGroup) v).getChildAt(i), t, out);
        return out;
    }

    /** A dialog's button (a clickable text; a dialog's title may read the same). */
    static View button(Activity a, int text) {
        // The first match in tree order; none fails with the button's text.
        List<View> l = allTexts(root(a), string(text), new ArrayList<>());
        assertFalse("no button " + string(text), l.isEmpty());
        return l.get(0);
    }

    /**
     * Fails at the lookup rather than returning null when the row has no checkbox.
     */
    static CheckBox rowBox(Activity a, String type, String uniqId) {
        for (View v : byType(root(a), type, uniqId, new ArrayList<>()))
            if (v instanceof CheckBox) return (CheckBox) v;
        throw new AssertionError("no checkbox for " + uniqId);
    }

    /** Checks the rows in this order, as a user taps them. */
    static void check(Activity a, Object... items) {
        // Order matters: the merge tests expect the first checked record to be kept, and checking
        // an item twice unchecks it.
        for (Object o : items) {
            if (o instanceof Contact) click(rowBox(a, "contact", ((Contact) o).uniqId));
            else click(rowBox(a, "group", ((Group) o).uniqId));
        }
    }

    Activity_Catalog catalog() {
        a = start(Activity_Catalog.class);
        return a;
    }

    @Test
    public void editAndActionModesShowCheckboxesSelectAllAndLeave() {
        Contact c1 = contact("Ivan", "Petrov", "-1", null, null);
        Contact c2 = contact("Oleg", "Sidorov", "-1", null, null);
        catalog();
        CheckBox box = rowBox(a, "contact", c1.uniqId);
        // Row checkboxes exist outside the modes but stay GONE.
        assertEquals(View.GONE, box.getVisibility());

        click(byTag(a, "imgBtnEditMode"));
        assertEquals(View.VISIBLE, rowBox(a, "contact", c1.uniqId).getVisibility());
        assertTrue(byTag(a, "imgBtnMergeContacts").isShown());
        // The select-all box is found by its tag type, and one click checks each row.
        CheckBox all = (CheckBox) byType(root(a), "checkbox_all", null, new ArrayList<>()).get(0);
        click(all);
        assertTrue(rowBox(a, "contact", c1.uniqId).isChecked());
        assertTrue(rowBox(a, "contact", c2.uniqId).isChecked());
        // Closing the block leaves edit mode and hides the row boxes again.
        click(byTag(a, "imgBtnCloseAdditionalBlock"));
        assertEquals(View.GONE, rowBox(a, "contact", c1.uniqId).getVisibility());

        click(byTag(a, "imgBtnActionMode"));
        assertEquals(View.VISIBLE, rowBox(a, "contact", c1.uniqId).getVisibility());
        assertTrue(byTag(a, "imgBtnSendSms").isShown());
        // Back is consumed while action mode is on, returning true and leaving the mode instead of
        // the activity.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        idle();
        assertEquals(View.GONE, rowBox(a, "contact", c1.uniqId).getVisibility());
        assertTrue(byTag(a, "imgBtnEditMode").isShown());
    }

    @Test
    public void mergeContactsKeepsFirstCheckedWithOthersData() {
        Contact c1 = contact("Ivan", "Petrov", "-1", "+79161111111", null);
        Contact c2 = contact("Ivan", "Petrovich", "-1", "+79162222222", "ivan@x.ru");
        catalog();
        click(byTag(a, "imgBtnEditMode"));
        // c2 is checked first, so it survives and gains c1's phone, ending with two.
        check(a, c2, c1);
        click(byTag(a, "imgBtnMergeContacts"));
        click(button(a, R.string.ac_btnmergecontacts));
        waitFor(() -> dbContacts().size() == 1);
        Contact m = dbContact(c2.uniqId);
        assertNotNull(m);
        assertEquals(2, m.phones.size());
        assertEquals("ivan@x.ru", m.emails.get(0).typedata);
        assertEquals("Petrovich", m.lastName);
    }

    @Test
    public void mergeContactsAfterTheFirstCheckedIsUnchecked() {
        Contact c1 = contact("Ivan", "Petrov", "-1", "+79161111111", null);
        Contact c2 = contact("Ivan", "Petrovich", "-1", "+79162222222", null);
        Contact c3 = contact("Oleg", "Sidorov", "-1", null, null);
        catalog();
        click(byTag(a, "imgBtnEditMode"));
        // c3 is checked first and unchecked last, so the merge covers c1 and c2 after the first
        // checked row was dropped.
        check(a, c3, c1, c2, c3);
        click(byTag(a, "imgBtnMergeContacts"));
        click(button(a, R.string.ac_btnmergecontacts));
        waitFor(() -> dbContacts().size() == 2);
        assertNotNull(dbContact(c3.uniqId));
        // Either survivor is accepted; only the pooled phones are checked.
        Contact m = dbContact(c1.uniqId) != null ? dbContact(c1.uniqId) : dbContact(c2.uniqId);
        assertEquals(2, m.phones.size());
    }

    @Test
    public void mergeGroupsMovesChildrenAndDeletesOthers() {
        Group g1 = group("Office", "-1");
        Group g2 = group("Office Moscow", "-1");
        Group sub = group("Sales", g2.uniqId);
        Contact c = contact("Ivan", "Petrov", g2.uniqId, null, null);
        g2.phones.add(ts("work", "+74951234567"));
        // The phone is added after the insert, so g2 is written again; its child, member and phone
        // are expected to pass to g1.
        new SQLiteWork(org.robolectric.RuntimeEnvironment.getApplication()).updateOneGroupWithGlobal(g2);
        catalog();
        click(byTag(a, "imgBtnEditMode"));
        check(a, g1, g2);
        click(byTag(a, "imgBtnMergeGroups"));
        click(button(a, R.string.ac_btnmergecontacts));
        waitFor(() -> dbGroup(g2.uniqId) == null);
        assertEquals("+74951234567", dbGroup(g1.uniqId).phones.get(0).typedata);
        assertEquals(g1.uniqId, dbGroup(sub.uniqId).parentGrpUniqId);
        // The member's only parent becomes g1, with g2 gone from the list.
        assertEquals(List.of(g1.uniqId), parents(dbContact(c.uniqId)));
    }

    /** Opens the picker from the action's dialog and hands back the group as the picker does. */
    void pick(String button, String dialogButton, Group target) {
        click(byTag(a, button));
        // dialogButton chooses the copy or move confirmation; any word but copy means move.
        click(button(a, dialogButton.equals("copy") ? R.string.ac_btncopytogroup : R.string.ac_btnmovetogroup));
        Intent picker = shadowOf(a).peekNextStartedActivityForResult().intent;
        assertEquals("ru.elrotia.secretar.secretaryguide.activities.Activity_GroupPicker", picker.getComponent().getClassName());
        // The result is delivered as the picker would return it, and idle runs the activity's
        // handling of it.
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("selectedgroup_uniqId", target.uniqId));
        idle();
    }

    @Test
    public void copyToGroupAddsTargetToContactsAndGroupsContactsRecursively() {
        Group target = group("Target", "-1");
        Group g = group("Club", "-1");
        Group sub = group("Juniors", g.uniqId);
        Contact deep = contact("Deep", "Member", sub.uniqId, null, null);
        Contact c = contact("Ivan", "Petrov", "-1", null, null);
        catalog();
        click(byTag(a, "imgBtnEditMode"));
        // Checking group g is expected to copy its contacts at every depth, down through sub.
        check(a, g, c);
        pick("imgBtnCopyToGroup", "copy", target);
        waitFor(() -> parents(dbContact(deep.uniqId)).contains(target.uniqId));
        // The target is appended after the existing parent, not put in its place.
        assertEquals(List.of(sub.uniqId, target.uniqId), parents(dbContact(deep.uniqId)));
        assertEquals(List.of("-1", target.uniqId), parents(dbContact(c.uniqId)));
        // The checked group itself stays where it was.
        assertEquals("-1", dbGroup(g.uniqId).parentGrpUniqId);
    }

    @Test
    public void moveToGroupReparentsButNeverIntoOwnSubtree() {
        Group g = group("Club", "-1");
        Group sub = group("Juniors", g.uniqId);
        Group other = group("Other", "-1");
        Contact c = contact("Ivan", "Petrov", "-1", null, null);
        catalog();
        click(byTag(a, "imgBtnEditMode"));
        check(a, other, c);
        pick("imgBtnMoveToGroup", "move", g);
        // other is a group moved under g, and c a contact whose only parent becomes g.
        waitFor(() -> g.uniqId.equals(dbGroup(other.uniqId).parentGrpUniqId));
        assertEquals(List.of(g.uniqId), parents(dbContact(c.uniqId)));

        // Edit mode is expected to still be on after the move, so g is checked with no new toggle.
        check(a, g);
        pick("imgBtnMoveToGroup", "move", sub);
        // Moving g under its own child is refused and g keeps its parent; no wait is needed, as
        // nothing changes.
        assertEquals("-1", dbGroup(g.uniqId).parentGrpUniqId);
    }

    @Test
    public void deleteSelectedSafeKeepsChildrenElsewhereFullDeletesSubtree() {
        Group keep = group("Keep", "-1");
        Group g = group("Club", "-1");
        Contact both = contact("Both", "Member", g.uniqId, null, null);
        // both gets a second parent, written back so the database holds both.
        both.addToParentGroup(keep.uniqId);
        new SQLiteWork(org.robolectric.RuntimeEnvironment.getApplication()).updateOneContactWithGlobal(both);
        Contact only = contact("Only", "Member", g.uniqId, null, null);
        catalog();
        click(byTag(a, "imgBtnEditMode"));
        check(a, g);
        // Safe removal keeps a contact that also sits in keep, with keep its only parent, and
        // deletes one that lived only in g.
        click(byTag(a, "imgBtnRemoveSelected_Safe"));
        click(button(a, R.string.dialog_confirm_totrash_btn_delete));
        waitFor(() -> dbGroup(g.uniqId) == null);
        assertEquals(List.of(keep.uniqId), parents(dbContact(both.uniqId)));
        assertNull(dbContact(only.uniqId));

        check(a, keep);
        // The full removal of keep deletes its contact too, leaving both tables empty.
        click(byTag(a, "imgBtnRemoveSelected"));
        click(button(a, R.string.dialog_confirm_totrash_btn_delete));
        waitFor(() -> dbGroups().isEmpty());
        assertTrue(dbContacts().isEmpty());
    }

    @Test
    public void smsAndEmailToSelectedWithSubgroups() {
        Group g = group("Club", "-1");
        Contact inside = contact("In", "Side", g.uniqId, "+7 916 111-11-11", "in@x.ru");
        Contact c = contact("Ivan", "Petrov", "-1", "+79162222222", "ivan@x.ru");
        // A home number goes in front and phoneDefault is set to 1, the mobile +79162222222 now in
        // that slot; the SMS is expected to use it rather than the first number.
        c.phones.add(0, ts("home", "+74950000000"));
        c.phoneDefault = 1;
        new SQLiteWork(org.robolectric.RuntimeEnvironment.getApplication()).updateOneContactWithGlobal(c);
        catalog();
        // Registers an app answering SENDTO for each scheme, so both intents resolve.
        for (String scheme : new String[]{"smsto", "mailto"}) {
            android.content.ComponentName app = new android.content.ComponentName("messages.app", scheme);
            android.content.IntentFilter f = new android.content.IntentFilter(Intent.ACTION_SENDTO);
            f.addDataScheme(scheme);
            f.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(a.getPackageManager()).addActivityIfNotPresent(app);
            shadowOf(a.getPackageManager()).addIntentFilterForActivity(app, f);
        }
        click(byTag(a, "imgBtnActionMode"));
        // g adds its member inside to the recipients, and c adds its default number.
        check(a, g, c);
        click(byTag(a, "imgBtnSendSms"));
        click(button(a, R.string.generate_plus));
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent sms = nextStarted(a).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // Recipients are split on semicolons and compared as a set, so order is free; inside's
        // spaced number arrives cleaned.
        assertEquals(java.util.Set.of("+79161111111", "+79162222222"),
                java.util.Set.of(sms.getData().getSchemeSpecificPart().split(";")));

        click(byTag(a, "imgBtnSendEmail"));
        click(button(a, R.string.generate));
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent mail = nextStarted(a).getParcelableExtra(Intent.EXTRA_INTENT);
        // With the generate button the address holds c's e-mail alone, not that of inside from g.
        assertEquals("mailto:ivan@x.ru", mail.getData().toString());
    }
}

