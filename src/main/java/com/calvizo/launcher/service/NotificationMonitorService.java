/*
 * Copies the title and text of each posted notification, with the posting package, into the
 * message manager under the current user. The lifecycle callbacks announce the service's state to
 * the launcher. Services are looked up by number in the application's ServiceManager: 2 gives the
 * user manager and 10 the message manager.
 */
package com.calvizo.launcher.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.calvizo.framework.lifecycle.BaseApplication;
import com.calvizo.framework.lifecycle.ServiceManager;
import com.calvizo.framework.notification.MessageManager;
import com.calvizo.framework.user.UserManager2;
import com.calvizo.launcher.data.UserInfo;

/**
 * The notification listener the message box asks access for. It tells the launcher of its state
 * with the NOTIFICATION_SERVICE_CREATE / CONNECTED / DESTROY broadcasts, and keeps each posted
 * notification as an unread (64) type-1 message of the current space.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class NotificationMonitorService extends NotificationListenerService {

    @Override
    public void onCreate() {
        super.onCreate();
        sendStateBroadcast("com.calvizo.launcher.action.NOTIFICATION_SERVICE_CREATE");
    }

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        sendStateBroadcast("com.calvizo.launcher.action.NOTIFICATION_SERVICE_CONNECTED");
    }

    @Override
    public void onDestroy() {
        // The destroy broadcast goes out before super.onDestroy(), while the service is still
        // running.
        sendStateBroadcast("com.calvizo.launcher.action.NOTIFICATION_SERVICE_DESTROY");
        super.onDestroy();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        Notification notification = sbn.getNotification();
        String title = null;
        String content = null;
        Bundle extras = notification.extras;
        // When extras is null, title and content stay null and the message is still posted with
        // them.
        if (extras != null) {
            CharSequence t = extras.getCharSequence(Notification.EXTRA_TITLE);
            CharSequence c = extras.getCharSequence(Notification.EXTRA_TEXT);
            // A CharSequence here may carry styling; toString keeps only its characters.
            title = t == null ? null : t.toString();
            content = c == null ? null : c.toString();
        }
        ServiceManager services = ((BaseApplication) getApplication()).getServiceManager();
        // getCurrentUser's result is used without a check, so a current user must exist whenever a
        // notification arrives.
        UserInfo user = ((UserManager2) services.getService(2)).getCurrentUser();
        ((MessageManager) services.getService(10)).postMessage(title, content, 1, 64, user.id,
                sbn.getPackageName());
    }

    private void sendStateBroadcast(String action) {
        Intent intent = new Intent(action);
        intent.addCategory("com.calvizo.launcher.category.NOTIFICATION_SERVICE");
        // setPackage limits delivery to this app's own receivers, and the category lets them
        // filter for these state broadcasts.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }
}
