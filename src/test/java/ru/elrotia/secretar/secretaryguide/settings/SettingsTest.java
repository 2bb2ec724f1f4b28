/*
 * Drives the settings screen under Robolectric. It opens the screen from the catalog's side menu,
 * flips every switch row twice, and checks both the stored string preference and the switch state,
 * including after a pause and resume. Other tests change settings while a catalog instance stays
 * alive, then check that pausing and resuming it re-reads them: name order and sort, the photo
 * corner constant, panel position, menu order, and whether a catalog start launches the hello
 * screen. Preferences and the contact database are shared between the screens, so each check
 * depends on the clicks made before it.
 */
package ru.elrotia.secretar.secretaryguide.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ru.elrotia.secretar.secretaryguide.TestUtil.*;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.UUID;

import ru.elrotia.secretar.secretaryguide.activities.Activity_Catalog;
import ru.elrotia.secretar.secretaryguide.activities.Activity_Hello;
import ru.elrotia.secretar.secretaryguide.activities.Activity_Settings;
import ru.elrotia.secretar.secretaryguide.help_classes.Constants;
import ru.elrotia.secretar.secretaryguide.help_classes.PreferenceWork;
import ru.elrotia.secretar.secretaryguide.sqlite_classes.SQLiteWork;
import ru.elrotia.secretar.secretaryguide.struct_classes.Contact;

