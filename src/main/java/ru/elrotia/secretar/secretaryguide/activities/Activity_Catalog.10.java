package ru.elrotia.secretar.secretaryguide.activities;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ru.elrotia.secretar.secretaryguide.R;
import ru.elrotia.secretar.secretaryguide.form_classes.DialogProgress;
import ru.elrotia.secretar.secretaryguide.form_classes.DialogUniverse;
import ru.elrotia.secretar.secretaryguide.form_classes.recycle_view.IRecyclerViewUIController;
import ru.elrotia.secretar.secretaryguide.form_classes.recycle_view.RecyclerAdapter;
import ru.elrotia.secretar.secretaryguide.help_classes.Anims;
import ru.elrotia.secretar.secretaryguide.help_classes.Constants;
import ru.elrotia.secretar.secretaryguide.help_classes.Graphics;
import ru.elrotia.secretar.secretaryguide.help_classes.PhoneContactsWork;
import ru.elrotia.secretar.secretaryguide.help_classes.PreferenceWork;
import ru.elrotia.secretar.secretaryguide.sqlite_classes.SQLiteWork;
import ru.elrotia.secretar.secretaryguide.struct_classes.Contact;
import ru.elrotia.secretar.secretaryguide.struct_classes.Group;
import ru.elrotia.secretar.secretaryguide.struct_classes.MainContact;
import ru.elrotia.secretar.secretaryguide.struct_classes.ReferObject;
import ru.elrotia.secretar.secretaryguide.ui.ThemeWorker;
import ru.elrotia.secretar.secretaryguide.ui.UIElementWorker;

public class Activity_Catalog extends AppCompatActivity implements View.OnClickListener, View.OnLongClickListener, CompoundButton.OnCheckedChangeListener, RecyclerAdapter.ItemClickListener {
    private UIElementWorker _ui = new UIElementWorker(this);
    private ThemeWorker.Theme _tm = Constants.tw.tm();

    /**
     * Inside the inner controller classes "this" is the controller, so this field supplies the
     * activity for SQLiteWork and runOnUiThread.
     */
    private Activity_Catalog MainClass = this;

    //настройки СПРАВОЧНИКА
    public static ArrayList<String> groupUniqIdStack = new ArrayList<>();
    /**
     * These are static, so they outlive any single activity instance and are shared by all of
     * them. refreshSelectionsData clears all four maps together.
     */
    private static boolean isCheckBoxesVisible = false;
    private static Map<String, ReferObject> selectedGroupsData = new HashMap<>(); //данные о выбранных группах
    private static Map<String, ReferObject> selectedContactsData = new HashMap<>(); //данные о выбранных контактах
    private static Map<String, ReferObject> groupsDataAll = new HashMap<>(); //данные о всех группах
    private static Map<String, ReferObject> contactsDataAll = new HashMap<>(); //данные о всех контактах

    //CheckBox
    private CheckBox _chkBox_all;

    //кто последний удаляемый
    private Contact contactToDelFromPhone = null;


    //обновить данные о списке (копирование)
    private void refreshSelectionsData(List<Contact> contacts, List<Group> groups) {
        //обнулить данные
        groupsDataAll.clear();
        contactsDataAll.clear();
        selectedGroupsData.clear();
        selectedContactsData.clear();

        // The counter is shared by both loops and is never reset. Only the first group gets the
        // "first" mark, or the first contact when there are no groups. Example: 2 groups and 3
        // contacts give i = 0, 1 for the groups, so only the first group is marked; contacts run
        // at i = 2..4 and get "". With 0 groups, the first contact gets i = 0 and is marked.
        int i = -1;
        for (Group group : groups) {
            if (i == -1) i = 0;
            groupsDataAll.put(group.uniqId, new ReferObject(Long.toString(group.id), group.uniqId, group.parentGrpUniqId, null, "group", "", "", null, i == 0 ? "first" : ""));
            i++;
        }
        for (Contact contact : contacts) {
            if (i == -1) i = 0;
            contactsDataAll.put(contact.uniqId, new ReferObject(Long.toString(contact.id), contact.uniqId, "", contact.parentGrpUniqIds, "contact", "", "", null, i == 0 ? "first" : ""));
            i++;
        }
    }

