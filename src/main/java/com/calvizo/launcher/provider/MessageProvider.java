/*
 * Serves message data from MessageDatabaseHelper through the ContentProvider API, with UriInfo
 * mapping each URI to a table and selection for query, insert, update and delete. Writes stamp a
 * modified time. Changes are reported only through the content resolver on the request URI, with
 * no listener or cross-process hook. getType picks a directory or item type by the same rule as
 * LauncherProvider.
 */
package com.calvizo.launcher.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

public class MessageProvider extends ContentProvider {
    private MessageDatabaseHelper dbHelper;

    @Override // android.content.ContentProvider
    public boolean onCreate() {
        this.dbHelper = new MessageDatabaseHelper(getContext());
        return true;
    }

    @Override // android.content.ContentProvider
    public String getType(Uri uri) {
        UriInfo uriInfo = new UriInfo(uri, null, null);
        if (TextUtils.isEmpty(uriInfo.selection)) {
            return "vnd.android.cursor.dir/" + uriInfo.table;
        }
        return "vnd.android.cursor.item/" + uriInfo.table;
    }

    @Override // android.content.ContentProvider
    public Uri insert(Uri uri, ContentValues values) {
        UriInfo uriInfo = new UriInfo(uri);
        // The helper's prepareValues runs before the timestamp is added, so the modified value put
        // afterwards is the one stored.
        this.dbHelper.prepareValues(values);
        touchModified(values);
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        long rowId = this.dbHelper.insertRow(db, uriInfo.table, null, values);
        // A negative row id means nothing was inserted, so null is returned and no change is
        // announced.
        if (rowId < 0) {
            return null;
        }
        Uri result = ContentUris.withAppendedId(uri, rowId);
        // Notifies the URI passed in, not the new row's URI, so cursors registered on that URI in
        // query are told.
        getContext().getContentResolver().notifyChange(uri, null);
        return result;
    }

    @Override // android.content.ContentProvider
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        UriInfo uriInfo = new UriInfo(uri, selection, selectionArgs);
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        int result = db.delete(uriInfo.table, uriInfo.selection, uriInfo.selectionArgs);
        // Only deletes that removed at least one row are announced; update follows the same rule.
        if (result > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return result;
    }

    @Override // android.content.ContentProvider
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        UriInfo uriInfo = new UriInfo(uri, selection, selectionArgs);
        // values must be non-null, and the caller's object gains the modified column.
        touchModified(values);
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        int result = db.update(uriInfo.table, values, uriInfo.selection, uriInfo.selectionArgs);
        if (result > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return result;
    }

    @Override // android.content.ContentProvider
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        UriInfo uriInfo = new UriInfo(uri, selection, selectionArgs);
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(uriInfo.table);
        // Reads use the writable database and register the cursor for changes on the request URI.
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        Cursor result = qb.query(db, projection, uriInfo.selection, uriInfo.selectionArgs, null, null, sortOrder);
        result.setNotificationUri(getContext().getContentResolver(), uri);
        return result;
    }

    private void touchModified(ContentValues values) {
        values.put("modified", Long.valueOf(System.currentTimeMillis()));
    }
}
