/*
 * Stores, queries, deletes and flags launcher messages through the message content provider, and
 * keeps a per-type notification on/off row through the notification-setting provider.
 * queryMessages builds a user and type selection, hands the cursor walk to the executor, streams
 * each row that passes the flag test to the caller's MessageCallback, and then reports a numeric
 * result code. deleteMessages uses the executor only when a ResultCallback is given, and the other
 * writes run where they are called. Notification settings are first read by type and then updated,
 * or inserted if the type has no row yet, so enabling or disabling a type creates its row on first
 * use.
 */
package com.calvizo.framework.notification;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.calvizo.framework.lifecycle.BaseService;
import com.calvizo.launcher.provider.MessageContract;
import com.calvizo.launcher.provider.NotificationSettingContract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Works on the same message and notification-setting providers as MessageManager, but runs queries
 * on the given executor. Other writes run on the calling thread, except deleteMessages when it is
 * given a callback. It is the message service (id 10) that callers reach as a MessageManager too,
 * so it extends MessageManager.
 */
public class AsyncMessageManager extends MessageManager implements MessageQuery {

    /**
     * Runs the query walks and the callback-driven deletes. It is supplied by the caller and is
     * private, so nothing in this class or its superclass shuts it down.
     */
    private final ExecutorService executor;

    private final AtomicBoolean disposed;

    public AsyncMessageManager(final Context context, final ExecutorService executor) {
        super(context);

        this.executor = executor;
        this.disposed = new AtomicBoolean(false);
    }

    @Override
    public void initialize() {
        super.initialize();

        disposed.set(false);
    }

    @Override
    public void dispose() {
        // MessageManager.dispose also stops the launcher message service with stopService before
        // the flag is set.
        super.dispose();

        disposed.set(true);
    }

    @Override
    public void queryMessages(final long userId, final int type, final int flag,
            final MessageCallback callback) {
        // Checked before onQueryStart and before queuing, so a null callback fails on the caller's
        // thread and never reaches the executor task.
        if (null == callback) {
            throw new IllegalArgumentException("Illegal callback argument");
        }

        // onQueryStart runs on the calling thread before the task is queued. onMessage and onQueryResult
        // run later on an executor thread.
        callback.onQueryStart();
        // onMessage and onQueryResult run on an executor thread, so a callback that touches UI has
        // to post that work to the main thread itself.
        executor.execute(new Runnable() {

            @Override
            public void run() {
                // queryMessagesInternal turns read errors into code 42, so onQueryResult follows
                // each walk unless the provider query call itself throws.
                final int result = queryMessagesInternal(userId, type, flag, callback);
                callback.onQueryResult(result);
            }
        });
    }

    /**
     * Counts on the calling thread, as MessageManager does: callers that hold this service as a
     * MessageManager count with it.
     */
    public int countMessages(final long userId, final int type, final int flag) {
        return super.countMessages(userId, type, flag);
    }

    public void postMessage(final String title, final String content, final int type,
            final int flag, final long userId, final String pkg) {
        // Unlike MessageManager.postMessage, which passes the fields to a service by Intent, this
        // writes the row directly on the calling thread and sets op_time to the current wall-clock
        // time, which queries sort on in descending order.
        insertMessage(title, content, type, flag, System.currentTimeMillis(), userId, pkg);
    }

    /**
     * 根据消息类型删除消息
     */
    public void deleteMessages(final long userId, final int type, final ResultCallback callback) {
        // Without a callback the delete runs synchronously and its 0/8 code is dropped. With a
        // callback, the delete and both callback calls move onto the executor.
        if (null == callback) {
            deleteMessagesByType(userId, type);
        } else {
            executor.execute(new Runnable() {

                @Override
                public void run() {
                    // onBegin runs on the executor thread, unlike onQueryStart in queryMessages.
                    callback.onBegin();
                    final int result = deleteMessagesByType(userId, type);
                    callback.onResult(result);
                }
            });
        }
    }

