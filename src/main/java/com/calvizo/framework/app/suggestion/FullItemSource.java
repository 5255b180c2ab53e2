/*
 * Builds a primary layout of two icon-loader picks, two history picks and four more icon-loader
 * picks, each placed by addItem in call order and then saved through addUnpinnedItems. The first
 * history pick is blacklisted before the second lookup, so it is skipped when the same Intent
 * object leads the second result. The secondary list holds up to four category intents that
 * resolve to an activity. Extra items are not offered.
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

public class FullItemSource extends BaseItemSource implements ItemSource {

    public FullItemSource(Context context, ItemDataSource dataSource, AppLaunchHelper intentResolver,
                          ShortcutProvider shortcutProvider, AppListRepository appListRepository, WidgetProvider widgetHelper,
                          HistoryTracker historyTracker, CategoryManager labelResolver) {
        super(context, dataSource, intentResolver, shortcutProvider, appListRepository, widgetHelper, historyTracker,
                labelResolver);
    }

    @Override
    public ArrayList<LauncherItem> getPrimaryItems(UserInfo userInfo, long screen) {
        ArrayList<LauncherItem> itemsAdded = new ArrayList<LauncherItem>();
        // Holds intents already picked from history so that the later lookup can pass over them.
        ArrayList<Intent> blacklist = new ArrayList<Intent>();
        Intent intent = iconLoader.getIntent(3);
        if (intent != null) {
            addItem(screen, intent, itemsAdded);
        }
        intent = iconLoader.getIntent(11);
        if (intent != null) {
            addItem(screen, intent, itemsAdded);
        }

        intent = findNextIntent(blacklist, 4096);
        if (intent != null) {
            addItem(screen, intent, itemsAdded);
            // The blacklist matches by object identity, so this pick is skipped only if the next
            // search returns this same Intent instance at its head.
            blacklist.add(intent);
        }

        // With all eight picks present on a fresh instance with hotseatSize 5 and columnCount 4,
        // they fill hotseat cells 0, 1, 3 and 4 and row 2 cells 0 to 3, so a secondary list built
        // next on this instance starts in row 3.
        intent = findNextIntent(blacklist, 32768);
        if (intent != null) {
            addItem(screen, intent, itemsAdded);
        }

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
        int[] categories = new int[] {7, 8, 6, 2};
        for (int i = 0; i < categories.length; i++) {
            Intent intent = iconLoader.getIntent(categories[i]);
            // A missing or unresolvable category intent is skipped without using up a slot.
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
        // Callers must handle null rather than an empty list.
        return null;
    }
}
