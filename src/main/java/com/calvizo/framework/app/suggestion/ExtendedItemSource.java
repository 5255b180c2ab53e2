/*
 * Builds a seven-pick primary layout, six picks from the icon loader and one from usage history,
 * plus a four-category secondary layout. Each non-null intent is placed through addItem in call
 * order, and the list is then saved by addUnpinnedItems. Extra items are not offered.
 */
package com.calvizo.framework.app.suggestion;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.calvizo.framework.app.AppLaunchHelper;
import com.calvizo.framework.app.AppListRepository;
import com.calvizo.framework.app.HistoryTracker;
import com.calvizo.framework.app.ItemDataSource;
import com.calvizo.framework.app.WidgetProvider;
import com.calvizo.framework.app.category.CategoryManager;
import com.calvizo.framework.app.shortcut.ShortcutProvider;
import com.calvizo.launcher.data.LauncherItem;
import com.calvizo.launcher.data.UserInfo;

import java.util.ArrayList;

public class ExtendedItemSource extends BaseItemSource implements ItemSource {

    public ExtendedItemSource(Context context, ItemDataSource dataSource, AppLaunchHelper intentResolver,
                              ShortcutProvider shortcutProvider, AppListRepository appListRepository, WidgetProvider widgetHelper,
                              HistoryTracker historyTracker, CategoryManager priorityAssigner) {
        // The CategoryManager passed here is kept by the base class as its label resolver.
        super(context, dataSource, intentResolver, shortcutProvider, appListRepository, widgetHelper, historyTracker,
                priorityAssigner);
    }

    @Override
    public ArrayList<LauncherItem> getPrimaryItems(UserInfo userInfo, long screen) {

        ArrayList<LauncherItem> itemsAdded = new ArrayList<LauncherItem>();
        ArrayList<Intent> blacklist = new ArrayList<Intent>();
        Intent intent = iconLoader.getIntent(3);
        if (intent != null) {
            addItem(screen, intent, itemsAdded);
        }
        intent = iconLoader.getIntent(11);
        if (intent != null) {
            addItem(screen, intent, itemsAdded);
        }

        // Nothing is ever added to the blacklist in this class, so this returns the first app
        // matched by the history for category 4096, or null.
        intent = findNextIntent(blacklist, 4096);
        if (intent != null) {
            addItem(screen, intent, itemsAdded);
        }

        // On a fresh instance with hotseatSize 5 and columnCount 4, the seven picks take hotseat
        // cells 0, 1, 3 and 4, then row 2 cells 0 to 2; a null pick moves every later pick one
        // slot earlier.
        intent = iconLoader.getIntent(10);
        if (intent != null) {
            addItem(screen, intent, itemsAdded);
        }

        intent = iconLoader.getIntent(5);
        if (intent != null) {
            addItem(screen, intent, itemsAdded);
        }

        intent = iconLoader.getIntent(4);
        if (intent != null) {
            addItem(screen, intent, itemsAdded);
        }

        intent = iconLoader.getIntent(9);
        if (intent != null) {
            addItem(screen, intent, itemsAdded);
        }

        addUnpinnedItems(userInfo, itemsAdded);
        return itemsAdded;
    }

    @Override
    public ArrayList<LauncherItem> getSecondaryItems(UserInfo userInfo, long screen) {
        ArrayList<LauncherItem> itemsAdded = new ArrayList<LauncherItem>();
        // Category 8 takes the place of the 3 used by the compact source; intents that do not
        // resolve take no slot.
        int[] categories = new int[] {7, 8, 6, 2};
        for (int i = 0; i < categories.length; i++) {
            Intent intent = iconLoader.getIntent(categories[i]);
            if (intent != null && intentResolver.resolveActivityInfo(intent, PackageManager
                    .GET_ACTIVITIES) != null) {
                addItem(screen, intent, itemsAdded);
            }
        }
        addUnpinnedItems(userInfo, itemsAdded);
        return itemsAdded;
    }

    @Override
    public ArrayList<LauncherItem> getExtraItems(UserInfo userInfo, long screen) {
        // Callers get null, not an empty list.
        return null;
    }
}
