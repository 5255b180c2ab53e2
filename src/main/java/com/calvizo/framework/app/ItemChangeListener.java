/*
 * Callback interface through which progress, item and package changes, folder, time, label and
 * search updates, stats timing, and requests to show or hide app icon renderers with a title and
 * row count reach a listener.
 */
package com.calvizo.framework.app;

import com.calvizo.launcher.data.AppIconRenderer;
import com.calvizo.launcher.data.ItemInfo;

import java.util.ArrayList;

public interface ItemChangeListener {

    void onProgress(int p);

    void onItemAdded(ItemInfo item);

    void onItemRemoved(ItemInfo item);

    void onPackageInstalled(String packageName);

    void onPackageChanged(String packageName);

    void onRefresh();

    void onAppProtectComplete();

    void onFolderChanged(String title);

    void onTimeChanged(long time);

    void onLabelChanged(String title);

    void onSearchChanged(String label);

    void onStatsUpdated(boolean allstats, long starttime, long consumingTime);

    void showItems(ArrayList<AppIconRenderer> appInfos,  CharSequence title, int rowCount);

    void showItem(AppIconRenderer item, CharSequence title, int rowCount);

    void hideItem(AppIconRenderer item, CharSequence title, int tag);
}
