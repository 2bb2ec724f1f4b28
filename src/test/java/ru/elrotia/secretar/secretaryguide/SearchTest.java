/*
 * Checks the search screen opened from the catalog's toolbar: which stored contacts and groups a
 * query finds and in what order, opening a found contact, and bulk merge, move and delete from its
 * edit mode. Data is written straight through SQLiteWork with SelectionTest's factories;
 * openSearch then starts the catalog, clicks its search button and starts the captured intent.
 * found types into the search field and polls until the shown row uniqIds equal the expected list,
 * so each call also checks order.
 */
package ru.elrotia.secretar.secretaryguide;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ru.elrotia.secretar.secretaryguide.SelectionTest.*;
import static ru.elrotia.secretar.secretaryguide.TestUtil.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import ru.elrotia.secretar.secretaryguide.activities.Activity_Catalog;
import ru.elrotia.secretar.secretaryguide.activities.Activity_LookContact;
import ru.elrotia.secretar.secretaryguide.activities.Activity_Search;
import ru.elrotia.secretar.secretaryguide.sqlite_classes.SQLiteWork;
import ru.elrotia.secretar.secretaryguide.struct_classes.Contact;
import ru.elrotia.secretar.secretaryguide.struct_classes.Group;
import ru.elrotia.secretar.secretaryguide.struct_classes.ReferObject;

