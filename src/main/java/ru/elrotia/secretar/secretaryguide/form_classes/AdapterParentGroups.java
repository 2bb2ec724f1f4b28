/*
 * Shows a contact's parent groups as rows in a given LinearLayout, each with a group name and a
 * delete button. It reads and changes two parallel lists held by the IDataForAdapters object:
 * parent group ids and sort numbers. reFillList rebuilds every row from the id list, tagging each
 * view with an action and its index. onClick either launches the group picker for a row, or
 * removes the row from both lists and rebuilds. The host activity must be an Activity_AddContact,
 * since the picker is launched through its launcher.
 */
package ru.elrotia.secretar.secretaryguide.form_classes;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.elrotia.secretar.secretaryguide.R;
import ru.elrotia.secretar.secretaryguide.activities.Activity_AddContact;
import ru.elrotia.secretar.secretaryguide.activities.Activity_GroupPicker;
import ru.elrotia.secretar.secretaryguide.help_classes.Anims;
import ru.elrotia.secretar.secretaryguide.help_classes.Constants;
import ru.elrotia.secretar.secretaryguide.help_classes.Graphics;
import ru.elrotia.secretar.secretaryguide.struct_classes.Group;
import ru.elrotia.secretar.secretaryguide.struct_classes.IDataForAdapters;
import ru.elrotia.secretar.secretaryguide.struct_classes.ReferObject;
import ru.elrotia.secretar.secretaryguide.struct_classes.TypeStruct;
import ru.elrotia.secretar.secretaryguide.ui.ThemeWorker;
import ru.elrotia.secretar.secretaryguide.ui.UIElementWorker;

public class AdapterParentGroups implements View.OnClickListener {
    private Activity _activity;
    private ThemeWorker.Theme _tm = Constants.tw.tm();
    private UIElementWorker _ui;
    private IDataForAdapters _dataObj;
    private LinearLayout _linLay;

    /**
     * Index of the row whose group is being changed, set just before the picker is launched;
     * starts at 0.
     */
    public int indexOfEditedGroup = 0;

   public AdapterParentGroups(UIElementWorker uIElementWorker, IDataForAdapters dataObj, LinearLayout ll){
        _ui = uIElementWorker;
        _activity = _ui.getActivity();
        _linLay = ll;
        _dataObj = dataObj;
    }

    @Override
    public void onClick(View cv) {
        if(cv.getTag() == null) return;
        ReferObject ro = ((ReferObject)cv.getTag());
        switch (ro.typeBtn){
            case "onGroupClick":
                //Выбор основной группы
                indexOfEditedGroup = Integer.parseInt(ro.data);
                // Activity_GroupPicker.title is a static field, so it is set before the intent is
                // launched.
                Activity_GroupPicker.title = _activity.getResources().getString(R.string.title_groupchoice1);
                Intent intent = new Intent(_activity, Activity_GroupPicker.class);
                ((Activity_AddContact)_activity).getLauncherActivityGroupPicker().launch(intent);
                break;
            case "deleteLine":
                // At least one parent group must remain: with a single entry left, delete only
                // shows a toast.
                if(_dataObj.getParentGrpUniqIds().size() > 1) {
                    final int i1 = Integer.parseInt(ro.data);
                    // The same index is removed from both lists to keep ids and sort numbers
                    // aligned, then the rows are rebuilt so the tags match the new positions.
                    _dataObj.getParentGrpUniqIds().remove(i1);
                    _dataObj.getSortNums().remove(i1);
                    reFillList();
                } else
                    _ui.toast(_activity.getResources().getString(R.string.apgfl_toast_min_parentgrpcount), false);
                break;
        }
    }

    public void reFillList(){
        _linLay.removeAllViews();

        for (int i = 0; i < _dataObj.getParentGrpUniqIds().size(); i++) {
            addView(i);
        }
    }

    private void addView(final int i){
        // Entries are cast to TypeStruct; typedata holds the group's unique id.
        final TypeStruct obj = (TypeStruct) _dataObj.getParentGrpUniqIds().get(i);

        final LinearLayout p_l = _ui.createLinearLayout(Anims.makeBackgroundForItemInAdapters(Graphics.pxFromDp(_activity, 4)), 0, Gravity.START | Gravity.CENTER_VERTICAL, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, -1, -1, 0, Graphics.pxFromDp(_activity, 3), 0, 0, Graphics.pxFromDp(_activity, 5), 0, Graphics.pxFromDp(_activity, 5), 0);
        _linLay.addView(p_l);

//----------Group
        String nameGroup = "";

        // "-1" stands for the main group; any other id is looked up, and when no group has it a
        // placeholder name is shown instead.
        if(obj.typedata.equals("-1"))
            nameGroup = _activity.getResources().getString(R.string.mainGroupName);
        else {
            Group g = Constants.gl_Get_Uniq(obj.typedata);
            if (g == null)
                nameGroup = _activity.getResources().getString(R.string.apgfl_nullgroup);
            else
                nameGroup = g.name;
        }

        TextView v = _ui.createClickTextView(
                nameGroup,
                "onGroupClick",
                "",
                String.valueOf(i),
                Anims.makeBackgroundForEditTextInAdapters(Graphics.pxFromDp(_activity, 4)), //обводка
                _tm.colorDataLook, //цвет текста
                18,
                2,
                2,
                Graphics.pxFromDp(_activity, 252),
                LinearLayout.LayoutParams.WRAP_CONTENT,
                0, // Margin top
                Integer.MAX_VALUE, // Ellipsized left
                1, //weight
                this,
                0, 0,
                Graphics.pxFromDp(_activity, 5), 0,
                Graphics.pxFromDp(_activity, 5), 0,
                Graphics.pxFromDp(_activity, 5), 0);

        // The name view takes the spare row width through its weight of 1 and opens the picker
        // when clicked.
        p_l.addView(v);

//----------Delete
        Button btn = _ui.createClickButton(
                _activity.getResources().getText(R.string.delPhoneBtn).toString(),
                "deleteLine",
                "",
                String.valueOf(i),
                "",
                "",
                "",
                null,
                _tm.colorButtonTextAdapter,
                14,
                0,
                Anims.makeBackgroundTranspToGray(),
                3,
                this,
                Graphics.pxFromDp(_activity, 108),
                LinearLayout.LayoutParams.WRAP_CONTENT,
                0, 0,
                0, 0,
                0, 0,
                0, 0);
        p_l.addView(btn);
    }
}
