/*
 * Drives the catalog's side menu under Robolectric to reach the Favourites and Events screens,
 * then reads their visible texts to check which seeded contacts and groups appear and in what
 * order. Records are seeded through the helpers of SelectionTest and TestUtil. Events are attached
 * by event(), which writes the record back through SQLiteWork. Every date is built by shifted()
 * from the current clock, so the expected windows and ages hold on any run day.
 * checkBirthdayWindow tests the 30-day rule directly on DateTimeWork.
 */
package ru.elrotia.secretar.secretaryguide;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ru.elrotia.secretar.secretaryguide.SelectionTest.*;
import static ru.elrotia.secretar.secretaryguide.TestUtil.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import ru.elrotia.secretar.secretaryguide.activities.Activity_Catalog;
import ru.elrotia.secretar.secretaryguide.activities.Activity_Events;
import ru.elrotia.secretar.secretaryguide.activities.Activity_Favorites;
import ru.elrotia.secretar.secretaryguide.help_classes.DateTimeWork;
import ru.elrotia.secretar.secretaryguide.sqlite_classes.SQLiteWork;
import ru.elrotia.secretar.secretaryguide.struct_classes.Contact;
import ru.elrotia.secretar.secretaryguide.struct_classes.Group;
import ru.elrotia.secretar.secretaryguide.struct_classes.MainContact;

/** Favourites and Events, opened from the catalog's side menu. Dates are relative to now. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesEventsTest {
    @Before
    public void setUp() throws Exception {
        skipSplash();
    }

    /** Opens the side menu and one of its items; the menu starts the screen from its timer. */
    Activity fromSideMenu(String item, Class<? extends Activity> expected) {
        Activity_Catalog c = start(Activity_Catalog.class);
        // The settings image opens the side menu.
        click(byTag(c, "imgViewSettings"));
        // Robolectric draws no frames, so the drawer's slide never ends: finish it as the host would.
        ((androidx.drawerlayout.widget.DrawerLayout) c.findViewById(R.id.drawer)).openDrawer(android.view.Gravity.START, false);
        // Runs posted work so the opened menu's items exist before one is clicked.
        idle();
        click(byTag(c, item));
        // Polls until the menu has asked for a new screen; nextStarted then takes that intent, and
        // the class check fails if the item opened some other screen.
        waitFor(() -> shadowOf(c).peekNextStartedActivity() != null);
        Intent i = nextStarted(c);
        assertEquals(expected.getName(), i.getComponent().getClassName());
        // The screen is started from the menu's own intent, so any extras it carries reach it.
        return start(expected, i);
    }

    /** The shown texts, in screen order. */
    static List<String> texts(View v, List<String> out) {
        // A hidden view hides its whole subtree, so its children are never visited.
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        // Depth-first, parent before children, which yields the row texts in layout order.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    /** Now shifted by days and years, as epoch milliseconds (the app's event format). */
    static long shifted(int days, int years) {
        Calendar c = Calendar.getInstance();
        // Days are added before years; for example 10 days and -30 years gives the date ten days
        // ahead and thirty years back, whose anniversary falls ten days from now.
        c.add(Calendar.DATE, days);
        c.add(Calendar.YEAR, years);
        return c.getTimeInMillis();
    }

    /**
     * Appends a Birthday event holding the millis as decimal text and rewrites the whole record,
     * using the group update for anything that is not a Contact.
     */
    static void event(MainContact m, long millis) {
        m.events.add(ts("Birthday", Long.toString(millis)));
        SQLiteWork sq = new SQLiteWork(org.robolectric.RuntimeEnvironment.getApplication());
        if (m instanceof Contact) sq.updateOneContactWithGlobal((Contact) m);
        else sq.updateOneGroupWithGlobal((Group) m);
    }

    @Test
    public void favouritesListsFavouriteGroupsAndContactsOnly() {
        Contact fav = contact("Ivan", "Favourite", "-1", null, null);
        fav.favorite = 1;
        // Setting the flag changes only the object; this rewrite stores it.
        new SQLiteWork(org.robolectric.RuntimeEnvironment.getApplication()).updateOneContactWithGlobal(fav);
        Group favG = group("Favourite club", "-1");
        favG.favorite = 1;
        new SQLiteWork(org.robolectric.RuntimeEnvironment.getApplication()).updateOneGroupWithGlobal(favG);
        contact("Oleg", "Plain", "-1", null, null);
        group("Plain club", "-1");
        Activity f = fromSideMenu("menu_favourites", Activity_Favorites.class);
        List<String> t = texts(root(f), new ArrayList<>());
        // The name may be shown in either order, so both orders are accepted.
        assertTrue(t.toString(), t.contains("Favourite Ivan") || t.contains("Ivan Favourite"));
        assertTrue(t.contains("Favourite club"));
        // Both plain records contain Plain in their names, so one check covers the contact and the
        // group.
        assertFalse(shows(f, "Plain"));
    }

    @Test
    public void eventsListsNext30DaysInDateOrderWithAge() {
        Contact later = contact("Anna", "Later", "-1", null, null);
        // Anniversaries: Later in 20 days, Soon in 10, Club in 15, and Far in 40, which is past
        // the 30-day window; Soon's second event was 5 days ago and must not show.
        event(later, shifted(20, -40));
        Contact soon = contact("Boris", "Soon", "-1", null, null);
        event(soon, shifted(10, -30));
        event(soon, shifted(-5, -30));
        Contact far = contact("Oleg", "Far", "-1", null, null);
        event(far, shifted(40, -30));
        Group g = group("Club", "-1");
        event(g, shifted(15, -3));
        Activity e = fromSideMenu("menu_events", Activity_Events.class);
        waitFor(() -> shows(e, "Club"));
        // Joining with | keeps each view's text separate, so a pattern like |..29| matches only a
        // whole text.
        String t = String.join("|", texts(root(e), new ArrayList<>()));
        assertFalse(t, t.contains("Far"));
        int iSoon = t.indexOf("Soon"), iLater = t.indexOf("Later");
        // Soon (10 days) must come before Later (20 days) although Later was seeded first, so the
        // list is in date order.
        assertTrue(t, iSoon >= 0 && iLater > iSoon);
        // The number of pieces from a split, less one, counts occurrences: one Soon entry means
        // the event 5 days back was dropped.
        assertEquals(1, t.split("Soon", -1).length - 1);
        // Ages today: born 30 years less 10 days ago is still 29, Later is 39 and Club is 2, each
        // a whole text after the two dots.
        assertTrue(t, t.contains("|..29|") && t.contains("|..39|") && t.contains("|..2|"));
        // The upcoming date is shown as day and month, formatted here from the same millis.
        assertTrue(t, t.contains(DateTimeWork.millisecToDate(shifted(10, -30), "dd.MM.")));
    }

    /** The 30-day window of checkBirthday, relative to now (the same rule handles the year's end). */
    @Test
    public void checkBirthdayWindow() {
        assertTrue(DateTimeWork.checkBirthday(30, shifted(1, -20)));
        assertTrue(DateTimeWork.checkBirthday(30, shifted(29, -20)));
        // Today and day 29 are inside the window; day 31 and yesterday are not.
        assertTrue(DateTimeWork.checkBirthday(30, shifted(0, -20)));
        assertFalse(DateTimeWork.checkBirthday(30, shifted(31, -20)));
        assertFalse(DateTimeWork.checkBirthday(30, shifted(-1, -20)));
        // Zero millis is expected to be rejected.
        assertFalse(DateTimeWork.checkBirthday(30, 0));
    }
}
