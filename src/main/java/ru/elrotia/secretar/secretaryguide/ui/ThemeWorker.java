/*
 * Holds the app's current colour theme and turns it into concrete colours, icons and window styles
 * for activities. The constructor reads a stored theme code from preferences, maps it to a Themes
 * value (falling back to LIGHT) and builds a Theme object by resolving every colour resource for
 * that value; setActiveTheme stores a new code and rebuilds that object. applyTheme then styles an
 * activity and its status and navigation bars from the active Theme. Other methods answer
 * per-theme questions for a theme chooser (option texts, backgrounds, text colours) or for dialogs
 * (date picker style), mostly by switching on the theme type.
 */
package ru.elrotia.secretar.secretaryguide.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;

import ru.elrotia.secretar.secretaryguide.MyApp;
import ru.elrotia.secretar.secretaryguide.R;
import ru.elrotia.secretar.secretaryguide.help_classes.Anims;
import ru.elrotia.secretar.secretaryguide.help_classes.Constants;
import ru.elrotia.secretar.secretaryguide.help_classes.Graphics;
import ru.elrotia.secretar.secretaryguide.help_classes.PreferenceWork;

/**
 * Keeps one mutable active Theme in _activeTheme, which the constructor sets and which is never
 * left null afterwards, because loadActiveTheme always falls back to a valid type before building
 * it.
 */
public class ThemeWorker
{
    //region models

    public enum Themes
    {
        /**
         * The string codes are what gets persisted, so changing a code makes stored preferences
         * written with the old code fall back to LIGHT on the next load.
         */
        LIGHT("0"), DARK("1"), PINK("2");

        /**
         * Set only by the enum constructor; getTypeFromCode compares against it with equals, so
         * each code must stay unique for the lookup to be unambiguous.
         */
        private String _code;
        public String getCode() { return _code; }
        Themes(String code)
        {
            _code = code;
        }
        // Returns null when the code matches no theme
        public static Themes getTypeFromCode(String code)
        {
            Themes resTheme = null;
            
            // The comparisons call equals on the argument, so a null code throws
            // NullPointerException rather than returning null; a code such as "7" matches none of
            // the branches and yields null.
            if(code.equals(LIGHT.getCode()))
                resTheme = LIGHT;
            else if(code.equals(DARK.getCode()))
                resTheme = DARK;
            else if(code.equals(PINK.getCode()))
                resTheme = PINK;
                
            return resTheme;
        }
        /**
         * Builds a new array on every call, in the order LIGHT, DARK, PINK, so callers may modify
         * it without affecting later calls.
         */
        public static Themes[] getAllTypes()
        {
            return new Themes[] {LIGHT, DARK, PINK};
        }
        /**
         * Picks one of two string resources per theme: the "_on" variant when the theme is the one
         * currently active, otherwise the plain one. The empty starting string is returned only if
         * no case matches, which cannot happen for a non-null value of the three constants; a null
         * theme throws in the switch.
         */
        public static String getOptionText(Themes theme)
        {
            String str = "";
            
            switch(theme)
            {
                case LIGHT:
                    // Compares against the type obtained through Constants.tw.tm(), not against
                    // this instance, so the marked option follows whatever object that expression
                    // returns.
                    str = (theme == Constants.tw.tm().type) ?
                            MyApp.getContext().getString(R.string.theme_option_text_light_on) :
                            MyApp.getContext().getString(R.string.theme_option_text_light);
                    break;
                case DARK:
                    str = (theme == Constants.tw.tm().type) ?
                            MyApp.getContext().getString(R.string.theme_option_text_dark_on) :
                            MyApp.getContext().getString(R.string.theme_option_text_dark);
                    break;
                case PINK:
                    str = (theme == Constants.tw.tm().type) ?
                            MyApp.getContext().getString(R.string.theme_option_text_pink_on) :
                            MyApp.getContext().getString(R.string.theme_option_text_pink);
                    break;
            }
            
            return str;
        }
    }

    /**
     * Plain holder of resolved values for one theme. The color fields hold final ARGB integers
     * from the resources, while the ic fields hold drawable resource IDs that still have to be
     * loaded by the caller.
     */
    public static class Theme
    {
        public Theme(Themes type)
        {
            this.type = type;
        }

