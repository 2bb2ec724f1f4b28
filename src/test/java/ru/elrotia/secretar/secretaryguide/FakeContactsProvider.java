/*
 * Backs the phone contacts authority with in-memory SQLite tables for raw contacts, data rows and
 * groups, plus two views: v_data, which joins each data row to its raw contact, and contacts, with
 * one row per raw contact. Every resolver call maps its URI to a table with table(), and where()
 * extends the caller's selection with the conditions the URI implies. Inserting a raw contact sets
 * its contact_id to its own _id, and any data insert or any update recomputes each raw contact's
 * display_name. Tests seed through addContact and row, and read the state back with raw SQL
 * through list.
 */
package ru.elrotia.secretar.secretaryguide;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's contacts provider (authority com.android.contacts) as far as PhoneContactsWork uses it:
 * raw_contacts (one contact per raw contact, contact_id = _id), data (with the contact's columns
 * joined in), contacts, groups, the data/phones and data/emails views, account query parameters,
 * and contacts/N/photo. Selections go to SQLite as written.
 */
public class FakeContactsProvider extends ContentProvider {
    public SQLiteDatabase db;

    public static FakeContactsProvider register() {
        return Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts(_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, account_name TEXT,"
                + " account_type TEXT, display_name TEXT, deleted INTEGER DEFAULT 0, contact_last_updated_timestamp INTEGER)");
        StringBuilder cols = new StringBuilder();
        // data1 to data14 are text and data15 is a BLOB, the column that holds photo bytes.
        for (int i = 1; i <= 15; i++) cols.append(", data").append(i).append(i == 15 ? " BLOB" : " TEXT");
        db.execSQL("CREATE TABLE data(_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT,"
                + " is_primary INTEGER DEFAULT 0" + cols + ")");
        db.execSQL("CREATE TABLE groups(_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, account_name TEXT, account_type TEXT, deleted INTEGER DEFAULT 0)");
        db.execSQL("CREATE VIEW v_data AS SELECT d.*, r.contact_id, r.display_name, r.account_name, r.account_type"
                + " FROM data d JOIN raw_contacts r ON r._id = d.raw_contact_id");
        db.execSQL("CREATE VIEW contacts AS SELECT contact_id AS _id, display_name, contact_last_updated_timestamp,"
                + " account_name, account_type FROM raw_contacts");
        return true;
    }

    /** Adds a phone contact: a raw contact of the account (null: none) with its name and the given data rows. */
    public long addContact(String account, String given, String family, long updated, ContentValues... rows) {
        ContentValues raw = new ContentValues();
        raw.put("account_name", account);
        raw.put("account_type", account == null ? null : "com.test");
        // The id comes from the last path segment of the URI that insert returns.
        long id = ContentUrisParse(insert(ContactsContract.RawContacts.CONTENT_URI, raw));
        ContentValues name = row(StructuredName.CONTENT_ITEM_TYPE, StructuredName.GIVEN_NAME, given, StructuredName.FAMILY_NAME, family);
        // The name row goes first, and every row is tied to the new raw contact before it is
        // inserted.
        for (ContentValues r : concat(name, rows)) {
            r.put("raw_contact_id", id);
            insert(ContactsContract.Data.CONTENT_URI, r);
        }
        // Runs after all inserts because inserting the raw contact stamps it with the current
        // time; this sets the caller's value instead.
        db.execSQL("UPDATE raw_contacts SET contact_last_updated_timestamp=? WHERE _id=?", new Object[]{updated, id});
        return id;
    }

