/*
 * Serves the launcher's SQLite tables through the ContentProvider API. For query, insert, update
 * and delete, UriInfo maps each URI to a table and selection, and the work runs against the
 * writable database from LauncherDatabaseHelper. Writes stamp a modified time and then report in
 * two ways: through an in-process LauncherListener set with setListener, and through IdGenerator's
 * notifyLauncher for changes from another process when AppConfig.multiProcess is on. The provider
 * also reads and writes boolean settings through call(), passes on the helper's id maxima, and
 * removes folders that hold no items.
 */
package com.calvizo.launcher.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Process;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;

import com.calvizo.launcher.listener.IdGenerator;
import com.calvizo.launcher.util.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class LauncherProvider extends ContentProvider {
    private static final String TAG = LauncherProvider.class.getSimpleName();
    /**
     * Stays null until setListener is called, and every place that calls back checks for null
     * first.
     */
    private LauncherListener listener;
    private LauncherDatabaseHelper dbHelper;

    public interface LauncherListener {
        void onAppsUpdated();

        void onDatabaseChanged();

        void onSettingChanged(String str, boolean z);
    }

    @Override // android.content.ContentProvider
    public boolean onCreate() {
        Context context = getContext();
        // The helper is built with disk writes allowed under StrictMode, and the previous thread
        // policy is restored right after, so the exemption covers only this constructor.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        this.dbHelper = new LauncherDatabaseHelper(context);
        StrictMode.setThreadPolicy(oldPolicy);
        // Runs after dbHelper is assigned, so anything IdGenerator reaches through this provider
        // already has a helper.
        IdGenerator.register(this);
        return true;
    }

    public void setListener(LauncherListener listener) {
        this.listener = listener;
        // The same listener is handed to the helper, so the provider and the database helper
        // report to one receiver; passing null clears it in both.
        this.dbHelper.setListener(this.listener);
    }

    @Override // android.content.ContentProvider
    public String getType(Uri uri) {
        UriInfo uriInfo = new UriInfo(uri, null, null);
        // When UriInfo derives no selection from the URI alone, the result is the table's
        // directory type; otherwise it is a single-item type. In both cases the table name forms
        // the subtype.
        if (TextUtils.isEmpty(uriInfo.selection)) {
            return "vnd.android.cursor.dir/" + uriInfo.table;
        }
        return "vnd.android.cursor.item/" + uriInfo.table;
    }

    @Override // android.content.ContentProvider
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        UriInfo uriInfo = new UriInfo(uri, selection, selectionArgs);
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(uriInfo.table);
        // Reads go through the writable database as well.
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        Cursor result = qb.query(db, projection, uriInfo.selection, uriInfo.selectionArgs, null, null, sortOrder);
        // Registers the cursor against the request URI so observers of that URI are told to
        // requery when a change on it is notified.
        result.setNotificationUri(getContext().getContentResolver(), uri);
        return result;
    }

    // Tells the launcher about changes made from another process.
    private void notifyLauncher() {
        // Binder.getCallingPid returns this process's own pid outside an incoming binder call, so
        // local writes never reach IdGenerator here.
        if (AppConfig.multiProcess && Binder.getCallingPid() != Process.myPid()) {
            IdGenerator idGenerator = IdGenerator.getInstance();
            if (idGenerator != null) {
                idGenerator.notifyLauncher();
            }
        }
    }

    @Override // android.content.ContentProvider
    public Uri insert(Uri uri, ContentValues values) {
        Uri result = null;
        UriInfo uriInfo = new UriInfo(uri);
        // Calls from this process skip validation. Values from other processes must pass
        // dbHelper.isValid; rejected ones return null without touching the database.
        if (Binder.getCallingPid() == Process.myPid() || this.dbHelper.isValid(values)) {
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            // touchModified writes into the caller's ContentValues, so values must be non-null,
            // and the caller sees the added modified column.
            touchModified(values);
            long rowId = this.dbHelper.insertRow(db, uriInfo.table, null, values);
            // A negative row id means the helper inserted nothing; the method then returns null
            // and sends no notifications.
            if (rowId >= 0) {
                result = ContentUris.withAppendedId(uri, rowId);
                notifyChanged();
                if (AppConfig.multiProcess) {
                    notifyLauncher();
                } else {
                    IdGenerator idGenerator = IdGenerator.getInstance();
                    if (idGenerator != null) {
                        // ContentUris.withAppendedId keeps the request URI's query parameters, so
                        // flags the caller put on the URI are read from result here.
                        String isExternalAdd = result.getQueryParameter("isExternalAdd");
                        if ("true".equals(isExternalAdd)) {
                            idGenerator.notifyLauncher();
                        }
                    }
                    String notify = result.getQueryParameter("notify");
                    // A missing notify parameter counts as true; only an explicit value other than
                    // "true" suppresses the resolver notification. In multi-process mode this
                    // branch is not reached, so no resolver notification is sent.
                    if (notify == null || "true".equals(notify)) {
                        getContext().getContentResolver().notifyChange(result, null);
                    }
                }
            }
        }
        return result;
    }

    @Override // android.content.ContentProvider
    public int bulkInsert(Uri uri, ContentValues[] values) {
        UriInfo uriInfo = new UriInfo(uri);
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // An empty array commits an empty transaction, still notifies and returns 0.
            for (ContentValues value : values) {
                touchModified(value);
                long rowId = this.dbHelper.insertRow(db, uriInfo.table, null, value);
                // Returning here skips setTransactionSuccessful, so endTransaction rolls back the
                // whole batch. For example, with three values where the second fails, the first
                // row is undone and 0 is returned without any notification.
                if (rowId < 0) {
                    return 0;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        notifyChanged();
        notifyLauncher();
        return values.length;
    }

    @Override // android.content.ContentProvider
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        ContentProviderResult[] results;
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            notifyLauncher();
        } finally {
            db.endTransaction();
        }
        return results;
    }

    @Override // android.content.ContentProvider
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        UriInfo uriInfo = new UriInfo(uri, selection, selectionArgs);
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        int result = db.delete(uriInfo.table, uriInfo.selection, uriInfo.selectionArgs);
        // The listener hears only about deletes that removed rows, while notifyLauncher is called
        // whatever the count.
        if (result > 0) {
            notifyChanged();
        }
        notifyLauncher();
        return result;
    }

    @Override // android.content.ContentProvider
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        UriInfo uriInfo = new UriInfo(uri, selection, selectionArgs);
        // As with insert, the caller's values gain a modified timestamp, so null values fail here.
        touchModified(values);
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        int result = db.update(uriInfo.table, values, uriInfo.selection, uriInfo.selectionArgs);
        if (result > 0) {
            notifyChanged();
        }
        notifyLauncher();
        return result;
    }

    @Override // android.content.ContentProvider
    public Bundle call(String method, String arg, Bundle extras) {
        // Only callers under this app's uid get an answer; other callers, and unknown method
        // names, receive null. Both handled methods read extras without a null check, so extras is
        // required.
        if (Binder.getCallingUid() == Process.myUid()) {
            switch (method) {
                case "get_boolean_setting":
                    // arg is the preference key, looked up in the file named by
                    // IdGenerator.getPrefsName(); default_value from extras is returned when the
                    // key is absent.
                    SharedPreferences prefs = getContext().getSharedPreferences(IdGenerator.getPrefsName(), Context.MODE_PRIVATE);
                    boolean defaultValue = extras.getBoolean("default_value");
                    Bundle result = new Bundle();
                    result.putBoolean("value", prefs.getBoolean(arg, defaultValue));
                    return result;
                case "set_boolean_setting":
                    boolean desiredState = extras.getBoolean("value");
                    // apply() writes to disk asynchronously, so the listener may be told of the
                    // new state before it is on disk. The reply echoes the value that was stored.
                    getContext().getSharedPreferences(IdGenerator.getPrefsName(), Context.MODE_PRIVATE).edit().putBoolean(arg, desiredState).apply();
                    if (this.listener != null) {
                        this.listener.onSettingChanged(arg, desiredState);
                    }
                    Bundle result2 = new Bundle();
                    result2.putBoolean("value", desiredState);
                    return result2;
            }
        }
        return null;
    }

    private void notifyChanged() {
        if (this.listener != null) {
            this.listener.onDatabaseChanged();
        }
    }

    private void touchModified(ContentValues values) {
        // Overwrites any modified value the caller supplied with the current wall-clock time in
        // milliseconds.
        values.put("modified", Long.valueOf(System.currentTimeMillis()));
    }

    public long getMaxId() {
        // Each getMax method returns the helper's value unchanged.
        return this.dbHelper.getMaxId();
    }

    public long getMaxScreenId() {
        return this.dbHelper.getMaxScreenId();
    }

    public long getMaxItemId() {
        return this.dbHelper.getMaxItemId();
    }

    public long getMaxRowId() {
        return this.dbHelper.getMaxRowId();
    }

    // Deletes folders that contain no items and returns their ids.
    public List<Long> getOrphanedFolderIds() {
        // Folders are rows with itemType 2; a folder counts as orphaned when no favorites row
        // names its _id as container.
        String selection = "itemType = 2 AND _id NOT IN (SELECT container FROM favorites)";
        List<Long> result = new ArrayList<>();
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        // The lookup and the delete share one transaction, which is committed only if both
        // succeed.
        db.beginTransaction();
        try {
            Cursor cursor = db.query("favorites", new String[]{"_id"}, selection, null, null, null, null);
            while (cursor.moveToNext()) {
                result.add(Long.valueOf(cursor.getLong(0)));
            }
            cursor.close();
            if (result.size() > 0) {
                // The delete selection is built by AppConfig.inClause from the collected ids, and
                // it is skipped entirely when none were found.
                String deletion = AppConfig.inClause("_id", result);
                db.delete("favorites", deletion, null);
            }
            db.setTransactionSuccessful();
        } catch (SQLException ex) {
            Log.e(TAG, ex.getMessage(), ex);
            // On an SQLException the transaction rolls back and an empty list is returned, so
            // callers never get ids of folders that were not deleted.
            result.clear();
        } finally {
            db.endTransaction();
        }
        return result;
    }
}
