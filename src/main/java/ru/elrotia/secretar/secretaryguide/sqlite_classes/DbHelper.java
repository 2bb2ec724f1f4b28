package ru.elrotia.secretar.secretaryguide.sqlite_classes;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ru.elrotia.secretar.secretaryguide.help_classes.DLog;
import ru.elrotia.secretar.secretaryguide.help_classes.LogTypes;

/**
 * Opens the database "secretary" at version 4. Fresh installs get the version-4 tables from
 * onCreate, and existing files are altered in onUpgrade.
 */
public class DbHelper extends SQLiteOpenHelper {


    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version as oldVersion. A
     * matching branch is needed there.
     */
    private static final int DB_VERSION = 4;

    Context _context;

    /**
     * Set only in onUpgrade, when the stored version is 1 or 2. Nothing in this class clears it.
     * It is public and static, so it can be read outside this helper.
     */
    public static boolean updateStructsToDbVersion3 = false; //маркер обновления таблицы на последнюю версию

    //--------------------------------------
    public DbHelper(Context context) {
        super(context, "secretary", null, DB_VERSION);

        _context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Создаем все таблицы
        createTables4(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // The branch is picked by oldVersion alone, and newVersion is not read. From 1, the
        // version-2 columns are added, addField3 adds nothing, and the flag is set as from 2. The
        // flagged conversion rebuilds both tables in the version-4 layout. From 3, photoMimeType
        // is added.
        if (oldVersion == 1) {

            // Добавляем новые поля
            addField2(db);
            addField3(db);
            updateStructsToDbVersion3 = true;
        }
        else if (oldVersion == 2) {

            //поставим флаг обновления, чтобы потом сделать обновление базы
            updateStructsToDbVersion3 = true;
        } else if (oldVersion == 3) {
            // Errors inside the addField methods are only logged, so onUpgrade returns normally
            // and the new version is stored anyway.
            addField4(db);
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    //----------------------------------------------

    // Создаем все таблицы, для version 1
    private void createTables1(SQLiteDatabase db) {
        try {
            String cmd;

            // "if not exists" leaves an existing table and its columns untouched. These statements
            // never alter a table's columns.
            cmd = "create table if not exists peoples (id integer primary key autoincrement" +
                    ", groupid integer" +
                    ", fotofilename text" +
                    ",fio text" +
                    ", bithday integer" +
                    ", organization text" +
                    ", position text" +
                    ", phones text" +
                    ", emails text" +
                    ", mainphoneindex integer" +
                    ", mainemailindex integer" +
                    ", sites text" +
                    ", addresses text" +
                    ", comments text" +
                    ", label text" +
                    ");";

            db.execSQL(cmd);

            cmd = "create table if not exists groups (id integer primary key autoincrement" +
                    ", groupid integer" +
                    ", fotofilename text" +
                    ",name text" +
                    ", city text" +
                    ", phones text" +
                    ", emails text" +
                    ", mainphoneindex integer" +
                    ", mainemailindex integer" +
                    ", sites text" +
                    ", addresses text" +
                    ", comments text" +
                    ", label text" +
                    ");";

            db.execSQL(cmd);
        } catch (Exception e) {

            DLog.l(LogTypes.ERR, getClass().getSimpleName(), "createTables1", "1", e.getMessage(), e);
        }
    }

    // Создаем все таблицы, для version 2
    private void createTables2(SQLiteDatabase db) {
        try {
            String cmd;

            // Version 2 adds only the additionfields column to version 1, with an empty-string
            // default.
            cmd = "create table if not exists peoples (id integer primary key autoincrement" +
                    ", groupid integer" +
                    ", fotofilename text" +
                    ",fio text" +
                    ", bithday integer" +
                    ", organization text" +
                    ", position text" +
                    ", phones text" +
                    ", emails text" +
                    ", mainphoneindex integer" +
                    ", mainemailindex integer" +
                    ", sites text" +
                    ", addresses text" +
                    ", comments text" +
                    ", label text" +
                    ",additionfields text DEFAULT ''" + //дополнительные поля
                    ");";

            db.execSQL(cmd);

            cmd = "create table if not exists groups (id integer primary key autoincrement" +
                    ", groupid integer" +
                    ", fotofilename text" +
                    ",name text" +
                    ", city text" +
                    ", phones text" +
                    ", emails text" +
                    ", mainphoneindex integer" +
                    ", mainemailindex integer" +
                    ", sites text" +
                    ", addresses text" +
                    ", comments text" +
                    ", label text" +
                    ",additionfields text DEFAULT ''" + //дополнительные поля
                    ");";

            db.execSQL(cmd);

        } catch (Exception e) {
            DLog.l(LogTypes.ERR, getClass().getSimpleName(), "createTables2", "1", e.getMessage(), e);
        }
    }

    // Создаем все таблицы, для version 3
    private void createTables3(SQLiteDatabase db) {
        try {
            // Both statements share one try. If the peoples table fails, the groups table is not
            // created, and the error is only logged.
            db.execSQL(getContactsTable3_Cmd());
            db.execSQL(getGroupsTable3_Cmd());
        } catch (Exception e) {
            DLog.l(LogTypes.ERR, getClass().getSimpleName(), "createTables3", "1", e.getMessage(), e);
        }
    }

    //возвращает sql-строку создания таблицы для контактов version 3
    public static String getContactsTable3_Cmd(){
        String result;
        // In contacts the parent link is the plural parentGrpUniqIds and sorting is the text
        // column sortNums. Groups use the singular parentGrpUniqId and the integer sortNum.
        result = "create table if not exists peoples (id integer primary key autoincrement" +
                ", parentGrpUniqIds text DEFAULT ''" +
                ", uniqId text DEFAULT ''" +
                ", dateCreate integer DEFAULT 0" +
                ", dateEdit integer DEFAULT 0" +
                ", arch integer DEFAULT 0" +
                ", favorite integer DEFAULT 0" +
                ", fotofilename text DEFAULT ''" + // относительный путь к файлу на носителе (уменьшенная копия файла)
                ",fotolfilename text DEFAULT ''" + //для вариантов использования больших фото(подумать, нужно ли это?)
                ",firstName text DEFAULT ''" +
                ", lastName text DEFAULT ''" +
                ", events text DEFAULT ''" +
                ", organization text DEFAULT ''" +
                ", department text DEFAULT ''" +
                ", position text DEFAULT ''" +
                ", phones text DEFAULT ''" +
                ", emails text DEFAULT ''" +
                ", websites text DEFAULT ''" +
                ", postaddrs text DEFAULT ''" +
                ", comments text DEFAULT ''" +
                ", customFields text DEFAULT ''" +
                ", sortNums text DEFAULT ''" + // перечисление номеров сортировки
                ", phoneDefault integer DEFAULT 0" + //выбор номера телефона по умолчанию (0 - первый, значения увеличиваются на единицу в порядке следования)
                ", emailDefault integer DEFAULT 0" + //выбор email по умолчанию (0 - первый, значения увеличиваются на единицу в порядке следования)
                ");";
        return result;
    }

    //возвращает sql-строку создания таблицы для групп контактов version 3
    public static String getGroupsTable3_Cmd(){
        String result;
        result = "create table if not exists groups (id integer primary key autoincrement" +
                ", parentGrpUniqId text DEFAULT ''" +
                ", uniqId text DEFAULT ''" +
                ", dateCreate integer DEFAULT 0" +
                ", dateEdit integer DEFAULT 0" +
                ", arch integer DEFAULT 0" +
                ", favorite integer DEFAULT 0" +
                ", fotofilename text DEFAULT ''" +
                ",fotolfilename text DEFAULT ''" + //для вариантов использования больших фото(подумать, нужно ли это?)
                ",name text DEFAULT ''" +
                ", events text DEFAULT ''" +
                ", city text DEFAULT ''" +
                ", phones text DEFAULT ''" +
                ", emails text DEFAULT ''" +
                ", websites text DEFAULT ''" +
                ", postaddrs text DEFAULT ''" +
                ", comments text DEFAULT ''" +
                ", customFields text DEFAULT ''" +
                ", sortNum integer DEFAULT 0" + // номер сортировки
                ", phoneDefault integer DEFAULT 0" + //выбор телефона по умолчанию (0 - первый, значения увеличиваются на единицу в порядке следования)
                ", emailDefault integer DEFAULT 0" + //выбор email по умолчанию (0 - первый, значения увеличиваются на единицу в порядке следования)
                ");";
        return result;
    }


    // Создаем все таблицы, для version 4
    private void createTables4(SQLiteDatabase db) {
        try {
            db.execSQL(getContactsTable4_Cmd());
            db.execSQL(getGroupsTable4_Cmd());
        } catch (Exception e) {
            DLog.l(LogTypes.ERR, getClass().getSimpleName(), "createTables4", "1", e.getMessage(), e);
        }
    }

    //возвращает sql-строку создания таблицы для контактов version 4
    public static String getContactsTable4_Cmd(){
        String result;
        // Same as version 3 plus photoMimeType right after fotolfilename. addField4 appends that
        // column at the end of an upgraded table instead. Both layouts have the same column names
        // but in different positions, so only lookups by name see the same layout.
        result = "create table if not exists peoples (id integer primary key autoincrement" +
                ", parentGrpUniqIds text DEFAULT ''" +
                ", uniqId text DEFAULT ''" +
                ", dateCreate integer DEFAULT 0" +
                ", dateEdit integer DEFAULT 0" +
                ", arch integer DEFAULT 0" +
                ", favorite integer DEFAULT 0" +
                ", fotofilename text DEFAULT ''" + // относительный путь к файлу на носителе (уменьшенная копия файла)
                ",fotolfilename text DEFAULT ''" + //для вариантов использования больших фото(подумать, нужно ли это?)
                ",photoMimeType text DEFAULT ''" + // mime type фотографии
                ",firstName text DEFAULT ''" +
                ", lastName text DEFAULT ''" +
                ", events text DEFAULT ''" +
                ", organization text DEFAULT ''" +
                ", department text DEFAULT ''" +
                ", position text DEFAULT ''" +
                ", phones text DEFAULT ''" +
                ", emails text DEFAULT ''" +
                ", websites text DEFAULT ''" +
                ", postaddrs text DEFAULT ''" +
                ", comments text DEFAULT ''" +
                ", customFields text DEFAULT ''" +
                ", sortNums text DEFAULT ''" + // перечисление номеров сортировки
                ", phoneDefault integer DEFAULT 0" + //выбор номера телефона по умолчанию (0 - первый, значения увеличиваются на единицу в порядке следования)
                ", emailDefault integer DEFAULT 0" + //выбор email по умолчанию (0 - первый, значения увеличиваются на единицу в порядке следования)
                ");";
        return result;
    }


    //возвращает sql-строку создания таблицы для групп контактов version 4
    public static String getGroupsTable4_Cmd(){
        String result;
        // Version 3 groups plus photoMimeType. This mirrors the contacts change so that both
        // tables stay aligned for addField4.
        result = "create table if not exists groups (id integer primary key autoincrement" +
                ", parentGrpUniqId text DEFAULT ''" +
                ", uniqId text DEFAULT ''" +
                ", dateCreate integer DEFAULT 0" +
                ", dateEdit integer DEFAULT 0" +
                ", arch integer DEFAULT 0" +
                ", favorite integer DEFAULT 0" +
                ", fotofilename text DEFAULT ''" +
                ",fotolfilename text DEFAULT ''" + //для вариантов использования больших фото(подумать, нужно ли это?)
                ",photoMimeType text DEFAULT ''" + // mime type фотографии
                ",name text DEFAULT ''" +
                ", events text DEFAULT ''" +
                ", city text DEFAULT ''" +
                ", phones text DEFAULT ''" +
                ", emails text DEFAULT ''" +
                ", websites text DEFAULT ''" +
                ", postaddrs text DEFAULT ''" +
                ", comments text DEFAULT ''" +
                ", customFields text DEFAULT ''" +
                ", sortNum integer DEFAULT 0" + // номер сортировки
                ", phoneDefault integer DEFAULT 0" + //выбор телефона по умолчанию (0 - первый, значения увеличиваются на единицу в порядке следования)
                ", emailDefault integer DEFAULT 0" + //выбор email по умолчанию (0 - первый, значения увеличиваются на единицу в порядке следования)
                ");";
        return result;
    }


    /**
     * ADD COLUMN throws if the column already exists. The error is caught and logged, and if
     * peoples fails, groups is not altered.
     */
    private void addField2(SQLiteDatabase db) {
        // Добавляем новые поля, для version 2
        String cmd;
        try {
            cmd = "ALTER TABLE peoples ADD COLUMN additionfields text DEFAULT ''; ";
            db.execSQL(cmd);

            cmd = "ALTER TABLE groups ADD COLUMN additionfields text DEFAULT ''; ";
            db.execSQL(cmd);
        } catch (Exception e) {
            DLog.l(LogTypes.ERR, getClass().getSimpleName(), "addField2", "1", e.getMessage(), e);
        }

    }

     /**
      * Intentionally empty: the version-3 step adds no columns through ALTER.
      */
     private void addField3(SQLiteDatabase db) {
        // Добавляем новые поля, для version 3 (пока новых полей нет)
    }

    private void addField4(SQLiteDatabase db) { // добавляем новые поля, для version 4
        try {
            // A constant DEFAULT fills existing rows with ''. If the peoples statement throws, the
            // groups statement is skipped.
            db.execSQL("ALTER TABLE peoples ADD COLUMN photoMimeType text DEFAULT ''; ");
            db.execSQL("ALTER TABLE groups ADD COLUMN photoMimeType text DEFAULT ''; ");
        } catch (Exception e) {
            DLog.l(LogTypes.ERR, getClass().getSimpleName(), "addField4", "1", e.getMessage(), e);
        }
    }

}
