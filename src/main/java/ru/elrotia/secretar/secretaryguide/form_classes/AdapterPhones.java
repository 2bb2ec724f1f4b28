/*
 * Edits a contact's phone list inside a given LinearLayout. Each row has a radio button marking
 * the default number, a type field, a number field and a delete button. reFillList rebuilds every
 * row from the IDataForAdapters phone list. Rows find their entry through the index stored in each
 * view's tag: a ReferObject for most views, a plain Integer for the radio button. This object is
 * the click, checked-change and focus listener, and a text watcher per field cleans, caps and
 * writes text back into the entry's type or typedata. Any change to the number of rows or to the
 * default is followed by a full rebuild.
 */
package ru.elrotia.secretar.secretaryguide.form_classes;

import android.app.Activity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import java.util.ArrayList;

import ru.elrotia.secretar.secretaryguide.R;
import ru.elrotia.secretar.secretaryguide.help_classes.Anims;
import ru.elrotia.secretar.secretaryguide.help_classes.Constants;
import ru.elrotia.secretar.secretaryguide.help_classes.DLog;
import ru.elrotia.secretar.secretaryguide.help_classes.Graphics;
import ru.elrotia.secretar.secretaryguide.help_classes.KeyboardWorker;
import ru.elrotia.secretar.secretaryguide.help_classes.LogTypes;
import ru.elrotia.secretar.secretaryguide.struct_classes.Contact;
import ru.elrotia.secretar.secretaryguide.struct_classes.IDataForAdapters;
import ru.elrotia.secretar.secretaryguide.struct_classes.ReferObject;
import ru.elrotia.secretar.secretaryguide.struct_classes.TypeStruct;
import ru.elrotia.secretar.secretaryguide.ui.ThemeWorker;
import ru.elrotia.secretar.secretaryguide.ui.UIElementWorker;

