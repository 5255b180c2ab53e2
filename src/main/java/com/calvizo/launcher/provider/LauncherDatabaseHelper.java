package com.calvizo.launcher.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The launcher database: the favorites (shortcuts and folders on the screens), the hidden apps,
 * the users, the screens of each user and the apps of each user. Every table keeps the time of
 * its last write in "modified".
 */
public class LauncherDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "launcher.db";

    private static final int DATABASE_VERSION = 1;

    private LauncherProvider.LauncherListener listener;

    public LauncherDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public void setListener(LauncherProvider.LauncherListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE favorites ("
                + "_id INTEGER PRIMARY KEY,"
                + "title TEXT,"
                + "intent TEXT,"
                + "container INTEGER,"
                + "screen INTEGER,"
                + "cellX INTEGER,"
                + "cellY INTEGER,"
                + "spanX INTEGER,"
                + "spanY INTEGER,"
                + "itemType INTEGER,"
                + "appWidgetId INTEGER NOT NULL DEFAULT -1,"
                + "options INTEGER NOT NULL DEFAULT 0,"
                + "modified INTEGER NOT NULL DEFAULT 0"
                + ");");
        db.execSQL("CREATE TABLE hide_apps ("
                + "_id INTEGER PRIMARY KEY,"
                + "user INTEGER,"
                + "pkg TEXT,"
                + "cmp TEXT,"
                + "modified INTEGER NOT NULL DEFAULT 0"
                + ");");
        db.execSQL("CREATE TABLE users ("
                + "_id INTEGER PRIMARY KEY,"
                + "name TEXT,"
                + "password TEXT,"
                + "role INTEGER,"
                + "userRank INTEGER NOT NULL DEFAULT 0,"
                + "modified INTEGER NOT NULL DEFAULT 0"
                + ");");
        db.execSQL("CREATE TABLE user_screens ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "user_id INTEGER,"
                + "screen_id INTEGER,"
                + "screen_type INTEGER NOT NULL DEFAULT 0,"
                + "modified INTEGER NOT NULL DEFAULT 0"
                + ");");
        db.execSQL("CREATE TABLE apps ("
                + "_id INTEGER PRIMARY KEY,"
                + "pkg TEXT,"
                + "cmp TEXT,"
                + "category INTEGER NOT NULL DEFAULT 0,"
                + "user INTEGER,"
                + "flags INTEGER NOT NULL DEFAULT 0,"
                + "modified INTEGER NOT NULL DEFAULT 0"
                + ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // there is only version 1
    }

    /**
     * A row sent from another process must bring its own _id, taken from IdGenerator.
     */
    public boolean isValid(ContentValues values) {
        return values != null && values.containsKey("_id");
    }

    /**
     * Returns the new row id, or -1 on failure.
     */
    public long insertRow(SQLiteDatabase db, String table, String nullColumnHack, ContentValues values) {
        long rowId = db.insert(table, nullColumnHack, values);
        if (rowId >= 0 && "apps".equals(table) && listener != null) {
            listener.onAppsUpdated();
        }
        return rowId;
    }

    /**
     * The largest _id of the rows that take their ids from IdGenerator (favorites, users, apps,
     * hide_apps), so that one counter gives ids unique over all of them.
     */
    public long getMaxId() {
        long max = 0;
        for (String table : new String[]{"favorites", "users", "apps", "hide_apps"}) {
            max = Math.max(max, queryMax(table, "_id"));
        }
        return max;
    }

    public long getMaxScreenId() {
        return Math.max(queryMax("favorites", "screen"), queryMax("user_screens", "screen_id"));
    }

    public long getMaxItemId() {
        return queryMax("favorites", "_id");
    }

    public long getMaxRowId() {
        return queryMax("apps", "_id");
    }

    private long queryMax(String table, String column) {
        SQLiteDatabase db = getWritableDatabase();
        Cursor c = db.rawQuery("SELECT MAX(" + column + ") FROM " + table, null);
        try {
            long max = -1;
            if (c.moveToNext() && !c.isNull(0)) {
                max = c.getLong(0);
            }
            return max;
        } finally {
            c.close();
        }
    }
}
