/*
 * Shows a scrollable list of groups read from SQLite in ascending name order, with a synthetic
 * root entry put first, and returns the tapped group's id and uniqId to the calling activity
 * through setResult. onCreate builds the view tree, and that build calls reFillContent once;
 * onResume calls it again. The first reFillContent call creates the RecyclerView and adapter, and
 * every later call only swaps in a fresh item list. The inner RecycleViewUIController builds each
 * row's skeleton and then fills it with a photo, quick-info icons, the group name and its chain of
 * upper groups. The static title must be set before the activity is created.
 */
package ru.elrotia.secretar.secretaryguide.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.elrotia.secretar.secretaryguide.R;
import ru.elrotia.secretar.secretaryguide.form_classes.recycle_view.IRecyclerViewUIController;
import ru.elrotia.secretar.secretaryguide.form_classes.recycle_view.RecyclerAdapter;
import ru.elrotia.secretar.secretaryguide.help_classes.Anims;
import ru.elrotia.secretar.secretaryguide.help_classes.Constants;
import ru.elrotia.secretar.secretaryguide.help_classes.Graphics;
import ru.elrotia.secretar.secretaryguide.sqlite_classes.SQLiteWork;
import ru.elrotia.secretar.secretaryguide.struct_classes.Group;
import ru.elrotia.secretar.secretaryguide.struct_classes.MainContact;
import ru.elrotia.secretar.secretaryguide.struct_classes.ReferObject;
import ru.elrotia.secretar.secretaryguide.ui.ThemeWorker;
import ru.elrotia.secretar.secretaryguide.ui.UIElementWorker;

