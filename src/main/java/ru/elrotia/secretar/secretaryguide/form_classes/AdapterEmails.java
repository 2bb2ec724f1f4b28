/*
 * Builds one row per e-mail of a data object inside a layout: a radio button that marks the
 * default, a type field, an address field and a delete button. reFillList discards all rows and
 * recreates them, and each row's list index is carried in its views' tags, so deleting a row or
 * choosing a new default is followed by a rebuild. The type field starts out non-editable and
 * opens a selector dialog on click or focus, and it becomes typable once its text is the "other"
 * entry or a custom type. Text watchers cap the type at 30 characters and the address at 100, and
 * write accepted text back into the list.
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
import android.widget.RadioGroup;

import java.util.ArrayList;

import ru.elrotia.secretar.secretaryguide.R;
import ru.elrotia.secretar.secretaryguide.help_classes.Anims;
import ru.elrotia.secretar.secretaryguide.help_classes.Constants;
import ru.elrotia.secretar.secretaryguide.help_classes.Graphics;
import ru.elrotia.secretar.secretaryguide.help_classes.KeyboardWorker;
import ru.elrotia.secretar.secretaryguide.struct_classes.IDataForAdapters;
import ru.elrotia.secretar.secretaryguide.struct_classes.ReferObject;
import ru.elrotia.secretar.secretaryguide.struct_classes.TypeStruct;
import ru.elrotia.secretar.secretaryguide.ui.ThemeWorker;
import ru.elrotia.secretar.secretaryguide.ui.UIElementWorker;

/**
 * One instance is the click, check and focus listener for every row it builds.
 */
public class AdapterEmails implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, View.OnFocusChangeListener {
    private Activity _activity;
    private ThemeWorker.Theme _tm = Constants.tw.tm();
    /**
     * Holds the editors of the current rows, so reFillList can clear their focus before they are
     * discarded.
     */
    private ArrayList<EditText> _editTextElements = new ArrayList<>();
    private IDataForAdapters _dataObj;
    private LinearLayout _linLay;
    private UIElementWorker _ui;

    /**
     * Nothing is drawn here; reFillList must be called to show the rows.
     */
    public AdapterEmails(UIElementWorker ui, IDataForAdapters dataObj, LinearLayout linLay) {
        this._ui = ui;
        this._activity = _ui.getActivity();
        this._linLay = linLay;
        this._dataObj = dataObj;
    }

