package com.calvizo.framework.app;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Debug;

import com.calvizo.framework.app.category.CategoryManager;
import com.calvizo.framework.app.category.CategoryMatcher;
import com.calvizo.framework.app.filter.FilterRegistry;
import com.calvizo.framework.app.shortcut.AppShortcuts;
import com.calvizo.framework.app.shortcut.ShortcutResolver;
import com.calvizo.framework.app.store.AppStore;
import com.calvizo.framework.app.suggestion.BaseItemSource;
import com.calvizo.framework.app.suggestion.CompactItemSource;
import com.calvizo.framework.app.suggestion.ExtendedItemSource;
import com.calvizo.framework.app.suggestion.FullItemSource;
import com.calvizo.framework.app.suggestion.MinimalItemSource;
import com.calvizo.framework.app.suggestion.ShortcutItemSource;
import com.calvizo.framework.app.suggestion.TaskItemSource;
import com.calvizo.framework.lifecycle.Lifecycle;
import com.calvizo.framework.lifecycle.ServiceManager;
import com.calvizo.framework.user.UserManager2;
import com.calvizo.launcher.data.AppInfo;
import com.calvizo.launcher.data.LauncherItem;
import com.calvizo.launcher.data.UserInfo;
import com.calvizo.launcher.listener.IdGenerator;
import com.calvizo.launcher.provider.AppsTable;
import com.calvizo.launcher.provider.FavoritesContract;
import com.calvizo.launcher.provider.HideAppsContract;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The app model of the launcher (service 3): the installed apps with their categories, each
 * user's apps and hidden apps, launch state, the first layout of a user's screens, and the
 * lookups the recent-apps overlay needs.
 */
public final class AppDataSource implements Lifecycle, ItemDataSource, HistoryTracker, WidgetProvider {

    /**
     * Bits of the flags column of the apps table, per user.
     */
    public static final int FLAG_NEW = 0x1;
    public static final int FLAG_LAUNCHED = 0x2;
    public static final int FLAG_USED = 0x4;

    private final Context context;
    private final ServiceManager services;

    private final LabelResolver labelResolver;
    private final CategoryManager categoryManager;
    private final AppLaunchHelper launchHelper;
    private final FilterRegistry filterRegistry;
    private final AppListManager appList;
    private final AppStore store;
    private ShortcutResolver shortcutResolver;

    // apps removed from each user, kept by the store
    private final HashMap<Long, HashSet<AppInfo>> removed;
    // each user's apps as the launcher shows them; the lists handed out are these
    private final HashMap<Long, ArrayList<AppInfo>> userApps;
    // apps hidden from each user
    private final HashMap<Long, ArrayList<AppInfo>> hiddenApps;

    private volatile boolean initialized;

