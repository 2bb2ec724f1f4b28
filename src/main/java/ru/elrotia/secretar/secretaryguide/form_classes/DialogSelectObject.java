/*
 * Shows a titled dialog that lists caller-supplied DataObject items as clickable rows, with a
 * cancel button below. Each row keeps its DataObject inside a ReferObject tag. onClick reads the
 * tag type: for "list_elem" it hands the item to the IListElemClick handler, and for "close" it
 * only closes. A handler should be set before a row is tapped; otherwise an error is logged and
 * the dialog still closes. The list's width and height are computed from the display size when
 * show builds the content.
 */
package ru.elrotia.secretar.secretaryguide.form_classes;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import ru.elrotia.secretar.secretaryguide.R;
import ru.elrotia.secretar.secretaryguide.help_classes.Anims;
import ru.elrotia.secretar.secretaryguide.help_classes.DLog;
import ru.elrotia.secretar.secretaryguide.help_classes.Graphics;
import ru.elrotia.secretar.secretaryguide.help_classes.LogTypes;
import ru.elrotia.secretar.secretaryguide.struct_classes.ReferObject;
import ru.elrotia.secretar.secretaryguide.ui.UIElementWorker;

public class DialogSelectObject extends AppDialog implements View.OnClickListener
{
    /**
     * Receives the DataObject of the tapped row, taken back from the row's tag.
     */
    public interface IListElemClick {
        void onClick(DataObject clickDataObject);
    }
    private IListElemClick _action;

    public void setOnListElementClick(IListElemClick iListElemClick) {
        _action = iListElemClick;
    }

    private String _title;
    /**
     * May be null, in which case the list area is shown empty.
     */
    private ArrayList<DataObject> _data;

    public DialogSelectObject(UIElementWorker ui, String title, ArrayList<DataObject> data) {
        super(ui);
        _title = title;
        _data = data;
    }

    /**
     * One row of the list: lookString is the displayed text, and obj is a payload this dialog
     * never reads but returns to the handler inside the object.
     */
    public static class DataObject {
        public String lookString;
        public Object obj;

        public DataObject() {
            // An empty default means a row built without a label still has text to pass to
            // createTextView.
            lookString = "";
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getTag() == null)
            return;

        ReferObject referObject = (ReferObject)v.getTag();

        // dataObj holds the DataObject that createButton stored in the tag, so the cast returns
        // the same instance the caller put in _data.
        if (referObject.typeBtn.equals("list_elem")) {
            if (_action != null)
                _action.onClick((DataObject)referObject.dataObj);
            else
                DLog.l(LogTypes.ERR, this.getClass().getSimpleName(), "onClick", "1",
                        "Не установлен обработчик события в переменной _action", null);
            // The dialog closes whether or not a handler ran.
            super.close();
        }
        else if (referObject.typeBtn.equals("close")) {
            super.close();
        }
    }

    @Override
    public void show() {
        super.setContent(createContent());
        super.show();
    }

