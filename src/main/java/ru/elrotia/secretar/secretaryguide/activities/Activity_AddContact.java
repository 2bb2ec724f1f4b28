/*
 * Screen that creates, edits or copies one contact, with the mode chosen in onCreate from the
 * intent extras uniqId, parentGroupUniqIds, phones and actionCopy. Every field is bound to a
 * single Contact object, _obj: text fields write into it through MyTextWatcher, list sections
 * write through the adapters built in reFillContent, and onClick appends rows to its lists within
 * fixed limits. The photo is held apart in the static photoBitmap. It can come from the stored
 * file, the camera, the gallery or an emoji, and it is written to files only inside save. save
 * stores the contact in SQLite through SQLiteWork, marks the catalog, search and look screens as
 * changed, and then either finishes or first copies the contact into the phone's contacts once the
 * contacts permissions are granted.
 */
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
import android.view.ViewGroup;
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
import androidx.emoji2.emojipicker.EmojiViewItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import ru.elrotia.secretar.secretaryguide.R;
import ru.elrotia.secretar.secretaryguide.form_classes.AdapterCustomFields;
import ru.elrotia.secretar.secretaryguide.form_classes.AdapterEmails;
import ru.elrotia.secretar.secretaryguide.form_classes.AdapterEvents;
import ru.elrotia.secretar.secretaryguide.form_classes.AdapterParentGroups;
import ru.elrotia.secretar.secretaryguide.form_classes.AdapterPhones;
import ru.elrotia.secretar.secretaryguide.form_classes.AdapterPostAddress;
import ru.elrotia.secretar.secretaryguide.form_classes.AdapterWebsites;
import ru.elrotia.secretar.secretaryguide.form_classes.DialogSelectEmoji;
import ru.elrotia.secretar.secretaryguide.form_classes.DialogUniverse;
import ru.elrotia.secretar.secretaryguide.help_classes.Anims;
import ru.elrotia.secretar.secretaryguide.help_classes.Constants;
import ru.elrotia.secretar.secretaryguide.help_classes.DLog;
import ru.elrotia.secretar.secretaryguide.help_classes.DateTimeWork;
import ru.elrotia.secretar.secretaryguide.help_classes.FileWork;
import ru.elrotia.secretar.secretaryguide.help_classes.Graphics;
import ru.elrotia.secretar.secretaryguide.help_classes.ImageMimeTypes;
import ru.elrotia.secretar.secretaryguide.help_classes.KeyboardWorker;
import ru.elrotia.secretar.secretaryguide.help_classes.LogTypes;
import ru.elrotia.secretar.secretaryguide.help_classes.PhoneContactsWork;
import ru.elrotia.secretar.secretaryguide.help_classes.PreferenceWork;
import ru.elrotia.secretar.secretaryguide.sqlite_classes.SQLiteWork;
import ru.elrotia.secretar.secretaryguide.struct_classes.Contact;
import ru.elrotia.secretar.secretaryguide.struct_classes.ReferObject;
import ru.elrotia.secretar.secretaryguide.struct_classes.TypeStruct;
import ru.elrotia.secretar.secretaryguide.ui.ThemeWorker;
import ru.elrotia.secretar.secretaryguide.ui.UIElementWorker;

/**
 * The activity is the click listener for every button it builds. onClick tells the buttons apart
 * by the typeBtn of the ReferObject tag, not by view id.
 */
public class Activity_AddContact extends AppCompatActivity implements View.OnClickListener {
    /**
     * Only the Contact and the name array go into the bundle. The photo bitmap is not saved here;
     * it lives on in the static photoBitmap, which outlasts recreation of the activity within the
     * same process.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("nameArray", _nameArray);
        outState.putSerializable("obj", _obj);
        super.onSaveInstanceState(outState);

    }
    /**
     * Builds every view on this screen and shows the toasts. The adapters and dialogs receive this
     * same instance.
     */
    private UIElementWorker _ui = new UIElementWorker(this);
    /**
     * Theme colours are read once when the activity is constructed, and are used for the titles,
     * hints, edit fields and button text.
     */
    private ThemeWorker.Theme _tm = Constants.tw.tm();
    private LinearLayout _linLayContentWrapper;
    /**
     * The contact being edited. The adapters and text watchers are given this exact object, so it
     * must be the object they were built with; onRestoreInstanceState replaces it and then
     * rebuilds the views for that reason.
     */
    private Contact _obj = null;
    private Intent _intent;
    /**
     * Static, so one bitmap is shared by all instances of this activity. Each mode branch in
     * onCreate sets it to null, so a fresh open starts without a photo. A restored instance skips
     * those branches and keeps the bitmap already chosen.
     */
    private static Bitmap photoBitmap;
    /**
     * MIME type of photoBitmap as it was detected from its source. When it is null, save keeps the
     * photoMimeType already stored in the contact.
     */
    private static ImageMimeTypes photoBitmapMimeType;
    private ArrayList<String> _nameArray = null;
    /**
     * An empty string means create mode. When it is non-empty it is the uniqId of the contact to
     * edit or copy.
     */
    private String _uniqId = "";
    /**
     * Groups from the intent. Create mode reads entry 0 as the new contact's first group.
     */
    private ArrayList<TypeStruct> _parentGroupUniqIds = new ArrayList<>();
    private ImageView _imgViewFoto;
    private EditText _editTxtAdditionName;
    private AdapterParentGroups _adapterParentGroups;
    private AdapterEmails _adapterEmails;
    private AdapterEvents _adapterEvents;
    private AdapterPhones _adapterPhones;
    private AdapterPostAddress _adapterPostAddress;
    private AdapterWebsites _adapterWebsites;
    private AdapterCustomFields _adapterCustomFields;
    /**
     * Content URI of the camera's temporary file. It is set before the camera starts and read back
     * in handleCameraResult.
     */
    private Uri _uriFileFromCamera;