    /**
     * The system's package events: the store follows them, then the launcher hears of an added
     * package by APP_WIDGET_ADD and of a replaced, changed or removed one by APP_CONCEAL.
     */
    private final BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // An update also sends REMOVED and ADDED as replacing; its REPLACED stands for it.
            if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)
                    && !Intent.ACTION_PACKAGE_REPLACED.equals(action))
                return;
            String pkg = intent.getData().getSchemeSpecificPart();
            boolean added = Intent.ACTION_PACKAGE_ADDED.equals(action);
            if (Intent.ACTION_PACKAGE_REMOVED.equals(action))
                removePackage(pkg);
            else if (added)
                addPackage(pkg);
            else
                findApp(pkg);
            context.sendBroadcast(new Intent(added
                    ? "com.calvizo.launcher.action.APP_WIDGET_ADD" : "com.calvizo.launcher.action.APP_CONCEAL")
                    .addCategory("com.calvizo.launcher.category.APP_SERVICE")
                    .setPackage(context.getPackageName()).putExtra("pkg", pkg));
        }
    };

    public AppDataSource(Context context, ServiceManager services) {
        this.context = context;
        this.services = services;
        this.labelResolver = new LabelResolver();
        this.categoryManager = new CategoryManager(context, labelResolver);
        this.launchHelper = new AppLaunchHelper(context);
        this.filterRegistry = new FilterRegistry(context, categoryManager, labelResolver, launchHelper);
        this.appList = new AppListManager(context, labelResolver, categoryManager);
        this.removed = new HashMap<Long, HashSet<AppInfo>>();
        this.store = new AppStore(context, appList, removed);
        this.userApps = new HashMap<Long, ArrayList<AppInfo>>();
        this.hiddenApps = new HashMap<Long, ArrayList<AppInfo>>();
    }

    /*
     * Lifecycle support
     */

    @Override
    public void initialize() {
        // The category database comes first: the filters and the app list read it.
        categoryManager.initialize();
        shortcutResolver = new ShortcutResolver(context, launchHelper);
        filterRegistry.initialize();
        appList.loadApps(queryInstalledApps());
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        context.registerReceiver(packageReceiver, filter);
        initialized = true;
    }

    @Override
    public void dispose() {
        context.unregisterReceiver(packageReceiver);
        filterRegistry.dispose();
        categoryManager.dispose();
        initialized = false;
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    public CategoryManager getCategoryManager() {
        return categoryManager;
    }

    public AppLaunchHelper getActivityResolver() {
        return launchHelper;
    }

    /*
     * Installed apps
     */

    // every launcher activity, as AppInfos
    private ArrayList<AppInfo> queryInstalledApps() {
        ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
        PackageManager pm = context.getPackageManager();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> resolves = pm.queryIntentActivities(main, 0);
        if (resolves != null) {
            for (ResolveInfo resolve : resolves) {
                ActivityInfo info = resolve.activityInfo;
                CharSequence label = resolve.loadLabel(pm);
                AppInfo app = new AppInfo(info.packageName, info.name,
                        label != null ? label.toString() : info.packageName, null);
                if (!apps.contains(app))
                    apps.add(app);
            }
        }
        return apps;
    }

    /**
     * The installed apps, this launcher's own entries left out.
     */
    public ArrayList<AppInfo> getAllApps() {
        return appList.getVisibleApps();
    }

    /**
     * Looks the package up in the package manager and adds it to the installed apps, or null if
     * it has no launcher activity.
     */
    public AppInfo findApp(String packageName) {
        return appList.addApp(packageName);
    }

    /**
     * The package joins the installed apps, and each space with a stored list that its role and
     * its hidden apps let it into.
     */
    private void addPackage(String packageName) {
        AppInfo app = findApp(packageName);
        if (app == null)
            return;
        for (UserInfo user : ((UserManager2) services.getService(2)).getUsers()) {
            if (getUserApps(user) != null && !filterRegistry.isExcludedBy(user.role, app.componentName)
                    && !getHiddenApps(user).contains(app))
                addApp(user.id, app);
        }
    }

    /**
     * The package leaves every space and the installed apps.
     */
    private void removePackage(String packageName) {
        for (UserInfo user : ((UserManager2) services.getService(2)).getUsers())
            removeApp(user, packageName, null);
        AppInfo app = getApp(packageName);
        if (app != null)
            appList.removeApp(app.title);
    }

    /**
     * The installed app of the package, or null.
     */
    public AppInfo getApp(String packageName) {
        for (AppInfo app : appList.getVisibleApps()) {
            if (app.packageName.equals(packageName))
                return app;
        }
        return null;
    }

    /**
     * Adds a batch of installed apps: the first batch is loaded and sorted by category, later
     * ones are added one by one.
     */
    public void addApps(ArrayList<AppInfo> apps) {
        if (!appList.isLoaded()) {
            appList.loadApps(apps);
            return;
        }
        for (AppInfo app : apps)
            appList.addApp(app.packageName);
    }

    /**
     * Loads the installed apps again: new packages are added, uninstalled ones dropped.
     */
    public void reload(Context context, boolean notifyLater) {
        ArrayList<AppInfo> installed = queryInstalledApps();
        if (!appList.isLoaded()) {
            appList.loadApps(installed);
            return;
        }
        ArrayList<AppInfo> known = new ArrayList<AppInfo>(appList.getVisibleApps());
        for (AppInfo app : installed) {
            if (!known.contains(app))
                appList.addApp(app.packageName);
        }
        for (AppInfo app : known) {
            if (!installed.contains(app))
                appList.removeApp(app.title);
        }
    }

    /*
     * Apps by role: the role's filter decides
     */

    /**
     * The installed apps the role's filter lets through.
     */
    public ArrayList<AppInfo> getAppsByRole(int role) {
        ArrayList<AppInfo> result = new ArrayList<AppInfo>();
        for (AppInfo app : appList.getVisibleApps()) {
            if (app.componentName != null && !filterRegistry.isExcludedBy(role, app.componentName))
                result.add(app);
        }
        return result;
    }

    /**
     * The installed apps the role's filter excludes: what a new user of the role has hidden.
     */
    public ArrayList<AppInfo> getDefaultHiddenApps(int role) {
        ArrayList<AppInfo> result = new ArrayList<AppInfo>();
        for (AppInfo app : appList.getVisibleApps()) {
            if (app.componentName != null && filterRegistry.isExcludedBy(role, app.componentName))
                result.add(app);
        }
        return result;
    }

    /**
     * The sorted packages of the privacy apps (filter group 99), over which the lock is shown.
     */
    public List<String> getProtectedPackages() {
        ArrayList<String> packages = new ArrayList<String>();
        for (AppInfo app : getDefaultHiddenApps(99)) {
            if (!packages.contains(app.packageName))
                packages.add(app.packageName);
        }
        Collections.sort(packages);
        return packages;
    }

    /*
     * Each user's apps
     */

    /**
     * The user's apps, loaded from the store on first use; null when the user has none. The list
     * returned is the one kept here.
     */
    public synchronized ArrayList<AppInfo> getUserApps(UserInfo user) {
        if (user == null)
            return null;
        ArrayList<AppInfo> apps = userApps.get(user.id);
        if (apps == null) {
            List<AppInfo> stored = store.getItemsForUser(user.id);
            if (stored == null)
                return null;
            apps = new ArrayList<AppInfo>(stored);
            userApps.put(user.id, apps);
        }
        return apps;
    }

    /**
     * Makes the list the user's apps, and stores the difference.
     */
    public synchronized void setUserApps(UserInfo user, ArrayList<AppInfo> apps) {
        ArrayList<AppInfo> list = apps != null ? new ArrayList<AppInfo>(apps) : new ArrayList<AppInfo>();
        ArrayList<AppInfo> old = getUserApps(user);
        if (old != null) {
            for (AppInfo app : old) {
                if (!list.contains(app))
                    store.remove(user.id, app);
            }
        }
        for (AppInfo app : list)
            store.add(user.id, app);
        userApps.put(user.id, list);
    }

    /**
     * The user's apps, or what the user's role lets through but the user's hidden apps when none
     * are stored; null without a user.
     */
    public ArrayList<AppInfo> getAppsForUser(UserInfo user) {
        if (user == null)
            return null;
        ArrayList<AppInfo> apps = getUserApps(user);
        if (apps != null)
            return new ArrayList<AppInfo>(apps);
        ArrayList<AppInfo> byRole = getAppsByRole(user.role);
        synchronized (this) {
            ArrayList<AppInfo> hidden = hiddenApps.get(user.id);
            if (hidden == null)
                hidden = queryHiddenApps(user.id);
            if (hidden != null)
                byRole.removeAll(hidden);
        }
        return byRole;
    }

    /**
     * Adds the app to the user, stored and marked new.
     */
    public synchronized void addApp(long userId, AppInfo app) {
        ArrayList<AppInfo> apps = userApps.get(userId);
        if (apps != null && !apps.contains(app))
            apps.add(app);
        ArrayList<AppInfo> hidden = hiddenApps.get(userId);
        if (hidden != null)
            hidden.remove(app);
        if (store.add(userId, app))
            updateFlags(userId, app.packageName, FLAG_NEW, 0);
    }

    /**
     * Removes the package's apps (only the class's one when cls is given) from the user.
     */
    public synchronized void removeApp(UserInfo user, String packageName, String cls) {
        ArrayList<AppInfo> apps = getUserApps(user);
        if (apps == null)
            return;
        for (AppInfo app : new ArrayList<AppInfo>(apps)) {
            if (matches(app, packageName, cls)) {
                apps.remove(app);
                store.remove(user.id, app);
            }
        }
    }

    /**
     * Forgets every app of the user.
     */
    public synchronized void removeUserApps(long userId) {
        store.clearUser(userId);
        userApps.remove(userId);
    }

    /**
     * Forgets what is kept about the user besides the apps: the hidden and removed apps.
     */
    public synchronized void removeUserData(long userId) {
        hiddenApps.remove(userId);
        context.getContentResolver().delete(HideAppsContract.CONTENT_URI, "user=?",
                new String[]{String.valueOf(userId)});
        removed.remove(userId);
    }

    /**
     * Loads the user's apps from the store, and starts tracking the apps removed from the user.
     */
    public synchronized void loadUser(UserInfo user) {
        if (!removed.containsKey(user.id))
            removed.put(user.id, new HashSet<AppInfo>());
        userApps.remove(user.id);
        getUserApps(user);
    }

    /*
     * Hidden apps
     */

    /**
     * The apps hidden from the user; a user without hidden apps starts from the role's default.
     * The list returned is the one kept here. Null without a user.
     */
    public synchronized ArrayList<AppInfo> getHiddenApps(UserInfo user) {
        if (user == null)
            return null;
        ArrayList<AppInfo> hidden = hiddenApps.get(user.id);
        if (hidden == null) {
            hidden = queryHiddenApps(user.id);
            if (hidden == null)
                hidden = getDefaultHiddenApps(user.role);
            hiddenApps.put(user.id, hidden);
        }
        return hidden;
    }

    // the installed apps stored as hidden for the user, or null when none are stored
    private ArrayList<AppInfo> queryHiddenApps(long userId) {
        Cursor cursor = context.getContentResolver().query(HideAppsContract.CONTENT_URI,
                new String[]{"pkg", "cmp"}, "user=?", new String[]{String.valueOf(userId)}, "_id");
        if (cursor == null)
            return null;
        ArrayList<AppInfo> hidden = new ArrayList<AppInfo>();
        try {
            if (cursor.getCount() == 0)
                return null;
            while (cursor.moveToNext()) {
                for (AppInfo app : appList.getVisibleApps()) {
                    if (matches(app, cursor.getString(0), cursor.getString(1)) && !hidden.contains(app))
                        hidden.add(app);
                }
            }
        } finally {
            cursor.close();
        }
        return hidden;
    }

    /**
     * Hides the apps from the user: they leave the user's apps.
     */
    public synchronized void setHiddenApps(UserInfo user, ArrayList<AppInfo> apps) {
        ArrayList<AppInfo> hidden = apps != null ? new ArrayList<AppInfo>(apps) : new ArrayList<AppInfo>();
        hiddenApps.put(user.id, hidden);
        ContentResolver cr = context.getContentResolver();
        cr.delete(HideAppsContract.CONTENT_URI, "user=?", new String[]{String.valueOf(user.id)});
        for (AppInfo app : hidden) {
            ContentValues values = new ContentValues();
            values.put("_id", IdGenerator.getInstance().nextId());
            values.put("user", user.id);
            values.put("pkg", app.packageName);
            values.put("cmp", app.componentName != null ? app.componentName.getClassName() : null);
            cr.insert(HideAppsContract.CONTENT_URI, values);
        }
        ArrayList<AppInfo> own = getUserApps(user);
        // A user without stored apps has its role's apps; the store is left alone then, as asking
        // it would cache an empty list for the user and so take all of its apps away.
        for (AppInfo app : hidden) {
            if (own != null)
                own.remove(app);
            if (own != null && store.exists(user.id, app.packageName, app.componentName != null ? app.componentName.getClassName() : null))
                store.remove(user.id, app);
        }
    }

    /**
     * The user was edited: the hidden apps are set again.
     */
    public void onUserUpdated(UserInfo user, ArrayList<AppInfo> hidden) {
        setHiddenApps(user, hidden);
    }

    public synchronized boolean isAppHidden(long userId, String packageName, String cls) {
        ArrayList<AppInfo> hidden = hiddenApps.get(userId);
        if (hidden == null)
            hidden = queryHiddenApps(userId);
        if (hidden == null) {
            for (UserInfo user : ((UserManager2) services.getService(2)).getUsers()) {
                if (user.id == userId)
                    hidden = getDefaultHiddenApps(user.role);
            }
        }
        if (hidden == null)
            return false;
        for (AppInfo app : hidden) {
            if (matches(app, packageName, cls))
                return true;
        }
        return false;
    }

    /**
     * A copy of the apps the user keeps hidden.
     */
    public ArrayList<AppInfo> getPinnedApps(UserInfo user) {
        return new ArrayList<AppInfo>(getHiddenApps(user));
    }

    /**
     * The apps left out of the user's recent apps: the hidden ones.
     */
    public ArrayList<AppInfo> getBlockedApps(UserInfo user) {
        return getPinnedApps(user);
    }

    /**
     * The sorted packages hidden from any user.
     */
    public synchronized ArrayList<String> getHiddenPackages() {
        ArrayList<String> packages = new ArrayList<String>();
        for (ArrayList<AppInfo> hidden : hiddenApps.values()) {
            for (AppInfo app : hidden) {
                if (!packages.contains(app.packageName))
                    packages.add(app.packageName);
            }
        }
        Collections.sort(packages);
        return packages;
    }

    private static boolean matches(AppInfo app, String packageName, String cls) {
        if (!packageName.equals(app.packageName))
            return false;
        return cls == null || (app.componentName != null && cls.equals(app.componentName.getClassName()));
    }

    /*
     * Launch state, kept in the flags of the user's rows
     */

    public void markLaunched(long userId, String packageName) {
        updateFlags(userId, packageName, FLAG_LAUNCHED, 0);
    }

    public void markUsed(long userId, String packageName) {
        updateFlags(userId, packageName, FLAG_USED, 0);
    }

    public void markLaunchedGlobally(String packageName) {
        updateFlags(-1, packageName, FLAG_LAUNCHED, 0);
    }

    public void clearNewFlag(long userId, String packageName) {
        updateFlags(userId, packageName, 0, FLAG_NEW);
    }

    public void clearNewFlagGlobally(String packageName) {
        updateFlags(-1, packageName, 0, FLAG_NEW);
    }

    /**
     * Forgets that the user used the package: it leaves the user's recent packages.
     */
    public void clearPackage(long userId, String packageName) {
        updateFlags(userId, packageName, 0, FLAG_USED);
    }

    /**
     * Sets and clears flag bits on the package's rows of the user; userId -1 means every user.
     */
    private void updateFlags(long userId, String packageName, int set, int clear) {
        ContentResolver cr = context.getContentResolver();
        String where = userId == -1 ? "pkg=?" : "user=? AND pkg=?";
        String[] args = userId == -1 ? new String[]{packageName}
                : new String[]{String.valueOf(userId), packageName};
        Cursor cursor = cr.query(AppsTable.CONTENT_URI, new String[]{"_id", "flags"}, where, args, null);
        if (cursor == null)
            return;
        try {
            while (cursor.moveToNext()) {
                ContentValues values = new ContentValues();
                values.put("flags", (cursor.getInt(1) | set) & ~clear);
                cr.update(AppsTable.CONTENT_URI, values, "_id=?",
                        new String[]{String.valueOf(cursor.getLong(0))});
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * The sorted packages of the user's rows that carry all the flag bits.
     */
    private ArrayList<String> queryPackages(long userId, int flag) {
        ArrayList<String> packages = new ArrayList<String>();
        Cursor cursor = context.getContentResolver().query(AppsTable.CONTENT_URI,
                new String[]{"pkg", "flags"}, "user=?", new String[]{String.valueOf(userId)}, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    if ((cursor.getInt(1) & flag) == flag && !packages.contains(cursor.getString(0)))
                        packages.add(cursor.getString(0));
                }
            } finally {
                cursor.close();
            }
        }
        Collections.sort(packages);
        return packages;
    }

    /*
     * A new user's first screens
     */

    /**
     * Lays out the first screens of a new user with the item source of the user's role, and gives
     * the user the apps the role lets through.
     */
    public void initUserApps(UserInfo user) {
        ArrayList<AppInfo> apps = getAppsByRole(user.role);
        apps.removeAll(getHiddenApps(user));
        setUserApps(user, apps);

        BaseItemSource source = createItemSource(user.role);
        long screen = nextScreenId(user, true);
        ArrayList<LauncherItem> placed = new ArrayList<LauncherItem>();
        placed.addAll(source.getPrimaryItems(user, screen));
        placed.addAll(source.getSecondaryItems(user, screen));
        ArrayList<LauncherItem> extra = source.getExtraItems(user, screen);
        if (extra != null)
            placed.addAll(extra);
        source.addCategorizedItems(user, placed);
    }

    private BaseItemSource createItemSource(int role) {
        switch (role) {
            case 1:
                return new ShortcutItemSource(context, this, launchHelper, shortcutResolver, appList, this, this, categoryManager);
            case 9:
                return new FullItemSource(context, this, launchHelper, shortcutResolver, appList, this, this, categoryManager);
            case 20:
                return new ExtendedItemSource(context, this, launchHelper, shortcutResolver, appList, this, this, categoryManager);
            case 30:
                return new MinimalItemSource(context, this, launchHelper, shortcutResolver, appList, this, this, categoryManager);
            case 40:
                return new TaskItemSource(context, this, launchHelper, shortcutResolver, appList, this, this, categoryManager);
            default:
                return new CompactItemSource(context, this, launchHelper, shortcutResolver, appList, this, this, categoryManager);
        }
    }

    /**
     * Puts the intent on each screen that does not hold it yet, as a desktop item.
     */
    public void addToScreens(String intentUri, ArrayList<Long> screens) {
        if (screens == null)
            return;
        ContentResolver cr = context.getContentResolver();
        for (Long screen : screens) {
            Cursor cursor = cr.query(FavoritesContract.CONTENT_URI, new String[]{"_id"},
                    "intent=? AND screen=?", new String[]{intentUri, String.valueOf(screen)}, null);
            boolean present;
            try {
                present = cursor != null && cursor.getCount() > 0;
            } finally {
                if (cursor != null)
                    cursor.close();
            }
            if (!present) {
                ContentValues values = new ContentValues();
                values.put("_id", IdGenerator.getSequence().next());
                values.put("intent", intentUri);
                values.put("container", -100L);
                values.put("screen", screen);
                values.put("itemType", 0);
                values.put("spanX", 1);
                values.put("spanY", 1);
                values.put("appWidgetId", -1L);
                cr.insert(FavoritesContract.CONTENT_URI, values);
            }
        }
    }

    /*
     * ItemDataSource support
     */

    @Override
    public HashSet<AppInfo> getApps(UserInfo user) {
        HashSet<AppInfo> apps = new HashSet<AppInfo>();
        ArrayList<AppInfo> own = getAppsForUser(user);
        if (own != null)
            apps.addAll(own);
        return apps;
    }

    /**
     * reuseLast gives the user's last screen when there is one; otherwise a new screen is made
     * and registered for the user.
     */
    @Override
    public long nextScreenId(UserInfo user, boolean reuseLast) {
        UserManager2 users = (UserManager2) services.getService(2);
        ArrayList<Long> screens = users.getUserScreenIds(user);
        if (reuseLast && screens != null && !screens.isEmpty())
            return screens.get(screens.size() - 1);
        long screen = IdGenerator.getSequence().next();
        users.addUserScreen(user, screen);
        return screen;
    }

    @Override
    public ArrayList<AppInfo> getUnpinnedApps(UserInfo user) {
        return getHiddenApps(user);
    }

    /*
     * HistoryTracker support
     */

    /**
     * The title keys of the installed apps the category's matcher takes, or null when none.
     */
    @Override
    public String[] getHistory(int category) {
        CategoryMatcher matcher = categoryManager.getMatcher(category);
        if (matcher == null)
            return null;
        ArrayList<String> keys = new ArrayList<String>();
        for (AppInfo app : appList.getVisibleApps()) {
            if (matcher.matches(labelResolver.resolve(app.packageName)))
                keys.add(labelResolver.extractKey(app.title));
        }
        return keys.isEmpty() ? null : keys.toArray(new String[0]);
    }

    /*
     * WidgetProvider support: the launcher's own pages
     */

    private static final String[] PAGES = {
            null,
            "com.calvizo.launcher.activity.WeatherActivity",
            "com.calvizo.launcher.activity.MessageBoxActivity",
            "com.calvizo.launcher.activity.media.LauncherMediaActivity",
            "com.calvizo.launcher.activity.LauncherSettingsActivity",
    };

    @Override
    public Intent getIntent(int key) {
        if (key < 1 || key >= PAGES.length)
            return null;
        Intent intent = new Intent(Intent.ACTION_MAIN)
                .setComponent(new ComponentName(context.getPackageName(), PAGES[key]))
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // a page the manifest does not declare gives no intent
        return launchHelper.resolveActivityInfo(intent, 2) != null ? intent : null;
    }

    /*
     * Recent apps
     */

    public Intent getDefaultAppIntent(int index) {
        return shortcutResolver.getIntent(index);
    }

    public Drawable getActivityIcon(String activityName) {
        return shortcutResolver.getActivityIcon(activityName);
    }

    /**
     * The sorted packages the user used and did not clear.
     */
    public ArrayList<String> getRecentPackages(long userId) {
        return queryPackages(userId, FLAG_USED);
    }

    /**
     * The sorted packages of the default apps, shown as fixed tiles.
     */
    public ArrayList<String> getTilePackages(long userId) {
        ArrayList<String> packages = new ArrayList<String>();
        for (int i = 0; i < AppShortcuts.allIntents.length; i++) {
            Intent intent = shortcutResolver.getIntent(i);
            String pkg = intent != null ? intent.getPackage() : null;
            if (pkg != null && !packages.contains(pkg))
                packages.add(pkg);
        }
        Collections.sort(packages);
        return packages;
    }

    public ArrayList<RunningProcess> getRunningProcesses() {
        ArrayList<RunningProcess> result = new ArrayList<RunningProcess>();
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager().getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes)
                result.add(new RunningProcess(process.pid, process.processName));
        }
        return result;
    }

    /**
     * The process's memory in bytes (total PSS), 0 if unknown.
     */
    public long getProcessMemory(int pid) {
        Debug.MemoryInfo[] infos = activityManager().getProcessMemoryInfo(new int[]{pid});
        return infos == null || infos.length == 0 || infos[0] == null ? 0 : infos[0].getTotalPss() * 1024L;
    }

    /**
     * The package's sizes, or null when the package manager does not answer within two seconds.
     */
    public AppPackageSize getPackageSize(String packageName) {
        AppPackageSize size = new AppPackageSize();
        CountDownLatch signal = new CountDownLatch(1);
        try {
            context.getPackageManager().getPackageSizeInfo(packageName,
                    new AppPackageSizeStatsObserver(size, signal));
            return signal.await(2, TimeUnit.SECONDS) ? size : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The memory available now, in bytes.
     */
    public long getCurrentMemory() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        activityManager().getMemoryInfo(info);
        return info.availMem;
    }

    public long getTotalMemory() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        activityManager().getMemoryInfo(info);
        return info.totalMem;
    }

    public void killPackage(long userId, String packageName) {
        activityManager().killBackgroundProcesses(packageName);
    }

    private ActivityManager activityManager() {
        return (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    /**
     * Handles the click on the lock notification.
     */
    public void handleIntent(Intent intent) {
        launchHelper.handleNotificationClick(intent);
    }
}