        /**
         * Public and mutable. The switches in ThemeWorker read this field on the active theme to
         * decide which style and resources to use.
         */
        public Themes type;

        /**
         * Used for the status bar, and also for the navigation bar and its divider, in applyTheme.
         */
        public int colorStatusBar;
        public int colorGroupBlock;
        public int colorGroupBlockText;
        public int colorGroupBlockPress;
        public int colorButtonsPress;
        public int colorSwitchOn;
        public int colorActivityBackground;
        public int colorScreenTitle;
        public int colorScreenHeader;
        public int colorButtonsSeparateText;
        public int colorDataLook;
        public int colorDataMark;
        public int colorHint;
        public int colorButtonTextAdapter;
        public int colorText;
        public int colorTextListEmpty;
        public int colorTextMoreInfo;
        public int colorTextPre;
        public int colorTextError;
        public int colorDash;
        public int colorBackground;
        public int colorBackgroundEdittext;
        public int colorBackgroundContactActions;
        public int colorBackgroundButtonsDataLook;
        public int colorBackgroundDialog;
        public int colorBackgroundDialogContent;
        public int colorBackgroundSection;
        public int colorBackgroundLookBlocks;
        public int colorBackgroundLookBlocksPressed;
        public int colorBackgroundButtonSeparate;
        public int colorBackgroundButtonSeparatePressed;
        public int colorBackgroundContactBlock;
        public int colorBackgroundContactBlockPressed;
        public int colorBackgroundPhoto;
        public int colorBackgroundHelloTop;
        public int colorBackgroundHelloBottom;
        public int colorBackgroundPhotoEditTop;
        public int colorBackgroundPhotoEditBottom;
        public int colorNoticeIndication;
        
        /**
         * These are resource IDs, not colours; DARK gets its own "_dark" drawables, while LIGHT
         * and PINK share the same set.
         */
        public int icCustomFieldUp;
        public int icCustomFieldDown;
        public int icCustomFieldMoreActions;
        public int icCustomFieldRename;
        public int icCustomFieldDel;
    }
    
    //endregion models
    
    public ThemeWorker()
    {
        // Resolves resources through MyApp.getContext() during construction, so that context must
        // be available before a ThemeWorker is created.
        _activeTheme = loadActiveTheme();
    }

    /**
     * Preference key under which the code of the chosen theme is stored and read back.
     */
    private final String _paramName = "appThemeCode";
    private Theme _activeTheme;
    /**
     * Returns the live Theme object rather than a copy, so changes made by a caller to its fields
     * are seen by every later reader until setActiveTheme replaces it.
     */
    public Theme tm()
    {
        return _activeTheme;
    }

    /**
     * Activities that are already styled are not updated; the new Theme is used only by later
     * calls such as applyTheme or the getters below.
     */
    public void setActiveTheme(Themes themeType)
    {
        PreferenceWork preference = new PreferenceWork();

        // The code is stored before the Theme is rebuilt, so the next ThemeWorker constructed
        // loads this choice even if building the Theme fails.
        preference.setStringParamValue(_paramName, themeType.getCode());

        // Replaces the whole object instead of editing it, so references obtained earlier from
        // tm() keep the old colours.
        _activeTheme = createTheme(themeType);
    }
    
    //region methods

    public void applyTheme(Activity activity)
    {
        // On Android, an activity's theme has to be set before its views are inflated for those
        // views to pick it up, so this method belongs early in activity setup.
        switch(this._activeTheme.type)
        {
            case LIGHT:
                activity.setTheme(R.style.appThemeLight);
                break;
            case DARK:
                activity.setTheme(R.style.appThemeDark);
                break;
            case PINK:
                activity.setTheme(R.style.appThemePink);
                break;
        }

        // The bar colours are applied after the style, so they override any bar colours the style
        // itself defines.
        setStatusBarColor(activity);
        setNavigationBarColor(activity);
    }
    
