/*
 * Exposes two SQLite tables, users and results, through a ContentProvider under the contract's
 * authority. A static UriMatcher maps each table's content URI to code 0 or 1, and getTable turns
 * that code into a table name. query, insert, update and delete pass their arguments straight to
 * SQLiteDatabase on that table. The nested helper opens the database on first use and creates both
 * tables when the file is first created.
 */
package com.zalmeno.ablecore.UserAuthentication.user_content_provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Serves the users and results tables of UserProviderContract from SQLite.
 */
public class UserProvider extends ContentProvider {

    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI(UserProviderContract.AUTHORITY, UserProviderContract.UserEntry.TABLE_NAME, 0);
        // Only the bare table paths are registered, so a URI with an appended id, such as the one
        // insert returns, does not match and getTable rejects it.
        uriMatcher.addURI(UserProviderContract.AUTHORITY, UserProviderContract.ResultEntry.TABLE_NAME, 1);
    }

    private UserDbHelper dbHelper;

    @Override
    public boolean onCreate() {
        dbHelper = new UserDbHelper(getContext());
        return true;
    }

    private static String getTable(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case 0:
                return UserProviderContract.UserEntry.TABLE_NAME;
            case 1:
                return UserProviderContract.ResultEntry.TABLE_NAME;
            default:
                // Every operation on an unmatched URI throws IllegalArgumentException instead of
                // choosing a table.
                throw new IllegalArgumentException("Unknown uri: " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return dbHelper.getReadableDatabase().query(getTable(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLiteDatabase.insert returns -1 on failure, which gives a URI ending in /-1.
        long id = dbHelper.getWritableDatabase().insert(getTable(uri), null, values);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return dbHelper.getWritableDatabase().delete(getTable(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return dbHelper.getWritableDatabase().update(getTable(uri), values, selection, selectionArgs);
    }

    private static class UserDbHelper extends SQLiteOpenHelper {

        UserDbHelper(Context context) {
            // onCreate runs only when the database file does not yet exist; with version 1 and an
            // empty onUpgrade, a device that already has the file keeps its tables as they are.
            super(context, "able_users.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE users (_id INTEGER PRIMARY KEY AUTOINCREMENT, userHandle TEXT, name TEXT, role TEXT)");
            db.execSQL("CREATE TABLE results (_id INTEGER PRIMARY KEY AUTOINCREMENT, user INTEGER, name TEXT, "
                    + "userRole TEXT, course TEXT, module TEXT, score INTEGER, date TEXT, "
                    + "emailSent INTEGER DEFAULT 0, certURL TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
