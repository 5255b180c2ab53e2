/*
 * Callbacks a message row list uses to fill a row and remove one.
 */
package com.calvizo.launcher.ui.message;

import com.calvizo.framework.notification.Message2;

public interface MessageListener {
    void bindMessage(AppMessageView itemView, Message2 message);

    void removeNotification(int idx);

}