/** Activity_Settings from the catalog's side menu, and what the catalog shows when it resumes. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Before
    public void setUp() {
        skipSplash();
    }

    /** The host draws frames: DrawerLayout slides its drawers only while it is drawn. */
    static Intent waitStarted(android.app.Activity a) {
        // Polls instead of peeking once, so a launch that happens only after queued frames is
        // still caught. Peeking does not consume the intent, so the following call can still take
        // it.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return nextStarted(a);
    }

    private static boolean checked(Activity_Settings s, String row) {
        // The row is looked up by tag as a ViewGroup whose last child must be the SwitchCompat; if
        // the row layout puts anything after the switch, the cast fails.
        ViewGroup r = (ViewGroup) byTag(s, row);
        return ((SwitchCompat) r.getChildAt(r.getChildCount() - 1)).isChecked();
    }

    @Test
    public void sideMenuOpensSettingsWhoseRowsFlipAndSave() {
        Activity_Catalog c = start(Activity_Catalog.class);
        click(byTag(c, "imgViewSettings"));
        frames(c);
        click(byTag(c, "menu_settings"));
        Intent i = waitStarted(c);
        assertEquals(Activity_Settings.class.getName(), i.getComponent().getClassName());
        // Robolectric does not launch started activities by itself, so the settings activity is
        // built from the captured intent.
        ActivityController<Activity_Settings> sc = Robolectric.buildActivity(Activity_Settings.class, i).setup();
        Activity_Settings s = sc.get();
        // Each row holds the view tag, the preference key, the value stored after the first click
        // and the value stored after the second. The second value is therefore the starting state.
        // For example, the dialer-right row stores center, then right, and right must leave the
        // switch checked.
        String[][] rows = {
                {"switchBtnDialerOnOff", "switchBtnDialer_onoff", "off", "on"},
                {"switchBtnDialerRightOnOff", "switchBtnDialerRight_onoff", "center", "right"},
                {"switchBtnCatalogPanelUp", "switchBtnCatalogPanel_topbottom", "off", "on"},
                {"switchListPhotoForm", "switchListPhotoForm", "square", "circle"},
                {"switchFioOnOff", "fio_onoff", "off", "on"},
                {"switchLastNameSortOnOf", "lastnamesort_onoff", "off", "on"},
                {"switchNumberSelectOnOff", "switchNumberSelect_onoff", "on", "off"},
                {"switchDialogsCloseOnClickToBackOnOff", "switchDialogsCloseOnClickToBack_onoff", "off", "on"},
                {"switchT9OnOff", "switchT9_onoff", "off", "on"},
                {"switchBtnPhotoClickableOnOff", "switchBtnPhotoClickable_onoff", "off", "on"},
                {"switchVibrateOnOff", "vibrate_onoff", "off", "on"},
                {"switchAutoSyncOnOff", "autoasync_copy_onoff", "on", "off"},
                {"switchHelloOnOff", "hello_onoff", "off", "on"},
                {"switchNoticeOnOff", "notice_onoff", "off", "on"},
        };
        // Reads the persisted store directly, so each assertion checks what was saved and not just
        // what the view shows.
        PreferenceWork pw = new PreferenceWork();
        for (String[] r : rows) {
            boolean was = checked(s, r[0]);
            click(byTag(s, r[0]));
            assertEquals(r[0], r[2], pw.getStringParamValue(r[1]));
            // The first click must also flip the switch, so the stored value and the visible state
            // stay in step.
            assertEquals(r[0], !was, checked(s, r[0]));
            click(byTag(s, r[0]));
            assertEquals(r[0], r[3], pw.getStringParamValue(r[1]));
        }
        sc.pause().resume(); // the rows are read back from the file
        for (String[] r : rows)
            assertEquals(r[0], r[3].equals("on") || r[3].equals("right") || r[3].equals("circle"), checked(s, r[0]));
    }

    static void contact(String first, String last) {
        // Adds a contact with a random unique id straight into the database the catalog reads.
        // Only the two name fields are set, which is all the ordering checks need.
        Contact c = new Contact();
        c.uniqId = UUID.randomUUID().toString();
        c.firstName = first;
        c.lastName = last;
        new SQLiteWork(RuntimeEnvironment.getApplication()).insertNewContactWithGlobal(c);
    }

    /** The shown texts in screen order. */
    private static java.util.List<String> texts(View v, java.util.List<String> out) {
        // Subtrees that are not visible are skipped, so text inside hidden views does not affect
        // the order.
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof android.widget.TextView) out.add(((android.widget.TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    private static int fabBottom(Activity_Catalog c) {
        // The dialer button's bottom margin is used only for comparison before and after the panel
        // switch.
        return ((ViewGroup.MarginLayoutParams) byTag(c, "btn_dialer").getLayoutParams()).bottomMargin;
    }

    @Test
    public void catalogShowsChangedNameOrderSortPhotoFormAndPanelOnResume() {
        contact("Ivan", "Petrov");
        contact("Anna", "Zorina");
        ActivityController<Activity_Catalog> cc = Robolectric.buildActivity(Activity_Catalog.class).setup();
        Activity_Catalog c = cc.get();
        idle();
        java.util.List<String> t = texts(root(c), new java.util.ArrayList<>());
        // With default settings each entry shows the last name first, and entries sort by last
        // name. indexOf returning -1 for a missing entry fails the first clause.
        assertTrue(t.toString(), t.indexOf("Petrov Ivan") >= 0 && t.indexOf("Petrov Ivan") < t.indexOf("Zorina Anna"));
        int topFab = fabBottom(c);
        // Settings are changed while the catalog instance stays alive; the catalog only sees the
        // new values when it resumes.
        Activity_Settings s = start(Activity_Settings.class);
        click(byTag(s, "switchFioOnOff"));
        click(byTag(s, "switchLastNameSortOnOf"));
        click(byTag(s, "switchListPhotoForm"));
        cc.pause().resume();
        idle();
        t = texts(root(c), new java.util.ArrayList<>());
        // After the name-order and sort switches, each entry shows the first name first and the
        // list sorts by first name, so the two entries swap places.
        assertTrue(t.toString(), t.indexOf("Anna Zorina") >= 0 && t.indexOf("Anna Zorina") < t.indexOf("Ivan Petrov"));
        assertEquals(8, Constants.BLOCK_PHOTO_CORNER);
        // Moves the catalog panel; the resume below must rebuild both the button position and the
        // side menu.
        click(byTag(s, "switchBtnCatalogPanelUp"));
        cc.pause().resume();
        idle();
        assertTrue(fabBottom(c) < topFab); // the panel went down: the button sits lower
        t = texts(((ViewGroup) c.findViewById(ru.elrotia.secretar.secretaryguide.R.id.navigation_view)).getChildAt(0), new java.util.ArrayList<>());
        assertTrue(t.toString(), t.indexOf(string(ru.elrotia.secretar.secretaryguide.R.string.vfn_about)) < t.indexOf(string(ru.elrotia.secretar.secretaryguide.R.string.vfn_settings)));
        click(byTag(s, "switchListPhotoForm"));
        // There is no resume here: the click alone sets the shared corner constant back.
        assertEquals(25, Constants.BLOCK_PHOTO_CORNER);
    }

    @Test
    public void splashSwitchDecidesWhetherTheCatalogStartsWithHello() {
        Activity_Settings s = start(Activity_Settings.class);
        // Set after the settings screen is up, so only the next catalog start sees it and launches
        // Activity_Hello.
        Constants.isZastavkaShow = false;
        Activity_Catalog c = start(Activity_Catalog.class);
        assertEquals(Activity_Hello.class.getName(), nextStarted(c).getComponent().getClassName());
        // Turning the hello row off means a fresh catalog starts nothing else and does not finish
        // itself.
        click(byTag(s, "switchHelloOnOff"));
        c = start(Activity_Catalog.class);
        assertNull(nextStarted(c));
        assertFalse(c.isFinishing());
    }
}
