/*
 * Shows a dialog that lists the type names returned by TypeStruct.Lists.getTypes for one list
 * kind. Tapping a name writes it into the EditText supplied by the caller and closes the dialog.
 * show hides the keyboard before building and showing the content. Clicks reach onClick through
 * each view's ReferObject tag: typeBtn tells a type row from the close button, and data carries
 * the chosen name. The dialog and its close button are both half the display width.
 */
package ru.elrotia.secretar.secretaryguide.form_classes;

import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import ru.elrotia.secretar.secretaryguide.R;
import ru.elrotia.secretar.secretaryguide.help_classes.Anims;
import ru.elrotia.secretar.secretaryguide.help_classes.Graphics;
import ru.elrotia.secretar.secretaryguide.help_classes.KeyboardWorker;
import ru.elrotia.secretar.secretaryguide.struct_classes.ReferObject;
import ru.elrotia.secretar.secretaryguide.struct_classes.TypeStruct;
import ru.elrotia.secretar.secretaryguide.ui.UIElementWorker;

public class DialogTypeSelector extends AppDialog implements View.OnClickListener
{
    /**
     * Target field whose text is replaced on a pick; the dialog never reads it.
     */
    private EditText _editText;
    /**
     * Selects which list getTypes returns, so one dialog class serves several type lists.
     */
    private TypeStruct.Lists _listType;

    public DialogTypeSelector(UIElementWorker ui, EditText editText, TypeStruct.Lists listType) {
        super(ui);
        _editText = editText;
        _listType = listType;
    }

    @Override
    public void onClick(View v) {
        if (v.getTag() == null)
            return;

        ReferObject referObject = (ReferObject)v.getTag();

        // A string switch throws NullPointerException on a null typeBtn. Types other than the two
        // cases fall through and do nothing.
        switch (referObject.typeBtn) {
            case "close":
                super.close();
                break;
            case "typeClick":
                // data holds the bare type name, without the leading space that createButton adds
                // to the visible label.
                _editText.setText(referObject.data);
                super.close();
                break;
        }
    }

    @Override
    public void show() {
        // The keyboard is hidden before the content is built and shown, so it is down when the
        // dialog appears.
        KeyboardWorker.hideKeyboard(_activity);
        super.setContent(createContent());
        super.show();
    }

    private LinearLayout createContent() {
        int[] widthHeight = Graphics.getDisplayWidthHeightPx(_activity);
        // For example, a 1080 px wide display gives 540 px. The same value sizes the close button,
        // so it spans the dialog.
        int layParentWidth = widthHeight[0] / 2;

        LinearLayout linLayDialog = _ui.createLinearLayout(0, 1, Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                layParentWidth, LinearLayout.LayoutParams.WRAP_CONTENT, 0, 0,
                0, 0, 0, 0, Graphics.pxFromDp(_activity, 5), Graphics.pxFromDp(_activity, 5),
                Graphics.pxFromDp(_activity, 5), Graphics.pxFromDp(_activity, 5));

        LinearLayout linLayTitle = _ui.createLinearLayout(0, 0, Gravity.CENTER,
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0, 0,
                0, 0, 0, 0, Graphics.pxFromDp(_activity, 0), Graphics.pxFromDp(_activity, 3),
                Graphics.pxFromDp(_activity, 5), Graphics.pxFromDp(_activity, 3));
        linLayDialog.addView(linLayTitle);

        ImageView iVLogo = _ui.createImageView(R.drawable.ic_logo, true,
                ImageView.ScaleType.FIT_CENTER, -1, Graphics.pxFromDp(_activity, 30),
                Graphics.pxFromDp(_activity, 30), 0, 0,
                0, 0, 0, 0, 0, 0);
        linLayTitle.addView(iVLogo);

        TextView txtVTitle = _ui.createTextView(_activity.getResources().getString(R.string.dts_title),
                _tm.colorDataMark,
                16, 1, 4, -1,
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0, Integer.MAX_VALUE,
                0, 0, 0, 0, 0, 0, 0, 0);
        linLayTitle.addView(txtVTitle);

        LinearLayout linLayDash = createDash();
        linLayDialog.addView(linLayDash);

        // Unlike DialogSelectObject, the list height is always a third of the display height,
        // whatever the number of types.
        ScrollView scrollView = _ui.createScrollView(LinearLayout.LayoutParams.MATCH_PARENT,
                widthHeight[1] / 3, 0);
        linLayDialog.addView(scrollView);

        LinearLayout linLayList = _ui.createLinearLayout(0, 1,
                Gravity.TOP, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 0, 0,
                0, 0, 0, 0, 0, Graphics.pxFromDp(_activity, 5),
                0, Graphics.pxFromDp(_activity, 10));
        scrollView.addView(linLayList);

        // One button per type, in the order getTypes returns them.
        for (String type : TypeStruct.Lists.getTypes(_activity, _listType)) {
            TextView textView = createButton(type);
            linLayList.addView(textView);
        }

        linLayDash = createDash();
        linLayDialog.addView(linLayDash);

        LinearLayout linLayButtons = _ui.createLinearLayout(0, 1,
                Gravity.CENTER, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 0, 0,
                0, 0, 0, 0, 0, 0,
                0, 0);
        linLayDialog.addView(linLayButtons);

        TextView txtVClose = _ui.createClickTextView(_activity.getResources().getString(R.string.close),
                "close", "", "",
                Anims.makeBackgroundTranspToGray(), _tm.colorDataMark,
                16, 0, 4, layParentWidth,
                LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER, Integer.MAX_VALUE, -1,
                this, 0, 0, 0,
                0, Graphics.pxFromDp(_activity, 10), Graphics.pxFromDp(_activity, 10),
                Graphics.pxFromDp(_activity, 10), Graphics.pxFromDp(_activity, 10));
        linLayButtons.addView(txtVClose);

        return linLayDialog;
    }

    private TextView createButton(String type) {
        // The space indents only the label. The type itself goes into the tag's data field, so the
        // EditText receives the name exactly as getTypes gave it.
        String btnTypeStr = " " + type;
        TextView textView = _ui.createClickTextView(btnTypeStr, "typeClick",
                "", type,
                Anims.makeBackgroundTranspToGray(), _tm.colorDataLook,
                16, 2, 2, -1, LinearLayout.LayoutParams.WRAP_CONTENT,
                Gravity.START, Integer.MAX_VALUE, -1, this,
                Graphics.pxFromDp(_activity, 10), 0, Graphics.pxFromDp(_activity, 10),
                Graphics.pxFromDp(_activity, 5), 0, 0, 0, 0);
        return textView;
    }

    /**
     * A 1 dp line in the theme dash color. A new one is built for each use because a view can have
     * only one parent.
     */
    private LinearLayout createDash() {
        return _ui.createLinearLayout(_tm.colorDash, 1, 0, LinearLayout.LayoutParams.MATCH_PARENT,
                Graphics.pxFromDp(_activity, 1), 0, 0,
                0, Graphics.pxFromDp(_activity, 2), 0, Graphics.pxFromDp(_activity, 5),
                0, 0, 0, 0);
    }
}
