/*
 * Keeps each user's apps in an in-memory cache backed by rows in the apps content provider, keyed
 * by user, package and component class. add and remove update the cache, adjust a caller-supplied
 * map of removed apps, and insert or delete the matching row. exists falls back to the provider
 * when the cache misses, while contains does not. getItemsForUser loads a user lazily, keeping the
 * repository's own app objects.
 */
package com.calvizo.framework.app.store;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.calvizo.framework.app.AppListRepository;
import com.calvizo.launcher.data.AppInfo;
import com.calvizo.launcher.listener.IdGenerator;
import com.calvizo.launcher.provider.AppsTable;
import com.calvizo.launcher.util.AndroidUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * AppStore is responsible for retrieving and efficiently caching AppInfos 
 * for a set of users. It uses a backing AppListRepository to gather new 
 * AppInfo data.
 */
public class AppStore {

    /**
     * Held weakly so the store does not keep the context alive. Every provider call needs get() to
     * still return a live context.
     */
    private WeakReference<Context> contextRef;

    // Repository for new data
    private AppListRepository source;

    // Apps of each user, loaded from the provider
    private ConcurrentHashMap<Long, CopyOnWriteArrayList<AppInfo>> cache;

    // Apps removed from a user
    private HashMap<Long, HashSet<AppInfo>> removed;

    public AppStore(Context context, AppListRepository appListRepository,
                    HashMap<Long, HashSet<AppInfo>> removed) {
        contextRef = new WeakReference<Context>(context);
        source = appListRepository;
        cache = new ConcurrentHashMap<Long, CopyOnWriteArrayList<AppInfo>>();
        // The caller's map is stored by reference and its sets are updated in place. Only users
        // already present in it are tracked, since no set is created here.
        this.removed = removed;
    }

    /**
     * Add an app for a user.
     *
     * @param userId
     *          user id
     * @param appInfo
     *          the app to add
     * @return true/false if operation is successful or not
     */
    public boolean add(long userId, AppInfo appInfo) {
        CopyOnWriteArrayList<AppInfo> items = cache.get(userId);
        if (items == null) {
            items = new CopyOnWriteArrayList<AppInfo>();
            cache.put(userId, items);
        }

        // Both checks run before the list changes. exists scans the cache first, so an app already
        // cached never triggers an insert. A new app is inserted only when the provider has no row
        // for its package and class.
        boolean contains = items.contains(appInfo);
        boolean exists = exists(userId, appInfo.packageName, appInfo.componentName.getClassName());

        if (!contains)
            items.add(appInfo);

        // no longer marked as removed
        HashSet<AppInfo> removedItems = removed.get(userId);
        if (removedItems != null)
            removedItems.remove(appInfo);

        // Returns the insert outcome for a new row, and true when a row already existed.
        if (!exists)
            return insertRow(userId, appInfo);

        return true;
    }

    /**
     * Each row gets a fresh id from the shared generator. Success means the provider returned a
     * non-null uri.
     */
    boolean insertRow(long userId, AppInfo appInfo) {
        ContentResolver cr = contextRef.get().getContentResolver();
        Uri uri = AppsTable.CONTENT_URI;
        ContentValues cv = new ContentValues();
        cv.put("_id", IdGenerator.getInstance().nextId());
        cv.put("pkg", appInfo.packageName);
        cv.put("cmp", appInfo.componentName.getClassName());
        cv.put("category", appInfo.categoryId);
        cv.put("user", userId);
        cv.put("flags", appInfo.flags);
        return cr.insert(uri, cv) != null;
    }

    public boolean remove(long userId, AppInfo appInfo) {
        CopyOnWriteArrayList<AppInfo> items = cache.get(userId);
        if (items == null) {
            items = new CopyOnWriteArrayList<AppInfo>();
            cache.put(userId, items);
        }

        boolean contains = items.contains(appInfo);
        // exists runs before the item leaves the cache, so an app held only in memory still counts
        // as existing and leads to a delete attempt.
        boolean exists = exists(userId, appInfo.packageName, appInfo.componentName.getClassName());

        if (contains)
            items.remove(appInfo);

        // mark it as removed for this user
        HashSet<AppInfo> removedItems = removed.get(userId);
        if (removedItems != null)
            removedItems.add(appInfo);

        return (exists) && deleteRow(userId, appInfo);
    }

    /**
     * Finds all apps that have been added to a given user.
     *
     * @param userId
     *            - user id
     * @return all apps in a given user
     */
    public List<AppInfo> getItemsForUser(long userId) {
        // A cached list is returned directly, as the live list that later add and remove calls
        // change. add, remove, exists, deleteRow and clearUser create an empty list for an unseen
        // user. Such a user gets that empty list here, and the provider is not queried.
        CopyOnWriteArrayList<AppInfo> items = cache.get(userId);

        if (items == null) {
            // Example: provider rows for A and C with visible apps [A, B, C] yield [A, C]. If C is
            // no longer visible, the result is [A]. Matching uses AppInfo equality, and the cache
            // keeps the repository's objects in the repository's order.
            ArrayList<AppInfo> itemsInUser = queryUser(userId);
            if (!AndroidUtils.isEmpty(itemsInUser)) {
                items = new CopyOnWriteArrayList<AppInfo>();

                // keep the source's app objects, in the source's order
                for (AppInfo app : source.getVisibleApps()) {
                    if (itemsInUser.contains(app))
                        items.add(app);
                }
                cache.put(userId, items);
            } else
                items = null;
        }
        return items;
    }

