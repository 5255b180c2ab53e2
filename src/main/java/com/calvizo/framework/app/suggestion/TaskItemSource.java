/*
 * Offers a four-pick primary layout with no history-based picks, plus the four-category secondary
 * layout. Every pick goes through addItem in call order, and the list is then saved with
 * addUnpinnedItems. Extra items are not offered.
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

public class TaskItemSource extends BaseItemSource implements ItemSource {

    public TaskItemSource(Context context, ItemDataSource dataSource, AppLaunchHelper intentResolver,
                          ShortcutProvider shortcutProvider, AppListRepository appListRepository, WidgetProvider widgetHelper,
                          HistoryTracker historyTracker, CategoryManager labelResolver) {
        super(context, dataSource, intentResolver, shortcutProvider, appListRepository, widgetHelper, historyTracker,
                labelResolver);
    }

    @Override
    public ArrayList<LauncherItem> getPrimaryItems(UserInfo userInfo, long screen) {
        ArrayList<LauncherItem> itemsAdded = new ArrayList<LauncherItem>();
        // On a fresh instance the four picks fill exactly the hotseat cells addItem uses for its
        // first four slots, 0, 1, 3 and 4; a null pick moves the later ones one slot earlier.
        Intent intent = iconLoader.getIntent(3);
        if (intent != null) {
            addItem(screen, intent, itemsAdded);
        }

        intent = iconLoader.getIntent(11);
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
        addUnpinnedItems(userInfo, itemsAdded);
        return itemsAdded;
    }

    @Override
    public ArrayList<LauncherItem> getSecondaryItems(UserInfo userInfo, long screen) {
        ArrayList<LauncherItem> itemsAdded = new ArrayList<LauncherItem>();
        // If all four primary picks were placed first on this instance, these start at itemCount
        // 4, in desktop row 2.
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
        // Callers must handle null rather than an empty list.
        return null;
    }
}