    /**
     * Picks one of three modes. Edit and copy need a uniqId and no restored object; create needs
     * an empty uniqId and no restored object. When _obj came back from the saved state, no branch
     * runs, so the photo and the loaded data are not reset.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Constants.tw.applyTheme(this);
        _intent = getIntent();
        // Both extras must be present (the & evaluates both checks) before either one is used. If
        // only one is present, uniqId stays empty and the screen falls into create mode.
        if (_intent.hasExtra("uniqId") & _intent.hasExtra("parentGroupUniqIds")) {
            _uniqId = _intent.getStringExtra("uniqId");
            _parentGroupUniqIds = TypeStruct.StrToList(_intent.getStringExtra("parentGroupUniqIds"));
        }
        // The phones prefill is also taken only together with parentGroupUniqIds. It is used only
        // by the create branch below.
        if (_intent.hasExtra("phones") & _intent.hasExtra("parentGroupUniqIds")) {
            _phones = TypeStruct.StrToList(_intent.getStringExtra("phones"));
            _parentGroupUniqIds = TypeStruct.StrToList(_intent.getStringExtra("parentGroupUniqIds"));
        }
        _isActionCopy = _intent.hasExtra("actionCopy");

        // A clone of the saved Contact is kept, so the bundle's object is not shared with the
        // screen.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("fotoBitmap"))
                photoBitmap = savedInstanceState.getParcelable("fotoBitmap");
            _obj = ((Contact) savedInstanceState.getSerializable("obj")).getClone();
            _nameArray = (ArrayList<String>) savedInstanceState.getSerializable("nameArray");
        }

        // Edit mode. The contact is loaded by uniqId, and a second clone is kept in _objOrigin so
        // that save can still see the stored photo file names after the user deletes the photo.
        if (!_uniqId.equals("") && (_obj == null) && !_isActionCopy) {
            //режим "Редактировать"
            photoBitmap = null;
            photoBitmapMimeType = null;
            _work = new SQLiteWork(this);
            // Requires that a contact with this uniqId exists. An empty result makes get(0) throw,
            // and onCreate has no catch.
            _obj = ((Contact) _work.getContactList_Glob(new String[]{"uniqId"}, new String[]{_uniqId}, null, null).get(0)).getClone();
            _objOrigin = _obj.getClone();
        } else if (!_uniqId.equals("") && (_obj == null) && _isActionCopy) {
            //режим "Копировать"
            photoBitmap = null;
            photoBitmapMimeType = null;
            _work = new SQLiteWork(this);
            // Copy mode loads the same way, but id is set to -1 so that save inserts a new row
            // with a fresh uniqId instead of updating the source.
            _obj = ((Contact) _work.getContactList_Glob(new String[]{"uniqId"}, new String[]{_uniqId}, null, null).get(0)).getClone();
            _obj.isFIOexist();
            _obj.id = -1;
            // The copy prefix goes onto whichever name field is shown first. With fio_onoff "on",
            // the last name becomes the COPY string, an underscore, and the old last name;
            // otherwise the first name gets the prefix.
            if (new PreferenceWork().getStringParamValue("fio_onoff", "on").equals("on"))
                _obj.lastName = getResources().getString(R.string.COPY) + "_" + _obj.lastName;
            else
                _obj.firstName = getResources().getString(R.string.COPY) + "_" + _obj.firstName;
            // With no original kept, save in copy mode never deletes the source contact's photo
            // files.
            _objOrigin = null;
        } else if (_uniqId.equals("") && (_obj == null)) {
            //режим "Создать"
            _obj = new Contact();
            // Requires at least one entry in _parentGroupUniqIds, because get(0) throws on an
            // empty list, for example when the activity was opened without extras.
            TypeStruct ts1 = new TypeStruct();
            ts1.typedata = _parentGroupUniqIds.get(0).typedata;
            _obj.parentGrpUniqIds = new ArrayList<>();
            _obj.parentGrpUniqIds.add(ts1);

            // Every group slot has a matching sortNums slot. Both lists grow together here, in
            // onClick and in the group picker, so one index addresses both.
            TypeStruct ts2 = new TypeStruct();
            ts2.typedata = "-1";
            _obj.sortNums = new ArrayList<>();
            _obj.sortNums.add(ts2);

            // The phones prefill replaces the new contact's phone list only when it has at least
            // one entry.
            if (_phones.size() > 0)
                _obj.phones = _phones;

            photoBitmap = null;
            photoBitmapMimeType = null;
            _objOrigin = null;
        }

        // Must run after _obj is set. getActivityContent reads _obj for the title and
        // reFillContent binds all fields to it.
        setContentView(getActivityContent());
    }

    /**
     * Runs after onCreate. The deserialized Contact replaces the clone taken there, and
     * reFillContent rebuilds the views so the adapters and watchers point at this new object.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        _nameArray = (ArrayList<String>) savedInstanceState.getSerializable("nameArray");
        _obj = (Contact) savedInstanceState.getSerializable("obj");
        reFillContent();
    }

    // проверим разрешения, полученные Телефоном
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 5 is the one sent by verifyPermissionsForCamera. If permission is refused,
        // nothing happens and the screen stays open.
        if (requestCode == 5) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                callCameraForResult();
        } else if (requestCode == 8) {
            // Request code 8 is the one sent by verifyPermissionsForWriteContacts after a
            // successful save. A grant writes to the phone and finishes; a refusal just finishes,
            // because the contact is already in the database.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                handleWriteContact();
            else
                finish();//не даем разрешение - выходим
        }
    }

    /**
     * Untagged views are ignored. The switch cases are the strings passed as tags when the buttons
     * are built in getActivityContent and reFillContent, so renaming one side leaves the button
     * without an action.
     */
    @Override
    public void onClick(View v) {
        if (v.getTag() == null)
            return;

        switch (((ReferObject) v.getTag()).typeBtn) {
            case "btnback":
                //Закроем окно и вернемся обратно
                KeyboardWorker.hideKeyboard(this);
                finish();
                break;
            case "btnsave":
                save();
                break;
            // Clears the picture and the file names in _obj but deletes no files. In edit mode,
            // save finds the old names through _objOrigin and removes the files there.
            case "btnPhotoDelete":
                //Удалим фотографию из поля отображения
                photoBitmap = null;
                _obj.photoFileBig = "";
                _obj.photoFileLittle = "";
                _imgViewFoto.setImageBitmap(null);
                _imgViewFoto.setBackground(Anims.makeBackgroundForEditingPhoto(Graphics.pxFromDp(this, 9), true));
                break;
            case "btnPhotoFromCamera":
                //Добавим фото с камеры
                verifyPermissionsForCamera();
                break;
            case "btnPhotoFromGallery":
                //Добавим фото из галереи
                callContentActivityForResult();
                break;
            case "btnPhotoFromEmoji":
                //Добавим фото из Emoji символа
                KeyboardWorker.hideKeyboard(this);
                DialogSelectEmoji dse = new DialogSelectEmoji(_ui);
                // The emoji is drawn into a bitmap 93 dp wide and tall. A null result keeps the
                // previous photo and shows a toast. On success the MIME type is forced to PNG,
                // since the image was generated here.
                dse.setOnSelectListener((EmojiViewItem emoji) -> {
                    photoBitmap = Graphics.createBitmapFromText(Activity_AddContact.this, emoji.getEmoji(), Graphics.pxFromDp(Activity_AddContact.this, 93.0F));
                    if (photoBitmap == null) {
                        _ui.toast(getResources().getString(R.string.not_add_emoji), true);
                    } else {
                        photoBitmapMimeType = ImageMimeTypes.PNG;
                        _imgViewFoto.setImageBitmap(photoBitmap);
                        _imgViewFoto.setBackground(Anims.makeBackgroundForEditingPhoto(Graphics.pxFromDp(Activity_AddContact.this, 9), false));
                    }
                });
                dse.show();
                break;
            case "btnPhotoRotate":
                //Повернем фото
                if (photoBitmap != null) {
                    // Each press turns the bitmap a further 90 degrees clockwise: four presses
                    // bring it back to the start. The image view is cleared first so the new
                    // bitmap is shown.
                    Bitmap fbr = Graphics.rotateBitmap(photoBitmap, 90.0F);//на 90 градусов в право
                    if (fbr != null) {
                        photoBitmap = fbr;
                        _imgViewFoto.setImageBitmap(null);
                        _imgViewFoto.setImageBitmap(photoBitmap);
                    } else {
                        _ui.toast(getResources().getText(R.string.rotate_foto_error), true);
                    }
                }
                break;
            // Allows at most 7 groups. The new slot holds "-1" in both parentGrpUniqIds and
            // sortNums, keeping the two lists the same length for handleActivityGroupPickerResult,
            // which writes both at one index.
            case "btnParentGroupAdd":
                //Добавим новое поле в список групп Контакта
                if (_obj.parentGrpUniqIds.size() >= 7) {
                    _ui.toast(getResources().getString(R.string.maxParentGroupsLimit), true);
                    break;
                }
                TypeStruct ts1 = new TypeStruct();
                ts1.typedata = "-1";
                _obj.parentGrpUniqIds.add(ts1);

                TypeStruct ts2 = new TypeStruct();
                ts2.typedata = "-1";
                _obj.sortNums.add(ts2);
                _adapterParentGroups.reFillList();
                break;
            // Allows at most 7 events. A new event starts with the current time in milliseconds,
            // as text, in typedata.
            case "btnEventAdd":
                //Добавим новое поле в список событий Контакта
                if (_obj.events.size() >= 7) {
                    _ui.toast(getResources().getString(R.string.maxEventsItemLimit), true);
                    break;
                }
                TypeStruct ts2e = new TypeStruct();
                ts2e.typedata = String.valueOf(new Date().getTime());
                _obj.events.add(ts2e);
                _adapterEvents.reFillList();
                break;
            // Phones, e-mails, websites, postal addresses and custom fields each allow at most 16
            // entries. A new entry is an empty TypeStruct, drawn by its adapter after reFillList.
            case "btnPhoneAdd":
                //Добавим новое поле с телефоном для Контакта
                if (_obj.phones.size() >= 16) {
                    _ui.toast(getResources().getString(R.string.maxPhoneItemLimit), true);
                    break;
                }
                _obj.phones.add(new TypeStruct());
                _adapterPhones.reFillList();
                break;
            case "btnEmailAdd":
                //Добавим новое поле с электронной почтой для Контакта
                if (_obj.emails.size() >= 16) {
                    _ui.toast(getResources().getString(R.string.maxEmailItemLimit), true);
                    break;
                }
                _obj.emails.add(new TypeStruct());
                _adapterEmails.reFillList();
                break;
            case "btnSiteAdd":
                //Добавим новое поле для сайта
                if (_obj.websites.size() >= 16) {
                    _ui.toast(getResources().getString(R.string.maxSiteItemLimit), true);
                    break;
                }
                _obj.websites.add(new TypeStruct());
                _adapterWebsites.reFillList();
                break;
            case "btnAddressAdd":
                //Добавим новое поле для почтового адреса
                if (_obj.postaddrs.size() >= 16) {
                    _ui.toast(getResources().getString(R.string.maxAddressItemLimit), true);
                    break;
                }
                _obj.postaddrs.add(new TypeStruct());
                _adapterPostAddress.reFillList();
                break;
            // The custom field's name is trimmed first and must then hold 1 to 30 characters. A
            // name of spaces only counts as empty. The name goes into type, the value starts
            // empty, and the input box is cleared for the next name.
            case "btnAdditionAdd":
                //Добавим новое поле произвольных данных
                if (_obj.customFields.size() >= 16) {
                    _ui.toast(getResources().getString(R.string.maxAdditionFieldsLimit), true);
                    break;
                }
                String name = _editTxtAdditionName.getText().toString().trim();
                if (name.equals("")) {
                    _ui.toast(getResources().getString(R.string.warn_additionFieldEmpty), true);
                    break;
                }
                if (name.length() > 30) {
                    _ui.toast(getResources().getString(R.string.warn_additionFieldLong), true);
                    break;
                }
                TypeStruct ts3 = new TypeStruct();
                ts3.type = name;
                ts3.typedata = "";
                _obj.customFields.add(ts3);
                _editTxtAdditionName.setText("");
                _adapterCustomFields.reFillList();
                break;
        }
    }

