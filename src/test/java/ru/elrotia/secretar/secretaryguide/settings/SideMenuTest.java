/*
 * Opens the catalog's side menu and checks where its entries lead. These cover the about dialog
 * with its version text, the policy and rating links, closing dialogs by tapping outside them, the
 * help bot link with its fallback notice, and whether an ads banner view appears on the catalog
 * and favourites screens. Each test sets up the package manager shadow to decide which link
 * intents resolve. With activity checking on, a start that nothing resolves is refused, and that
 * is how the fallback paths are reached.
 */
package ru.elrotia.secretar.secretaryguide.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ru.elrotia.secretar.secretaryguide.TestUtil.*;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;

import com.yandex.mobile.ads.banner.BannerAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.UUID;

import ru.elrotia.secretar.secretaryguide.R;
import ru.elrotia.secretar.secretaryguide.activities.Activity_Catalog;
import ru.elrotia.secretar.secretaryguide.activities.Activity_Favorites;
import ru.elrotia.secretar.secretaryguide.help_classes.PreferenceWork;
import ru.elrotia.secretar.secretaryguide.sqlite_classes.SQLiteWork;
import ru.elrotia.secretar.secretaryguide.struct_classes.Contact;

/** The side menu's links (about, privacy policy, help bot, rate the app) and the ads banner. */
@RunWith(RobolectricTestRunner.class)
public class SideMenuTest {
    /**
     * The catalog opened by openMenu; viewed reads started intents from it, so openMenu must run
     * first.
     */
    private Activity_Catalog c;

    @Before
    public void setUp() {
        skipSplash();
    }

    private void openMenu() {
        c = start(Activity_Catalog.class);
        click(byTag(c, "imgViewSettings"));
        // The drawer is given frames to slide open before any of its items is clicked.
        frames(c);
    }

    /** A browser on the host: it opens https links only. */
    private static void installBrowser() {
        // The fake browser accepts VIEW with the https scheme only, so a market-scheme link still
        // has no handler.
        ComponentName cn = new ComponentName("com.example.browser", "com.example.browser.View");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(cn);
        IntentFilter f = new IntentFilter(Intent.ACTION_VIEW);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        f.addDataScheme("https");
        pm.addIntentFilterForActivity(cn, f);
        // From here on, a start that no registered activity resolves is refused instead of
        // recorded, which sends the rating link to its web fallback.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    private String viewed() {
        // Consumes the next started intent, requires ACTION_VIEW, and returns its data URI for
        // comparison.
        Intent i = nextStarted(c);
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        return i.getDataString();
    }

    @Test
    public void aboutShowsVersionAndOpensPolicyAndRatePage() {
        openMenu();
        click(byTag(c, "menu_about"));
        assertTrue(shows(c, string(R.string.nav_menu_about_version) + " 3.8.7"));
        click(byTag(c, "private_policy"));
        assertEquals(string(R.string.nav_menu_confpolicy_url), viewed());
        click(byTag(c, "leave_feedback"));
        // Activity checking is still off, so the store-scheme intent is recorded as started even
        // though nothing handles it.
        assertEquals("market://details?id=ru.elrotia.secretar.secretaryguide", viewed());
        installBrowser(); // no store app: the web page instead
        click(byTag(c, "leave_feedback"));
        assertEquals("https://play.google.com/store/apps/details?id=ru.elrotia.secretar.secretaryguide", viewed());
    }

    @Test
    public void backgroundTapClosesDialogsOnlyWhileTheSettingIsOn() {
        String version = string(R.string.nav_menu_about_version) + " 3.8.7";
        openMenu();
        click(byTag(c, "menu_about"));
        ViewGroup d = (ViewGroup) root(c);
        // The root's last child is clicked as the area behind the dialog. With the default setting
        // this closes the dialog and removes the version text.
        click(d.getChildAt(d.getChildCount() - 1));
        assertFalse(shows(c, version));
        // The preference is written directly, and the catalog picks it up without a restart, so
        // the second tap must leave the dialog open.
        new PreferenceWork().setStringParamValue("switchDialogsCloseOnClickToBack_onoff", "off");
        click(byTag(c, "menu_about"));
        click(d.getChildAt(d.getChildCount() - 1));
        assertTrue(shows(c, version));
    }

    @Test
    public void helpBotOpensItsUrlOrSaysItCannot() {
        openMenu();
        click(byTag(c, "menu_help_bot"));
        assertEquals(string(R.string.url_tgbot), viewed());
        // Turning on checking with no link handler registered makes the start fail, so nothing is
        // recorded and a notice is shown instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // nothing opens links
        click(byTag(c, "menu_help_bot"));
        assertNull(nextStarted(c));
        assertTrue(shows(c, string(R.string.notic_bot_notopened)));
    }

    private static boolean hasBanner(View v) {
        // Depth-first search that stops at the first BannerAdView found.
        if (v instanceof BannerAdView) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (hasBanner(((ViewGroup) v).getChildAt(i))) return true;
        return false;
    }

    @Test
    public void adsBannerShowsWhileAdsAreOn() {
        Contact ct = new Contact();
        ct.uniqId = UUID.randomUUID().toString();
        ct.firstName = "Ivan";
        // Marked favourite so the favourites screen also lists the contact.
        ct.favorite = 1;
        new SQLiteWork(RuntimeEnvironment.getApplication()).insertNewContactWithGlobal(ct);
        Activity_Catalog cat = start(Activity_Catalog.class);
        // The banner is waited for rather than checked once, because it may be attached only after
        // setup.
        waitFor(() -> hasBanner(root(cat)));
        Activity_Favorites fav = start(Activity_Favorites.class);
        waitFor(() -> hasBanner(root(fav)));

        // Screens started after ads are turned off must still list the contact but hold no banner
        // view at all.
        new PreferenceWork().setStringParamValue("ads_onoff", "off");
        Activity a = start(Activity_Catalog.class);
        Activity f = start(Activity_Favorites.class);
        assertTrue(shows(a, "Ivan") && shows(f, "Ivan"));
        assertFalse(hasBanner(root(a)) || hasBanner(root(f)));
    }
}