/** Search from the catalog's toolbar: matching, ranking, opening a row, and the edit mode's bulk actions. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * Set by openSearch; the helpers below walk this activity's views.
     */
    Activity_Search s;

    @Before
    public void setUp() throws Exception {
        skipSplash();
    }

    /** Opens the search from the catalog's toolbar, as a user does. */
    void openSearch() {
        Activity_Catalog c = start(Activity_Catalog.class);
        click(byTag(c, "imgViewSearch"));
        // Under Robolectric the catalog's startActivity is only recorded, so the test starts
        // Activity_Search itself with that intent.
        Intent i = nextStarted(c);
        assertEquals(Activity_Search.class.getName(), i.getComponent().getClassName());
        s = start(Activity_Search.class, i);
    }

    /** Types the query and waits until the rows shown are these, in this order. */
    void found(String q, Object... expected) {
        List<String> want = new ArrayList<>();
        // Expected objects become uniqIds; anything not a Contact is cast to Group.
        for (Object o : expected) want.add(o instanceof Contact ? ((Contact) o).uniqId : ((Group) o).uniqId);
        // The query goes into each EditText found, so the helper needs no id for the search field.
        for (View v : byTypeClass(root(s), EditText.class, new ArrayList<>())) ((EditText) v).setText(q);
        try {
            // On timeout the AssertionError is rethrown with the query and the rows actually
            // shown.
            waitFor(() -> ids().equals(want));
        } catch (AssertionError e) {
            throw new AssertionError(q + ": " + ids() + " instead of " + want);
        }
        idle(); // the search thread's closing re-check also clears the selection
    }

    List<String> ids() {
        List<String> ids = new ArrayList<>();
        for (View v : rows()) ids.add(((ReferObject) v.getTag()).uniqId);
        return ids;
    }

    List<View> rows() {
        List<View> out = new ArrayList<>();
        // Groups are collected before contacts, so expected lists name groups first.
        for (String t : new String[]{"group", "contact"})
            for (View v : byType(root(s), t, null, new ArrayList<>()))
                if (!(v instanceof android.widget.CheckBox) && v.getId() == R.id.objWrapper) out.add(v);
        return out;
    }

    /**
     * Depth-first, parent before children, adding each view of the given class.
     */
    static List<View> byTypeClass(View v, Class<?> c, List<View> out) {
        if (c.isInstance(v)) out.add(v);
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) byTypeClass(((android.view.ViewGroup) v).getChildAt(i), c, out);
        return out;
    }

    View typed(String type) {
        List<View> l = byType(root(s), type, null, new ArrayList<>());
        // The first shown view of the type, so hidden views tagged the same are skipped.
        for (View v : l) if (v.isShown()) return v;
        throw new AssertionError("no " + type);
    }

    @Test
    public void searchMatchesAnyFieldRanksFullFirstAndOpensLook() {
        // Each record has its own field that one query below aims at: phone, group e-mail,
        // comment, custom field or address.
        Contact phone = contact("Ivan", "Petrov", "-1", "+7 (916) 123-45-67", null);
        Group mail = group("Club", "-1");
        mail.emails.add(ts("work", "club@mail.ru"));
        // The e-mail is added after the insert, so the group is written again to store it; the
        // three contacts below are written again for the same reason.
        new SQLiteWork(org.robolectric.RuntimeEnvironment.getApplication()).updateOneGroupWithGlobal(mail);
        Contact partial = contact("Anna", "Ivanova", "-1", null, null);
        Contact full = contact("", "Zoya", "-1", null, null);
        full.comments = "Ivanov";
        Contact custom = contact("Boris", "", "-1", null, null);
        custom.customFields.add(ts("Nickname", "Ёжик"));
        Contact addr = contact("Gleb", "", "-1", null, null);
        addr.postaddrs.add(ts("home", "Russia^Moscow^Tverskaya 1"));
        SQLiteWork sq = new SQLiteWork(org.robolectric.RuntimeEnvironment.getApplication());
        sq.updateOneContactWithGlobal(full);
        sq.updateOneContactWithGlobal(custom);
        sq.updateOneContactWithGlobal(addr);
        openSearch();

        // The number stored with spaces and brackets is found by its bare digits with 8 for +7.
        found("89161234567", phone);
        // A one-letter query lists no rows and shows the hint to enter a search string.
        found("i");
        assertTrue(shows(s, string(R.string.as_enter_searchstring)));
        found("+7 916 123", phone);
        found("CLUB@mail", mail);
        // full holds Ivanov as its whole comment and partial has it only inside Ivanova; full is
        // expected first.
        found("ivanov", full, partial);
        // Lowercase е finds the stored Ёжик, so case and ё are both folded.
        found("ежик", custom);
        // Found although the stored address joins its parts with carets, not the query's space.
        found("moscow tverskaya", addr);
        found("nobody here");
        assertTrue(shows(s, string(R.string.as_null_search_results)));

        found("petrov", phone);
        click(rows().get(0));
        Intent look = nextStarted(s);
        assertEquals(Activity_LookContact.class.getName(), look.getComponent().getClassName());
        // The opened contact is passed to Activity_LookContact by its uniqId extra.
        assertEquals(phone.uniqId, look.getStringExtra("uniqId"));
    }

    /**
     * Clicks the checkbox of the row with this uniqId, trying contacts before groups.
     */
    void checkRow(String uniqId) {
        for (View v : byType(root(s), "contact", uniqId, new ArrayList<>()))
            if (v instanceof android.widget.CheckBox) { click(v); return; }
        for (View v : byType(root(s), "group", uniqId, new ArrayList<>()))
            if (v instanceof android.widget.CheckBox) { click(v); return; }
        throw new AssertionError("no row " + uniqId);
    }

    /**
     * Opens the shown actions button, then the entry tagged with the action code.
     */
    void action(String code) {
        click(typed("btneditmode_actions"));
        click(byTag(s, code));
    }

    @Test
    public void parentMergedIntoItsCheckedSubgroupLeavesNoLoop() {
        Group club = group("Club", "-1");
        Group juniors = group("Club Juniors", club.uniqId);
        Group seniors = group("Seniors", club.uniqId);
        openSearch();
        // Seniors does not contain club and is not listed, but it is club's child.
        found("club", club, juniors);
        click(typed("btneditmode"));
        checkRow(juniors.uniqId);
        // juniors is checked first, though it is club's own child, and is expected to be the group
        // the merge keeps.
        checkRow(club.uniqId);
        action("merge_groups");
        click(button(s, R.string.ac_btnmergecontacts));
        waitFor(() -> dbGroup(club.uniqId) == null);
        // juniors takes over club's parent and club's other child, so no group becomes its own
        // ancestor.
        assertEquals("-1", dbGroup(juniors.uniqId).parentGrpUniqId);
        assertEquals(juniors.uniqId, dbGroup(seniors.uniqId).parentGrpUniqId);
    }

    @Test
    public void editModeMergesMovesAndDeletesFoundRows() {
        Contact c1 = contact("Ivan", "Petrov", "-1", "+79161111111", null);
        Contact c2 = contact("Ivan", "Petrovsky", "-1", null, "ivan@x.ru");
        Contact c3 = contact("Oleg", "Petrovich", "-1", null, null);
        Group target = group("Target", "-1");
        openSearch();
        found("petrov", c1, c3, c2);
        click(typed("btneditmode"));
        checkRow(c1.uniqId);
        checkRow(c2.uniqId);
        action("merge_contacts");
        click(button(s, R.string.ac_btnmergecontacts));
        // c1, checked first, is kept and takes c2's e-mail and last name.
        waitFor(() -> dbContact(c2.uniqId) == null);
        assertEquals("ivan@x.ru", dbContact(c1.uniqId).emails.get(0).typedata);
        assertEquals("Petrovsky", dbContact(c1.uniqId).lastName);

        // The merge reruns the search; two rows remain before the next selection.
        waitFor(() -> rows().size() == 2);
        idle(); // the search thread's closing re-check also clears the selection
        checkRow(c3.uniqId);
        action("move");
        click(button(s, R.string.ac_btnmovetogroup));
        // The group picker is started for a result, and the test hands back the target as the
        // picker would.
        Intent picker = shadowOf(s).peekNextStartedActivityForResult().intent;
        shadowOf(s).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("selectedgroup_uniqId", target.uniqId));
        waitFor(() -> parents(dbContact(c3.uniqId)).equals(List.of(target.uniqId)));

        waitFor(() -> rows().size() == 2);
        idle(); // the search thread's closing re-check also clears the selection
        checkRow(c3.uniqId);
        action("delete");
        click(button(s, R.string.delete_complete));
        waitFor(() -> dbContact(c3.uniqId) == null);
        // Deleting c3 leaves the merged c1 in place.
        assertNotNull(dbContact(c1.uniqId));
    }
}
