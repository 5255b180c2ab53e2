package com.calvizo.launcher.service.message;

import com.calvizo.framework.lifecycle.ServiceManager;
import com.calvizo.framework.notification.MessageManager;
import com.calvizo.launcher.service.IMessageRemoteService;

import java.lang.ref.WeakReference;

/**
 * The binder MessageService hands to its clients: it answers from the message service (id 10).
 */
public class MessageRemoteService extends IMessageRemoteService.Stub {

    private final WeakReference<ServiceManager> mContext;

    public MessageRemoteService(ServiceManager context) {
        mContext = new WeakReference<>(context);
    }

    /**
     * The unread (flag 64) messages of both types (3) over all users (-1).
     */
    @Override
    public int getNewestMessageCount() {
        return getMessageManager().countMessages(-1L, 3, 64);
    }

    public MessageManager getMessageManager() {
        return (MessageManager) mContext.get().getService(10);
    }
}
