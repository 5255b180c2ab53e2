/*
 * Opens the weather_widget database at version 4, whose one table stores each widget's grid cell,
 * span and screen, keyed by user and item type.
 */
package com.calvizo.launcher.widget;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class WidgetDbHelper extends SQLiteOpenHelper {
    private static String dbName = "weather_widget.db";
    private static int dbVersion = 4;

    public WidgetDbHelper(Context context) {
        super(context, dbName, null, dbVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the branch for the starting version runs. From 2 an itemType column defaulting to 0
        // is added, from 3 the table is dropped and rebuilt empty, and other old versions are left
        // as they are.
        switch (oldVersion) {
            case 2:
                addColumn(db, "widgets", "itemType", 0L);
                break;
            case 3:
                db.execSQL("DROP TABLE IF EXISTS widgets");
                createTables(db);
                break;
        }
    }

    /**
     * IF NOT EXISTS leaves an existing table untouched; the composite key allows one row per user
     * and item type.
     */
    void createTables(SQLiteDatabase db) {
        /**
         * The table to store widgets'info.
         */
        db.execSQL("CREATE TABLE IF NOT EXISTS widgets(" +
                "userId INTEGER," +
                "cellX INTEGER," +
                "cellY INTEGER," +
                "spanX INTEGER," +
                "spanY INTEGER," +
                "itemType INTEGER," +
                "screenId INTEGER," +
                "PRIMARY KEY (userId,itemType)" +
                ");");
    }

    /**
     * On a SQL error it logs and returns false, and endTransaction rolls back because success was
     * never marked.
     */
    private boolean addColumn(SQLiteDatabase db, String table, String column, long defaultVal) {
        db.beginTransaction();
        try {
            db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column + " INTEGER NOT NULL DEFAULT " + defaultVal + ";");
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            Log.e("WidgetDbHelper", e.getMessage(), e);
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }
}
