/*
 * Shows a full-screen emoji picker with a back button above it. Picking an emoji passes it to the
 * registered ISelect listener, if one is set, and then closes the dialog. The layout is rebuilt by
 * createContent on every show. The back button reaches onClick through its ReferObject tag, while
 * selection is handled by the picker's own listener.
 */
package ru.elrotia.secretar.secretaryguide.form_classes;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.emoji2.emojipicker.EmojiPickerView;
import androidx.emoji2.emojipicker.EmojiViewItem;

import ru.elrotia.secretar.secretaryguide.R;
import ru.elrotia.secretar.secretaryguide.help_classes.Anims;
import ru.elrotia.secretar.secretaryguide.help_classes.Graphics;
import ru.elrotia.secretar.secretaryguide.struct_classes.ReferObject;
import ru.elrotia.secretar.secretaryguide.ui.UIElementWorker;

public class DialogSelectEmoji extends AppDialog implements View.OnClickListener
{
    /**
     * Receives the picked emoji; it is called before the dialog closes.
     */
    public interface ISelect {
        void onSelect(EmojiViewItem emoji);
    }
    /**
     * Null until setOnSelectListener is called. A pick with no listener still closes the dialog
     * but delivers nothing.
     */
    private ISelect _iSelect;

    public void setOnSelectListener(ISelect onSelect) {
        _iSelect = onSelect;
    }

    public DialogSelectEmoji(UIElementWorker ui) {
        super(ui);
        this.setBackgroundColor(_tm.colorActivityBackground);
    }

    @Override
    public void onClick(View v)
    {
        // Only tagged views are handled, and the cast below assumes every non-null tag is a
        // ReferObject.
        if (v.getTag() == null)
            return;

        // Only the "back" type closes the dialog; any other type is ignored here.
        if (((ReferObject)v.getTag()).typeBtn.equals("back"))
            super.close();
    }

    @Override
    public void show() {
        // Content is created anew on each show, so sizes follow the display size at that moment.
        super.setContent(createContent());
        super.show();
    }

    private RelativeLayout createContent() {
        int[] widthHeight = Graphics.getDisplayWidthHeightPx(_activity);
        int widthEmojiPickerView = RelativeLayout.LayoutParams.MATCH_PARENT;
        // Leaves a 40 dp strip at the top for the 40 dp back icon. For example, 1920 px of display
        // height at 3 px per dp gives 1920 - 120 = 1800 px for the picker.
        int heightEmojiPickerView = widthHeight[1] - Graphics.pxFromDp(_activity, 40);

        RelativeLayout relLayParen = _ui.createRelativeLayout(_tm.colorActivityBackground, null,
                new int[] {10}, widthHeight[0], widthHeight[1],
                0, 0, 0, 0, 0, 0, 0, 0);

        ReferObject refObjClose = new ReferObject("", "", "", null, "", "back", "",
                null, "");
        relLayParen.addView(_ui.createClickImageViewRelative(refObjClose,
                R.drawable.ic_action_hardware_keyboard_backspace,
                Anims.makeBackgroundTranspToGray(), true, ImageView.ScaleType.FIT_CENTER,
                Graphics.pxFromDp(_activity, 40), Graphics.pxFromDp(_activity, 40),
                new int[] {10, 20}, Graphics.pxFromDp(_activity, 5),
                0, 0, 0, 0,
                0, 0, 0, this));

        EmojiPickerView emojiPickerView = new EmojiPickerView(_activity);
        emojiPickerView.setEmojiGridColumns(7);
        RelativeLayout.LayoutParams emojiPickerView_lp = new RelativeLayout.LayoutParams(widthEmojiPickerView,
                heightEmojiPickerView);
        // Bottom alignment plus the reduced height places the picker directly under the back
        // button strip.
        emojiPickerView_lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        emojiPickerView.setLayoutParams(emojiPickerView_lp);
        // Notify the listener first, then close; the close runs even when no listener is set.
        emojiPickerView.setOnEmojiPickedListener(emojiViewItem -> {
            if (_iSelect != null)
                _iSelect.onSelect(emojiViewItem);
            super.close();
        });
        relLayParen.addView(emojiPickerView);

        return relLayParen;
    }
}