    /**
     * Uses fixed per-type resources instead of the active Theme, so every option previews its own
     * theme's colours whatever theme is active. The active option differs from the others only in
     * its third and fourth arguments (7 dp converted to pixels and -1, against 0 and 0), while the
     * last argument is 10 dp for all.
     */
    public Drawable getOptionBackground(Themes type, Activity activity)
    {
        StateListDrawable bg = null;
        
        // All three constants are handled, so null is returned only if a new constant is added
        // without a case here; a null type throws in the switch.
        switch(type)
        {
            case LIGHT:
                bg = Anims.makeCustomBckgrd(
                        color(R.color.activity_background),
                        color(R.color.background_look_blocks_pressed),
                        (type == this._activeTheme.type) ? Graphics.pxFromDp(activity, 7) : 0,
                        (type == this._activeTheme.type) ? -1 : 0,
                        Graphics.pxFromDp(activity, 10));
                break;
            case DARK:
                bg = Anims.makeCustomBckgrd(
                        color(R.color.activity_background__dark),
                        color(R.color.background_look_blocks_pressed__dark),
                        (type == this._activeTheme.type) ? Graphics.pxFromDp(activity, 7) : 0,
                        (type == this._activeTheme.type) ? -1 : 0,
                        Graphics.pxFromDp(activity, 10));
                break;
            case PINK:
                bg = Anims.makeCustomBckgrd(
                        color(R.color.activity_background__pink),
                        color(R.color.background_look_blocks_pressed__pink),
                        (type == this._activeTheme.type) ? Graphics.pxFromDp(activity, 7) : 0,
                        (type == this._activeTheme.type) ? -1 : 0,
                        Graphics.pxFromDp(activity, 10));
                break;
        }
        
        return bg;
    }
    
    /**
     * Like getOptionBackground, this reads the option's own text resource rather than the active
     * theme, so DARK always yields text__dark even while LIGHT is active.
     */
    public int getOptionTextColor(Themes type)
    {
        int resColor = 0;
        
        switch(type)
        {
            case LIGHT:
                resColor = color(R.color.text);
                break;
            case DARK:
                resColor = color(R.color.text__dark);
                break;
            case PINK:
                resColor = color(R.color.text__pink);
                break;
        }
        
        return resColor;
    }
    
    /**
     * Reads the screen_header resource for the active type directly rather than the
     * colorScreenHeader field, so it does not reflect any change made to the Theme object after it
     * was built.
     */
    public int getActiveThemeMainColor()
    {
        int resColor = 0;
        
        switch (_activeTheme.type)
        {
            case LIGHT:
                resColor = color(R.color.screen_header);
                break;
            case DARK:
                resColor = color(R.color.screen_header__dark);
                break;
            case PINK:
                resColor = color(R.color.screen_header__pink);
                break;
        }
        
        return resColor;
    }

    /**
     * Returns an AlertDialog theme constant for date pickers: HOLO_LIGHT by default, and only DARK
     * switches to HOLO_DARK.
     */
    public int getDatePickerTheme()
    {
        int resTheme = AlertDialog.THEME_HOLO_LIGHT;

        switch(_activeTheme.type)
        {
            // PINK has no case and therefore keeps the light dialog style, as LIGHT does.
            case DARK:
                resTheme = AlertDialog.THEME_HOLO_DARK;
                break;
        }

        return resTheme;
    }

    //endregion methods
    
    //region service methods

    private void setStatusBarColor(Activity activity)
    {
        // Delegates to the helper with the active theme's status bar colour.
        Graphics.setStatusBarColor(activity, _activeTheme.colorStatusBar);
    }

    private void setNavigationBarColor(Activity activity)
    {
        // The navigation bar reuses the status bar colour so that both system bars match.
        activity.getWindow().setNavigationBarColor(_activeTheme.colorStatusBar);
        // setNavigationBarDividerColor exists only from API level 28 (P), so on older devices only
        // the bar colour is set.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P)
            activity.getWindow().setNavigationBarDividerColor(_activeTheme.colorStatusBar);
    }

    /**
     * Always returns a usable Theme: with no stored value the default code of LIGHT is used, and a
     * stored code that no constant matches also ends up as LIGHT.
     */
    private Theme loadActiveTheme()
    {
        PreferenceWork preference = new PreferenceWork();

        // The default is passed as a code string rather than as a type, so a missing preference
        // goes through the same lookup as a stored one.
        String strCode = preference.getStringParamValue(_paramName, Themes.LIGHT.getCode());

        Themes type = Themes.getTypeFromCode(strCode);

        // Catches codes written by other code or left by a removed theme; for example, a stored
        // "7" gives null from getTypeFromCode and becomes LIGHT here.
        if (type == null)
            type = Themes.LIGHT;

        return createTheme(type);
    }