    //проверить, что uniqId группы существует в списке выбранных групп
    private boolean isUniqIdGroupExistInCheckMap(String uniqId) {
        return selectedGroupsData.containsKey(uniqId);
    }

    //проверить, что uniqId контакта существует в списке выбранных контактов
    private boolean isUniqIdContactExistInCheckMap(String uniqId) {
        return selectedContactsData.containsKey(uniqId);
    }

    //Сбросить чекбокс: выбрать все
    private void chkBoxAllDeCheck() {
        if (_chkBox_all.isChecked()) {
            // The tag type is set before setChecked(false), so any change listener fired by that
            // call sees "checkbox_all_decheck". This only runs when the box is checked, because
            // setChecked with an unchanged state fires no listener.
            ReferObject rf = new ReferObject();
            rf.type = "checkbox_all_decheck";
            _chkBox_all.setTag(rf);
            _chkBox_all.setChecked(false);
        }
    }

    //конвертация контакта в группу
    private void transformContactToGroup(ReferObject ref) { //uniqId
        //проверить, что справочник открыт (массив группового стека не пустой)
        if (groupUniqIdStack.size() == 0) {
            _ui.toast(getResources().getString(R.string.fault_get_data), false);
            return;
        }

        //инициализируем диалоговое окно прогресса
        DialogProgress dp = new DialogProgress(_ui, DialogProgress.Styles.spinner);
        dp.setText(getResources().getString(R.string.ac_progress_transforming));
        dp.show();

        new Thread(() -> {
            //вычислить, в какой группе сейчас находимся
            String folderUniqId = groupUniqIdStack.get(groupUniqIdStack.size() - 1);
            // In this lambda "this" is the activity, since lambdas do not rebind it.
            SQLiteWork sq = new SQLiteWork(this);
            boolean isTransfResult;
            String[] fields = new String[1];
            fields[0] = "uniqId";
            String[] values = new String[1];
            values[0] = ref.uniqId;

            List<Contact> clist = sq.getContactList_Glob(fields, values, null, null);
            // An empty or null result means no contact has this uniqId, and nothing is
            // transformed.
            if (clist == null || clist.size() <= 0) return;

            // The contact is recorded before the transformation, so it is set even when the
            // transformation fails.
            contactToDelFromPhone = clist.get(0);
            //преобразовать контакт в группу
            Object[] res = sq.transformContactToGroup(clist.get(0), folderUniqId);

            //достать новую созданную группу для избранного
            Contact contactToFavorites = res[1] != null ? (Contact) res[1] : null;

            // res[0] is unboxed to boolean, so res must have at least two slots and res[0] must be
            // non-null. res[1] may be null.
            isTransfResult = (boolean) res[0];
            String msg = isTransfResult ? getResources().getString(R.string.transform_success) : getResources().getString(R.string.transform_error_contact);

            // Dialogs, the toast-free result window and the list redraw touch views, so they run
            // on the UI thread. Phone-contact sync starts only after a successful transformation
            // that returned a contact.
            runOnUiThread(() -> {
                //если в настройках включена синхронизация с контактами телефона, то удалить контакт и из телефона
                if (isTransfResult && contactToFavorites != null && PhoneContactsWork.isAsyncCopyEnabled(this)) {
                    verifyPermissionsForDeleteContact(contactToFavorites);
                }
                //закрываем диалоговое окно прогресса
                dp.close();

                //выводим результат
                new DialogUniverse(_ui, R.drawable.ic_action_transform, getResources().getString(R.string.dialog_transform_result_title), msg).show();

                //перерисовать список
                reFillList();
            });
        }).start();
    }

