/*
 * Contract for consumers of Android Messages: shouldHandle filters by code and onMessage processes
 * one message.
 */
package com.calvizo.launcher.ui.privacy;

import android.os.Message;

public interface MessageCallback {
    boolean onMessage(Message msg);

    boolean shouldHandle(int what);
}
