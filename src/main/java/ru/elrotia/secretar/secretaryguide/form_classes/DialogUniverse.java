/*
 * Builds a general message dialog with a logo, title, content text, optional custom buttons and a
 * cancel button. Callers register IButton entries with addCustomButton and an optional IClick with
 * setOnCloseClick before calling show, because show reads buttonsList when it builds the layout.
 * Each custom button's tag stores its list index as text. onClick parses that index back, runs the
 * matching IButton and closes the dialog. The cancel button runs the close callback, if one is
 * set, and then closes.
 */
package ru.elrotia.secretar.secretaryguide.form_classes;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.elrotia.secretar.secretaryguide.R;
import ru.elrotia.secretar.secretaryguide.help_classes.Anims;
import ru.elrotia.secretar.secretaryguide.help_classes.Graphics;
import ru.elrotia.secretar.secretaryguide.struct_classes.ReferObject;
import ru.elrotia.secretar.secretaryguide.ui.UIElementWorker;

public class DialogUniverse extends AppDialog implements View.OnClickListener
{
    /**
     * getButtonName supplies the label when the layout is built; onClick runs when that button is
     * tapped, before the dialog closes.
     */
    public interface IButton {
        String getButtonName();
        void onClick();
    }

    /**
     * Action for the cancel button. It runs before the dialog closes.
     */
    public interface IClick {
        void onClick();
    }

    private int _logoResourceId;

    private String _title;
    private String _content;
    /**
     * Passed unchanged to createTextView as the content alignment argument; change it with
     * setContentTextAlignment before show.
     */
    private int _contentTextAlignment = 4;

    /**
     * Holds the tag of the most recently clicked view; it is read only within onClick.
     */
    private ReferObject _rObj;
    /**
     * List order fixes each button's index and its position on screen.
     */
    private List<IButton> buttonsList = new ArrayList<>();
    private IClick onCloseClick;

    public void setContentTextAlignment(int contentTextAlignment) {
        _contentTextAlignment = contentTextAlignment;
    }

    /**
     * A button added after show appears only the next time show rebuilds the content.
     */
    public void addCustomButton(IButton btn) {
        buttonsList.add(btn);
    }

    public void setOnCloseClick(IClick onCloseClick) {
        this.onCloseClick = onCloseClick;
    }

    public DialogUniverse(UIElementWorker ui, int logoResourceId, String title, String content) {
        super(ui);
        _logoResourceId = logoResourceId;
        _title = title;
        _content = content;
    }

    @Override
    public void onClick(View v)
    {
        if (v.getTag() == null)
            return;

        _rObj = (ReferObject)v.getTag();

        if (_rObj.typeBtn.equals("close")) {
            if (onCloseClick != null)
                onCloseClick.onClick();
            super.close();
        }
        else if (_rObj.typeBtn.equals("custom")) {
            // data was written by createContent as String.valueOf(i). For example, the second
            // added button carries "1" and runs buttonsList.get(1).
            int numBtn = Integer.parseInt(_rObj.data);
            buttonsList.get(numBtn).onClick();
            super.close();
        }
    }

    @Override
    public void show() {
        super.setContent(createContent());
        super.show();
    }