    /**
     * Fills every field of a new Theme from the resource set for the given type. As a side effect
     * it also sets the theme of the application context, so that context carries the style of
     * whichever type was built last, including one built only by setActiveTheme.
     */
    private Theme createTheme(Themes type)
    {
        Theme resTheme = new Theme(type);

        // Each case must assign every field of Theme; a field missed in one branch keeps its
        // default of 0, which as a colour is fully transparent.
        switch (type)
        {
            case LIGHT:
                // Changes the style of the shared application context, not of any activity;
                // activities still need applyTheme.
                MyApp.getContext().setTheme(R.style.appThemeLight);
                
                // The first six LIGHT colours come from the "_2" resources, while the remaining
                // LIGHT colours use the unsuffixed names.
                resTheme.colorStatusBar = color(R.color.status_bar_2);
                resTheme.colorGroupBlock = color(R.color.group_block_2);
                resTheme.colorGroupBlockPress = color(R.color.group_block_press_2);
                resTheme.colorGroupBlockText = color(R.color.group_block_text_2);
                resTheme.colorButtonsPress = color(R.color.buttons_press_2);
                resTheme.colorSwitchOn = color(R.color.switch_on_2);
                
                resTheme.colorActivityBackground = color(R.color.activity_background);
                resTheme.colorScreenTitle = color(R.color.screen_title);
                resTheme.colorScreenHeader = color(R.color.screen_header);
                resTheme.colorButtonsSeparateText = color(R.color.buttons_separate_text);
                resTheme.colorDataLook = color(R.color.data_look);
                resTheme.colorDataMark = color(R.color.data_mark);
                resTheme.colorHint = color(R.color.hint);
                resTheme.colorButtonTextAdapter = color(R.color.button_text_adapter);
                resTheme.colorText = color(R.color.text);
                resTheme.colorTextListEmpty = color(R.color.text_list_empty);
                resTheme.colorTextMoreInfo = color(R.color.text_more_info);
                resTheme.colorTextPre = color(R.color.text_pre);
                resTheme.colorTextError = color(R.color.text_error);
                resTheme.colorDash = color(R.color.dash);
                resTheme.colorBackground = color(R.color.background);
                resTheme.colorBackgroundEdittext = color(R.color.background_edittext);
                resTheme.colorBackgroundContactActions = color(R.color.background_contact_actions);
                resTheme.colorBackgroundButtonsDataLook = color(R.color.background_buttons_data_look);
                resTheme.colorBackgroundDialog = color(R.color.background_dialog);
                resTheme.colorBackgroundDialogContent = color(R.color.background_dialog_content);
                resTheme.colorBackgroundSection = color(R.color.background_section);
                resTheme.colorBackgroundLookBlocks = color(R.color.background_look_blocks);
                resTheme.colorBackgroundLookBlocksPressed = color(R.color.background_look_blocks_pressed);
                resTheme.colorBackgroundButtonSeparate = color(R.color.background_button_separate);
                resTheme.colorBackgroundButtonSeparatePressed = color(R.color.background_button_separate_pressed);
                resTheme.colorBackgroundContactBlock = color(R.color.background_contact_block);
                resTheme.colorBackgroundContactBlockPressed = color(R.color.background_contact_block_pressed);
                resTheme.colorBackgroundPhoto = color(R.color.background_photo);
                resTheme.colorBackgroundHelloTop = color(R.color.background_hello_top);
                resTheme.colorBackgroundHelloBottom = color(R.color.background_hello_bottom);
                resTheme.colorBackgroundPhotoEditTop = color(R.color.background_photo_edit_top);
                resTheme.colorBackgroundPhotoEditBottom = color(R.color.background_photo_edit_bottom);
                resTheme.colorNoticeIndication = color(R.color.notice_indication);
                
                resTheme.icCustomFieldUp = R.drawable.ic_customfield_up;
                resTheme.icCustomFieldDown = R.drawable.ic_customfield_down;
                resTheme.icCustomFieldMoreActions = R.drawable.ic_customfield_more_actions;
                resTheme.icCustomFieldRename = R.drawable.ic_customfield_rename;
                resTheme.icCustomFieldDel = R.drawable.ic_customfield_del;
                
                break;
            case DARK:
                // DARK resources follow the "__dark" naming, so adding a new field means adding a
                // matching "__dark" colour resource as well.
                MyApp.getContext().setTheme(R.style.appThemeDark);

                resTheme.colorStatusBar = color(R.color.status_bar__dark);
                resTheme.colorGroupBlock = color(R.color.group_block__dark);
                resTheme.colorGroupBlockPress = color(R.color.group_block_press__dark);
                resTheme.colorGroupBlockText = color(R.color.group_block_text__dark);
                resTheme.colorButtonsPress = color(R.color.buttons_press__dark);
                resTheme.colorSwitchOn = color(R.color.switch_on__dark);

                resTheme.colorActivityBackground = color(R.color.activity_background__dark);
                resTheme.colorScreenTitle = color(R.color.screen_title__dark);
                resTheme.colorScreenHeader = color(R.color.screen_header__dark);
                resTheme.colorButtonsSeparateText = color(R.color.buttons_separate_text__dark);
                resTheme.colorDataLook = color(R.color.data_look__dark);
                resTheme.colorDataMark = color(R.color.data_mark__dark);
                resTheme.colorHint = color(R.color.hint__dark);
                resTheme.colorButtonTextAdapter = color(R.color.button_text_adapter__dark);
                resTheme.colorText = color(R.color.text__dark);
                resTheme.colorTextListEmpty = color(R.color.text_list_empty__dark);
                resTheme.colorTextMoreInfo = color(R.color.text_more_info__dark);
                resTheme.colorTextPre = color(R.color.text_pre__dark);
                resTheme.colorTextError = color(R.color.text_error__dark);
                resTheme.colorDash = color(R.color.dash__dark);
                resTheme.colorBackground = color(R.color.background__dark);
                resTheme.colorBackgroundEdittext = color(R.color.background_edittext__dark);
                resTheme.colorBackgroundContactActions = color(R.color.background_contact_actions__dark);
                resTheme.colorBackgroundButtonsDataLook = color(R.color.background_buttons_data_look__dark);
                resTheme.colorBackgroundDialog = color(R.color.background_dialog__dark);
                resTheme.colorBackgroundDialogContent = color(R.color.background_dialog_content__dark);
                resTheme.colorBackgroundSection = color(R.color.background_section__dark);
                resTheme.colorBackgroundLookBlocks = color(R.color.background_look_blocks__dark);
                resTheme.colorBackgroundLookBlocksPressed = color(R.color.background_look_blocks_pressed__dark);
                resTheme.colorBackgroundButtonSeparate = color(R.color.background_button_separate__dark);
                resTheme.colorBackgroundButtonSeparatePressed = color(R.color.background_button_separate_pressed__dark);
                resTheme.colorBackgroundContactBlock = color(R.color.background_contact_block__dark);
                resTheme.colorBackgroundContactBlockPressed = color(R.color.background_contact_block_pressed__dark);
                resTheme.colorBackgroundPhoto = color(R.color.background_photo__dark);
                resTheme.colorBackgroundHelloTop = color(R.color.background_hello_top__dark);
                resTheme.colorBackgroundHelloBottom = color(R.color.background_hello_bottom__dark);
                resTheme.colorBackgroundPhotoEditTop = color(R.color.background_photo_edit_top__dark);
                resTheme.colorBackgroundPhotoEditBottom = color(R.color.background_photo_edit_bottom__dark);
                resTheme.colorNoticeIndication = color(R.color.notice_indication__dark);

                // DARK is the only theme with its own icon set, with every custom-field icon
                // swapped for its "_dark" variant.
                resTheme.icCustomFieldUp = R.drawable.ic_customfield_up_dark;
                resTheme.icCustomFieldDown = R.drawable.ic_customfield_down_dark;
                resTheme.icCustomFieldMoreActions = R.drawable.ic_customfield_more_actions_dark;
                resTheme.icCustomFieldRename = R.drawable.ic_customfield_rename_dark;
                resTheme.icCustomFieldDel = R.drawable.ic_customfield_del_dark;

                break;
            case PINK:
                MyApp.getContext().setTheme(R.style.appThemePink);

                resTheme.colorStatusBar = color(R.color.status_bar__pink);
                resTheme.colorGroupBlock = color(R.color.group_block__pink);
                resTheme.colorGroupBlockPress = color(R.color.group_block_press__pink);
                resTheme.colorGroupBlockText = color(R.color.group_block_text__pink);
                resTheme.colorButtonsPress = color(R.color.buttons_press__pink);
                resTheme.colorSwitchOn = color(R.color.switch_on__pink);

                resTheme.colorActivityBackground = color(R.color.activity_background__pink);
                resTheme.colorScreenTitle = color(R.color.screen_title__pink);
                resTheme.colorScreenHeader = color(R.color.screen_header__pink);
                resTheme.colorButtonsSeparateText = color(R.color.buttons_separate_text__pink);
                resTheme.colorDataLook = color(R.color.data_look__pink);
                resTheme.colorDataMark = color(R.color.data_mark__pink);
                resTheme.colorHint = color(R.color.hint__pink);
                resTheme.colorButtonTextAdapter = color(R.color.button_text_adapter__pink);
                resTheme.colorText = color(R.color.text__pink);
                resTheme.colorTextListEmpty = color(R.color.text_list_empty__pink);
                resTheme.colorTextMoreInfo = color(R.color.text_more_info__pink);
                resTheme.colorTextPre = color(R.color.text_pre__pink);
                resTheme.colorTextError = color(R.color.text_error__pink);
                resTheme.colorDash = color(R.color.dash__pink);
                resTheme.colorBackground = color(R.color.background__pink);
                resTheme.colorBackgroundEdittext = color(R.color.background_edittext__pink);
                resTheme.colorBackgroundContactActions = color(R.color.background_contact_actions__pink);
                resTheme.colorBackgroundButtonsDataLook = color(R.color.background_buttons_data_look__pink);
                resTheme.colorBackgroundDialog = color(R.color.background_dialog__pink);
                resTheme.colorBackgroundDialogContent = color(R.color.background_dialog_content__pink);
                resTheme.colorBackgroundSection = color(R.color.background_section__pink);
                resTheme.colorBackgroundLookBlocks = color(R.color.background_look_blocks__pink);
                resTheme.colorBackgroundLookBlocksPressed = color(R.color.background_look_blocks_pressed__pink);
                resTheme.colorBackgroundButtonSeparate = color(R.color.background_button_separate__pink);
                resTheme.colorBackgroundButtonSeparatePressed = color(R.color.background_button_separate_pressed__pink);
                resTheme.colorBackgroundContactBlock = color(R.color.background_contact_block__pink);
                resTheme.colorBackgroundContactBlockPressed = color(R.color.background_contact_block_pressed__pink);
                resTheme.colorBackgroundPhoto = color(R.color.background_photo__pink);
                resTheme.colorBackgroundHelloTop = color(R.color.background_hello_top__pink);
                resTheme.colorBackgroundHelloBottom = color(R.color.background_hello_bottom__pink);
                resTheme.colorBackgroundPhotoEditTop = color(R.color.background_photo_edit_top__pink);
                resTheme.colorBackgroundPhotoEditBottom = color(R.color.background_photo_edit_bottom__pink);
                resTheme.colorNoticeIndication = color(R.color.notice_indication__pink);

                // PINK reuses the LIGHT icons, so only its colours differ from LIGHT, not its
                // custom-field icons.
                resTheme.icCustomFieldUp = R.drawable.ic_customfield_up;
                resTheme.icCustomFieldDown = R.drawable.ic_customfield_down;
                resTheme.icCustomFieldMoreActions = R.drawable.ic_customfield_more_actions;
                resTheme.icCustomFieldRename = R.drawable.ic_customfield_rename;
                resTheme.icCustomFieldDel = R.drawable.ic_customfield_del;

                break;
        }

        // Only LIGHT is passed to ColorSchemeWorker, and only after the switch has filled every
        // field, so any value that call writes into resTheme is kept because nothing after it
        // assigns fields.
        if (type == Themes.LIGHT)
            (new ColorSchemeWorker()).loadActiveColorScheme(resTheme);

        return resTheme;
    }

    /**
     * Resources.getColor(int) resolves the colour without a theme and throws
     * Resources.NotFoundException for an ID that does not exist; the result is the packed ARGB
     * integer stored in the Theme fields.
     */
    private int color(int resId)
    {
        return MyApp.getContext().getResources().getColor(resId);
    }

    //endregion service methods
}
