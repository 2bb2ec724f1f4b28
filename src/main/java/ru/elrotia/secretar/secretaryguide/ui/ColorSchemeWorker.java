/*
 * Builds a fixed table of twelve color schemes from app color resources, stores the chosen scheme
 * id in preferences under one key, and copies a scheme's six colors onto a Theme object. The
 * constructor fills the table once. loadActiveColorScheme reads the saved id and applies it, while
 * applyActiveScheme applies a given id and then saves it. Colors are copied only into themes whose
 * type is LIGHT, but the id is still saved for other types. An id with no matching scheme changes
 * nothing and is not saved.
 */
package ru.elrotia.secretar.secretaryguide.ui;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.elrotia.secretar.secretaryguide.MyApp;
import ru.elrotia.secretar.secretaryguide.R;
import ru.elrotia.secretar.secretaryguide.help_classes.PreferenceWork;
import ru.elrotia.secretar.secretaryguide.ui.ThemeWorker.Theme;
import ru.elrotia.secretar.secretaryguide.ui.ThemeWorker.Themes;

public class ColorSchemeWorker {

    /**
     * Filled once by the constructor with ids "0" to "11" in that order. Lookups compare ids with
     * equals, not by list position.
     */
    private List<ColorScheme> _schemes = new ArrayList<>();
    /**
     * Preference key for the selected scheme id, stored as a string.
     */
    private final String _paramName = "ColorSchemeId";
    private PreferenceWork _preference;

    /**
     * Every color is resolved here through MyApp.getContext(), so that context must be available
     * before any instance is built.
     */
    public ColorSchemeWorker() {
        _preference = new PreferenceWork();
        setAllSchemes();
    }

    /**
     * Returns the internal list itself, not a copy, so a caller that changes it also changes which
     * schemes later lookups can find.
     */
    public List<ColorScheme> getAllSchemes() {
        return _schemes;
    }


    /**
     * When no id has been stored, the default "2" is used, so a light theme gets the colors from
     * the _2 resources. Nothing is written back to preferences here.
     */
    public void loadActiveColorScheme(Theme theme) {
        String id = _preference.getStringParamValue(_paramName, "2");

        ColorScheme active = null;

        for (ColorScheme scheme : _schemes) {
            if (scheme.id.equals(id)) {
                active = scheme;
                break;
            }
        }

        // A stored id that matches no scheme, such as "12", leaves the theme exactly as it was.
        if (active == null) return;

        // Non-light themes keep their own colors; the saved scheme is only used for light ones.
        if (theme.type == Themes.LIGHT) {
            active.applyParametersToTheme(theme);
        }
    }

    /**
     * Same lookup as loadActiveColorScheme, but the id comes from the caller and is persisted on
     * success.
     */
    public void applyActiveScheme(String id, Theme theme) {
        ColorScheme active = null;

        for (ColorScheme scheme : _schemes) {
            if(scheme.id.equals(id)) {
                active = scheme;
                break;
            }
        }

        // Returning here also skips the save, so an unknown id never replaces a valid stored one.
        if(active == null) return;

        if(theme.type == Themes.LIGHT) {
            active.applyParametersToTheme(theme);
        }

        // Saved even when the theme is not LIGHT, so the choice is applied the next time
        // loadActiveColorScheme runs with a light theme.
        _preference.setStringParamValue(_paramName, id);
    }

    /**
     * Uses the same default "2" as loadActiveColorScheme, so both report the same scheme when
     * nothing is stored. The returned id is not checked against the table.
     */
    public String getActiveColorSchemeId() {
        return _preference.getStringParamValue(_paramName, "2");
    }


