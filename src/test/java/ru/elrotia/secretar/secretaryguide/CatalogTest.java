/*
 * Tests catalog browsing through the group stack, the header counts, sorting, the import offer for
 * an empty catalog, creating a group inside the opened one, and opening a database written in the
 * version 1 layout. Seed, shared with other tests in the package, writes groups and contacts
 * through SQLiteWork and finds list rows by the ReferObject tags on their views. Seeding must
 * happen before the catalog starts, since the screen reads the database as it opens.
 */
package ru.elrotia.secretar.secretaryguide;

import static org.junit.Assert.*;
import static ru.elrotia.secretar.secretaryguide.TestUtil.*;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.elrotia.secretar.secretaryguide.activities.Activity_AddGroup;
import ru.elrotia.secretar.secretaryguide.activities.Activity_Catalog;
import ru.elrotia.secretar.secretaryguide.sqlite_classes.SQLiteWork;
import ru.elrotia.secretar.secretaryguide.struct_classes.Contact;
import ru.elrotia.secretar.secretaryguide.struct_classes.Group;
import ru.elrotia.secretar.secretaryguide.struct_classes.ReferObject;
import ru.elrotia.secretar.secretaryguide.struct_classes.TypeStruct;

@RunWith(RobolectricTestRunner.class)
public class CatalogTest {
    @Before
    public void setUp() throws Exception {
        skipSplash();
    }

    @Test
    public void browseOpensGroupsGoesBackAndToRoot() {
        // Alpha and Zeta sit at the root and Beta sits inside Alpha, with the only contact also in
        // Alpha; so the root lists two groups and no contacts, while Alpha lists one of each.
        Group a = Seed.group("Alpha", "-1");
        Group b = Seed.group("Beta", a.uniqId);
        Seed.group("Zeta", "-1");
        Seed.contact("Ivan", "Petrov", a.uniqId);
        Activity_Catalog cat = start(Activity_Catalog.class);
        assertTrue(shows(cat, "Groups - 2/3    Contacts - 0/1"));
        click(Seed.row(cat, "group", a.uniqId));
        // groupUniqIdStack is static and holds the root as entry 0, so opening one group makes its
        // size 2.
        assertEquals(2, Activity_Catalog.groupUniqIdStack.size());
        assertTrue(shows(cat, "Groups - 1/1    Contacts - 1/1"));
        assertTrue(shows(cat, "Petrov"));
        click(Seed.row(cat, "group", b.uniqId));
        // Beta has no children, so opening it shows the empty group text.
        assertTrue(shows(cat, string(R.string.null_group)));
        // Going back from Beta pops it, leaving Alpha at index 1.
        click(byTag(cat, "imgBtnListBack"));
        assertEquals(a.uniqId, Activity_Catalog.groupUniqIdStack.get(1));
        click(Seed.row(cat, "group", b.uniqId));
        // The to-root button cuts the stack back to its single root entry.
        click(byTag(cat, "imgBtnToMain"));
        assertEquals(1, Activity_Catalog.groupUniqIdStack.size());
        assertEquals(List.of("Alpha", "Zeta"), Seed.groupNames(cat));
        click(byTag(cat, "imgBtnSorting"));
        // One press of sorting reverses the group order from Alpha, Zeta to Zeta, Alpha.
        assertEquals(List.of("Zeta", "Alpha"), Seed.groupNames(cat));
        click(byTag(cat, "imgBtnSorting"));
    }

    @Test
    public void emptyCatalogOffersPhoneImport() {
        Activity_Catalog cat = start(Activity_Catalog.class);
        // The import offer shows up after the screen opens, so the test waits for it instead of
        // checking at once.
        waitFor(() -> shows(cat, string(R.string.dialog_offer_import_content)));
        assertTrue(shows(cat, string(R.string.null_list)));
    }

    @Test
    public void createGroupFromCatalogButton() {
        Group parent = Seed.group("Office", "-1");
        Activity_Catalog cat = start(Activity_Catalog.class);
        click(Seed.row(cat, "group", parent.uniqId));
        click(byTag(cat, "imgBtnAddGroup"));
        Activity_AddGroup add = start(Activity_AddGroup.class, nextStarted(cat));
        ((EditText) byTag(add, "editTextName")).setText("Sales");
        ((EditText) byTag(add, "editTxtCity")).setText("Kazan");
        click(byTag(add, "btnsave"));
        assertTrue(add.isFinishing());
        Group g = Seed.groupNamed("Sales");
        assertEquals("Kazan", g.city);
        assertEquals(parent.uniqId, g.parentGrpUniqId);
    }
    @Test
    public void versionOneDatabaseOpensConverted() {
        // The app's database file named secretary, written by hand below in the old layout before
        // the app opens it.
        File file = RuntimeEnvironment.getApplication().getDatabasePath("secretary");
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("create table peoples (id integer primary key autoincrement, groupid integer, fotofilename text, fio text, bithday integer,"
                + " organization text, position text, phones text, emails text, mainphoneindex integer, mainemailindex integer, sites text,"
                + " addresses text, comments text, label text)");
        db.execSQL("create table groups (id integer primary key autoincrement, groupid integer, fotofilename text, name text, city text,"
                + " phones text, emails text, mainphoneindex integer, mainemailindex integer, sites text, addresses text, comments text, label text)");
        // Group row id 7; the person row's groupid 7 links the person to this group in the old
        // layout.
        db.execSQL("insert into groups values (7, -1, '', 'Office', 'Kazan', '', '', 0, 0, '', '', '', '')");
        db.execSQL("insert into peoples values (1, 7, '', 'Petrov Ivan Sergeevich', 0, 'Org', '', '', '', 0, 0, '', '', '', '')");
        // Marks the file as schema version 1, the version the app is expected to convert from when
        // it opens the file.
        db.setVersion(1);
        // Closed before the catalog starts, so that the app opens the file itself.
        db.close();
        Activity_Catalog cat = start(Activity_Catalog.class);
        // The person sits inside Office, so the root shows the group and no contacts.
        assertTrue(shows(cat, "Groups - 1/1    Contacts - 0/1"));
        Group office = Seed.groupNamed("Office");
        click(Seed.row(cat, "group", office.uniqId));
        assertTrue(shows(cat, "Petrov"));
        // After conversion, the old integer link has become the converted group's uniqId in the
        // first parent entry.
        assertEquals(office.uniqId, Seed.contactNamed("Petrov").parentGrpUniqIds.get(0).typedata);
    }

