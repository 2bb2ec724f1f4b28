/*
 * Shows each website entry of the data object as a row inside the given LinearLayout, and writes
 * the rows' edits back into that list. reFillList removes every row and calls addView once per
 * list index. Each row's controls carry that index as a string, which the handlers parse to reach
 * the entry. A row holds a type field, a website field and a delete button. Type text is cut to 30
 * characters and website text to 200 before being stored in the entry's type and typedata. The
 * constructor builds no rows, so reFillList must run before anything is shown, and again after any
 * deletion.
 */
package ru.elrotia.secretar.secretaryguide.form_classes;

import android.app.Activity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import ru.elrotia.secretar.secretaryguide.R;
import ru.elrotia.secretar.secretaryguide.help_classes.Anims;
import ru.elrotia.secretar.secretaryguide.help_classes.Constants;
import ru.elrotia.secretar.secretaryguide.help_classes.KeyboardWorker;
import ru.elrotia.secretar.secretaryguide.struct_classes.IDataForAdapters;
import ru.elrotia.secretar.secretaryguide.struct_classes.ReferObject;
import ru.elrotia.secretar.secretaryguide.struct_classes.TypeStruct;
import ru.elrotia.secretar.secretaryguide.struct_classes.TypeStruct.Lists;
import ru.elrotia.secretar.secretaryguide.ui.ThemeWorker;
import ru.elrotia.secretar.secretaryguide.ui.UIElementWorker;

import static ru.elrotia.secretar.secretaryguide.help_classes.Graphics.pxFromDp;

public class AdapterWebsites implements View.OnClickListener, View.OnFocusChangeListener {

    //Тема приложения
    private ThemeWorker.Theme _tm = Constants.tw.tm();
    private Activity _activity;
    /**
     * Both editable fields of every row from the last reFillList, kept so they can lose focus
     * before their rows are discarded.
     */
    private ArrayList<EditText> _editTextElements = new ArrayList<>();
    private UIElementWorker _ui;
    private IDataForAdapters _dataObj;
    private LinearLayout _linLay;

    public AdapterWebsites(UIElementWorker ui, IDataForAdapters dataObj, LinearLayout linLay) {
        _ui = ui;
        _activity = ui.getActivity();
        _linLay = linLay;
        _dataObj = dataObj;
    }


