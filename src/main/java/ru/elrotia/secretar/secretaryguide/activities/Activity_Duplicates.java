/*
 * Shows groups of contacts that the app's duplicate search judges alike, and lets the user merge
 * or dismiss each group. The search runs on a background thread behind a progress dialog. When it
 * ends, reFillContent builds a RecyclerView whose items are drawn by RecycleViewUIController, one
 * item per group in _objs. Merging a group goes through handleDuplicateData, which rewrites the
 * app's SQLite data, drops the group from the adapter and fills four phone queues; when copying to
 * the phone is enabled, those queues are applied to the device contacts only once WRITE_CONTACTS
 * is granted. A scroll listener tracks the list offset to show or hide the floating up button, and
 * an ad banner is loaded under the list on each resume.
 */
package ru.elrotia.secretar.secretaryguide.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.elrotia.secretar.secretaryguide.R;
import ru.elrotia.secretar.secretaryguide.ads.AdsBannerTypes;
import ru.elrotia.secretar.secretaryguide.ads.AdsYandexWork;
import ru.elrotia.secretar.secretaryguide.form_classes.DialogProgress;
import ru.elrotia.secretar.secretaryguide.form_classes.DialogUniverse;
import ru.elrotia.secretar.secretaryguide.form_classes.recycle_view.IRecyclerViewUIController;
import ru.elrotia.secretar.secretaryguide.form_classes.recycle_view.RecyclerAdapter;
import ru.elrotia.secretar.secretaryguide.help_classes.Anims;
import ru.elrotia.secretar.secretaryguide.help_classes.Constants;
import ru.elrotia.secretar.secretaryguide.help_classes.DLog;
import ru.elrotia.secretar.secretaryguide.help_classes.Duplicates;
import ru.elrotia.secretar.secretaryguide.help_classes.Graphics;
import ru.elrotia.secretar.secretaryguide.help_classes.LogTypes;
import ru.elrotia.secretar.secretaryguide.help_classes.PhoneContactsWork;
import ru.elrotia.secretar.secretaryguide.help_classes.PreferenceWork;
import ru.elrotia.secretar.secretaryguide.sqlite_classes.SQLiteWork;
import ru.elrotia.secretar.secretaryguide.struct_classes.Contact;
import ru.elrotia.secretar.secretaryguide.struct_classes.ReferObject;
import ru.elrotia.secretar.secretaryguide.ui.ThemeWorker;
import ru.elrotia.secretar.secretaryguide.ui.UIElementWorker;

/**
 * Acts as the click listener for the back and up buttons and as the adapter's item listener; taps
 * inside list items are handled by the inner row controller instead.
 */
public class Activity_Duplicates extends AppCompatActivity implements View.OnClickListener, RecyclerAdapter.ItemClickListener {

    /**
     * Built in the field initializer with this activity and shared by every view builder here,
     * including the row controller, the progress and confirmation dialogs and the duplicate
     * search.
     */
    private UIElementWorker _ui = new UIElementWorker(this);
    private ThemeWorker.Theme _tm = Constants.tw.tm();
    private ReferObject _rObj;      //ссылка на объект, содержащий параметры для CLickListener'а
    private RecycleViewScrollController _recyclerScrollController;  //класс, для работы со скроллингом в recyclerView
    /**
     * Filled by reFillContent and also handed to the ad loader together with the ad wrapper.
     */
    private LinearLayout _linLayContentWrapper;
    private LinearLayout _linLayCount;
    private LinearLayout _linLayAdsWrapper;
    private FloatingActionButton _btnUp;            //указатель на кнопку "Наверх"
    /**
     * Both are replaced on each reFillContent; the up button, the dialog actions and the count
     * updates always use the current pair.
     */
    private RecyclerAdapter _adapter;
    private RecyclerView _recycler;

    private DialogProgress _progress;

    /**
     * Groups of matching contacts, one inner list per list item; replaced as a whole by the search
     * thread in reloadData, and an empty result is shown as the no-duplicates message.
     */
    private ArrayList<ArrayList<Contact>> _objs = new ArrayList<>();

    /**
     * Queues of phone-side work built by handleDuplicateData and taken by
     * actionsWithGadgetContacts. The update list and the origin list are parallel: the entry at
     * index i of each belongs to the same merged contact, since both are appended together.
     */
    private List<Contact> _contactsToDel_phone;
    private List<Contact> _contactsToAdd_phone;
    private List<Contact> _contactsToUpdate_phone;
    private List<Contact> _contactsOriginToUpdate_phone;

    private AdsYandexWork _adsYandexWork;