    /**
     * Prints the text of every visible TextView depth first; hidden views and everything under
     * them are skipped.
     */
    static void dump(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof android.widget.TextView) System.out.println("TXT " + ((android.widget.TextView) v).getText());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i));
    }
}

/** Seeding rows and finding list rows, shared by this area's tests. */
final class Seed {
    private Seed() {
    }

    /**
     * A new SQLiteWork for each call, on the Robolectric application context.
     */
    static SQLiteWork db() {
        return new SQLiteWork(RuntimeEnvironment.getApplication());
    }

    /**
     * Gives the group a fresh uniqId; parent is another group's uniqId or "-1", which the tests
     * use for root groups.
     */
    static Group group(String name, String parent) {
        Group g = new Group();
        g.uniqId = Contact.createUniqId();
        g.name = name;
        g.parentGrpUniqId = parent;
        db().insertNewGroupWithGlobal(g);
        return g;
    }

    /**
     * Each parent uniqId gets a parent entry and a matching sort number "-1" at the same index.
     */
    static Contact contact(String first, String last, String... parents) {
        Contact c = new Contact();
        c.uniqId = Contact.createUniqId();
        c.firstName = first;
        c.lastName = last;
        // Both lists are cleared first, so they end up with exactly one entry per given parent.
        c.parentGrpUniqIds.clear();
        c.sortNums.clear();
        for (String p : parents) {
            TypeStruct t = new TypeStruct();
            t.typedata = p;
            c.parentGrpUniqIds.add(t);
            TypeStruct s = new TypeStruct();
            s.typedata = "-1";
            c.sortNums.add(s);
        }
        db().insertNewContactWithGlobal(c);
        return c;
    }

    /**
     * Linear scan over the whole group list; returns the first name match and throws
     * AssertionError when there is none.
     */
    static Group groupNamed(String name) {
        for (Group g : db().getGroupList(null, null, null, null)) if (g.name.equals(name)) return g;
        throw new AssertionError("no group " + name);
    }

    /**
     * Matches on last name only and returns the first match, so two contacts with the same last
     * name cannot be told apart here.
     */
    static Contact contactNamed(String last) {
        for (Contact c : db().getContactList(null, null, null, null)) if (c.lastName.equals(last)) return c;
        throw new AssertionError("no contact " + last);
    }

    /** The list row (type "group" or "contact", blank typeBtn) of this uniqId. */
    static View row(Activity a, String type, String uniqId) {
        List<View> out = new ArrayList<>();
        // A blank typeBtn picks the row view itself, not one of its tagged buttons.
        walk(a.getWindow().getDecorView(), type, "", uniqId, out);
        assertFalse("no row " + uniqId, out.isEmpty());
        return out.get(0);
    }

    /**
     * Same search as row, but for the view whose ReferObject typeBtn is "photo".
     */
    static View photo(Activity a, String type, String uniqId) {
        List<View> out = new ArrayList<>();
        walk(a.getWindow().getDecorView(), type, "photo", uniqId, out);
        assertFalse("no photo " + uniqId, out.isEmpty());
        return out.get(0);
    }

    /** Presses a DialogUniverse button by its text. */
    static void confirm(Activity a, int textId) {
        // Every view tagged "custom" is cast to TextView, so a tagged view of any other kind
        // throws ClassCastException.
        for (View v : allByTag(root(a), "custom"))
            if (((android.widget.TextView) v).getText().toString().equals(string(textId))) {
                click(v);
                return;
            }
        fail("no dialog button " + string(textId));
    }

    /**
     * Names come out in depth-first view order, which is the on-screen order the sorting test
     * compares; a row whose uniqId has no group adds no name.
     */
    static List<String> groupNames(Activity a) {
        List<View> out = new ArrayList<>();
        walk(a.getWindow().getDecorView(), "group", "", null, out);
        List<String> names = new ArrayList<>();
        for (View v : out) {
            String id = ((ReferObject) v.getTag()).uniqId;
            for (Group g : db().getGroupList(null, null, null, null)) if (g.uniqId.equals(id)) names.add(g.name);
        }
        return names;
    }

    private static void walk(View v, String type, String typeBtn, String uniqId, List<View> out) {
        // An invisible view is skipped along with all of its children.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v.getTag() instanceof ReferObject) {
            ReferObject r = (ReferObject) v.getTag();
            // A null uniqId matches any id; matching views are still descended into, so tagged
            // buttons inside a row can also match.
            if (type.equals(r.type) && typeBtn.equals(r.typeBtn) && (uniqId == null || uniqId.equals(r.uniqId))) out.add(v);
        }
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) walk(((ViewGroup) v).getChildAt(i), type, typeBtn, uniqId, out);
    }
}
