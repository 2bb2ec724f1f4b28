/*
 * Shows a single-line text entry dialog with an optional logo, a title, a length-limited EditText
 * and two stacked buttons, Save and Close. Callers optionally attach IButton handlers, then call
 * show(), which rebuilds the layout and replaces _editText each time. A tap on either button
 * arrives in onClick through the view's String tag. onClick hides the keyboard, passes the current
 * text (for Save) or null (for Close) to the handler and closes the dialog. MyTextWatcher
 * truncates input beyond _maxLength, rewrites the field and shows a toast. A guard flag stops the
 * watcher from reacting to its own rewrite.
 */
package ru.elrotia.secretar.secretaryguide.form_classes;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import ru.elrotia.secretar.secretaryguide.R;
import ru.elrotia.secretar.secretaryguide.help_classes.Anims;
import ru.elrotia.secretar.secretaryguide.help_classes.Graphics;
import ru.elrotia.secretar.secretaryguide.help_classes.KeyboardWorker;
import ru.elrotia.secretar.secretaryguide.ui.UIElementWorker;

/**
 * диалог ввода текста
 */
public class DialogFieldEditUniverse extends AppDialog implements View.OnClickListener{
    // текст в поле ввода
    private String _editTextText;
    // подсказка в поле ввода
    private String _editTextHint;
    // зхначек
    private Integer _logoResourceId;
    // заголовок
    private String _title;
    // тип поля ввода
    private Integer _editTextInputType;

    // ограничение по количеству значений в поле ввода
    private int _maxLength;

    // кнопка "сохранить"
    private IButton _buttonSave;
    // обработчик кнопки "сохранить"
    public void setButtonSaveListener(IButton action){
        // Optional. Without it, Save only hides the keyboard and closes, and the button shows the
        // default "save" string.
        this._buttonSave = action;
    }

    // кнопка закрыть
    private IButton _buttonCancel;
    // обработчик кнопки "закрыть"
    public void setButtonCancelListener(IButton action){
        // Optional. Without it, the button shows the default "close" string.
        this._buttonCancel = action;
    }

    // поле ввода
    private EditText _editText;

    /**
     * Supplies both the click action and the caption. If getButtonName returns null, the dialog
     * falls back to the default resource string.
     */
    public interface IButton {
        /** при нажатии кнопки
         * @param edText(String) текст в текстовом поле ввода или null); можно null, если это кнопка "закрыть"*/
        void onClick(String edText);
        String getButtonName();// возвращает название кнопки
    }

    /**
     * maxLength is unboxed into an int field, so passing null throws NullPointerException here.
     * editTextInputType is unboxed later, when show() builds the field.
     */
    public DialogFieldEditUniverse(UIElementWorker ui, String editTextText, Integer maxLength, Integer logoResourceId, String title, String editTextHint, Integer editTextInputType) {
        super(ui);
        this._editTextText = editTextText;
        this._maxLength = maxLength;
        this._logoResourceId = logoResourceId;
        this._title = title;
        this._editTextHint = editTextHint;
        this._editTextInputType = editTextInputType;
    }

    // нажата кнопка
    @Override
    public void onClick(View view) {
        // Taps on untagged views are ignored.
        if (view.getTag() == null) return;// ничего не выбрано

        // The tag must be a String. It carries the type passed to createButton: "save" or "close".
        // Any other string matches no case, and the dialog stays open.
        String typeBtn = ((String) view.getTag());
        switch (typeBtn){
            case "save":// нажата кнопка сохранить
                // The keyboard is hidden before the handler runs and before close(), so it does
                // not stay up after the dialog disappears.
                KeyboardWorker.hideKeyboard(this._activity);
                if(_buttonSave != null) _buttonSave.onClick(this._editText.getText().toString());
                super.close();
                break;
            case "close":// нажата кнопка закрыть
                KeyboardWorker.hideKeyboard(this._activity);
                // Close always passes null rather than the typed text.
                if(_buttonCancel != null) _buttonCancel.onClick(null);
                super.close();
                break;
        }
    }

    @Override
    public void show() {
        // Sets the show animation's Y translation offset to 50 before the content is attached and
        // the dialog shown.
        super.setAnimationTranslationOffsetY(50);
        super.setContent(createContent());

        super.show();
    }