    /**
     * The theme is applied before the view tree is built, then the duplicate search is started;
     * the list appears only when that search ends.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Constants.tw.applyTheme(this);
        setContentView(getActivityContent());

        reloadData();
    }

    @Override
    protected void onResume() {
        super.onResume();

        //создание и показ рекламного блока
        showAdsBanner();
    }

    /**
     * Request code 10 is the one used in verifyPermissionsForHandleContacts, so a grant here
     * resumes the phone-side work that was waiting for permission; a denial or an empty result
     * leaves the queues as they are until the next merge replaces them.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 10) {
            //если запрашивалось добро на запись контактов в телефон
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                actionsWithGadgetContacts();       //запишем контакты с телефон
        }
    }

    @Override
    public void onClick(View view) {
        // The cast assumes a ReferObject tag; the two cases match the type strings given to the
        // back button and the up button in getActivityContent, and any other type does nothing.
        _rObj = (ReferObject) view.getTag();
        String typeBtn = _rObj.typeBtn;
        switch (typeBtn) {
            case "btnback":
                finish();
                break;
            case "list_up":
                // The scroll controller keeps its own running offset built from reported deltas,
                // so it is reset here to match the new top position; otherwise the old sum would
                // keep deciding the button's visibility.
                _recycler.scrollToPosition(0);
                _recyclerScrollController.setScrollY(0);
                break;
        }
    }

    //создание контента
    private RelativeLayout getActivityContent() {

        // Builds the static frame: a relative root holding the main column and the top menu, both
        // sized from the 40 dp menu height, a content wrapper that reFillContent refills, an up
        // button floated at the bottom right, and an ad wrapper below the content. The content and
        // ad wrappers are kept in fields because later code fills them.
        final int size = 40;
        int size_px = Graphics.pxFromDp(this, size);

        RelativeLayout relLay = _ui.createMainRelativeLayoutWrapper();
        LinearLayout mainLayWrapper = _ui.createMainLinearLayoutWrapper(size_px);
        relLay.addView(mainLayWrapper);

        //верхнее меню
        LinearLayout menuLayWrapper = _ui.createMenuLinearLayoutWrapper(size_px);
        relLay.addView(menuLayWrapper);

        //кнопка "назад" в меню
        menuLayWrapper.addView(
                _ui.createClickImageView(
                        "btnback",
                        "", "", "", "", "", null,
                        R.drawable.ic_action_hardware_keyboard_backspace,
                        Anims.makeBackgroundTranspToGray(),
                        true,
                        ImageView.ScaleType.FIT_CENTER,
                        -1.0F, this,
                        size_px, size_px,
                        0, 0,
                        0, 0,
                        0,0,
                        0,0));

        //логотип в меню
        menuLayWrapper.addView(
                _ui.createImageView(
                        R.drawable.ic_logo,
                        true,
                        ImageView.ScaleType.FIT_CENTER,
                        -1.0F,
                        size_px,size_px,
                        0, 0,
                        0, 0,
                        0, 0,
                        0, 0));

        //заголовок меню
        menuLayWrapper.addView(
                _ui.createTextView(
                        getResources().getString(R.string.title_activity_duplicates),
                        _tm.colorScreenTitle,
                        18.0F,
                        1, 4,
                        -1.0F,
                        -1, -2,
                        0, 1,
                        0, 0,
                        0, 0,
                        Graphics.pxFromDp(this, 5), 0,
                        Graphics.pxFromDp(this, 5), 0));

        //враппер основного контента
        mainLayWrapper.addView(
                _linLayContentWrapper = _ui.createLinearLayout(
                        0,
                        1,
                        0,
                        -1, -1,
                        0.0F, 0.0F,
                        0, 0,
                        0, 0,
                        0, 0,
                        0, 0));

        //кнопка наверх
        _btnUp = _ui.createFloatingActionButton(
                "list_up",
                R.drawable.ic_action_up,
                ColorStateList.valueOf(_tm.colorBackground),
                -1,
                null,
                -1.0F,
                -2, -2,
                new int[]{RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.ALIGN_PARENT_RIGHT},
                this,
                0, 0,
                Graphics.pxFromDp(this, 10), Graphics.pxFromDp(this, 110),
                0, 0,
                0, 0);
        // Hidden until the scroll controller finds the list scrolled past one screen height.
        _btnUp.setVisibility(View.GONE);
        relLay.addView(_btnUp);

        //враппер рекламного блока
        mainLayWrapper.addView(
                _linLayAdsWrapper = _ui.createLinearLayout(
                        0,
                        0,
                        0,
                        -1, -2,
                        0.0F, 0.0F,
                        0, 0,
                        0, 0,
                        0, 0,
                        0, 0));

        return relLay;
    }

    //заполнение контента
    private void reFillContent() {
        // Rebuilds the content from _objs on the UI thread, either as a single empty-list message
        // or as a count header above a freshly inflated RecyclerView. Any exception is logged and
        // leaves whatever views were already added.
        try {
            // The empty message is pushed down by a quarter of the display height, for example 480
            // px on a display 1920 px tall.
            _linLayContentWrapper.removeAllViews();

            //если никаких дубликатов не найдено
            if (_objs.size() == 0) {
                //сообщение, что дубликатов нет
                _linLayContentWrapper.addView(
                        _ui.createTextView(
                                getResources().getText(R.string.dup_empty_list).toString(),
                                _tm.colorTextListEmpty,
                                16.0F,
                                0, 4,
                                -1.0F,
                                -1, -2,
                                17, Integer.MAX_VALUE,
                                0, 0,
                                0, 0,
                                Graphics.pxFromDp(this, 20), getResources().getDisplayMetrics().heightPixels / 4,
                                Graphics.pxFromDp(this, 20), 0));
                return;
            }

            //текст с количеством найденных
            _linLayCount = createTypeSeparator(getResources().getString(R.string.pre_count) + " " + _objs.size(), "list_size");
            _linLayContentWrapper.addView(_linLayCount);

            int[] arrScreenSize = Graphics.getDisplayWidthHeightPx(this);

            // Listeners are removed from the previous recycler before it is replaced, so its old
            // scroll controller can no longer change the up button.
            if (_recycler != null) _recycler.clearOnScrollListeners();
            _recycler = (RecyclerView) LayoutInflater.from(this).inflate(R.layout.vertical_recycler_view, null);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            _recycler.setLayoutManager(layoutManager);
            // The adapter gets a list over an array copy of the groups, so it does not see later
            // reassignments of _objs; removals go through the adapter itself.
            _adapter = new RecyclerAdapter(new RecycleViewUIController(this), Arrays.asList(_objs.toArray()), this);
            _adapter.setItemClickListener(this);
            _recycler.setAdapter(_adapter);
            _recyclerScrollController = new RecycleViewScrollController();
            // Only the height, index 1 of the returned pair, is needed as the one-screen
            // threshold.
            _recyclerScrollController.setScreenHeight(arrScreenSize[1]);
            _recycler.addOnScrollListener(_recyclerScrollController);
            _linLayContentWrapper.addView(_recycler);
        } catch (Exception e) {
            DLog.l(LogTypes.ERR, this.getClass().getSimpleName(), "reFillContent", "1", e.getMessage(), e);
        }
    }

    //перезагрузка/перезаполнение данных (обновление)
    private void reloadData() {
        // Shows a spinner, runs the duplicate search on a new thread, closes the spinner there and
        // posts reFillContent to the UI thread, so the list is built only after _objs holds the
        // result.
        _progress = new DialogProgress(_ui, DialogProgress.Styles.spinner);
        _progress.setText(getResources().getString(R.string.d_progress_duplicates_find));
        _progress.show();

        //найдем похожие элементы
        Thread t = new Thread(() -> {
            Duplicates dl = new Duplicates(_ui);
            // The search result replaces the whole field; the argument 50 is passed to the search
            // as it stands.
            _objs = dl.findDuplicatesInApp(50);
            if (_progress != null) _progress.close();
            runOnUiThread(this::reFillContent);
        });
        t.start();
    }

    //метод возвращает полосу с датой, или другим текстом
    private LinearLayout createTypeSeparator(String text, String TAG) {
        // Builds a one-line banner of small text; a given tag is set on the text view, not on the
        // returned layout, which is why changeListSizeLabel searches inside _linLayCount.
        LinearLayout linLay = _ui.createLinearLayout(
                0,
                0,
                17,
                -1, -2,
                0.0F, 0.0F,
                0, 0,
                0, 0,
                0, 0,
                0, 0);

        TextView tv = _ui.createTextView(
                text,
                _tm.colorDataLook,
                12.0F,
                0, 4,
                -1.0F,
                -2, -2,
                0, Integer.MAX_VALUE,
                0, 0,
                0, 0,
                0, Graphics.pxFromDp(this, 2),
                0, Graphics.pxFromDp(this, 2));
        if (TAG != null) tv.setTag(TAG);
        linLay.addView(tv);

        return linLay;
    }

    //меняем в заголовке количество всех найденных
    public void changeListSizeLabel(String newSize) {

        // Needs the count header built by reFillContent; callers here reach it only from buttons
        // inside list items, which exist only when that header was built. The null check covers a
        // header without the tagged text.
        TextView tv = (TextView) _linLayCount.findViewWithTag("list_size");
        if (tv != null) tv.setText(getResources().getString(R.string.pre_count) + " " + newSize);
    }

    /**
     * Left empty, because taps inside list items are handled by the listeners that
     * RecycleViewUIController attaches to each row and button.
     */
    @Override
    public void onItemClick(View view, int position) {

    }

