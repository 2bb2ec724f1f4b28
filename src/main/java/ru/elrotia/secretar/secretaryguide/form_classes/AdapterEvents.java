/*
 * Builds and manages an editable list of dated event rows inside a given LinearLayout, backed by
 * the caller's TypeStruct list, where typedata holds a date in milliseconds as a decimal string
 * and type holds the event kind. reFillList clears the layout and calls addView for each entry.
 * Each row gets a date view, a type field and a delete button, whose ReferObject tags carry an
 * action name and the row index as a string. This object is the click and focus listener for those
 * views, and an inner text watcher writes typed text back into the list. After any removal the
 * rows must be rebuilt so the stored indices match positions again.
 */
package ru.elrotia.secretar.secretaryguide.form_classes;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import ru.elrotia.secretar.secretaryguide.R;
import ru.elrotia.secretar.secretaryguide.help_classes.Anims;
import ru.elrotia.secretar.secretaryguide.help_classes.Constants;
import ru.elrotia.secretar.secretaryguide.help_classes.DateTimeWork;
import ru.elrotia.secretar.secretaryguide.help_classes.Graphics;
import ru.elrotia.secretar.secretaryguide.help_classes.KeyboardWorker;
import ru.elrotia.secretar.secretaryguide.struct_classes.ReferObject;
import ru.elrotia.secretar.secretaryguide.struct_classes.TypeStruct;
import ru.elrotia.secretar.secretaryguide.ui.ThemeWorker;
import ru.elrotia.secretar.secretaryguide.ui.UIElementWorker;

