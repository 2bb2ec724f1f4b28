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
import ru.elrotia.secretar.secretaryguide.help_classes.Constants;
import ru.elrotia.secretar.secretaryguide.sqlite_classes.SQLiteWork;
import ru.elrotia.secretar.secretaryguide.struct_classes.Contact;
import ru.elrotia.secretar.secretaryguide.struct_classes.Group;
import ru.elrotia.secretar.secretaryguide.struct_classes.ReferObject;
import ru.elrotia.secretar.secretaryguide.struct_classes.TypeStruct;

/** The catalog's selection modes and their bulk actions, driven from the toolbar. */
@RunWith(RobolectricTestRunner.class)
public class SelectionTest {
    Activity_Catalog a;

    @Before
    public void setUp() throws Exception {
        skipSplash();
        resetCatalogStatics();
    }

    /** The catalog keeps its navigation and selection in static fields; a fresh test starts at the root. */
    static void resetCatalogStatics() throws Exception {
        Constants.cl = null;
        Constants.gl = null;
        setStatic(Activity_Catalog.class, "isCheckBoxesVisible", false);
        ArrayList<String> stack = new ArrayList<>();
        stack.add("-1");
        setStatic(Activity_Catalog.class, "groupUniqIdStack", stack);
        setStatic(Activity_Catalog.class, "selectionCntsArgs", new String[]{"-1"});
        setStatic(Activity_Catalog.class, "selectionGrpsArgs", new String[]{"-1"});
    }

    static void setStatic(Class<?> c, String name, Object v) throws Exception {
        java.lang.reflect.Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, v);
    }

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

    static TypeStruct ts(String type, String data) {
        TypeStruct t = new TypeStruct();
        t.type = type;
        t.typedata = data;
        return t;
    }

    /** Rows of the database itself (not the app's cache). */
    static List<Contact> dbContacts() {
        return new SQLiteWork(org.robolectric.RuntimeEnvironment.getApplication()).getContactList(null, null, null, null);
    }

    static List<Group> dbGroups() {
        return new SQLiteWork(org.robolectric.RuntimeEnvironment.getApplication()).getGroupList(null, null, null, null);
    }

    static Contact dbContact(String uniqId) {
        for (Contact c : dbContacts()) if (c.uniqId.equals(uniqId)) return c;
        return null;
    }

    static Group dbGroup(String uniqId) {
        for (Group g : dbGroups()) if (g.uniqId.equals(uniqId)) return g;
        return null;
    }

    static List<String> parents(Contact c) {
        List<String> l = new ArrayList<>();
        for (TypeStruct t : c.parentGrpUniqIds) l.add(t.typedata);
        return l;
    }

    /** The views whose ReferObject tag has this type and uniqId (uniqId null: any). */
    static List<View> byType(View v, String type, String uniqId, List<View> out) {
        if (v.getTag() instanceof ReferObject && type.equals(((ReferObject) v.getTag()).type)
                && (uniqId == null || uniqId.equals(((ReferObject) v.getTag()).uniqId))) out.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) byType(((ViewGroup) v).getChildAt(i), type, uniqId, out);
        return out;
    }

    static CheckBox rowBox(Activity a, String type, String uniqId) {
        for (View v : byType(root(a), type, uniqId, new ArrayList<>()))
            if (v instanceof CheckBox) return (CheckBox) v;
        throw new AssertionError("no checkbox for " + uniqId);
    }

    /** Checks the rows in this order, as a user taps them. */
    static void check(Activity a, Object... items) {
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
        assertEquals(View.GONE, box.getVisibility());

        click(byTag(a, "imgBtnEditMode"));
        assertEquals(View.VISIBLE, rowBox(a, "contact", c1.uniqId).getVisibility());
        assertTrue(byTag(a, "imgBtnMergeContacts").isShown());
        CheckBox all = (CheckBox) byType(root(a), "checkbox_all", null, new ArrayList<>()).get(0);
        click(all);
        assertTrue(rowBox(a, "contact", c1.uniqId).isChecked());
        assertTrue(rowBox(a, "contact", c2.uniqId).isChecked());
        click(byTag(a, "imgBtnCloseAdditionalBlock"));
        assertEquals(View.GONE, rowBox(a, "contact", c1.uniqId).getVisibility());

        click(byTag(a, "imgBtnActionMode"));
        assertEquals(View.VISIBLE, rowBox(a, "contact", c1.uniqId).getVisibility());
        assertTrue(byTag(a, "imgBtnSendSms").isShown());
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
        check(a, c2, c1);
        click(byTag(a, "imgBtnMergeContacts"));
        click(byText(a, string(R.string.ac_btnmergecontacts)));
        waitFor(() -> dbContacts().size() == 1);
        Contact m = dbContact(c2.uniqId);
        assertNotNull(m);
        assertEquals(2, m.phones.size());
        assertEquals("ivan@x.ru", m.emails.get(0).typedata);
        assertEquals("Petrovich", m.lastName);
    }
}