    //конвертация группы в контакт
    private void transformGroupToContact(ReferObject ref) { //uniqId
        //проверить, что справочник открыт (массив группового стека не пустой)
        if (groupUniqIdStack.size() == 0) {
            _ui.toast(getResources().getString(R.string.fault_get_data), false);
            return;
        }

        //инициализируем диалоговое окно прогресса
        DialogProgress dp = new DialogProgress(_ui, DialogProgress.Styles.spinner);
        dp.setText(getResources().getString(R.string.ac_progress_transforming));
        dp.show();

        new Thread(() -> {
            //вычислить, в какой группе сейчас находимся
            String folderUniqId = groupUniqIdStack.get(groupUniqIdStack.size() - 1);
            SQLiteWork sq = new SQLiteWork(this);
            boolean isTransfResult;

            //преобразовать группу в контакт
            Object[] res = sq.transformGroupToContact(ref.uniqId, folderUniqId);

            isTransfResult = (boolean) res[0];
            String msg = isTransfResult ? getResources().getString(R.string.transform_success) : getResources().getString(R.string.transform_error_group);

            runOnUiThread(() -> {
                //если в настройках включена синхронизация с контактами телефона, то добавить контакт и в телефон
                if (isTransfResult && res[1] != null && PhoneContactsWork.isAsyncCopyEnabled(this)) {
                    verifyPermissionsForWriteContact((Contact) res[1], null);
                }
                //закрываем диалоговое окно прогресса
                dp.close();

                //выводим результат
                new DialogUniverse(_ui, R.drawable.ic_action_transform, getResources().getString(R.string.dialog_transform_result_title), msg).show();

                //перерисовать список
                reFillList();
            });
        }).start();
    }

    //контроллер для общей настройки View ".activity_catalog" для RecyclerView
    private class RecycleViewUIController implements IRecyclerViewUIController {
        private final Activity_Catalog _context; //ссылка на контекст
        private boolean _isFio;
        private boolean _isPhotoClickable;
        /**
         * This is a ConcurrentHashMap because worker threads in addSubsCountsInfo put entries
         * while the UI thread reads them during binding.
         */
        private Map<String, Integer[]> _cacheGroupsData = new ConcurrentHashMap<>();

        public RecycleViewUIController(Activity_Catalog context) {
            _context = context;

            // Preferences are read once here and again in refresh(). Rows keep the values that
            // were current when they were built or bound.
            _isFio = new PreferenceWork().getStringParamValue("fio_onoff", "on").equals("on");
            _isPhotoClickable = new PreferenceWork().getStringParamValue("switchBtnPhotoClickable_onoff", "on").equals("on");
        }

        @Override
        public View createElement() {
            // This builds one row: a wrapper, then a checkbox, a photo block and a data block,
            // added left to right. The ids set here are how setDataToElement finds the children of
            // a recycled row.
            LinearLayout lLayXml = _ui.createClickAllLinLay(null, new ColorDrawable(Color.TRANSPARENT), LinearLayout.HORIZONTAL, Gravity.CENTER_VERTICAL, -1, -1,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Graphics.pxFromDp(_context, 2), Graphics.pxFromDp(_context, 2),
                    Graphics.pxFromDp(_context, 2), 0, Graphics.pxFromDp(_context, 5), 0, 0, 0, null, _context);
            lLayXml.setId(R.id.objWrapper); //назначаем идентификатор
            //чекбокс
            CheckBox chkBox = _ui.createCheckedCheckBox(null, false, true, Graphics.pxFromDp(_context, 32),
                    Graphics.pxFromDp(_context, 50), _context);
            chkBox.setId(R.id.objCheckbox); //назначаем идентификатор
            //Добавляем чекбокс в основную контейнер
            lLayXml.addView(chkBox);

            //блок фото
            LinearLayout imgLayAll = _ui.createClickAllLinLay(null, null, 0, 0, -1, -1,
                    Graphics.pxFromDp(_context, 50), Graphics.pxFromDp(_context, 50), Graphics.pxFromDp(_context, 5),
                    Graphics.pxFromDp(_context, 5), Graphics.pxFromDp(_context, 5), Graphics.pxFromDp(_context, 5), 0, 0,
                    0, 0, _isPhotoClickable? _context : null, null);
            imgLayAll.setId(R.id.objPhoto); //назначаем идентификатор
            //добавляем imgLayAll в блок
            lLayXml.addView(imgLayAll);

            //блок информации
            LinearLayout linLayData = _ui.createLinearLayout(0, LinearLayout.VERTICAL, 0, -1, -1, 0, 0, 0, 0, Graphics.pxFromDp(_context, 5),
                    0, 0, 0, 0, 0);
            linLayData.setId(R.id.objData); //назначаем идентификатор

            //Добавляем блок с данными linLayData в основную контейнер
            lLayXml.addView(linLayData);

            return lLayXml;
        }

