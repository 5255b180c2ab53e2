package com.calvizo.framework.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Forwards the app-service broadcasts (category APP_SERVICE) and the privacy broadcasts to the
 * ItemChangeListener. The package travels in the "pkg" extra.
 */
public final class AppEventReceiver extends BroadcastReceiver {

    private final ItemChangeListener listener;

    public AppEventReceiver(ItemChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Unknown actions and a missing listener are ignored.
        if (listener == null || action == null)
            return;
        String pkg = intent.getStringExtra("pkg");
        if (action.equals("com.calvizo.launcher.action.APP_CONCEAL"))
            listener.onPackageChanged(pkg);
        else if (action.equals("com.calvizo.launcher.action.APP_WIDGET_ADD"))
            listener.onFolderChanged(pkg);
        else if (action.equals("com.calvizo.launcher.action.RECENT_APP_CLICKED"))
            // launches the app and records the launch
            listener.onLabelChanged(pkg);
        else if (action.equals("com.calvizo.launcher.action.RECENT_APP_LONG_CLICKED"))
            // opens the app's details page
            listener.onSearchChanged(pkg);
        else if (action.equals("com.calvizo.launcher.action.RECENT_APP_CLEARED"))
            listener.onStatsUpdated(intent.getBooleanExtra("memory_clear_status", false),
                    intent.getLongExtra("memory_clear_size", 0L),
                    intent.getLongExtra("memory_total_size", 0L));
        else if (action.equals("privacy_detection_complete"))
            listener.onRefresh();
        else if (action.equals("action_app_project_complete"))
            listener.onAppProtectComplete();
        else if (action.equals("action_privacy_update_icon"))
            listener.onProgress(intent.getIntExtra("key_risk_num", 0));
    }
}