public class AdapterPhones implements
        View.OnClickListener,
        CompoundButton.OnCheckedChangeListener,
        View.OnFocusChangeListener {
    private Activity _activity;
    private ThemeWorker.Theme _tm = Constants.tw.tm();
    private UIElementWorker _ui;
    private IDataForAdapters _dataObj;
    /**
     * Type and number fields of the current rows, kept so their focus can be cleared before a
     * rebuild.
     */
    private ArrayList<EditText> _editTextElements = new ArrayList<>();
    private LinearLayout _linLay;

    public AdapterPhones(UIElementWorker uIElementWorker, IDataForAdapters dataObj, LinearLayout ll){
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
            case "typeClick":
                EditText et = (EditText) cv;
                if (et.getInputType() == InputType.TYPE_NULL)
                    (new DialogTypeSelector(_ui, et, TypeStruct.Lists.phones)).show();
                break;
            case "deleteLine":
                final int i1 = Integer.parseInt(ro.data);
                // After a removal the default is reset to the first row, and the rebuild renumbers
                // the remaining rows' tags.
                _dataObj.getPhones().remove(i1);
                _dataObj.setDefaultPhone(0);
                reFillList();
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton btn, boolean b) {
        // The radio button's tag is its row index as an Integer; the rebuild redraws every radio
        // so only the new default shows as checked.
        _dataObj.setDefaultPhone((Integer) btn.getTag());
        reFillList();
        _ui.toast(_activity.getResources().getString(R.string.newMainPhoneSet), true);
    }

    @Override
    public void onFocusChange(View view, boolean b) {
        // The number field is tagged typeDataClick, which matches no branch here or in onClick, so
        // only type fields react; the tag must be a ReferObject or the cast throws.
        if(((ReferObject)view.getTag()).typeBtn.equals("typeClick")) {
            EditText et = (EditText) view;

            // Если нужно, то переключаем этот инпут в режим редактирования текста, с указанием типа "другое"
            if (TypeStruct.Lists.checkStringToOtherType(et.getText().toString(), _activity, TypeStruct.Lists.phones))
                et.setInputType(InputType.TYPE_CLASS_TEXT);

            // The selector opens only when focus is gained and the field is still in TYPE_NULL
            // mode.
            if (b && et.getInputType() == InputType.TYPE_NULL) {
                (new DialogTypeSelector(_ui, et, TypeStruct.Lists.phones)).show();
            }
        }
    }

    public void reFillList(){
        // Focus is cleared before the fields are removed; the list is emptied because addView adds
        // both fields of each new row.
        for (EditText et1:_editTextElements)
            et1.clearFocus();
        _editTextElements.clear();

        _linLay.removeAllViews();

        for (int i = 0; i < _dataObj.getPhones().size(); i++) {
            addView(i);
        }
    }

    private class MyTextWatcher implements TextWatcher {
        private View _view;
        private Boolean _isType;
        /**
         * Text as it was just before the current change, used to skip writing the number back when
         * nothing changed.
         */
        private String _txtBefore = "";

        private MyTextWatcher(View view, Boolean isType){
            _view = view;
            _isType = isType;
        }

        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after){ _txtBefore = charSequence.toString(); }

        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            // Type fields only: the localized "other" entry switches the field to text input with
            // the cursor at the end and the keyboard shown, and an empty field returns to selector
            // mode.
            if(_isType) {
                EditText et = (EditText) _view;

                if (et.getText().toString().equals(_activity.getResources().getString(R.string.te_other))) {
                    et.setInputType(InputType.TYPE_CLASS_TEXT);
                    et.setSelection(et.getText().toString().length());
                    KeyboardWorker.showKeyboard(_activity, et);
                }

                if (et.getText().toString().equals(""))
                    et.setInputType(InputType.TYPE_NULL);
            }
        }

        public void afterTextChanged(Editable editable) {
            ReferObject ro = (ReferObject) _view.getTag();
            boolean lengthIsIncreased = false;
            // The cursor position is read before any setText so it can be restored, clamped to the
            // new length.
            int pos = ((EditText) _view).getSelectionStart();
            int editLen = editable.toString().length();
            String editVal;

            if(_isType)
                editVal = cutString(editable.toString(), _isType);
            else {
                //Если это поле номера телефона, то вырезаем из строки содержимое до символа обрезки
                String editVal1 = Contact.cleanPhoneNumber(editable.toString());
                // True when cleaning removed characters; in that case the shorter text is not
                // treated as a length overflow and no warning is shown.
                lengthIsIncreased = editLen > editVal1.length();
                editVal = cutString(editVal1, _isType);
            }

            // Any exception while writing back, such as an index in the tag that is out of range,
            // is logged instead of thrown.
            try {
                if(_isType) {
                    // Type text over 30 characters is cut back with a warning; the setText runs
                    // this watcher again, and that pass stores the cut value.
                    if (editLen > editVal.length()) { //Длину превышена
                        ((EditText) _view).setText(editVal);
                        ((EditText) _view).setSelection(Math.min(pos, editVal.length()));
                        _ui.toast(_activity.getResources().getString(R.string.warn_long_length), false);
                    } else
                        _dataObj.getPhones().get(Integer.parseInt(ro.data)).type = editVal;
                } else { //Телефонный номер
                    // Reached when cleaning removed characters or the 50-character cap cut the
                    // text: the field is reset to the cleaned text, and the warning shows only for
                    // the cap, e.g. 55 characters that cleaning keeps in full become 50.
                    if (editLen > editVal.length()) { //Длину превышена
                        String val = Contact.cleanPhoneNumber(editVal);
                        ((EditText) _view).setText(val);
                        ((EditText) _view).setSelection(Math.min(pos, val.length()));
                        if(!lengthIsIncreased)
                            _ui.toast(_activity.getResources().getString(R.string.warn_long_length), false);
                    } else {
                        // Text that needed no cutting is stored only if it differs from the
                        // snapshot, so a pass that leaves the text as before writes nothing; the
                        // field is reset to the cleaned value with the cursor clamped.
                        if(editLen == editVal.length()){
                            if(!_txtBefore.equals(editVal)) {
                                String val = Contact.cleanPhoneNumber(editVal);
                                ((EditText) _view).setText(val);
                                ((EditText) _view).setSelection(Math.min(pos, val.length()));
                                _dataObj.getPhones().get(Integer.parseInt(ro.data)).typedata = editVal;
                            }
                        }
                    }
                }
            } catch (Exception ex){
                DLog.l(LogTypes.ERR, "AdapterPhones.MyTextWatcher", "afterTextChanged", "1", ex.getMessage(), ex);
            }
        }
    }

    private String cutString(String editVal, boolean isType){
        // Type text is capped at 30 characters and number text at 50; empty text is returned as
        // is.
        if(editVal.length() > 0) {
            if(isType){
                if(editVal.length() > 30)
                    editVal = editVal.substring(0, 30);
            } else {
                if(editVal.length() > 50)
                    editVal = editVal.substring(0, 50);
            }
        }
        return editVal;
    }

    private void addView(final int i){
        // Builds row i; the index goes into every child's tag so the listeners can reach this
        // entry.
        final TypeStruct obj = _dataObj.getPhones().get(i);

        final LinearLayout p_l = _ui.createLinearLayout(Anims.makeBackgroundForItemInAdapters(Graphics.pxFromDp(_activity, 4)), 0, Gravity.START | Gravity.CENTER_VERTICAL, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, -1, -1, 0, Graphics.pxFromDp(_activity, 3), 0, 0, Graphics.pxFromDp(_activity, 5), 0, Graphics.pxFromDp(_activity, 5), 0);
        _linLay.addView(p_l);

//----------Default
        final RadioButton rb = _ui.createCheckedRadioButton(
                i,
                Anims.makeBackgroundForRadio(),
                i == _dataObj.getDefaultPhone(),
                true,
                -1, // Цвет фона
                this,
                LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT,
                0, 0,
                0, 0,
                0, 0,
                0, 0);
        // The radio is checked only in the row whose index equals the stored default, and it
        // carries i as the tag read by onCheckedChanged.
        p_l.addView(rb);

//----------TYPE
        EditText et = _ui.createClickEditText(
                cutString(obj.type, true),
                "typeClick",
                String.valueOf(i),
                InputType.TYPE_NULL,
                _activity.getResources().getText(R.string.phoneTypeHint),
                -1,
                Anims.makeBackgroundForEditTextInAdapters(Graphics.pxFromDp(_activity, 4)), //обводка
                _tm.colorDataMark, //цвет текста
                2,
                18,
                2,
                _tm.colorHint,
                2,
                null,
                this,
                this,
                Graphics.pxFromDp(_activity, 108), LinearLayout.LayoutParams.WRAP_CONTENT,
                Graphics.pxFromDp(_activity, 5), 0,
                Graphics.pxFromDp(_activity, 5), 0,
                Graphics.pxFromDp(_activity, 5), 0,
                Graphics.pxFromDp(_activity, 5), 0);
        // The type field starts in TYPE_NULL with its text cut to 30 characters, and its watcher
        // runs with isType true.
        et.addTextChangedListener(new MyTextWatcher(et, true));
        p_l.addView(et);

        _editTextElements.add(et);

//----------DATA
        EditText et1 = _ui.createClickEditText(
                cutString(Contact.cleanPhoneNumber(obj.typedata), false),
                "typeDataClick",
                String.valueOf(i),
                InputType.TYPE_CLASS_PHONE,
                _activity.getResources().getText(R.string.phoneNumHint),
                -1,
                Anims.makeBackgroundForEditTextInAdapters(Graphics.pxFromDp(_activity, 4)), //обводка
                _tm.colorDataLook, //цвет текста
                2,
                18,
                2,
                _tm.colorHint,
                1,
                null,
                this,
                this,
                Graphics.pxFromDp(_activity, 144), LinearLayout.LayoutParams.WRAP_CONTENT,
                0, 0,
                Graphics.pxFromDp(_activity, 5), 0,
                Graphics.pxFromDp(_activity, 5), 0,
                Graphics.pxFromDp(_activity, 5), 0);
        // The number field shows the cleaned number capped at 50 characters, accepts phone input,
        // and its watcher runs with isType false.
        et1.addTextChangedListener(new MyTextWatcher(et1, false));
        p_l.addView(et1);

        _editTextElements.add(et1);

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
        // The delete button carries the deleteLine action and the row index.
        p_l.addView(btn);
    }
}
