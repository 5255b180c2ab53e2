/*
 * Turns changes to the launcher's spaces into named usage events, with their values carried in a
 * Bundle and every one passed to CrashReporter.logEvent. The reporter singleton is created in
 * initialize, so that must run before reports can reach the app-events logger.
 */
package com.calvizo.framework.analytics;

import android.content.Context;
import android.os.Bundle;

import com.calvizo.framework.lifecycle.BaseService;

/**
 * Service 7: reports what happens to the launcher's spaces and home screens (users added and
 * removed, apps put into folders, shortcuts placed, the first launch) as usage events.
 */
public class LauncherReportClient extends BaseService {

    public LauncherReportClient(Context context) {
        super(context);
    }

    @Override
    public void initialize() {
        super.initialize();
        // Until the reporter exists, logEvent writes only to the local log; init creates it once
        // from the application context.
        CrashReporter.init(context);
    }

    public void reportUserAdded(long id, int role, String name) {
        reportUser("launcher_user_added", id, role, name);
    }

    public void reportUserRemoved(long id, int role, String name) {
        reportUser("launcher_user_removed", id, role, name);
    }

    /**
     * The added and removed reports share this, so both events carry the same user_id, role and
     * name keys.
     */
    private static void reportUser(String event, long id, int role, String name) {
        Bundle params = new Bundle();
        params.putLong("user_id", id);
        params.putInt("role", role);
        params.putString("name", name);
        CrashReporter.logEvent(event, params);
    }

    public void reportFolderApp(long userId, String packageName, CharSequence title) {
        Bundle params = new Bundle();
        params.putLong("user_id", userId);
        params.putString("package", packageName);
        // A null title is stored as a null value instead of calling toString on null.
        params.putString("title", title == null ? null : title.toString());
        CrashReporter.logEvent("launcher_folder_app", params);
    }

    public void reportShortcut(long userId, String packageName, String title, String label,
                               int duration, String intentUri) {
        Bundle params = new Bundle();
        params.putLong("user_id", userId);
        params.putString("package", packageName);
        params.putString("title", title);
        params.putString("label", label);
        params.putInt("duration", duration);
        params.putString("intent", intentUri);
        CrashReporter.logEvent("launcher_shortcut", params);
    }

    public void reportFirstLaunch() {
        CrashReporter.logEvent("launcher_first_launch");
    }
}
