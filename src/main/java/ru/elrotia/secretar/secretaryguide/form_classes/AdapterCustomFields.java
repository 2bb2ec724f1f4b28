/*
 * Builds an editable row for each custom field of a data object inside a linear layout, and keeps
 * that list in step with the user's edits. reFillList removes every view and recreates one row per
 * TypeStruct from getCustomFields(). Each row has a label, a counter of remaining characters, up,
 * down and more-actions buttons, and a multi-line editor. The buttons and the editor carry their
 * row's list index in their tags. onClick reorders, renames or deletes entries in the list and
 * then rebuilds, so the tag indices match the new order. A text watcher caps the value at 500
 * characters and writes it back into typedata.
 */
package ru.elrotia.secretar.secretaryguide.form_classes;

import android.app.Activity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import ru.elrotia.secretar.secretaryguide.R;
import ru.elrotia.secretar.secretaryguide.help_classes.Anims;
import ru.elrotia.secretar.secretaryguide.help_classes.Constants;
import ru.elrotia.secretar.secretaryguide.help_classes.Graphics;
import ru.elrotia.secretar.secretaryguide.struct_classes.IDataForAdapters;
import ru.elrotia.secretar.secretaryguide.struct_classes.ReferObject;
import ru.elrotia.secretar.secretaryguide.struct_classes.TypeStruct;
import ru.elrotia.secretar.secretaryguide.ui.ThemeWorker;
import ru.elrotia.secretar.secretaryguide.ui.UIElementWorker;

/**
 * One instance is the click listener for every row button it creates, and it chooses the action
 * from the typeBtn of the button's ReferObject tag.
 */
public class AdapterCustomFields implements View.OnClickListener {
    private Activity _activity;
    /**
     * The theme is read once, when the adapter is created, and every row takes its icons and
     * colors from it.
     */
    private ThemeWorker.Theme _tm = Constants.tw.tm();
    private IDataForAdapters _dataObj;
    private LinearLayout _linLay;
    private UIElementWorker _ui;

    /**
     * Nothing is drawn here; reFillList must be called to build the rows from dataObj into linLay.
     */
    public AdapterCustomFields(UIElementWorker ui, IDataForAdapters dataObj, LinearLayout linLay) {
        this._ui = ui;
        this._activity = ui.getActivity();
        this._linLay = linLay;
        this._dataObj = dataObj;
    }

    @Override
    public void onClick(View v) {
        // Views without a tag are ignored; otherwise the tag is cast to ReferObject, whose data
        // holds the row index as a decimal string.
        if (v.getTag() == null) {
            return;
        }
        String typeBtn = ((ReferObject)v.getTag()).typeBtn;

        switch (typeBtn) {
            case "up":
                // расписываем код для перемещения доп поля наверх
                int indexUp = Integer.parseInt(((ReferObject)v.getTag()).data);
                // The first row has nothing above it, so it stays where it is.
                if (indexUp == 0) {
                    return;
                }
                // Removing the item and reinserting it one slot earlier swaps it with the row
                // above; e.g. index 2 of [a,b,c] gives [a,c,b].
                TypeStruct tsUp = _dataObj.getCustomFields().remove(indexUp);
                _dataObj.getCustomFields().add(indexUp - 1, tsUp);
                ((ReferObject)v.getTag()).data = Integer.toString(indexUp - 1);

                // Rebuilding gives every row's buttons tags that match the new order.
                reFillList();
                break;
            case "down":
                // расписываем код для перемещения доп поля вниз
                int indexDown = Integer.parseInt(((ReferObject)v.getTag()).data);

                // The last row, at index size-1, cannot move further down.
                if (indexDown >= _dataObj.getCustomFields().size() - 1) {
                    return;
                }

                TypeStruct tsDown = _dataObj.getCustomFields().remove(indexDown);
                // After the removal the list is one shorter, so when the target slot equals the
                // new size the item is appended; e.g. size 3, index 1: after removal size is 2,
                // the target 2 equals it, so the item goes to the end.
                if (indexDown + 1 >= _dataObj.getCustomFields().size()) {
                    _dataObj.getCustomFields().add(tsDown);
                } else {
                    _dataObj.getCustomFields().add(indexDown + 1, tsDown);
                }
                ((ReferObject)v.getTag()).data = Integer.toString(indexDown + 1);

                reFillList();
                break;
            case "more_actions":
                // расписываем код для вызова меню действий с доп. полем
                PopupMenu itemMenu = new PopupMenu(_activity, v);
                itemMenu.getMenu()
                        .add(0, 1, 1, _activity.getResources()
                                .getString(R.string.to_rename));
                itemMenu.getMenu()
                        .add(0, 2, 2, _activity.getResources()
                                .getString(R.string.to_delete));
                itemMenu.setOnMenuItemClickListener(item -> {
                    int id = item.getItemId();
                    if (id == 1) {
                        ReferObject ro = (ReferObject)v.getTag();
                        // The row index is read when the menu item is chosen, and ts is the list
                        // element itself, so a rename changes that entry in place.
                        TypeStruct ts = _dataObj.getCustomFields().get(Integer.parseInt(ro.data));
                        DialogFieldEditUniverse dialog = new DialogFieldEditUniverse(
                                _ui,
                                ts.type,
                                30,
                                _tm.icCustomFieldRename,
                                _activity.getResources()
                                        .getString(R.string.dialog_rename_customfield_title),
                                _activity.getResources()
                                        .getString(R.string.hint_rename_customfield),
                                InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                        );
                        dialog.setButtonSaveListener(new DialogFieldEditUniverse.IButton() {
                            @Override
                            public String getButtonName() {
                                return null;
                            }

                            @Override
                            public void onClick(String currentString) {
                                // A blank or whitespace-only name is rejected with a toast and the
                                // old name stays; otherwise the trimmed name is stored and the
                                // rows are redrawn to show it.
                                if (currentString != null
                                        && !currentString.trim().equals("")) {
                                    ts.type = currentString.trim();
                                    reFillList();
                                } else {
                                    _ui.toast(_activity.getResources()
                                            .getString(R.string.err_rename_empty),
                                            false);
                                }
                            }
                        });
                        dialog.show();
                    } else if (id == 2) {
                        // удаляем доп. поле
                        ReferObject ro = (ReferObject)v.getTag();
                        DialogUniverse dialogConfirmDel = new DialogUniverse(
                                _ui,
                                _tm.icCustomFieldDel,
                                _activity.getResources().
                                        getString(R.string.dialog_confirm_additiondel_title),
                                _activity.getResources().
                                        getString(R.string.dialog_confirm_additiondel_content)
                        );
                        dialogConfirmDel.addCustomButton(new DialogUniverse.IButton() {
                            @Override
                            public String getButtonName() {
                                return _activity.getResources()
                                        .getString(R.string.dialog_confirm_additiondel_btn_delete);
                            }

                            @Override
                            public void onClick() {
                                // The index is parsed only when the confirm button is pressed, so
                                // nothing is removed unless the user confirms; the rows are
                                // rebuilt afterwards.
                                int index = Integer.parseInt(ro.data);
                                _dataObj.getCustomFields().remove(index);
                                reFillList();
                            }
                        });
                        dialogConfirmDel.show();
                    }
                    return false;
                });
                itemMenu.show();
                break;
        }
    }

