/*
 * Builds a screen that lists exportable fields as checkbox rows and returns the user's selection
 * to the calling activity. Which fields appear depends on the two static flags, which are read
 * once while onCreate builds the layout. Every click lands in onClick and is routed by the
 * ReferObject tag's typeBtn. A row's position i links that row's tag data, its checkbox in
 * _checkboxes and its FieldData in _fieldsList, so the two lists must stay index-aligned.
 * "continue" sends the toggled list back under the "fields" extra.
 */
package ru.elrotia.secretar.secretaryguide.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ru.elrotia.secretar.secretaryguide.R;
import ru.elrotia.secretar.secretaryguide.help_classes.Anims;
import ru.elrotia.secretar.secretaryguide.help_classes.Constants;
import ru.elrotia.secretar.secretaryguide.help_classes.Graphics;
import ru.elrotia.secretar.secretaryguide.struct_classes.FieldData;
import ru.elrotia.secretar.secretaryguide.struct_classes.Fields;
import ru.elrotia.secretar.secretaryguide.struct_classes.ReferObject;
import ru.elrotia.secretar.secretaryguide.ui.ThemeWorker;
import ru.elrotia.secretar.secretaryguide.ui.UIElementWorker;

/**
 * Типы кнопок, назначенные в свойстве tag объектов с onClickListener:
 *
 * "back" - выход
 * "item" - выбор поля
 * "continue" - продолжить
 *
 */
public class Activity_Picker_Fields extends AppCompatActivity implements View.OnClickListener {

    /**
     * Static, so it has to be set before this activity is created. fillContent passes it as the
     * second argument of Fields.getFieldsDataList, and changing it afterwards does not alter the
     * list already on screen.
     */
    public static boolean isContactsExported = true;
    /**
     * Read the same way as isContactsExported, but passed as the first argument of
     * getFieldsDataList.
     */
    public static boolean isGroupsExported = true;

    /**
     * Starts empty and is replaced by the list from getFieldsDataList in fillContent. onClick
     * updates each entry's isSelected flag in place.
     */
    private List<FieldData> _fieldsList = new ArrayList<>();
    /**
     * Stays null until fillContent runs, and is filled in the same order as _fieldsList.
     */
    private List<CheckBox> _checkboxes;
    private UIElementWorker _ui = new UIElementWorker(this);
    private ThemeWorker.Theme _tm = Constants.tw.tm();

    private LinearLayout _linLayMain;
    private LinearLayout _linLayContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is applied before any views are built and set as content.
        Constants.tw.applyTheme(this);