    //обработка дублей
    private void handleDuplicateData(ArrayList<Contact> duplicateList) {
        // Merges one group and stores the result. The other contacts are deleted from the app
        // database first, then the merged contact is inserted or updated, then the group leaves
        // the list and the phone queues are handed on if copying to the phone is enabled. Each
        // call replaces the four queues with new lists.
        Duplicates duplicates = new Duplicates(_ui);
        Object[] res = duplicates.mixDataInOneDuplicateList(duplicateList);

        Contact contact = (Contact) res[0];         //объединенный контакт
        Contact contactOrigin = (Contact) res[1];   //старый контакт
        List<Contact> allContacts = (List<Contact>) res[2];     //все кроме первого

        //сохраняем окончательный контакт
        _contactsToDel_phone = new ArrayList<>();
        _contactsToAdd_phone = new ArrayList<>();
        _contactsToUpdate_phone = new ArrayList<>();
        _contactsOriginToUpdate_phone = new ArrayList<>();

        // Read once per merge; it decides both whether add and update work is queued and whether
        // the phone step runs at all.
        boolean _isAsyncCopyEnabled = PhoneContactsWork.isAsyncCopyEnabled(this);
        SQLiteWork sqliteWork = new SQLiteWork(this);

        //сначала удаляем все со списка удаленных
        List<Contact> deleted = new ArrayList<>();
        for (Contact contactToDel : allContacts) {
            // Each result pairs a success flag with the contact actually removed; only removals
            // that report both are queued for deletion on the phone.
            Object[] result = sqliteWork.deleteContact_Uniq(contactToDel);
            Boolean isDeleted = (Boolean) result[0];
            if (isDeleted && result[1] != null)         //если реально зубликат нашелся
                deleted.add((Contact) result[1]);    //добавляем в список удаленных
        }

        // The lookup runs after the deletions and chooses between insert and update by uniqId: no
        // match inserts the merged contact, a match updates it. Either call returning -1 counts as
        // a failure and queues nothing for the phone.
        Contact goodContact = Constants.cl_Get_Uniq(contact.uniqId);
        if (goodContact == null) {
            long insert_contact = sqliteWork.insertNewContactWithGlobal(contact);
            if (insert_contact != -1 && _isAsyncCopyEnabled) this._contactsToAdd_phone.add(contact);
        } else {
            long update_contact = sqliteWork.updateOneContactWithGlobal(contact);
            if (update_contact != -1 && _isAsyncCopyEnabled) {
                // Added together so the update and origin queues stay index-aligned for
                // actionsWithGadgetContacts.
                this._contactsToUpdate_phone.add(contact);
                this._contactsOriginToUpdate_phone.add(contactOrigin);
            }
        }

        //добавляем остальные (они готовы для удаления из телефона)
        _contactsToDel_phone.addAll(deleted);

        //ui
        //удаляем из списка все лишнее
        _adapter.removeItem(_adapter.getItemPosition(duplicateList));

        //переписываем размер
        changeListSizeLabel(String.valueOf(_adapter.getItemCount()));

        // A static flag read by the catalog screen; it is set after every merge, whatever the
        // database calls returned.
        Activity_Catalog.isDataChanged = true;                      //сообщим, что данные в этом активити поменялись

        // Deleted contacts are queued even when copying is off, but only this call leads on to the
        // phone step, so with copying off the queues are never applied.
        if (_isAsyncCopyEnabled) verifyPermissionsForHandleContacts();     //проверка разрешения для работы с контактами
    }

