/*
 * Reads and counts launcher messages from the message content provider on the calling thread,
 * looks up per-type notification settings, and hands new messages to the launcher message service
 * by Intent instead of writing them itself. The query and the count share one selection scheme: an
 * optional userId clause, left out for -1, joined to a type clause in which 3 expands to types 1
 * or 2. A bitwise flag filter is then applied row by row in Java. dispose stops the same service
 * that postMessage starts, using the same Intent action, category and package.
 */
package com.calvizo.framework.notification;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.calvizo.framework.lifecycle.BaseService;
import com.calvizo.launcher.provider.MessageContract;
import com.calvizo.launcher.provider.NotificationSettingContract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 消息管理类，负责消息的读取、保存等。
 */
public class MessageManager extends BaseService implements MessageQuery {
    /**
     * Constructor
     */
    public MessageManager(final Context context) {
        super(context);
    }

    @Override
    public void dispose() {
        super.dispose();

        // Uses the same action, category and package as postMessage, so the stop reaches the
        // service that posting starts.
        stopMessageService();
    }

    /**
     * Runs on the calling thread and passes each matching row to callback.onMessage, newest first.
     * Only onMessage is called here, never onQueryStart or onQueryResult. If reading throws, the walk ends,
     * the cursor is still closed by finally, and nothing is reported.
     */
    @Override
    public void queryMessages(final long userId, final int type, final int flag,
            final MessageCallback callback) {
        final List<String> argList = new ArrayList<String>();
        final StringBuilder selection = new StringBuilder();
        // This is true when a specific user is given. -1 skips the user clause and matches all
        // users.
        final boolean query4All = (-1 != userId);

        if (query4All) {
            selection.append("userId").append("=?");
            argList.add(String.valueOf(userId));
        }

        // 类型3表示同时查询类型1和类型2的消息
        if (3 == type) {
            // For example, userId 5 with type 3 gives "userId=? AND ( type = ? OR type = ? ) "
            // with args 5, 1, 2. The parentheses stop the OR from escaping the user clause.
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

        final Cursor cursor = context.getContentResolver().query(MessageContract.CONTENT_URI,
                null, selection.toString(), (String[]) argList.toArray(new String[] {}),
                "op_time DESC");

        if (null != cursor) {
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
                    // A row is kept when its flag shares a bit with the requested flag. For
                    // example, msgFlag 3 & flag 2 = 2 keeps the row. Flag 0 skips every row.
                    if (0 == (msgFlag & flag)) {
                        continue;
                    }

                    final long msgId = cursor.getLong(indexId);
                    final String title = cursor.getString(indexTitle);
                    final String content = cursor.getString(indexContent);
                    final int msgType = cursor.getInt(indexType);
                    final long opTime = cursor.getLong(indexOpTime);
                    final long userIdOfMsg = cursor.getLong(indexUserId);
                    final String pkg = cursor.getString(indexPkg);

                    final Message2 message = new Message2(msgId, title, content, msgType, msgFlag,
                            opTime, userIdOfMsg, pkg);
                    // false ends the walk after this message, and the caller gets no signal that
                    // it stopped early.
                    final boolean result = callback.onMessage(message);
                    if (!result) {
                        break;
                    }
                }
            } catch (final Exception e) {
                return;
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * Counts with the same user/type selection and flag test as queryMessages but reads only the
     * flag column. For example, rows with flags 1, 2 and 3 counted with flag 1 give 2. A null
     * cursor also gives 0.
     */
    public int countMessages(final long userId, final int type, final int flag) {
        final List<String> argList = new ArrayList<String>();
        final StringBuilder selection = new StringBuilder();
        final boolean query4All = (-1 != userId);

        if (query4All) {
            selection.append("userId").append("=?");
            argList.add(String.valueOf(userId));
        }

        // 类型3表示同时查询类型1和类型2的消息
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

        // The flag test is not part of the selection, so every row matching the user and type is
        // fetched and filtered in the loop below.
        final Cursor cursor = context.getContentResolver().query(MessageContract.CONTENT_URI,
                null, selection.toString(), (String[]) argList.toArray(new String[argList.size()]),
                "op_time DESC");
        int result = 0;
        if (null != cursor) {
            final int indexFlag = cursor.getColumnIndexOrThrow("flag");
            try {
                while (cursor.moveToNext()) {
                    // 按标志过滤消息
                    final int msgFlag = cursor.getInt(indexFlag);
                    if (0 == (msgFlag & flag)) {
                        continue;
                    }
                    result++;
                }
            } finally {
                cursor.close();
            }
        }

        return result;
    }

    public void postMessage(final String title, final String content, final int type,
            final int flag, final long userId, final String pkg) {
        // The service receives action extra 1 together with the message fields. No op_time is sent
        // from here.
        final Intent intent = new Intent("com.calvizo.launcher.action.LAUNCHER_MESSAGE_SERVICE");
        intent.addCategory("com.calvizo.launcher.category.APP_LAUNCHER");
        // Restricts the Intent to this app's own package, because the platform rejects starting a
        // service with an implicit Intent.
        intent.setPackage(context.getPackageName());
        intent.putExtra("action", 1);
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        intent.putExtra("type", type);
        intent.putExtra("flag", flag);
        intent.putExtra("userId", userId);
        intent.putExtra("pkg", pkg);
        context.startService(intent);
    }

    /**
     * A type with no stored row, or a provider that returns no cursor, counts as enabled. Only a
     * stored value of 1 counts as on.
     */
    public boolean isNotificationEnabled(final int type) {
        final HashMap<String, Object> params = queryNotificationSetting(type);
        if (null == params || params.isEmpty()) {
            return true;
        } else {
            final int enable = (Integer) params
                    .get("notification_enable");
            return (1 == enable);
        }
    }

    private void stopMessageService() {
        final Intent intent = new Intent("com.calvizo.launcher.action.LAUNCHER_MESSAGE_SERVICE");
        intent.addCategory("com.calvizo.launcher.category.APP_LAUNCHER");
        intent.setPackage(context.getPackageName());
        context.stopService(intent);
    }

    /**
     * 查询通知设置
     */
    private HashMap<String, Object> queryNotificationSetting(final int notificationType) {
        // Filters on notification_type only and reads only the first row returned.
        final Cursor cursor = context.getContentResolver().query(
                NotificationSettingContract.CONTENT_URI, null,
                "notification_type = ?",
                new String[] {
                    String.valueOf(notificationType)
                }, null);
        // null means the provider returned no cursor, and an empty map means no row for this type.
        // isNotificationEnabled treats both as enabled.
        HashMap<String, Object> result = null;
        if (null != cursor) {
            try {
                result = new HashMap<String, Object>();
                if (cursor.moveToFirst()) {
                    // Columns are read by position under a null projection, so the provider's
                    // column order must be id, type, enable.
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
}
