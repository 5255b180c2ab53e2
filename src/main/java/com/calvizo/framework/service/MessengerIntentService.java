/*
 * Turns each queued intent into a three-part call to the subclass: the intent's action, its extras
 * bundle, and the Messenger stored under the "message" extra.
 */
package com.calvizo.framework.service;

import android.content.Intent;
import android.os.Bundle;
import android.os.Messenger;

public abstract class MessengerIntentService extends QueuedIntentService {

    @Override
    protected void handleIntent(Intent intent) {
        // Either argument can be null, since an intent may carry no extras and no "message" extra.
        handleMessage(intent.getAction(),
                intent.getExtras(),
                (Messenger) intent.getParcelableExtra("message"));
    }

    /**
     * 处理消息
     */
    protected abstract void handleMessage(String action,
                                          Bundle args,
                                          Messenger message);
}
