/*
 * Puts a widget-provider intent ahead of the full primary sequence, and is the only source here
 * that returns extra items. Primary and secondary lists go through addItem's numbered slots and
 * are saved by addUnpinnedItems. Extra items skip those slots: addFixedItem places widget-provider
 * intents along desktop row 3 using its own cellIndex. Both counters persist on the instance, so
 * repeated calls keep advancing.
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
import com.calvizo.launcher.listener.IdGenerator;
import com.calvizo.launcher.data.LauncherItem;
import com.calvizo.launcher.data.UserInfo;

import java.util.ArrayList;

public class ShortcutItemSource extends BaseItemSource implements ItemSource {

    /**
     * Column for the next fixed item: it starts at 0, only ever increases, and is separate from
     * itemCount and its cap.
     */
    private int cellIndex;

    public ShortcutItemSource(Context context, ItemDataSource dataSource, AppLaunchHelper intentResolver,
                              ShortcutProvider shortcutProvider, AppListRepository appListRepository, WidgetProvider widgetHelper,
                              HistoryTracker historyTracker, CategoryManager labelResolver) {
        super(context, dataSource, intentResolver, shortcutProvider, appListRepository, widgetHelper, historyTracker,
                labelResolver);
    }

    @Override
    public ArrayList<LauncherItem> getSecondaryItems(UserInfo userInfo, long screen) {
        ArrayList<LauncherItem> itemsAdded = new ArrayList<LauncherItem>();
        // Same category order as the full and minimal sources; intents that do not resolve take no
        // slot.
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
        ArrayList<LauncherItem> itemsAdded = new ArrayList<LauncherItem>();
        // Widget-provider intents 1, 2 and 3 in order; a null one leaves no gap, since cellIndex
        // only advances when an item is placed.
        Intent intent = widgetProvider.getIntent(1);
        if (intent != null) {
            addFixedItem(screen, intent, itemsAdded);
        }

        intent = widgetProvider.getIntent(2);
        if (intent != null) {
            addFixedItem(screen, intent, itemsAdded);
        }

        intent = widgetProvider.getIntent(3);
        if (intent != null) {
            addFixedItem(screen, intent, itemsAdded);
        }
        addUnpinnedItems(userInfo, itemsAdded);
        return itemsAdded;
    }

    private void addFixedItem(long screen, Intent intent, ArrayList<LauncherItem> itemsAdded) {
        // cellX is just the number of fixed items already placed on this instance, with no wrap at
        // the column count; as with addItem, nothing is saved until addUnpinnedItems.
        LauncherItem launcherItem = new LauncherItem();
        launcherItem.id = IdGenerator.getSequence().next();
        launcherItem.intent = intent;

        launcherItem.container = -100L;

        launcherItem.cellX = cellIndex;
        launcherItem.cellY = 3;

        launcherItem.screen = screen;
        launcherItem.itemType = 0;
        launcherItem.title = loadLabel(intent);
        itemsAdded.add(launcherItem);
        cellIndex++;
    }

    @Override
    public ArrayList<LauncherItem> getPrimaryItems(UserInfo userInfo, long screen) {
        ArrayList<LauncherItem> itemsAdded = new ArrayList<LauncherItem>();
        ArrayList<Intent> blacklist = new ArrayList<Intent>();
        // The widget-provider pick takes slot 0. With all nine picks present on a fresh instance
        // with hotseatSize 5 and columnCount 4, the last pick lands at row 3, cellX 0, since 8 % 4
        // is 0.
        Intent intent = widgetProvider.getIntent(4);
        if (intent != null) {
            addItem(screen, intent, itemsAdded);
        }
        intent = iconLoader.getIntent(3);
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
            // Blacklisted by instance, so the 32768 lookup passes over it only if that same object
            // leads its result.
            blacklist.add(intent);
        }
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
}