    @Override
    public void onClick(View v) {
        if (v.getTag() == null) {
            return;
        }
        ReferObject ro = (ReferObject)v.getTag();
        String typeBtn = ro.typeBtn;

        switch (typeBtn) {
            case "typeClick":
                EditText target = (EditText) v;
                // The selector opens only while the type field is non-editable; once it has been
                // switched to free text, a click just edits it.
                if (target.getInputType() == InputType.TYPE_NULL) {
                    new DialogTypeSelector(_ui, target, TypeStruct.Lists.emails).show();
                }
                break;
            case "deleteLine":
                int index = Integer.parseInt(ro.data);
                // After a deletion the first e-mail becomes the default, whichever row was
                // removed, and the rebuild gives the later rows their shifted indices.
                _dataObj.getEmails().remove(index);
                _dataObj.setDefaultEmail(0);
                reFillList();
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton cb, boolean isChecked) {
        // The radio button's tag is read as an Integer row index and made the default, and the
        // rebuild redraws every radio, so only the new default is checked.
        _dataObj.setDefaultEmail((Integer)cb.getTag());

        reFillList();

        _ui.toast(
                _activity.getResources().getString(R.string.newMainEmailSet),
                true
        );
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Only the type field reacts here, since the address field shares this listener but
        // carries the typeBtn "typeDataClick".
        if (((ReferObject)view.getTag()).typeBtn.equals("typeClick")) {
            EditText edTxt = (EditText)view;
            String stw = edTxt.getText().toString();
            // When the current text counts as a custom e-mail type, the field is made typable, so
            // focusing it edits the text instead of reopening the selector.
            if (TypeStruct.Lists.checkStringToOtherType(
                    stw,
                    _activity,
                    TypeStruct.Lists.emails
            )) {
                edTxt.setInputType(InputType.TYPE_CLASS_TEXT);
            }

            // Gaining focus on a type field that is still non-editable opens the selector, just as
            // a click does.
            if (hasFocus && edTxt.getInputType() == InputType.TYPE_NULL) {
                new DialogTypeSelector(_ui, edTxt, TypeStruct.Lists.emails).show();
            }
        }
    }
    /*
     * Методы классы
     */

    public void reFillList() {
        // Focus is cleared on each old editor before its view is removed.
        for(EditText et : _editTextElements) {
            et.clearFocus();
        }
        _editTextElements.clear();
        _linLay.removeAllViews();

        for (int i = 0; i < _dataObj.getEmails().size(); i++) {
            addView(i);
        }
    }

    /**
     * rowsNumber is the list index, and it is passed to the radio, both editors and the delete
     * button so that each handler can find the TypeStruct.
     */
    private void addView(int rowsNumber) {
        TypeStruct ts = _dataObj.getEmails().get(rowsNumber);
        // включает тип и значение
        LinearLayout linLay = _ui.createLinearLayout(
                Anims.makeBackgroundForItemInAdapters(Graphics.pxFromDp(_activity, 4) ),
                0, Gravity.START | Gravity.CENTER_VERTICAL,
                -1,
                -2,
                -1, -1, 0,
                Graphics.pxFromDp(_activity, 3),
                0, 0, Graphics.pxFromDp(_activity, 5),
                0, Graphics.pxFromDp(_activity, 5),
                0
        );
        _linLay.addView(linLay);
        linLay.addView(_ui.createCheckedRadioButton(
                rowsNumber, Anims.makeBackgroundForRadio(),
                rowsNumber == _dataObj.getDefaultEmail(), true, -1,
                this,
                RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT,
                0, 0, 0, 0, 0, 0, 0, 0
        ));

        // The type field starts with TYPE_NULL input, so no keyboard opens and a tap goes to the
        // selector dialog.
        EditText editTextType = _ui.createClickEditText(
                cutString(ts.type, true),
                "typeClick",
                String.valueOf(rowsNumber),
                InputType.TYPE_NULL,
                _activity.getResources().getText(R.string.phoneTypeHint),
                -1,
                Anims.makeBackgroundForEditTextInAdapters(Graphics.pxFromDp(_activity, 4)),
                _tm.colorDataMark,
                2,
                18f,
                2,
                _tm.colorHint,
                2f,
                null, this,
                this,
                Graphics.pxFromDp(_activity, 108), LinearLayout.LayoutParams.WRAP_CONTENT,
                Graphics.pxFromDp(_activity, 5),
                0,
                Graphics.pxFromDp(_activity, 5),
                0,
                Graphics.pxFromDp(_activity, 5),
                0,
                Graphics.pxFromDp(_activity, 5),
                0
        );
        editTextType.addTextChangedListener(
                new MyTextWatcher(editTextType, true));
        linLay.addView(editTextType);
        _editTextElements.add(editTextType);

        // "typeDataClick" has no case in onClick, so a tap on the address only edits it, and the
        // watcher writes the change back.
        EditText editTextValue = _ui.createClickEditText(
                cutString(ts.typedata, false),
                "typeDataClick",
                String.valueOf(rowsNumber),
                InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                _activity.getResources().getText(R.string.emailHint),
                -1,
                Anims.makeBackgroundForEditTextInAdapters(Graphics.pxFromDp(_activity, 4)),
                _tm.colorDataLook,
                2,
                18f,
                2,
                _tm.colorHint,
                1f,
                null,
                this,
                this,
                Graphics.pxFromDp(_activity, 144), LinearLayout.LayoutParams.WRAP_CONTENT,
                0, 0,
                Graphics.pxFromDp(_activity, 5),
                0,
                Graphics.pxFromDp(_activity, 5),
                0,
                Graphics.pxFromDp(_activity, 5),
                0
        );
        editTextValue.addTextChangedListener(new MyTextWatcher(editTextValue, false));
        linLay.addView(editTextValue);
        _editTextElements.add(editTextValue);

        // The delete button acts at once, with no confirmation dialog.
        Button btn = _ui.createClickButton(
                _activity.getResources().getText(R.string.delPhoneBtn).toString(),
                "deleteLine",
                "",
                String.valueOf(rowsNumber),
                "",
                "",
                "",
                null,
                _tm.colorButtonTextAdapter,
                14f,
                0,
                Anims.makeBackgroundTranspToGray(),
                3f,
                this,
                Graphics.pxFromDp(_activity, 108), LinearLayout.LayoutParams.WRAP_CONTENT,
                0, 0, 0, 0, 0, 0, 0, 0);
        linLay.addView(btn);
    }

    /**
     * The type text is capped at 30 characters and the address at 100; e.g. a 120-character
     * address keeps its first 100.
     */
    private String cutString(String str, boolean isTypeField) {
        if (str.length() > 0) {
            if (isTypeField) {
                if (str.length() > 30) {
                    str = str.substring(0, 30);
                }
            } else {
                if (str.length() > 100) {
                    str = str.substring(0, 100);
                }
            }
        }
        return str;
    }
    /*
     * Внутреннии классы
     */

    private class MyTextWatcher implements TextWatcher {

        private View _view;
        private Boolean _isType;

        private MyTextWatcher(View v, Boolean isType) {
            this._view = v;
            this._isType = isType;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence cs, int start, int before, int count) {
            // When the type text equals the te_other string, the field becomes typable, the cursor
            // moves to the end and the keyboard opens; clearing the field sets TYPE_NULL again, so
            // the next tap reopens the selector.
            if (_isType) {
                EditText et = (EditText)_view;
                if (et.getText().toString().equals(_activity.getResources().getString(R.string.te_other))) {
                    et.setInputType(InputType.TYPE_CLASS_TEXT);
                    et.setSelection(et.getText().toString().length());
                    KeyboardWorker.showKeyboard(_activity, et);
                }
                if (et.getText().toString().equals("")) {
                    et.setInputType(InputType.TYPE_NULL);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // ro.data holds this row's index as a string.
            ReferObject ro = (ReferObject)_view.getTag();
            int lenSTW = editable.toString().length();
            String str = cutString(editable.toString(), _isType);
            if (_isType) {
                // Over-long text is cut and put back in the field; setText runs this watcher again
                // with the cut text, and that pass stores it, so this watcher only stores text
                // within the limit.
                if (lenSTW > str.length()) {
                    ((EditText)_view).setText(str);
                    ((EditText)_view).setSelection(str.length());
                    _ui.toast(_activity.getResources().getString(R.string.warn_long_length),
                            false);
                } else {
                    _dataObj.getEmails().get(Integer.parseInt(ro.data)).type = str;
                }
            } else {
                // The address follows the same cut-and-store rule, with its 100-character limit.
                if (lenSTW > str.length()) {
                    ((EditText)_view).setText(str);
                    ((EditText)_view).setSelection(str.length());
                    _ui.toast(_activity.getResources().getString(R.string.warn_long_length),
                            false);
                } else {
                    _dataObj.getEmails().get(Integer.parseInt(ro.data)).typedata = str;
                }
            }
        }
    }
}
