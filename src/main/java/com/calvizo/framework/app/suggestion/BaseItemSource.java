/*
 * Builds starting home-screen layouts and writes them to the favorites content provider.
 * Subclasses pick intents and hand each to addItem, which places it in the next fixed hotseat or
 * desktop slot using the shared itemCount. Subclasses then call addUnpinnedItems, which is where
 * those rows are actually written, through saveItem and insertItem. Separately,
 * addCategorizedItems groups a user's apps by category title into desktop groups and saves each
 * group row before its members. findNextIntent and loadLabel supply history-based picks and
 * display titles.
 */
package com.calvizo.framework.app.suggestion;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import com.calvizo.framework.app.AppLaunchHelper;
import com.calvizo.framework.app.AppListRepository;
import com.calvizo.framework.app.HistoryTracker;
import com.calvizo.framework.app.ItemDataSource;
import com.calvizo.framework.app.WidgetProvider;
import com.calvizo.framework.app.category.CategoryManager;
import com.calvizo.framework.app.shortcut.ShortcutProvider;
import com.calvizo.launcher.R;
import com.calvizo.launcher.listener.IdGenerator;
import com.calvizo.launcher.data.AppInfo;
import com.calvizo.launcher.data.ItemGroup;
import com.calvizo.launcher.data.LauncherItem;
import com.calvizo.launcher.data.UserInfo;
import com.calvizo.launcher.grid.LauncherConfig;
import com.calvizo.launcher.provider.FavoritesContract;
import com.calvizo.launcher.util.AndroidUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public abstract class BaseItemSource implements ItemSource {

    protected Context context;
    protected AppLaunchHelper intentResolver;
    protected ItemDataSource dataSource;
    protected CategoryManager labelResolver;
    protected ShortcutProvider iconLoader;
    protected AppListRepository shortcutProvider;
    protected WidgetProvider widgetProvider;
    protected HistoryTracker historyTracker;
    protected LauncherConfig model;
    /**
     * Slot counter shared by every addItem call on this instance and never reset in this class, so
     * a second list built on the same object continues from the slot where the first one stopped.
     */
    protected int itemCount = 0;

    public BaseItemSource(Context context, ItemDataSource dataSource,
                          AppLaunchHelper intentResolver,
                          ShortcutProvider iconLoader, AppListRepository shortcutProvider, WidgetProvider widgetProvider,
                          HistoryTracker historyTracker, CategoryManager labelResolver) {
        this.context = context;
        this.intentResolver = intentResolver;
        this.dataSource = dataSource;
        this.iconLoader = iconLoader;
        this.shortcutProvider = shortcutProvider;
        this.widgetProvider = widgetProvider;
        this.historyTracker = historyTracker;
        this.labelResolver = labelResolver;
        this.model = IdGenerator.getInstance().getConfig();
    }

    /**
     * Add filtered items based on groups.
     *
     * @param itemsAdded     list of items already added
     */
    public void addCategorizedItems(UserInfo userInfo, ArrayList<LauncherItem> itemsAdded) {
        // Apps come from a HashSet, so the order in which groups claim cells follows the set's
        // iteration order, not any sort.
        HashSet<AppInfo> list = dataSource.getApps(userInfo);
        HashMap<String, ItemGroup> groups = new HashMap<String, ItemGroup>();
        int index = 0;
        long screen = dataSource.nextScreenId(userInfo, false);
        ItemGroup tempGroup = null;
        for (AppInfo shortcutInfo : list) {
            // An app whose component already appears in itemsAdded joins no group.
            if (!containsItem(shortcutInfo, itemsAdded)) {

                // The check runs before each app, so labeled groups only get cells 0 to
                // rows*columns-2, and index then rests on the last cell, which the unknown group
                // takes after the loop. With a 4 by 4 grid, groups fill cells 0 to 14 and the
                // other group lands on 15, unless a later app rolls to a new screen, where index
                // restarts at 0.
                if (index >= ((model.rowCount * model.columnCount) - 1)) {
                    screen = dataSource.nextScreenId(userInfo, false);
                    index = 0;
                }
                LauncherItem li = new LauncherItem(shortcutInfo);
                String label = labelResolver.getCategoryTitle(shortcutInfo.categoryId);

                // A null or empty title sends the app to one shared group keyed "unknown", which
                // gets no cell until after the loop.
                if (label == null || label.isEmpty()) {
                    // probably unknown category
                    if (!groups.containsKey("unknown")) {
                        tempGroup = new ItemGroup();
                        tempGroup.items.add(li);
                        groups.put("unknown", tempGroup);
                    } else {
                        tempGroup = groups.get("unknown");
                        tempGroup.add(li);
                    }
                } else {
                    if (!groups.containsKey(label)) {
                        ItemGroup group = new ItemGroup();
                        group.title = label;
                        group.screen = screen;
                        // Cells fill row by row: with 4 columns, index 6 gives cellX 2 and cellY
                        // 1.
                        group.cellX = index % model.columnCount;
                        group.cellY = index / model.columnCount;
                        group.container = -100L;
                        group.itemType = 2;
                        group.items.add(li);
                        groups.put(label, group);
                        // Only a new labeled group advances index; an app added to an existing
                        // group takes no grid cell.
                        ++index;
                    } else {
                        ItemGroup group = groups.get(label);
                        group.add(li);
                    }
                }
            }
        }
        if (groups.get("unknown") != null) {
            // tempGroup is assigned only in the unknown branch, so here it is that group; it takes
            // the cell at the final index without advancing it.
            tempGroup.title = context.getString(R.string.category_other);
            tempGroup.container = -100L;
            tempGroup.screen = screen;
            tempGroup.cellX = index % model.columnCount;
            tempGroup.cellY = index / model.columnCount;
            tempGroup.itemType = 2;
        }

        saveCategories(groups);
    }

    /**
     * Save categories and items in it.
     */
    private void saveCategories(HashMap<String, ItemGroup> groups) {
        // Positions were fixed above, so HashMap order only decides the order in which ids are
        // generated.
        for (Map.Entry<String, ItemGroup> item : groups.entrySet()) {
            saveCategory(item.getValue());
        }
    }

    /**
     * Check if new item is already added.
     */
    private boolean containsItem(AppInfo shortcutInfo, ArrayList<LauncherItem> itemsAdded) {
        for (LauncherItem li : itemsAdded) {
            // Only the component names are compared, so intents for the same activity that differ
            // in extras or data still count as already added.
            if (shortcutInfo.intent.getComponent().equals(li.intent.getComponent())) {
                return true;
            }
        }
        return false;
    }

    protected Intent findNextIntent(ArrayList<Intent> blacklist, int category) {
        ArrayList<AppInfo> apps = shortcutProvider.searchApps(historyTracker.getHistory(category));
        if (AndroidUtils.isEmpty(apps)) return null;
        int startIndex = 0;
        // skip the leading apps whose intent is the same instance as a blacklisted one
        for (Intent blackListItem : blacklist) {
            // Each blacklist entry steps past apps at the current position whose intent is that
            // exact object, and the next entry resumes from there. With blacklist [A] and apps [A,
            // B], startIndex ends at 1 and B is returned; with apps [B, A] it stays at 0 and B is
            // returned.
            for (; startIndex < apps.size(); startIndex++) {
                if (blackListItem != apps.get(startIndex).intent) {
                    break;
                }
            }
        }
        return (startIndex == apps.size()) ? null : apps.get(startIndex).intent;
    }

    /**
     * Intents are placed by call order into fixed slots. Once hotseatSize + 2 * columnCount - 1
     * items have been placed, further calls are silently dropped. With hotseatSize 5 and
     * columnCount 4 the cap is 12.
     */
    protected void addItem(long screen, Intent intent, ArrayList<LauncherItem> itemsAdded) {
        if (itemCount >= (model.hotseatSize + model.columnCount * 2 - 1)) {
            return;
        }
        LauncherItem launcherItem = new LauncherItem();
        launcherItem.id = IdGenerator.getSequence().next();
        launcherItem.intent = intent;
        // -101 is the hotseat container, -100 the desktop
        if (itemCount < 4) { // 0, 1, 2, 3
            launcherItem.container = -101L;
        } else {
            launcherItem.container = -100L;
        }

        // On a fresh counter the first four placements take hotseat cells 0, 1, 3 and 4, leaving
        // cell 2 empty. With hotseatSize 5 and columnCount 4, itemCount 4 to 7 go to cellX 0 to 3
        // of row 2, and 8 to 11 go to cellX 0 to 3 of row 3.
        if (itemCount < 2) {
            launcherItem.cellX = itemCount;
            launcherItem.cellY = 0;
        } else if (itemCount < 4) {
            launcherItem.cellX = itemCount + 1;
            launcherItem.cellY = 0;
        } else if (itemCount < (float) (model.hotseatSize + model.columnCount - 1)) {
            launcherItem.cellX = itemCount % model.columnCount;
            launcherItem.cellY = 2;
        } else if (itemCount < (float) (model.hotseatSize + model.columnCount * 2 - 1)) {
            launcherItem.cellX = itemCount % model.columnCount;
            launcherItem.cellY = 3;
        }

        launcherItem.screen = screen;
        launcherItem.itemType = 0;
        launcherItem.title = loadLabel(intent);
        // Only the in-memory list grows here; rows are written later by addUnpinnedItems.
        itemsAdded.add(launcherItem);
        itemCount++;
    }

    protected CharSequence loadLabel(Intent intent) {
        ActivityInfo info = intentResolver.resolveActivityInfo(intent, PackageManager.GET_ACTIVITIES);
        // Null when no activity resolves; saveItem then stores a null title.
        return info != null ? info.loadLabel(context.getPackageManager()) : null;
    }

    private boolean saveCategory(ItemGroup group) {
        // Member cells use gridColumns by gridRows, not the rowCount and columnCount used to place
        // the group itself.
        int col = model.gridColumns;
        int row = model.gridRows;
        group.id = IdGenerator.getSequence().next();
        // The group row is inserted first so that its new id exists before the members store it as
        // their container.
        insertItem(group.id, group.title != null ? group.title.toString() : null, null,
                group.container, group.screen, group.cellX, group.cellY,
                group.spanX, group.spanY, group.itemType, -1);

        int cellIndex = 0;
        for (int i = 0; i < group.items.size(); i++) {
            LauncherItem item = group.items.get(i);
            item.id = IdGenerator.getSequence().next();
            item.screen = group.screen;
            item.container = group.id;
            item.cellX = cellIndex % col;
            item.cellY = cellIndex / col;
            saveItem(item);

            cellIndex++;
            // Positions wrap after col*row members: in a 3 by 3 grid the tenth member goes back to
            // cell 0,0.
            if (cellIndex >= col * row)
                cellIndex = 0;
        }
        return false;
    }

    public void addUnpinnedItems(UserInfo userInfo, ArrayList<LauncherItem> itemsAdded) {
        // An item is written only when its package is absent from this list; a null list writes
        // every item.
        ArrayList<AppInfo> items = dataSource.getUnpinnedApps(userInfo);
        boolean existing;
        for (LauncherItem item : itemsAdded) {
            if (items == null) {
                saveItem(item);
                continue;
            }
            existing = false;
            for (AppInfo shortcut : items) {
                // An intent with no explicit package gives null here, and equals(null) is false,
                // so such an item is saved.
                if (shortcut.packageName.equals(item.intent.getPackage())) {
                    existing = true;
                    break;
                }
            }
            if (!existing) {
                saveItem(item);
            }

        }
    }

    private boolean saveItem(LauncherItem item) {
        boolean added = insertItem(item.id, item.title != null ? item.title.toString() : null, item.intent,
                item.container, item.screen, item.cellX, item.cellY,
                item.spanX, item.spanY, item.itemType, -1);
        return added;
    }

    private boolean insertItem(long id, String title, Intent intent,
                               long container, long screen, int cellX, int cellY, int spanX, int spanY,
                               int itemType, int changeId) {
        ContentResolver cr = context.getContentResolver();
        Uri uri = FavoritesContract.CONTENT_URI;
        ContentValues values = new ContentValues();
        // The generated id is stored as the row key, which lets hasItem find the row afterwards.
        values.put("_id", id);
        values.put("title", title);
        if (intent != null) {
            // Groups pass no intent, so their rows have no intent column.
            values.put("intent", intent.toUri(0));
        }
        values.put("container", container);
        values.put("screen", screen);
        values.put("cellX", cellX);
        values.put("cellY", cellY);
        values.put("spanX", spanX);
        values.put("spanY", spanY);
        values.put("itemType", itemType);

        if (changeId != -1) {
            values.put("options", changeId);
        }

        values.put("appWidgetId", -1L);

        Uri result = cr.insert(uri, values);

        // A null insert result counts as failure; otherwise success is confirmed by reading the
        // row back by id.
        return result == null ? false : hasItem(id);
    }

    private boolean hasItem(long id) {
        ContentResolver cr = context.getContentResolver();
        Uri uri = FavoritesContract.CONTENT_URI;
        Cursor cursor = cr.query(uri, null, "_id" + "=?",
                new String[]{String.valueOf(id)}, "_id");
        try {
            return (cursor.getCount() > 0) ? true : false;
        } finally {
            cursor.close();
        }
    }
}
