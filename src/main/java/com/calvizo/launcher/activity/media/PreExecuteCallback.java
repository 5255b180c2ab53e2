/*
 * Callback run before asynchronous work, used here to show progress dialogs.
 */
package com.calvizo.launcher.activity.media;

public interface PreExecuteCallback {
    void onPreExecute();
}