    private LinearLayout createContent() {
        int[] widthHeight = Graphics.getDisplayWidthHeightPx(_activity);
        LinearLayout linLayDialog = _ui.createLinearLayout(0, 1, Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0, 0,
                0, 0, 0, 0, Graphics.pxFromDp(_activity, 5), Graphics.pxFromDp(_activity, 5),
                Graphics.pxFromDp(_activity, 5), Graphics.pxFromDp(_activity, 5));

        LinearLayout linLayTitle = _ui.createLinearLayout(0, 0, Gravity.CENTER,
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0, 0,
                0, 0, 0, 0, 0, Graphics.pxFromDp(_activity, 3),
                0, Graphics.pxFromDp(_activity, 3));
        linLayDialog.addView(linLayTitle);

        ImageView iVLogo = _ui.createImageView(R.drawable.ic_logo, true,
                ImageView.ScaleType.FIT_CENTER, -1, Graphics.pxFromDp(_activity, 30),
                Graphics.pxFromDp(_activity, 30), 0, 0,
                0, 0, 0, 0, 0, 0);
        linLayTitle.addView(iVLogo);

        TextView txtVTitle = _ui.createTextView(_title, _tm.colorDataMark,
                16, 1, 4, -1,
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0, Integer.MAX_VALUE,
                0, 0, 0, 0, Graphics.pxFromDp(_activity, 5), 0,
                Graphics.pxFromDp(_activity, 10), 0);
        linLayTitle.addView(txtVTitle);

        LinearLayout linLayDash = createDash();
        linLayDialog.addView(linLayDash);

        // The list height is a third of the display height, raised to half when there are more
        // than four items. For example, on a 1920 px tall display, 5 items give 960 px and 4 items
        // give 640 px.
        int selectObjListHeight = widthHeight[1] / 3;
        if (_data != null) {
            if (_data.size() > 4)
                selectObjListHeight = widthHeight[1] / 2;
        }
        int scrollViewWidth;
        // A landscape or square display uses half the width; a portrait one uses 80%. For example,
        // a 1080 px wide portrait display gives 864 px.
        if (widthHeight[0] >= widthHeight[1])
            scrollViewWidth = (int) (widthHeight[0] * 0.5);
        else
            scrollViewWidth = (int) (widthHeight[0] * 0.8);
        ScrollView scrollView = _ui.createScrollView(scrollViewWidth, selectObjListHeight, 0);
        linLayDialog.addView(scrollView);

        // A ScrollView takes a single direct child, so all rows go into this inner vertical
        // layout.
        LinearLayout linLayList = _ui.createLinearLayout(0, 1,
                Gravity.TOP, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 0, 0,
                0, 0, 0, 0, 0, Graphics.pxFromDp(_activity, 5),
                0, Graphics.pxFromDp(_activity, 10));
        scrollView.addView(linLayList);

        // With null data the scroll area stays empty and only the cancel button can close the
        // dialog.
        if (_data != null) {
            for (DataObject dataObject : _data) {
                LinearLayout list_elem = createButton("list_elem", dataObject);
                linLayList.addView(list_elem);
            }
        }

        linLayDash = createDash();
        linLayDialog.addView(linLayDash);

        LinearLayout linLayButtons = _ui.createLinearLayout(0, 1,
                0,
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0);
        linLayDialog.addView(linLayButtons);

        TextView txtVClose = _ui.createClickTextView(
                _activity.getResources().getString(R.string.dialog_confirm_btn_cancel),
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

    private LinearLayout createButton(String typeBtn, DataObject dataObject) {
        // The button type and the item travel together in the tag, which is how onClick tells rows
        // from the cancel button and recovers the item.
        ReferObject refObj = new ReferObject("", "", "", null, "", typeBtn, "",
                dataObject, "");
        // The whole row is clickable and routes taps to this dialog's onClick.
        LinearLayout linLayListElem = _ui.createClickAllLinLay(refObj, Anims.makeBackgroundTranspToGray(),
                0, Gravity.CENTER, -1, -1,
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0, 0,
                0, 0, Graphics.pxFromDp(_activity, 10), Graphics.pxFromDp(_activity, 2),
                0, Graphics.pxFromDp(_activity, 2),
                this, null);
        TextView txtVElem = _ui.createTextView(dataObject.lookString, _tm.colorText,
                16, 0, 2, -1,
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0, Integer.MAX_VALUE,
                0, 0, 0, 0, Graphics.pxFromDp(_activity, 10),
                Graphics.pxFromDp(_activity, 10), Graphics.pxFromDp(_activity, 10),
                Graphics.pxFromDp(_activity, 10));
        linLayListElem.addView(txtVElem);
        return linLayListElem;
    }

    /**
     * A 1 dp tall line in the theme dash color. It is created twice because a view can be added to
     * only one parent.
     */
    private LinearLayout createDash() {
        return _ui.createLinearLayout(_tm.colorDash, 1, 0, LinearLayout.LayoutParams.MATCH_PARENT,
                Graphics.pxFromDp(_activity, 1), 0, 0,
                0, Graphics.pxFromDp(_activity, 2), 0, Graphics.pxFromDp(_activity, 5),
                0, 0, 0, 0);
    }
}