    /**
     * Scheme n takes all six colors from resources ending in _n, and its id is the same n as a
     * string. A new scheme needs all six resources plus a matching id, or getting a color fails
     * here during construction.
     */
    private void setAllSchemes() {
        ColorScheme scheme;

        scheme = new ColorScheme();
        scheme.id = "0";
        scheme.colorStatusBar = color(R.color.status_bar_0);
        scheme.colorGroupBlock = color(R.color.group_block_0);
        scheme.colorGroupBlockPress = color(R.color.group_block_press_0);
        scheme.colorGroupBlockText = color(R.color.group_block_text_0);
        scheme.colorButtonsPress = color(R.color.buttons_press_0);
        scheme.colorSwitchOn = color(R.color.switch_on_0);
        _schemes.add(scheme);

        scheme = new ColorScheme();
        scheme.id = "1";
        scheme.colorStatusBar = color(R.color.status_bar_1);
        scheme.colorGroupBlock = color(R.color.group_block_1);
        scheme.colorGroupBlockPress = color(R.color.group_block_press_1);
        scheme.colorGroupBlockText = color(R.color.group_block_text_1);
        scheme.colorButtonsPress = color(R.color.buttons_press_1);
        scheme.colorSwitchOn = color(R.color.switch_on_1);
        _schemes.add(scheme);

        scheme = new ColorScheme();
        scheme.id = "2";
        scheme.colorStatusBar = color(R.color.status_bar_2);
        scheme.colorGroupBlock = color(R.color.group_block_2);
        scheme.colorGroupBlockPress = color(R.color.group_block_press_2);
        scheme.colorGroupBlockText = color(R.color.group_block_text_2);
        scheme.colorButtonsPress = color(R.color.buttons_press_2);
        scheme.colorSwitchOn = color(R.color.switch_on_2);
        _schemes.add(scheme);

        scheme = new ColorScheme();
        scheme.id = "3";
        scheme.colorStatusBar = color(R.color.status_bar_3);
        scheme.colorGroupBlock = color(R.color.group_block_3);
        scheme.colorGroupBlockPress = color(R.color.group_block_press_3);
        scheme.colorGroupBlockText = color(R.color.group_block_text_3);
        scheme.colorButtonsPress = color(R.color.buttons_press_3);
        scheme.colorSwitchOn = color(R.color.switch_on_3);
        _schemes.add(scheme);

        scheme = new ColorScheme();
        scheme.id = "4";
        scheme.colorStatusBar = color(R.color.status_bar_4);
        scheme.colorGroupBlock = color(R.color.group_block_4);
        scheme.colorGroupBlockPress = color(R.color.group_block_press_4);
        scheme.colorGroupBlockText = color(R.color.group_block_text_4);
        scheme.colorButtonsPress = color(R.color.buttons_press_4);
        scheme.colorSwitchOn = color(R.color.switch_on_4);
        _schemes.add(scheme);

        scheme = new ColorScheme();
        scheme.id = "5";
        scheme.colorStatusBar = color(R.color.status_bar_5);
        scheme.colorGroupBlock = color(R.color.group_block_5);
        scheme.colorGroupBlockPress = color(R.color.group_block_press_5);
        scheme.colorGroupBlockText = color(R.color.group_block_text_5);
        scheme.colorButtonsPress = color(R.color.buttons_press_5);
        scheme.colorSwitchOn = color(R.color.switch_on_5);
        _schemes.add(scheme);

        scheme = new ColorScheme();
        scheme.id = "6";
        scheme.colorStatusBar = color(R.color.status_bar_6);
        scheme.colorGroupBlock = color(R.color.group_block_6);
        scheme.colorGroupBlockPress = color(R.color.group_block_press_6);
        scheme.colorGroupBlockText = color(R.color.group_block_text_6);
        scheme.colorButtonsPress = color(R.color.buttons_press_6);
        scheme.colorSwitchOn = color(R.color.switch_on_6);
        _schemes.add(scheme);

        scheme = new ColorScheme();
        scheme.id = "7";
        scheme.colorStatusBar = color(R.color.status_bar_7);
        scheme.colorGroupBlock = color(R.color.group_block_7);
        scheme.colorGroupBlockPress = color(R.color.group_block_press_7);
        scheme.colorGroupBlockText = color(R.color.group_block_text_7);
        scheme.colorButtonsPress = color(R.color.buttons_press_7);
        scheme.colorSwitchOn = color(R.color.switch_on_7);
        _schemes.add(scheme);

        scheme = new ColorScheme();
        scheme.id = "8";
        scheme.colorStatusBar = color(R.color.status_bar_8);
        scheme.colorGroupBlock = color(R.color.group_block_8);
        scheme.colorGroupBlockPress = color(R.color.group_block_press_8);
        scheme.colorGroupBlockText = color(R.color.group_block_text_8);
        scheme.colorButtonsPress = color(R.color.buttons_press_8);
        scheme.colorSwitchOn = color(R.color.switch_on_8);
        _schemes.add(scheme);

        scheme = new ColorScheme();
        scheme.id = "9";
        scheme.colorStatusBar = color(R.color.status_bar_9);
        scheme.colorGroupBlock = color(R.color.group_block_9);
        scheme.colorGroupBlockPress = color(R.color.group_block_press_9);
        scheme.colorGroupBlockText = color(R.color.group_block_text_9);
        scheme.colorButtonsPress = color(R.color.buttons_press_9);
        scheme.colorSwitchOn = color(R.color.switch_on_9);
        _schemes.add(scheme);

        scheme = new ColorScheme();
        scheme.id = "10";
        scheme.colorStatusBar = color(R.color.status_bar_10);
        scheme.colorGroupBlock = color(R.color.group_block_10);
        scheme.colorGroupBlockPress = color(R.color.group_block_press_10);
        scheme.colorGroupBlockText = color(R.color.group_block_text_10);
        scheme.colorButtonsPress = color(R.color.buttons_press_10);
        scheme.colorSwitchOn = color(R.color.switch_on_10);
        _schemes.add(scheme);

        scheme = new ColorScheme();
        scheme.id = "11";
        scheme.colorStatusBar = color(R.color.status_bar_11);
        scheme.colorGroupBlock = color(R.color.group_block_11);
        scheme.colorGroupBlockPress = color(R.color.group_block_press_11);
        scheme.colorGroupBlockText = color(R.color.group_block_text_11);
        scheme.colorButtonsPress = color(R.color.buttons_press_11);
        scheme.colorSwitchOn = color(R.color.switch_on_11);
        _schemes.add(scheme);
    }

    /**
     * Calls Resources.getColor(int) on the application context. It throws
     * Resources.NotFoundException if the id does not exist, and a failure here aborts
     * construction.
     */
    private int color(int id) {
        return MyApp.getContext().getResources().getColor(id);
    }


    /**
     * Plain holder for one scheme. A new instance has an empty id and all colors 0 until
     * setAllSchemes fills them.
     */
    public static class ColorScheme {

        public String id = "";
        public int colorStatusBar = 0;
        public int colorGroupBlock = 0;
        public int colorGroupBlockPress = 0;
        public int colorGroupBlockText = 0;
        public int colorButtonsPress = 0;
        public int colorSwitchOn = 0;

        /**
         * Overwrites the six matching Theme fields with this scheme's values. Any other Theme
         * fields are left unchanged.
         */
        public void applyParametersToTheme(Theme theme) {
            theme.colorStatusBar = colorStatusBar;
            theme.colorGroupBlock = colorGroupBlock;
            theme.colorGroupBlockPress = colorGroupBlockPress;
            theme.colorGroupBlockText = colorGroupBlockText;
            theme.colorButtonsPress = colorButtonsPress;
            theme.colorSwitchOn = colorSwitchOn;
        }
    }
}
