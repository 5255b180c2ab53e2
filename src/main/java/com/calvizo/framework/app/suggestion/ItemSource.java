package com.calvizo.framework.app.suggestion;

import com.calvizo.launcher.data.LauncherItem;
import com.calvizo.launcher.data.UserInfo;

import java.util.ArrayList;

/**
 * Each method returns the items placed for one screen. Implementations may return null from
 * getExtraItems.
 */
public interface ItemSource {
    public ArrayList<LauncherItem> getPrimaryItems(UserInfo userInfo, long screen);
    public ArrayList<LauncherItem> getSecondaryItems(UserInfo userInfo, long screen);
    public ArrayList<LauncherItem> getExtraItems(UserInfo userInfo, long screen);
}