    /**формирование самого диалога*/
    private LinearLayout createContent(){
        int[] wh = Graphics.getDisplayWidthHeightPx(this._activity);
        double ddw = 0.7;
        // Uses a narrower ratio when the display is at least as wide as it is tall. For example,
        // 1080x1920 gives 0.7*1080 = 756 px, and 1920x1080 gives 0.4*1920 = 768 px.
        if(wh[0] >= wh[1]) ddw = 0.4;
        int dialogW = (int)(wh[0] * ddw);

        // ширина диалога
        LinearLayout linLayContent = super._ui.createLinearLayout(
                0, LinearLayout.VERTICAL, Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                dialogW, ViewGroup.LayoutParams.WRAP_CONTENT,
                0, 0, 0,0, 0, 0,
                Graphics.pxFromDp(super._activity, 5),  Graphics.pxFromDp(super._activity, 5),  Graphics.pxFromDp(super._activity, 5),  Graphics.pxFromDp(super._activity, 5));

        // ---------строка с лого, заголовком
        LinearLayout linLayHeader = super._ui.createLinearLayout(
                0, LinearLayout.HORIZONTAL, Gravity.CENTER,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                0, 0, 0, 0, 0, 0,
                0,  Graphics.pxFromDp(super._activity, 3),  0,  Graphics.pxFromDp(super._activity, 3));
        linLayContent.addView(linLayHeader);

        // логотип
        if(this._logoResourceId != null) {
            ImageView img = super._ui.createImageView(
                    this._logoResourceId, true, ImageView.ScaleType.FIT_CENTER, -1,
                    Graphics.pxFromDp(super._activity, 30), Graphics.pxFromDp(super._activity, 30),
                    0, 0, 0, 0, 0, 0, 0, 0);
            linLayHeader.addView(img);
        }

        // заголовок
        TextView  mHeaderTextView = super._ui.createTextView(
                this._title, super._tm.colorDataMark,  18f,
                1, TextView.TEXT_ALIGNMENT_CENTER, -1, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                0, Integer.MAX_VALUE, 0, 0, 0, 0,  0,  0,  0, 0);
        linLayHeader.addView(mHeaderTextView);
        // ---------строка с лого, заголовком

        linLayContent.addView(createDash());// разделительная полоса

        // прокручиваемая область с полем ввода
        ScrollView scrollView = super._ui.createScrollView(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, View.SCROLLBARS_INSIDE_OVERLAY);
        linLayContent.addView(scrollView);

        LinearLayout linLayScrollView = super._ui.createLinearLayout(
                0, LinearLayout.VERTICAL,
                Gravity.TOP, ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.WRAP_CONTENT,
                0, 0, 0, 0, 0, 0, 0,
                Graphics.pxFromDp(super._activity, 5), 0,  Graphics.pxFromDp(super._activity, 10));
        scrollView.addView(linLayScrollView);

        // поле вводав текста
        this._editText = createEditTextField(this._editTextText, this._editTextHint, this._maxLength, this._editTextInputType);
        // установка горячей клавиши enter на клавиатуре
        this._editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // установка фокуса ввода
        this._editText.setFocusableInTouchMode(true);
        // Focus is requested while the field is built, so it is the focused view once the dialog
        // appears.
        this._editText.requestFocus();

        // Consumes only the key-down of Back and returns false for every other key, so normal
        // typing still reaches the field.
        this._editText.setOnKeyListener((v, keyCode, event) -> {
            int action = event.getAction();
            if(action == KeyEvent.ACTION_DOWN){
                if(keyCode == KeyEvent.KEYCODE_BACK) {
                    // Back closes the dialog directly. It neither calls the Close handler nor
                    // hides the keyboard.
                    super.close();
                    return true;
                }
            }
            return false;
        });

        linLayScrollView.addView(this._editText);
        // поле вводав текста


        linLayContent.addView(createDash());// разделительная полоса

        // кнопки
        LinearLayout linLayFooters = super._ui.createLinearLayout(
                0, LinearLayout.VERTICAL, Gravity.CENTER,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                0, 0, 0, 0, 0, 0, 0,0, 0, 0);
        linLayContent.addView(linLayFooters);

        // сохранить
        String buttonSaveText = this._buttonSave == null ? this._activity.getResources().getString(R.string.save) : this._buttonSave.getButtonName();
        if(buttonSaveText == null) buttonSaveText = this._activity.getResources().getString(R.string.save);
        // Both buttons are dialogW wide and stacked vertically, because the footer layout is
        // VERTICAL.
        LinearLayout linLaySave = createButton("save", buttonSaveText, dialogW);
        linLayFooters.addView(linLaySave);

        // закрыть
        String buttonCloseText = this._buttonCancel == null ? this._activity.getResources().getString(R.string.close) : this._buttonCancel.getButtonName();
        if(buttonCloseText == null) buttonCloseText = this._activity.getResources().getString(R.string.close);
        LinearLayout linLayClose = createButton("close", buttonCloseText, dialogW);
        linLayFooters.addView(linLayClose);
        // кнопки

        return linLayContent;
    }