    /**
     * 根据消息ID删除消息
     */
    public void deleteMessage(final long messageId) {
        // The 0/8 code from deleteMessageById is discarded, so the caller cannot tell whether a
        // row matched.
        deleteMessageById(messageId);
    }

    /**
     * 根据消息ID，更新消息的标志字段
     */
    public void updateMessageFlag(final long messageId, final int flag) {
        // Same as deleteMessage: the 0/8 code from setMessageFlag is not passed back to the
        // caller.
        setMessageFlag(messageId, flag);
    }

    /**
     * 打开指定类型消息的通知
     */
    public void enableNotification(final int type) {
        // A null map (no cursor) and an empty map (no row for this type) both lead to an insert
        // with enable 1. Otherwise the stored row's id is reused for an update.
        final HashMap<String, Object> params = queryNotificationSetting(type);
        if (null == params || params.isEmpty()) {
            insertNotificationSetting(type, 1);
        } else {
            // The cast holds because queryNotificationSetting stores the id from cursor.getLong,
            // which autoboxes to Long.
            final long id = (Long) params.get(BaseColumns._ID);
            updateNotificationSetting(id, type, 1);
        }
    }

    /**
     * 关闭指定类型消息的通知
     */
    public void disableNotification(final int type) {
        // Mirrors enableNotification with enable 0, so disabling a type that was never stored
        // creates a row that reads as off.
        final HashMap<String, Object> params = queryNotificationSetting(type);
        if (null == params || params.isEmpty()) {
            insertNotificationSetting(type, 0);
        } else {
            final long id = (Long) params.get(BaseColumns._ID);
            updateNotificationSetting(id, type, 0);
        }
    }

    /**
     * 查询指定类型消息的通知状态
     */
    public boolean isNotificationEnabled(final int type) {
        // A type with no stored row counts as enabled. Only a stored value of exactly 1 counts as
        // on, so 0 and 2 both read as off.
        final HashMap<String, Object> params = queryNotificationSetting(type);
        if (null == params || params.isEmpty()) {
            return true;
        } else {
            final int enable = (Integer) params
                    .get("notification_enable");
            return (1 == enable);
        }
    }

