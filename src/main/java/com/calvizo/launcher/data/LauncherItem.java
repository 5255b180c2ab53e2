package com.calvizo.launcher.data;

import android.content.Intent;

/**
 * A row of the favorites table: a shortcut or a folder placed in a container (-100 desktop,
 * -101 hotseat, or a folder id) on a screen and cell.
 */
public class LauncherItem extends ItemInfo {

    public long id = -1;
    public long container = -1;
    public long screen = -1;
    public int cellX = -1;
    public int cellY = -1;
    // 0 app shortcut, 2 folder
    public int itemType;
    public Intent intent;
    public CharSequence title;

    public LauncherItem() {
    }

    public LauncherItem(AppInfo appInfo) {
        this.intent = appInfo.intent;
        this.title = appInfo.title;
    }
}
