package com.calvizo.launcher.service.recents;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.calvizo.framework.app.AppDataSource;
import com.calvizo.framework.app.AppPackageSize;
import com.calvizo.framework.app.RunningProcess;
import com.calvizo.framework.poll.PeriodicPoller;
import com.calvizo.framework.user.UserManager2;
import com.calvizo.framework.user2.UserHandleCompat;
import com.calvizo.launcher.listener.IconConfig;
import com.calvizo.launcher.listener.IdGenerator;
import com.calvizo.launcher.data.AppInfo;
import com.calvizo.launcher.data.AppItem;
import com.calvizo.launcher.data.UserInfo;
import com.calvizo.launcher.ui.overlay.OverlayRecentAppsView;
import com.calvizo.launcher.ui.overlay.RecentAppListener;
import com.calvizo.launcher.ui.overlay.RecentAppsAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Recent-apps overlay. It loads the user's recent packages off the UI thread and shows them in a
 * window. On clear, it kills each listed app and broadcasts how much memory was freed. App clicks
 * are only recorded, and are broadcast when reset runs.
 */
public class RecentAppsOverlay extends BaseOverlayController implements View.OnClickListener, RecentAppListener {

    public static final String TAG = RecentAppsOverlay.class.getSimpleName();

    private OverlayRecentAppsView overlayView;
    private WindowManager.LayoutParams layoutParams;

    private String currentPackage;
    private String pendingPackage = null;
    /**
     * 0 means none, 1 a click and 2 a long click. reset() consumes it and sets it back to 0.
     */
    private int pendingAction = 0;

    private final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    private final UserManager2 dataStore = services.getUserManager();
    private final AppDataSource appManager = services.getAppDataSource();
    private final PeriodicPoller systemHelper = services.getPoller();

    private RecentAppsAdapter adapter;
    private ArrayList<Integer> recentTaskIds;
    private long totalMemory = 0;
    private AtomicBoolean visible = new AtomicBoolean(false);
    /**
     * Set from the tap on clear until the ClearTask ends. The clear button starts no new task
     * while it is set.
     */
    private AtomicBoolean clearing = new AtomicBoolean(false);
    private AtomicBoolean loaded = new AtomicBoolean(false);

    public RecentAppsOverlay(OverlayHost host) {
        super(host);
        initRecentTaskIds();
    }

    @Override
    public View getView() {
        return overlayView;
    }

    @Override
    public WindowManager.LayoutParams getLayoutParams() {
        return layoutParams;
    }

    @Override
    public void start(String packageName) {
        currentPackage = packageName;
        createOverlayView();
        createLayoutParams();

        // A new adapter on every start, so items from an earlier session are not carried over.
        adapter = new RecentAppsAdapter(context.getApplicationContext(),
                IdGenerator.getInstance().getConfig(), this);
        visible.set(true);
        clearing.set(false);
    }

    @Override
    public void show() {
        // Package, memory and icon lookups run in the background. Only ShowAppsTask touches views.
        services.runInBackground(new Runnable() {
            @Override
            public void run() {
                appManager.getDefaultAppIntent(9);
                long currentMemory = appManager.getCurrentMemory();
                totalMemory = appManager.getTotalMemory();
                // The memory in use: the total less what is available now.
                long clearedMemory = totalMemory - currentMemory;
                UserInfo userInfo = dataStore.getCurrentUser();
                ArrayList<String> keepPackages = userInfo != null
                        ? appManager.getRecentPackages(userInfo.id) : new ArrayList<String>();
                ArrayList<String> tileAppPackages = userInfo != null
                        ? appManager.getTilePackages(userInfo.id) : new ArrayList<String>();
                ArrayList<AppInfo> favoriteApps = null;

                if (userInfo != null) {
                    favoriteApps = appManager.getBlockedApps(userInfo);
                }

                ArrayList<AppItem> filteredAppList = buildAppList(keepPackages, tileAppPackages, favoriteApps,
                        UserHandleCompat.myUserHandle(), IdGenerator.getInstance().getIconConfig());
                // The view may have been released during loading; nothing is posted then.
                if (overlayView != null) {
                    services.runOnUiThread(new ShowAppsTask(clearedMemory, totalMemory, filteredAppList));
                }
            }
        });
    }