    @Override
    public void onClick(View v) {
        // Untagged views are ignored; the ReferObject's typeBtn selects the action and its data
        // carries the row index as text, while website fields tagged "typeDataClick" match no case
        // here.
        if (v.getTag() == null) return;
        ReferObject t = (ReferObject) v.getTag();
        switch (t.typeBtn) {
            case "typeClick":
                //Диалог выбора типа сайта
                EditText ed = (EditText) v;
                // The selector opens only while the type field is TYPE_NULL; after the "other"
                // choice turns it into free text, clicks simply edit it.
                if (ed.getInputType() == InputType.TYPE_NULL)
                    new DialogTypeSelector(_ui, ed, Lists.websites).show();
                break;
            case "deleteLine":
                //Кнопка удалить запись сайта
                int pos = Integer.parseInt(t.data);
                // Later entries shift down after removal, e.g. deleting index 0 of two makes the
                // old index 1 become 0, so every row is rebuilt to keep stored indices matching
                // the list.
                _dataObj.getWebSites().remove(pos);
                reFillList();
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        ReferObject t = (ReferObject) v.getTag();
        if (t.typeBtn.equals("typeClick")) {
            EditText ed = (EditText) v;
            // Only type fields are handled; when Lists.checkStringToOtherType accepts the text,
            // the field becomes free text on any focus change, which stops the selector from
            // opening below.
            if (Lists.checkStringToOtherType(ed.getText().toString(), _activity, Lists.websites))
                ed.setInputType(InputType.TYPE_CLASS_TEXT);
            //Поднимаем диалог выбора типа при получении фокуса
            if (hasFocus) {
                if (ed.getInputType() == InputType.TYPE_NULL)
                    new DialogTypeSelector(_ui, ed, Lists.websites).show();
            }
        }
    }

    public void reFillList() {
        // Focus is cleared on each tracked field before the rows are removed, so none of the
        // discarded fields keeps focus.
        for (EditText ed : _editTextElements) ed.clearFocus();
        _editTextElements.clear();
        _linLay.removeAllViews();
        // Rows are built in list order, so row i always refers to index i until the next rebuild.
        for (int i = 0; i < _dataObj.getWebSites().size(); i++) addView(i);
    }

    private void addView(int id) {
        TypeStruct ts = _dataObj.getWebSites().get(id);
        // Container for one entry's controls, added to the list layout before its children.
        LinearLayout ll = _ui.createLinearLayout(Anims.makeBackgroundForItemInAdapters(pxFromDp(_activity, 4)), 0, Gravity.START | Gravity.CENTER_VERTICAL, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, -1.0f, -1.0f, 0, pxFromDp(_activity, 3), 0, 0, pxFromDp(_activity, 5), 0, pxFromDp(_activity, 5), 0);
        _linLay.addView(ll);
        //Первый EditText, для редактирования типа сайта
        EditText edPhType = _ui.createClickEditText(cutString(ts.type, true), "typeClick", String.valueOf(id), 0, _activity.getResources().getText(R.string.phoneTypeHint), ViewGroup.LayoutParams.MATCH_PARENT, Anims.makeBackgroundForEditTextInAdapters(pxFromDp(_activity, 4)), _tm.colorDataMark, TextView.TEXT_ALIGNMENT_TEXT_START, 18, 2, _tm.colorHint, 2, null, this, this, pxFromDp(_activity, 108), ViewGroup.LayoutParams.WRAP_CONTENT, pxFromDp(_activity, 5), 0, pxFromDp(_activity, 5), 0, pxFromDp(_activity, 5), 0, pxFromDp(_activity, 5), 0);
        // The watcher is attached after the field already holds its starting text, so that text is
        // not written back on creation.
        edPhType.addTextChangedListener(new MyTextWatcher(edPhType, true));
        ll.addView(edPhType);
        _editTextElements.add(edPhType);
        //Второй EditText, для редактирования самого сайта
        EditText edPhNum = _ui.createClickEditText(cutString(ts.typedata, false), "typeDataClick", String.valueOf(id), 1, _activity.getResources().getText(R.string.siteNumHint), ViewGroup.LayoutParams.MATCH_PARENT, Anims.makeBackgroundForEditTextInAdapters(pxFromDp(_activity, 4)), _tm.colorDataLook, TextView.TEXT_ALIGNMENT_TEXT_START, 18, 2, _tm.colorHint, 1, null, this, this, pxFromDp(_activity, 144), ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0, pxFromDp(_activity, 5), 0, pxFromDp(_activity, 5), 0, pxFromDp(_activity, 5), 0);
        // The website field gets a watcher with isType false, so its edits are limited to 200
        // characters and go to typedata.
        edPhNum.addTextChangedListener(new MyTextWatcher(edPhNum, false));
        ll.addView(edPhNum);
        _editTextElements.add(edPhNum);
        // Delete button whose "deleteLine" action and index string let onClick remove this entry
        // and rebuild the list.
        Button btnRDeletePhone = _ui.createClickButton(_activity.getResources().getText(R.string.delPhoneBtn).toString(), "deleteLine", "", String.valueOf(id), "", "", "", null, _tm.colorButtonTextAdapter, 14, 0, Anims.makeBackgroundTranspToGray(), 3, this, pxFromDp(_activity, 108), ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0, 0, 0, 0, 0, 0, 0);
        ll.addView(btnRDeletePhone);
    }

    /**
     * One watcher per field; _isType picks which entry member is written and which length limit
     * cutString applies.
     */
    private class MyTextWatcher implements TextWatcher {
        private View _view;
        private Boolean _isType;

        private MyTextWatcher(View ed, Boolean isType) {
            _view = ed;
            _isType = isType;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            if (_isType) {
                EditText ed = (EditText) _view;
                // Choosing the te_other string makes the type field free text, puts the caret at
                // the end and shows the keyboard; an empty field returns to TYPE_NULL so the
                // selector opens again.
                if (ed.getText().toString().equals(_activity.getResources().getString(R.string.te_other))) {
                    ed.setInputType(InputType.TYPE_CLASS_TEXT);
                    ed.setSelection(ed.getText().toString().length());
                    KeyboardWorker.showKeyboard(_activity, ed);
                }
                if (ed.getText().toString().equals(""))
                    ed.setInputType(InputType.TYPE_NULL);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            ReferObject t = (ReferObject) _view.getTag();
            int beginLength = s.toString().length();
            String st = cutString(s.toString(), _isType);
            if (_isType) {
                // An over-long type is cut and set back, which runs this method again with equal
                // lengths and stores the value: 40 pasted characters become 30, a toast warns, and
                // the second pass writes the 30 characters to type.
                if (beginLength > st.length()) {
                    ((EditText) _view).setText(st);
                    ((EditText) _view).setSelection(st.length());
                    _ui.toast(_activity.getResources().getText(R.string.warn_long_length), false);
                } else
                    _dataObj.getWebSites().get(Integer.parseInt(t.data)).type = st;

            } else {
                // The same two-pass cut applies to the website field with its 200-character limit,
                // storing the result in typedata.
                if (beginLength > st.length()) {
                    ((EditText) _view).setText(st);
                    ((EditText) _view).setSelection(st.length());
                    _ui.toast(_activity.getResources().getText(R.string.warn_long_length), false);
                } else
                    _dataObj.getWebSites().get(Integer.parseInt(t.data)).typedata = st;
            }
        }

    }

    /**
     * Cuts type text to 30 characters and other text to 200; shorter or empty input comes back
     * unchanged.
     */
    private String cutString(String inpStr, boolean editType) {
        if (inpStr.length() > 0) {
            if (editType) {
                if (inpStr.length() > 30) inpStr = inpStr.substring(0, 30);
            } else {
                if (inpStr.length() > 200) inpStr = inpStr.substring(0, 200);
            }
        }
        return inpStr;
    }
}
