/*
 * Builds and shows a modal list of action rows, each with an icon and text, under a logo-and-title
 * header, followed by a Cancel row. Callers register ButtonAction items with addButtonAction and a
 * listener with setOnClickListener, then call show(). show() rebuilds the whole view tree from the
 * current _buttons list on every call. Every row and the Cancel row route taps back to this
 * dialog's onClick. onClick reads the ReferObject tag to tell an action row from Cancel, forwards
 * the chosen row's typeBtn to the listener and closes the dialog.
 */
package ru.elrotia.secretar.secretaryguide.form_classes;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.elrotia.secretar.secretaryguide.R;
import ru.elrotia.secretar.secretaryguide.help_classes.Anims;
import ru.elrotia.secretar.secretaryguide.help_classes.DLog;
import ru.elrotia.secretar.secretaryguide.help_classes.Graphics;
import ru.elrotia.secretar.secretaryguide.help_classes.LogTypes;
import ru.elrotia.secretar.secretaryguide.struct_classes.ReferObject;
import ru.elrotia.secretar.secretaryguide.ui.UIElementWorker;

/**
 * Диалог выбора действий
 */
public class DialogActionsUniverse extends AppDialog implements View.OnClickListener {
    /**
     * Receives the typeBtn string of the tapped action row's ReferObject tag. It is called before
     * the dialog closes.
     */
    public interface IClick{
        /** при выборе действия
         * @param code код действия*/
        void onClick(String code);
    }

    /**
     * May stay null. In that case a tapped action row only logs an error and still closes the
     * dialog.
     */
    private IClick _action;

    /** уставновить действие при нажатии на кнопку
     * @param action действие*/
    public void setOnClickListener(IClick action){
        this._action = action;
    }

    /** элемент-описание одного действия в диалоге*/
    public static class ButtonAction{
        // код действия
        private String _code;
        public String getCode() { return _code; }
        public void setCode(String value) { _code = value; }

        // изображение кнопки
        private int _imageResId;
        public int getImageResId() { return _imageResId; }
        public void setImageResId(int value) { _imageResId = value; }

        // текст
        private String _text;
        public String getText() { return _text; }
        public void setText(String value) { _text = value; }

        /**
         * Values are read through the getters only when createContent builds the rows, so setters
         * called after show() take effect only on the next show().
         */
        public ButtonAction(String code, int imageResId, String text){
            this._code = code;
            this._imageResId = imageResId;
            this._text = text;
        }
    }

    // Массив со списком кнопок
    private List<ButtonAction> _buttons = new ArrayList<>();
    // Заголовок диалога
    private String _title;

    public DialogActionsUniverse(UIElementWorker ui, String title) {
        super(ui);
        this._title = title;
    }

    /** добавить элемент действия
     * @param action элемент действия*/
    public void addButtonAction(ButtonAction action){
        // Rows appear in the order they were added. Nothing is deduplicated, so the same action
        // added twice shows two rows.
        _buttons.add(action);
    }

    @Override
    public void onClick(View view) {
        // Views without a tag are ignored and the dialog stays open.
        if (view.getTag() == null) return;// ничего не выбрано
        // Every tagged view that reaches here must carry a ReferObject, or the cast throws
        // ClassCastException.
        ReferObject rObj = (ReferObject) view.getTag();

        if(rObj.type.equals("action")){// нажата кнопка выбора действия из списка
            // The listener runs before close(), so it still sees the dialog as open.
            if(this._action != null) this._action.onClick(rObj.typeBtn);
            else DLog.l(LogTypes.ERR, getClass().getSimpleName(), "onClick", "1", "Не установлен обработчик события в переменной _action", null);
            super.close();
        }else if(rObj.type.equals("close")){// нажата кнопка "Отмена"
            // Cancel closes the dialog without calling the listener.
            super.close();
        }
    }

    @Override
    public void show() {
        // The content is built anew on each show(), so the layout always reflects the current
        // _buttons list.
        super.setContent(createContent());
        super.show();
    }

