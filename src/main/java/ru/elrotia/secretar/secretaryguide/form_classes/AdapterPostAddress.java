/*
 * Shows each postal address entry of the data object as a row inside the given LinearLayout, and
 * sends the rows' clicks, focus changes and type edits back into that list. reFillList removes
 * every row and calls addView once per list index. Each row's controls carry that index as a
 * string, and the handlers parse it back to reach the entry. A row holds a type field, a clickable
 * address text and a delete button. Type edits are cut to 30 characters before being stored in the
 * entry's type. The constructor builds no rows, so reFillList must run before anything is shown,
 * and again after any removal.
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
import ru.elrotia.secretar.secretaryguide.struct_classes.PostalAddress;
import ru.elrotia.secretar.secretaryguide.struct_classes.ReferObject;
import ru.elrotia.secretar.secretaryguide.struct_classes.TypeStruct;
import ru.elrotia.secretar.secretaryguide.struct_classes.TypeStruct.Lists;
import ru.elrotia.secretar.secretaryguide.ui.ThemeWorker;
import ru.elrotia.secretar.secretaryguide.ui.UIElementWorker;

import static ru.elrotia.secretar.secretaryguide.help_classes.Graphics.pxFromDp;

public class AdapterPostAddress implements View.OnClickListener, View.OnFocusChangeListener {

    //Тема приложения
    private ThemeWorker.Theme _tm = Constants.tw.tm();
    private Activity _activity;
    /**
     * Type fields of the rows built by the last reFillList, kept only so they can lose focus
     * before their rows are discarded.
     */
    private ArrayList<EditText> _editTextElements = new ArrayList<>();
    private UIElementWorker _ui;
    private IDataForAdapters _dataObj;
    private LinearLayout _linLay;

    public AdapterPostAddress(UIElementWorker ui, IDataForAdapters dataObj, LinearLayout linLay) {
        _ui = ui;
        _activity = ui.getActivity();
        _linLay = linLay;
        _dataObj = dataObj;
    }


    @Override
    public void onClick(View v) {
        // Views without a tag are ignored; otherwise the ReferObject's typeBtn picks the action
        // and its data holds the row index as text.
        if (v.getTag() == null) return;
        ReferObject t = (ReferObject) v.getTag();
        switch (t.typeBtn) {
            case "typeClick":
                //Диалог выбора типа адреса
                EditText ed = (EditText) v;
                // TYPE_NULL marks a type field that still takes its value from the selector; once
                // MyTextWatcher turns it into free text, a click just edits it.
                if (ed.getInputType() == InputType.TYPE_NULL)
                    new DialogTypeSelector(_ui, ed, Lists.postaddrs).show();
                break;
            case "onAddressClick":
                //Диалог редактирования адреса
                int postScrdPosition = Integer.parseInt((t).data);
                new DialogPostAddress(_ui, _dataObj, postScrdPosition, (TextView) v).show();
                break;
            case "deleteLine":
                //Кнопка удалить запись адреса
                int pos = Integer.parseInt(t.data);
                // Removal shifts later entries down: deleting index 1 of three moves the old index
                // 2 to 1, so all rows are rebuilt to keep their stored indices in step with the
                // list.
                _dataObj.getPostAddresses().remove(pos);
                reFillList();
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        ReferObject t = (ReferObject) v.getTag();
        if (t.typeBtn.equals("typeClick")) {
            EditText ed = (EditText) v;
            // Runs on both gaining and losing focus; when Lists.checkStringToOtherType accepts the
            // current text, the field is switched to free text before the check below, so focusing
            // it won't reopen the selector.
            if (Lists.checkStringToOtherType(ed.getText().toString(), _activity, Lists.postaddrs))
                ed.setInputType(InputType.TYPE_CLASS_TEXT);
            //Поднимаем диалог выбора типа при получении фокуса
            if (hasFocus) {
                if (ed.getInputType() == InputType.TYPE_NULL)
                    new DialogTypeSelector(_ui, ed, Lists.postaddrs).show();
            }
        }
    }

    public void reFillList() {
        // Focus is cleared on every tracked field before the rows are dropped, so no discarded
        // field keeps focus.
        for (EditText ed : _editTextElements) ed.clearFocus();
        _editTextElements.clear();
        _linLay.removeAllViews();
        // Rows are added in list order, so row i is tied to index i.
        for (int i = 0; i < _dataObj.getPostAddresses().size(); i++) addView(i);
    }

    private void addView(int id) {
        TypeStruct ts = _dataObj.getPostAddresses().get(id);
        PostalAddress pa = new PostalAddress(ts);
        // Container for one entry's controls, attached to the list layout before its children are
        // added.
        LinearLayout ll = _ui.createLinearLayout(Anims.makeBackgroundForItemInAdapters(pxFromDp(_activity, 4)), 0, Gravity.START | Gravity.CENTER_VERTICAL, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, -1.0f, -1.0f, 0, pxFromDp(_activity, 3), 0, 0, pxFromDp(_activity, 5), 0, pxFromDp(_activity, 5), 0);
        _linLay.addView(ll);
        //Первый EditText, для редактирования типа адреса
        EditText edPhType = _ui.createClickEditText(cutString(pa.type, true), "typeClick", String.valueOf(id), 0, _activity.getResources().getText(R.string.phoneTypeHint), ViewGroup.LayoutParams.MATCH_PARENT, Anims.makeBackgroundForEditTextInAdapters(pxFromDp(_activity, 4)), _tm.colorDataMark, TextView.TEXT_ALIGNMENT_TEXT_START, 18, 2, _tm.colorHint, 2, null, this, this, pxFromDp(_activity, 108), ViewGroup.LayoutParams.WRAP_CONTENT, pxFromDp(_activity, 5), 0, pxFromDp(_activity, 5), 0, pxFromDp(_activity, 5), 0, pxFromDp(_activity, 5), 0);
        // The watcher is attached only after the field is created with its starting text, so
        // filling the field does not write back to the entry.
        edPhType.addTextChangedListener(new MyTextWatcher(edPhType, true));
        ll.addView(edPhType);
        _editTextElements.add(edPhType);
        //Элемент, отображающий адрес
        TextView tvEmail = _ui.createClickTextView(pa.getPostAddressString(", "), "onAddressClick", "", String.valueOf(id), Anims.makeBackgroundForEditTextInAdapters(pxFromDp(_activity, 4)), _tm.colorDataLook, 18, TextView.TEXT_ALIGNMENT_TEXT_START, 2, pxFromDp(_activity, 144), LinearLayout.LayoutParams.WRAP_CONTENT, 0, Integer.MAX_VALUE, 1.0f, this, 0, pxFromDp(_activity, 3), pxFromDp(_activity, 5), pxFromDp(_activity, 3), pxFromDp(_activity, 5), 0, pxFromDp(_activity, 5), 0);
        // The address text carries "onAddressClick" and the row index; tapping it opens
        // DialogPostAddress for that entry with this TextView passed along.
        ll.addView(tvEmail);
        // Delete button; its "deleteLine" action and index string are what onClick parses to
        // remove this entry.
        Button btnRDeletePhone = _ui.createClickButton(_activity.getResources().getText(R.string.delPhoneBtn).toString(), "deleteLine", "", String.valueOf(id), "", "", "", null, _tm.colorButtonTextAdapter, 14, 0, Anims.makeBackgroundTranspToGray(), 3, this, pxFromDp(_activity, 108), ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0, 0, 0, 0, 0, 0, 0);
        ll.addView(btnRDeletePhone);
    }

    /**
     * Watches one row field; _isType selects the type handling, and this class only ever creates
     * watchers with true.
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
                // Choosing the te_other string in the selector turns the field into free text,
                // moves the caret to the end and shows the keyboard; clearing the field sets it
                // back to TYPE_NULL so the selector opens again.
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
                // Text longer than 30 characters is replaced by its cut form, and that setText
                // calls this method again with matching lengths, so the value is stored then.
                // Example: 35 pasted characters become 30, a toast warns, and the second call
                // writes those 30 characters to the entry's type.
                if (beginLength > st.length()) {
                    ((EditText) _view).setText(st);
                    ((EditText) _view).setSelection(st.length());
                    _ui.toast(_activity.getResources().getString(R.string.warn_long_length), false);
                } else
                    _dataObj.getPostAddresses().get(Integer.parseInt(t.data)).type = st;

            }
        }

    }

    /**
     * Returns the first 30 characters when editType is true and the input is longer; any other
     * input, empty strings included, comes back unchanged.
     */
    private String cutString(String inpStr, boolean editType) {
        if (inpStr.length() > 0) {
            if (editType) {
                if (inpStr.length() > 30) inpStr = inpStr.substring(0, 30);
            }
        }
        return inpStr;
    }
}