    /**
     * Builds the same selection as MessageManager.queryMessages and walks the rows newest first.
     * It returns 61 if the cursor is null or empty, 8 if onMessage returned false, 42 if reading
     * threw, and 0 otherwise. Rows that exist but all fail the flag test still give 0; for
     * example, two rows with flag 4 queried with flag 1 return 0.
     */
    private int queryMessagesInternal(final long userId, final int type, final int flag,
            final MessageCallback callback) {
        final List<String> argList = new ArrayList<String>();
        final StringBuilder selection = new StringBuilder();
        // This is true whenever a specific user is given. userId -1 leaves out the user clause, so
        // rows of every user match.
        final boolean query4All = (-1 != userId);

        if (query4All) {
            selection.append("userId").append("=?");
            argList.add(String.valueOf(userId));
        }

        // 类型3表示同时查询类型1和类型2的消息
        if (3 == type) {
            // The parentheses keep the OR under the user clause. userId 5 with type 3 gives
            // "userId=? AND ( type = ? OR type = ? ) " with args 5, 1, 2. Without them SQL would
            // read it as (userId=5 AND type=1) OR type=2.
            if (query4All) {
                selection.append(" AND ( ");
            }
            selection.append("type").append(" = ? OR ").append(
                    "type").append(" = ?");
            argList.add(String.valueOf(1));
            argList.add(String.valueOf(2));
            if (query4All) {
                selection.append(" ) ");
            }
        } else {
            // Any other type value is matched literally. For example, userId -1 with type 2 gives
            // "type = ?" with the single arg 2.
            if (query4All) {
                selection.append(" AND ( ");
            }
            selection.append("type").append(" = ?");
            argList.add(String.valueOf(type));
            if (query4All) {
                selection.append(" ) ");
            }
        }

        // Rows come back ordered by op_time DESC, so onMessage sees the newest message first.
        final Cursor cursor = context.getContentResolver().query(MessageContract.CONTENT_URI,
                null, selection.toString(), (String[]) argList.toArray(new String[] {}),
                "op_time DESC");

        int result;
        if (null == cursor) {
            result = 61;
        } else {
            result = 0;
            // An empty cursor sets 61, and the loop below then runs zero times, so 61 is what gets
            // returned.
            if (0 == cursor.getCount()) {
                // 没有数据
                result = 61;
            }

            try {
                final int indexId = cursor.getColumnIndexOrThrow(BaseColumns._ID);
                final int indexTitle = cursor.getColumnIndexOrThrow("title");
                final int indexContent = cursor
                        .getColumnIndexOrThrow("content");
                final int indexType = cursor.getColumnIndexOrThrow("type");
                final int indexFlag = cursor.getColumnIndexOrThrow("flag");
                final int indexOpTime = cursor.getColumnIndexOrThrow("op_time");
                final int indexUserId = cursor.getColumnIndexOrThrow("userId");
                final int indexPkg = cursor.getColumnIndexOrThrow("pkg");
                while (cursor.moveToNext()) {
                    // 按标志过滤消息
                    final int msgFlag = cursor.getInt(indexFlag);
                    // A row is kept when its flag shares at least one bit with the requested flag.
                    // msgFlag 6 & flag 2 = 2 keeps the row, while msgFlag 4 & flag 2 = 0 skips it.
                    // Flag 0 skips every row.
                    if (0 == (msgFlag & flag)) {
                        continue;
                    }

                    final long id = cursor.getLong(indexId);
                    final String title = cursor.getString(indexTitle);
                    final String content = cursor.getString(indexContent);
                    final int msgType = cursor.getInt(indexType);
                    final long opTime = cursor.getLong(indexOpTime);
                    final long userIdOfMsg = cursor.getLong(indexUserId);
                    final String pkg = cursor.getString(indexPkg);

                    final Message2 message = new Message2(id, title, content, msgType, msgFlag,
                            opTime, userIdOfMsg, pkg);
                    // Returning false stops the walk right after this message and changes the
                    // result to 8, even though earlier messages were already delivered.
                    final boolean processResult = callback.onMessage(message);
                    if (!processResult) {
                        result = 8;
                        break;
                    }
                }
            } catch (final Exception e) {
                // Catches a missing column from getColumnIndexOrThrow and any exception thrown by
                // onMessage. The finally block still closes the cursor.
                result = 42;
            } finally {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * 插入消息
     */
    private void insertMessage(final String title, final String content, final int type,
            final int flag, final long opTime, final long userId, final String pkg) {
        final ContentResolver resolver = context.getContentResolver();
        final Uri uri = MessageContract.CONTENT_URI;
        final ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("content", content);
        values.put("type", type);
        values.put("flag", flag);
        values.put("op_time", opTime);
        values.put("userId", userId);
        values.put("pkg", pkg);
        resolver.insert(uri, values);
    }

    /**
     * 根据消息类型删除消息
     */
    private int deleteMessagesByType(final long userId, final int type) {
        final List<String> argList = new ArrayList<String>();
        final StringBuilder selection = new StringBuilder();
        // Uses the same selection rules as the query path. Type 3 deletes both types 1 and 2 for
        // the user, and userId -1 deletes them for all users.
        final boolean query4All = (-1 != userId);

        if (query4All) {
            selection.append("userId").append("=?");
            argList.add(String.valueOf(userId));
        }

        // 类型3表示同时删除类型1和类型2的消息
        if (3 == type) {
            if (query4All) {
                selection.append(" AND ( ");
            }
            selection.append("type").append(" = ? OR ").append(
                    "type").append(" = ?");
            argList.add(String.valueOf(1));
            argList.add(String.valueOf(2));
            if (query4All) {
                selection.append(" ) ");
            }
        } else {
            if (query4All) {
                selection.append(" AND ( ");
            }
            selection.append("type").append(" = ?");
            argList.add(String.valueOf(type));
            if (query4All) {
                selection.append(" ) ");
            }
        }
        final int deleteRows = context.getContentResolver().delete(
                MessageContract.CONTENT_URI,
                selection.toString(),
                argList.toArray(new String[] {}));
        // Returns 8 when no row matched and 0 when one or more rows were deleted.
        return (deleteRows <= 0) ? 8 : 0;
    }

    /**
     * 根据消息ID删除消息
     */
    private int deleteMessageById(final long messageId) {
        final int deleteRows = context.getContentResolver().delete(
                MessageContract.CONTENT_URI,
                BaseColumns._ID + "=?", new String[] {
                    String.valueOf(messageId)
                });
        // Only exactly one deleted row gives 0. A missing id gives 8.
        return (1 != deleteRows) ? 8 : 0;
    }

    /**
     * 根据消息ID，设置消息的标志字段
     */
    private int setMessageFlag(final long messageId, final int flag) {
        final ContentResolver resolver = context.getContentResolver();
        final Uri uri = MessageContract.CONTENT_URI;
        final StringBuilder selection = new StringBuilder();
        selection.append(BaseColumns._ID).append("=?");

        final ContentValues values = new ContentValues();
        values.put("flag", flag);
        final int updateRows = resolver.update(uri, values, selection.toString(), new String[] {
            String.valueOf(messageId)
        });

        // Returns 0 only when exactly one row was updated. An unknown id gives 8.
        return (1 != updateRows) ? 8 : 0;
    }

    /**
     * 查询通知设置
     */
    private HashMap<String, Object> queryNotificationSetting(final int notificationType) {
        // The selection filters on notification_type alone. If several rows share a type, only the
        // first one returned is read.
        final Cursor cursor = context.getContentResolver().query(
                NotificationSettingContract.CONTENT_URI, null,
                "notification_type = ?",
                new String[] {
                    String.valueOf(notificationType)
                }, null);
        // The result stays null only when the provider returns no cursor. An empty map means no
        // row for this type, and callers treat both cases as absent.
        HashMap<String, Object> result = null;
        if (null != cursor) {
            try {
                result = new HashMap<String, Object>();
                if (cursor.moveToFirst()) {
                    // Columns are read by position under a null projection, so this relies on the
                    // provider returning the id, type and enable columns in that order.
                    final long id = cursor.getLong(0);
                    final int type = cursor.getInt(1);
                    final int enable = cursor.getInt(2);
                    result.put(BaseColumns._ID, id);
                    result.put("notification_type", type);
                    result.put("notification_enable", enable);
                }
            } finally {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * 插入通知设置
     */
    private void insertNotificationSetting(final int type, final int enable) {
        final ContentResolver resolver = context.getContentResolver();
        final Uri uri = NotificationSettingContract.CONTENT_URI;
        final ContentValues values = new ContentValues();
        values.put("notification_type", type);
        values.put("notification_enable", enable);
        resolver.insert(uri, values);
    }

    /**
     * 更新通知设置
     */
    private void updateNotificationSetting(final long id, final int type, final int enable) {
        final ContentResolver resolver = context.getContentResolver();
        final Uri uri = NotificationSettingContract.CONTENT_URI;
        final StringBuilder selection = new StringBuilder();
        selection.append(BaseColumns._ID).append("=?");
        // Matching on both id and type means the update applies only if the row that was found
        // still has this type.
        selection.append(" AND ").append("notification_type")
                .append("=?");
        final ContentValues values = new ContentValues();
        values.put("notification_enable", enable);
        resolver.update(uri, values, selection.toString(), new String[] {
                String.valueOf(id), String.valueOf(type)
        });
    }
}