    /** A data row of the mimetype with column / value pairs. */
    public static ContentValues row(String mimetype, Object... kv) {
        ContentValues v = new ContentValues();
        v.put("mimetype", mimetype);
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] instanceof byte[]) v.put((String) kv[i], (byte[]) kv[i + 1]);
            else v.put((String) kv[i], kv[i + 1] == null ? null : String.valueOf(kv[i + 1]));
        }
        return v;
    }

    /** The first column of each row the SQL selects, as strings. */
    public List<String> list(String sql, String... args) {
        List<String> out = new ArrayList<>();
        // Runs straight on the database, bypassing the URI mapping, so it can query v_data or
        // raw_contacts by name.
        try (Cursor c = db.rawQuery(sql, args)) {
            while (c.moveToNext()) out.add(c.getString(0));
        }
        return out;
    }

    private static long ContentUrisParse(Uri uri) {
        return Long.parseLong(uri.getLastPathSegment());
    }

    private static List<ContentValues> concat(ContentValues first, ContentValues[] rest) {
        List<ContentValues> l = new ArrayList<>();
        l.add(first);
        for (ContentValues r : rest) l.add(r);
        return l;
    }

    /**
     * For example, contacts/5/photo maps to v_data and plain contacts to the contacts view;
     * data/phones maps to v_data and plain data to data.
     */
    private String table(Uri uri) {
        List<String> p = uri.getPathSegments();
        switch (p.get(0)) {
            case "raw_contacts": return "raw_contacts";
            case "groups": return "groups";
            case "contacts": return p.size() > 2 && p.get(2).equals("photo") ? "v_data" : "contacts";
            default: return p.size() > 1 ? "v_data" : "data";
        }
    }

    /** The selection plus what the uri implies: account parameters, the phones / emails / photo views. */
    private String where(Uri uri, String selection, List<String> args) {
        // Order matters: the caller's selection and arguments come first, so each placeholder
        // appended below lines up with the argument appended beside it.
        List<String> w = new ArrayList<>();
        if (selection != null) w.add("(" + selection + ")");
        String accName = uri.getQueryParameter(ContactsContract.RawContacts.ACCOUNT_NAME);
        if (accName != null) {
            w.add("account_name=? AND account_type=?");
            args.add(accName);
            args.add(uri.getQueryParameter(ContactsContract.RawContacts.ACCOUNT_TYPE));
        }
        List<String> p = uri.getPathSegments();
        // Example: data/phones with selection contact_id=? and argument 5 gives "(contact_id=?)
        // AND mimetype=?" with arguments 5 and the phone item type.
        if (p.get(0).equals("data") && p.size() > 1) {
            w.add("mimetype=?");
            args.add(p.get(1).equals("phones") ? ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
                    : ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
        }
        // For contacts/N/photo, the contact id comes from the second path segment and the mimetype
        // is the photo item type.
        if (p.get(0).equals("contacts") && p.size() > 2) {
            w.add("contact_id=? AND mimetype=?");
            args.add(p.get(1));
            args.add(ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
        }
        // Null when nothing applies, so SQLite returns every row.
        return w.isEmpty() ? null : String.join(" AND ", w);
    }

    private static List<String> args(String[] a) {
        List<String> l = new ArrayList<>();
        if (a != null) for (String s : a) l.add(s);
        return l;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> a = args(selectionArgs);
        String w = where(uri, selection, a);
        String t = table(uri);
        // Queries on data are sent to v_data so they can see contact_id, display_name and the
        // account columns; writes still go to the data table.
        return db.query(t.equals("data") ? "v_data" : t, projection, w, a.toArray(new String[0]), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String t = table(uri);
        long id = db.insert(t, null, values);
        if (t.equals("raw_contacts")) {
            // Making contact_id equal to _id gives one contact per raw contact.
            db.execSQL("UPDATE raw_contacts SET contact_id=_id, contact_last_updated_timestamp=? WHERE _id=?",
                    new Object[]{System.currentTimeMillis(), id});
        } else if (t.equals("data")) {
            // A new data row may be a name row, so display names are recomputed.
            names();
        }
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> a = args(selectionArgs);
        int n = db.update(table(uri), values, where(uri, selection, a), a.toArray(new String[0]));
        // Recomputed after every update, whatever table it touched.
        names();
        return n;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> a = args(selectionArgs);
        String w = where(uri, selection, a);
        String t = table(uri);
        if (t.equals("raw_contacts")) {
            // The data rows are deleted first, because the subquery has to find the raw contacts
            // before they are removed; it reuses the same condition and arguments.
            db.delete("data", "raw_contact_id IN (SELECT _id FROM raw_contacts WHERE " + w + ")", a.toArray(new String[0]));
        }
        return db.delete(t, w, a.toArray(new String[0]));
    }

    /** The provider's display name: given, middle and family name joined. */
    private void names() {
        // Columns data2, data5 and data3 are given, middle and family name; with no middle name,
        // "G" + " " + "" + " " + "F" becomes "G  F", and the replace reduces that to "G F". A raw
        // contact with no name row gets NULL.
        db.execSQL("UPDATE raw_contacts SET display_name=(SELECT trim(replace(ifnull(data2,'') || ' ' || ifnull(data5,'') || ' '"
                + " || ifnull(data3,''), '  ', ' ')) FROM data WHERE raw_contact_id=raw_contacts._id AND mimetype=?)",
                new Object[]{StructuredName.CONTENT_ITEM_TYPE});
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
