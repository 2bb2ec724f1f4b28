/*
 * Checks theme and colour-scheme choices made from the settings screen. Each choice is written to
 * preferences, applied at once to the shared Constants.tw worker, picked up by screens that are
 * already open when they resume, and read back by a new ThemeWorker as after a restart. Buttons on
 * the chooser screens are found through their ReferObject tag's data field, which holds a theme
 * code or a scheme id.
 */
package ru.elrotia.secretar.secretaryguide.settings;

import static org.junit.Assert.*;
import static ru.elrotia.secretar.secretaryguide.TestUtil.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ru.elrotia.secretar.secretaryguide.R;
import ru.elrotia.secretar.secretaryguide.activities.Activity_Catalog;
import ru.elrotia.secretar.secretaryguide.activities.Activity_ColorScheme;
import ru.elrotia.secretar.secretaryguide.activities.Activity_Settings;
import ru.elrotia.secretar.secretaryguide.activities.Activity_Themes;
import ru.elrotia.secretar.secretaryguide.help_classes.Constants;
import ru.elrotia.secretar.secretaryguide.help_classes.PreferenceWork;
import ru.elrotia.secretar.secretaryguide.struct_classes.ReferObject;
import ru.elrotia.secretar.secretaryguide.ui.ThemeWorker;

/** Themes and colour schemes, chosen from Activity_Settings. */
@RunWith(RobolectricTestRunner.class)
public class ThemesTest {
    @Before
    public void setUp() {
        skipSplash();
    }

    private static View byData(Activity a, String typeBtn, String data) {
        // Each view with this tag is assumed to carry a ReferObject, or the cast throws. The first
        // one whose data matches is returned, and a missing button fails with its type and data
        // named.
        for (View v : allByTag(root(a), typeBtn))
            if (data.equals(((ReferObject) v.getTag()).data)) return v;
        throw new AssertionError("no " + typeBtn + " " + data);
    }

    private static int color(int id) {
        return RuntimeEnvironment.getApplication().getColor(id);
    }

    private static int catalogBackground(Activity_Catalog c) {
        // The root layout's background must be a ColorDrawable; its colour is compared with the
        // resolved colour resource.
        return ((ColorDrawable) c.findViewById(R.id.root_rellay).getBackground()).getColor();
    }

    @Test
    public void themeChoiceIsSavedRecoloursOpenScreensAndSurvivesRestart() {
        ActivityController<Activity_Catalog> cc = Robolectric.buildActivity(Activity_Catalog.class).setup();
        assertEquals(color(R.color.activity_background), catalogBackground(cc.get()));
        ActivityController<Activity_Settings> sc = Robolectric.buildActivity(Activity_Settings.class).setup();
        click(byTag(sc.get(), "themes"));
        Intent i = nextStarted(sc.get());
        assertEquals(Activity_Themes.class.getName(), i.getComponent().getClassName());
        ActivityController<Activity_Themes> tc = Robolectric.buildActivity(Activity_Themes.class, i).setup();
        click(byData(tc.get(), "btnTheme", ThemeWorker.Themes.DARK.getCode()));
        // Picking dark stores code 1 and switches the shared worker at once, before any screen
        // resumes.
        assertEquals("1", new PreferenceWork().getStringParamValue("appThemeCode"));
        assertEquals(ThemeWorker.Themes.DARK, Constants.tw.tm().type);
        assertEquals(color(R.color.activity_background__dark), Constants.tw.tm().colorActivityBackground);
        assertTrue(shows(tc.get(), string(R.string.theme_option_text_dark_on)));

        sc.pause().resume(); // settings are rebuilt in the new theme: no colour schemes with dark
        idle();
        // The settings screen rebuilt under dark has no colour-scheme row.
        assertTrue(allByTag(root(sc.get()), "colorSchemes").isEmpty());
        cc.pause().resume(); // the catalog is rebuilt in the new theme
        idle();
        assertEquals(color(R.color.activity_background__dark), catalogBackground(cc.get()));

        // A new ThemeWorker reads the saved code, so it must agree with the shared worker.
        assertEquals(ThemeWorker.Themes.DARK, new ThemeWorker().tm().type); // as after a restart
        // The themes screen is still open, and a second choice is saved immediately as well.
        click(byData(tc.get(), "btnTheme", ThemeWorker.Themes.PINK.getCode()));
        assertEquals(ThemeWorker.Themes.PINK, new ThemeWorker().tm().type);
    }

    @Test
    public void colourSchemeIsSavedAndRecoloursTheLightTheme() {
        // The test starts in the default light theme, where the colour-scheme row exists.
        Activity_Settings s = start(Activity_Settings.class);
        click(byTag(s, "colorSchemes"));
        Intent i = nextStarted(s);
        assertEquals(Activity_ColorScheme.class.getName(), i.getComponent().getClassName());
        Activity_ColorScheme cs = start(Activity_ColorScheme.class, i);
        assertEquals(color(R.color.group_block_2), Constants.tw.tm().colorGroupBlock); // the default scheme
        // Picking scheme 5 stores its id and switches the group block, status bar and switch
        // colours to their _5 resources. It also sets the catalog's isDataChanged flag.
        click(byData(cs, "btnColor", "5"));
        assertEquals("5", new PreferenceWork().getStringParamValue("ColorSchemeId"));
        assertEquals(color(R.color.group_block_5), Constants.tw.tm().colorGroupBlock);
        assertEquals(color(R.color.status_bar_5), Constants.tw.tm().colorStatusBar);
        assertTrue(Activity_Catalog.isDataChanged);
        assertEquals(color(R.color.switch_on_5), new ThemeWorker().tm().colorSwitchOn); // as after a restart
        // Under dark the saved scheme is ignored, and the group block keeps the dark colour.
        new ThemeWorker().setActiveTheme(ThemeWorker.Themes.DARK); // dark keeps its own colours
        assertEquals(color(R.color.group_block__dark), new ThemeWorker().tm().colorGroupBlock);
    }
}
