/*
 * Intent-driven service that also exposes a MessageRemoteService binder. Each queued intent
 * selects an AsyncMessageManager call through its int "action" extra: 1 posts a message, 2 deletes
 * one message by id, and 3 deletes messages of a type for a user. initialize sets both fields, so
 * it must run before intents are handled or the service is bound.
 */
package com.calvizo.launcher.service;

import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.calvizo.framework.notification.AsyncMessageManager;
import com.calvizo.framework.service.QueuedIntentService;
import com.calvizo.launcher.service.message.MessageRemoteService;

public class MessageService extends QueuedIntentService {

    private AsyncMessageManager messageManager;

    private MessageRemoteService messageRemoteService;

    @Override
    public void initialize() {
        super.initialize();
        // Slot 10 of the service manager is cast to AsyncMessageManager, and every action handler
        // uses it.
        messageManager = (AsyncMessageManager) getServiceManager().getService(10);
        messageRemoteService = new MessageRemoteService(getServiceManager());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messageRemoteService;
    }

    @Override
    protected void handleIntent(final Intent intent) {
        // A missing "action" extra reads as 0 and falls to the default branch, so the intent is
        // ignored.
        int action = intent.getIntExtra("action", 0);
        switch (action) {
            case 1:
                dispatchIntent(intent);
                break;

            case 2:
                enqueue(intent);
                break;

            case 3:
                clearNotifications(intent);
                break;

            default:
                break;
        }
    }

    // ********************* actions *********************** //

    private void dispatchIntent(final Intent intent) {
        String _title = intent.getStringExtra("title");
        String content = intent.getStringExtra("content");
        int type = intent.getIntExtra("type", 0);
        // Each required extra is compared with its default and the intent is silently dropped on a
        // match. Example: type 4, flag 1 and no "userId" reads -1 and returns before posting.
        // Title and content are not checked, so they may be null.
        if (type == 0) return;
        int flag = intent.getIntExtra("flag", 0);
        if (flag == 0) return;
        long userID = intent.getLongExtra("userId", -1L);
        if (userID == -1L) return;
        String pkg = intent.getStringExtra("pkg");
        if (TextUtils.isEmpty(pkg)) return;

        messageManager.postMessage(_title, content, type, flag, userID, pkg);
    }

    private void enqueue(final Intent intent) {
        long msgId = intent.getLongExtra("id", -1L);
        // A missing id reads as -1 and nothing is deleted.
        if (msgId == -1L) return;

        messageManager.deleteMessage(msgId);
    }

    private void clearNotifications(final Intent intent) {
        int type = intent.getIntExtra("type", 0);
        if (type == 0) return;
        // Unlike the post path, userId is not checked, so a missing extra passes -1 to
        // deleteMessages, and the third argument is always null.
        long userID = intent.getLongExtra("userId", -1L);
        messageManager.deleteMessages(userID, type, null);
    }

}
