/*
 * Lets the user pick the app's colour theme from a scrolling list that has one option per theme.
 * onCreate applies the active theme before building the whole view tree in code, and reFillContent
 * adds one clickable block per theme, each tied to a ReferObject carrying that theme's code.
 * onClick reads that object back from the view's tag: the back button closes the screen, while a
 * theme block stores the new theme through Constants.tw and recreates the activity so the screen
 * is rebuilt with it.
 */
package ru.elrotia.secretar.secretaryguide.activities;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;

import ru.elrotia.secretar.secretaryguide.R;
import ru.elrotia.secretar.secretaryguide.help_classes.Anims;
import ru.elrotia.secretar.secretaryguide.help_classes.Constants;
import ru.elrotia.secretar.secretaryguide.help_classes.DLog;
import ru.elrotia.secretar.secretaryguide.help_classes.Graphics;
import ru.elrotia.secretar.secretaryguide.help_classes.LogTypes;
import ru.elrotia.secretar.secretaryguide.struct_classes.ReferObject;
import ru.elrotia.secretar.secretaryguide.ui.ThemeWorker;
import ru.elrotia.secretar.secretaryguide.ui.UIElementWorker;

public class Activity_Themes extends AppCompatActivity implements View.OnClickListener {

    private UIElementWorker _ui = new UIElementWorker(this);
    /**
     * Captured once per activity instance, so after a theme change the title colour is only
     * updated because recreate() builds a fresh instance.
     */
    private ThemeWorker.Theme _tm = Constants.tw.tm();
    private LinearLayout _linLayContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applied before setContentView so the theme is already in effect when the views below are
        // created.
        Constants.tw.applyTheme(this);
        setContentView(getActivityContent());
    }

    @Override
    public void onClick(View v) {
        // Only views that carry a ReferObject tag react; any other tapped view is ignored.
        if (v.getTag() == null) {
            return;
        }

        ReferObject rObj = (ReferObject) v.getTag();

        switch (rObj.typeBtn) {
            case "btnback":
                finish();
                break;

            case "btnTheme":
                // data holds the theme code set in reFillContent; an unknown code yields null and
                // is only logged.
                ThemeWorker.Themes newTheme = ThemeWorker.Themes.getTypeFromCode(rObj.data);

                if (newTheme == null) {
                    DLog.l(LogTypes.WARN, this.getClass().getSimpleName(), "onClick", "btnTheme", "newTheme == null, rObj.data = " + rObj.data, null);
                    return;
                }

                // Picking the theme that is already active does nothing, which avoids a needless
                // recreate.
                if (newTheme == Constants.tw.tm().type) {
                    return;
                }

                Constants.tw.setActiveTheme(newTheme);
                // recreate() runs onCreate again, which re-applies the theme just stored.
                recreate();
                break;
        }
    }

    //<editor-fold desc="BUILD ACTIVITY">
    private RelativeLayout getActivityContent() {
        RelativeLayout rl;
        LinearLayout llMain;
        LinearLayout llMenu;
        ScrollView sv;
        int pxView40 = Graphics.pxFromDp(this, 40);

        rl = _ui.createMainRelativeLayoutWrapper();
            // The menu wrapper holds the back button, the logo and the title; the main wrapper
            // holds the scrollable list of themes.
            llMain = _ui.createMainLinearLayoutWrapper(pxView40); rl.addView(llMain);
            llMenu = _ui.createMenuLinearLayoutWrapper(pxView40); rl.addView(llMenu);
                llMenu.addView(_ui.createClickImageView("btnback", "", "", "", "", "", null, R.drawable.ic_action_hardware_keyboard_backspace, Anims.makeBackgroundTranspToGray(), true, ImageView.ScaleType.FIT_CENTER, -1, this, pxView40, pxView40, 0, 0, 0, 0, 0, 0, 0, 0));
                llMenu.addView(_ui.createImageView(R.drawable.ic_logo, true, ImageView.ScaleType.FIT_CENTER, -1, pxView40, pxView40, 0, 0, 0, 0, 0, 0, 0, 0));
                llMenu.addView(_ui.createTextView(getResources().getString(R.string.title_activity_themes), _tm.colorScreenTitle, 18, Typeface.BOLD, 4, -1, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0, 1, 0, 0, 0, 0, Graphics.pxFromDp(this, 5), 0, Graphics.pxFromDp(this, 5), 0));

            sv = _ui.createScrollView(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0); llMain.addView(sv);
                // _linLayContent has to be assigned here, before reFillContent runs, because that
                // method clears and fills it.
                _linLayContent = _ui.createLinearLayout(0, LinearLayout.VERTICAL, 0, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
                sv.addView(_linLayContent);


        reFillContent();

        return rl;
    }

    //</editor-fold>

    private void reFillContent() {
        Drawable dr;
        ReferObject rObj;
        int textColor;

        // Clearing first lets this method be called again to rebuild the list without duplicating
        // entries.
        _linLayContent.removeAllViews();

        for (ThemeWorker.Themes th : ThemeWorker.Themes.getAllTypes()) {
            rObj = new ReferObject("","", "", null, "", "btnTheme", th.getCode(), null , "");
            // Each option is drawn with its own theme's background and text colour rather than the
            // active theme's, so it previews how that theme looks.
            dr = Constants.tw.getOptionBackground(th, this);
            textColor = Constants.tw.getOptionTextColor(th);

            _linLayContent.addView(
                    createButtonTheme(
                            ThemeWorker.Themes.getOptionText(th),
                            rObj,
                            dr,
                            textColor
                    )
            );
        }
    }

    private LinearLayout createButtonTheme(String text, ReferObject rObj, Drawable background, int textColor) {
        LinearLayout ll;

        // The layout receives rObj and this activity as click listener; onClick expects to get
        // rObj back as this view's tag.
        ll = _ui.createClickLinearLayout(rObj, background, 0, Gravity.CENTER, -1, -1, this, -1, Graphics.pxFromDp(this, 60), Graphics.pxFromDp(this, 10), Graphics.pxFromDp(this, 15), Graphics.pxFromDp(this, 10), 0, 0, 0, 0, 0);
            ll.addView(_ui.createTextView(text, textColor, 16, Typeface.NORMAL, 2, -1, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER, Integer.MAX_VALUE, 0, 0, 0, 0, Graphics.pxFromDp(this, 15), 0, Graphics.pxFromDp(this, 15), 0));

        return ll;
    }

}