        RelativeLayout layout_activity = getActivityContent();
        setContentView(layout_activity);
    }

    @Override
    public void onClick(View v) {
        // The cast relies on every view wired to this listener carrying a ReferObject tag. Its
        // typeBtn is the type string given to the click-view factories below.
        ReferObject tag = (ReferObject) v.getTag();
        switch(tag.typeBtn) {
            case "back":
                // No result is set on this path, so the caller gets Android's default
                // RESULT_CANCELED.
                finish();
                break;
            case "continue":
                Intent returnIntent = new Intent();
                // Every FieldData is returned, not only the selected ones. The caller reads each
                // entry's isSelected flag to find the user's choices.
                returnIntent.putExtra("fields", (Serializable)_fieldsList);
                setResult(RESULT_OK, returnIntent);
                finish();
                break;
            case "item":
                // data holds the row index set by String.valueOf(i) in fillContent, for example
                // "3" for the fourth row.
                int i = Integer.parseInt(tag.data);
                boolean tempState = _checkboxes.get(i).isChecked();
                boolean currState = !tempState;
                // Flips the box and writes the same state into the matching FieldData. If
                // isSelected were not updated, the returned list would ignore the click.
                _checkboxes.get(i).setChecked(currState);
                _fieldsList.get(i).isSelected = currState;
                break;
        }
    }

    /**
     * Составление общей разметки Activity.
     */
    private RelativeLayout getActivityContent() {
        // Получаем размеры экрана.
        int[] dispSize = Graphics.getDisplayWidthHeightPx(this);

        // Выделяем высоту верхней части окна.
        int menuHeight = Graphics.pxFromDp(this, 40);

        // Создаём главное содержимое активити.
        RelativeLayout layoutActivity = _ui.createMainRelativeLayoutWrapper();

        // Создаём основное содержимое окна.
        _linLayMain = _ui.createMainLinearLayoutWrapper(menuHeight);
        // Added before the header, so the header is drawn above it in the RelativeLayout's child
        // order.
        layoutActivity.addView(_linLayMain);

        // Создаём меню окна.
        LinearLayout llHeader = _ui.createMenuLinearLayoutWrapper(menuHeight);
        // The header is a separate child of the RelativeLayout and does not scroll with the list.
        layoutActivity.addView(llHeader);

        // Создаём кнопку "Назад".
        llHeader.addView(_ui.createClickImageView("back", "", "", "", "", "", null,
                R.drawable.ic_action_hardware_keyboard_backspace, Anims.makeBackgroundTranspToGray(),
                true, ImageView.ScaleType.FIT_CENTER, -1,
                this, menuHeight, menuHeight, 0, 0, 0, 0,
                0, 0, 0, 0));

        // Создаём логотип программы.
        llHeader.addView(_ui.createImageView(R.drawable.ic_logo, true,
                ImageView.ScaleType.FIT_CENTER, -1, menuHeight, menuHeight,
                0, 0, 0, 0, 0, 0,
                0, 0));

        // Создаём заголовок активити.
        llHeader.addView(_ui.createTextView(getResources().getString(R.string.apd_activity_title),
                _tm.colorScreenTitle, 18, Typeface.BOLD, 4,
                -1, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 0, 1, 0, 0,
                0, 0, Graphics.pxFromDp(this, 5), 0,
                Graphics.pxFromDp(this, 5), 0));

        // Создаём привязанный к уровню контента скролл.
        ScrollView scrollContent = _ui.createScrollView(ViewGroup.LayoutParams.MATCH_PARENT,
                (dispSize[1] - Graphics.pxFromDp(this, 100)), 0);
        // The scroll height is the screen height minus 100dp. For example, a 1920px-tall display
        // at density 3 gives 1920 - 300 = 1620px for the list.
        _linLayMain.addView(scrollContent);

        // Создаём место для размещения контента.
        _linLayContent = _ui.createLinearLayout(0, LinearLayout.VERTICAL, 0,
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 0, 0, 0,
                0, 0, 0, 0,
                0, 0, 0);
        // Field rows are added to this layout, so they scroll inside scrollContent.
        scrollContent.addView(_linLayContent);

        // This call must come after _linLayMain and _linLayContent are created, because
        // fillContent adds views to both.
        fillContent();

        // The returned root still needs to be passed to setContentView by onCreate.
        return layoutActivity;
    }

    /**
     * Заполняет контент данными.
     */
    private void fillContent() {
        LinearLayout linLayButtons = _ui.createLinearLayout(0,
                LinearLayout.HORIZONTAL, Gravity.CENTER,
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                0, 0, 0,
                0, 0, 0, 0,
                0, 0, 0);
        // Added to _linLayMain after the scroll view, so the button row sits below the list and
        // stays outside the scrolled area.
        _linLayMain.addView(linLayButtons);

        // Создаём кнопку "Продолжить".
        linLayButtons.addView(_ui.createClickTextView(getResources().getString(R.string.aifs_import_btncontinue), "continue", "", "",
                Anims.makeBackgroundToBtn(), _tm.colorButtonsSeparateText, 20, 0, 4,
                ViewGroup.LayoutParams.WRAP_CONTENT, Graphics.pxFromDp(this, 50),
                Gravity.CENTER, 1, -1,
                this, 0, Graphics.pxFromDp(this, 5), 0, Graphics.pxFromDp(this, 5),
                Graphics.pxFromDp(this, 40), Graphics.pxFromDp(this, 7), Graphics.pxFromDp(this, 40),
                Graphics.pxFromDp(this, 9)));

        // Получаем список полей для вывода на экран.
        _fieldsList = Fields.getFieldsDataList(isGroupsExported, isContactsExported);

        // A fresh list is built here so that index i in _checkboxes matches index i in the new
        // _fieldsList.
        _checkboxes = new ArrayList<>();
        // Формируем строки с полями.
        FieldData field;
        // An empty field list produces no rows, and "continue" then returns an empty list.
        for(int i = 0; i < _fieldsList.size(); i++) {
            // The checkbox's starting state comes from field.isSelected, so any preselection from
            // Fields shows up as already checked.
            field = _fieldsList.get(i);

            // Добавляем горизонтальный контейнер для контролов.
            LinearLayout linLayItem = _ui.createClickLinearLayout("item", "", String.valueOf(i),
                    "", "", "", null, Anims.makeBackgroundToFieldBlocks(),
                    0, Gravity.CENTER_VERTICAL,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    0, 0, this, Graphics.pxFromDp(this, 5),
                    Graphics.pxFromDp(this, 2), Graphics.pxFromDp(this, 5),
                    0, Graphics.pxFromDp(this, 5), 0, 0, 0);

            // The whole row is clickable and carries its index i, so tapping anywhere on it
            // toggles that field in onClick.
            _linLayContent.addView(linLayItem);

            // Создаём CheckBox.
            CheckBox checkbox = _ui.createCheckedCheckBox("", "", "", "",
                    "", "", null, field.isSelected, false,
                    Graphics.pxFromDp(this, 50), Graphics.pxFromDp(this, 50), null);
            linLayItem.addView(checkbox);

            // The add order matches i, which onClick uses to find this checkbox.
            _checkboxes.add(checkbox);

            // Создаём текстовое поле.
            linLayItem.addView(_ui.createTextView(field.description, _tm.colorDataLook, 17, 0, 2,
                    -1, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.START, Integer.MAX_VALUE, 0, 0,
                    0, 0, Graphics.pxFromDp(this, 5), 0,
                    Graphics.pxFromDp(this, 10), 0));
        }
    }
}
