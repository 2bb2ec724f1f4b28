package ru.elrotia.secretar.secretaryguide.help_classes;

import android.app.Activity;
import android.content.Context;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.elrotia.secretar.secretaryguide.MyApp;
import ru.elrotia.secretar.secretaryguide.sqlite_classes.SQLiteWork;
import ru.elrotia.secretar.secretaryguide.struct_classes.Contact;
import ru.elrotia.secretar.secretaryguide.struct_classes.Group;
import ru.elrotia.secretar.secretaryguide.ui.ThemeWorker;

/**
 * Process-wide settings, preference keys, field limits and the cached contact and group lists
 * shared across screens.
 */
public class Constants {

    public static final boolean ENABLE_ADS = true; //Включить РЕКЛАМУ
    public static final boolean ENABLE_ADS_TEST_MODE = false; //Включить тестовые объявления

    public static final boolean ENABLE_SERVER = true; //Включить СЕРВЕР
    // The system property apps.server.url points the base at another server, e.g. a stand-in on this machine.
    public static final String SERVER_API_URL = System.getProperty("apps.server.url", "https://apps-server.example/api/apps");
    public static final String APP_CODE = "SG"; //КОД ПРИЛОЖЕНИЯ !!!
    public static final String UID_SGU = "uid_sgu"; //Имя параметра хранения ID установки
    public static final String APP_METRICA_API_KEY = "YOUR_APPMETRICA_API_KEY"; //Ключ APP Metrica

    public static final boolean ENABLE_CALL_LOG = false; //Включить работу с журналом вызовов

    public static final int QR_STRING_MAX_LENGTH = 4296; //Макс. длина строки QR
    public static final String MAXLENGHT_CALL_LOG = "500"; //Макс. длина истории звонков, знаков

    public static final int IMAGE_RESIZE_WIDTH = 1080; //Ширина изображения для сжатия
    public static final int IMAGE_L_RESIZE_WIDTH = 80; //Ширина изображения для сжатия
    public static final int IMAGE_SAVE_COMPRESSION_QUALITY = 100; //Качество сжатия
    public static final int IMAGE_COPY_COMPRESSION_QUALITY = 100; //Качество сжатия
    public static final int BLOCK_HEIGHT = 50; //Стандартная высота блока

    public static ThemeWorker tw;
    /**
     * Not final, so it can be changed at runtime, unlike the block sizes above.
     */
    public static int BLOCK_PHOTO_CORNER = 25; //Радиус скругления фото в блоках

    /**
     * In-memory caches of all contacts and groups. Null means not loaded yet; cl_Get_Uniq and
     * gl_Get_Uniq then load them from SQLite.
     */
    public static List<Contact> cl = null;
    public static List<Group> gl = null;

    /**
     * The values below are preference keys. Renaming one leaves the saved value under the old key,
     * so the setting reads as unset.
     */
    public static final String APP_PREFERENCES = "appsettings"; //Имя файла Preferences
    public static final String T9_ONOFF = "switchT9_onoff"; //Имя параметра ВКЛ/ВЫКЛ T9
    public static final String BUTTON_DIALER_ONOFF = "switchBtnDialer_onoff";
    public static final String BUTTON_DIALER_RIGHT_ONOFF = "switchBtnDialerRight_onoff";
    public static final String PHOTO_CLICKABLE_ONOFF = "switchBtnPhotoClickable_onoff";
    public static final String AUTO_ASYNC_COPY_ONOFF = "autoasync_copy_onoff"; //Автоматическое асинхронное копирование
    public static final String CATALOGPANEL_UPDOWN  = "switchBtnCatalogPanel_topbottom"; //Расположение панели в главном меню - вверху или внизу
    public static final String DIALOGS_CLOSE_ONCLICK_TO_BACK_ONOFF  = "switchDialogsCloseOnClickToBack_onoff"; //Закрытие диалогов по нажатию Назад
    public static final String NUMBERSELECT_ONOFF = "switchNumberSelect_onoff";
    public static final String LISTPHOTOFORM = "switchListPhotoForm";
    public static final String NOTICE_ONOFF = "notice_onoff";
    public static final String ADS_ONOFF = "ads_onoff";
    public static final String VIBRATE_ONOFF = "vibrate_onoff";
    public static final String HELLO_ONOFF = "hello_onoff";
    public static final String NOTICE_BITHDAY_LAST = "notice_bithday_last";
    public static final String LASTNAMESORT_ONOFF = "lastnamesort_onoff";
    public static final String FIO_ONOFF = "fio_onoff";