        @Override
        public void setDataToElement(View view, Object object) {
            // The object must be a MainContact. Anything that is not a Contact is cast to Group
            // and would throw otherwise.
            MainContact obj = (MainContact) object;

            //получаем контакт или группу
            Contact contact = obj instanceof Contact ? (Contact) obj : null;
            Group group = obj instanceof Contact ? null : (Group) obj;

            //Ссылаем элементы для работы
            LinearLayout lLayAll = view.findViewById(R.id.objWrapper); //основной контейнер
            CheckBox chkBox = lLayAll.findViewById(R.id.objCheckbox); //чекбокс
            LinearLayout linLayImg = lLayAll.findViewById(R.id.objPhoto); //блок "фото"
            LinearLayout linLayData = lLayAll.findViewById(R.id.objData); //блок "данные"

            //основной контейнер
            if (obj instanceof Contact) {
                // Contacts carry their parents as the parentGrpUniqIds list with an empty single
                // parent. Groups carry one parentGrpUniqId and a null list.
                lLayAll.setTag(new ReferObject(Long.toString(obj.id), obj.uniqId, "", contact.parentGrpUniqIds, "contact", "", "", null, ""));
                lLayAll.setBackground(Anims.makeBackgroundToContactBlocks());
            } else {
                lLayAll.setTag(new ReferObject(Long.toString(obj.id), obj.uniqId, group.parentGrpUniqId, null, "group", "", "", null, ""));
                lLayAll.setBackground(Anims.makeBackgroundToGroupBlocks());
            }

            //чекбокс
            if (obj instanceof Contact) {
                // Rows are recycled, so the tag is replaced before setChecked, and any change
                // listener on the box reads this row's data. The checked state is rebuilt from the
                // selection maps, never kept from the previous row.
                chkBox.setTag(new ReferObject(Long.toString(obj.id), obj.uniqId, "", contact.parentGrpUniqIds, "contact", "checkbox", "", null, ""));
                chkBox.setChecked(isUniqIdContactExistInCheckMap(obj.uniqId));
            } else {
                chkBox.setTag(new ReferObject(Long.toString(obj.id), obj.uniqId, group.parentGrpUniqId, null, "group", "checkbox", "", null, ""));
                chkBox.setChecked(isUniqIdGroupExistInCheckMap(obj.uniqId));
            }
            // Visibility is reapplied on every bind because a recycled row keeps the previous
            // state.
            if (!isCheckBoxesVisible) chkBox.setVisibility(View.GONE);
            else chkBox.setVisibility(View.VISIBLE);

            //блок фото
            addPhoto(linLayImg, obj.photoFileLittle);
            if (obj instanceof Contact) linLayImg.setTag(new ReferObject(Long.toString(obj.id), obj.uniqId, "", contact.parentGrpUniqIds, "contact", "photo", "", null, ""));
            else linLayImg.setTag(new ReferObject(Long.toString(obj.id), obj.uniqId, group.parentGrpUniqId, null, "group", "photo", "", null, ""));

            //блок данные (очистка)
            linLayData.removeAllViews();

            if (obj instanceof Contact) linLayData.setGravity(Gravity.CENTER_VERTICAL);
            else linLayData.setGravity(Gravity.TOP);

            //Добавляем краткую инфу
            linLayData.addView(createQuickInfoBlock(obj));

            if (contact != null) {
                //имя контакта (ФИО или ИОФ)
                TextView tvName = _ui.createTextView(
                        _isFio ? contact.getFIO() : contact.getIOF(),
                        _tm.colorDataLook, 17, 0,
                        2, -1, -1, -2,
                        Gravity.START, 1, 0, 0,
                        0, 0, Graphics.pxFromDp(_context, 5), Graphics.pxFromDp(_context, -2),
                        Graphics.pxFromDp(_context, 5), 0);
                linLayData.addView(tvName);

                //дополнительная инфо
                String mInfo = contact.getInfo();
                // The second line is also added when any quick-info icon exists, so it can be an
                // empty text line.
                if (!mInfo.equals("") || obj.favorite == 1 || obj.events.size() > 0
                        || obj.phones.size() > 0 || obj.emails.size() > 0 ){
                    TextView tvInfo = _ui.createTextView(
                            mInfo,
                            _tm.colorTextMoreInfo, 14, 0,
                            2, -1, -1, -2,
                            0, 1, 0, 0,
                            0, 0, Graphics.pxFromDp(_context, 5), Graphics.pxFromDp(_context, -5),
                            Graphics.pxFromDp(_context, 5), 0);
                    linLayData.addView(tvInfo);
                }
            } else {
                //название группы
                TextView tvName = _ui.createTextView(
                        group.name,
                        _tm.colorGroupBlockText, 17, 0,
                        2, -1, -1, -2,
                        Gravity.START, 1, 0, 0,
                        0, 0, Graphics.pxFromDp(_context, 5), 0,
                        Graphics.pxFromDp(_context, 5), 0);
                linLayData.addView(tvName);

                //группа города
                if (!group.city.equals("") || obj.favorite == 1 || obj.events.size() > 0
                        || obj.phones.size() > 0 || obj.emails.size() > 0 ){
                    TextView tvAddress = _ui.createTextView(
                            group.city,
                            _tm.colorGroupBlockText, 14, 0,
                            2, -1, -1, -2,
                            Gravity.START, 1, 0, 0,
                            0, 0, Graphics.pxFromDp(_context, 5), Graphics.pxFromDp(_context, -5),
                            Graphics.pxFromDp(_context, 5), 0);
                    linLayData.addView(tvAddress);
                }
            }
        }

