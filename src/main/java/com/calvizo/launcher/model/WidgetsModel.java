/*
 * Groups the installed widget providers and the activities that answer ACTION_CREATE_SHORTCUT by
 * package, in a single pass in the constructor. Each new package adds an AppItem row titled with
 * its app label, or with the package name when the lookup fails, plus a map entry from the package
 * to its widgets. Within a package, providers come before shortcuts. Rows are then sorted
 * case-insensitively by title, and a row index reaches its widgets through the row's package name.
 */
package com.calvizo.launcher.model;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.calvizo.launcher.data.AppItem;
import com.calvizo.launcher.data.WidgetProviderInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * The widget list: one row per app, holding its widget providers ({@link WidgetProviderInfo})
 * and shortcut activities ({@link ResolveInfo}). Rows are sorted by app name.
 */
public class WidgetsModel {

    private final ArrayList<AppItem> rows = new ArrayList<AppItem>();
    /**
     * Values mix WidgetProviderInfo and ResolveInfo objects, so readers must check each one's
     * type.
     */
    private final HashMap<String, List<Object>> widgets = new HashMap<String, List<Object>>();

    /**
     * Reads the installed widget providers and shortcut activities.
     */
    public WidgetsModel(Context context) {
        PackageManager pm = context.getPackageManager();
        for (AppWidgetProviderInfo info : AppWidgetManager.getInstance(context).getInstalledProviders()) {
            add(pm, info.provider.getPackageName(), WidgetProviderInfo.from(info));
        }
        for (ResolveInfo info : pm.queryIntentActivities(new Intent(Intent.ACTION_CREATE_SHORTCUT), 0)) {
            add(pm, info.activityInfo.packageName, info);
        }
        // Sorting reorders only the rows. The map is keyed by package, so lookups still work
        // afterwards.
        Collections.sort(rows, new Comparator<AppItem>() {
            @Override
            public int compare(AppItem a, AppItem b) {
                return a.title.toString().compareToIgnoreCase(b.title.toString());
            }
        });
    }

    private void add(PackageManager pm, String packageName, Object widget) {
        List<Object> list = widgets.get(packageName);
        // The first widget of a package creates its row and later ones only append, so each
        // package gets exactly one row.
        if (list == null) {
            list = new ArrayList<Object>();
            widgets.put(packageName, list);
            AppItem row = new AppItem(packageName);
            try {
                ApplicationInfo app = pm.getApplicationInfo(packageName, 0);
                row.title = pm.getApplicationLabel(app);
            } catch (PackageManager.NameNotFoundException e) {
                // An unknown package is titled with its own name, so every row has a title to sort
                // by.
                row.title = packageName;
            }
            rows.add(row);
        }
        list.add(widget);
    }

    public int getRowCount() {
        return rows.size();
    }

    public AppItem getRowItem(int row) {
        // row indexes the sorted order. An index outside 0 to getRowCount()-1 throws
        // IndexOutOfBoundsException.
        return rows.get(row);
    }

    public List<Object> getWidgets(int row) {
        // Every row has a map entry with at least one widget, because rows are created only inside
        // add.
        return widgets.get(rows.get(row).packageName);
    }
}
