/*
 * Serves a call log from an in-memory SQLite table named calls, registered under CallLog.AUTHORITY
 * so that content resolver queries for that authority reach it. addCall fills the table directly,
 * and query passes the projection, selection, arguments and sort order to SQLite, taking the URI's
 * limit query parameter as the SQL LIMIT. Inserts, updates and deletes through the resolver change
 * nothing.
 */
package ru.elrotia.secretar.secretaryguide;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;

import org.robolectric.Robolectric;

/** The phone's call log (authority call_log, calls) as Activity_CallLog reads it, with its limit parameter. */
public class FakeCallLogProvider extends ContentProvider {
    private SQLiteDatabase db;

    public static FakeCallLogProvider register() {
        return Robolectric.setupContentProvider(FakeCallLogProvider.class, CallLog.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        // A null path makes an in-memory database, so every registered instance starts with an
        // empty log.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE calls(_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, type INTEGER, date INTEGER, duration INTEGER)");
        return true;
    }

    public void addCall(String number, int type, long date, int duration) {
        db.execSQL("INSERT INTO calls(number, type, date, duration) VALUES(?,?,?,?)", new Object[]{number, type, date, duration});
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The URI path is ignored; with no limit parameter the limit is null and all rows come
        // back.
        return db.query("calls", projection, selection, selectionArgs, null, null, sortOrder,
                uri.getQueryParameter(CallLog.Calls.LIMIT_PARAM_KEY));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