    //обрабатывает контакты на Гаджете
    private void actionsWithGadgetContacts() {
        // Take the queued lists on the UI thread; the worker only uses its own copies.
        final List<Contact> toDel = _contactsToDel_phone;
        final List<Contact> toAdd = _contactsToAdd_phone;
        final List<Contact> toUpdate = _contactsToUpdate_phone;
        final List<Contact> originToUpdate = _contactsOriginToUpdate_phone;
        // Clear the queues once taken, so a later permission grant does not apply them twice.
        _contactsToDel_phone = new ArrayList<>();
        _contactsToAdd_phone = new ArrayList<>();
        _contactsToUpdate_phone = new ArrayList<>();
        _contactsOriginToUpdate_phone = new ArrayList<>();
        // Runs the taken queues on one background thread in a fixed order: deletions, then new
        // contacts copied with no previous version, then updates copied over their origin at the
        // same index. An exception stops the remaining steps and is only logged.
        Thread t = new Thread(() -> {
            try {
                PhoneContactsWork phoneContactsWork = new PhoneContactsWork(Activity_Duplicates.this);
                for (Contact contact : toDel)
                    phoneContactsWork.deleteContact(contact);

                // New contacts are passed with no old contact, whereas the updates below pass the
                // original one.
                for (Contact contact : toAdd)
                    phoneContactsWork.copyContact(contact, null);

                // Walks the two update lists with one index, relying on them having equal length
                // and matching order.
                for (int i = 0; i < toUpdate.size(); i++) {
                    Contact contact = toUpdate.get(i);
                    Contact contactOld = originToUpdate.get(i);
                    phoneContactsWork.copyContact(contact, contactOld);
                }

            } catch (Exception e) {
                DLog.l(LogTypes.ERR, Activity_Duplicates.this.getClass().getSimpleName(), "actionsWithGadgetContacts", "1", e.getMessage(), e);
            }
        });
        t.start();
    }