    public static final String ACCOUNT_IMPORT = "account_import"; //Импорт контактов из выбранного Аккаунта
    public static final String ACCOUNT_EXPORT = "accounts_export"; //Экспорт контактов в выбранный Аккаунт
    public static final String TYPEDATA_SEPARATOR = "__<sep>__"; //Разделитель данных
    public static final String SYMB_CHERTA = "&cherta;"; //Символ '|'
    public static final String SYMB_EMPTY = "__empty__"; //Пустое значение
    public static final String SYMB_SPACE = "__$space$__"; //Пробел

    public static String fileDir (Context context) {
        // Every directory path ends with '/', so callers append a file name directly.
        return context.getFilesDir().getAbsolutePath()+"/";
    }

    public static String imgFileDir (Context context) {
        return fileDir(context) + "images/";
    }

    public static String pathToTmpDir(Context context) {
        // Uses mkdir rather than mkdirs, so only the last level is created. The files directory
        // above it is provided by the platform.
        String path = fileDir(context) + "tmp/";
        File pathTmp = new File(path);
        boolean isDirCreated = pathTmp.exists();
        if (!isDirCreated)
            isDirCreated = pathTmp.mkdir();
        // A failure to create the directory is only logged as a warning. The path is returned
        // anyway, and writes into it fail later.
        if (!isDirCreated)
            DLog.l(LogTypes.WARN, "Constants", "pathToTmpDir", "1", "Не удалось создать папку: " + path, null);
        return path;
    }

    public static String pathToQueueDir() {
        // Takes the application context, so no caller context is needed.
        String path = fileDir(MyApp.getContext()) + "queue/";
        File pathTmp = new File(path);
        boolean isDirCreated = pathTmp.exists();
        if (!isDirCreated)
            isDirCreated = pathTmp.mkdir();
        if (!isDirCreated)
            DLog.l(LogTypes.WARN, "Constants", "pathToQueueDir", "1", "Не удалось создать папку: " + path, null);
        return path;
    }

    public static String pathToTmpImportedScgFile(Context context) {
        return pathToTmpDir(context) + "imported";
    }

    public static final String vCardExportFileName = "card.vcf";
    public static boolean exportWithSubs = false;

    public static final long MILLISEC_IN_DAY = 86400000; //24 * 60 * 60 * 1000

    /**
     * Filled only by checkAvailableMessengers and never cleared, so an app removed after the check
     * stays listed until the process restarts.
     */
    public static Set<Messengers> AVAILABLE_MESSENGERS = new HashSet<>();

    /*--------- Инициализация сервиса уведомлений о днях рождения ----------------*/
    public static final int    NOTICE_BITHDAYS_MAXCOUNT = 4; //Макс. число контактов в уведомлении о ДР
    public static final int    NOTICE_BITHDAYS_ID = 1; //ИД уведомления
    public static final int    NOTICE_DAYS_START = 9; //На сколько дней вперед (и за сколько дней до включительно) следует выводить в уведомлении

