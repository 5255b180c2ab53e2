/*
 * Keeps the in-memory list of apps and derives a visible list from it that leaves out this app's
 * own package. loadApps runs once: it gives each uncategorized app a category by resolving its
 * package name through LabelResolver and CategoryManager, then sorts by the category's sort value
 * and stores the result. searchApps, getSortKey, findAppByKey and the add and remove methods all
 * work on the shared apps and visibleApps lists, and addApp and removeApp keep both lists in step.
 */
package com.calvizo.framework.app;

import android.content.Context;

import com.calvizo.framework.app.category.CategoryManager;
import com.calvizo.framework.util.BinarySearch;
import com.calvizo.launcher.data.AppInfo;
import com.calvizo.launcher.ui.AppFinder;
import com.calvizo.launcher.util.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

final class AppListManager implements AppListRepository {
    private final Context context;
    private final LabelResolver keyExtractor;

    /**
     * Copy-on-write, so the for-each loops below iterate a snapshot and never see a concurrent
     * change, at the cost of copying the array on each add or remove.
     */
    private CopyOnWriteArrayList<AppInfo> apps;
    private ArrayList<AppInfo> visibleApps;

    /**
     * Set true when loadApps finishes; any later loadApps call is ignored.
     */
    private AtomicBoolean loaded;
    private CategoryManager indexer;

    /**
     * keyExtractor: how to get the label key from an app title,
     * indexer: category indexer
     */
    public AppListManager(Context context, LabelResolver keyExtractor, CategoryManager indexer) {

        this.context = context;
        this.keyExtractor = keyExtractor;
        this.indexer = indexer;

        apps = new CopyOnWriteArrayList<AppInfo>();
        visibleApps = new ArrayList<AppInfo>();

        loaded = new AtomicBoolean(false);
    }


    @Override
    public ArrayList<AppInfo> getVisibleApps() {
        // An empty list doubles as the sign that it has not been built yet, so if every app
        // belongs to this package the list stays empty and is rebuilt on each call.
        if (visibleApps.size() == 0) {
            visibleApps.addAll(apps);
            for (AppInfo appInfo : apps) {
                // The loop walks apps, not visibleApps, so removing from visibleApps inside it
                // does not disturb the iteration.
                if (context.getPackageName().equals(appInfo.componentName.getPackageName()))
                    visibleApps.remove(appInfo);
            }
        }
        return visibleApps;
    }

    @Override
    public void loadApps(ArrayList<AppInfo> installedApps) {

        if (!loaded.get()) {
            //App label
            for (AppInfo appInfo : installedApps) {
                // -1 marks an app with no category yet; apps that already have one keep it.
                if (appInfo.categoryId == -1) {
                    // The category database is keyed by package name, not by title.
                    String label = keyExtractor.resolve(appInfo.packageName);
                    appInfo.categoryId = indexer.findCategory(label);
                }
            }


            try {
                // Collections.sort is stable, so apps whose categories share a sort value keep
                // their incoming order; for example sort values 3 and 1 give 2, which puts the
                // second app first.
                Collections.sort(installedApps,
                        new Comparator() {
                            @Override
                            public int compare(Object a, Object b) {
                                AppInfo va = (AppInfo) a;
                                AppInfo vb = (AppInfo) b;
                                //categoryTitleSort
                                int key_a = indexer.getCategorySort(indexer.
                                        getCategoryTitle(va.categoryId));
                                int key_b = indexer.getCategorySort(indexer.
                                        getCategoryTitle(vb.categoryId));
                                return key_a - key_b;
                            }
                        }
                );
            } catch (Exception ex) {
                // A comparator failure is only printed; loading still continues with the list in
                // no guaranteed order.
                ex.printStackTrace();
            }

            // The caller's list has been reordered in place and its categoryId values set, so
            // those changes are visible to the caller too.
            apps.addAll(installedApps);

            loaded.set(true);
        }
    }

    @Override
    public boolean isLoaded() {
        return loaded.get();
    }

    @Override
    public ArrayList<AppInfo> searchApps(String[] labels) {
        if (labels == null || labels.length == 0)
            return null;
        // Sorts the caller's array in place into String natural order, which the binary search
        // needs; a null or empty array returns null, while no matches return an empty list.
        Arrays.sort(labels);
        ArrayList<AppInfo> seachedApps = new ArrayList<AppInfo>();
        for (AppInfo appInfo : apps) {
            String label = keyExtractor.extractKey(appInfo.title);
            if (BinarySearch.binarySearch(labels, 0, labels.length,
                    label, BinarySearch.getDefaultComparator()) >= 0) {
                seachedApps.add(appInfo);
            }
        }
        return seachedApps;
    }


    @Override
    public AppInfo addApp(String packageName) {
        AppInfo newAppInfo = AppFinder.findApp(context, packageName);
        if (newAppInfo != null) {
            if (newAppInfo.categoryId == -1) {
                //App label
                String label = keyExtractor.resolve(newAppInfo.packageName);
                newAppInfo.categoryId = indexer.findCategory(label);
            }
            // Membership is checked by equals, so adding a package that is already present leaves
            // a single entry in each list.
            if (!apps.contains(newAppInfo)) {
                apps.add(newAppInfo);
            }
            if (!visibleApps.contains(newAppInfo))
                visibleApps.add(newAppInfo);
            LogUtils.debugWithTag("AllAppManager", "addApp :" + packageName);
        }

        return newAppInfo;
    }

    @Override
    public AppInfo removeApp(String title) {
        AppInfo appInfo = null;
        // When several apps share the title, appInfo ends as the last match; every match is
        // removed from visibleApps, but only that last one from apps.
        for (AppInfo a : apps) {
            if (title.equals(a.title)) {
                appInfo = a;
                visibleApps.remove(appInfo);
            }
        }
        // If no title matched, appInfo stays null, contains(null) finds nothing, and null is
        // returned.
        if (apps.contains(appInfo))
            apps.remove(appInfo);
        if (visibleApps.contains(appInfo))
            visibleApps.remove(appInfo);
        return appInfo;
    }


    @Override
    public int getSortKey(String title) {
        // Keys by the extracted title, while loadApps and addApp resolve by package name; the
        // result is a category id.
        String label = keyExtractor.extractKey(title);
        return indexer.findCategory(label);
    }


    @Override
    public String getLabel(int categoryId) {
        return indexer.getCategoryTitle(categoryId);
    }

    @Override
    public AppInfo findAppByKey(String title, int cId) {
        // Returns the first app in category cId whose title differs from the one given, or null;
        // uncategorized apps never match, even when cId is -1.
        for (AppInfo appInfo : apps) {
            if (appInfo.categoryId != -1) {
                if (appInfo.categoryId == cId && !appInfo.title.equals(title))
                    return appInfo;
            }
        }
        return null;
    }
}