        /**
         * Clearing the counts cache makes every group row recalculate its sub-counts on its next
         * bind.
         */
        public void refresh() {
            //синхронизируем данные настроек
            _isFio = new PreferenceWork().getStringParamValue("fio_onoff", "on").equals("on");
            _isPhotoClickable = new PreferenceWork().getStringParamValue("switchBtnPhotoClickable_onoff", "on").equals("on");
            _cacheGroupsData.clear();
        }

        //внедрить фото
        private void addPhoto(LinearLayout layout, String photoFileLittle) {
            // This drops the image left from the row's previous item.
            layout.removeAllViews();

            // An empty file name gets the rounded placeholder background. A name whose bitmap
            // cannot be loaded (photo == null) gets an ImageView with the photo background and no
            // rounded clip.
            if (!photoFileLittle.equals("")) {
                Bitmap photo = Graphics.getBitmapFromPhotoFile(_context, photoFileLittle);
                ImageView imgPhoto = _ui.createImageView(photo,
                        photo == null ? Anims.makePhotoBackground() : null, true,
                        ImageView.ScaleType.CENTER_CROP, -1, Graphics.pxFromDp(_context, 50),
                        Graphics.pxFromDp(_context, 50), 0, 0, 0,
                        0, 0, 0, 0, 0);
                layout.addView(imgPhoto);
                if (photo != null) {
                    layout.setBackground(Anims.makeRoundPhotoBackground(Graphics.pxFromDp(_context, Constants.BLOCK_PHOTO_CORNER), false));
                    layout.setClipToOutline(true);
                }
            } else {
                layout.setBackground(Anims.makeRoundPhotoBackground(Graphics.pxFromDp(_context,
                        Constants.BLOCK_PHOTO_CORNER), true));
                layout.setClipToOutline(true);
            }
        }

        //Добавление кружков (краткая информация о контакте/группе)
        private LinearLayout createQuickInfoBlock(MainContact obj) {
            // Icons are right-aligned (Gravity.END). For groups, the sub-count text follows the
            // icons.
            LinearLayout lLayIcons = _ui.createLinearLayout(0, LinearLayout.HORIZONTAL, Gravity.END, -1,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0, 0, 0, 0,
                    0, 0, 0, 0, 0);
            //добавляем иконки
            addQuickInfoIcons(lLayIcons, obj);
            //subGroups / subContacts
            if (obj instanceof Group) addSubsCountsInfo(lLayIcons, obj);

            return lLayIcons;
        }