    /**
     * Builds the fixed frame: the menu bar with back, logo, save and title, plus a scroll view.
     * The scrollable wrapper is kept in _linLayContentWrapper so reFillContent can rebuild only
     * the fields.
     */
    private RelativeLayout getActivityContent() {
        int maxBtnSize = Graphics.pxFromDp(this, 40);

        //Формируем основной контент Активности
        RelativeLayout relLayMain = _ui.createMainRelativeLayoutWrapper(); //главный контейнер
        relLayMain.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS); //Обе строки нужны чтобы по умолчанию фокус не
        relLayMain.setFocusableInTouchMode(true);                      //сразу попал на первый элемент, т.к. в полях ввода вылезает хинт!

        //основной контент - align to parent Top
        LinearLayout linLayContent = _ui.createMainLinearLayoutWrapper(maxBtnSize); //Контейнер для контента
        relLayMain.addView(linLayContent);

        //Меню
        LinearLayout linLayMenu = _ui.createMenuLinearLayoutWrapper(maxBtnSize); //Контейнер для текста и кнопок меню
        relLayMain.addView(linLayMenu);

        //Кнопка Назад
        ImageView imgViewBack = _ui.createClickImageView("btnback", "", "", "", "", "",
                null, R.drawable.ic_action_hardware_keyboard_backspace,
                Anims.makeBackgroundTranspToGray(), true, ImageView.ScaleType.FIT_CENTER,
                -1, this, maxBtnSize, maxBtnSize, 0, 0, 0, 0, 0, 0, 0, 0);
        linLayMenu.addView(imgViewBack);

        //Вставим разделитель Пробел и Иконку
        linLayMenu.addView(_ui.createImageView(R.drawable.ic_logo, true,
                ImageView.ScaleType.FIT_CENTER, -1, maxBtnSize,
                maxBtnSize, 0, 0, 0, 0, 0, 0, 0, 0));

        //Кнопка Сохранить
        ImageView imgViewSave = _ui.createClickImageView("btnsave", "", "", "", "", "",
                null, R.drawable.ic_action_action_done,
                Anims.makeBackgroundTranspToGray(), true, ImageView.ScaleType.FIT_CENTER,
                -1, this, maxBtnSize, maxBtnSize, 0, 0, 0, 0, 0, 0, 0, 0);
        linLayMenu.addView(imgViewSave);

        //Заголовок экрана
        String titleLook;
        // An id of -1 marks an unsaved contact, which covers both create and copy mode, so a copy
        // is titled as a new contact rather than by its name.
        if (_obj.id == -1)
            titleLook = getResources().getText(R.string.titleNewContact).toString();
        else
            titleLook = _obj.getFIO();
        TextView txtViewTitle = _ui.createTextView(titleLook, _tm.colorScreenTitle,
                18, Typeface.BOLD, 4, -1, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 0, 1,
                0, 0, 0, 0, Graphics.pxFromDp(this, 5), 0,
                Graphics.pxFromDp(this, 5), 0);
        linLayMenu.addView(txtViewTitle);

        //Контент под меню - align to parent Middle
        ScrollView scrollViewContent = _ui.createScrollView(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0);
        linLayContent.addView(scrollViewContent);

        //контейнере с содержимым для скроллинга
        _linLayContentWrapper = _ui.createLinearLayout(LinearLayout.HORIZONTAL, LinearLayout.VERTICAL, 0,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0);
        scrollViewContent.addView(_linLayContentWrapper);

        //заполним список полей
        reFillContent();

