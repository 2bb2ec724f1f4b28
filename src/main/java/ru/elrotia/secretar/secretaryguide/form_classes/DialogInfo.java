/*
 * Shows a caller-supplied View in a scrollable area under a logo-and-title header, with a single
 * close button at the bottom. show() rebuilds the layout on each call. It first detaches the
 * supplied view from whatever parent holds it, then places it in a new ScrollView of the
 * configured height. The close button routes its tap to onClick, which stores the ReferObject tag
 * and closes the dialog when the tag's typeBtn is "cancel".
 */
package ru.elrotia.secretar.secretaryguide.form_classes;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import ru.elrotia.secretar.secretaryguide.R;
import ru.elrotia.secretar.secretaryguide.help_classes.Anims;
import ru.elrotia.secretar.secretaryguide.help_classes.Graphics;
import ru.elrotia.secretar.secretaryguide.struct_classes.ReferObject;
import ru.elrotia.secretar.secretaryguide.ui.UIElementWorker;

/**
 * информационный диалог с произвольным содержимым*/
public class DialogInfo extends AppDialog implements View.OnClickListener{
    // Rодержимое диалога
    private View _view;
    // Высота диалога
    private int _height = ViewGroup.LayoutParams.WRAP_CONTENT;
    // Заголовок диалога
    private String _title;
    // Элемент с данными
    private ReferObject _rObj;

    /**
     * Any height other than -1 replaces the WRAP_CONTENT default. Because -1 equals
     * ViewGroup.LayoutParams.MATCH_PARENT, passing MATCH_PARENT also keeps WRAP_CONTENT.
     */
    public DialogInfo(UIElementWorker ui, String title, View view, int height) {
        super(ui);
        this._title = title;
        this._view = view;
        if(height != -1) this._height = height;
    }

    @Override
    public void onClick(View view) {
        // Untagged views are ignored. Tagged views must carry a ReferObject, or the cast throws
        // ClassCastException.
        if (view.getTag() == null) return;// ничего не выбрано
        _rObj = (ReferObject) view.getTag();

        // Only typeBtn "cancel", which the close button is built with, closes the dialog. Other
        // tags are stored in _rObj and otherwise ignored.
        if(_rObj.typeBtn.equals("cancel")){// нажата кнопка закрыть
            super.close();
        }
    }

    @Override
    public void show() {
        // The content is rebuilt on each show(), reusing the same supplied _view.
        super.setContent(createContent());
        super.show();
    }

    /**формирование самого диалога*/
    private LinearLayout createContent(){
        // Unlike the fixed-width dialogs, the width here wraps the supplied view's content.
        LinearLayout linLayContent = super._ui.createLinearLayout(
                Color.TRANSPARENT, LinearLayout.VERTICAL, Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                0, 0, 0, 0, 0, 0,
                Graphics.pxFromDp(super._activity, 5), Graphics.pxFromDp(super._activity, 5), Graphics.pxFromDp(super._activity, 5), Graphics.pxFromDp(super._activity, 5));

        // --------- строка с лого, заголовком
        LinearLayout linLayHeader = super._ui.createLinearLayout(
                0, LinearLayout.HORIZONTAL, Gravity.CENTER,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                0, 0, 0, 0, 0, 0,
                Graphics.pxFromDp(super._activity, 0), Graphics.pxFromDp(super._activity, 3), Graphics.pxFromDp(super._activity, 0), Graphics.pxFromDp(super._activity, 3));
        linLayContent.addView(linLayHeader);

        // логотип
        ImageView img = super._ui.createImageView(
                R.drawable.ic_logo, true, ImageView.ScaleType.FIT_CENTER, -1f,
                Graphics.pxFromDp(super._activity, 30), Graphics.pxFromDp(super._activity, 30),
                0, 0, 0, 0, 0, 0, 0, 0);
        linLayHeader.addView(img);

        // заголовок
        TextView  mHeaderTextView = super._ui.createTextView(
                this._title, super._tm.colorDataMark,  18f,
                1, TextView.TEXT_ALIGNMENT_CENTER, -1, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                0, Integer.MAX_VALUE, 0, 0, 0, 0,  0,  0,  0, 0);
        linLayHeader.addView(mHeaderTextView);
        // --------- строка с лого, заголовком

        linLayContent.addView(createDash());// разделительная полоса

        // прокручиваемое содержимое диалога
        ScrollView scrollView = super._ui.createScrollView(
                ViewGroup.LayoutParams.MATCH_PARENT, this._height, View.SCROLLBARS_INSIDE_OVERLAY);
        linLayContent.addView(scrollView);
        // A View can have only one parent, and addView throws IllegalStateException if it already
        // has one. Detaching the view first lets it come from another layout, or from the
        // ScrollView of an earlier show().
        if (this._view.getParent() instanceof ViewGroup) ((ViewGroup) this._view.getParent()).removeView(this._view);
        scrollView.addView(this._view);


        linLayContent.addView(createDash());// разделительная полоса

        // кнопки
        LinearLayout linLayFooters = super._ui.createLinearLayout(
                0, LinearLayout.HORIZONTAL, Gravity.NO_GRAVITY,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                0, 0, 0, 0, 0, 0, 0,0, 0, 0);
        linLayContent.addView(linLayFooters);

        // кнопка Отмена
        TextView button = super._ui.createClickTextView(
                super._activity.getResources().getString(R.string.close), "cancel", "", "",
                Anims.makeBackgroundTranspToGray(), super._tm.colorDataMark, 16f,
                0, TextView.TEXT_ALIGNMENT_CENTER,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER, Integer.MAX_VALUE, -1,
                this, 0, 0, 0, 0,
                Graphics.pxFromDp(super._activity, 10),  Graphics.pxFromDp(super._activity, 10),  Graphics.pxFromDp(super._activity, 10),  Graphics.pxFromDp(super._activity, 10));
        linLayFooters.addView(button);
        // кнопка Отмена
        // кнопки

        return  linLayContent;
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
}
