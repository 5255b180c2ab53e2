/*
 * Creates messages.db at version 1, with a messages table and a notification_settings table.
 * prepareValues stamps the current time as op_time on values that carry a flag but no op_time.
 * insertRow hands the values to SQLiteDatabase.insert unchanged.
 */
package com.calvizo.launcher.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 消息数据库：消息（操作记录和通知）和各类消息的通知设置。
 */
public class MessageDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "messages.db";

    private static final int DATABASE_VERSION = 1;

    public MessageDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps SQLite from reusing the ids of deleted messages. A message inserted
        // without userId gets -1.
        db.execSQL("CREATE TABLE messages ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "title TEXT,"
                + "content TEXT,"
                + "type INTEGER NOT NULL DEFAULT 0,"
                + "flag INTEGER NOT NULL DEFAULT 0,"
                + "op_time INTEGER NOT NULL DEFAULT 0,"
                + "userId INTEGER NOT NULL DEFAULT -1,"
                + "pkg TEXT,"
                + "modified INTEGER NOT NULL DEFAULT 0"
                + ");");
        // 列的顺序 _id, notification_type, notification_enable 不能改：读取时按位置取值
        db.execSQL("CREATE TABLE notification_settings ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "notification_type INTEGER NOT NULL,"
                + "notification_enable INTEGER NOT NULL DEFAULT 1,"
                + "modified INTEGER NOT NULL DEFAULT 0"
                + ");");
    }

    /**
     * Version 1 is the only version, so SQLiteOpenHelper calls this only after DATABASE_VERSION is
     * raised.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 只有版本1
    }

    /**
     * 消息没有操作时间时，以插入的时间为准
     */
    public void prepareValues(ContentValues values) {
        // The stamp is in milliseconds. For example, {flag=1} gains op_time = now, while {flag=1,
        // op_time=5} keeps 5. Values with no flag, such as a notification setting, are left as
        // they are.
        if (values.containsKey("flag") && !values.containsKey("op_time")) {
            values.put("op_time", System.currentTimeMillis());
        }
    }

    /**
     * 返回新行的ID，失败时为-1
     */
    public long insertRow(SQLiteDatabase db, String table, String nullColumnHack, ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }
}