    //запрашиваем у пользователя разрешение для работы с контактами устройства
    private void verifyPermissionsForHandleContacts() {
        // Requests WRITE_CONTACTS with code 10 and returns when it is missing, so
        // onRequestPermissionsResult continues the work. When the permission is already held, the
        // phone step starts at once.
        try {
            //проверяем есть ли разрешение на запись контактов
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_CONTACTS}, 10);
                return;
            }
            actionsWithGadgetContacts();
        } catch (Exception e) {
            DLog.l(LogTypes.ERR, this.getClass().getSimpleName(), "verifyPermissionsForHandleContacts", "1", e.getMessage(), e);
        }
    }

    /**
     * Called from onResume, so a new loader object is made and asked for a banner on every resume;
     * the ad wrapper, the content wrapper and a 40 dp size are passed along.
     */
    private void showAdsBanner() {
        _adsYandexWork = new AdsYandexWork(this);
        _adsYandexWork.loadAdsBanner(AdsBannerTypes.DUPLICATES, _linLayAdsWrapper, _linLayContentWrapper, Graphics.pxFromDp(this, 40));
    }

    //класс для реализации возможности скроллинга
    class RecycleViewScrollController extends RecyclerView.OnScrollListener {
        /**
         * Keeps a running sum of vertical deltas as its own scroll offset, since the listener only
         * receives changes, and compares it with the screen height set by reFillContent.
         */
        private int _scrollY = 0;           //текущий скроллинг по y
        private int _screenHeight = 0;      //высота экрана

        public void setScrollY(int scrollY) {
            _scrollY = scrollY;
        }

        public void setScreenHeight(int screenHeight) {
            _screenHeight = screenHeight;
        }

        /**
         * The up button shows only while the summed offset exceeds one screen height and the
         * list's whole scroll range is taller than the screen. For a 1920 px screen, scrolling
         * down 2000 px shows it, and scrolling back 300 px leaves 1700 and hides it. A list whose
         * range is at most 1920 px keeps it hidden whatever the sum.
         */
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            //сколько проскроллили?
            _scrollY += dy;

            //если проскроллили больше, чем 1 экран, покажем кнопку наверх
            if (_scrollY > _screenHeight) _btnUp.setVisibility(View.VISIBLE);
            else _btnUp.setVisibility(View.GONE);

            //если данных мало, таких, что не вышли за пределы экрана, скроем кнопку
            if ((recyclerView.computeVerticalScrollRange()) <= _screenHeight)
                _btnUp.setVisibility(View.GONE);
        }
    }

    //класс для управления отображения элемента в списке
    class RecycleViewUIController implements IRecyclerViewUIController, View.OnClickListener, View.OnLongClickListener {

        /**
         * _switcherFio holds the fio_onoff preference, read once in the constructor with on as the
         * default, so each controller uses one name order for all its rows.
         */
        private Activity _context;
        private String _switcherFio;

        public RecycleViewUIController(Activity context) {
            _context = context;
            _switcherFio = new PreferenceWork().getStringParamValue("fio_onoff", "on");
        }

        /**
         * Builds one empty item: a block with a header holding the group size text and the remove
         * and cancel buttons, above a scrolling column for the contact rows. The parts that
         * setDataToElement fills are found by their plain string tags, so those tags must stay
         * unique inside an item.
         */
        @Override
        public View createElement() {
            final int[] screenArr = Graphics.getDisplayWidthHeightPx(_context);
            final int defaultHeightSizePx = Graphics.pxFromDp(_context, 60);
            // The block is 3.2 times the 60 dp row unit; where 60 dp is 180 px, that is 396 plus
            // 180, so 576 px, and the value passed to the background below is 576 / 9 = 64.0.
            final int defaultBlockHeightPx = (int) (defaultHeightSizePx * 2.2) + defaultHeightSizePx;
            // Half of the screen width left after 24 dp; on a 1080 px screen where 24 dp is 72 px,
            // each header half is 504 px.
            int btnSizeW = (screenArr[0] - Graphics.pxFromDp(_context, 24)) / 2;
            int btnSizeH = defaultHeightSizePx;

            LinearLayout linLayWrapper = _ui.createLinearLayout(
                    Anims.makeBackgroundToDuplicateBlocks((float) defaultBlockHeightPx / 9),
                    1, 0,
                    -1, defaultBlockHeightPx,
                    -1.0F, -1.0F,
                    Graphics.pxFromDp(_context, 5), Graphics.pxFromDp(_context, 10),
                    Graphics.pxFromDp(_context, 5), 0,
                    Graphics.pxFromDp(_context, 10), 0,
                    Graphics.pxFromDp(_context, 10), 0);

            //****************************************************************************
            //Шапка
            LinearLayout linLayHeader = _ui.createLinearLayout(
                    0,
                    0, 17,
                    -1, btnSizeH,
                    0.0F, 0.0F,
                    0, 0,
                    0, 0,
                    0, 0,
                    0, 0);
            linLayWrapper.addView(linLayHeader);

            //количество
            TextView tvCount = _ui.createTextView(
                    "",
                    _tm.colorTextPre,
                    16.0F,
                    0, 2,
                    -1.0F,
                    btnSizeW, -2,
                    8388611, 1,
                    0, 0,
                    0, 0,
                    Graphics.pxFromDp(_context, 5), 0,
                    Graphics.pxFromDp(_context, 5), 0);
            tvCount.setTag("count");
            linLayHeader.addView(tvCount);

            //линейка для кнопок функционала
            LinearLayout linLayFunctionBtns = _ui.createLinearLayout(
                    0,
                    0, 8388613,
                    btnSizeW, -1,
                    0.0F, 0.0F,
                    0, 0,
                    0, 0,
                    0, 0,
                    Graphics.pxFromDp(_context, 5), 0);
            linLayHeader.addView(linLayFunctionBtns);

            //кнопка "удалить"
            ImageView btnRemove = _ui.createClickImageView(
                    "",
                    "", "", "", "", "", null,
                    R.drawable.ic_duplicates_del,
                    Anims.makeBackgroundTranspToGray(), true, ImageView.ScaleType.FIT_CENTER,
                    -1.0F,
                    this,
                    btnSizeH - Graphics.pxFromDp(_context, 5), btnSizeH - Graphics.pxFromDp(_context, 5),
                    0, 0,
                    Graphics.pxFromDp(_context, 5), 0,
                    0, 0,
                    0, 0);
            // The plain tag is what the controller's onClick switches on, and it is set after
            // creation so that setDataToElement can also find the button by it.
            btnRemove.setTag("btnRemove");
            linLayFunctionBtns.addView(btnRemove);

            //кнопка "отменить"
            ImageView btnCancel = _ui.createClickImageView(
                    "",
                    "", "", "", "", "", null,
                    R.drawable.ic_block,
                    Anims.makeBackgroundTranspToGray(), true, ImageView.ScaleType.FIT_CENTER,
                    -1.0F,
                    this,
                    btnSizeH - Graphics.pxFromDp(_context, 5), btnSizeH - Graphics.pxFromDp(_context, 5),
                    0, 0,
                    0, 0,
                    0, 0,
                    0, 0);
            btnCancel.setTag("btnCancel");
            linLayFunctionBtns.addView(btnCancel);

            //****************************************************************************
            LinearLayout linLayContent = _ui.createLinearLayout(
                    0,
                    0, 17,
                    -1, -1,
                    0.0F, 0.0F,
                    0, 0,
                    0, 0,
                    0, 0,
                    0, 0);
            linLayWrapper.addView(linLayContent);

            ScrollView scrollContent = _ui.createScrollView(-1, -1, 0);
            linLayContent.addView(scrollContent);

            LinearLayout linLayScrollContent = _ui.createLinearLayout(
                    0,
                    1, 0,
                    -1, -1,
                    0.0F, 0.0F,
                    0, 0,
                    0, 0,
                    0, 0,
                    0, 0);
            linLayScrollContent.setTag("content");
            scrollContent.addView(linLayScrollContent);
            //****************************************************************************

            return linLayWrapper;
        }

        /**
         * Fills a recycled item for one group: the size label, the group reference on both buttons
         * and a freshly built row per contact. The content column is cleared first because a
         * recycled view still holds the rows of its previous group.
         */
        @Override
        public void setDataToElement(View view, Object data) {

            ArrayList<Contact> arr = (ArrayList<Contact>) data;

            //количество
            TextView tvCount = view.findViewWithTag("count");
            tvCount.setText(_context.getResources().getString(R.string.duplicates) + " - " + arr.size());

            //удалить
            ImageView btnRemove = view.findViewWithTag("btnRemove");
            // A keyed tag beside the plain one, so the click handler can recover this exact group
            // list and the adapter can find its position.
            btnRemove.setTag(R.id.objList, arr);

            //отменить
            ImageView btnCancel = view.findViewWithTag("btnCancel");
            btnCancel.setTag(R.id.objList, arr);

            LinearLayout linLayContent = view.findViewWithTag("content");
            linLayContent.removeAllViews();

            final int defaultHeightSizePx = Graphics.pxFromDp(_context, 50);
            //****************************************************************************
            //****************************************************************************
            //****************************************************************************
            //создадим линейки внутри контента для каждого из дублей
            LinearLayout linLayForContact;
            LinearLayout linLayForPhoto;
            LinearLayout linLayForFIOandPhone;

            TextView tvFIO, tvDefaultPhone;

            // Each row is one clickable line with a square photo on the 50 dp unit and a column
            // with the name above the default phone number.
            for (Contact contact : arr) {

                linLayForContact = _ui.createClickAllLinLay(
                        "",         //тип кнопки (для click)
                        "",    //что делают (для Logs)
                        "",         //кого делают (для Logs)
                        "",         //ключ объекта (для Logs)
                        "",         //для ключ(ей) идентификации объекта (uniqId)
                        "",         //параметр (для Logs)
                        null,         //значение параметра (для Logs)
                        Anims.makeBackgroundToDuplicateContactBlocks(),  //цвет
                        0, 16,
                        -1.0F, -1.0F,
                        this,
                        this,
                        -1, -2, //размер
                        0, Graphics.pxFromDp(_context, 2),
                        0, 0,
                        Graphics.pxFromDp(_context, 5), 0,
                        0, 0);
                // Tagged contact so onClick and onLongClick recognise a row, with the contact
                // itself under a keyed tag for opening it.
                linLayForContact.setTag("contact");
                linLayForContact.setTag(R.id.obj, contact);
                linLayContent.addView(linLayForContact);

                linLayForPhoto = _ui.createClickAllLinLay(null,
                        null,
                        0,
                        0,
                        -1.0F,
                        -1.0F,
                        defaultHeightSizePx, defaultHeightSizePx,
                        Graphics.pxFromDp(_context, 5), Graphics.pxFromDp(_context, 5),
                        Graphics.pxFromDp(_context, 5), Graphics.pxFromDp(_context, 5),
                        0, 0,
                        0, 0,
                        null,
                        null);
                linLayForContact.addView(linLayForPhoto);

                //если фотки нет -> сделать заглушку
                if (!contact.photoFileLittle.equals("")) {
                    // A non-empty photo file name is loaded as a bitmap; if loading gives null,
                    // the image view gets the plain photo background and the frame is left
                    // unrounded. An empty name uses the rounded frame with its flag set to true
                    // instead. The name must not be null, as equals is called on it.
                    Bitmap bitmap = Graphics.getBitmapFromPhotoFile(_context, contact.photoFileLittle);
                    linLayForPhoto.addView(_ui.createImageView(bitmap,
                            (bitmap == null) ? Anims.makePhotoBackground() : null,
                            true,
                            ImageView.ScaleType.CENTER_CROP,
                            -1.0F,
                            defaultHeightSizePx, defaultHeightSizePx,
                            0, 0,
                            0, 0,
                            0, 0,
                            0, 0));

                    //если удалось установить битмап на ImageView, то делаем layout на котором она лежит закругленным, иначе делаем специальный рамочный фон
                    if (bitmap != null) {
                        linLayForPhoto.setBackground(Anims.makeRoundPhotoBackground(Graphics.pxFromDp(_context, Constants.BLOCK_PHOTO_CORNER), false));
                        linLayForPhoto.setClipToOutline(true);
                    }
                } else {
                    linLayForPhoto.setBackground(Anims.makeRoundPhotoBackground(Graphics.pxFromDp(_context, Constants.BLOCK_PHOTO_CORNER), true));
                    linLayForPhoto.setClipToOutline(true);
                }

                linLayForFIOandPhone = _ui.createLinearLayout(
                        0, 1,
                        0,
                        -1, -2,     //размер
                        -1.0F, -1.0F,
                        0, 0,
                        Graphics.pxFromDp(_context, 5), 0,
                        0, 0,
                        0, 0);
                linLayForContact.addView(linLayForFIOandPhone);

                //добавим ФИО
                tvFIO = _ui.createTextView(
                        (_switcherFio.equals("on") ? contact.getFIO() : contact.getIOF()), //ФИО
                        _tm.colorDataLook,
                        17.0F,
                        0, 2,
                        -1.0F,
                        -1, -2,
                        8388611, 1,
                        0, 0,
                        0, 0,
                        Graphics.pxFromDp(_context, 5), Graphics.pxFromDp(_context, -2),
                        Graphics.pxFromDp(_context, 5), 0);
                // The name text uses getFIO when the setting is on and getIOF for any other value.
                linLayForFIOandPhone.addView(tvFIO);

                //добавим телефоны
                tvDefaultPhone = _ui.createTextView(
                        contact.getDefaultPhoneNum(), //телефон
                        _tm.colorTextMoreInfo,
                        16.0F,
                        0, 2,
                        -1.0F,
                        -1, -2,
                        0, 1,
                        0, 0,
                        0, 0,
                        Graphics.pxFromDp(_context, 5), Graphics.pxFromDp(_context, -5),
                        Graphics.pxFromDp(_context, 5), 0);
                linLayForFIOandPhone.addView(tvDefaultPhone);
            }
        }

        /**
         * Dispatches on the plain tag: a contact row opens its contact read-only by uniqId, and
         * each of the two header buttons opens a confirmation dialog whose yes button acts on the
         * group stored under the keyed tag.
         */
        @Override
        public void onClick(View view) {

            String tag = view.getTag().toString();
            switch (tag) {
                case "contact":
                    Contact contact = (Contact) view.getTag(R.id.obj);
                    Intent intent = new Intent(_context, Activity_LookContact.class);
                    intent.putExtra("uniqId", contact.uniqId);
                    intent.putExtra("readOnly", true);
                    startActivity(intent);
                    break;
                // Confirming here merges the group through handleDuplicateData, which changes
                // stored data.
                case "btnRemove":
                    ArrayList<Contact> objList_remove = (ArrayList<Contact>) view.getTag(R.id.objList);

                    DialogUniverse dialogUniverse = new DialogUniverse(_ui, R.drawable.ic_duplicates_del,
                            _context.getResources().getString(R.string.alc_dialog_remove_duplicates_title),
                            _context.getResources().getString(R.string.alc_dialog_remove_duplicates_content));
                    dialogUniverse.addCustomButton(new DialogUniverse.IButton() {
                        @Override
                        public void onClick() {
                            ((Activity_Duplicates) _context).handleDuplicateData(objList_remove);
                        }

                        @Override
                        public String getButtonName() {
                            return getResources().getString(R.string.yes);
                        }
                    });
                    dialogUniverse.show();
                    break;

                // Confirming here only removes the group from the list and refreshes the count; no
                // contact data is changed.
                case "btnCancel":
                    ArrayList<Contact> objList_cancel = (ArrayList<Contact>) view.getTag(R.id.objList);

                    DialogUniverse dialogUniverse_cancel = new DialogUniverse(_ui, R.drawable.ic_block,
                            _context.getResources().getString(R.string.alc_dialog_remove_from_list_title),
                            _context.getResources().getString(R.string.alc_dialog_remove_from_list_content));
                    dialogUniverse_cancel.addCustomButton(new DialogUniverse.IButton() {
                        @Override
                        public void onClick() {
                            _adapter.removeItem(_adapter.getItemPosition(objList_cancel));
                            ((Activity_Duplicates) _context).changeListSizeLabel(String.valueOf(_adapter.getItemCount()));
                        }

                        @Override
                        public String getButtonName() {
                            return getResources().getString(R.string.yes);
                        }
                    });
                    dialogUniverse_cancel.show();
                    break;
            }
        }

        /**
         * On a contact row, asks the recycler not to take over the touch stream. It returns true
         * for every view, so the long press is always consumed.
         */
        @Override
        public boolean onLongClick(View view) {
            String tagName = view.getTag().toString();
            if (tagName.equals("contact")) {
                _recycler.requestDisallowInterceptTouchEvent(true);
            }
            return true;
        }
    }

}