    /**
     * All child views are removed and one row is created per custom field, in list order, so after
     * this call each row's position and tag index agree.
     */
    public void reFillList() {
        _linLay.removeAllViews();

        int dispWidth = Graphics.getDisplayWidthHeightPx(_activity)[0];
        // определяем ширину ссылочной кнопки
        int clickBtnWidth = Graphics.pxFromDp(_activity, 95);
        // This is the width left for the label and counter after 95 dp is set aside for the
        // buttons; e.g. a 1080 px display where 95 dp is 285 px leaves 795 px.
        int padLins = dispWidth
                - clickBtnWidth;
        for (int i = 0; i < _dataObj.getCustomFields().size(); i++) {
            createView(i, padLins);
        }
    }

    /**
     * A header line with the label, counter and three buttons comes first, and the editor is added
     * below it directly to the outer layout, so each field takes two children of _linLay.
     */
    private void createView(int index, int padLins) {
        TypeStruct ts = _dataObj.getCustomFields().get(index);
        LinearLayout linlin = _ui.createLinearLayout(
                0, 0, Gravity.CENTER_VERTICAL,
                -1, -2, 0, 0, 0,
                Graphics.pxFromDp(_activity, 5), Graphics.pxFromDp(_activity, 5),
                0, 0, 0,
                0, 0
        );
        _linLay.addView(linlin);

        // The label gets 70 percent of padLins and the counter 30 percent, by integer division;
        // with 795 px that is 556 px and 238 px.
        TextView tv = _ui.createTextView(
                ts.type,
                _tm.colorText,
                16f,
                1,
                2,
                -1,
                padLins * 7 / 10,
                -1, 0, 1,
                0, 0, 0, 0,
                Graphics.pxFromDp(_activity, 15),
                Graphics.pxFromDp(_activity, 3),
                Graphics.pxFromDp(_activity, 10),
                0
        );
        linlin.addView(tv);

        TextView textCounter = _ui.createTextView(
                "",
                _tm.colorHint,
                15f,
                0, 3,
                -1,
                padLins * 3 / 10,
                -2, 0, 1,
                0, 0, 0, 0,
                0, 0, Graphics.pxFromDp(_activity, 10), 0
        );
        linlin.addView(textCounter);

        // добавляем кнопки
        ImageView btnUp = createButton(_tm.icCustomFieldUp, "up", Integer.toString(index));
        linlin.addView(btnUp);

        ImageView btnDown = createButton(_tm.icCustomFieldDown, "down", Integer.toString(index));
        linlin.addView(btnDown);

        ImageView btnMoreActions = createButton(_tm.icCustomFieldMoreActions, "more_actions", Integer.toString(index));
        linlin.addView(btnMoreActions);

        EditText edTxt = _ui.createEditText(
                "",
                "",
                InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_FLAG_MULTI_LINE,
                "", _tm.colorBackgroundEdittext,
                _tm.colorDataLook,
                2,
                18f,
                2,
                -1,
                Graphics.pxFromDp(_activity, 30),
                Graphics.pxFromDp(_activity, 5),
                0,
                Graphics.pxFromDp(_activity, 5),
                0,
                Graphics.pxFromDp(_activity, 10),
                0,
                Graphics.pxFromDp(_activity, 10),
                0,
                null
        );
        // The editor's initial layout height is copied into its minimum height, which
        // setEditTextHeight then uses as the height of a single line.
        edTxt.setMinimumHeight(edTxt.getLayoutParams().height);
        // A stored value longer than 500 characters is shown cut to 500, but the list keeps the
        // long value until the user edits the field.
        String str = cutString(
                ts.typedata,
                500
        );
        edTxt.setText(str);
        // The Integer tag is the row index, which the watcher uses to find the TypeStruct it
        // updates.
        edTxt.setTag(index);

        // The counter shows how many characters remain; e.g. a 120-character value gives 380/500.
        String lengthCounter = (500 - str.length())
                + "/500"
        ;
        textCounter.setText(lengthCounter);

        // The watcher is attached after the initial setText, so loading the value neither triggers
        // it nor writes to the list.
        edTxt.addTextChangedListener(new MyTextWatcher(edTxt, textCounter));
        _linLay.addView(edTxt);

        // The editor is sized once here, and the watcher resizes it after each edit.
        setEditTextHeight(edTxt);
    }

