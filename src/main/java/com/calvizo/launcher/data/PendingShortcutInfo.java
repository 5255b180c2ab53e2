package com.calvizo.launcher.data;

import android.content.pm.ActivityInfo;

/**
 * A shortcut activity picked from the widget list that is not placed yet.
 */
public class PendingShortcutInfo extends ItemInfo {

    public final ActivityInfo activityInfo;

    public PendingShortcutInfo(ActivityInfo activityInfo) {
        this.activityInfo = activityInfo;
    }
}
