package ru.elrotia.secretar.secretaryguide.activities;

import android.Manifest;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.elrotia.secretar.secretaryguide.R;
import ru.elrotia.secretar.secretaryguide.form_classes.AdapterCustomFields;
import ru.elrotia.secretar.secretaryguide.form_classes.AdapterEmails;
import ru.elrotia.secretar.secretaryguide.form_classes.AdapterEvents;
import ru.elrotia.secretar.secretaryguide.form_classes.AdapterPhones;
import ru.elrotia.secretar.secretaryguide.form_classes.AdapterPostAddress;
import ru.elrotia.secretar.secretaryguide.form_classes.AdapterWebsites;
import ru.elrotia.secretar.secretaryguide.form_classes.DialogSelectEmoji;
import ru.elrotia.secretar.secretaryguide.help_classes.Anims;
import ru.elrotia.secretar.secretaryguide.help_classes.Constants;
import ru.elrotia.secretar.secretaryguide.help_classes.DLog;
import ru.elrotia.secretar.secretaryguide.help_classes.DateTimeWork;
import ru.elrotia.secretar.secretaryguide.help_classes.FileWork;
import ru.elrotia.secretar.secretaryguide.help_classes.Graphics;
import ru.elrotia.secretar.secretaryguide.help_classes.ImageMimeTypes;
import ru.elrotia.secretar.secretaryguide.help_classes.KeyboardWorker;
import ru.elrotia.secretar.secretaryguide.help_classes.LogTypes;
import ru.elrotia.secretar.secretaryguide.sqlite_classes.SQLiteWork;
import ru.elrotia.secretar.secretaryguide.struct_classes.Contact;
import ru.elrotia.secretar.secretaryguide.struct_classes.Group;
import ru.elrotia.secretar.secretaryguide.struct_classes.ReferObject;
import ru.elrotia.secretar.secretaryguide.struct_classes.TypeStruct;
import ru.elrotia.secretar.secretaryguide.ui.ThemeWorker;
import ru.elrotia.secretar.secretaryguide.ui.UIElementWorker;