    public static final int MAXLENGHT_FirstName = 70; //Макс. длина поля
    public static final int MAXLENGHT_LastName = 30; //Макс. длина поля
    public static final int MAXLENGHT_City = 100; //Макс. длина поля
    public static final int MAXLENGHT_Department = 200; //Макс. длина поля
    public static final int MAXLENGHT_Position = 200; //Макс. длина поля
    public static final int MAXLENGHT_Organization = 200; //Макс. длина поля
    public static final int MAXLENGHT_Name = 100; //Макс. длина поля
    public static final int MAXLENGHT_Comments = 1000; //Макс. длина поля
    public static final int MAXLENGHT_Phone_TypeData = 50; //Макс. длина поля
    public static final int MAXLENGHT_Phone_Type = 30; //Макс. длина поля
    public static final int MAXLENGHT_Email_TypeData = 100; //Макс. длина поля
    public static final int MAXLENGHT_Email_Type = 30; //Макс. длина поля
    public static final int MAXLENGHT_CustomField_TypeData = 500; //Макс. длина поля
    public static final int MAXLENGHT_CustomField_Type = 30; //Макс. длина поля
    public static final int MAXLENGHT_Websites_TypeData = 200; //Макс. длина поля
    public static final int MAXLENGHT_Websites_Type = 30; //Макс. длина поля
    public static final int MAXLENGHT_Event_Type = 100; //Макс. длина поля
    public static final int MAXLENGHT_PostAddr_TypeData_house = 20; //Макс. длина поля
    public static final int MAXLENGHT_PostAddr_TypeData_apartment = 20; //Макс. длина поля
    public static final int MAXLENGHT_PostAddr_TypeData_postalCode = 20; //Макс. длина поля
    public static final int MAXLENGHT_PostAddr_TypeData_city = 100; //Макс. длина поля
    public static final int MAXLENGHT_PostAddr_TypeData_street = 100; //Макс. длина поля
    public static final int MAXLENGHT_PostAddr_TypeData_state = 100; //Макс. длина поля
    public static final int MAXLENGHT_PostAddr_TypeData_country = 100; //Макс. длина поля
    public static final int MAXLENGHT_PostAddr_Type = 30; //Макс. длина поля
    public static final int MAXCOUNT_PHONES = 16; //Макс. число элементов
    public static final int MAXCOUNT_EMAILS = 16; //Макс. число элементов
    public static final int MAXCOUNT_CUSTOMS = 16; //Макс. число элементов
    public static final int MAXCOUNT_WEBSITES = 16; //Макс. число элементов
    public static final int MAXCOUNT_EVENTS = 7; //Макс. число элементов
    public static final int MAXCOUNT_POSTADDR = 16; //Макс. число элементов
    public static final int MAXCOUNT_GROUPS = 7; //Макс. число групп, в которые можно добавить контакт

    public static final String DB_NAME = "secretary"; //Имя базы данны
    public static final String DB_TBL_CONTACTS = "peoples"; //Имя таблицы базы данных
    public static final String DB_TBL_GROUPS = "groups"; //Имя таблицы базы данных

    public static final String SYMB_SLESH_V2 = "_"; //Символ '/' для Import/Export SGBackUp v2

    public static final String SYMB_SLESH = "&slash;"; //Символ '/'

    /**
     * Request codes must stay distinct from each other, because results return to shared callbacks
     * identified only by this code.
     */
    public static final int REQUEST_GENERAL = 9; //Для использования в startActivityForResult

    public static final int REQUEST_CALL_PHONE = 4;
    public static final int REQUEST_CAMERA = 5;
    public static final int REQUEST_READ_CONTACTS = 6; //Дост. к контактам телефона
    public static final int REQUEST_WRITE_CONTACTS = 8; //Дост. к контактам телефона
    public static final int REQUEST_WRITE_CONTACTS_DUPLICATES = 10; //Дост. к контактам телефона
    public static final int REQUEST_WRITE_CONTACTS_UPDATE_ONE = 11; //Дост. к контактам телефона
    public static final int REQUEST_MERGE_CONTACTS = 12; //Дост. к контактам телефона

    public static final int REQUEST_CALL_LOG = 19; //Дост. к службе записи Журнала вызова