    @Override
    public void hide() {
        services.requestHide(1);
    }

    @Override
    public void reset() {
        if (currentPackage != null) {
            systemHelper.release(currentPackage);
        }
        // The recorded click is broadcast here, once. Clearing the pending state keeps a later
        // reset from sending it again.
        if (pendingPackage != null) {
            // 1: clicked, 2: long clicked
            switch (pendingAction) {
                case 1:
                    sendAppClicked(pendingPackage);
                    break;
                default:
                    // Any value other than 1 or 2 sends nothing.
                    if (pendingAction == 2) {
                        sendAppLongClicked(pendingPackage);
                    }
                    break;
            }
            pendingPackage = null;
            pendingAction = 0;
        }
        loaded.set(false);
        visible.set(false);
    }

    @Override
    public void releaseView() {
        overlayView = null;
    }

    @Override
    public boolean isVisible() {
        return visible.get();
    }

    @Override
    public boolean isLoaded() {
        return loaded.get();
    }

    @Override
    public void onClick(View v) {
        startOverlayService();
    }

    @Override
    public void onAppClick(Object view) {
        // The item's string form is taken as the package name.
        pendingPackage = view.toString();
        pendingAction = 1;
        startOverlayService();
    }

    @Override
    public void onAppLongClick(Object view) {
        pendingPackage = view.toString();
        pendingAction = 2;
        startOverlayService();
    }

