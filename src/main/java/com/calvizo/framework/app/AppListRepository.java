/*
 * Contract for an app list store that is loaded once and then supports searching, adding and
 * removing apps and mapping titles and category ids to sort keys and labels.
 */
package com.calvizo.framework.app;

import com.calvizo.launcher.data.AppInfo;

import java.util.ArrayList;

public interface AppListRepository {

    ArrayList<AppInfo> getVisibleApps();

    void loadApps(ArrayList<AppInfo> data);

    boolean isLoaded();

    ArrayList<AppInfo> searchApps(String[] labels);

    AppInfo addApp(String packageName);

    AppInfo removeApp(String title);

    int getSortKey(String title);

    String getLabel(int categoryId);

    AppInfo findAppByKey(String title, int cId);

}