    /**
     * The typeBtn and data given here are what onClick expects to find in the button's ReferObject
     * tag, so they must match its switch cases.
     */
    private ImageView createButton(int icon, String typeBtn, String data) {
        return _ui.createClickImageView(
                typeBtn,
                "",
                data,
                "",
                "",
                "",
                null,
                icon,
                Anims.makeBackgroundTranspToGray(),
                true,
                ImageView.ScaleType.CENTER_CROP,
                -1,
                this,
                Graphics.pxFromDp(_activity, 30),
                Graphics.pxFromDp(_activity, 30),
                0, 0, 0, 0, 0,
                0, 0, 0
        );
    }

    /**
     * The string comes back unchanged if it is empty or no longer than length; otherwise only its
     * first length characters are kept, e.g. 510 characters with length 500 keeps 500.
     */
    private String cutString(String str, int length) {
        if (str.length() > 0) {
            if (str.length() > length) {
                str = str.substring(0, length);
            }
        }
        return str;
    }

    /**
     * The editor's layout height is set to a base height times its line count, and a layout pass
     * is requested.
     */
    private void setEditTextHeight(EditText et) {
        int lineCount = 1;
        int textHeight;

        // getLineCount is zero before the view has been laid out, so the else branch counts the
        // line breaks in the text instead.
        if (et.getLineCount() >= 1) {
            lineCount = et.getLineCount();
            // A single line uses the minimum height copied in createView, while several lines use
            // the line height per line.
            if (lineCount == 1) {
                textHeight = et.getMinimumHeight();
            } else {
                textHeight = et.getLineHeight();
            }
        } else {
            if (et.getText() == null) {
                return;
            }
            String str = et.getText().toString();
            // The line count is the number of newlines plus one; e.g. "a\nb" has length 3, or 2
            // without newlines, so it counts as 2 lines.
            lineCount = str.length() - str.replace("\n","").length() + 1;
            if (lineCount > 1) {
                textHeight = et.getLineHeight();
            } else {
                // A single line keeps the current layout height.
                textHeight = et.getLayoutParams().height;
            }
        }

        // For one line the multiplier is 1, so the height is just the chosen base height.
        et.getLayoutParams().height = textHeight * lineCount;
        et.requestLayout();
    }

    /**
     * Each editor gets its own watcher, which keeps its height, the 500-character cap, the stored
     * value and the counter in step.
     */
    private class MyTextWatcher implements TextWatcher {

        private EditText _editText;
        private TextView _counter;

        private MyTextWatcher(EditText editText, TextView counter) {
            this._editText = editText;
            this._counter = counter;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // empty method
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // empty method
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The editor is resized first, so new or removed line breaks grow or shrink it.
            setEditTextHeight(_editText);
            int lenSTW = editable.toString().length();
            String str = cutString(
                    editable.toString(),
                    500
            );
            // Text over 500 characters is cut back and put in the field again; setText runs this
            // watcher again with the cut text, and that nested pass stores it, while the cursor
            // moves to the end and a warning toast appears.
            if (lenSTW > str.length()) {
                _editText.setText(str);
                _editText.setSelection(str.length());
                _ui.toast(_activity.getResources()
                        .getString(R.string.warn_additionDataLong),
                        false);
            } else {
                // The editor's tag, set in createView, is the row index, so the edit goes to that
                // field's typedata.
                _dataObj.getCustomFields()
                        .get((Integer)_editText.getTag())
                        .typedata = str;
            }

            if (_counter != null) {
                // The counter is based on the cut string, so it never shows a negative remainder.
                int charsLength = 500 - str.length();
                String lengthCounter = charsLength
                        + "/500"
                ;
                _counter.setText(lengthCounter);
            }
        }
    }
}