    /**
     * Create the overlay view.
     */
    protected void createOverlayView() {
        overlayView = new OverlayRecentAppsView(context.getApplicationContext());
        overlayView.setOnClickListener(this);
        overlayView.setClearListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set here, on the tap, so a second tap before the task starts in the
                // background queues no second one.
                if (clearing.compareAndSet(false, true)) {
                    services.runInBackground(new ClearTask());
                }
            }
        });
        if (OverlayHost.background != null) {
            overlayView.setBackground(new BitmapDrawable(OverlayHost.background));
        }
    }

    /**
     * Initializes the layout params.
     */
    protected void createLayoutParams() {
        // A full-screen window that never takes key focus. OPAQUE gives the surface no alpha
        // channel. Android 8 and later take only TYPE_APPLICATION_OVERLAY over other apps.
        layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_TOAST,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                PixelFormat.OPAQUE);
        // Locked to portrait while shown.
        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    /**
     * The order matters. loadAppIcon tries the default-app intents in this order, and the first
     * match wins.
     */
    private void initRecentTaskIds() {
        recentTaskIds = new ArrayList<>();
        recentTaskIds.add(7);
        recentTaskIds.add(1);
        recentTaskIds.add(8);
        recentTaskIds.add(9);
        recentTaskIds.add(6);
        recentTaskIds.add(2);
        recentTaskIds.add(3);
        recentTaskIds.add(4);
        recentTaskIds.add(5);
        recentTaskIds.add(0);
        recentTaskIds.add(10);
        recentTaskIds.add(11);
        recentTaskIds.add(12);
        recentTaskIds.add(13);
        recentTaskIds.add(14);
    }

    /**
     * Returns the icon of the default app intent whose activity matches the package's launch activity,
     * or null if none matches.
     */
    private Drawable loadAppIcon(String packageName) {
        // Only the class name of the launch activity is compared below, not its package.
        ActivityInfo packageInfo = appManager.getActivityResolver().findLaunchActivity(packageName);
        if (packageInfo != null) {
            int size = recentTaskIds.size();
            for (int i = 0; i < size; i++) {
                Intent intent = appManager.getDefaultAppIntent(recentTaskIds.get(i));
                if (intent != null) {
                    ActivityInfo activityInfo = appManager.getActivityResolver().resolveActivityInfo(intent, 1);
                    if (activityInfo != null) {
                        if (packageInfo.name.equals(activityInfo.name)) {
                            return appManager.getActivityIcon(activityInfo.name);
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Builds the app list, skipping hidden, tile and excluded packages.
     *
     * @param filteredApps - an array list of package names to build the list from;
     * @param appTileApps  - an array list of package names to skip;
     * @param blockedApps  - an array list of apps whose packages are skipped;
     * @param userHandle   - the user handle used when loading app details;
     * @param iconConfig   - the icon configuration;
     * @return - an array list of loaded apps that have a label;
     */
    private ArrayList<AppItem> buildAppList(ArrayList<String> filteredApps, ArrayList<String> appTileApps,
            ArrayList<AppInfo> blockedApps, UserHandleCompat userHandle, IconConfig iconConfig) {
        ArrayList<AppItem> appList = new ArrayList<>();
        PackageManager packageManager = context.getPackageManager();
        ArrayList<String> hiddenApps = appManager.getHiddenPackages();
        ArrayList<String> blockedList = extractPackageNames(blockedApps);
        for (String packageName : filteredApps) {
            // binarySearch is only correct on lists sorted in natural String order. blockedList is
            // sorted by extractPackageNames; hiddenApps and appTileApps must already be sorted.
            if (Collections.binarySearch(hiddenApps, packageName) < 0 &&
                    Collections.binarySearch(appTileApps, packageName) < 0 &&
                    Collections.binarySearch(blockedList, packageName) < 0) {
                PackageInfo info;
                try {
                    info = context.getPackageManager().getPackageInfo(packageName, 0);
                    // A failed lookup or a null result skips the package.
                    if (info == null) {
                        continue;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    continue;
                }
                AppItem appItem = new AppItem(packageName);
                appItem.flags = info.applicationInfo.flags;
                // System apps use the matching default-app icon and the application label. Without
                // a match they are filled by iconConfig like any other app.
                if ((appItem.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                    Drawable appIcon = loadAppIcon(packageName);
                    if (appIcon == null) {
                        iconConfig.fillAppItem(packageName, userHandle, false, appItem);
                    } else {
                        appItem.icon = drawableToBitmap(appIcon);
                        appItem.title = info.applicationInfo.loadLabel(packageManager);
                    }
                } else {
                    iconConfig.fillAppItem(packageName, userHandle, false, appItem);
                }
                // Items without a title are dropped. Duplicates are judged by AppItem.equals.
                if (!TextUtils.isEmpty(appItem.title) && !appList.contains(appItem)) {
                    appList.add(appItem);
                }
            }
        }
        return appList;
    }

    private Bitmap drawableToBitmap(Drawable drawable) {
        // The intrinsic width and height must both be positive, since createBitmap rejects zero or
        // negative sizes. Opaque drawables use RGB_565 at 2 bytes per pixel instead of 4.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);

        Canvas canvas = new Canvas(bitmap);
        // draw() paints into the bounds, so without this nothing would be drawn.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * Extract package names for a list of {@link AppInfo}.
     *
     * @param blockedApps - an array list of {@link AppInfo};
     * @return - return the sorted, distinct names of the packages;
     */
    private final ArrayList<String> extractPackageNames(ArrayList<AppInfo> blockedApps) {
        ArrayList<String> packageNames = new ArrayList<String>();
        // A null input yields an empty list, so nothing is blocked.
        if (blockedApps != null) {
            for (AppInfo app : blockedApps) {
                if (!packageNames.contains(app.packageName)) {
                    packageNames.add(app.packageName);
                }
            }
            // Sorted so that buildAppList can binarySearch it.
            Collections.sort(packageNames);
        }
        return packageNames;
    }

    /**
     * Broadcasts that a recent app was clicked.
     *
     * @param flattened - the string form of the clicked item;
     */
    private void sendAppClicked(String flattened) {
        Intent intent = new Intent("com.calvizo.launcher.action.RECENT_APP_CLICKED");
        // Limits delivery to receivers in this app.
        intent.setPackage(context.getPackageName());
        intent.addCategory("com.calvizo.launcher.category.APP_SERVICE");
        intent.putExtra("pkg", flattened);
        context.sendBroadcast(intent);
    }

    /**
     * Broadcasts that a recent app was long clicked.
     *
     * @param flattened - the string form of the long clicked item;
     */
    private void sendAppLongClicked(String flattened) {
        Intent intent = new Intent("com.calvizo.launcher.action.RECENT_APP_LONG_CLICKED");
        intent.setPackage(context.getPackageName());
        intent.addCategory("com.calvizo.launcher.category.APP_SERVICE");
        intent.putExtra("pkg", flattened);
        context.sendBroadcast(intent);
    }

    /**
     * Broadcasts the result of clearing the recent apps.
     *
     * @param cleared    - indicate if the clear action has been successful;
     * @param clearSize  - the clear memory size.
     */
    private void sendClearedBroadcast(boolean cleared, long clearSize) {
        Intent intent = new Intent("com.calvizo.launcher.action.RECENT_APP_CLEARED");
        intent.addCategory("com.calvizo.launcher.category.APP_SERVICE");
        intent.setPackage(context.getPackageName());
        intent.putExtra("memory_clear_status", cleared);
        intent.putExtra("memory_clear_size", clearSize);
        intent.putExtra("memory_total_size", totalMemory);
        context.sendBroadcast(intent);
    }

    /**
     * Same request for background clicks, app clicks and the end of a clear.
     */
    private void startOverlayService() {
        Intent serviceIntent = new Intent("com.calvizo.launcher.action.LAUNCHER_OVERLAY_SERVICE");
        serviceIntent.addCategory("com.calvizo.launcher.category.APP_LAUNCHER");
        serviceIntent.putExtra("action", 2);
        serviceIntent.putExtra("type", 1);
        serviceIntent.setPackage(context.getPackageName());
        context.startService(serviceIntent);
    }

    /**
     * Posted to the UI thread once every app has been cleared.
     */
    final class FinishProgressTask implements Runnable {

        @Override
        public void run() {
            if (overlayView != null) {
                overlayView.setProgressFull();
            }
        }
    }

    final class StartProgressTask implements Runnable {

        @Override
        public void run() {
            if (overlayView != null) {
                overlayView.initProgress();
            }
        }
    }

    /**
     * Shows the current value, then advances. With 4 apps the step is 25, so it shows 0, 25, 50
     * and 75, and FinishProgressTask then fills the bar.
     */
    final class ProgressTracker implements Runnable {

        public int step;
        public int progress;

        @Override
        public void run() {
            if (overlayView != null) {
                overlayView.setProgress(progress);
            }
            // Always index 0: apps are cleared in list order, so the one just cleared is first.
            adapter.notifyItemRemoved(0);
            advance();
        }

        private void advance() {
            progress += step;
        }
    }

    /**
     * Runs in the background. It kills every listed app, tracks progress on the UI thread, and
     * broadcasts the summed memory at the end.
     */
    final class ClearTask implements Runnable {

        private final Runnable startTask = new StartProgressTask();
        private final Runnable finishTask = new FinishProgressTask();
        private final ProgressTracker progressTracker = new ProgressTracker();

        private ArrayList<AppItem> apps;
        private long freedTotal;

        public ClearTask() { }

        @Override
        public void run() {
            clearing.set(true);
            apps = adapter.getItems();
            UserInfo user = dataStore.getCurrentUser();
            // The loop runs over a copy, since clearApp has each item removed from apps during
            // the loop.
            ArrayList<AppItem> appList = new ArrayList<AppItem>();
            appList.addAll(apps);
            // Snapshot taken before any kill, so pids can still be matched to packages.
            ArrayList<RunningProcess> processes = appManager.getRunningProcesses();
            int count = appList.size();
            if (count > 0) {
                initProgress(count);
                for (int i = 0; i < count; i++) {
                    AppItem app = appList.get(i);
                    killApp(user, app);
                    clearApp(app, processes);
                }
                finishClearing();
            }
            // An empty list, or one where nothing was measured as freed, reports false with size
            // 0.
            sendClearedBroadcast(freedTotal > 0, freedTotal);
            startOverlayService();
            clearing.set(false);
        }

        /**
         * Resets the freed total, sets the progress step for some total value and starts the progress.
         *
         * @param total - the total value for the progress;
         */
        private final void initProgress(int total) {
            freedTotal = 0;
            // Integer division: 3 apps give a step of 33, and over 100 apps give 0, so the bar
            // waits for finishClearing. total is at least 1 here.
            progressTracker.step = 100 / total;
            services.runOnUiThread(startTask);
        }

        /**
         * Mark progress finished.
         */
        private final void finishClearing() {
            services.runOnUiThread(finishTask);
        }

        /**
         * Kills the app's background processes and clears the package for the user.
         *
         * @param user - the current user;
         * @param app  - the app to be killed;
         */
        private final void killApp(UserInfo user, AppItem app) {
            activityManager.killBackgroundProcesses(app.packageName);
            appManager.killPackage(user.id, app.packageName);
            appManager.clearPackage(user.id, app.packageName);
        }

        /**
         * Removes the app from the list, advances the progress and adds its memory to the freed total.
         *
         * @param app       - the app to be cleared;
         * @param processes - a list of running processes to be used for obtaining pid;
         */
        private final void clearApp(final AppItem app, ArrayList<RunningProcess> processes) {
            // apps is the adapter's live list: it is changed on the UI thread, right before the
            // removal is notified, never while the RecyclerView lays it out.
            services.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    apps.remove(app);
                    progressTracker.run();
                }
            });
            // Each cleared app's memory is added even when it is 0.
            freedTotal += getAppMemory(app.packageName, processes);
        }

        /**
         * Get the memory for an app.
         *
         * @param packageName - the name of the package;
         * @param processes   - a list of running processes to be used for obtaining pid;
         * @return - return the memory for the app;
         */
        private final long getAppMemory(String packageName, ArrayList<RunningProcess> processes) {
            int pid = findRunningTaskId(packageName, processes);
            long pidMemory = pid == -1 ? 0 : appManager.getProcessMemory(pid);
            // With no matching pid, or a process reporting 0, the package size is used instead:
            // code plus data, or getTotalSize when that sum is 0. The result stays 0 when no size
            // is known.
            if (pidMemory == 0) {
                AppPackageSize packageSize = appManager.getPackageSize(packageName);
                if (packageSize != null) {
                    pidMemory = packageSize.codeSize + packageSize.dataSize;
                    pidMemory = pidMemory == 0 ? packageSize.getTotalSize() : pidMemory;
                }
            }
            return pidMemory;
        }

        /**
         * Map a package to an active pid.
         *
         * @param packageName - the name of the package which should match;
         * @param processes   - the processes to be queried;
         * @return - return the process id according to the given package name, or -1 if none matches;
         */
        private final int findRunningTaskId(String packageName, ArrayList<RunningProcess> processes) {
            for (RunningProcess process : processes) {
                String processName = process.getProcessName();
                // Exact match only, so processes such as "pkg:remote" are not counted. The first
                // match wins.
                if (!TextUtils.isEmpty(processName) && processName.equals(packageName)) {
                    return process.pid;
                }
            }
            return -1;
        }
    }

    /**
     * Built in the background and run on the UI thread to fill the list or show the empty state.
     */
    class ShowAppsTask implements Runnable {

        private final ArrayList<AppItem> apps;
        private final long freedMemory;
        private final long totalMemory;

        public ShowAppsTask(long freedMemory, long totalMemory, ArrayList<AppItem> apps) {
            this.freedMemory = freedMemory;
            this.totalMemory = totalMemory;
            this.apps = apps;
        }

        @Override
        public void run() {
            // Checked again on the UI thread, since releaseView may run after this task is posted.
            if (overlayView != null) {
                overlayView.setUsage(freedMemory, totalMemory);
                if (apps == null || apps.isEmpty()) {
                    overlayView.showEmptyState();
                } else {
                    adapter.setItems(apps);
                    overlayView.setAdapter(adapter);
                }
                // Set only once the view was updated; reset clears it.
                loaded.set(true);
            }
        }
    }
}
