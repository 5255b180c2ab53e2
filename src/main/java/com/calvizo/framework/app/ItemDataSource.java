package com.calvizo.framework.app;

import com.calvizo.launcher.data.AppInfo;
import com.calvizo.launcher.data.UserInfo;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * What the item sources read about a user while they lay out the user's screens.
 */
public interface ItemDataSource {

    /**
     * The apps to be placed in category folders for the user.
     */
    HashSet<AppInfo> getApps(UserInfo userInfo);

    /**
     * The id of the next screen to fill for the user; addScreen also registers it for the user.
     */
    long nextScreenId(UserInfo userInfo, boolean addScreen);

    /**
     * The apps that must not be placed on the user's screens, or null when there are none.
     */
    ArrayList<AppInfo> getUnpinnedApps(UserInfo userInfo);
}