    /** формирование самого диалога*/
    private LinearLayout createContent(){
        // ширина диалога
        int[] wh = Graphics.getDisplayWidthHeightPx(this._activity);
        // Multiplying before dividing keeps integer precision: a 1080 px wide display gives 1080*7
        // = 7560, and 7560/10 = 756 px.
        int dialogW = wh[0] * 7 / 10;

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
        ImageView img = super._ui.createImageView(
                R.drawable.ic_logo, true, ImageView.ScaleType.FIT_CENTER, -1,
                Graphics.pxFromDp(super._activity, 30), Graphics.pxFromDp(super._activity, 30),
                0, 0, 0, 0, 0, 0, 0, 0);
        linLayHeader.addView(img);

        // заголовок
        TextView  mHeaderTextView = super._ui.createTextView(
                this._title, super._tm.colorDataMark,  16f,
                1, TextView.TEXT_ALIGNMENT_CENTER, -1, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                0, Integer.MAX_VALUE, 0, 0, 0, 0,  Graphics.pxFromDp(super._activity, 5),  0,  Graphics.pxFromDp(super._activity, 10), 0);
        linLayHeader.addView(mHeaderTextView);
        // ---------строка с лого, заголовком

        linLayContent.addView(createDash());// разделительная полоса

        // The scroll area defaults to half the screen height. With at most four buttons it is
        // sized to fit them instead, at 44 dp per button plus 20 dp. For example, 3 buttons give
        // pxFromDp(132) + pxFromDp(20). With 0 buttons only the 20 dp remains.
        int dbtnCount = _buttons.size();
        int viewHeight;
        final int screenHeight = wh[1];// высота экрана
        viewHeight = screenHeight / 2;
        int ddp = 4;// если у нас меньше ddp кнопок, то высота зависит от числа
        int btnHeight = 44;// высота кнопки
        if(dbtnCount <= ddp){// если у нас меньше ddp кнопок, то высота зависит от числа
            viewHeight = Graphics.pxFromDp(super._activity, btnHeight * dbtnCount) + Graphics.pxFromDp(super._activity, 20);
        }
        // прокручиваемый список кнопок действий
        ScrollView scrollView = super._ui.createScrollView(
                ViewGroup.LayoutParams.MATCH_PARENT, viewHeight, View.SCROLLBARS_INSIDE_OVERLAY);
        // A ScrollView takes a single direct child, so every row goes into linLayScrollView rather
        // than into the scroll view itself.
        linLayContent.addView(scrollView);

        LinearLayout linLayScrollView = super._ui.createLinearLayout(
                0, LinearLayout.VERTICAL,
                Gravity.TOP, ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.WRAP_CONTENT,
                0, 0, 0, 0, 0, 0, 0,
                Graphics.pxFromDp(super._activity, 5), 0,  Graphics.pxFromDp(super._activity, 10));
        scrollView.addView(linLayScrollView);

        // список кнопок
        for(ButtonAction bt: this._buttons){
            // Each row is created with type "action", the action code and this dialog as click
            // listener. That is what lets onClick recognise it through the ReferObject tag.
            LinearLayout linLayItem = createButton("action", bt.getCode(), bt.getImageResId(), bt.getText());
            linLayScrollView.addView(linLayItem);
        }
        // список кнопок

        linLayContent.addView(createDash());// разделительная полоса

        // кнопка Отмена
        LinearLayout linLayFooters = super._ui.createLinearLayout(
                0, LinearLayout.VERTICAL, Gravity.NO_GRAVITY,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                0, 0, 0, 0, 0, 0, 0,0, 0, 0);
        linLayContent.addView(linLayFooters);

        // The Cancel row is built with "close" and this dialog as listener, matching the "close"
        // branch in onClick.
        TextView btnTextView = super._ui.createClickTextView(
                super._activity.getResources().getString(R.string.dialog_confirm_btn_cancel),
                "", "close", "", Anims.makeBackgroundTranspToGray(), super._tm.colorDataMark, 16f,
                0, TextView.TEXT_ALIGNMENT_CENTER,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER, Integer.MAX_VALUE, -1,
                this, 0, 0, 0, 0,
                Graphics.pxFromDp(super._activity, 10),  Graphics.pxFromDp(super._activity, 10),  Graphics.pxFromDp(super._activity, 10),  Graphics.pxFromDp(super._activity, 10));
        linLayFooters.addView(btnTextView);

        return linLayContent;
    }

    /**
     * строка с кнопкой
     * @param type тип кнопки
     * @param hashTag hash тэг кнопки
     * @param iconResId картинка кнопки
     * @param btnText текст кнопки
     * @return строка с кнопкой*/
    private LinearLayout createButton(String type, String hashTag, int iconResId, String btnText){
        // строка с сылкой
        LinearLayout linLayLink = super._ui.createClickLinearLayout(
                hashTag, type, "", "", "", "", null,
                Anims.makeBackgroundTranspToGray(), 0, Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                0, 0,this, 0, 0, 0, 0,
                Graphics.pxFromDp(super._activity, 10),  Graphics.pxFromDp(super._activity, 2),  0,  Graphics.pxFromDp(super._activity, 2));

        // изображение кнопки
        ImageView img = super._ui.createImageView(
                iconResId, true, ImageView.ScaleType.FIT_CENTER, -1,
                Graphics.pxFromDp(super._activity, 30), Graphics.pxFromDp(super._activity, 30),
                Graphics.pxFromDp(super._activity, 5), Graphics.pxFromDp(super._activity, 5),
                Graphics.pxFromDp(super._activity, 5), Graphics.pxFromDp(super._activity, 5),
                0, 0, 0, 0);
        linLayLink.addView(img);

        // текст кнопки
        TextView btnTextView = super._ui.createTextView(
                btnText, super._tm.colorText, 16f, 0,
                TextView.TEXT_ALIGNMENT_TEXT_START, -1, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                0, Integer.MAX_VALUE, 0, 0, 0, 0,
                Graphics.pxFromDp(super._activity, 10),  Graphics.pxFromDp(super._activity, 10),
                Graphics.pxFromDp(super._activity, 10),  Graphics.pxFromDp(super._activity, 10));
        linLayLink.addView(btnTextView);

        return linLayLink;
    }

    /**
     * разделительная полоса
     * @return разделительная полоса*/
    private LinearLayout createDash(){
        LinearLayout linLay = super._ui.createLinearLayout(
                super._tm.colorDash, LinearLayout.VERTICAL, Gravity.NO_GRAVITY,
                ViewGroup.LayoutParams.MATCH_PARENT, Graphics.pxFromDp(super._activity, 1), 0, 0,
                0, Graphics.pxFromDp(super._activity, 2),  0,  Graphics.pxFromDp(super._activity, 5),  0, 0, 0, 0);
        return  linLay;
    }
}