    /**
     * A messenger counts as installed when the package manager gives a launch intent for its
     * package. Repeated calls are harmless because the set ignores duplicates.
     */
    public static void checkAvailableMessengers(Activity activity) {
        //Проверяем установлены ли приложения мессенджеров
        if (activity.getPackageManager().getLaunchIntentForPackage("org.telegram.messenger") != null)
            Constants.AVAILABLE_MESSENGERS.add(Messengers.TELEGRAM);
        if (activity.getPackageManager().getLaunchIntentForPackage("com.whatsapp") != null)
            Constants.AVAILABLE_MESSENGERS.add(Messengers.WHATSAPP);
        if (activity.getPackageManager().getLaunchIntentForPackage("com.viber.voip") != null)
            Constants.AVAILABLE_MESSENGERS.add(Messengers.VIBER);
    }

    public static boolean isOfferingsShow = false; //Показ сообщений-подсказок

    public static boolean isZastavkaShow = false; //Показ Заставки

    /**
     * Replaces the first cached contact with the same uniqId. Does nothing when the cache is not
     * loaded or no entry matches; a new contact is never appended.
     */
    public static void cl_Update(Contact c) {
        if (cl == null) return;
        for (int i=0; i<cl.size(); i++) {
            if (cl.get(i).uniqId.equals(c.uniqId) ) {
                cl.set(i, c );
                break;
            }
        }
    }

    /**
     * Same rules as cl_Update, for groups.
     */
    public static void gl_Update(Group g) {
        if (gl == null) return;
        for (int i = 0; i< gl.size(); i++) {
            if ( gl.get(i).uniqId.equals(g.uniqId) ) {
                gl.set(i, g );
                break;
            }
        }
    }

    /**
     * Expects cl to be loaded. Removes only the first entry with a matching uniqId.
     */
    public static void cl_Delete_Uniq(String uniq) {
        for (int i = 0; i< cl.size(); i++) {
            if ( cl.get(i).uniqId.equals(uniq) ) {
                cl.remove(i);
                break;
            }
        }
    }

    /**
     * Loads the contact cache on first use, then returns getClone() of the match rather than the
     * cached instance. Returns null when nothing matches or when loading or comparing throws; the
     * error is logged.
     */
    public static Contact cl_Get_Uniq(String uniq) {
        Contact r = null;
        try {
            if (cl == null) {
                SQLiteWork ssw = new SQLiteWork(MyApp.getContext());
                cl = ssw.getContactList(null, null, null, null);
            }
            for (int i = 0; i < cl.size(); i++) {
                Contact c = cl.get(i);
                if (c.uniqId.equals(uniq))
                    return c.getClone();
            }
        } catch (Exception err) {
            DLog.l(LogTypes.ERR, "Constants", "cl_Get_Uniq", "1", err.getMessage(), err);
        }
        return r;
    }

    /**
     * Expects gl to be loaded. Removes only the first entry with a matching uniqId.
     */
    public static void gl_Delete_Uniq(String uniq) {
        for (int i = 0; i< gl.size(); i++) {
            if ( gl.get(i).uniqId.equals(uniq) ) {
                gl.remove(i);
                break;
            }
        }
    }

    /**
     * Same rules as cl_Get_Uniq, for groups: lazy load, getClone() of the match, null on no match
     * or error.
     */
    public static Group gl_Get_Uniq(String uniq) {
        Group r = null;
        try {
            if (gl == null) {
                SQLiteWork ssw = new SQLiteWork(MyApp.getContext());
                gl = ssw.getGroupList(null, null, null, null);
            }
            for (int i = 0; i < gl.size(); i++) {
                Group g = gl.get(i);
                if (g.uniqId.equals(uniq))
                    return g.getClone();
            }
        } catch (Exception err) {
            DLog.l(LogTypes.ERR, "Constants", "gl_Get_Uniq", "1", err.getMessage(), err);
        }
        return r;
    }

}