public class AdapterEvents implements
        View.OnClickListener,
        View.OnFocusChangeListener {
    private Activity _activity;
    private ThemeWorker.Theme _tm = Constants.tw.tm();
    private UIElementWorker _ui;
    private ArrayList<TypeStruct> _list;
    /**
     * Type fields created by the last rebuild, kept so reFillList can clear their focus before
     * dropping them.
     */
    private ArrayList<EditText> _editTextElements = new ArrayList<>();
    private LinearLayout _linLay;

    public AdapterEvents(UIElementWorker uIElementWorker, ArrayList<TypeStruct> list, LinearLayout ll){
        _ui = uIElementWorker;
        _activity = _ui.getActivity();
        _linLay = ll;
        _list = list;
    }

    @Override
    public void onClick(View cv) {
        // Views without a ReferObject tag are ignored; for tagged views typeBtn picks the action
        // and data holds the row index.
        if(cv.getTag() == null) return;
        ReferObject ro = ((ReferObject)cv.getTag());
        switch (ro.typeBtn){
            case "typeClick":
                EditText et = (EditText) cv;
                // Type fields start with input type TYPE_NULL, so a tap opens the selector dialog
                // instead of the keyboard; once switched to plain text input the field is typed
                // into directly.
                if (et.getInputType() == InputType.TYPE_NULL)
                    (new DialogTypeSelector(_ui, et, TypeStruct.Lists.events)).show();
                break;
            case "deleteLine":
                final int i1 = Integer.parseInt(ro.data);
                // Removing shifts later entries down by one, so every row is rebuilt to renumber
                // the indices stored in the tags.
                _list.remove(i1);
                reFillList();
                break;
            case "onDateClick":
                final TextView v = (TextView) cv;
                final int i = Integer.parseInt(ro.data);
                // The stored milliseconds are split into three values that the dialog receives as
                // its initial year, month and day; Long.parseLong throws if typedata is not a
                // number.
                int[] d = DateTimeWork.millisecToYMD(Long.parseLong(_list.get(i).typedata));

                DatePickerDialog tpd = new DatePickerDialog(_activity,Constants.tw.getDatePickerTheme(), new DatePickerDialog.OnDateSetListener() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int i2, int i3) {
                        // The picker's month is zero-based, hence the +1, and single digits are
                        // padded, so day 5 with month index 2 gives "05.03." plus the year, the
                        // same dd.MM.yyyy pattern then used to parse it back to milliseconds for
                        // the entry.
                        String dd = String.valueOf(i3);
                        if(dd.length() == 1) dd = "0" + dd;
                        String mm = String.valueOf(i2 + 1);
                        if(mm.length() == 1) mm = "0" + mm;
                        String dStr = dd + "." + mm + "." + year;
                        v.setText(dStr);
                        _list.get(i).typedata = String.valueOf(DateTimeWork.dateToMillisec(dStr, "dd.MM.yyyy"));
                    }
                }, d[0], d[1], d[2]);
                tpd.show();
                break;
        }
    }

    @Override
    public void onFocusChange(View view, boolean b) {
        // The tag is cast without a null check, so every view given this listener must carry a
        // ReferObject; only type fields react.
        if(((ReferObject)view.getTag()).typeBtn.equals("typeClick")) {
            EditText et = (EditText) view;

            // If the current text counts as a custom "other" value for the events list, the field
            // becomes a text input so it is not sent back to the selector.
            if(TypeStruct.Lists.checkStringToOtherType(et.getText().toString(), _activity, TypeStruct.Lists.events))
                et.setInputType(InputType.TYPE_CLASS_TEXT);

            // The dialog opens only when focus is gained and the field is still in selector mode.
            if(b && et.getInputType() == InputType.TYPE_NULL) {
                (new DialogTypeSelector(_ui, et, TypeStruct.Lists.events)).show();
            }
        }
    }

    public void reFillList(){
        // Focus is cleared first so no field about to be removed still holds it; the field list is
        // then emptied because addView refills it.
        for (EditText et1:_editTextElements) {
            et1.clearFocus();
        }
        _editTextElements.clear();
        _linLay.removeAllViews();

        for (int i = 0; i < _list.size(); i++) {
            addView(i);
        }
    }

    private class MyTextWatcher implements TextWatcher {
        private View _view;
        private Boolean _isType;

        private MyTextWatcher(View view, Boolean isType){
            _view = view;
            _isType = isType;
        }

        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2){ }
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            // Only type fields react: picking the localized "other" entry makes the field
            // typeable, moves the cursor to the end and shows the keyboard, while an emptied field
            // goes back to selector mode.
            if(_isType) {
                EditText et = (EditText) _view;

                if(et.getText().toString().equals(_activity.getResources().getString(R.string.te_other))){
                    et.setInputType(InputType.TYPE_CLASS_TEXT);
                    et.setSelection(et.getText().toString().length());
                    KeyboardWorker.showKeyboard(_activity, et);
                }

                if(et.getText().toString().equals(""))
                    et.setInputType(InputType.TYPE_NULL);
            }
        }
        public void afterTextChanged(Editable editable) {
            ReferObject ro = (ReferObject)_view.getTag();

            // The length before cutting is compared with the cut result: 150 typed characters
            // become 100, the field is reset to them with a warning, and that setText runs this
            // watcher again with 100 characters, which are then stored as the entry's type.
            int editLen = editable.toString().length();
            String editVal = cutString(editable.toString(), _isType);

            if(_isType) {
                if (editLen > editVal.length()) { //Длину превышена
                    ((EditText) _view).setText(editVal);
                    ((EditText) _view).setSelection(editVal.length());
                    _ui.toast(_activity.getResources().getString(R.string.warn_long_length), false);
                }else
                    _list.get(Integer.parseInt(ro.data)).type = editVal;

            }


        }
    }

    private String cutString(String editVal, boolean isType){
        // Only type text is capped, at 100 characters; any other text is returned unchanged.
        if(editVal.length() > 0 && isType && editVal.length() > 100) {
            editVal = editVal.substring(0, 100);
        }
        return editVal;
    }

    private void addView(final int i){
        // Builds the row for entry i and appends it to the layout; i is written into each child's
        // tag so the listeners can find the entry.
        final TypeStruct list = _list.get(i);

        final LinearLayout p_l = _ui.createLinearLayout(Anims.makeBackgroundForItemInAdapters(Graphics.pxFromDp(_activity, 4)), 0, Gravity.START | Gravity.CENTER_VERTICAL, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, -1, -1, 0, Graphics.pxFromDp(_activity, 3), 0, 0, Graphics.pxFromDp(_activity, 5), 0, Graphics.pxFromDp(_activity, 5), 0);
        _linLay.addView(p_l);

//----------DATE
        TextView v = _ui.createClickTextView(
                DateTimeWork.millisecToDate(Long.parseLong(list.typedata), "dd.MM.yyyy"),
                "onDateClick",
                "",
                String.valueOf(i),
                Anims.makeBackgroundForEditTextInAdapters(Graphics.pxFromDp(_activity, 4)), //обводка
                _tm.colorDataLook, //цвет текста
                18,
                2,
                2,
                Graphics.pxFromDp(_activity, 108),
                LinearLayout.LayoutParams.WRAP_CONTENT,
                0,
                Integer.MAX_VALUE,
                2,
                this,
                Graphics.pxFromDp(_activity, 5), 0,
                Graphics.pxFromDp(_activity, 5), 0,
                Graphics.pxFromDp(_activity, 5), 0,
                Graphics.pxFromDp(_activity, 5), 0);
        // The date view shows typedata formatted as dd.MM.yyyy and is tagged onDateClick with the
        // row index.
        p_l.addView(v);

//----------TYPE
        EditText et = _ui.createClickEditText(
                cutString(list.type, true),
                "typeClick",
                String.valueOf(i),
                InputType.TYPE_NULL,
                _activity.getResources().getText(R.string.hintEventDesc),
                -1,
                Anims.makeBackgroundForEditTextInAdapters(Graphics.pxFromDp(_activity, 4)), //обводка
                _tm.colorDataMark, //цвет текста
                2,
                18,
                2,
                _tm.colorHint,
                1,
                null,
                this,
                this,
                Graphics.pxFromDp(_activity, 144), LinearLayout.LayoutParams.WRAP_CONTENT,
                Graphics.pxFromDp(_activity, 0),
                0,
                Graphics.pxFromDp(_activity, 5), 0,
                Graphics.pxFromDp(_activity, 5), 0,
                Graphics.pxFromDp(_activity, 5), 0);
        // The type field starts in TYPE_NULL with its text cut to the 100-character cap, gets a
        // watcher with isType true and is recorded for focus clearing on the next rebuild.
        et.addTextChangedListener(new MyTextWatcher(et, true));
        p_l.addView(et);
        _editTextElements.add(et);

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
