/*
 * Shows every color scheme as a grid of square swatches, three per row, and lets the user pick the
 * active one. onCreate applies the current theme and builds a fixed header (back button, logo,
 * title) above a scroll area, which reFillContent fills. Every clickable view carries a
 * ReferObject tag that onClick switches on. Picking a swatch saves it as active, reapplies the
 * theme, rebuilds the grid and sets Activity_Catalog.isDataChanged.
 */
package ru.elrotia.secretar.secretaryguide.activities;

import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;

import ru.elrotia.secretar.secretaryguide.R;
import ru.elrotia.secretar.secretaryguide.help_classes.Anims;
import ru.elrotia.secretar.secretaryguide.help_classes.Constants;
import ru.elrotia.secretar.secretaryguide.help_classes.Graphics;
import ru.elrotia.secretar.secretaryguide.struct_classes.ReferObject;
import ru.elrotia.secretar.secretaryguide.ui.ColorSchemeWorker;
import ru.elrotia.secretar.secretaryguide.ui.ThemeWorker;
import ru.elrotia.secretar.secretaryguide.ui.UIElementWorker;

/**
 * активит списка цветовых схем
 */
public class Activity_ColorScheme extends AppCompatActivity implements View.OnClickListener {

    private UIElementWorker _ui = new UIElementWorker(this);

    private ReferObject _rObj; //передаваемый по клику объект
    /**
     * Set only in the constructor, so the title color and the active-swatch stroke color come from
     * this reference, not from a fresh Constants.tw.tm() call.
     */
    private ThemeWorker.Theme _tm; //активная тема (для ускорения)

    private ColorSchemeWorker _colorSchemeWorker;
    private LinearLayout _linLayContent;

    /**
     * Runs before onCreate, so Constants.tw must already exist when the activity is instantiated.
     */
    public Activity_ColorScheme(){
        _tm = Constants.tw.tm();
    }


    //region lifecycle
    @Override
    protected void onSaveInstanceState(Bundle saveInstanceState) {
        super.onSaveInstanceState(saveInstanceState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before any view is created, so the views built below are made under the current
        // theme.
        Constants.tw.applyTheme(this);
        // Must exist before getActivityContent, because reFillContent reads the schemes and the
        // active id from it.
        _colorSchemeWorker = new ColorSchemeWorker();
        setContentView(getActivityContent());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults){
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    //endregion

    //region view events
    @Override
    public void onClick(View v) {
        // The logo and title views are created without a ReferObject tag, and untagged views are
        // ignored here.
        if (v.getTag() == null) return;
        _rObj = (ReferObject) (v.getTag());
        switch (_rObj.typeBtn){
            case "btnback":
                this.finish();
                break;
            case "btnColor":
                // data is the value the swatch was tagged with in reFillContent, passed along with
                // the current theme.
                _colorSchemeWorker.applyActiveScheme(_rObj.data, Constants.tw.tm());
                Constants.tw.applyTheme(this);
                // Rebuilds the grid so the stroke ring moves to the newly active scheme.
                reFillContent();
                // A static flag that Activity_Catalog can read to learn that the colors changed.
                Activity_Catalog.isDataChanged = true;
                break;
        }
    }
    //endregion

    //region подготовка вьюхи
    private RelativeLayout getActivityContent(){
        int marginForAll = Graphics.pxFromDp(this, 40);
        RelativeLayout relLayMainWrapepr = _ui.createMainRelativeLayoutWrapper();
        LinearLayout linLayContent = _ui.createMainLinearLayoutWrapper(marginForAll);
        relLayMainWrapepr.addView(linLayContent);
        LinearLayout linLayMenu = _ui.createMenuLinearLayoutWrapper(marginForAll);
        relLayMainWrapepr.addView(linLayMenu);
        linLayMenu.addView(_ui.createClickImageView("btnback", "", "", "", "", "", null,
                R.drawable.ic_action_hardware_keyboard_backspace, Anims.makeBackgroundTranspToGray(), true, ImageView.ScaleType.FIT_CENTER, -1f, this, marginForAll, marginForAll,
                0, 0, 0, 0, 0, 0, 0, 0));
        linLayMenu.addView(_ui.createImageView(R.drawable.ic_logo, true, ImageView.ScaleType.FIT_CENTER, -1f, marginForAll, marginForAll,
                0, 0, 0, 0, 0, 0, 0, 0));
        linLayMenu.addView(_ui.createTextView(getResources().getString(R.string.title_activity_colorschemes), _tm.colorScreenTitle, 18f, 1, 4,
                -1f, -1, -2, 0, 1, 0, 0, 0, 0, Graphics.pxFromDp(this, 5), 0, Graphics.pxFromDp(this, 5), 0));
        ScrollView scrlVContent = _ui.createScrollView(-1, -1, 0);
        linLayContent.addView(scrlVContent);
        // Kept as a field so reFillContent can clear and refill it after each scheme change.
        _linLayContent = _ui.createLinearLayout(0, 1, 0, -1, -1, 0f, 0f, 0, 0, 0, 0, 0, 0, 0, 0);
        scrlVContent.addView(_linLayContent);
        //грузим данные
        reFillContent();
        return relLayMainWrapepr;
    }

    private void reFillContent(){
        // Clearing first stops repeated calls from stacking duplicate rows.
        _linLayContent.removeAllViews();
        LinearLayout linLay = null;
        int dispW = Graphics.getDisplayWidthHeightPx(this)[0];
        int margForAll = Graphics.pxFromDp(this, 10);
        // Four margins are taken off the screen width and the rest is split into three equal
        // squares. For example, with a 1080 px width and a 30 px margin, (1080 − 120) / 3 = 320
        // px, and whRadius is 160.
        int wh = (int) ((dispW - margForAll * 4) / 3);
        int whRadius = (int) (wh / 2);
        int strokeWidth = Graphics.pxFromDp(this, 7);
        String activeSchemeID = _colorSchemeWorker.getActiveColorSchemeId();
        StateListDrawable slDbckgr;
        // Starting at 3 makes the first pass open a row, and every third swatch closes one. For
        // example, 7 schemes give rows of 3, 3 and 1.
        int cols = 3;
        for (ColorSchemeWorker.ColorScheme colScheme : _colorSchemeWorker.getAllSchemes()){
            if (cols == 3) {
                linLay = _ui.createLinearLayout(0, 0, 0, -1, -2, 0f, 0f, 0, 0, 0, 0, 0, 0, 0, 0);
                _linLayContent.addView(linLay);
                cols = 0;
            }
            // Only the active scheme gets a 7 dp stroke in the theme background color; every other
            // swatch gets stroke width 0.
            if (colScheme.id.equals(activeSchemeID)){
                slDbckgr = Anims.makeCustomBckgrd(colScheme.colorGroupBlock,
                        colScheme.colorGroupBlockPress, strokeWidth, _tm.colorBackground, whRadius);
            } else {
                slDbckgr = Anims.makeCustomBckgrd(colScheme.colorGroupBlock,
                        colScheme.colorGroupBlockPress, 0, 0, whRadius);
            }

            // Each swatch is a wh × wh square, and the same activity handles its click.
            linLay.addView(_ui.createClickLinearLayout("btnColor", "", colScheme.id, "", "", "", null,
                    slDbckgr, 0, 0, wh, wh, 0f, 0f, this, margForAll, margForAll, 0, 0, 0, 0, 0, 0));
            cols++;
        }
    }
    //endregion



}