public class Activity_GroupPicker
        extends AppCompatActivity
        implements View.OnClickListener, RecyclerAdapter.ItemClickListener {

    private UIElementWorker _ui = new UIElementWorker(this);
    private ThemeWorker.Theme _tm = Constants.tw.tm();
    /**
     * Read only in getActivityContent during onCreate, so a caller has to assign it before
     * starting the activity; being static, the last value assigned stays for every later instance.
     */
    public static String title; //Заголовок окна (передается извне)

    private LinearLayout
            _linLayContentWrapper,
            _linLayCountsBlock;

    private SQLiteWork _sqLiteWork;

    private RecyclerView _recycler;
    private RecyclerAdapter _adapter;
    private RecycleViewUIController _recycleViewUIController;
    private RecycleViewScrollController _recyclerScrollController;  //Контроллер скролла

    /**
     * Groups from the latest database load, without the synthetic root entry; its size is what the
     * counts block shows.
     */
    private List<Group> _listGroups = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView, so it is in place before any view of this
        // screen is built.
        Constants.tw.applyTheme(this);
        setContentView(getActivityContent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so on first start the content is loaded twice:
        // once inside getActivityContent and once here, where the else branch of reFillContent
        // runs because the adapter already exists.
        reFillContent();
    }

    @Override
    public void onClick(View v) {
        // Every view that reports clicks here must carry a ReferObject tag whose typeBtn is
        // non-null, or the cast, field access or switch throws; only "back" is handled and other
        // values are ignored.
        String bTag = ((ReferObject) v.getTag()).typeBtn;
        switch (bTag) {
            case "back":
                finish();
                break;

        }
    }

    //При нажатии на группу- вернешь ее данные в коллер активность
    @Override
    public void onItemClick(View v, int position) {
        // Row tags are built in setDataToElement with type "group"; picking the synthetic root row
        // returns its id of -1 and uniqId "-1", so callers must treat that pair as the root.
        ReferObject obj = ((ReferObject) v.getTag());
        switch (obj.type) {
            case "group":
                Intent data = new Intent();
                data.putExtra("selectedgroup_id", obj.id);
                data.putExtra("selectedgroup_uniqId", obj.uniqId);
                setResult(RESULT_OK, data);
                finish();
                break;
        }
    }

    //Заполнение главного содержимого
    private RelativeLayout getActivityContent() {
        // 40dp converted to pixels, used as the title bar height and as both sides of the back
        // button and logo.
        int elHeight = Graphics.pxFromDp(this, 40);

        RelativeLayout mainGroupWrapper = _ui.createMainRelativeLayoutWrapper();

        //Основная обшивка
        LinearLayout contentWrapParent = _ui.createMainLinearLayoutWrapper(elHeight);
        mainGroupWrapper.addView(contentWrapParent);

        //Создание заголовка
        LinearLayout titleWrapTop = _ui.createMenuLinearLayoutWrapper(elHeight);
        // Added after the content wrapper, so in the RelativeLayout the title bar is drawn on top
        // of it.
        mainGroupWrapper.addView(titleWrapTop);

        //Кнопка назад
        titleWrapTop.addView(_ui.createClickImageView(
                "back", "", "", "", "", "", null,
                R.drawable.ic_action_hardware_keyboard_backspace,
                Anims.makeBackgroundTranspToGray(),
                true, ImageView.ScaleType.FIT_CENTER, -1, this, elHeight, elHeight,
                0, 0, 0, 0, 0, 0, 0, 0));

        //Лого текущей версии
        titleWrapTop.addView(_ui.createImageView(R.drawable.ic_logo,
                true, ImageView.ScaleType.FIT_CENTER, -1, elHeight, elHeight,
                0, 0, 0, 0, 0, 0, 0, 0));

        //Заголовок окна
        titleWrapTop.addView(_ui.createTextView(
                title,
                _tm.colorScreenTitle, 18,
                Typeface.BOLD, 4, -1, -1, -2, 0, 1, 0, 0, 0, 0,
                Graphics.pxFromDp(this, 5), 0, Graphics.pxFromDp(this, 5), 0));

        //контейнер, который всегда расширяется по высоте экрана
        _linLayContentWrapper = _ui.createLinearLayout(0, 1, 0,
                -1, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        // Content area that later holds the counts block and then the RecyclerView, in that order.
        contentWrapParent.addView(_linLayContentWrapper);

        //Блок с количеством групп
        _linLayCountsBlock = _ui.createLinearLayout(0, 0, Gravity.CENTER,
                -1, -2, 0, 0, 0,
                Graphics.pxFromDp(this, 2), 0, Graphics.pxFromDp(this, 1), 0,
                0, 0, 0);
        // Added before the recycler is attached in reFillContent, so the group count sits above
        // the list.
        _linLayContentWrapper.addView(_linLayCountsBlock);

        // Must follow the creation of _linLayContentWrapper and _linLayCountsBlock, because
        // reFillContent adds the recycler to the first and refreshCountsBlock clears the second;
        // an earlier call would throw NullPointerException.
        reFillContent(); //Первое"наполнение"
        return mainGroupWrapper;
    }

    //Загрузка и отображение содержимого для активити
    private void reFillContent() {
        // Обновить локальные данные
        if (_sqLiteWork == null) {
            // Created lazily on first use; setDataToElement applies the same null check, so both
            // share one instance.
            _sqLiteWork = new SQLiteWork(this);
        }
        // The global list is loaded, with no filters, only while it is null, so later calls keep
        // whatever was cached first even if groups have changed since.
        if (Constants.gl == null) {
            Constants.gl = _sqLiteWork.getGroupList(null, null, null, null);
        }

        // Reloaded on every call so the list and the count reflect the database as of each
        // onResume.
        _listGroups = _sqLiteWork.getGroupList_Glob(null, null,
                new String[]{"name"}, "asc");

        //Заполнение данными
        List<Group> finGrList = new ArrayList<>(); //В списке будет группа основная!
        //Группа основная, которая корневая
        Group gr1 = new Group(); //Группа основная
        // Synthetic root entry that always goes first and is not counted: with 3 stored groups the
        // list shows 4 rows while the counts block shows (3).
        gr1.id = -1; gr1.uniqId = "-1";
        gr1.photoFileBig = "";
        gr1.name = getResources().getString(R.string.mainGroupName);
        finGrList.add(gr1);
        finGrList.addAll(_listGroups);

        //Заполнение "количеств" полей
        refreshCountsBlock();

        // Главная часть с перечнем
        if (_adapter == null) {
            // Screen size is needed only to give the scroll controller the screen height in
            // pixels.
            int[] screenSize = Graphics.getDisplayWidthHeightPx(this);
            //Главное тело с адаптером!
            if (_recycler != null) {
                // Drops scroll listeners from a recycler that already exists before it is
                // replaced, so listeners do not pile up on it.
                _recycler.clearOnScrollListeners();
            }

            _recycler = (RecyclerView) LayoutInflater.from(this).
                    inflate(R.layout.vertical_recycler_view, null);
            _recycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            _recycleViewUIController = new RecycleViewUIController(this);
            // Arrays.asList over toArray gives a fixed-size List<Object> backed by a copied array,
            // so later changes to finGrList do not reach the adapter.
            _adapter = new RecyclerAdapter(_recycleViewUIController, Arrays.asList(finGrList.toArray()), this);
            _adapter.setItemClickListener(this);
            _recycler.setAdapter(_adapter);
            //Контроллер скролла
            _recyclerScrollController = new RecycleViewScrollController();
            _recyclerScrollController.setScreenHeight(screenSize[1]);
            _recycler.addOnScrollListener(_recyclerScrollController);
            // Appended after the counts block, so the list fills the content area below the count.
            _linLayContentWrapper.addView(_recycler);
        } else {
            // refresh() has an empty body, so only replaceAllItems actually changes what the list
            // shows.
            _recycleViewUIController.refresh();
            _adapter.replaceAllItems(Arrays.asList(finGrList.toArray()));
        }
    }

    //Обновление блока с перечислением количеств присутсвующих данных
    private void refreshCountsBlock() {
        // Cleared first so that repeated calls from reFillContent replace the count text instead
        // of stacking another TextView.
        _linLayCountsBlock.removeAllViews();

        // Example: with 5 groups loaded, the text is the group_count string followed by " (5)";
        // the synthetic root is not included.
        String infoStr = getResources().getString(R.string.group_count) + " (" + _listGroups.size() + ")";

        TextView tvInfoGroupCount = _ui.createTextView(
                infoStr,
                _tm.colorDataLook, 12,
                Typeface.NORMAL, 4, -1, -2, -2,
                0, Integer.MAX_VALUE, 0, 0, 0, 0,
                0, 0, 0, 0);
        _linLayCountsBlock.addView(tvInfoGroupCount);
    }

//*************************************************************

    /**
     * Реализация абстрактных методов для RecyclerView
     */
    private class RecycleViewUIController implements IRecyclerViewUIController {
        /**
         * The owning activity, used as the context for dp conversion, resources and the SQLite
         * helper.
         */
        private final Activity_GroupPicker _context;

        public RecycleViewUIController(Activity_GroupPicker context) {
            _context = context;
        }

        /**
         * Builds an empty row skeleton of a clickable wrapper holding a 50dp photo block and a
         * data column; no item data is set here, so any view may be reused for any item.
         */
        @Override
        public View createElement() {
            //Обложка
            LinearLayout objWrapper = _ui.createClickAllLinLay(
                    null,
                    new ColorDrawable(Color.TRANSPARENT),
                    0, Gravity.CENTER_VERTICAL, -1, -1, -1, -2,
                    Graphics.pxFromDp(_context, 2), Graphics.pxFromDp(_context, 2),
                    Graphics.pxFromDp(_context, 2), 0,
                    Graphics.pxFromDp(_context, 5), 0,
                    0, 0, null, null);
            // Fixed ids let setDataToElement find these children again when the adapter reuses the
            // view for another item.
            objWrapper.setId(R.id.objWrapper);

            //Фото
            int sizeOfPhotoBlock = Graphics.pxFromDp(_context, 50);
            LinearLayout objPhoto = _ui.createClickAllLinLay(
                    null, null, 0, 0, -1, -1, sizeOfPhotoBlock, sizeOfPhotoBlock,
                    Graphics.pxFromDp(_context, 5), Graphics.pxFromDp(_context, 5),
                    Graphics.pxFromDp(_context, 5), Graphics.pxFromDp(_context, 5), 0,
                    0, 0, 0, null, null);
            // Square photo block of 50dp per side, filled later by addPhoto.
            objPhoto.setId(R.id.objPhoto);
            objWrapper.addView(objPhoto);

            //Данные
            LinearLayout objData = _ui.createLinearLayout(0, 1, 0, -1, -2, 0, 0, 0, 0,
                    Graphics.pxFromDp(_context, 5), 0, 0, 0, 0, 0);
            objData.setId(R.id.objData);
            objWrapper.addView(objData);

            return objWrapper;
        }

        @Override
        public void setDataToElement(View v, Object val) {
            // Every item must be a Group, including the synthetic root, or these casts throw
            // ClassCastException.
            MainContact item = (MainContact) val;
            Group nGroup = (Group) item;
            LinearLayout objWrapper = v.findViewById(R.id.objWrapper); //основной контейнер
            // The "group" type is what onItemClick matches; the id is stored as the decimal string
            // of item.id together with uniqId and the parent group's uniqId.
            objWrapper.setTag(new ReferObject(Long.toString(item.id), item.uniqId, nGroup.parentGrpUniqId,
                    null, "group", "", "", null, ""));
            objWrapper.setBackground(Anims.makeBackgroundToGroupBlocks());

            //Фото визитки
            LinearLayout objPhoto = objWrapper.findViewById(R.id.objPhoto);
            // photoFileLittle is passed straight to addPhoto, which compares it with an empty
            // string to choose the placeholder path.
            addPhoto(objPhoto, item.photoFileLittle);

            //Данные
            LinearLayout objData = objWrapper.findViewById(R.id.objData);
            // A reused row still holds the previous item's views, so the data column is emptied
            // before new children are added.
            objData.removeAllViews();
            objData.addView(createQuickInfoBlock(item));

            //Краткая информация
            objData.addView(_ui.createTextView(
                    nGroup.name, _tm.colorGroupBlockText,
                    17, Typeface.NORMAL, Typeface.ITALIC, -1, -1, -2,
                    Gravity.START, 1,
                    0, 0, 0, 0,
                    Graphics.pxFromDp(_context, 5), 0, Graphics.pxFromDp(_context, 5), 0));

            if (_sqLiteWork == null) {
                _sqLiteWork = new SQLiteWork(_context);
            }
            // Runs one database query on each row bind to fetch the chain of upper groups for this
            // group's parent uniqId.
            List<Group> ug_ObjList = _sqLiteWork.getUpGroups_Uniq(nGroup.parentGrpUniqId);

            int addBottomInfoMrg = 0; //Нижний отступ, если куча инфрмации
            // Same four conditions that make addQuickInfoIcons show an icon; when any icon is
            // shown, the group table gets a -5dp margin.
            if (item.favorite == 1 || item.events.size() > 0 || item.phones.size() > 0 ||
                    item.emails.size() > 0) {
                addBottomInfoMrg = Graphics.pxFromDp(_context, -5);
            }
            LinearLayout objTableGroups = _ui.createLinearLayout(0, 1, 0, -1,
                    -2, 0, 0, 0, addBottomInfoMrg, 0, 0, Graphics.pxFromDp(_context, 6), 0,
                    Graphics.pxFromDp(_context, 10), 0);
            objData.addView(objTableGroups);

            if (ug_ObjList != null) {
                int grSch = 0; //счетчик количества на строку
                LinearLayout curWrapRow = null; //текущая строка
                for (int i = 0; i < ug_ObjList.size(); i++) {
                    // Limits a row to four group names: the counter wraps to 0 after four entries,
                    // so six upper groups give rows of 4 and 2.
                    if (grSch == 4) { //Уже слишким много первых значений на строку
                        grSch = 0;
                    }

                    // grSch starts at 0, so the first pass always creates a row and curWrapRow is
                    // set before any addView below.
                    if (grSch == 0) { //Текущая совсем пустая или сбрость счетчик
                        curWrapRow = _ui.createLinearLayout(
                                0, LinearLayout.HORIZONTAL, Gravity.CENTER_VERTICAL, -1, -2,
                                100, 0, 0, 0, 0, 0, 0, 0, 0, 0);
                        objTableGroups.addView(curWrapRow);
                    }

                    // The last name gets no trailing ">" separator; every earlier name is followed
                    // by one in the same row, for example A > B > C.
                    if (i == ug_ObjList.size() - 1) { //Самый последний элемент
                        LinearLayout lastWrap = curWrapRow;
                        lastWrap.addView(_ui.createTextView(
                                ug_ObjList.get(i).name, _tm.colorGroupBlockText, 13,
                                Typeface.NORMAL, Typeface.ITALIC, -1, -2, -2,
                                0, 1,
                                0, 0, 0, 0,
                                0, 0, 0, 0));
                    } else {
                        curWrapRow.addView(_ui.createTextView(ug_ObjList.get(i).name, _tm.colorGroupBlockText,
                                13, Typeface.NORMAL, Typeface.ITALIC, -1, -2, -2,
                                0, 1,
                                0, 0, 0, 0,
                                0, 0, 0, 0));
                        curWrapRow.addView(_ui.createTextView(">", _tm.colorGroupBlockText,
                                12, Typeface.NORMAL, Typeface.ITALIC, -1, Graphics.pxFromDp(_context, 16), -2,
                                0, 1,
                                0, 0, 0, 0,
                                Graphics.pxFromDp(_context, 4), 0, 0, 0));
                    }
                    grSch++;
                }
            } else {
                // A null result shows the no-data text, while an empty list leaves the table with
                // no children.
                objTableGroups.addView(_ui.createTextView(getResources().getString(R.string.error_nodata),
                        _tm.colorGroupBlockText, 13, Typeface.NORMAL, Typeface.ITALIC, -1, -2, -2,
                        0, 1,
                        0, 0, 0, 0,
                        0, 0, Graphics.pxFromDp(_context, 10), 0));
            }
        }

        //обновление данных в рендере массива данных
        public void refresh() {
        }

        //Добавление Фото на визитку
        private void addPhoto(LinearLayout linLayFoto, String photoFileLittle) {
            linLayFoto.removeAllViews();
            // A non-empty file name takes priority; the image view gets a placeholder background
            // only when the bitmap could not be loaded.
            if (!photoFileLittle.equals("")) { //Если есть файл у группы-он затеняет остальное
                Bitmap bmp = Graphics.getBitmapFromPhotoFile(_context, photoFileLittle);
                linLayFoto.addView(_ui.createImageView(bmp,(bmp == null ? Anims.makePhotoBackground() : null),
                        true, ImageView.ScaleType.CENTER_CROP, -1,
                        Graphics.pxFromDp(_context, 50), Graphics.pxFromDp(_context, 50), 0, 0,
                        0, 0, 0, 0, 0, 0));
                // Rounded clipping is applied only when a real bitmap was loaded.
                if (bmp != null) {
                    linLayFoto.setBackground(Anims.makeRoundPhotoBackground(Graphics.pxFromDp(_context, Constants.BLOCK_PHOTO_CORNER), false));
                    linLayFoto.setClipToOutline(true);
                }
            } else {
                // With no photo file the block gets the rounded background with its last argument
                // true, clipped to the same outline.
                linLayFoto.setBackground(Anims.makeRoundPhotoBackground(Graphics.pxFromDp(_context, Constants.BLOCK_PHOTO_CORNER), true));
                linLayFoto.setClipToOutline(true);
            }
        }

        //Краткая информация
        private LinearLayout createQuickInfoBlock(MainContact obj) {

            // Horizontal row aligned to the end edge holding the quick-info icons.
            LinearLayout linLayData = _ui.createLinearLayout(
                    0, LinearLayout.HORIZONTAL, Gravity.END, -1,
                    -2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);

            addQuickInfoIcons(linLayData, obj);

            return linLayData;
        }

        //Добавление иконок с валидацией
        private void addQuickInfoIcons(LinearLayout linLayData, MainContact obj) {
            // Emptied first so that a repeated call on the same layout does not duplicate the
            // icons.
            linLayData.removeAllViews();
            // Size in dp, converted to pixels in createQuickInfoImageView; up to four icons
            // appear, in the order favorite, events, phones, emails.
            int elSmallSize = 12;

            if (obj.favorite == 1) {
                linLayData.addView(createQuickInfoImageView(R.drawable.ic_favorite_l,
                        elSmallSize, elSmallSize));
            }
            if (obj.events.size() > 0) {
                linLayData.addView(createQuickInfoImageView(R.drawable.ic_bithday_l,
                        elSmallSize, elSmallSize));
            }
            if (obj.phones.size() > 0) {
                linLayData.addView(createQuickInfoImageView(R.drawable.ic_phone_l,
                        elSmallSize, elSmallSize));
            }
            if (obj.emails.size() > 0) {
                linLayData.addView(createQuickInfoImageView(R.drawable.ic_email_l,
                        elSmallSize, elSmallSize));
            }
        }

        //Иконка с краткой информацией
        private ImageView createQuickInfoImageView(int drawId, int width, int height) {
            // Width and height arrive in dp and are converted to pixels here, so callers pass 12
            // for a 12dp icon.
            return _ui.createImageView(
                    drawId, true, ImageView.ScaleType.CENTER_CROP, -1, Graphics.pxFromDp(_context, width),
                    Graphics.pxFromDp(_context, height), 0, Graphics.pxFromDp(_context, 1),
                    Graphics.pxFromDp(_context, 2), 0, 0, 0, 0, 0);
        }
    }

    /**
     * Контроллер скролла recycle view
     */
    private class RecycleViewScrollController extends RecyclerView.OnScrollListener {
        /**
         * Vertical scroll offset, changed only through setScrollY.
         */
        private int _scrollY = 0;
        /**
         * Screen height in pixels, set once when the recycler is created.
         */
        private int _screenHeight = 0;

        public void setScrollY(int scrlY) {
            _scrollY = scrlY;
        }

        public void setScreenHeight(int screenHeight) {
            _screenHeight = screenHeight;
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            // onScrolled only forwards to the base class and reads neither stored value.
            super.onScrolled(recyclerView, dx, dy);

        }
    }

}