    /** кнока
     * @param type тип кнопки
     * @param title название кнопки
     * @return кнока*/
    private LinearLayout createButton(String type,  String title, int dialogW){
        // type becomes the view's tag that onClick switches on, and this dialog is the click
        // listener.
        LinearLayout linLayBtn = super._ui.createClickLinearLayout(
                type, Anims.makeBackgroundTranspToGray(),
                0, Gravity.CENTER, -1f, -1f,
                this, dialogW, ViewGroup.LayoutParams.WRAP_CONTENT,
                0, 0, 0, 0,
                0,  0,  0,  0);

        TextView btnTextView = super._ui.createTextView(
                title, super._tm.colorDataMark, 16f,
                0, TextView.TEXT_ALIGNMENT_CENTER,
                -1, ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER, Integer.MAX_VALUE, 0, 0, 0, 0,
                Graphics.pxFromDp(super._activity, 10),  Graphics.pxFromDp(super._activity, 10),
                Graphics.pxFromDp(super._activity, 10),  Graphics.pxFromDp(super._activity, 10));
        linLayBtn.addView(btnTextView);

        return linLayBtn;
    }

    /** разделительная полоса
     * @return разделительная полоса*/
    private LinearLayout createDash(){
        LinearLayout linLay = super._ui.createLinearLayout(
                super._tm.colorDash, LinearLayout.VERTICAL, Gravity.NO_GRAVITY,
                ViewGroup.LayoutParams.MATCH_PARENT, Graphics.pxFromDp(super._activity, 1), 0, 0,
                0, Graphics.pxFromDp(super._activity, 2),  0,  Graphics.pxFromDp(super._activity, 5),  0, 0, 0, 0);
        return linLay;
    }

    /** поле ввода
     * @param text текст
     * @param hint подсказка
     * @param maxLength ограничение по количеству значений в поле ввода
     * @param inputType тип поля ввода
     * @return возвращает поле ввода*/
    private EditText createEditTextField(String text, String hint, int maxLength, int inputType){
        EditText editText = super._ui.createEditText(text, "", inputType, hint, super._tm.colorBackground, super._tm.colorDataLook, 2, 18,
                EditText.TEXT_ALIGNMENT_TEXT_START,  ViewGroup.LayoutParams.MATCH_PARENT,  Graphics.pxFromDp(super._activity, 30),
                0, 0, 0,  Graphics.pxFromDp(super._activity, 5), Graphics.pxFromDp(super._activity, 5), 0,
                Graphics.pxFromDp(super._activity, 5), 0, null);

        // Each created field gets its own watcher, bound to that field and its length limit.
        editText.addTextChangedListener(new MyTextWatcher(editText, maxLength));

        return editText;
    }

    // --------- обработчик изменения текста в поле ввода
    /** ограничение по количеству значений в поле ввода
     * на вход: mView - поле ввода; maxLength - максимальное количество символов,
     * которое надно ограничить
     * на выходе: void*/
    private class MyTextWatcher implements TextWatcher {
        private EditText _editText;
        private int _maxLength;
        /**
         * Set just before the watcher rewrites the text itself. setText fires afterTextChanged
         * again synchronously, and this flag makes that nested call return at once.
         */
        private boolean _disableEventOnce = false;

        private MyTextWatcher(EditText editText, int maxLength) {
            this._editText = editText;
            this._maxLength = maxLength;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Swallows exactly one callback, the one caused by the watcher's own setText, then
            // resets so that real edits are checked again.
            if(_disableEventOnce) {
                _disableEventOnce = false;
                return;
            }
            String initText = editable.toString();
            // исходная длина значения в поле ввода
            int lenStr = initText.length();

            // With maxLength 10, pasting a 14-character string yields its first 10 characters, and
            // lenStr 14 > 10 triggers the rewrite below.
            String blockText = this.cutString(initText, this._maxLength);

            // The text is rewritten only when something was cut. This moves the cursor to the end.
            if(lenStr > blockText.length()) {
                // The flag must be set before setText. Otherwise the nested callback would check
                // the text again and could show a second toast.
                _disableEventOnce = true;
                _editText.setText(blockText);
                _editText.setSelection(blockText.length());
            }

            // The toast appears only when characters were actually removed, that is, once per
            // over-long edit.
            if(lenStr >  blockText.length())
                _ui.toast(_activity.getResources().getString(R.string.warn_long_length), false);
        }

        /** ограничение строки по длине
         * @param strVal строка для обработки
         * @param maxLenStr максимально допустимая длина строки
         * @return обрезанная строка*/
        private String cutString(String strVal, int maxLenStr){
            String blockText = strVal;
            // The text is returned unchanged when it fits. With maxLenStr 0, any non-empty text
            // becomes the empty string.
            if(strVal.length() > 0 && strVal.length() > maxLenStr) {
                blockText = strVal.substring(0, maxLenStr);
            }
            return blockText;
        }
    }
}