    /**
     * Reads every row for the user, ordered by _id, into new AppInfo objects carrying category and
     * flags. A row that fails to read is skipped rather than ending the load. The cursor is closed
     * in every case.
     */
    private ArrayList<AppInfo> queryUser(long userId) {
        ContentResolver cr = contextRef.get().getContentResolver();
        Uri uri = AppsTable.CONTENT_URI;

        StringBuilder where = new StringBuilder();
        where.append("user").append("=?");

        ArrayList<AppInfo> items = new ArrayList<AppInfo>();

        Cursor cursor = cr.query(uri, null, where.toString(),
                new String[] { String.valueOf(userId) }, "_id");

        try {
            int indexPackageName = cursor.getColumnIndexOrThrow("pkg");
            int indexClassName = cursor.getColumnIndexOrThrow("cmp");
            int indexCategory = cursor.getColumnIndexOrThrow("category");
            int indexFlags = cursor.getColumnIndexOrThrow("flags");
            while (cursor.moveToNext()) {
                try {
                    String pkg = cursor.getString(indexPackageName);
                    String cls = cursor.getString(indexClassName);
                    int category = cursor.getInt(indexCategory);
                    int flags = cursor.getInt(indexFlags);
                    AppInfo appInfo = new AppInfo(pkg, cls, null, null);
                    appInfo.categoryId = category;
                    appInfo.flags = flags;
                    items.add(appInfo);
                } catch (Exception ignored) {
                }
            }
        } finally {
            cursor.close();
        }
        return items;
    }

    /**
     * Does the given user contain the given app?
     *
     * @param userId
     *            - user id
     * @param appInfo
     *            - the app in question
     * @return true or false
     */
    public boolean contains(long userId, AppInfo appInfo) {
        // Consults only the cache, so it returns false for a user whose list was never loaded,
        // even when the provider has rows.
        CopyOnWriteArrayList<AppInfo> items = cache.get(userId);
        return (items != null && items.contains(appInfo));
    }

    /**
     * Does the given package and class exist in the given user?
     *
     * @param userId
     *            - user id
     * @param pkg
     *            - package name
     * @param cls
     *            - class name
     * @return true or false
     */
    public boolean exists(long userId, String pkg, String cls) {
        CopyOnWriteArrayList<AppInfo> items = cache.get(userId);
        if (items == null) {
            items = new CopyOnWriteArrayList<AppInfo>();
            cache.put(userId, items);
        }

        // check cache first
        for (AppInfo item : items) {
            // With a null cls a package match alone is enough. Otherwise package and class must
            // both match. pkg must be non-null whenever the cached list is non-empty.
            if (cls != null) {
                if (pkg.equals(item.packageName) && cls.equals(item.componentName.getClassName()))
                    return true;
            } else if (pkg.equals(item.packageName))
                return true;
        }

        ContentResolver cr = contextRef.get().getContentResolver();
        Uri uri = AppsTable.CONTENT_URI;

        ArrayList<String> selectionArgs = new ArrayList<String>();

        StringBuilder where = new StringBuilder();
        where.append("user").append("=?");
        selectionArgs.add(String.valueOf(userId));
        // Each clause is added only for a non-empty value. Example: exists(5, "a.b", null) queries
        // "user=? AND pkg=?" with args ["5", "a.b"]. With both values empty, it asks whether the
        // user has any row at all.
        if (!TextUtils.isEmpty(pkg)) {
            where.append(" AND ").append("pkg").append("=?");
            selectionArgs.add(pkg);
        }
        if (!TextUtils.isEmpty(cls)) {
            where.append(" AND ").append("cmp").append("=?");
            selectionArgs.add(cls);
        }

        Cursor cursor = cr.query(uri, null, where.toString(), selectionArgs.toArray(new String[0]),
                "_id");
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    public boolean deleteRow(long userId, AppInfo appInfo) {
        CopyOnWriteArrayList<AppInfo> items = cache.get(userId);
        if (items == null) {
            items = new CopyOnWriteArrayList<AppInfo>();
            cache.put(userId, items);
        }
        boolean removed = false;
        ContentResolver cr = contextRef.get().getContentResolver();
        Uri uri = AppsTable.CONTENT_URI;

        StringBuilder whereStringBuilder = new StringBuilder();
        whereStringBuilder.append("user").append(" = ? ");
        whereStringBuilder.append(" AND ").append("pkg").append(" = ? ");
        whereStringBuilder.append(" AND ").append("cmp").append(" = ? ");

        ArrayList<String> selectionArgs = new ArrayList<String>();
        selectionArgs.add(String.valueOf(userId));
        selectionArgs.add(appInfo.packageName);
        selectionArgs.add(appInfo.componentName.getClassName());

        // ContentResolver.delete returns the number of rows removed. The >= 0 test therefore
        // treats zero deleted rows as success too, and the app is still dropped from the cache.
        if (cr.delete(uri, whereStringBuilder.toString(), selectionArgs.toArray(new String[0])) >= 0) {
            removed = true;

            if (items.contains(appInfo)) {
                items.remove(appInfo);
            }
        }

        return removed;
    }

    public boolean clearUser(long userId) {
        CopyOnWriteArrayList<AppInfo> items = cache.get(userId);
        if (items == null) {
            items = new CopyOnWriteArrayList<AppInfo>();
            cache.put(userId, items);
        }
        boolean cleared = false;

        ContentResolver cr = contextRef.get().getContentResolver();
        Uri uri = AppsTable.CONTENT_URI;
        String where = "user=?";

        // The cached items are copied into the removed set before the list is cleared. Reversing
        // those two steps would record nothing.
        if (cr.delete(uri, where, new String[] { "" + userId }) >= 0) {
            cleared = true;

            HashSet<AppInfo> removedItems = removed.get(userId);
            if (removedItems != null)
                removedItems.addAll(items);

            items.clear();
        }
        return cleared;
    }

}