    private LinearLayout createContent() {
        int[] displayResolutionPx = Graphics.getDisplayWidthHeightPx(_activity);
        int widthText;
        // The content text is 40% of the width on a landscape or square display and 70% on a
        // portrait one. For example, 1080x1920 gives (int)(1080 * 0.7) = 756 px.
        if (displayResolutionPx[0] >= displayResolutionPx[1])
            widthText = (int) ((double)displayResolutionPx[0] * 0.4);
        else
            widthText = (int) ((double)displayResolutionPx[0] * 0.7);

        LinearLayout linLayDialog = _ui.createLinearLayout(0, 1, Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0, 0,
                0, 0, 0, 0, Graphics.pxFromDp(_activity, 5), Graphics.pxFromDp(_activity, 5),
                Graphics.pxFromDp(_activity, 5), Graphics.pxFromDp(_activity, 5));

        LinearLayout linLayTitle = _ui.createLinearLayout(0, 0, Gravity.CENTER,
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0, 0,
                0, 0, 0, 0, 0, Graphics.pxFromDp(_activity, 3),
                0, Graphics.pxFromDp(_activity, 3));
        linLayDialog.addView(linLayTitle);

        ImageView iVLogo = _ui.createImageView(_logoResourceId, true,
                ImageView.ScaleType.FIT_CENTER, -1, Graphics.pxFromDp(_activity, 30),
                Graphics.pxFromDp(_activity, 30), 0, 0,
                0, 0, 0, 0, 0, 0);
        linLayTitle.addView(iVLogo);

        TextView txtVTitle = _ui.createTextView(_title, _tm.colorDataMark,
                18, 1, 4, -1,
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0, Integer.MAX_VALUE,
                0, 0, 0, 0, 0, 0, 0, 0);
        linLayTitle.addView(txtVTitle);

        LinearLayout linLayDash = createDash();
        linLayDialog.addView(linLayDash);

        TextView txtVTextQuest = _ui.createTextView(_content,
                _tm.colorText,
                16, 0, _contentTextAlignment, -1,
                widthText, LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER,
                Integer.MAX_VALUE, 0, 0, 0,
                0, Graphics.pxFromDp(_activity, 5),
                Graphics.pxFromDp(_activity, 5), Graphics.pxFromDp(_activity, 5),
                Graphics.pxFromDp(_activity, 10));
        linLayDialog.addView(txtVTextQuest);

        linLayDash = createDash();
        linLayDialog.addView(linLayDash);

        LinearLayout linLayButtons = _ui.createLinearLayout(0, 1,
                0,
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0);
        linLayDialog.addView(linLayButtons);

        // Custom buttons are stacked above the cancel button, in the order they were added.
        if (buttonsList.size() > 0) {
            for (int i = 0; i < buttonsList.size(); i++) {
                TextView txtVCustom = _ui.createClickTextView(buttonsList.get(i).getButtonName(),
                        "custom", "", String.valueOf(i),
                        Anims.makeBackgroundTranspToGray(), _tm.colorDataMark,
                        16, 0, 4, LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER, Integer.MAX_VALUE, -1,
                        this, 0, 0, 0,
                        0, Graphics.pxFromDp(_activity, 10), Graphics.pxFromDp(_activity, 10),
                        Graphics.pxFromDp(_activity, 10), Graphics.pxFromDp(_activity, 10));
                linLayButtons.addView(txtVCustom);
            }
        }

        // The cancel button is always present and always last, so the dialog can be closed even
        // with no custom buttons.
        TextView txtVClose = _ui.createClickTextView(_activity.getResources().getString(R.string.dialog_confirm_btn_cancel),
                "close", "", "",
                Anims.makeBackgroundTranspToGray(), _tm.colorDataMark,
                16, 0, 4, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER, Integer.MAX_VALUE, -1,
                this, 0, 0, 0,
                0, Graphics.pxFromDp(_activity, 10), Graphics.pxFromDp(_activity, 10),
                Graphics.pxFromDp(_activity, 10), Graphics.pxFromDp(_activity, 10));
        linLayButtons.addView(txtVClose);

        return linLayDialog;
    }

    /**
     * A 1 dp line in the theme dash color, placed under the title and under the content.
     */
    private LinearLayout createDash() {
        return _ui.createLinearLayout(_tm.colorDash, 1, 0, LinearLayout.LayoutParams.MATCH_PARENT,
                Graphics.pxFromDp(_activity, 1), 0, 0,
                0, Graphics.pxFromDp(_activity, 2), 0, Graphics.pxFromDp(_activity, 5),
                0, 0, 0, 0);
    }
}