public class Activity_AddGroup extends AppCompatActivity implements View.OnClickListener {
    /**
     * This field is static, so every instance of this activity sees the same value, and it
     * outlives recreation without going through the Bundle. A fresh open in onCreate resets it to
     * null together with photoBitmap. A null value makes save() fall back to the MIME type already
     * stored on the group.
     */
    private static ImageMimeTypes photoBitmapMimeType;  //тип формата изображения
    /**
     * The image chosen on this screen. When it is null at save time, no photo is written, and an
     * existing photo of an edited group is removed.
     */
    private static Bitmap photoBitmap;                  //изображение
    private      UIElementWorker _ui            = new UIElementWorker(this);         //для работы с элементами UI
    private      ThemeWorker.Theme _tm         = Constants.tw.tm();                  //тема приложения
    private      LinearLayout _linLayContentWrapper;     //обертка для основного Layout
    private      Intent _intent;                         //параметры из других окон
    private      SQLiteWork _work;                       //для работы с БД
    private      Group _obj                     = null;               //обьект для демонстрации групп
    private      String _groupName               = "";                 //название основной Группы
    private      ArrayList<String> _nameArray    = null;         //список имен Групп
    private      String _uniqId                  = "";           //uniqId обрабатываемой Группы
    private      String _parentGroupUniqId       = "-1";         //uniqId Группы, в которой размещена обрабатываемая Группа
    private      TextView _txtViewGroupChoice;           //поле выбора Группы
    private      EditText _editTxtAdditionName;          //поле ввода имени для добавляемого доп. поля
    private      ImageView _imgViewFoto;                 //поле для отображения Фото
    private      ArrayList<TypeStruct> _phones   = new ArrayList<>(); //список телефонов для добавления
    private      boolean _isActionCopy           = false;       //признак того, что обрабатываемая группа в результате копирования
    private      Uri _uriFileFromCamera;                 //Uri файла с изображением, созданного камерой
    private      AdapterEvents _adapterEvents           ; //для отображения событий
    private      AdapterPhones _adapterPhones           ; //для отображения номеров телефонов
    private      AdapterEmails _adapterEmails           ; //для отображения email-ов
    private      AdapterWebsites _adapterWebsites       ; //для отображения сайтов
    private      AdapterCustomFields _adapterCustomFields; //для отображения доп. полей
    private      AdapterPostAddress _adapterPostAddress ; //для отображения почтовых адресов
    //Лаунчеры результатов для разных Activity
    //Лаунчер результатов работы для активити, вызываемой для фото на камеру
    private final ActivityResultLauncher<Intent> launcherActivityCamera =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::handleCameraResult);
    //Лаунчер результатов работы для активити, вызываемой для фото из галереи
    private final ActivityResultLauncher<Intent> launcherActivityImages =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::handleContentActivityResult);
    //Лаунчер результатов работы для активити выбора Группы
    private final ActivityResultLauncher<Intent> launcherActivityGroupPicker =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::handleActivityGroupPickerResult);

    /*region onSaveInstanceState - сохраняем состояние значений */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        /*Сохраняем значения*/
        outState.putSerializable("nameArray", _nameArray);              //сохраняем список имен Групп
        outState.putSerializable("obj", _obj);                          //сохраняем обрабатываемый объект
        outState.putString("groupName", _groupName);                    //сохраняем название группы
        super.onSaveInstanceState(outState);
    }
    /*endregion*/

    /*region onCreate - переопределение события activity*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /*Применяем тему*/
        Constants.tw.applyTheme(this);

        /*Достаем входные параметры*/
        _intent = getIntent();
        //Проверяем параметры**********************************************************
        if ((_intent.hasExtra("uniqId")) & (_intent.hasExtra("parentGroupUniqId"))) {             //если передана Группа, которую редактируем и Группа размещения
            _uniqId = _intent.getStringExtra("uniqId");                                             //сохраняем uniqId обрабатываемой Группы
            // This parent is used only when a new group is created. An edited or copied group
            // keeps the parent stored with it in the database.
            _parentGroupUniqId = _intent.getStringExtra("parentGroupUniqId");                       //сохраняем uniqId Группы размещения обрабатываемой Группы
        }

        // This block may also run after the block above; its parent then overwrites the earlier
        // one. The phone list is applied only to a newly created group.
        if ((_intent.hasExtra("phones")) & (_intent.hasExtra("parentGroupUniqId"))) {             //если передан список номеров телефонов для добавления нового контакта и Группа для размещения
            _phones = TypeStruct.StrToList(_intent.getStringExtra("phones"));                       //сохраняем список телефонов в список номеров для добавления
            _parentGroupUniqId = _intent.getStringExtra("parentGroupUniqId");                       //сохраняем uniqId Группы размещения добавляемого контакта
        }

        // The mere presence of the "actionCopy" extra selects copy mode; its value is never read.
        _isActionCopy = _intent.hasExtra("actionCopy");                                         //указываем, что обрабатываемая Группа в результате копирования
        //******************************************************************************

        /*Проверяем восстановление значений*/
        if (savedInstanceState != null) {                                                       //если нужно воссатновить значения
            if (savedInstanceState.containsKey("fotoBitmap")) photoBitmap = savedInstanceState.getParcelable("fotoBitmap"); //восстанавливаем значение фотографии
            // After this, a non-null _obj marks the screen as recreated, so none of the branches
            // below reload from the database or reset the photo.
            _obj = ((Group) savedInstanceState.getSerializable("obj")).getClone();              //клонируем восстановленный объект Группы
            _groupName = savedInstanceState.getString("groupName");                             //восстанавливаем название группы
            _nameArray = (ArrayList<String>) savedInstanceState.getSerializable("nameArray");   //восстанавливаем список имен
        }
        /*Проверяем открытие существующей Группы для редакирования*/
        if ((!_uniqId.equals("")) && (_obj == null) && (!_isActionCopy)) {                      //если передан объект Группы и экран не пересоздавался и в результате не копирование
            photoBitmap = null;                                                                 //присваиваем null для фотографии
            photoBitmapMimeType = null;
            _work = new SQLiteWork(this);                                                       //подключаемся к БД
            _obj = _work.getGroupList_Glob(new String[]{"uniqId"},
                    new String[]{_uniqId}, null, null).get(0).getClone();    //клонируем обрабатываемую Группу
        } else if ((!_uniqId.equals("")) && (_obj == null) && (_isActionCopy)) {                 //если передан объект Группы и результат в копирование и экран не пересоздавался
            photoBitmap = null;                                                                 //присваиваем null для фотографии
            photoBitmapMimeType = null;
            _work = new SQLiteWork(this);                                                       //подключаемся к БД
            _obj = _work.getGroupList_Glob(new String[]{"uniqId"},
                    new String[]{_uniqId}, null, null).get(0).getClone();//клонируем обрабатываемую Группу
            _obj.id = -1L;                                                                      //обнуляем идентификатор в результате копирования
            // The copy is marked in its name, for example "Friends" becomes the COPY string, "_",
            // then "Friends". It is not otherwise made unique.
            _obj.name = getResources().getString(R.string.COPY) + "_" + _obj.name;        //добавляем к имени Группы пометку копии
        }
        /*Проверяем создание новой группы*/
        else if ((_uniqId.equals("")) && (_obj == null)) {                                      //если не передан объект для редактирования и объект не восстановлен при пересоздании
            _obj = new Group();                                                                 //создается новый обьект для работы
            _obj.parentGrpUniqId = _parentGroupUniqId;                                          //указываем Группу размещения данного контакта
            // Phones passed in replace the group's default list only when at least one was passed.
            if (_phones.size() > 0) {                                                           //если передан список телефонов для создания нового объекта
                _obj.phones = _phones;                                                          //сохраняем список телефонов в номера создаваемой группы
            }
            photoBitmap = null;                                                                 //присваиваем null для фотографии
            photoBitmapMimeType = null;
        }
        // The layout is built last because getActivityContent and reFillContent read _obj, which
        // must be set by now.
        setContentView(getActivityContent());                                                   //отрисовка активити
    }
    /*endregion*/

    /*region onRestoreInstanceState - воссаоновление состояния*/
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // This runs after onCreate, so the fields are assigned a second time from the same Bundle,
        // after the views were built.
        super.onRestoreInstanceState(savedInstanceState);

        _nameArray = (ArrayList<String>) savedInstanceState.getSerializable("nameArray"); //воссатанавливаем значения
        _obj = (Group) savedInstanceState.getSerializable("obj");
        _groupName = savedInstanceState.getString("groupName");
        reFillContent();                                                                 //перестраиваем поля под восстановленный объект
    }
    /*endregion*/

    /*region onRequestPermissionResult*/
    /*Результат запроса разрешений*/
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Code 5 must match the request code used in verifyPermissionsForCamera. An empty result
        // (cancelled request) or a denial launches nothing.
        switch (requestCode) {
            case 5:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callCameraForResult();                                                      //вызываем камеру
                }
        }
    }
    /*endregion*/

    /*region onClick*/
    @Override
    public void onClick(View v) {
        // Only views tagged with a ReferObject take part. Any other tag type would fail the cast
        // below.
        if (v.getTag() == null) return;                                                         //если вызвали функцию без тэга

        // Each case string must match the typeBtn given when the view was created. An unknown key
        // does nothing.
        switch (((ReferObject) v.getTag()).typeBtn) {                                             //в зависимости от типа кнопки
            case "btnPhotoFromCamera":
                verifyPermissionsForCamera();                                                   //проверяем права для камеры
                break;

            case "btnPhotoFromGallery":
                callContentActivityForResult();
                break;

            case "btnPhotoFromEmoji":                                                           //вызов диалога смайлового выбора изображения
                KeyboardWorker.hideKeyboard(this);                                                  //прячем клавиатуру
                DialogSelectEmoji dlgSelectEmoji = new DialogSelectEmoji(_ui);                // создаем экземпляр класса диалога
                dlgSelectEmoji.setOnSelectListener(item -> {                                    //при выборе элемента
                    // The emoji is drawn into a bitmap whose size is given as 93 dp. A failure
                    // leaves the previous image and its type in place.
                    photoBitmap = Graphics.createBitmapFromText(this, item.getEmoji(),
                            Graphics.pxFromDp(this, 93.0F));  //создаем изображение с выбранным смайлом фиксированного размера
                    if (photoBitmap == null) {                                                  //если изображение не создалось
                        _ui.toast(getResources().getText(R.string.not_add_emoji), true);
                        return;                                                                 //получаем выход
                    }
                    // A drawn emoji is always saved as PNG.
                    photoBitmapMimeType = ImageMimeTypes.PNG;                                       //устанавливаем тип изображения
                    _imgViewFoto.setImageBitmap(photoBitmap);                                   //отображаем изображение в поле вывода
                    // false selects the background shown when a photo is present, the same rule
                    // reFillContent applies with photoBitmap == null.
                    _imgViewFoto.setBackground(Anims.makeBackgroundForEditingPhoto(
                            Graphics.pxFromDp(this, 9), false)); //устанавливаем положительное изображение кнопки удаления
                });
                dlgSelectEmoji.show();                                                      //выводим диалог на экран
                break;

            case "btnPhotoDelete":
                // Only memory state and file names are cleared here; no file on disk changes until
                // save().
                photoBitmap = null;
                _obj.photoFileBig = "";                                                         //удаляем название файла
                _obj.photoFileLittle = "";
                _imgViewFoto.setImageBitmap(null);
                _imgViewFoto.setBackground(Anims.makeBackgroundForEditingPhoto(
                        Graphics.pxFromDp(this, 9), true)); //устанавливаем отрицательное изображение кнопки удаления
                break;

            case "btnPhotoRotate":                                                              //если нужно повернуть фотографию
                if (photoBitmap != null) {                                                      //если фотограйия существует
                    // Each press turns the image 90 degrees, so four presses return it to its
                    // original orientation. The MIME type is kept, and with no image nothing
                    // happens.
                    Bitmap bitmap = Graphics.rotateBitmap(photoBitmap, 90);    //получаем новое вернутое изображение
                    if (bitmap != null) {                                                       //если вернутое изображение записалось
                        photoBitmap = bitmap;                                                   //сохраняем Bitmap
                        // The view is cleared first so the old bitmap is dropped before the
                        // rotated one is shown.
                        _imgViewFoto.setImageBitmap(null);                                      //очищаем поле с изображением
                        _imgViewFoto.setImageBitmap(photoBitmap);                               //заносим в поле обновленное изображение
                    } else {                                                                    //если вернутого изображения нет
                        _ui.toast(getResources().getText(R.string.rotate_foto_error), true); //выводим подсказку
                    }
                }
                break;

            case "btnback":
                KeyboardWorker.hideKeyboard(this);
                // Leaving this way discards all unsaved edits. The static image stays in memory
                // until the next fresh open resets it.
                finish();
                break;

            case "btnsave":
                save();
                break;

            case "txtViewGroupChoice":
                callActivityGroupPickerResult();
                break;

            case "btnPhoneAdd":                                                                 //Добавление телефона
                // Phones, emails, sites, addresses and custom fields are each capped at 16
                // entries. The check uses >=, so the 17th add is refused with a toast.
                if (_obj.phones.size() >= 16) {                                                 //если уже имеется максимальное количество телефонов
                    _ui.toast(getResources().getString(R.string.maxPhoneItemLimit), true);
                    break;
                }
                _obj.phones.add(new TypeStruct());                                                  //создаем новый телефон
                _adapterPhones.reFillList();                                                        //обновляем список телефонов
                break;

            case "btnEmailAdd":                                                                 //Добавление email
                if (_obj.emails.size() >= 16) {                                                 //если уже имеется максимальное количество email
                    _ui.toast(getResources().getString(R.string.maxEmailItemLimit), true);
                    break;
                }
                _obj.emails.add(new TypeStruct());                                                  //создаем новый email
                _adapterEmails.reFillList();                                                        //обновляем список email
                break;

            case "btnSiteAdd":                                                                  //Добавление сайта
                if (_obj.websites.size() >= 16) {                                               //если уже имеется максимальное количество сайтов
                    _ui.toast(getResources().getString(R.string.maxSiteItemLimit), true);
                    break;
                }
                _obj.websites.add(new TypeStruct());                                                //создаем новый сайт
                _adapterWebsites.reFillList();                                                      //обновляем список сайтов
                break;

            case "btnAddressAdd":                                                               //Добавление адреса
                if (_obj.postaddrs.size() >= 16) {                                              //если уже имеется максимальное количество адресов
                    _ui.toast(getResources().getString(R.string.maxAddressItemLimit), true);
                    break;
                }
                _obj.postaddrs.add(new TypeStruct());                                               //создаем новый адрес
                _adapterPostAddress.reFillList();
                break;

            case "btnAdditionAdd":                                                              //Добавление нового дополнительного поля
                if (_obj.customFields.size() >= 16) {                                           //если уже имеется максимальное количество дополн. полей
                    _ui.toast(getResources().getString(R.string.maxAdditionFieldsLimit), true);
                    break;
                }

                // The name is trimmed before checking. Blank input is refused, and so is anything
                // over 30 characters after trimming. For example, "  Birthday  " is stored as
                // "Birthday", 8 characters.
                String lname = _editTxtAdditionName.getText().toString().trim();                //текст из названия создаваемого дополнительного поля
                if (lname.equals("")) {                                                         //если пустое название создаваемого поля
                    _ui.toast(getResources().getString(R.string.warn_additionFieldEmpty), true);
                    break;
                }

                if (lname.length() > 30) {                                                      //если название доп. поля больше допустимого
                    _ui.toast(getResources().getString(R.string.warn_additionFieldLong), true);
                    break;
                }
                TypeStruct addition = new TypeStruct();                                         //создаем новое поле
                // For a custom field, type holds the field's own name and typedata its value,
                // which starts empty.
                addition.type = lname;                                                          //запоминаем название поля
                addition.typedata = "";                                                         //добавляем пустое значение
                _obj.customFields.add(addition);                                                  //добавляем созданное поле в коллекцию
                _editTxtAdditionName.setText("");                                               //очищаем поле ввода названия доп. поля
                _adapterCustomFields.reFillList();                                              //заполняем список
                break;

            case "btnEventAdd":                                                                 //Добавление нового события
                // Events have a lower cap of 7 entries.
                if (_obj.events.size() >= 7) {                                                  //если уже имеется максимальное количество событий
                    _ui.toast(getResources().getString(R.string.maxEventsItemLimit), true);
                    break;
                }
                TypeStruct event = new TypeStruct();                                            //создаем обьект типа данных для события
                // A new event defaults to the current time, stored as epoch milliseconds written
                // as a decimal string.
                event.typedata = String.valueOf(new Date().getTime());                          //заполняем типа даных значением по умолчанию строкой
                _obj.events.add(event);                                                   //добавляем Групповое событие
                _adapterEvents.reFillList();                                                   //обновляем список событий
                break;
        }
    }
    /*endregion*/

    /*region getActivityContent - Запись в основной Layout основного содержимого*/
    private RelativeLayout getActivityContent() {
        RelativeLayout linLay_wrap;                                                             //содержание основной обертки для Layout
        LinearLayout linLay_menu;                                                               //содержание меню
        int menuHeight = Graphics.pxFromDp(this, 40); //задаем размер элементов меню

        //создаем основной обертывающий Layout (RelativeLayout)
        linLay_wrap = _ui.createMainRelativeLayoutWrapper();                                                             //создаем основной обертывающий Layout
        linLay_wrap.setDescendantFocusability(RelativeLayout.FOCUS_BEFORE_DESCENDANTS);       //фокус сначала получает обертка, а не EditText
        linLay_wrap.setFocusableInTouchMode(true);                                            //включаем сенсорный фокус, иначе все жесты будут игроться
        //Создаем основной Layout
        LinearLayout linLay = _ui.createMainLinearLayoutWrapper(menuHeight); //создаем основной Layout
        linLay_wrap.addView(linLay);                                                                 //добавляем в обертку основной Layout
        //Создаем Layout для отображения меню на Activity
        linLay_menu = _ui.createMenuLinearLayoutWrapper(menuHeight);         //создаем Layout для вывода меню
        linLay_wrap.addView(linLay_menu);                                                            //добавляем в обертку основной Layout
        //Добавляем необходимые поля в Layout меню
        //Создаем кнопку возврата
        linLay_menu.addView(_ui.createClickImageView("btnback", "", "", "", "", "",
                null, R.drawable.ic_action_hardware_keyboard_backspace, Anims.makeBackgroundTranspToGray(), true,
                ImageView.ScaleType.FIT_CENTER, -1, this, menuHeight, menuHeight, 0, 0, 0, 0, 0, 0, 0, 0));
        //Создаем логотип приложения
        linLay_menu.addView(_ui.createImageView(R.drawable.ic_logo, true,
                ImageView.ScaleType.FIT_CENTER, -1, menuHeight, menuHeight, 0, 0, 0, 0, 0, 0, 0, 0));
        //Создаем кнопку сохранения изменений
        linLay_menu.addView(_ui.createClickImageView("btnsave", "", "", "", "", "",
                null, R.drawable.ic_action_action_done, Anims.makeBackgroundTranspToGray(), true,
                ImageView.ScaleType.FIT_CENTER, -1, this, menuHeight, menuHeight, 0, 0, 0, 0, 0, 0, 0, 0));
        //Создает заголовок
        linLay_menu.addView(_ui.createTextView(_obj.id == -1L ? getResources().getText(R.string.titleNewGroup).toString() :
                        _obj.name, _tm.colorScreenTitle, 18,
                Typeface.BOLD, 4, -1, -1, -2, 0, 1,
                0, 0, 0, 0,
                Graphics.pxFromDp(this, 5), 0, Graphics.pxFromDp(this, 5), 0));
        //Загружаем ScvrollView для основного содержания
        ScrollView scrollView = _ui.createScrollView(-1, -1, 0);
        linLay.addView(scrollView);                                                         //добавляем созданный ScrollView в linLay
        //region Основное содержание
        LinearLayout linLay_content;                                                        //определяем Layout для вывода основного содержания
        //создаем LinearLayout для основного содержимого (обертка)
        linLay_content = _ui.createLinearLayout(LinearLayout.HORIZONTAL, LinearLayout.VERTICAL, 0, -1, -1,
                0, 0, 0, 0, 0, 0, 0, 0,
                0, 0);
        scrollView.addView(linLay_content);                                                 //Добавляем linLay_content как дочерний в ScrollView
        // This reference must be stored before reFillContent is called, which clears and fills
        // this layout.
        _linLayContentWrapper = linLay_content;                                                //сохраняем ссылку на Layout для работы с другими функциями
        reFillContent();                                                                 //вызываем функцию заполнения полей Activity
        //endregion Основное содержание

        return linLay_wrap;                                                                     //возвращаем основной Layout в функцию отрисовки Activity
    }
    /*endregion*/

    /*region reFillContent - заполнение содержимого Activity*/
    private void reFillContent() {
        LinearLayout lLay;                                                                      //основной Layout для некоторых Field
        LinearLayout linLay_fieldList;                                                          //содержание списка в Field
        // Everything is removed and rebuilt, and each adapter below is recreated around the
        // current _obj.
        _linLayContentWrapper.removeAllViews();                                                    //удаляем все данные в Layout
        //***********************************************************************************************************
        //Заносим все исходные View в основной Layout
        //Добавляем поле ФОТО ************************************************************************************

        lLay = createLinLayFieldWrapper();                                                 //создаем Layout под лейбл и поле
        _linLayContentWrapper.addView(lLay);                                                       //добавляем в содержимое
        //Добавляем лейбл названия ФОТО
        lLay.addView(createFieldTitle(getResources().getText(R.string.fieldFotoTitle).toString()));
        //Добавляем ImageView с фото инициатора обьекта и кнопок поверх
        LinearLayout linLayFotoWrapper = _ui.createLinearLayout(LinearLayout.HORIZONTAL, LinearLayout.HORIZONTAL, 0, //основной Layout
                -1, -2,
                1, 0,
                0, 0, 0, 0,
                0, 0, 0, 0);
        lLay.addView(linLayFotoWrapper);
        //ImageView для показа самой фотографии
        _imgViewFoto = _ui.createImageView(null, new ColorDrawable(Color.TRANSPARENT),
                true, ImageView.ScaleType.FIT_CENTER, -1,
                Graphics.pxFromDp(this, 144),
                Graphics.pxFromDp(this, 144),
                Graphics.pxFromDp(this, 5), Graphics.pxFromDp(this, 5),
                Graphics.pxFromDp(this, 5), Graphics.pxFromDp(this, 5),
                0, 0, 0, 0);
        linLayFotoWrapper.addView(_imgViewFoto);                                                   //добавляем ImageView в обертываюший элемент
        String fotoFile = _obj.photoFileBig;                                                 //получаем название файла с фотографией
        // The stored file is read only when no bitmap is in memory. An image chosen before the
        // screen was rebuilt is kept and not replaced by the older saved file. An empty file name
        // means there is nothing to load.
        if ((!fotoFile.equals("")) && (photoBitmap == null)) {                                        //если в поле имя файла изображения имеется данные и photoBitmap не был загружен
            photoBitmap = Graphics.getBitmapFromPhotoFile(this, fotoFile);        //получаем изображение контакта из файла
            if (photoBitmap == null) {                                                      //если изображение не получено
                DLog.l(LogTypes.WARN, getClass().getSimpleName(), "reFillContentList", "1",
                        "Не удалось получить большую фотографию для Группы с uid - " + _obj.uniqId, null);
            }
        }
        _imgViewFoto.setImageBitmap(null);                                                         //очищаем поле с изображением
        _imgViewFoto.setImageBitmap(photoBitmap);                                                  //заносим в поле изображение
        _imgViewFoto.setBackground(Anims.makeBackgroundForEditingPhoto(
                Graphics.pxFromDp(this, 9), photoBitmap == null)); //устанавливаем отрицательное или положительное изображение кнопки удаления
        // For a copy, the source file names are cleared only after the source image has been
        // loaded into photoBitmap. The copy still shows and saves that image, but save() sees
        // empty names on this id -1 object. Its new-group branch therefore never deletes the
        // source group's files, and the image is written under the copy's own "g_" + uniqId names.
        if (_isActionCopy) {                                                             //если группа получена копированием
            _obj.photoFileBig = "";                                                         //удаляем большое фото
            _obj.photoFileLittle = "";                                                      //удаляем маленькое фото
        }
        //Создаем обработчик фото - имеет 2 Linear в линии
        LinearLayout linLayFot = _ui.createLinearLayout(LinearLayout.HORIZONTAL, LinearLayout.HORIZONTAL, 0, //основной Layout
                -2, -2,
                -1, 0,
                0, 0, 0, 0,
                0, 0, 0, 0);
        linLayFotoWrapper.addView(linLayFot);
        //Подключаем на первую линию Linear с кнопками 'Удалить' и 'Повернуть'
        LinearLayout linLayFot_L1 = _ui.createLinearLayout(LinearLayout.HORIZONTAL, LinearLayout.VERTICAL, Gravity.START,
                -2, -2,
                -1, 0,
                0, 0, 0, 0,
                0, 0, 0, 0);
        linLayFot.addView(linLayFot_L1);
        //Кнопка удаления фото
        linLayFot_L1.addView(createPhotoButtonImageView(R.drawable.ic_action_content_clear, "btnPhotoDelete",
                Graphics.pxFromDp(this, 40),
                Graphics.pxFromDp(this, 40),
                0, 0, 0, 0));
        //Кнопка поворота фото
        linLayFot_L1.addView(createPhotoButtonImageView(R.drawable.ic_foto_rotate, "btnPhotoRotate",
                Graphics.pxFromDp(this, 40),
                Graphics.pxFromDp(this, 40),
                0, Graphics.pxFromDp(this, 10), 0, 0));
        //Подключаем на вторую линию Linear с кнопками 'Фото', 'Галерея', 'Смайлы'
        LinearLayout linLayFot_L2 = _ui.createLinearLayout(LinearLayout.HORIZONTAL, LinearLayout.HORIZONTAL, Gravity.START,
                -2, -2,
                -1, 0,
                0, 0, 0, 0,
                0, 0, 0, 0);
        linLayFot.addView(linLayFot_L2);
        //Кнопка вызова формы для создания фото камерой
        linLayFot_L2.addView(createPhotoButtonImageView(R.drawable.ic_foto, "btnPhotoFromCamera",
                Graphics.pxFromDp(this, 50),
                Graphics.pxFromDp(this, 50),
                Graphics.pxFromDp(this, 15), 0, 0, 0));
        //Кнопка выбора изображения из Галереи
        linLayFot_L2.addView(createPhotoButtonImageView(R.drawable.ic_gallery, "btnPhotoFromGallery",
                Graphics.pxFromDp(this, 50),
                Graphics.pxFromDp(this, 50),
                Graphics.pxFromDp(this, 10), 0, 0, 0));
        //Кнопка установки изображения Эмоджи в качетсве фото
        linLayFot_L2.addView(createPhotoButtonImageView(R.drawable.ic_emoji, "btnPhotoFromEmoji",
                Graphics.pxFromDp(this, 50),
                Graphics.pxFromDp(this, 50),
                Graphics.pxFromDp(this, 10), 0, 0, 0));
        //******************************************************************************************************

        //Добавляем поле ввода Группы для данной Группы ********************************************************
        lLay = createLinLayFieldWrapper();                                                 //создаем Layout под название и поле
        _linLayContentWrapper.addView(lLay);                                                       //добавляем в содержимое
        //добавляем лейбл
        lLay.addView(createFieldTitle(getResources().getText(R.string.fieldGroupGroupTitle).toString()));
        //добавляем поле
        String grpUniqId = _obj.parentGrpUniqId;                                              //получаем uniqId Группы размещения контакта
        // "-1" stands for the main group, whose name always comes from resources. Any other parent
        // name is looked up once and kept in _groupName. A parent that is not found shows the
        // placeholder string.
        if (!grpUniqId.equals("-1")) {                                                      //если Группа размещения не Основная
            if (_groupName.equals("")) {                                                    //если название Группы не получено
                Group groupFind = Constants.gl_Get_Uniq(grpUniqId);              //ищем Группу по uniqId
                _groupName = (groupFind == null)                                                 //если uniqId Группы размещения не найден в базе
                        ? getResources().getString(R.string.apgfl_nullgroup)                             //устанавливаем название для несуществующей группы
                        : groupFind.name;
            }
        } else {                                             //если Группа размещения основная
            _groupName = getResources().getString(R.string.mainGroupName);           //присваиваем название Основной Группы
        }

        _txtViewGroupChoice = _ui.createClickTextView(_groupName, "txtViewGroupChoice", "", "",
                Anims.makeBackgroundTranspToGray(),
                _tm.colorDataLook, 18,
                Typeface.ITALIC, 2,
                -1, -2, 0,
                Integer.MAX_VALUE, -1,
                this, Graphics.pxFromDp(this, 5), Graphics.pxFromDp(this, 5),
                Graphics.pxFromDp(this, 5), Graphics.pxFromDp(this, 5),
                Graphics.pxFromDp(this, 10), 0, Graphics.pxFromDp(this, 10), 0);
        lLay.addView(_txtViewGroupChoice);                                                         //добавляем созданное поле
        //***********************************************************************************************************

        // Добавляем поле ввода - Наименование ********************************************************************
        lLay = createLinLayFieldWrapper();                                                 //создаем Layout под название и поле
        _linLayContentWrapper.addView(lLay);                                                       //добавляем в содержимое
        LinearLayout linLayName_L1 = createFieldTitleWithCounter(getResources().getText(R.string.fieldNameTitle).toString());
        lLay.addView(linLayName_L1);
        EditText editTxtName = createFieldEditText(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES, "editTextName", "");
        // The stored name is clipped to 100 characters before display. The counter shows what
        // remains, for example 37 characters gives "63/100".
        String nameLocal = cutString(_obj.name, 100);         //режем до максимально допустимой длины
        editTxtName.setText(nameLocal); //устанавливаем значение в текст
        if (nameLocal.length() > 0) { //если тексте что то записано
            // The cursor is placed at the end of the existing name.
            editTxtName.setSelection(nameLocal.length());
        }
        TextView countTxtName = linLayName_L1.findViewById(R.id.counter);
        countTxtName.setText((100 - nameLocal.length()) + "/100"); //ставим начальное количество символов
        // The watcher writes every accepted change straight back into _obj.name.
        editTxtName.addTextChangedListener(new MyTextWatcher(editTxtName, countTxtName, _obj)); //добавляем слушатель изменения текста
        lLay.addView(editTxtName); //кладем поле ввода в мени группы
        //****************************************************************************************************

        //Добавляем поле ввода города
        lLay = createLinLayFieldWrapper();                                                 //создаем Layout под название и поле
        _linLayContentWrapper.addView(lLay);                                                       //добавляем в содержимое
        LinearLayout linLayCity_L1 = createFieldTitleWithCounter(getResources().getText(R.string.fieldCityTitle).toString());
        lLay.addView(linLayCity_L1);
        EditText editTxtCity = createFieldEditText(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES, "editTxtCity", "");
        // City follows the same 100-character rule and counter as the name.
        String cityLocal = cutString(_obj.city, 100);  //режем до максимально допустимой длины
        editTxtCity.setText(cityLocal);
        TextView countTxtCity = linLayCity_L1.findViewById(R.id.counter);
        countTxtCity.setText((100 - cityLocal.length()) + "/100"); //ставим начальное количество символов
        editTxtCity.addTextChangedListener(new MyTextWatcher(editTxtCity, countTxtCity, _obj)); //добавляем слушатель изменений
        lLay.addView(editTxtCity);                                                                 //добавляем в содержимое

        //Добавляем поле ввода групповых событий - Events********************************************************************
        lLay = createLinLayFieldWrapper();                                                 //создаем Layout под ключ и поле
        _linLayContentWrapper.addView(lLay);                                                       //добавляем в содержимое
        //Добавляем лейбл ввода Events
        lLay.addView(createFieldTitle(getResources().getText(R.string.fieldEventsTitle).toString()));
        //Добавляем поле для добавления событие
        lLay.addView(createButtonAddElement(getResources().getText(R.string.addEventBtn).toString(), "btnEventAdd"));
        //Список для вывода всех групповых событий - создаем список
        linLay_fieldList = createLinLayFieldListWrapper();
        lLay.addView(linLay_fieldList);
        //Заполняем объект для EditEvents
        _adapterEvents = new AdapterEvents(_ui, _obj.events, linLay_fieldList); //создаем обьект для работы с Events(событиями) и вывода listView
        //Рисуем список
        _adapterEvents.reFillList();
        //******************************************************************************************************

        //Добавляем поле ввода телефонов *******************************************************************
        lLay = createLinLayFieldWrapper();                                                 //создаем Layout под ключ и поле
        _linLayContentWrapper.addView(lLay);                                                       //добавляем в содержимое
        //Добавляем лейбл ввода телефона
        lLay.addView(createFieldTitle(getResources().getText(R.string.fieldPhonesTitle).toString()));
        //Добавляем поле для добавления телефона
        lLay.addView(createButtonAddElement(getResources().getText(R.string.addPhoneBtn).toString(), "btnPhoneAdd"));
        //Список для вывода всех телефонов - создаем список
        linLay_fieldList = createLinLayFieldListWrapper();
        lLay.addView(linLay_fieldList);
        //Заполняем объект для EditPhones
        _adapterPhones = new AdapterPhones(_ui, _obj, linLay_fieldList); //создаем обьект для работы с телефонами и вывода listView
        //Рисуем список
        _adapterPhones.reFillList();
        //****************************************************************************************************

        //Добавляем поле ввода email *************************************************************************
        lLay = createLinLayFieldWrapper();                                                 //создаем Layout под ключ и поле
        _linLayContentWrapper.addView(lLay);                                                       //добавляем в содержимое
        //Добавляем лейбл ввода Email
        lLay.addView(createFieldTitle(getResources().getText(R.string.fieldEmailsTitle).toString()));
        //Добавляем поле для добавления email
        lLay.addView(createButtonAddElement(getResources().getText(R.string.addEmailBtn).toString(), "btnEmailAdd"));
        //Список для вывода всех email - создаем список
        linLay_fieldList = createLinLayFieldListWrapper();
        lLay.addView(linLay_fieldList);
        //Заполняем объект для EditEmails
        _adapterEmails = new AdapterEmails(_ui, _obj,
                linLay_fieldList); //создаем обьект для работы с email и вывода listView
        //Рисуем список
        _adapterEmails.reFillList();
        //*****************************************************************************************************

        //Добавляем поле ввода сайтов *************************************************************************
        lLay = createLinLayFieldWrapper();                                                 //создаем Layout под ключ и поле
        _linLayContentWrapper.addView(lLay);                                                       //добавляем в содержимое
        //Добавляем лейбл ввода Sites
        lLay.addView(createFieldTitle(getResources().getText(R.string.fieldSitesTitle).toString()));
        //Добавляем поле для добавления сайта
        lLay.addView(createButtonAddElement(getResources().getText(R.string.addSiteBtn).toString(), "btnSiteAdd"));
        //Список для вывода всех sites - создаем список
        linLay_fieldList = createLinLayFieldListWrapper();
        lLay.addView(linLay_fieldList);
        //Заполняем объект для EditSite
        _adapterWebsites = new AdapterWebsites(_ui, _obj,
                linLay_fieldList); //создаем обьект для работы с сайтами контакта и вывода listView
        //Рисуем список
        _adapterWebsites.reFillList();
        //*****************************************************************************************************

        //Добавляем поле ввода адресов ************************************************************************
        lLay = createLinLayFieldWrapper();                                                 //создаем Layout под ключ и поле
        _linLayContentWrapper.addView(lLay);                                                       //добавляем в содержимое
        //Добавляем лейбл ввода PostAddress
        lLay.addView(createFieldTitle(getResources().getText(R.string.fieldAddressesTitle).toString()));
        //Добавляем поле для добавления адреса
        lLay.addView(createButtonAddElement(getResources().getText(R.string.addAddressBtn).toString(), "btnAddressAdd"));
        //Список для вывода всch адресов - создаем список
        linLay_fieldList = createLinLayFieldListWrapper();
        lLay.addView(linLay_fieldList);
        //Заполняем объект для EditAddress
        _adapterPostAddress = new AdapterPostAddress(_ui, _obj,
                linLay_fieldList); //создаем обьект для работы с адресами почтовыми
        //Рисуем список
        _adapterPostAddress.reFillList();
        //*****************************************************************************************************************

        //Добавляем поле ввода комментариев ***********************************************************************
        lLay = createLinLayFieldWrapper();                                                 //создаем Layout под ключ и поле
        _linLayContentWrapper.addView(lLay);                                                       //добавляем в содержимое
        LinearLayout linLayComment_L1 = createFieldTitleWithCounter(getResources().getText(R.string.fieldCommentsTitle).toString());
        lLay.addView(linLayComment_L1);
        EditText editTxtComment = createFieldEditText(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE, "editTxtComments", "");
        // The initial layout height is kept as the minimum, which setEditTextHeight uses for a
        // single-line comment.
        editTxtComment.setMinimumHeight(editTxtComment.getLayoutParams().height);
        // Comments are limited to 1000 characters, for example 250 characters shows "750/1000".
        String commentsLocal = cutString(_obj.comments, 1000);  //режем до максимально допустимой длины
        editTxtComment.setText(commentsLocal);
        TextView countTxtComment = linLayComment_L1.findViewById(R.id.counter);
        countTxtComment.setText((1000 - commentsLocal.length()) + "/1000"); //ставим начальное количество символов
        editTxtComment.addTextChangedListener(new MyTextWatcher(editTxtComment, countTxtComment, _obj)); //добавляем слушатель изменений
        lLay.addView(editTxtComment);                                                              //добавляем в основной обьект
        // This is called after the text is set so the height reflects the loaded comment. Before
        // layout the line count can be 0, and the newline-counting fallback is used instead.
        setEditTextHeight(editTxtComment);                                                         //задаем высоту поля для комментариев
        //*********************************************************************************************************

        //Добавляем поле для дополнительных полей *************************************************************
        lLay = createLinLayFieldWrapper();                                                 //создаем Layout под ключ и поле
        _linLayContentWrapper.addView(lLay);                                                       //добавляем в содержимое
        //Добавляем лейбл ввода названия дополнительного поля
        lLay.addView(createFieldTitle(getResources().getText(R.string.fieldAdditionTitle).toString()));
        //Layout для поля ввода названия доп. поля и кнопки добавления
        LinearLayout linLay_AddField = _ui.createLinearLayout(LinearLayout.HORIZONTAL, LinearLayout.HORIZONTAL, 0,
                -1, -2,
                100, 0,
                0, 0, 0, 0,
                0, 0, 0, 0);
        lLay.addView(linLay_AddField);
        //Поле ввода названия для нового дополнительного поля
        _editTxtAdditionName = _ui.createEditText("", "", InputType.TYPE_TEXT_FLAG_CAP_SENTENCES,
                getResources().getText(R.string.additionHint), _tm.colorBackground,
                _tm.colorDataLook, 2, 18,
                2, -1,
                Graphics.pxFromDp(this, 30),
                Graphics.pxFromDp(this, 5), 0, Graphics.pxFromDp(this, 5), 0,
                Graphics.pxFromDp(this, 10), 0, Graphics.pxFromDp(this, 10), 0,
                null);
        ((LinearLayout.LayoutParams) _editTxtAdditionName.getLayoutParams()).weight = 35;
        // The name field, weighted 35, and the button, weighted 65, share this row roughly 35:65.
        linLay_AddField.addView(_editTxtAdditionName);
        //Кнопка добавить
        Button btn = _ui.createClickButton(getResources().getText(R.string.addAdditionBtn).toString(), "btnAdditionAdd",
                "", "", "", "", "",
                null, _tm.colorButtonTextAdapter, 14,
                0, Anims.makeBackgroundTranspToGray(), 65,
                this, -1, -2,
                0, 0, 0, 0,
                Graphics.pxFromDp(this, 10), 0, Graphics.pxFromDp(this, 10), 0);
        linLay_AddField.addView(btn);
        //Список для вывода всех полей - создаем список
        LinearLayout lst = _ui.createLinearLayout(LinearLayout.HORIZONTAL, LinearLayout.VERTICAL, 0,
                -1, -2,
                0, 0,
                0, 0, 0, Graphics.pxFromDp(this, 20),
                0, 0, 0, 0);
        lLay.addView(lst);
        //Заполняем объект для EditField
        _adapterCustomFields = new AdapterCustomFields(_ui, _obj, lst); //создаем обьект для работы с доп. полями
        //Рисуем список
        _adapterCustomFields.reFillList();
        //**************************************************************************************************************
    }
    /*endregion*/

    /*region createLinLayFieldWrapper - Создание Layout для группировки лейбла и поля ввода в ***********************************************/
    private LinearLayout createLinLayFieldWrapper() {
        return _ui.createLinearLayout(LinearLayout.HORIZONTAL, LinearLayout.VERTICAL, 0,
                -1, -1,
                0, 0,
                0, 0, 0, 0,
                0, 0, 0, 0);
    }
    /*endregion*/

    /*region createFieldTitle - заголовок к полю ******************************************************/
    private TextView createFieldTitle(String title) {
        return _ui.createTextView(title, _tm.colorScreenTitle,
                16,
                Typeface.BOLD, 2, 20,
                -1, -2,
                0, Integer.MAX_VALUE,
                0, 0, 0, 0,
                Graphics.pxFromDp(this, 15), Graphics.pxFromDp(this, 10),
                Graphics.pxFromDp(this, 10), 0);
    }
    /*endregion*/

    /*region createFieldTitleWithCounter - создаем заголовок со счетчиком символов в поле*/
    private LinearLayout createFieldTitleWithCounter(String title) {
        LinearLayout linLay = _ui.createLinearLayout(LinearLayout.HORIZONTAL, LinearLayout.HORIZONTAL, 0,
                -1, -1,
                13, 0,
                0, 0, 0, 0,
                0, 0, 0, 0);

        linLay.addView(_ui.createTextView(title, _tm.colorScreenTitle, 16,
                Typeface.BOLD, 2, 3,
                -1, -2,
                0, Integer.MAX_VALUE,
                0, 0, 0, 0,
                Graphics.pxFromDp(this, 15), Graphics.pxFromDp(this, 10), Graphics.pxFromDp(this, 10), 0));

        TextView txtView = _ui.createTextView("", _tm.colorHint, 15,
                Typeface.NORMAL, 3, 10,
                -1, -2,
                Gravity.END, 1,
                0, 0, 0, 0,
                0, Graphics.pxFromDp(this, 10), Graphics.pxFromDp(this, 10), 0);
        // Each title row gets its own counter view with this id. Lookups are done on that row, so
        // the name, city and comment counters do not collide.
        txtView.setId(R.id.counter);                    //ставим id для счетчика
        linLay.addView(txtView);

        return linLay;
    }
    /*endregion*/

    /*region createPhotoButtonImageView - кнопка для фотографии (основной метод)******/
    private ImageView createPhotoButtonImageView(int idImage, String typeBtn,
                                                 int width, int height,
                                                 int marginLeft, int marginTop,
                                                 int marginRight, int marginBottom) {
        return _ui.createClickImageView(typeBtn, "", "", "", "",
                "", null, idImage, Anims.makeBackgroundTranspToGray(),
                true, ImageView.ScaleType.FIT_CENTER, -1, this,
                width, height,
                marginLeft, marginTop, marginRight, marginBottom,
                0, 0, 0, 0);
    }
    /*endregion*/

    /*region createFieldEditText - создание поля EditText*/

    private EditText createFieldEditText(int inputTypeLocal, String typeBtn, CharSequence hint) {
        return _ui.createEditText("", typeBtn, inputTypeLocal, hint, _tm.colorBackgroundEdittext,
                _tm.colorDataLook, 2, 18,
                2, -1,
                Graphics.pxFromDp(this, 30),
                Graphics.pxFromDp(this, 5), 0, Graphics.pxFromDp(this, 5), 0,
                Graphics.pxFromDp(this, 10), 0, Graphics.pxFromDp(this, 10), 0,
                null);
    }
    /*endregion*/

    /*region createButtonAddElement - кнопка добавления нового элемента в списке******************************/
    private Button createButtonAddElement(String title, String typeBtn) {
        return _ui.createClickButton(title, typeBtn, "", "", "", "", "",
                null, _tm.colorButtonTextAdapter, 14,
                0, Anims.makeBackgroundTranspToGray(),
                -1, this, -1, -2,
                0, 0, 0, 0,
                0, 0, 0, 0);
    }
    /*endregion*/

    /*region createLinLayFieldListWrapper - Создание Layout для отображения списка значений в поле****/
    private LinearLayout createLinLayFieldListWrapper() {
        return _ui.createLinearLayout(LinearLayout.HORIZONTAL, LinearLayout.VERTICAL, 0,
                -1, -2,
                0, 0,
                Graphics.pxFromDp(this, 4), Graphics.pxFromDp(this, 0),
                Graphics.pxFromDp(this, 4), Graphics.pxFromDp(this, 2),
                0, 0, 0, 0);
    }
    /*endregion*/

    /*region verifyPermissionsForCamera - проверка прав на камеру*/
    public void verifyPermissionsForCamera() {
        try {
            // A missing permission is requested with code 5, and the camera opens from
            // onRequestPermissionsResult only if it is granted. Any exception is only logged.
            if (ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                // Запрашиваем права у пользователя
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA}, 5);
            } else {
                callCameraForResult();                                                          //вызываем камеру
            }
        } catch (Exception ex) {
            DLog.l(LogTypes.ERR, getClass().getSimpleName(), "verifyPermissionsForCamera",
                    "1", ex.getMessage(), ex);
        }
    }
    /*endregion*/

    /*region callCameraForResult - Вызов Intent для получения результата из Камеры*/
    private void callCameraForResult() {
        // The field that held the launching intent is reused here; its extras were already read in
        // onCreate.
        _intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);                // определяем Intent

        // Убеждаемся, что есть камера для обработки намерения
        if (_intent.resolveActivity(getPackageManager()) != null) {
            // создаем путь и имя файла для получения полного изображения
            _uriFileFromCamera = FileProvider.getUriForFile(this, "ru.elrotia.secretar.secretaryguide.provider",
                    new File(getCacheDir(), "camera"));
            _intent.putExtra(MediaStore.EXTRA_OUTPUT, _uriFileFromCamera);            // передаем Uri в Intent

            launcherActivityCamera.launch(_intent);                                             //вызываем Intent для получения фото с камеры
        }
    }
    /*endregion*/

    /**
     * Обработка ответа Activity, созданного Intent для получения фото с камеры<br>
     *
     * @param result - с помощью этого объекта можно получить данные, вернутые из результата работы другого Activity
     */
    private void handleCameraResult(ActivityResult result) {                                                            //происходит при возврате от камеры намерения
        // A cancelled capture changes nothing, and the previous image stays.
        if (result.getResultCode() == RESULT_OK) {                              //если выбрано изображение
            //Полученное изображение по результату камеры
            if (_uriFileFromCamera != null) {
                try {
                    photoBitmap = FileWork.getImageFromUri(this, _uriFileFromCamera);  //получаем Bitmap с изображением, полученное с камеры
                    if (photoBitmap != null) {                                                  //если изображение получено
                        //Добавляем полученное изображение
                        ImageMimeTypes mimeType = Graphics                                   //получаем тип изображения mimeType из файла с камеры
                                .getImageMimeType(getCacheDir().getAbsolutePath() + "/camera");
                        if (mimeType != null) {                                                 //если тип изображения получен
                            photoBitmapMimeType = mimeType;                                     //сохраняем тип изображения
                        } else {                                                                //если тип изображения не установлен
                            photoBitmapMimeType = ImageMimeTypes.PNG;    //устанавливаем формат в PNG
                        }
                        _imgViewFoto.setImageBitmap(photoBitmap);                               //заносим в поле изображение
                        _imgViewFoto.setBackground(Anims.makeBackgroundForEditingPhoto(
                                Graphics.pxFromDp(this, 9), false));
                    } else {
                        DLog.l(LogTypes.WARN, getClass().getSimpleName(),
                                "hadleCameraResult", "1", "fotoBitmap == null", null);
                    }
                } catch (Exception ex) {
                    DLog.l(LogTypes.ERR, getClass().getSimpleName(),
                            "handleCameraResult", "1", ex.getMessage(), ex);
                }
            }
        }
    }

    /**
     * Вызов Intent для получения изображения из галереии<br>
     */
    private void callContentActivityForResult() {
        _intent = new Intent(Intent.ACTION_GET_CONTENT);                                        //определяем Intent
        _intent.setType("image/*");                                      //разрешаем выбор только изображений
        // The wildcard type opens the picker for images, and this extra narrows the choice to the
        // listed formats.
        _intent.putExtra(Intent.EXTRA_MIME_TYPES, ImageMimeTypes.getAllMimeTypes());  //разрешаем выбор только изображений с перечисленными форматами
        // Nothing happens when no app can handle the pick request.
        if (_intent.resolveActivity(getPackageManager()) != null) {                 //выбрали приложение для обработки
            launcherActivityImages.launch(_intent);
        }
    }

    /**
     * Обработка ответа Activity, созданного Intent для получения фото из галереи<br>
     *
     * @param result - с помощью этого объекта можно получить данные, вернутые из результата работы другого Activity
     */
    private void handleContentActivityResult(ActivityResult result) {
        if ((result.getResultCode() == RESULT_OK) && (result.getData() != null)) {  //если получен результат работы
            // Меняем изображение для контающая
            try {
                photoBitmap = FileWork.getImageFromUri(this, result.getData().getData());  //получаем изображение
                if (photoBitmap != null) {                                                  //если получено изображение
                    // The type comes from the picked content Uri, falling back to PNG when it is
                    // unknown.
                    ImageMimeTypes mimeType = Graphics.getMediaStoreImageMimeType(result.getData().getData());   //получаем mimeType изображения
                    if (mimeType != null) { //сохраняем данные
                        photoBitmapMimeType = mimeType;                                                           //сохраняем тип
                    } else {
                        photoBitmapMimeType = ImageMimeTypes.PNG;    //иначе в png
                    }
                    _imgViewFoto.setImageBitmap(photoBitmap);                                   //заносим в поле изображение
                    _imgViewFoto.setBackground(Anims.makeBackgroundForEditingPhoto(
                            Graphics.pxFromDp(this, 9), false));
                } else {
                    DLog.l(LogTypes.WARN, getClass().getSimpleName(),
                            "handleContentActivityResult", "1", "fotoBitmap == null", null);
                }
            } catch (Exception ex) {
                DLog.l(LogTypes.ERR, getClass().getSimpleName(), "handleContentActivityResult",
                        "1", ex.getMessage(), ex);
            }
        }
    }


    /*region callActivityGroupPickerResult - вызов Activity для получения результата по нужной Группе   */
    private void callActivityGroupPickerResult() {
        // The picker's title is a static field, so it must be set before the launch.
        Activity_GroupPicker.title = getResources().getString(R.string.title_groupchoice1); //устанавливаем заголовок
        _intent = new Intent(this, Activity_GroupPicker.class);          //определяем Intent
        launcherActivityGroupPicker.launch(_intent);                                                     //Вызываем Intent для получения результата
    }
    /*endregion*/

    /**
     * Обработка ответа Activity выбора Группы размещения<br>
     *
     * @param result - с помощью этого объекта можно получить данные, вернутые из результата работы другого Activity
     */
    private void handleActivityGroupPickerResult(ActivityResult result) {
        if ((result.getResultCode() == RESULT_OK) && (result.getData() != null)) {       //если получен результат работы
            String groupUniqId = result.getData().getStringExtra("selectedgroup_uniqId");    //получаем uniqId выбранной Группы
            _work = new SQLiteWork(this);                                                      //подключаемся к БД
            //если в режиме редактирования, нельзя размещать Группу в саму себя или в зависимую ей Группу
            if (_obj.id != -1L) {                                                           //если режиме редактирования
                if (groupUniqId.equals(_obj.uniqId)) {                                          //если пытаемся поместить Группу внутрь самой себя
                    _ui.toast(getResources().getString(R.string.err_addgroup_toitself), false);
                    return;                                                                     //получить выход
                }
                if (_work.isSubGroupExistInGroup_Uniq(groupUniqId, _obj.uniqId)) { //если пытаемся поместить Группу в зависимую ей Группу
                    _ui.toast(getResources().getString(R.string.err_addgroup_tosubgroup), false);
                    return;                                                                     //получить выход
                }
            }
            // "-1" selects the main group. In both branches sortNum is reset to -1 whenever the
            // parent changes.
            if (groupUniqId.equals("-1")) { //если установленный uniqId Группы равен uniqId Основной Группы
                _groupName = getResources().getString(R.string.mainGroupName);   //устанавливаем название Основной Группы
                _obj.parentGrpUniqId = groupUniqId;                              //сохраняем uniqId основной Группы(-1) как Группы размещения
                _obj.sortNum = -1;
                _txtViewGroupChoice.setText(_groupName);
            } else {
                //создаем объект Группы для обработки дальнейших действий по получению информации
                List<Group> groups = _work.getGroupList_Glob(new String[]{"uniqId"},
                        new String[]{groupUniqId}, null, null);
                // get(0) expects the picked uniqId to exist in the database and throws otherwise.
                Group objChoice = groups.get(0);
                _groupName = objChoice.name;                                                      //сохраняем имя Группы
                _obj.parentGrpUniqId = objChoice.uniqId;                                                 //сохраняем ID выбранной Группы, как Группу размещения обрабатываемой Группы
                _obj.sortNum = -1;
                _txtViewGroupChoice.setText(objChoice.name);
            }
        }
    }

    /*region save - Сохранение данных перед выходом*/
    /*Сохраняем в файл фото для данной Группы, остальные данные - в БД*/
    private void save() {
        try {
            //region 1 - Основные данные
            KeyboardWorker.hideKeyboard(this);                                         //прячем клавиатуру
            // A name made only of spaces is refused and the screen stays open.
            if (_obj.name.trim().equals("")) {                                              //если группа имеет пустое название
                _ui.toast(getResources().getString(R.string.null_name), true);
                return;                                                                     //получаем выход
            }
            //Заполняем данные
            if (_obj.id == -1L) {                                                               //если это новая Группа вносим данные о создании
                // A uniqId is generated only at the first save, so a copy gets its own uniqId and
                // its own photo file names.
                _obj.uniqId = Contact.createUniqId();                                            //создаем уникальный идентификатор
                // On creation, dateCreate and dateEdit hold the same millisecond value.
                long dateLong = DateTimeWork.dateToMillisec(new Date());                                         //получаем dataCreate в long для данного места
                _obj.dateCreate = dateLong;                                                     //сохраняем dateCreate в long
                _obj.dateEdit = dateLong;                                                       //сохраняем dateEdit в long
            } else {                                                                        //если это редактируемая Группа вносим данные об редактировании
                _obj.dateEdit = DateTimeWork.dateToMillisec(new Date());                                         //получаем dataEdit в long для данного места
            }
            //endregion

            //region 2 Сохранение фото
            _work = new SQLiteWork(this);                                                       //подключаемся к БД
            // A new group is inserted first and the photo handled after, because the photo file
            // names are built from the uniqId. The row therefore exists even if writing the photo
            // fails. A second update then records the file names.
            if (_obj.id == -1L) {                                                               //если это новая Группа
                long id = _work.insertNewGroupWithGlobal(_obj);                    //добавляем данные в БД и получаем индекс
                // -1 from the insert means nothing was written; the screen stays open with its
                // edits.
                if (id == -1L) {                                                      //если данные не пишутся в БД
                    _ui.toast(getResources().getString(R.string.saveResultGroupErr), true);
                    return;                                                                     //получаем выход
                }
                // Old photo files are deleted only when the object still carries file names and a
                // new image is about to replace them. A copy reaches here with names already
                // cleared, so the source group's files are not touched.
                if (!_obj.photoFileBig.equals("") && photoBitmap != null) {                   //если имеется старая фотография и новую нужно записать в файлы
                    // Удаляем предыдущие файлы с изображениями в памяти
                    Graphics.deletePhotoFile(this, _obj.photoFileBig);  //удаляем старое большое изображение с фотографией
                    Graphics.deletePhotoFile(this, _obj.photoFileLittle);//удаляем старое маленькое изображение с фотографией
                }
                if (photoBitmap != null) {                                                      //если фотограция была создана
                    // The file names come from the uniqId, for example "abc" gives "g_abc" for the
                    // large file and "g_abc_l" for the small one.
                    _obj.photoFileBig = "g_" + _obj.uniqId;                        //формируем название файла с большой фотографией
                    _obj.photoFileLittle = "g_" + _obj.uniqId + "_l"; //формируем название файла с маленькой фотографией
                    // When the image type is unknown, the group's previous photoMimeType decides
                    // the format the files are saved in.
                    if (photoBitmapMimeType != null) {                                              //если тип получаемого изображения получен
                        _obj.photoMimeType = ImageMimeTypes.getMimeTypeFromType(photoBitmapMimeType);    //получаем и запоминаем тип записываемой фотографии
                    }
                    if (Graphics.savePhotoFiles(this, photoBitmap, _obj.photoFileBig,
                            _obj.photoFileLittle, "", ImageMimeTypes.getTypeFromMimeType(_obj.photoMimeType))) {  //если большое и маленькое фото записались в файлы
                        //Обновляем только данные о файлах фотографий
                        if (_work.updateOneGroupWithGlobal(_obj) < 1) {           //если записалось менее 1 строки в БД
                            DLog.l(LogTypes.WARN, getClass().getSimpleName(),
                                    "save", "1", "После сохранения Фотографий для " +
                                            "нового Контакта с uniqId - " + _obj.uniqId +
                                            " не удалось обновить данные по именам файлов Фотографий в БД", null);
                        }
                    } else {                                                                //если не записано маленькое или большое фото
                        // When the files cannot be written, the names and type are cleared in
                        // memory and the group is saved without a photo.
                        _obj.photoFileBig = "";                                                 //обнуляем имена файлов
                        _obj.photoFileLittle = "";                                              //обнуляем имена файлов
                        _obj.photoMimeType = "";                                          //обнуляем имена файлов
                        DLog.l(LogTypes.WARN, getClass().getSimpleName(),
                                "save", "2", "Не сохранены Фотографии для новой Группе с uniqId - " +
                                        _obj.uniqId, null);
                    }
                } else {                                                                        //если фотография отсутствует
                    _obj.photoFileBig = "";                                                     //обнуляем имена файлов
                    _obj.photoFileLittle = "";                                                  //обнуляем имена файлов
                    _obj.photoMimeType = "";                                                    //обнуляем имена файлов
                }
                // The success toast appears even when the photo could not be saved.
                _ui.toast(getResources().getString(R.string.saveResultOk), true);
            //endregion
            } else {                                                                            //если нужно отредактировать существующую Группу
                long resultInt;
                Group stored = _work.getGroupList_Glob(new String[]{"uniqId"},
                        new String[]{_obj.uniqId}, null, null).get(0);               //получаем сохраненные в БД данные Группы
                // For an existing group the data row is updated before the photo is handled. Only
                // -1 aborts the save; a result of 0 rows goes on to the photo step.
                resultInt = _work.updateOneGroupWithGlobal(_obj); //обновляем данные в БД
                if (resultInt == -1) {                                                     //если обновление неудачное
                    _ui.toast(getResources().getString(R.string.saveResultGroupErr), true);
                    return;                                                                     //получаем выход
                }
                //Заполняем данные по фото
                if (photoBitmap != null) {                                                      //если новая фотограция задана
                    _obj.photoFileBig = "g_" + _obj.uniqId;                        //формируем название файла с большой фотографией
                    _obj.photoFileLittle = "g_" + _obj.uniqId + "_l"; //формируем название файла с маленькой фотографией
                    if (photoBitmapMimeType != null) {                                              //если тип получаемого изображения получен
                        _obj.photoMimeType = ImageMimeTypes.getMimeTypeFromType(photoBitmapMimeType);    //получаем и запоминаем тип записываемой фотографии
                    }
                    if (!Graphics.savePhotoFiles(this, photoBitmap,
                            _obj.photoFileBig, _obj.photoFileLittle, "", ImageMimeTypes.getTypeFromMimeType(_obj.photoMimeType))) {      //если большое и маленькое фото не записались в файлы
                        _obj.photoFileBig = "";                                                 //обнуляем название файла с большой фотографией
                        _obj.photoFileLittle = "";                                              //обнуляем название файла с маленькой фотографией
                        _obj.photoMimeType = "";                                          //обнуляем имена файлов
                        DLog.l(LogTypes.WARN, getClass().getSimpleName(),
                                "save", "3", "Не сохранены Фотографии Контакта с uniqId - " +
                                        _obj.uniqId, null);
                    } else {                                                                //если фотографии сохранены
                        if (_work.updateOneGroupWithGlobal(_obj) < 1) //если записалось менее 1 строки в БД
                        {
                            DLog.l(LogTypes.WARN, getClass().getSimpleName(),
                                    "save", "4", "После сохранения Фотографий для " +
                                            "Контакта с uniqId - " + _obj.uniqId +
                                            " не удалось обновить данные по именам файлов Фотографий в БД", null);
                        }
                    }
                } else {                                                                        //если фотографии не получено и фото не записываем
                    _obj.photoFileBig = stored.photoFileBig;                                    //берем имена файлов, сохраненные в БД
                    _obj.photoFileLittle = stored.photoFileLittle;
                    // With no image in memory, existing files are removed from disk and the names
                    // are cleared. The row is then updated again so it no longer points at the
                    // deleted files.
                    if (!_obj.photoFileBig.equals("")) {                                          //но если существует фотограция - удаляем существующие файлы и запписи в БД
                        // Удаляем предыдущие файлы с изображениями в памяти
                        Graphics.deletePhotoFile(this, _obj.photoFileBig);                //удаляем старое большое изображение с фотографией
                        Graphics.deletePhotoFile(this, _obj.photoFileLittle);             //удаляем старое маленькое изображение с фотографией
                        _obj.photoFileBig = "";                                                 //обнуляем название файла с большой фотографией
                        _obj.photoFileLittle = "";                                              //обнуляем название файла с маленькой фотографией
                        _obj.photoMimeType = "";                                          //обнуляем имена файлов
                        resultInt = _work.updateOneGroupWithGlobal(_obj); //обновляем данные в БД
                        if (resultInt < 1)      //если в БД записалось менее 1 строки
                        {
                            DLog.l(LogTypes.WARN, getClass().getSimpleName(),
                                    "save", "5", "После удаления существующих Фотографий для редактируемого Контакта с uniqId - " +
                                            _obj.uniqId + " не удалось обновить данные в БД", null);
                        }
                    }
                    // The names are cleared even when nothing existed, so the object always ends
                    // with empty photo fields when there is no image.
                    _obj.photoFileBig = "";                                                     //обнуляем название файла с большой фотографией
                    _obj.photoFileLittle = "";                                                  //обнуляем название файла с маленькой фотографией
                    _obj.photoMimeType = "";                                          //обнуляем имена файлов
                }
                _ui.toast(getResources().getString(R.string.saveResultOk), true);
            }
            // These static flags are set only after a save that reached this point, so the other
            // screens can tell that data changed.
            Activity_Catalog.isDataChanged = true;                                                 //становим статус, что данные были изменены
            Activity_Search.isDataChanged = true;
            Activity_LookGroup.isDataChanged = true;
            // The screen closes only on success. Any exception above is logged and leaves the
            // screen open.
            finish();                                                                           //закрываем окно
        } catch (Exception ex) {
            DLog.l(LogTypes.ERR, getClass().getSimpleName(), "save", "6", ex.getMessage(), ex);
        }
    }
    /*endregion*/

    /*region cutString - обрезать строку до максимально допустимой*/
    private String cutString(String globData, int maxLength) {
        String locData;
        // This returns the first maxLength characters of a longer string and leaves shorter or
        // empty strings unchanged, for example 105 characters with a maximum of 100 keeps 100.
        // Length is counted in UTF-16 chars, so a character outside the Basic Multilingual Plane
        // counts as two. A null argument throws.
        if ((globData.length() > 0) && (globData.length() > maxLength)) { //если строка большей длины
            locData = globData.substring(0, maxLength); //копируем строку формата до максимальной допустимой длины
        } else {
            locData = globData; // в любом другом случае присваиваем строковому сочетанию значение без изменений
        }
        return locData;                                                                              //возвращаем обрезанную строку
    }
    /*endregion*/

    /*region setEditTextHeight - установка динамично меняющейся высоты в зависимости от количества строк в поле*/
    private void setEditTextHeight(EditText editText) {
        // The new height is the line height times the number of lines, for example 4 lines at 50
        // px gives 200 px. A single line falls back to the minimum height.
        int lines;
        int height;

        //определяем количество линий и их высоту
        if (editText.getLineCount() >= 1) {                                                   //если определено количество линий
            lines = editText.getLineCount();                                                  //получаем их количество
            if (lines == 1) { //если линия всего одна
                // The minimum height was set from the initial layout height when the comment field
                // was built.
                height = editText.getMinimumHeight();                                       //высота минимального поля
            } else {                                                                        //если линий более одной
                height = editText.getLineHeight();                                            //получаем высоту одной строки
            }
        } else {                                                                            //если не определено количество линий в поле, строим программно
            // Before layout getLineCount returns 0, so lines are counted from newlines instead:
            // "a\nb\nc" counts as 3. With no text the height is left unchanged.
            if (editText.getText() == null) return;                                            //если текст отсутствует
            String text = editText.getText().toString();                                    //получаем строку текста
            lines = text.length() - text.replace("\n", "").length() + 1; //считаем количество строк
            if (lines > 1) {  //если строк более одной
                height = editText.getLineHeight();                                        //получаем высоту одной строки
            } else {
                // A single line in the fallback keeps the current layout height.
                height = editText.getLayoutParams().height;                               //устанавливаем минимальную высоту
                lines = 1;                                                                      //количество линий равняет 1
            }
        }

        //устанавливаем высоту
        editText.getLayoutParams().height = height * lines;
        editText.requestLayout();
    }
    /*endregion*/

    /*region setHeightAnimated - установка новой высота с анимацией*/
    private void setHeightAnimated(EditText editText, int targetHeight) {
        // The animation starts from the measured height, which is 0 before the first layout pass.
        // It runs for 150 ms, slowing down toward the target.
        ValueAnimator animator = ValueAnimator.ofInt(editText.getHeight(), targetHeight);    //начальная и конечная высота
        animator.setDuration(150);                                                                //продолжительность анимации
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(animation -> {                                                 //обработка результата
            editText.getLayoutParams().height = (int) animation.getAnimatedValue();               //устанавиваем значение
            editText.requestLayout();                                                             //обновляемся
        });
        animator.start();
    }
    /*endregion*/

    /*region MyTextWatcher - обработка событий EditText*/
    private class MyTextWatcher implements TextWatcher {
        /**
         * One watcher is attached per field, and the field's tag decides which group property it
         * updates. It holds the group that was current when it was created.
         */
        private final View _view;                                   //поле вывода
        private final Group _obj;                                     //поле вывода для данного элемента
        private TextView _counter;                                      //счетчик, подключаемый к данному View

        //Constructor
        private MyTextWatcher(View view, TextView counter, Group obj) {
            this._view = view;                    //сохраняем vie
            this._counter = counter;              //сохраняем счетчик
            this._obj = obj;                        //сохраняем основной обьект
        }

        /**
         * This callback is required by TextWatcher; all the work is done in afterTextChanged.
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String currString;                                          //текущая строка
            int currPos;                                                //длина строки до обрезки
            // A field without a tag is not tracked.
            if (_view.getTag() == null) return;
            switch (((ReferObject) _view.getTag()).typeBtn) {        //определяем, что нужно сделать, вызвавший поле View
                case "editTextName":  //если Name
                    // currPos is the length before clipping, not a cursor position.
                    currPos = s.toString().length();                                         //получаем длину строки до редактирования
                    currString = cutString(s.toString(), 100); //режем до максимально допустимой длины строку
                    // Clipping calls setText, which fires afterTextChanged again with the clipped
                    // text. That second pass is no longer too long, so it takes the else branch
                    // and stores the text in _obj.name. For example, pasting 120 characters leaves
                    // the first 100 in the field and in the group. The counter shows "0/100" and a
                    // toast appears once.
                    if (currPos > currString.length()) { //если отредактированная строка короче
                        ((EditText) _view).setText(currString);                                   //сохраняем данные в поле
                        ((EditText) _view).setSelection(currString.length());                     //ставим курсор в конец отредактированной строки
                        _ui.toast(getResources().getString(R.string.warn_long_length), false);
                    } else {
                        _obj.name = currString;                                                     //вносим изменения в обьект Groups
                    }
                    // The counter is optional; without one only the group is updated.
                    if (_counter != null) { //если _counter не равен null
                        currString = (100 - currString.length()) + "/100"; //ставим обратный счетчик символов
                        _counter.setText(currString);
                    }
                    break;
                case "editTxtComments": //если Notes
                    // The comment height is recalculated on every change, before any clipping.
                    setEditTextHeight((EditText) _view);                                            //устанавливаем новую высоту
                    currPos = s.toString().length();                                         //получаем длину строки до редактирования
                    currString = cutString(s.toString(), 1000);  //режем до максимально допустимой длины строку
                    if (currPos > currString.length()) { //если отредактированная строка короче
                        ((EditText) _view).setText(currString);                                   //сохраняем данные в поле
                        ((EditText) _view).setSelection(currString.length());                     //ставим курсор в конец отредактированной строки
                        _ui.toast(getResources().getString(R.string.warn_long_length), false);
                    } else {
                        _obj.comments = currString;                                                 //вносим изменения в обьект Groups
                    }
                    if (_counter != null) { //если _counter не равен null
                        currString = (1000 - currString.length()) + "/1000"; //ставим обратный счетчик символов
                        _counter.setText(currString);
                    }
                    break;
                case "editTxtCity": //если City
                    currPos = s.toString().length();                                         //получаем длину строки до редактирования
                    currString = cutString(s.toString(), 100); //режем до максимально допустимой длины строку
                    if (currPos > currString.length()) { //если отредактированная строка короче
                        ((EditText) _view).setText(currString);                                   //сохраняем данные в поле
                        ((EditText) _view).setSelection(currString.length());                     //ставим курсор в конец отредактированной строки
                        _ui.toast(getResources().getString(R.string.warn_long_length), false);
                    } else {
                        _obj.city = currString;                                                     //вносим изменения в обьект Groups
                    }
                    if (_counter != null) { //если _counter не равен null
                        currString = (100 - currString.length()) + "/100"; //ставим обратный счетчик символов
                        _counter.setText(currString);
                    }
                    break;
            }
        }
    }
    /*endregion*/
}