        //данные по subGroups / subContacts
        private void addSubsCountsInfo(LinearLayout lLayIcons, MainContact obj) {
            //добавить текст
            TextView tvSubCounts = _ui.createTextView( "-/-", _tm.colorTextMoreInfo,
                    12, 0, 3, -1, -2, -2, 0,
                    1, Graphics.pxFromDp(_context, 10), 0,
                    0, 0, 0, 0, 0, 0);
            lLayIcons.addView(tvSubCounts);

            // On a cache hit the counts show at once. On a miss the text stays "-/-" until the
            // database count finishes on a worker thread. Example: counts {3, 12} display as
            // "3/12".
            if (_cacheGroupsData.containsKey(obj.uniqId)) {
                Integer[] counts = _cacheGroupsData.get(obj.uniqId);
                tvSubCounts.setText(String.valueOf(counts[0]) + "/" + String.valueOf(counts[1]));
            } else {
                new Thread(() -> {
                    //Обновим данные
                    Integer[] data = new SQLiteWork(MainClass).calculateGroupSubsCounts(obj.uniqId);
                    // The cache is filled from the worker thread. Later binds of the same uniqId
                    // use it until refresh() clears it.
                    _cacheGroupsData.put(obj.uniqId, data);
                    String msg = String.valueOf(data[0]) + "/" + String.valueOf(data[1]);

                    // The TextView may only be changed on the UI thread.
                    MainClass.runOnUiThread(() -> {
                        if (tvSubCounts != null) tvSubCounts.setText(msg);
                    });
                }).start();
            }
        }

        //быстрое добавление иконок
        private void addQuickInfoIcons(LinearLayout lLayIcons, MainContact obj) {
            //Favorite
            if (obj.favorite == 1) {
                ImageView imgIcon = createQuickInfoImageView(R.drawable.ic_favorite_l, 12, 12);
                lLayIcons.addView(imgIcon);
            }
            //Events
            if (obj.events.size() > 0) {
                ImageView imgIcon = createQuickInfoImageView(R.drawable.ic_bithday_l, 12, 12);
                lLayIcons.addView(imgIcon);
            }
            //Phones
            if (obj.phones.size() > 0) {
                ImageView imgIcon = createQuickInfoImageView(R.drawable.ic_phone_l, 12, 12);
                lLayIcons.addView(imgIcon);
            }
            //Emails
            if (obj.emails.size() > 0) {
                ImageView imgIcon = createQuickInfoImageView(R.drawable.ic_email_l, 12, 12);
                lLayIcons.addView(imgIcon);
            }
        }

        //добавление иконки для краткой информации о контакте/группе
        private ImageView createQuickInfoImageView(int img, int w, int h) {
            // The image is 12x12 dp, with 1 dp and 2 dp margins from the given sizes.
            ImageView imgIcon = _ui.createImageView(img, true,
                    ImageView.ScaleType.CENTER_CROP, -1, Graphics.pxFromDp(_context, w),
                    Graphics.pxFromDp(_context, h), 0, Graphics.pxFromDp(_context, 1), Graphics.pxFromDp(_context, 2),
                    0, 0, 0, 0, 0);
            return imgIcon;
        }
    }

    //контроллер для работы со скроллом
    private class RecycleViewScrollController extends RecyclerView.OnScrollListener {
        private int _scrollY = 0;
        private int _screenHeight = 0;

        public void setScrollY(int scrollY) {
            _scrollY = scrollY;
        }
        public void setScreenHeight(int screenHeight) {
            _screenHeight = screenHeight;
        }

        @Override
        public void onScrolled(RecyclerView recycler, int dx, int dy) {
            super.onScrolled(recycler, dx, dy);
        }
    }

    private enum Mode {
        READ, //начальный режим просмотра
        ACTION, //после вызова контекстного меню/внутреннего меню
        EDIT //во время происходящего процесса
    }
}