        return relLayMain;
    }

    /**
     * Removes and rebuilds every field section in a fixed order: photo, groups, names, events,
     * organization, department, position, phones, e-mails, sites, addresses, comments and custom
     * fields. New adapters are assigned to the adapter fields each time, so onClick always
     * refreshes the current ones.
     */
    private void reFillContent() {
        //Заполним содержимое в контейере
        _linLayContentWrapper.removeAllViews();

        //Будет содержать основные данные по конкакту и список полей с адресами и группами
        LinearLayout linLayContainerContent;

        //Содержимое
        //Поле Фотографии
        linLayContainerContent = createLinLayFieldWrapper();
        _linLayContentWrapper.addView(linLayContainerContent);

        //Заголовок Поле Фото
        linLayContainerContent.addView(createFieldTitle(getResources().getText(R.string.fieldFotoTitle).toString()));

        //Блок Фотографии
        //Контейнер основных данных
        LinearLayout linLayFoto = _ui.createLinearLayout(LinearLayout.HORIZONTAL, LinearLayout.HORIZONTAL, 0,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1, 0, 0,
                0, 0, 0, 0, 0, 0, 0);
        linLayContainerContent.addView(linLayFoto);

        //Поле Фатография парвое
        _imgViewFoto = _ui.createImageView(null, new ColorDrawable(Color.TRANSPARENT),
                true, ImageView.ScaleType.FIT_CENTER, -1,
                Graphics.pxFromDp(this, 144), Graphics.pxFromDp(this, 144),
                Graphics.pxFromDp(this, 5), Graphics.pxFromDp(this, 5),
                Graphics.pxFromDp(this, 5), Graphics.pxFromDp(this, 5), 0, 0, 0, 0);
        linLayFoto.addView(_imgViewFoto);

        //Подготавливаем объект с фотографией
        String fotoFile = _obj.photoFileBig; //читаем имя фото-файла из базы
        // The stored file is read only when no bitmap is held yet. A photo picked before
        // recreation therefore wins over the file, and a failed read only logs a warning, leaving
        // the photo empty.
        if (!fotoFile.equals("") && (photoBitmap == null)) {
            Bitmap tempBitmap = Graphics.getBitmapFromPhotoFile(this, fotoFile);
            if (tempBitmap != null) {
                photoBitmap = tempBitmap;
            } else {
                DLog.l(LogTypes.WARN, this.getClass().getSimpleName(), "reFillContentList", "1", "Не удалось получить большую фотографию для Контакта с uid - " + _obj.uniqId, null);
            }
        }
        _imgViewFoto.setImageBitmap(null); //обнулим фото для корректного отображения в случае отсуствия!
        _imgViewFoto.setImageBitmap(photoBitmap); //если арес равен null, то фото не установится
        // The background style depends on whether a photo is shown; true means the empty frame.
        _imgViewFoto.setBackground(Anims.makeBackgroundForEditingPhoto(Graphics.pxFromDp(this, 9), (photoBitmap == null) ? true : false));
        // In copy mode the bitmap has already been loaded from the source's file, and only the
        // names are cleared. save then writes the bitmap to new files named after the copy's own
        // uniqId, and the source's files stay untouched.
        if (_isActionCopy) {
            _obj.photoFileBig = "";
            _obj.photoFileLittle = "";
        }

        //Контейнер для кнопок управления фотографией
        LinearLayout linLayFotoControl = _ui.createLinearLayout(LinearLayout.HORIZONTAL, LinearLayout.HORIZONTAL, 0,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, -1, 0, 0,
                0, 0, 0, 0, 0, 0, 0);
        linLayFoto.addView(linLayFotoControl);

        //контейнер для 2 кнопок управления фотографией
        LinearLayout linLayDeletePhoto = _ui.createLinearLayout(LinearLayout.HORIZONTAL, LinearLayout.VERTICAL, Gravity.START,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, -1, 0, 0,
                0, 0, 0, 0, 0, 0, 0);
        linLayFotoControl.addView(linLayDeletePhoto);

        //Кнопка с удалением фото
        ImageView imgViewDeletePhoto = createPhotoButtonImageView(R.drawable.ic_action_content_clear,
                "btnPhotoDelete", Graphics.pxFromDp(this, 40), Graphics.pxFromDp(this, 40),
                0, 0, 0, 0);
        linLayDeletePhoto.addView(imgViewDeletePhoto);

        //Кнока с поворотом фото
        ImageView imgViewRotatePhoto = createPhotoButtonImageView(R.drawable.ic_foto_rotate,
                "btnPhotoRotate", Graphics.pxFromDp(this, 40), Graphics.pxFromDp(this, 40),
                0, Graphics.pxFromDp(this, 10), 0, 0);
        linLayDeletePhoto.addView(imgViewRotatePhoto);

        //контейнер для 3 кнопок добавления фото
        LinearLayout linLayPhotoFromCamera = _ui.createLinearLayout(LinearLayout.HORIZONTAL, LinearLayout.HORIZONTAL, Gravity.START,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, -1, 0, 0,
                0, 0, 0, 0, 0, 0, 0);
        linLayFotoControl.addView(linLayPhotoFromCamera);

        //Кнопка фото с фотоаппарата
        ImageView imgViewAddCamera = createPhotoButtonImageView(R.drawable.ic_foto,
                "btnPhotoFromCamera", Graphics.pxFromDp(this, 50), Graphics.pxFromDp(this, 50),
                Graphics.pxFromDp(this, 15), 0, 0, 0);
        linLayPhotoFromCamera.addView(imgViewAddCamera);

        //Кнопка фото из галлереи
        ImageView imgViewAddUploadPhoto = createPhotoButtonImageView(R.drawable.ic_gallery,
                "btnPhotoFromGallery", Graphics.pxFromDp(this, 50), Graphics.pxFromDp(this, 50),
                Graphics.pxFromDp(this, 10), 0, 0, 0);
        linLayPhotoFromCamera.addView(imgViewAddUploadPhoto);

        //Кнопка фото из  emoji символа
        ImageView imgViewAddEmoji = createPhotoButtonImageView(R.drawable.ic_emoji,
                "btnPhotoFromEmoji", Graphics.pxFromDp(this, 50), Graphics.pxFromDp(this, 50),
                Graphics.pxFromDp(this, 10), 0, 0, 0);
        linLayPhotoFromCamera.addView(imgViewAddEmoji);

        //Блок Групп Контакта
        //Контейнер для Заголовка и полей со списком
        linLayContainerContent = createLinLayFieldWrapper();
        _linLayContentWrapper.addView(linLayContainerContent);

        //Поле с Заголовком
        linLayContainerContent.addView(createFieldTitle(getResources().getText(R.string.fieldGroupsTitle).toString()));

        //Кнопка Добавить Группу
        linLayContainerContent.addView(createButtonAddElement(getResources().getText(R.string.addParentGroupsBtn).toString(), "btnParentGroupAdd"));

        //Добавим адаптер фейковый EditText + TextView или Реальный EditText+Spiner
        LinearLayout linLayParentGroupsList = createLinLayFieldListWrapper();
        linLayContainerContent.addView(linLayParentGroupsList);
        // The groups, phones, e-mails, sites, addresses and custom fields adapters receive the
        // whole Contact. The events adapter receives only the _obj.events list. Each reFillList
        // call draws the rows from the current data.
        _adapterParentGroups = new AdapterParentGroups(_ui, _obj, linLayParentGroupsList);
        _adapterParentGroups.reFillList();

        //пошли поля из которых состоит ФИО
        PreferenceWork pw = new PreferenceWork();
        // "on" puts the last name first, and the same setting chooses which name gets the copy
        // prefix in onCreate.
        String fio_arrangement = pw.getStringParamValue("fio_onoff", "on"); // настройка, для отображения ФИО - порядок имя-фамилия
        if (fio_arrangement.equals("on")) {
            //Поле Фамилия первое
            LinearLayout linLayLN = createLastNameBlock();
            _linLayContentWrapper.addView(linLayLN);

            //Поле Имя второе
            LinearLayout linLayFN = createFirstNameBlock();
            _linLayContentWrapper.addView(linLayFN);

        } else {
            //Поле Имя первое
            LinearLayout linLayFN = createFirstNameBlock();
            _linLayContentWrapper.addView(linLayFN);

            //Поле Фамилия второе
            LinearLayout linLayLN = createLastNameBlock();
            _linLayContentWrapper.addView(linLayLN);
        }

        //Блок Собтия
        //Контейнер для Заголовка и полей со списком
        linLayContainerContent = createLinLayFieldWrapper();
        _linLayContentWrapper.addView(linLayContainerContent);

        //Поле с заголовком
        linLayContainerContent.addView(createFieldTitle(getResources().getText(R.string.fieldEventsTitle).toString()));

        //Кнока Добавить Событие
        linLayContainerContent.addView(createButtonAddElement(getResources().getText(R.string.addEventBtn).toString(), "btnEventAdd"));

        //Поле с Списком Событий
        LinearLayout linLayEventsList = createLinLayFieldListWrapper();
        linLayContainerContent.addView(linLayEventsList);
        _adapterEvents = new AdapterEvents(_ui, _obj.events, linLayEventsList);
        _adapterEvents.reFillList();

        //Организация блок
        LinearLayout linLayOrganization = createLinLayFieldWrapper();
        _linLayContentWrapper.addView(linLayOrganization);

        //Поле Организация. Заголовок
        LinearLayout linLayOrganizationTitle = createFieldTitleWithCounter(getResources().getText(R.string.fieldOrganizationTitle).toString());
        linLayOrganization.addView(linLayOrganizationTitle);

        //Поле Организация. Значение
        EditText editTxtOrganization = createFieldEditText(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES, "editTxtOrganization", "");
        // Stored text longer than 200 characters is shown cut to 200. The counter shows the
        // characters left; for example "Acme" gives 196/200.
        String organizationText = cutString(_obj.organization, 200);
        editTxtOrganization.setText(organizationText);

        //Инициализируем счетчик текста
        TextView txtViewCounterOrganization = linLayOrganizationTitle.findViewById(R.id.counter);
        txtViewCounterOrganization.setText(200 - organizationText.length() + "/200");
        // The watcher keeps _obj.organization in step with the box and enforces the 200-character
        // limit while typing.
        editTxtOrganization.addTextChangedListener(new MyTextWatcher(editTxtOrganization, txtViewCounterOrganization, _obj));
        linLayOrganization.addView(editTxtOrganization);

        //Отдел блок
        LinearLayout linLayDepartment = createLinLayFieldWrapper();
        _linLayContentWrapper.addView(linLayDepartment);

        //Поле Отдел. Заголовок
        LinearLayout linLayDepartmentTitle = createFieldTitleWithCounter(getResources().getText(R.string.fieldDepartmentTitle).toString());
        linLayDepartment.addView(linLayDepartmentTitle);

        //Поле Отдел. Значение
        EditText editTxtDepartment = createFieldEditText(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES, "editTxtDepartment", "");
        String departmentText = cutString(_obj.department, 200);
        editTxtDepartment.setText(departmentText);

        //Инициализируем счетчик текста
        TextView txtViewCounterDepartment = linLayDepartmentTitle.findViewById(R.id.counter);
        txtViewCounterDepartment.setText(200 - departmentText.length() + "/200");
        editTxtDepartment.addTextChangedListener(new MyTextWatcher(editTxtDepartment, txtViewCounterDepartment, _obj));
        linLayDepartment.addView(editTxtDepartment);

        //Должность блок
        LinearLayout linLayPosition = createLinLayFieldWrapper();
        _linLayContentWrapper.addView(linLayPosition);

        //Поле Должности. Заголовок
        LinearLayout linLayPositionTitle = createFieldTitleWithCounter(getResources().getText(R.string.fieldPositionTitle).toString());
        linLayPosition.addView(linLayPositionTitle);

        //Поле Должность. Значение
        EditText editTxtPosition = createFieldEditText(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES, "editTxtPosition", "");
        String positionText = cutString(_obj.position, 200);
        editTxtPosition.setText(positionText);

        //Инициализируем счетчик текста
        TextView txtViewCounterPosition = linLayPositionTitle.findViewById(R.id.counter);
        txtViewCounterPosition.setText(200 - positionText.length() + "/200");
        editTxtPosition.addTextChangedListener(new MyTextWatcher(editTxtPosition, txtViewCounterPosition, _obj));
        linLayPosition.addView(editTxtPosition);

        //Блок Телефоныч
        //Контейнер для Заголовка и полей со списком
        linLayContainerContent = createLinLayFieldWrapper();
        _linLayContentWrapper.addView(linLayContainerContent);

        //Поле с заголовком
        linLayContainerContent.addView(createFieldTitle(getResources().getText(R.string.fieldPhonesTitle).toString()));

        //Кнопка Добавить номер телефон
        linLayContainerContent.addView(createButtonAddElement(getResources().getText(R.string.addPhoneBtn).toString(), "btnPhoneAdd"));

        //Поле с заголовком и адаптером фейковый TextView или Реальный EditText
        LinearLayout linLayPhonesList = createLinLayFieldListWrapper();
        linLayContainerContent.addView(linLayPhonesList);
        _adapterPhones = new AdapterPhones(_ui, _obj, linLayPhonesList);
        _adapterPhones.reFillList();

        //Блок Электронный адрес
        //Контейнер для Заголовка и полей со списком
        linLayContainerContent = createLinLayFieldWrapper();
        _linLayContentWrapper.addView(linLayContainerContent);

        //Поле с заголовком
        linLayContainerContent.addView(createFieldTitle(getResources().getText(R.string.fieldEmailsTitle).toString()));

        //Кнопка Добавить электронный адрес
        linLayContainerContent.addView(createButtonAddElement(getResources().getText(R.string.addEmailBtn).toString(), "btnEmailAdd"));

        //Поле с заголовком и адаптером фейковый TextView или Реальный EditText
        LinearLayout linLayEmailsList = createLinLayFieldListWrapper();
        linLayContainerContent.addView(linLayEmailsList);
        _adapterEmails = new AdapterEmails(_ui, _obj, linLayEmailsList);
        _adapterEmails.reFillList();

        //Блок Сайта
        //Контейнер для Заголовка и полей со списком
        linLayContainerContent = createLinLayFieldWrapper();
        _linLayContentWrapper.addView(linLayContainerContent);

        //Поле с заголовком
        linLayContainerContent.addView(createFieldTitle(getResources().getText(R.string.fieldSitesTitle).toString()));

        //Кнопка Добавить Сайт
        linLayContainerContent.addView(createButtonAddElement(getResources().getText(R.string.addSiteBtn).toString(), "btnSiteAdd"));

        //Поле с заголовком и адаптером фейковый TextView или Реальный EditText
        LinearLayout linLayWebsitesList = createLinLayFieldListWrapper();
        linLayContainerContent.addView(linLayWebsitesList);
        _adapterWebsites = new AdapterWebsites(_ui, _obj, linLayWebsitesList);
        _adapterWebsites.reFillList();

        //Блок Почтовый адрес
        //Контейнер для Заголовка и полей со списком
        linLayContainerContent = createLinLayFieldWrapper();
        _linLayContentWrapper.addView(linLayContainerContent);

        //Поле с заголовком
        linLayContainerContent.addView(createFieldTitle(getResources().getText(R.string.fieldAddressesTitle).toString()));

        //Кнопка Добавить Адрес
        linLayContainerContent.addView(createButtonAddElement(getResources().getText(R.string.addAddressBtn).toString(), "btnAddressAdd"));

        //Поле с заголовком и адаптером фейковый TextView или Реальный EditText
        LinearLayout linLayAddresssList = createLinLayFieldListWrapper();
        linLayContainerContent.addView(linLayAddresssList);
        _adapterPostAddress = new AdapterPostAddress(_ui, _obj, linLayAddresssList);
        _adapterPostAddress.reFillList();

        //Блок Комментарий
        //Контейнер для Заголовка и полей со списком
        linLayContainerContent = createLinLayFieldWrapper();
        _linLayContentWrapper.addView(linLayContainerContent);

        //Поле с Заголовком
        LinearLayout linLayTitleComments = createFieldTitleWithCounter(getResources().getText(R.string.fieldCommentsTitle).toString());
        linLayContainerContent.addView(linLayTitleComments);

        //Поле Комментарии. Значение
        EditText editTxtComments = createFieldEditText(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE, "editTxtComments", "");
        // The box's starting layout height becomes its minimum height. setEditTextHeight uses it
        // as the height of a single line.
        editTxtComments.setMinimumHeight(editTxtComments.getLayoutParams().height);
        String commentsText = cutString(_obj.comments, 1000);
        editTxtComments.setText(commentsText);

        //Инициализируем счетчик текста
        TextView txtViewCounterComments = linLayTitleComments.findViewById(R.id.counter);
        txtViewCounterComments.setText(1000 - commentsText.length() + "/1000");
        editTxtComments.addTextChangedListener(new MyTextWatcher(editTxtComments, txtViewCounterComments, _obj));
        linLayContainerContent.addView(editTxtComments);
        // Called once the box is in the layout, so a long stored comment already opens tall
        // enough. Before the first layout pass, the line count comes from the newline characters.
        setEditTextHeight(editTxtComments);

        //Блок произвольных данных
        //Контейнер для Заголовка и полей со списком
        linLayContainerContent = createLinLayFieldWrapper();
        _linLayContentWrapper.addView(linLayContainerContent);

        //Поле с Заголовком
        linLayContainerContent.addView(createFieldTitle(getResources().getText(R.string.fieldAdditionTitle).toString()));

        //Блок с добавлением флагов
        LinearLayout linLayAddFlag = _ui.createLinearLayout(LinearLayout.HORIZONTAL, LinearLayout.HORIZONTAL, 0, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 100, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        linLayContainerContent.addView(linLayAddFlag);

        //Поле для Добавления флага
        _editTxtAdditionName = _ui.createEditText("", "", InputType.TYPE_TEXT_FLAG_CAP_SENTENCES, getResources().getText(R.string.additionHint), _tm.colorBackground, _tm.colorDataLook,
                2, 18, 2, -1, Graphics.pxFromDp(this, 30), Graphics.pxFromDp(this, 5), 0, Graphics.pxFromDp(this, 5), 0,
                Graphics.pxFromDp(this, 10), 0, Graphics.pxFromDp(this, 10), 0, null);
        ((LinearLayout.LayoutParams) _editTxtAdditionName.getLayoutParams()).weight = (float) 35;
        linLayAddFlag.addView(_editTxtAdditionName);

        //Кнопка Добавить Флаг
        Button btnAddFlag = _ui.createClickButton(getResources().getText(R.string.addAdditionBtn).toString(), "btnAdditionAdd", "", "", "", "",
                "", null, _tm.colorButtonTextAdapter, 14, 0, Anims.makeBackgroundTranspToGray(),
                65, this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                0, 0, 0, 0, Graphics.pxFromDp(this, 10), 0, Graphics.pxFromDp(this, 10), 0);
        linLayAddFlag.addView(btnAddFlag);

        //Блок с Флагами
        LinearLayout linLayAddedFlags = _ui.createLinearLayout(LinearLayout.HORIZONTAL, LinearLayout.VERTICAL, 0, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0, 0, 0, 0, Graphics.pxFromDp(this, 20), 0, 0, 0, 0);
        linLayContainerContent.addView(linLayAddedFlags);
        // Custom fields are listed under the row with the name box and add button. The adapter
        // draws each TypeStruct using its type as the name.
        _adapterCustomFields = new AdapterCustomFields(_ui, _obj, linLayAddedFlags);
        _adapterCustomFields.reFillList();
    }

    /**
     * Section heading in the theme's title colour, 16 sp bold, used for the sections without a
     * character counter.
     */
    private TextView createFieldTitle(String txt) {
        return _ui.createTextView(txt, _tm.colorScreenTitle, 16, Typeface.BOLD,
                2, 20, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0,
                Integer.MAX_VALUE, 0, 0, 0, 0, Graphics.pxFromDp(this, 15), Graphics.pxFromDp(this, 10),
                Graphics.pxFromDp(this, 10), 0);
    }

    private LinearLayout createLinLayFieldWrapper() {
        return _ui.createLinearLayout(LinearLayout.HORIZONTAL, LinearLayout.VERTICAL, 0,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0);
    }

    /**
     * A title row with a right-aligned counter. Every counter gets the same id, R.id.counter, so
     * callers must search from their own title row, never from the whole layout, to find the right
     * one.
     */
    private LinearLayout createFieldTitleWithCounter(String caption) {
        LinearLayout r = _ui.createLinearLayout(LinearLayout.HORIZONTAL, LinearLayout.HORIZONTAL, 0,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 13, 0,
                0, 0, 0, 0, 0, 0, 0, 0);

        TextView txtViewTitle = _ui.createTextView(caption, _tm.colorScreenTitle, 16, Typeface.BOLD,
                2, 3, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0,
                Integer.MAX_VALUE, 0, 0, 0, 0, Graphics.pxFromDp(this, 15), Graphics.pxFromDp(this, 10),
                Graphics.pxFromDp(this, 10), 0);
        r.addView(txtViewTitle);

        TextView txtViewCounter = _ui.createTextView("", _tm.colorHint, 15,
                Typeface.NORMAL, 3, 10, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END, 1, 0,
                0, 0, 0, 0, Graphics.pxFromDp(this, 10), Graphics.pxFromDp(this, 10),
                0);
        txtViewCounter.setId(R.id.counter);
        r.addView(txtViewCounter);

        return r;
    }

    private ImageView createPhotoButtonImageView(int imgRes, String objTag, int Wdimen, int Hdimen, int marginLeft, int marginTop, int marginRight, int marginBottom) {
        return _ui.createClickImageView(objTag, "", "", "", "", "",
                null, imgRes, Anims.makeBackgroundTranspToGray(),
                true, ImageView.ScaleType.FIT_CENTER, -1, this,
                Wdimen, Hdimen, marginLeft,
                marginTop, marginRight, marginBottom, 0, 0, 0, 0);
    }

    /**
     * The tag string given here is what MyTextWatcher switches on. It must match one of its case
     * labels, or the box never writes into the contact.
     */
    private EditText createFieldEditText(int inpType, String uniqIdForTag, CharSequence hint) {
        return _ui.createEditText("", uniqIdForTag, inpType, hint, _tm.colorBackgroundEdittext,
                _tm.colorDataLook, 2, 18, 2, -1, Graphics.pxFromDp(this, 30),
                Graphics.pxFromDp(this, 5), 0, Graphics.pxFromDp(this, 5), 0,
                Graphics.pxFromDp(this, 10), 0, Graphics.pxFromDp(this, 10), 0, null);
    }

    private Button createButtonAddElement(String caption, String buttonID) {
        return _ui.createClickButton(caption, buttonID, "", "", "", "",
                "", null, _tm.colorButtonTextAdapter, 14, 0, Anims.makeBackgroundTranspToGray(),
                -1, this, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0, 0, 0, 0, 0,
                0, 0);
    }

    private LinearLayout createLinLayFieldListWrapper() {
        return _ui.createLinearLayout(LinearLayout.HORIZONTAL, LinearLayout.VERTICAL, 0,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0,
                Graphics.pxFromDp(this, 4), Graphics.pxFromDp(this, 0), Graphics.pxFromDp(this, 4),
                Graphics.pxFromDp(this, 2), 0, 0, 0, 0);
    }

    /**
     * Last name block with a 30-character limit, both when filling from _obj and while typing.
     */
    private LinearLayout createLastNameBlock() {
        LinearLayout r;

        r = createLinLayFieldWrapper();
        //Поле Фамилия. Заголовок
        LinearLayout linLayLastName = createFieldTitleWithCounter(getResources().getText(R.string.fieldLastNameTitle).toString());
        r.addView(linLayLastName);

        //Поле Фамилии. Значение
        EditText editTxtLastName = createFieldEditText(InputType.TYPE_TEXT_FLAG_CAP_WORDS, "editTxtLastName", "");
        String lastNameText = cutString(_obj.lastName, 30);
        editTxtLastName.setText(lastNameText);

        //Инициализируем счетчик текста
        TextView txtViewCounter = linLayLastName.findViewById(R.id.counter);
        txtViewCounter.setText(30 - lastNameText.length() + "/30");
        editTxtLastName.addTextChangedListener(new MyTextWatcher(editTxtLastName, txtViewCounter, _obj));
        r.addView(editTxtLastName);

        return r;
    }

    /**
     * First name block with a 70-character limit. Unlike the last name, the cursor is placed after
     * any existing text.
     */
    private LinearLayout createFirstNameBlock() {
        LinearLayout r;

        r = createLinLayFieldWrapper();

        //Поле Имя. Заголовок
        LinearLayout linLayFirstName = createFieldTitleWithCounter(getResources().getText(R.string.fieldFirstNameTitle).toString());
        r.addView(linLayFirstName);

        //Поле Имя. Значение
        EditText editTxtFirstName = createFieldEditText(InputType.TYPE_TEXT_FLAG_CAP_WORDS, "editTxtFirstName", "");
        String firstNameText = cutString(_obj.firstName, 70);
        editTxtFirstName.setText(firstNameText);
        if (firstNameText.length() > 0)
            editTxtFirstName.setSelection(firstNameText.length());

        //Инициализируем счетчик текста
        TextView txtViewCounter = linLayFirstName.findViewById(R.id.counter);
        txtViewCounter.setText(70 - firstNameText.length() + "/70");
        editTxtFirstName.addTextChangedListener(new MyTextWatcher(editTxtFirstName, txtViewCounter, _obj));
        r.addView(editTxtFirstName);

        return r;
    }

    //Проверим разрешение на доступ к Камере
    public void verifyPermissionsForCamera() {
        // When the camera permission is missing, the system dialog is shown with request code 5,
        // and the camera opens only from onRequestPermissionsResult after a grant. Any exception
        // is only logged.
        try {
            // Проверим разрешено ли приложению работать с Камерой данного телефона
            int permissionCAMERA = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            if (permissionCAMERA != PackageManager.PERMISSION_GRANTED) {
                //если разрешение не предоставлено, то системное диалоговое окно получения разрешения
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{Manifest.permission.CAMERA},
                        5
                );
            } else {
                callCameraForResult();
            }

        } catch (Exception e) {
            DLog.l(LogTypes.ERR, this.getClass().getSimpleName(), "verifyPermissionsForCamera", "1", e.getMessage(), e);
        }
    }

    /**
     * Both READ_CONTACTS and WRITE_CONTACTS must already be granted to write at once. Otherwise
     * both are requested together with code 8, and onRequestPermissionsResult continues from
     * there.
     */
    private void verifyPermissionsForWriteContacts() {
        try {
            // Проверяем разрешено ли приложению использование контактов Телефона
            int permissionREAD = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
            int permissionWRITE = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS);
            if (permissionREAD == PackageManager.PERMISSION_GRANTED && permissionWRITE == PackageManager.PERMISSION_GRANTED) {
                handleWriteContact();
            } else {
                //если разрешение не предоставлено, то системное диалоговое окно получения разрешения
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS},
                        8
                );
            }
        } catch (Exception e) {
            DLog.l(LogTypes.ERR, this.getClass().getSimpleName(), "verifyPermissionsForWriteContacts", "1", e.getMessage(), e);
        }
    }

    //Вызываем фотоаппарат
    private void callCameraForResult() {
        // Replaces the stored launch intent; onCreate has already read its extras. If no camera
        // app can handle the intent, nothing happens and no message is shown.
        _intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (_intent.resolveActivity(getPackageManager())!=null){
            File tempFile = new File(getCacheDir(), "camera");//создаем временный файл
            // The camera writes into the single cache file "camera" through a FileProvider URI.
            // Each capture overwrites the previous one.
            _uriFileFromCamera = FileProvider.getUriForFile(this, "ru.elrotia.secretar.secretaryguide.provider", tempFile);//задаем путь и имя файла
            _intent.putExtra(MediaStore.EXTRA_OUTPUT, _uriFileFromCamera);//передаем имя и путь
            launcherActivityCamera.launch(_intent);
        }
    }

    /**
     * The launchers are created as field initializers, so they are registered during construction.
     * Registering them later, after the activity has started, would throw.
     */
    private final ActivityResultLauncher<Intent> launcherActivityCamera = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::handleCameraResult);

    /**
     * Only RESULT_OK with a known URI changes the photo. A cancel keeps the current bitmap. A read
     * failure is logged and leaves photoBitmap as whatever the read returned, which may be null.
     */
    private void handleCameraResult(ActivityResult activityResult) {
        if (activityResult.getResultCode() == RESULT_OK) {
            if (_uriFileFromCamera != null) {
                try {
                    //get bitmap from content Uri
                    photoBitmap = FileWork.getImageFromUri(this, _uriFileFromCamera);
                    if (photoBitmap != null) {
                        //get bitmap mime-type
                        ImageMimeTypes mt = Graphics.getImageMimeType(getCacheDir().getAbsolutePath() + "/" + "camera");
                        if (mt != null) {
                            photoBitmapMimeType = mt;
                        } else {
                            photoBitmapMimeType = ImageMimeTypes.PNG;
                        }

                        //Установим фото в ImageVIew
                        _imgViewFoto.setImageBitmap(photoBitmap);
                        _imgViewFoto.setBackground(Anims.makeBackgroundForEditingPhoto(Graphics.pxFromDp(Activity_AddContact.this, 9), false));
                    } else {
                        DLog.l(LogTypes.WARN, this.getClass().getSimpleName(), "hadleCameraResult", "1", "fotoBitmap == null", null);
                    }
                } catch (Exception e) {
                    DLog.l(LogTypes.ERR, this.getClass().getSimpleName(), "handleCameraResult", "1", e.getMessage(), e);
                }
            }
        }
    }

    //Вызываем фото из галереи
    private void callContentActivityForResult() {
        // ACTION_GET_CONTENT asks for any image, and the extra narrows the choice to the MIME
        // types listed by ImageMimeTypes. Without a matching app, nothing is launched.
        _intent = new Intent(Intent.ACTION_GET_CONTENT);
        _intent.setType("image/*");
        _intent.putExtra(Intent.EXTRA_MIME_TYPES, ImageMimeTypes.getAllMimeTypes());
        if (_intent.resolveActivity(getPackageManager())!=null) {
            launcherActivityImages.launch(_intent);
        }
    }

    private final ActivityResultLauncher<Intent> launcherActivityImages = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::handleContentActivityResult);

    /**
     * Reads the chosen image from the returned content URI. Its type comes from the media store
     * for that URI and falls back to PNG, as for the camera.
     */
    private void handleContentActivityResult(ActivityResult activityResult) {
        if (activityResult.getResultCode() == RESULT_OK) {
            if (activityResult.getData() != null) {
                try {
                    //get Bitmap from document uri
                    photoBitmap = FileWork.getImageFromUri(this, activityResult.getData().getData());
                    if (photoBitmap != null) {
                        //get bitmap mime-type
                        ImageMimeTypes mt = Graphics.getMediaStoreImageMimeType(activityResult.getData().getData());
                        if (mt != null) {
                            photoBitmapMimeType = mt;
                        } else {
                            photoBitmapMimeType = ImageMimeTypes.PNG;
                        }
                        //Установим фото в ImageView
                        _imgViewFoto.setImageBitmap(photoBitmap);
                        _imgViewFoto.setBackground(Anims.makeBackgroundForEditingPhoto(Graphics.pxFromDp(Activity_AddContact.this, 9), false));
                    } else {
                        DLog.l(LogTypes.WARN, this.getClass().getSimpleName(), "handleContentActivityResult", "1", "fotoBitmap == null", null);
                    }
                } catch (Exception e) {
                    DLog.l(LogTypes.ERR, this.getClass().getSimpleName(), "handleContentActivityResult", "1", e.getMessage(), e);
                }
            }
        }
    }

    //Сохраним созданный контакт на телефоне
    private void handleWriteContact() {
        // The phone-contacts copy runs on its own thread with both the edited object and the
        // original, and the activity finishes right away without waiting for it.
        Thread ts = new Thread(() -> new PhoneContactsWork(Activity_AddContact.this).copyContact(_obj, _objOrigin));
        ts.start();
        finish();
    }

    /**
     * Registered here but launched by other code, such as the groups adapter, through
     * getLauncherActivityGroupPicker. The result always comes back to
     * handleActivityGroupPickerResult.
     */
    private final ActivityResultLauncher<Intent> launcherActivityGroupPicker = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::handleActivityGroupPickerResult);

    public ActivityResultLauncher<Intent> getLauncherActivityGroupPicker() {
        return launcherActivityGroupPicker;
    }

    /**
     * The chosen group goes into the slot the adapter marked in indexOfEditedGroup. That slot's
     * sort number is reset to "-1". A group the contact already has is refused with a toast, which
     * keeps the group list free of duplicates.
     */
    private void handleActivityGroupPickerResult(ActivityResult activityResult) {
        if (activityResult.getResultCode() == RESULT_OK) {
            if (activityResult.getData() != null) {
                String uniq = activityResult.getData().getStringExtra("selectedgroup_uniqId");
                if (!_obj.isParentGroupExist(uniq)) {
                    _obj.parentGrpUniqIds.get(_adapterParentGroups.indexOfEditedGroup).typedata = uniq;
                    _obj.sortNums.get(_adapterParentGroups.indexOfEditedGroup).typedata = "-1";
                    //reFill Contacts Groups List
                    _adapterParentGroups.reFillList();
                } else {
                    _ui.toast(getResources().getString(R.string.acc_parentgroup_alreadyexist), false);
                }
            }
        }
    }

    /**
     * Opened in onCreate for edit and copy, and opened again in save.
     */
    private SQLiteWork _work;
    /**
     * Phones passed in the intent. They are used only to prefill a new contact.
     */
    private ArrayList<TypeStruct> _phones = new ArrayList<>();
    /**
     * Set when the intent has the actionCopy extra at all; the extra's value is never read.
     */
    private boolean _isActionCopy = false;
    /**
     * Unchanged clone of the stored contact in edit mode, and null in create and copy mode. It is
     * also passed as the second argument to the phone-contacts copy.
     */
    private Contact _objOrigin = null;

    /**
     * Order matters: the record is written first, then the photo files, then a second update that
     * stores the file names. The changed flags are set last, then the screen finishes or the phone
     * copy starts. Every failure is caught and logged, and the screen stays open.
     */
    private void save() {
        try {
            KeyboardWorker.hideKeyboard(this);

            //0. Если контакт пустой, то ничего не делаем!
            if (!_obj.isDataExist()) {
                // A contact without any data is not saved. The dialog explains why, and the screen
                // stays open.
                DialogUniverse du = new DialogUniverse(_ui, R.drawable.ic_logo, getResources().getString(R.string.dialog_no_data_title), getResources().getString(R.string.dialog_no_data_content));
                du.show();
                return;
            }

            //1. Удалим пустые строки из TypeStruct
            _obj.cleanUnwantedParentsGroups();

            //2. Обновим дату редактирования контакта
            if (_obj.id == -1) {
                // A new or copied contact gets a new uniqId, and its creation and edit times are
                // set to the same millisecond. An existing contact only gets a new edit time.
                _obj.uniqId = Contact.createUniqId();
                long d = DateTimeWork.dateToMillisec(new Date());
                _obj.dateCreate = d;
                _obj.dateEdit = d;
            } else {
                _obj.dateEdit = DateTimeWork.dateToMillisec(new Date());
            }

            //3. Откроем БД
            _work = new SQLiteWork(this);

            if (_obj.id == -1) {
                //4. Создание нового контакта - СОХРАНЯЕМ КОНТАКТ в БД
                long newCont = _work.insertNewContactWithGlobal(_obj);
                // -1 from the insert means failure. The toast is shown and nothing else changes,
                // so the user can try again.
                if (newCont == -1) {
                    _ui.toast(getResources().getString(R.string.saveResultErr), true);
                    return;
                } else {
                    //5.удалим старую фотографию при наличии или текущую если нет
                    if (!_obj.photoFileBig.equals("") & (photoBitmap != null)) {
                        // When the contact already names photo files and a new bitmap is held, the
                        // old files are deleted before new ones are written under the same naming
                        // scheme.
                        Graphics.deletePhotoFile(this, _obj.photoFileBig);
                        Graphics.deletePhotoFile(this, _obj.photoFileLittle);
                    }

                    //6.а. если фото есть, то сохраним фото файлы и обновим запись
                    if (photoBitmap != null) {
                        //добавляет файл с полноразмерной фотографией и Миниатюрой в папку Приложения, создается папка, если ее нет
                        _obj.photoFileBig = "c_" + _obj.uniqId;
                        // The file names come from the uniqId: for uniqId u they are c_u and
                        // c_u_l, the latter for the small image. The MIME type is updated only
                        // when one was detected, and it chooses the format of both files.
                        _obj.photoFileLittle = "c_" + _obj.uniqId + "_l";
                        //get mime-type of bitmap
                        if (photoBitmapMimeType != null)
                            _obj.photoMimeType = ImageMimeTypes.getMimeTypeFromType(photoBitmapMimeType);
                        //save bitmap to file
                        boolean isSaveFoto = Graphics.savePhotoFiles(this, photoBitmap,
                                _obj.photoFileBig, _obj.photoFileLittle, "", ImageMimeTypes.getTypeFromMimeType(_obj.photoMimeType));
                        if (isSaveFoto) {
                            //обновим запись в таблице уже в существующем контакте
                            int isUpdateContact = _work.updateOneContactWithGlobal(_obj);
                            if (isUpdateContact < 1) {
                                DLog.l(LogTypes.WARN, this.getClass().getSimpleName(), "save", "1", "После сохранения Фотографий для нового Контакта с uniqId - " + _obj.uniqId + " не удалось обновить данные по именам файлов Фотографий в БД", null);
                            }
                        } else {
                            //если не удалось сохранить фото, то очищаем поля на всякий случай, в любом случае
                            _obj.photoFileBig = "";
                            // After a failed file write the names are cleared in memory only, so
                            // the row keeps the empty names it was inserted with.
                            _obj.photoFileLittle = "";
                            _obj.photoMimeType = "";
                            DLog.l(LogTypes.WARN, this.getClass().getSimpleName(), "save", "2", "Не сохранены Фотографии для нового Контакта с uniqId - " + _obj.uniqId, null);
                        }
                    } else { //6.б. если фото нет, то к тому этому БД должна быть чистой
                        // Without a photo, the names are cleared so the in-memory object matches
                        // the row as inserted.
                        _obj.photoFileBig = "";
                        _obj.photoFileLittle = "";
                        _obj.photoMimeType = "";
                    }
                    _ui.toast(getResources().getString(R.string.saveResultOk), true);
                    // When phone copy is on, the toast is shown and the screen stays open until
                    // the permission step finishes it, in handleWriteContact or
                    // onRequestPermissionsResult.
                    if (PhoneContactsWork.isAsyncCopyEnabled(this)) {
                        verifyPermissionsForWriteContacts();
                    }
                }
            } else {
                //Редактировали существующий контакт затираем аналог на Телефоне если записали ОК
                int editContact = _work.updateOneContactWithGlobal(_obj);
                if (editContact == -1) {
                    _ui.toast(getResources().getString(R.string.saveResultErr), true);
                    return;
                } else {
                    // A held bitmap is always written again, even if it is the unchanged stored
                    // photo, overwriting the files c_u and c_u_l, and the names are then stored by
                    // a second update.
                    if (photoBitmap != null) {
                        //добавляет файл с полноразмерной фотографией в папку Приложения, создается папка, если ее нет
                        _obj.photoFileBig = "c_" + _obj.uniqId;
                        _obj.photoFileLittle = "c_" + _obj.uniqId + "_l";
                        //get mime-type of bitmap
                        if (photoBitmapMimeType != null)
                            _obj.photoMimeType = ImageMimeTypes.getMimeTypeFromType(photoBitmapMimeType);
                        //save bitmap to file
                        boolean isSaveFoto = Graphics.savePhotoFiles(this, photoBitmap, _obj.photoFileBig, _obj.photoFileLittle, "", ImageMimeTypes.getTypeFromMimeType(_obj.photoMimeType));
                        if (isSaveFoto) {
                            //обновим запись в таблице уже в существующем контакте
                            int isUpdateContact = _work.updateOneContactWithGlobal(_obj);
                            if (isUpdateContact < 1) {
                                DLog.l(LogTypes.WARN, this.getClass().getSimpleName(), "save", "4", "После сохранения Фотографий для редактируемого Контакта с uniqId - " + _obj.uniqId + " не удалось обновить данные по именам файлов Фотографий в БД", null);
                            }
                        } else {
                            //если не удалось сохранить фото, то очищаем поля на всякий случай, в любом случае
                            _obj.photoFileBig = "";
                            _obj.photoFileLittle = "";
                            _obj.photoMimeType = "";
                            DLog.l(LogTypes.WARN, this.getClass().getSimpleName(), "save", "3", "Не сохранены Фотографии Контакта с uniqId - " + _obj.uniqId, null);
                        }
                    } else { //удаление имени старого фото
                        // The photo was removed while the loaded contact still has file names. The
                        // files are deleted and the row is updated without them.
                        Contact objPhoto = (_objOrigin != null) ? _objOrigin : _obj;
                        if (!objPhoto.photoFileBig.equals("")) {
                            //удаляем старые фото файлы
                            Graphics.deletePhotoFile(this, objPhoto.photoFileBig);
                            Graphics.deletePhotoFile(this, objPhoto.photoFileLittle);
                            //очищаем имена файлов фото из аналога
                            _obj.photoFileBig = "";
                            _obj.photoFileLittle = "";
                            _obj.photoMimeType = "";
                            //обновим запись в БД
                            int isUpdateContact = _work.updateOneContactWithGlobal(_obj);
                            if (isUpdateContact < 1) {
                                DLog.l(LogTypes.WARN, this.getClass().getSimpleName(), "save", "5", "После удаления Фотографий для редактируемого Контакта с uniqId - " + _obj.uniqId + " не удалось обновить данные в БД", null);
                            }
                        }
                        //на всякий случай очищаем именя файлов фото независимо от результата внесения изменений в БД
                        _obj.photoFileBig = "";
                        // From here on the in-memory contact names no photo files, whatever the
                        // database update returned.
                        _obj.photoFileLittle = "";
                        _obj.photoMimeType = "";
                    }
                    _ui.toast(getResources().getString(R.string.saveResultOk), true);
                    if (PhoneContactsWork.isAsyncCopyEnabled(this)) {
                        verifyPermissionsForWriteContacts();
                    }
                }
            }

            //считаем что добавили или сохранили значит данные точно изменились, то флаг ставим
            Activity_Catalog.isDataChanged = true;
            // These static flags tell the other screens that their data is stale. They are set
            // after either save path, even when phone copy is still waiting for a permission
            // answer.
            Activity_Search.isDataChanged = true;
            Activity_LookContact.isDataChanged = true;

            // Without phone copy, save ends the screen here. With it, finishing is left to the
            // permission flow started above.
            if (!PhoneContactsWork.isAsyncCopyEnabled(this)) {
                finish();
            }
        } catch (Exception e) {
            // The screen stays open after an exception. Any steps that already ran, such as the
            // insert or a file write, are not undone.
            DLog.l(LogTypes.ERR, this.getClass().getSimpleName(), "save", "6", e.getMessage(), e);
        }
    }

    /**
     * One watcher is attached to each limited text box. On each edit it cuts the text to that
     * field's limit, writes it into the contact, and updates the "left/limit" counter next to the
     * title.
     */
    private class MyTextWatcher implements TextWatcher {
        private View _view;
        private TextView _counter;
        /**
         * The Contact passed in when the watcher was created. It hides the activity's _obj, so a
         * watcher keeps writing to the object it was built with until reFillContent replaces the
         * watchers.
         */
        private Contact _obj;

        private MyTextWatcher(View v, TextView counter, Contact obj) {
            _view = v;
            _counter = counter;
            _obj = obj;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Views without a tag are ignored, and a tag that matches no case does nothing.
            if (_view.getTag() != null) {
                String str;
                switch (((ReferObject) _view.getTag()).typeBtn) {
                    case "editTxtLastName":
                        // Overlong text is stored through re-entry: setText on the cut text calls
                        // this watcher again, and that inner call fits the limit and saves the
                        // value. Example: pasting 35 characters into the last name gives x=35 and
                        // a 30-character str. The inner call then stores 30 characters, and both
                        // calls set the counter to 0/30.
                        int x = s.toString().length();
                        str = cutString(s.toString(), 30);
                        if (x > str.length()) {
                            ((EditText) _view).setText(str); //установим урезанный переданный текст, в данном View позиция курсора сбрасывается в 0
                            ((EditText) _view).setSelection(str.length());//сдвигаем курсор в конец
                            _ui.toast(getResources().getString(R.string.warn_long_length), false);
                        } else {
                            _obj.lastName = str;
                        }
                        if (_counter != null) {
                            _counter.setText(30 - str.length() + "/30");
                        }
                        break;
                    case "editTxtFirstName":
                        int y = s.toString().length();
                        str = cutString(s.toString(), 70);
                        if (y > str.length()) {
                            ((EditText) _view).setText(str); //установим урезанный переданный текст, в данном View позиция курсора сбрасывается в 0
                            ((EditText) _view).setSelection(str.length());//сдвигаем курсор в конец
                            _ui.toast(getResources().getString(R.string.warn_long_length), false);
                        } else {
                            _obj.firstName = str;
                        }
                        if (_counter != null) {
                            _counter.setText(70 - str.length() + "/70");
                        }
                        break;
                    case "editTxtOrganization":
                        int z = s.toString().length();
                        str = cutString(s.toString(), 200);
                        if (z > str.length()) {
                            ((EditText) _view).setText(str); //установим урезанный переданный текст, в данном View позиция курсора сбрасывается в 0
                            ((EditText) _view).setSelection(str.length());//сдвигаем курсор в конец
                            _ui.toast(getResources().getString(R.string.warn_long_length), false);
                        } else {
                            _obj.organization = str;
                        }
                        if (_counter != null) {
                            _counter.setText(200 - str.length() + "/200");
                        }
                        break;
                    case "editTxtDepartment":
                        int t = s.toString().length();
                        str = cutString(s.toString(), 200);
                        if (t > str.length()) {
                            ((EditText) _view).setText(str); //установим урезанный переданный текст, в данном View позиция курсора сбрасывается в 0
                            ((EditText) _view).setSelection(str.length());//сдвигаем курсор в конец
                            _ui.toast(getResources().getString(R.string.warn_long_length), false);
                        } else {
                            _obj.department = str;
                        }
                        if (_counter != null) {
                            _counter.setText(200 - str.length() + "/200");
                        }
                        break;
                    case "editTxtPosition":
                        int r = s.toString().length();
                        str = cutString(s.toString(), 200);
                        if (r > str.length()) {
                            ((EditText) _view).setText(str); //установим урезанный переданный текст, в данном View позиция курсора сбрасывается в 0
                            ((EditText) _view).setSelection(str.length());//сдвигаем курсор в конец
                            _ui.toast(getResources().getString(R.string.warn_long_length), false);
                        } else {
                            _obj.position = str;
                        }
                        if (_counter != null) {
                            _counter.setText(200 - str.length() + "/200");
                        }
                        break;
                    case "editTxtComments":
                        // The comment box grows with its content. Its height is set from the line
                        // count before the length is checked, on every change.
                        setEditTextHeight((EditText) _view);
                        int h = s.toString().length();
                        str = cutString(s.toString(), 1000);
                        if (h > str.length()) {
                            ((EditText) _view).setText(str); //установим урезанный переданный текст, в данном View позиция курсора сбрасывается в 0
                            ((EditText) _view).setSelection(str.length());//сдвигаем курсор в конец
                            _ui.toast(getResources().getString(R.string.warn_long_length), false);
                        } else {
                            _obj.comments = str;
                        }
                        if (_counter != null) {
                            _counter.setText(1000 - str.length() + "/1000");
                        }
                        break;
                }
            }
        }
    }

    /**
     * Returns the first length characters when the text is longer; otherwise it returns the text
     * unchanged, and empty stays empty. For example, 35 characters with a limit of 30 give the
     * first 30. str must not be null, because length() is called on it.
     */
    private String cutString(String str, int length) {
        if (str.length() > 0) {
            if (str.length() > length)
                return str.substring(0, length);
            else return str;
        } else return str;
    }

    /**
     * Sets the box height to lines times line height, using the laid-out line count when there is
     * one. A single line uses the minimum height set in reFillContent, so a short comment keeps
     * its original size.
     */
    private void setEditTextHeight(EditText edTxt) {
        int lines;
        int line_height;
        if (edTxt.getLineCount() >= 1) {
            lines = edTxt.getLineCount();
            if (lines == 1) {
                line_height = edTxt.getMinimumHeight();
            } else {
                line_height = edTxt.getLineHeight();
            }
        } else {
            if (edTxt.getText() != null) {
                // считаем строки по переводам строки в тексте
                String sCont = edTxt.getText().toString();
                String sTemp = sCont.replace("\n", "");
                // Before layout, getLineCount returns 0, so the lines are counted from newlines:
                // "a\nb\nc" has 5 characters and 3 once the newlines are removed, giving 2+1=3
                // lines at getLineHeight each. Text without newlines keeps the current layout
                // height.
                lines = (sCont.length() - sTemp.length()) + 1;
                if (lines > 1) {
                    line_height = edTxt.getLineHeight();
                } else {

                    line_height = edTxt.getLayoutParams().height;
                    lines = 1;
                }
            } else return;
        }
        // Changing the layout params alone does not resize the view; requestLayout makes the new
        // height take effect.
        edTxt.getLayoutParams().height = lines * line_height;
        edTxt.requestLayout();
    }

    private void setHeightAnimated(EditText view, int newHeight) {
        int oldHeight = view.getHeight(); // Текущая высота

        ValueAnimator animator = ValueAnimator.ofInt(oldHeight, newHeight); // диапазон значений
        animator.setDuration(150); // Общее время проигрывания анимации
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(animation -> {
            // обновляем высоту при каждом изменении
            view.getLayoutParams().height = (int) animation.getAnimatedValue();
            view.requestLayout();
        });
        animator.start();
    }
}
