/*
 * Acts as the launcher activity's presenter. In initialize it takes its collaborators from the
 * LauncherActivity and registers five broadcast receivers that call back into it. It then reacts
 * to user-space switches, app and folder events, screen on, off and unlock, wallpaper updates,
 * polling ticks and activity lifecycle callbacks. Storage and reporting work mostly goes through
 * runInBackground, while view work goes through runOnUiThread or postToMainThread. Shared state is
 * the collaborator fields, the first-launch and default-user flags, the pending widget-picker task
 * and workspaceState. initialize (from onCreate) must run before any callback that reads
 * userManager or appStore, and dispose (from onDestroy) unregisters the receivers and stops the
 * poller.
 */
package com.calvizo.launcher.listener;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import com.calvizo.framework.accessibility.AccessibilityMonitor;
import com.calvizo.framework.analytics.CrashReporter;
import com.calvizo.framework.analytics.LauncherReportClient;
import com.calvizo.framework.app.AppDataSource;
import com.calvizo.framework.app.AppEventReceiver;
import com.calvizo.framework.app.ItemChangeListener;
import com.calvizo.framework.broadcast.IntentForwardReceiver;
import com.calvizo.framework.broadcast.IntentListener;
import com.calvizo.framework.broadcast.ScreenEventListener;
import com.calvizo.framework.broadcast.ScreenEventReceiver;
import com.calvizo.framework.broadcast.WallpaperUpdateListener;
import com.calvizo.framework.broadcast.WallpaperUpdateReceiver;
import com.calvizo.framework.lifecycle.FolderService;
import com.calvizo.framework.lifecycle.Lifecycle;
import com.calvizo.framework.lifecycle.ServiceManager;
import com.calvizo.framework.notification.MessageManager;
import com.calvizo.framework.poll.PeriodicPoller;
import com.calvizo.framework.poll.PollListener;
import com.calvizo.framework.privacy.PrivacyManager;
import com.calvizo.framework.user.UserBroadcastReceiver;
import com.calvizo.framework.user.UserEventListener;
import com.calvizo.framework.user.UserManager2;
import com.calvizo.framework.util.SizeFormatter;
import com.calvizo.framework.util2.PermissionHelper;
import com.calvizo.launcher.LauncherCallbacks;
import com.calvizo.launcher.R;
import com.calvizo.launcher.account.util.SwitchSettings;
import com.calvizo.launcher.activity.FeedBackDialogActivity;
import com.calvizo.launcher.activity.LauncherActivity;
import com.calvizo.launcher.activity.LauncherSettingsActivity;
import com.calvizo.launcher.data.AppIconRenderer;
import com.calvizo.launcher.data.AppInfo;
import com.calvizo.launcher.data.ItemInfo;
import com.calvizo.launcher.data.UserInfo;
import com.calvizo.launcher.data.UserRoles;
import com.calvizo.launcher.data.WidgetItemInfo;
import com.calvizo.launcher.service.media.MediaService;
import com.calvizo.launcher.service.recents.OverlayHost;
import com.calvizo.launcher.ui.AppFinder;
import com.calvizo.launcher.ui.FolderIcon;
import com.calvizo.launcher.ui.Workspace;
import com.calvizo.launcher.ui.allapps.AllAppsPageBinder;
import com.calvizo.launcher.ui.fortheditionguide.GuideType;
import com.calvizo.launcher.ui.gallery3d.util.FingerprintHelper;
import com.calvizo.launcher.ui.screenlock.ScreenLockPresenter;
import com.calvizo.launcher.ui.screenlock.listener.LockStateListener;
import com.calvizo.launcher.util.AndroidUtils;
import com.calvizo.launcher.util.DialogUtils;
import com.calvizo.launcher.util.GlobalPrefs;
import com.calvizo.launcher.util.ImageUtils;
import com.calvizo.launcher.util.LogUtils;
import com.calvizo.launcher.widget.GuideTipsPopup;
import com.calvizo.launcher.widget.HomeWidgetManager;
import com.calvizo.launcher.widget.PrivateSpaceSwitcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implements many listener interfaces at once, so each receiver, the poller and the home state
 * flags can all be handed this one object as their callback. Several interface methods are
 * deliberately left empty or return false or null.
 */
public class LauncherPresenter implements ItemChangeListener,
        UserEventListener, Lifecycle, PollListener,
        IntentListener, ScreenEventListener, WallpaperUpdateListener,
        LauncherCallbacks, TimeListener, GuideType, LockStateListener {

    private static final String TAG = LauncherPresenter.class.getSimpleName();

    /**
     * Set the first time an accounts-permission denial shows the explanation dialog. It is never
     * reset, so for the life of this presenter a later denial takes the account-storing branch
     * instead of showing the dialog again.
     */
    protected boolean permissionRequestShown = false;
    private final LauncherActivity launcherActivity;
    private AppDataSource appStore;
    private HomeWidgetManager widgetHost;
    private StateFlags homeController;
    private AccessibilityMonitor appManager;
    private UserManager2 userManager;
    private LauncherReportClient statsReporter;
    /**
     * Read with getAndSet in updateAppList, so the first-launch report and guide fire at most once
     * even if app lists arrive more than once.
     */
    private final AtomicBoolean firstLaunch;
    private boolean initialized;
    private PeriodicPoller refreshTimer;
    private FolderService folderHolder;
    private MessageManager iconBadger;
    /**
     * Starts from the constructor argument and is set to true by markDefaultUserCreated. Once it
     * is true, updateAppList skips creating the guest and public-space app lists.
     */
    private final AtomicBoolean defaultUserCreated;
    private final UserBroadcastReceiver userChangeReceiver;
    private final AppEventReceiver appReceiver;
    private final ScreenEventReceiver screenReceiver;
    private WallpaperUpdateReceiver wallpaperReceiver;
    private IntentForwardReceiver notificationReceiver;
    private PrivacyManager feedbackManager;
    private final Runnable saveStatePasswordTask;
    private final Runnable showTimerStartTask;
    private final Runnable showTimerStopTask;
    private final Runnable showHomeTask;
    private final ScreenLockPresenter screenLockController;
    private FingerprintHelper wallpaperController;
    /**
     * Stays as the NONE placeholder until initialize replaces it with a UserWorkspaceState. Drag,
     * save and launch callbacks delegate to whichever object is current at that moment.
     */
    private WorkspaceState workspaceState = WorkspaceState.NONE;

    /**
     * Builds only the objects that need no activity services: the receivers (final, so dispose can
     * always unregister them) and the reusable tasks. The collaborators come later in initialize.
     */
    public LauncherPresenter(final LauncherActivity activity, final boolean firstLaunch,
                             final boolean defaultUserCreated) {
        launcherActivity = activity;
        this.firstLaunch = new AtomicBoolean(firstLaunch);
        this.defaultUserCreated = new AtomicBoolean(defaultUserCreated);
        userChangeReceiver = new UserBroadcastReceiver(this);
        appReceiver = new AppEventReceiver(this);
        screenReceiver = new ScreenEventReceiver(this);
        wallpaperReceiver = new WallpaperUpdateReceiver(this);
        notificationReceiver = new IntentForwardReceiver(this);
        saveStatePasswordTask = new Runnable() {
            @Override
            public void run() {
                saveStatePassword();
            }
        };
        // Reads userManager and refreshTimer, which are assigned only in initialize, so this task
        // and the stop task must not run before it. The poller starts with a 200 ms period only
        // for users whose role is not "myself", and only if the poller is initialized and idle.
        showTimerStartTask = new Runnable() {
            @Override
            public void run() {
                final UserInfo userInfo = userManager.getCurrentUser();
                if (userInfo != null && !UserRoles.isMyself(userInfo.role)
                        && refreshTimer.isInitialized() && !refreshTimer.isRunning()) {
                    refreshTimer.start(200L, TimeUnit.MILLISECONDS, LauncherPresenter.this);
                }
            }
        };
        showTimerStopTask = new Runnable() {
            @Override
            public void run() {
                // Mirrors the start task. It stops the poller only when the current user is not
                // "myself" and the poller is actually running, so a repeated screen-off does
                // nothing.
                final UserInfo userInfo = userManager.getCurrentUser();
                if (userInfo != null && !UserRoles.isMyself(userInfo.role)
                        && refreshTimer.isInitialized() && refreshTimer.isRunning()) {
                    refreshTimer.stop();
                }
            }
        };
        showHomeTask = new Runnable() {
            @Override
            public void run() {
                launcherActivity.showFirstLaunchGuide();
            }
        };
        // Receives this presenter as its lock-state listener, which is why onLockShown,
        // onLockHidden and onUnlocked exist here, even though they are empty.
        screenLockController = new ScreenLockPresenter(activity, this);

        wallpaperController = new FingerprintHelper();
    }

    @Override
    public void initialize() {
        // The service manager is initialized first, and initialized copies its result. Every
        // getter below reads a collaborator that the activity's managers supply.
        final ServiceManager manager = launcherActivity.getServiceManager();
        manager.initialize();
        initialized = manager.isInitialized();
        appStore = launcherActivity.getAppDataSource();
        userManager = launcherActivity.getUserManager();
        refreshTimer = launcherActivity.getPeriodicPoller();
        statsReporter = launcherActivity.getReportClient();
        appManager = launcherActivity.getAccessibilityMonitor();
        folderHolder = launcherActivity.getFolderService();
        iconBadger = launcherActivity.getMessageManager();
        homeController = launcherActivity.getStateFlags();
        widgetHost = launcherActivity.getHomeWidgetManager();
        feedbackManager = launcherActivity.getPrivacyManager();
        // The receivers are registered only after every collaborator field is assigned. A
        // broadcast delivered right after registration therefore never finds appStore or
        // userManager null.
        registerUserReceiver();
        registerAppReceiver();
        registerScreenReceiver();
        registerWallpaperReceiver();
        registerNotificationReceiver();
        screenLockController.init();
        launcherActivity.getWallpaperLoader().prepare();
        storeFirstInstalledVersion();
        homeController.setCallback(this);
        // Replaces the NONE placeholder last, once appStore and userManager exist, because
        // UserWorkspaceState is built from them.
        workspaceState = new UserWorkspaceState(launcherActivity, appStore, userManager);
    }

    private void storeFirstInstalledVersion() {
        // Runs on a background thread because it touches SharedPreferences. The value is written
        // only while the key is empty or missing, so the first recorded value survives every later
        // start.
        launcherActivity.runInBackground(new Runnable() {
            @Override
            public void run() {
                String first_installed_version_name = launcherActivity.getPreferences().getString(
                        "launcher.first_installed_version_name", "");
                if (TextUtils.isEmpty(first_installed_version_name)) {
                    launcherActivity.getPreferences().edit().putString("launcher.first_installed_version_name", "2.2.1057").apply();
                }
            }
        });
    }

    @Override
    public void dispose() {
        // Tears down in roughly reverse order of initialize. unregisterReceiver throws
        // IllegalArgumentException for a receiver that was never registered, so this must only
        // follow a successful initialize.
        stopOverlayWindowService();
        screenLockController.release();
        screenLockController.destroy();
        launcherActivity.unregisterReceiver(screenReceiver);
        launcherActivity.unregisterReceiver(wallpaperReceiver);
        launcherActivity.unregisterReceiver(notificationReceiver);
        launcherActivity.unregisterReceiver(appReceiver);
        launcherActivity.unregisterReceiver(userChangeReceiver);

        refreshTimer.stop();
        launcherActivity.getServiceManager().dispose();
        // homeController is assigned in initialize, hence the null check. refreshTimer, two lines
        // above, gets no such check and assumes initialize has run.
        if (homeController != null) {
            homeController.release();
        }
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    public UserManager2 getUserManager() {
        return userManager;
    }

    /**
     * Rebuilds a user's lists from the global app list. The hidden list becomes exactly the pinned
     * apps, and the user-app list becomes all apps minus the pinned ones. For example, all {A, B,
     * C} with pinned {B} gives hidden {B} and user apps {A, C}. removeAll matches by
     * AppInfo.equals.
     */
    private void restoreUserAppLists(final UserInfo user) {
        final ArrayList<AppInfo> pinApps = appStore.getPinnedApps(user);
        final ArrayList<AppInfo> tracedList = new ArrayList<AppInfo>(appStore.getAllApps());
        tracedList.removeAll(pinApps);
        final ArrayList<AppInfo> hide = appStore.getHiddenApps(user);
        final ArrayList<AppInfo> traced = appStore.getUserApps(user);
        // Clears and refills the list objects returned by appStore in place rather than setting
        // new ones. The hidden list is used without a null check, while the user-app list is
        // checked.
        hide.clear();
        hide.addAll(pinApps);
        if (traced != null) {
            traced.clear();
            traced.addAll(tracedList);
        }
    }

    @Override
    public void onUserAdded(final long user) {
        // The lookup and the report both run off the main thread. getUserById's result is
        // dereferenced without a check, so the id must belong to a known user.
        launcherActivity.runInBackground(new Runnable() {
            @Override
            public void run() {
                final UserInfo userInfo = userManager.getUserById(user);
                statsReporter.reportUserAdded(userInfo.id, userInfo.role, userInfo.name);
            }
        });
    }

    @Override
    public void onUserRemoved(final long user, final String password, final int role) {
        // Removes the user's apps, then the user's data, then the user's screens, and only then
        // reports the removal, all on one background task in that order.
        launcherActivity.runInBackground(new Runnable() {
            @Override
            public void run() {
                appStore.removeUserApps(user);
                appStore.removeUserData(user);
                userManager.removeAllUserScreens(user);
                statsReporter.reportUserRemoved(user, role, password);
            }
        });
    }

    @Override
    public void onUserChanged(long user, String password, int oldRole, String oldPassword) {
        // Looks up the user for the incoming id. That object drives every step below: feedback,
        // the app-list switch and the workspace switch.
        final UserInfo previous = userManager.getUserById(user);
        launcherActivity.runInBackground(saveStatePasswordTask);
        // The overlay is torn down only when the previous role was not "myself". The poller and
        // protection overlays run only for those roles (see updatePolling and onPoll).
        if (!UserRoles.isMyself(oldRole)) {
            sendActivityDestroyBroadcast();
            resetOverlayService();
        }
        feedbackManager.onUserChanged(previous);
        // switchToUser clears the workspace at once and reloads apps in the background. The media
        // service, wallpaper and owner-mode updates that follow start before that reload has
        // finished.
        switchToUser(previous);
        notifyMediaStore(user);
        wallpaperController.applyWallpaper(launcherActivity, oldPassword, oldRole);
        refreshUserType(oldRole);
        workspaceState.onUserSwitched(user);

        if (launcherActivity.getFloatingPanel() != null) {
            launcherActivity.getFloatingPanel().close();
        }
    }

    /**
     * Logs the analytics event for the role and then sets owner mode, which is true only for the
     * "myself" role. It is called on both a changed and an unchanged user switch.
     */
    private void refreshUserType(int role) {
        reportUserType(role);
        boolean enable = UserRoles.isMyself(role);
        homeController.setOwnerMode(enable);
    }

    @Override
    public void onUserUnchanged(long user, String userData, int role, String pin) {
        refreshUserType(role);
    }

    @Override
    public void onLockShown() {
    }


    @Override
    public void onLockHidden() {
    }

    @Override
    public void onUnlocked() {

    }

    private void reportUserType(int role) {
        // The first matching role test wins, in the order written. A role matching none of them is
        // reported as "home_enter_other". CrashReporter.init is called before each logEvent here,
        // as at every other logging site in this class.
        String userType = "home_enter_other";
        if (UserRoles.isMyself(role)) {
            userType = "home_enter_myself";
        } else if (UserRoles.isGuest(role)) {
            userType = "home_enter_guest";
        } else if (UserRoles.isLover(role)) {
            userType = "home_enter_lover";
        } else if (UserRoles.isFriend(role)) {
            userType = "home_enter_friend";
        } else if (UserRoles.isColleague(role)) {
            userType = "home_enter_colleague";
        } else if (UserRoles.isChild(role)) {
            userType = "home_enter_child";
        } else if (UserRoles.isPublic(role)) {
            userType = "home_enter_public";
        }
        CrashReporter.init(launcherActivity);
        CrashReporter.logEvent(userType);
    }

    private void notifyMediaStore(long user) {
        // Sends to the MediaService class by name and also sets package, action and category. The
        // service gets the user id in the "user_id" extra, with "action" set to
        // notify_media_store.
        Intent intent = new Intent(launcherActivity, MediaService.class);
        intent.setPackage(launcherActivity.getPackageName());
        intent.setAction("com.calvizo.launcher.action.LAUNCHER_MEDIA_SERVICE");
        intent.addCategory("com.calvizo.launcher.category.APP_LAUNCHER");

        Bundle data = new Bundle();
        data.putString("action", "notify_media_store");
        data.putLong("user_id", user);
        intent.putExtras(data);

        launcherActivity.startService(intent);
    }

    @Override
    public void onUserScreenAdded(final long user) {
        // The user is looked up on the calling thread, while the screen ids are read and re-added
        // for each id on the background thread.
        final UserInfo userInfo = userManager.getUserById(user);
        launcherActivity.runInBackground(new Runnable() {
            @Override
            public void run() {
                final ArrayList<Long> screens = userManager.getUserScreenIds(userInfo);
                for (long id : screens) {
                    userManager.addUserScreen(userInfo, id);
                }
            }
        });
    }

    @Override
    public void onUserScreenRemoved(final long user) {
        final UserInfo userInfo = userManager.getUserById(user);
        launcherActivity.runInBackground(new Runnable() {
            @Override
            public void run() {
                final ArrayList<Long> screens = userManager.getUserScreenIds(userInfo);
                for (long id : screens) {
                    userManager.removeUserScreen(userInfo, id);
                }
            }
        });
    }

    @Override
    public void onUserScreenChanged(long user) {

    }

    @Override
    public void onTick(final long user) {
        // The argument is used as a screen id and added for the current user, not for a user with
        // that id. Nothing happens if there is no current user.
        final UserInfo userInfo = userManager.getCurrentUser();
        if (userInfo != null) {
            launcherActivity.runInBackground(new Runnable() {
                @Override
                public void run() {
                    userManager.addUserScreen(userInfo, user);
                }
            });
        }
    }

    @Override
    public void onTimeout(final long user) {
        // The counterpart of onTick: it removes the screen id given as the argument from the
        // current user's screens, in the background.
        final UserInfo userInfo = userManager.getCurrentUser();
        if (userInfo != null) {
            launcherActivity.runInBackground(new Runnable() {
                @Override
                public void run() {
                    userManager.removeUserScreen(userInfo, user);
                }
            });
        }
    }

    @Override
    public void onHomeSetConfirmed() {
        checkFeedbackPrompt();
    }

    @Override
    public void onOneKeyProtectClick() {
        showDefaultWidgetPicker();
    }

    public void showDefaultWidgetPicker() {
        // These switch states replace the ones set by onAppProtectComplete, which uses the non-default
        // variants.
        PrivateSpaceSwitcher.getInstance().restoreState(launcherActivity,
                new PrivateSpaceSwitcher.SwitchState[]{
                        PrivateSpaceSwitcher.SwitchState.DEFAULT_FIRST_TO_SECOND,
                        PrivateSpaceSwitcher.SwitchState.DEFAULT_SECOND_DISPALY,
                        PrivateSpaceSwitcher.SwitchState.DEFAULT_FIRST_BACK_DISPLAY});
        PrivateSpaceSwitcher.getInstance().advance(widgetHost);

        // Expects the current user to have at least one screen. get(0) throws
        // IndexOutOfBoundsException on an empty id list.
        final Long currentScreenId = userManager.getUserScreenIds(userManager.getCurrentUser()).get(0);
        final UserInfo publicUser = userManager.getUserByRole(9);
        if (publicUser != null) {
            // Cancels any earlier picker task before scheduling a new one, so at most one stays
            // pending. onAppProtectComplete cancels the same task.
            if (pendingWidgetPicker != null) {
                launcherActivity.cancelScheduled(pendingWidgetPicker);
            }
            // Created on every call, so the task uses the user and screen id of this call.
            pendingWidgetPicker = new Runnable() {
                @Override
                public void run() {
                    postFolderUpdate(publicUser, currentScreenId);
                }
            };
            launcherActivity.schedule(pendingWidgetPicker);
        }
    }

    /**
     * Shared by showDefaultWidgetPicker, which sets and schedules it, and onAppProtectComplete,
     * which cancels it.
     */
    private Runnable pendingWidgetPicker;

    /**
     * Moves the folder refresh off the scheduled callback's thread onto a background thread.
     */
    void postFolderUpdate(final UserInfo u, final Long currentScreenId) {
        launcherActivity.runInBackground(new Runnable() {
            @Override
            public void run() {
                refreshFolderContents(u, currentScreenId);
            }
        });
    }

    /**
     * When AndroidUtils.isEmpty reports the user's list empty, the role-0 user's list is copied to
     * this user and bound. Otherwise the user's own list is bound to the screen.
     */
    void refreshFolderContents(final UserInfo u, final Long screenId) {
        ArrayList<AppInfo> apps = appStore.getUserApps(u);
        if (AndroidUtils.isEmpty(apps)) {
            final ArrayList<AppInfo> appShowInFolder = appStore.getUserApps(userManager.getUserByRole(0));
            appStore.setUserApps(u, appShowInFolder);
            AppFinder.bindApps(launcherActivity, screenId, appShowInFolder);
        } else {
            AppFinder.bindApps(launcherActivity, screenId, apps);
        }
    }

    @Override
    public void onAppProtectComplete() {
        // Uses the non-default switch states and runs the FIRST_TO_SECOND transition immediately.
        // showDefaultWidgetPicker instead restores the default states and advances.
        PrivateSpaceSwitcher.getInstance().restoreState(launcherActivity,
                new PrivateSpaceSwitcher.SwitchState[]{
                        PrivateSpaceSwitcher.SwitchState.FIRST_TO_SECOND,
                        PrivateSpaceSwitcher.SwitchState.SECOND_DISPALY,
                        PrivateSpaceSwitcher.SwitchState.FIRST_BACK_DISPLAY});
        PrivateSpaceSwitcher.getInstance().runTransition(new PrivateSpaceSwitcher.StateRequest(PrivateSpaceSwitcher.SwitchState.FIRST_TO_SECOND, true), widgetHost);
        if (pendingWidgetPicker != null) {
            launcherActivity.cancelScheduled(pendingWidgetPicker);
        }
        final UserInfo u = userManager.getCurrentUser();
        final ArrayList<Long> screens = userManager.getUserScreenIds(u);
        // Like showDefaultWidgetPicker, this reads the first screen id and needs a non-empty
        // screen list.
        final Long currentScreenId = screens.get(0);
        UserInfo publicUser = userManager.getUserByRole(9);
        if (publicUser != null) {
            // Apps are bound only when the screen item exists and the list is non-null. A missing
            // screen item is only logged, together with both screen lists, and nothing is bound.
            ArrayList<AppInfo> apps = appStore.getUserApps(publicUser);
            // -100 is the desktop container
            if (launcherActivity.getScreenItem(-100L, currentScreenId) == null) {
                CrashReporter.logEvent("currentUserScreens :" + screens + ", mWorkspaceScreens :"
                        + launcherActivity.getWorkspace().getWorkspaceScreens());
            } else {
                if (apps != null) {
                    AppFinder.bindApps(launcherActivity, currentScreenId, apps);
                }
            }
        }
    }

    @Override
    public void onProgress(int paramInt) {
        AndroidUtils.showProgress(launcherActivity, paramInt);
    }


    /**
     * Shows the feedback dialog at counter values 1 and 3, unless feedback was already submitted,
     * and increments the counter while it is 3 or less. Starting from 0, successive calls see 0,
     * 1, 2 and 3, show the dialog on the second and fourth, and do nothing once the counter has
     * passed 3, not even increment it.
     */
    private void checkFeedbackPrompt() {
        final boolean feedbackSubmit = (boolean) GlobalPrefs.getGlobalPref(launcherActivity,
                "sp_key_feedback_submit", false);
        final int refreshCount = feedbackManager.getFeedbackCounter().getCount();
        if (refreshCount <= 3) {
            if (!feedbackSubmit) {
                if (refreshCount == 1 || refreshCount == 3) {
                    Intent dialogIntent = new Intent(launcherActivity, FeedBackDialogActivity.class);
                    launcherActivity.startActivity(dialogIntent);
                }
            }
            feedbackManager.getFeedbackCounter().increment();
        }
    }

    @Override
    public void onTimeChanged(long user) {
        // For the user with the given id, adds each of their apps (keyed by intent.toUri(0)) to
        // all of that user's screen ids, and reports each folder app, all in one background task.
        final UserInfo userInfo = userManager.getUserById(user);
        if (userInfo != null) {
            launcherActivity.runInBackground(new Runnable() {
                @Override
                public void run() {
                    final ArrayList<Long> screens = userManager.getUserScreenIds(userInfo);
                    ArrayList<AppInfo> apps = appStore.getUserApps(userInfo);
                    if (apps != null) {
                        for (AppInfo app : apps) {
                            appStore.addToScreens(app.intent.toUri(0), screens);
                            statsReporter.reportFolderApp(userInfo.id, app.packageName, app.title);
                        }
                    }

                    if (UserRoles.isPublic(userInfo.role)) {
                        userManager.getUserScreenIds(userManager.getCurrentUser());
                        appStore.getUserApps(userInfo);
                        LogUtils.debugWithTag("handleAddFolderInfo", " handleAddFolderInfo");
                    }
                }

            });
        }
    }

    @Override
    public void showItem(AppIconRenderer item, CharSequence title, int duration) {
        UserInfo userInfo = userManager.getCurrentUser();
        // Reports synchronously on the calling thread. Items tagged "folder_add_apps" are skipped,
        // and nothing is reported if there is no current user.
        if (userInfo != null && !"folder_add_apps".equals(item.tag)) {
            statsReporter.reportShortcut(userInfo.id, item.intent.getPackage(),
                    item.title.toString(), title.toString(), duration,
                    item.intent.toUri(0));
        }
    }

    @Override
    public void hideItem(AppIconRenderer item, CharSequence label, final int duration) {
    }

    @Override
    public void showItems(final ArrayList<AppIconRenderer> items, final CharSequence label,
                          final int duration) {
        // Unlike showItem, the report loop runs in the background and reads items later. The
        // caller must not change the list after handing it over.
        final UserInfo userInfo = userManager.getCurrentUser();
        if (userInfo != null) {
            this.launcherActivity.runInBackground(new Runnable() {
                @Override
                public void run() {
                    Iterator<AppIconRenderer> it = items.iterator();
                    while (it.hasNext()) {
                        AppIconRenderer item = it.next();
                        if (!"folder_add_apps".equals(item.tag)) {
                            statsReporter.reportShortcut(userInfo.id, item.intent.getPackage(),
                                    item.title.toString(), label.toString(), duration,
                                    item.intent.toUri(0));
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onItemAdded(ItemInfo addedItem) {
        // Widget additions are logged as an analytics event. Other item types are not logged.
        if (addedItem instanceof WidgetItemInfo) {
            CrashReporter.init(launcherActivity);
            CrashReporter.logEvent("desktop_widget_weather_delete");
        }
        UserInfo userInfo = userManager.getCurrentUser();
        if (userInfo != null && UserRoles.isMyself(userInfo.role)) {
        }
    }

    @Override
    public void onItemRemoved(ItemInfo removedItem) {
        // Removal is handled only for users who are neither "myself" nor public, and not when
        // there is no current user.
        final UserInfo currentUser = userManager.getCurrentUser();
        if (currentUser == null || UserRoles.isMyself(currentUser.role)
                || UserRoles.isPublic(currentUser.role)) {
            return;
        }
        // An AppInfo with no component is removed by package name alone, with className null. An
        // AppIconRenderer always supplies a component and is removed by package and class.
        if (removedItem instanceof AppInfo) {
            final String pkgName = ((AppInfo) removedItem).packageName;
            final ComponentName component = ((AppInfo) removedItem).componentName;
            if (component == null) {
                notifyAppRemoved(currentUser, pkgName, null);
                appStore.removeApp(currentUser, pkgName, null);
            } else {
                notifyAppRemoved(currentUser, pkgName, component.getClassName());
                appStore.removeApp(currentUser, pkgName, component.getClassName());
            }
        } else if (removedItem instanceof AppIconRenderer) {
            final ComponentName component = ((AppIconRenderer) removedItem).getComponentName();
            final String pkgName = component.getPackageName();
            notifyAppRemoved(currentUser, pkgName, component.getClassName());
            appStore.removeApp(currentUser, pkgName, component.getClassName());
        }
        // Passes true so the workspace is cleared before it is rebound. This runs even when the
        // removed item was neither app type.
        refreshSpaceIndicator(true);
    }

    /**
     * The hidden check runs before the empty-package test. The message mode depends on whether the
     * app is hidden, and 64 is always OR-ed in: a hidden app sends 1540|64 = 1604, and a visible
     * one sends 2564|64 = 2628. No message is sent for an empty package or for the public role.
     */
    private void notifyAppRemoved(final UserInfo user, final String pkgName, String className) {
        final boolean hidden = appStore.isAppHidden(user.id, pkgName, className);
        if (!TextUtils.isEmpty(pkgName)) {
            int mode = hidden ? 1540 : 2564;
            if (!UserRoles.isPublic(user.role)) {
                iconBadger.postMessage(null, null,
                        2, mode | 64, user.id, pkgName);
            }
        }
    }

    @Override
    public void onPackageInstalled(String userId) {

    }

    @Override
    public void onPackageChanged(String pkgName) {
        final UserInfo user = userManager.getCurrentUser();
        if (user != null) {
            // Non-"myself" users get a badge message: 1288|64 = 1352 when the app is hidden for
            // them, otherwise 2312|64 = 2376, and never for the public role.
            if (!UserRoles.isMyself(user.role)) {
                final boolean hidden = appStore.isAppHidden(user.id,
                        pkgName, null);
                int mode = hidden ? 1288 : 2312;
                if (!UserRoles.isPublic(user.role)) {
                    iconBadger.postMessage(null, null, 2, mode | 64, user.id, pkgName);
                }
            }

            // Independently of role, a package found in the store is added to the current user's
            // apps and passed to feedbackManager, and then the workspace is refreshed without
            // clearing.
            final AppInfo app = appStore.findApp(pkgName);
            if (app != null) {
                appStore.addApp(user.id, app);
                feedbackManager.onAppRemoved(app);
            }
            launcherActivity.refreshWorkspace(false);
        }
    }

    @Override
    public void onFolderChanged(String action) {
        // The app is looked up by the action string as a package name and passed to
        // feedbackManager before any role check.
        final AppInfo appInfo = appStore.getApp(action);
        feedbackManager.onAppUpdated(appInfo);

        final UserInfo userInfo = userManager.getCurrentUser();
        if (userInfo != null && !UserRoles.isMyself(userInfo.role)) {
            notifyFolderChange(action, userInfo);
        }
        launcherActivity.refreshWorkspace(false);
    }

    private void notifyFolderChange(final String action, final UserInfo userInfo) {
        // pin is true when any of the user's apps has this package name. The message mode is then
        // 1281|64 = 1345, otherwise 2305|64 = 2369. A null app list sends nothing.
        boolean pin = false;
        ArrayList<AppInfo> list = appStore.getUserApps(userInfo);
        if (list != null) {
            for (AppInfo info : list) {
                if (info.packageName.equals(action)) {
                    pin = true;
                    break;
                }
            }

            final int mode = pin ? 1281 : 2305;
            if (!UserRoles.isPublic(userInfo.role)) {
                iconBadger.postMessage(null, null, 2, mode | 64, userInfo.id,
                        action);
            }
        }
    }

    @Override
    public void onLabelChanged(final String action) {
        // Does nothing if the package has no launch intent. Otherwise it starts the app at once
        // and marks it launched and used for the current user in the background.
        final Intent appLaunchIntent = launcherActivity.getPackageManager().getLaunchIntentForPackage(
                action);
        if (appLaunchIntent != null) {
            launcherActivity.startActivity(appLaunchIntent);
            launcherActivity.runInBackground(new Runnable() {
                @Override
                public void run() {
                    final UserInfo userInfo = userManager.getCurrentUser();
                    if (userInfo != null) {
                        appStore.markLaunched(userInfo.id, action);
                        appStore.markUsed(userInfo.id, action);
                    }
                }
            });
        }
    }

    @Override
    public void onSearchChanged(final String action) {
        Intent appLaunchIntent = null;
        // From API 9 the app-details settings screen is opened with a package: URI. Older releases
        // address the settings component directly and put the package in an extra whose key
        // depends on the API level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            Uri uri = Uri.parse("package:" + action);
            appLaunchIntent = new Intent(
                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
        } else {
            appLaunchIntent = new Intent(Intent.ACTION_VIEW);
            appLaunchIntent.setClassName("com.android.settings",
                    "com.android.settings.InstalledAppDetails");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                appLaunchIntent.putExtra("pkg", action);
            } else {
                appLaunchIntent.putExtra("com.android.settings.ApplicationPkgName", action);
            }
        }
        launcherActivity.startActivity(appLaunchIntent);
    }

    @Override
    public void onStatsUpdated(final boolean available, final long memFreeBytes,
                               final long cacheSizeBytes) {
        String memoryStatus = null;
        // A detailed toast appears only when available is true and both sizes are positive. Any
        // zero or negative size, such as memFreeBytes 0, falls back to the "nothing to clear"
        // text.
        if (available && memFreeBytes > 0 && cacheSizeBytes > 0) {
            memoryStatus = launcherActivity.getResources().getString(
                    R.string.recent_apps_clear_text,
                    SizeFormatter.format(memFreeBytes, true),
                    SizeFormatter.format(cacheSizeBytes, true));
        } else {
            memoryStatus = launcherActivity.getText(R.string.recent_apps_clear_nothing_text)
                    .toString();
        }
        Toast.makeText(launcherActivity, memoryStatus, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onScreenOn() {
        if (widgetHost != null) {
            widgetHost.refreshForPage(launcherActivity);
        }
    }

    @Override
    public void onScreenOff() {
        // Stops polling in the background, hides the home overlay if it is showing, resets its
        // state to 0 and pauses ads on the widget host.
        launcherActivity.runInBackground(showTimerStopTask);
        if (homeController.isShowing()) {
            homeController.hide(6);
        }
        homeController.setState(0);

        if (widgetHost != null) {
            widgetHost.pauseAds(launcherActivity);
        }
    }

    @Override
    public void onScreenUnlocked(String userId, final boolean notifyLater) {
        // Starts polling in the background, then refreshes home flags and reloads apps on the
        // calling thread. notifyLater is passed through to the reload.
        launcherActivity.runInBackground(showTimerStartTask);

        homeController.refresh(userManager);
        appStore.reload(launcherActivity, notifyLater);
        // Past the lock: the "turn off the system lock" notification, unless the system lock is off.
        appStore.getActivityResolver().showLockNotification(launcherActivity,
                !((KeyguardManager) launcherActivity.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardSecure());
    }

    @Override
    public void onWallpaperUpdated(final String wallpaperUri, final int role,
                                   final int resourceId, final boolean forLauncherStartup) {
        // The resource id is always stored per role, for example role 3 under
        // "role_chose_resource_id_3". The live wallpaper changes only when the role matches the
        // current user's role.
        SharedPreferences sp = launcherActivity.getSharedPreferences("com.calvizo.launcher.activity.WallpaperCropActivity", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        String key = "role_chose_resource_id_" + role;
        editor.putInt(key, resourceId).apply();
        if (userManager.getCurrentUser() != null && role == userManager.getCurrentUser().role) {
            wallpaperController.updateWallpaper(launcherActivity, wallpaperUri, role, resourceId, forLauncherStartup);
        }
    }

    @Override
    public void onItemsAdded(ArrayList<AppInfo> items) {
        // App lists arriving from the data layer pass through updateAppList, which also drives
        // first-launch and default-user setup.
        updateAppList(items);
    }

    @Override
    public void onRestoreState(Bundle savedInstance) {
        // The presenter is already initialized by onCreate on the main thread; restoring only
        // brings back the space saved by onSaveState.
        onExtrasChanged(savedInstance);
    }

    @Override
    public void onResume() {
        // Both log lines fire back to back. The only work is forwarding resume to the home state
        // flags once they exist.
        Log.e(TAG, "preOnResume before.");
        Log.e(TAG, "preOnResume after.");
        if (homeController != null) {
            homeController.onResume();
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onDestroy() {
        // Pairs with onCreate, so receivers are unregistered only after they were registered.
        dispose();
    }

    @Override
    public void onCreate() {
        // All setup happens through initialize, so a lifecycle owner that calls onCreate gets the
        // full collaborator and receiver setup.
        initialize();
    }

    @Override
    public void onSaveState(Bundle state) {
        // Saves the current user's password in the state bundle under the key onExtrasChanged
        // reads back, and asks workspaceState to save under that user's id. Without a current user
        // nothing is saved.
        final UserInfo userInfo = userManager.getCurrentUser();
        if (userInfo != null) {
            state.putString("launcher.state_user_password", userInfo.password);
            workspaceState.saveState(userManager.getCurrentUser().id);
        }
    }

    @Override
    public void onBundleUpdated(Bundle bundles) {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onActivityResult(int stateId, int resultCode, Intent data) {
        // Request 10001 maps resultCode 20001 to auth result 1 and any other code to 2.
        if (stateId == 10001) {
            homeController.onAuthResult(resultCode == 20001 ? 1 : 2);
        }
        // Request 10 is the wallpaper picker started in onViewLongPress. The chosen resource id is
        // read from an extra keyed by the current role as a string, with 0 as the default.
        if (stateId == 10 && resultCode == 1211 && data != null) {
            wallpaperController.applyResource(launcherActivity,
                    data.getIntExtra(String.valueOf(userManager.getCurrentUser().role), 0));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only a denial of the first permission in request 10 is handled. A grant or another
        // request code is ignored.
        if (requestCode == 10 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_DENIED) {
            if (!permissionRequestShown) {
                permissionRequestShown = true;
                DialogUtils.showPermissionDialog(launcherActivity, new Runnable() {
                    @Override
                    public void run() {
                        CrashReporter.init(launcherActivity);
                        CrashReporter.logEvent("account_permission_re_tip_confirm");

                        launcherActivity.requestPermission(new PermissionRequest(launcherActivity, null,
                                10, PermissionHelper.ACCOUNTS_PERMISSIONS));
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        CrashReporter.init(launcherActivity);
                        CrashReporter.logEvent("account_permission_re_tip_cancel");
                    }
                });
            } else {
                // On a later denial, the Google account names found are stored as a set, and only
                // when the list is not empty.
                final List<String> accountNames = DialogUtils.getGoogleAccounts(launcherActivity);
                if (!AndroidUtils.isEmpty(accountNames)) {
                    launcherActivity.getPreferences().edit().
                            putStringSet("google_accounts_after_authorize", new HashSet<String>(accountNames)).apply();
                }
            }
        }
    }

    @Override
    public void onStateChanged(final boolean animated) {
        // Only animated state changes push the activity's resume flags into the home state flags.
        if (animated && homeController != null) {
            homeController.updateFlags(launcherActivity.getResumeFlags());
        }
    }

    @Override
    public boolean onCreateMenu(Menu menu) {
        return false;
    }

    @Override
    public void onIntentResult(final Intent intent) {
        int type = intent.getIntExtra("type", 0);
        // Only a type-0 result acts. It closes the overlay of type 1 if one is showing, otherwise
        // one of type 3, never both.
        if (type == 0) {
            if (OverlayHost.isShowing(1)) {
                stopOverlay(1);
            } else if (OverlayHost.isShowing(3)) {
                stopOverlay(3);
            }
        }

    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public void onKeyEvent(int keyCode, KeyEvent event) {
        // Back closes at most one overlay, preferring type 1 over type 3, the same way as
        // onIntentResult.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (OverlayHost.isShowing(1)) {
                stopOverlay(1);
            } else if (OverlayHost.isShowing(3)) {
                stopOverlay(3);
            }
        }
    }

    @Override
    public void onPageChanged(int current) {
    }

    @Override
    public void onAttach() {
    }

    @Override
    public void onQueryChanged(final String query) {
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                // The load runs on a background thread. Its completion callback records the
                // first-launch default wallpaper once and then hands control to the UI thread.
                launcherActivity.getWallpaperLoader().load(launcherActivity, query, new Callable() {
                    @Override
                    public Object call() {
                        // The flag is written before storeDefaultWallpaper runs. The default
                        // wallpaper is therefore stored at most once, on the first completed load.
                        if (!(launcherActivity.getPreferences().getBoolean("launcher.first_launch_default_wallpaper_stored", false))) {
                            launcherActivity.getPreferences().edit().putBoolean("launcher.first_launch_default_wallpaper_stored", true).apply();
                            wallpaperController.storeDefaultWallpaper(launcherActivity, query);
                        }

                        launcherActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                homeController.onWallpaperLoaded();
                            }
                        });
                        return null;
                    }
                });
            }
        };
        launcherActivity.runInBackground(task);
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public boolean hasPendingWork() {
        return false;
    }

    @Override
    public void onVisibilityChanged(final boolean paused) {
        // paused is ignored, and every visibility change refreshes the widget page in the
        // background.
        launcherActivity.runInBackground(new Runnable() {
            @Override
            public void run() {
                widgetHost.refreshForPage(launcherActivity);
            }
        });
    }

    @Override
    public void onViewAttached(View v) {
    }

    @Override
    public void onViewDetached(View v) {
    }

    @Override
    public void onViewSelected(View v) {
    }

    @Override
    public void onViewLongPress(final View v) {
        // Without a current user only an error is logged. Otherwise the wallpaper picker opens
        // with request code 10, which onActivityResult handles.
        UserInfo userInfo = userManager.getCurrentUser();
        if (userInfo == null) {
            CrashReporter.init(launcherActivity);
            CrashReporter.logError("Failed to get current user");
        } else {
            Intent intent = new Intent("android.intent.action.SET_WALLPAPER")
                    .setPackage(launcherActivity.getPackageName());
            // The picker gets the trigger source -1, the role to set and the target user's
            // password as extras.
            intent.putExtra("wallpaper_trigger_source", -1);
            intent.putExtra("wallpaper_to_set_role", userInfo.role);
            intent.putExtra("wallpaper_target_user_password", userInfo.password);
            launcherActivity.startActivityForResult(intent, 10);
            launcherActivity.overridePendingTransition(
                    R.anim.slide_right_in, R.anim.slide_left_out);
        }
    }

    @Override
    public void onViewFocused(View v) {
        launcherActivity.startActivity(new Intent(launcherActivity,
                LauncherSettingsActivity.class));
    }

    @Override
    public void onViewTouched(View v) {
    }

    @Override
    public void onViewReleased(View v) {
        // Double-tap switches space only when the setting is on and the current user is "myself"
        // or public.
        if (!SwitchSettings.isDoubleTapEnabled(launcherActivity)) {
            return;
        }

        UserInfo current = launcherActivity.getUserManager().getCurrentUser();
        if (current == null || !(UserRoles.isMyself(current.role) || UserRoles.isPublic(current.role))) {
            return;
        }

        long switchTowards = (long) GlobalPrefs.getGlobalPref(launcherActivity, "default_change_user_id", -1L);
        // A stored value equal to this constant disables the switch entirely.
        if (switchTowards == (long) 268435455L) {
            return;
        }

        UserInfo newUser = userManager.getUserById(switchTowards);
        // When the stored target is missing or is the current user object, the fallback depends on
        // the role. "myself" tries the role-9 user and then the role-0 user, while public goes to
        // the role-1 user.
        if (newUser == null || newUser == current) {
            newUser = UserRoles.isMyself(current.role)
                    ? ((newUser = userManager.getUserByRole(9)) == null
                    ? (newUser == null ? userManager.getUserByRole(0) : newUser)
                    : newUser)
                    : userManager.getUserByRole(1);
        }
        if (newUser == null) {
            return;
        }

        if (UserRoles.isMyself(current.role) && UserRoles.isPublic(newUser.role)) {
            CrashReporter.init(launcherActivity);
            CrashReporter.logEvent("desktop_double_click_first_space");
        }
        if (UserRoles.isPublic(current.role) && UserRoles.isMyself(newUser.role)) {
            CrashReporter.init(launcherActivity);
            CrashReporter.logEvent("desktop_double_click_second_space");
        }

        // Advances the space switcher before the switch, then switches user with true and
        // refreshes the workspace with true.
        PrivateSpaceSwitcher.getInstance().advance(widgetHost);
        userManager.switchUser(newUser, true);
        launcherActivity.refreshWorkspace(true);
    }

    @Override
    public void onViewHovered(View v) {
    }

    @Override
    public void onDetach() {
    }

    @Override
    public void onRefresh2Empty() {
    }

    @Override
    public void onViewAttachedAt(View view, int position) {
        // The widget host gets the attached position, and the current user object keeps it as
        // currentPage. homeController instead gets the activity's own page index.
        if (widgetHost != null) {
            widgetHost.onPageChanged(launcherActivity, position);
        }

        UserInfo userInfo = null;
        if (getUserManager() != null) {
            userInfo = getUserManager().getCurrentUser();
        }
        if (userInfo != null) {
            userInfo.currentPage = position;
        }

        if (homeController != null) {
            homeController.setCurrentPage(launcherActivity.getCurrentPageIndex());
        }

        if (GuideTipsPopup.getInstance() != null) {
            GuideTipsPopup.getInstance().hide();
        }
    }

    @Override
    public boolean onSearch(String query, boolean forward, Bundle appData, Rect sourceBounds) {
        return false;
    }

    @Override
    public boolean onQueryMatched(String keyword) {
        return false;
    }

    @Override
    public boolean onItemClick(UserInfo item) {
        return false;
    }

    @Override
    public void onFinish2() {
    }

    @Override
    public View getHostView() {
        return null;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    public boolean isCurrentUserMyself() {
        UserInfo userInfo = userManager.getCurrentUser();
        return userInfo != null && UserRoles.isMyself(userInfo.role);
    }

    @Override
    public boolean isVisible() {
        return false;
    }

    @Override
    public AllAppsPageBinder getDragController() {
        return null;
    }

    @Override
    public List<AppEntry> getDragItems() {
        // Delegates to workspaceState, which is the NONE placeholder before initialize.
        return workspaceState.getEntries();
    }

    @Override
    public void onDragStart(AppEntry item) {
        workspaceState.addEntry(item);
    }

    @Override
    public void onItemsRemovedFromList(ArrayList<AppInfo> items) {
        // Hands the list to the folder service as its app set.
        folderHolder.setApps(items);
    }

    @Override
    public FolderIcon getFolderIcon() {
        return folderHolder.getFolderIcon();
    }

    @Override
    public void onFinish() {
        homeController.finish();
    }

    @Override
    public void onFolderAttached(final FolderIcon mFolderIcon) {
        folderHolder.setFolderIcon(mFolderIcon);
    }

    @Override
    public void onTagSet(Object previous) {
    }

    @Override
    public void onExtrasChanged(final Bundle mainExtras) {
        // The password comes from the bundle, or, when that is empty or missing, from the service
        // manager's preferences under the same key. Guests are saved there as an empty string by
        // saveStatePassword. The switch runs in the background.
        launcherActivity.runInBackground(new Runnable() {
            @Override
            public void run() {
                String userId = mainExtras.getString("launcher.state_user_password");
                if (TextUtils.isEmpty(userId)) {
                    userId = launcherActivity.getServiceManager().getPreferences(true).getString(
                            "launcher.state_user_password", "");
                }
                if (userManager != null) {
                    userManager.switchUserByPassword(userId);
                }
            }
        });
    }

    @Override
    public void onViewDrop(final View v, final Intent data, final Object tag) {
        final UserInfo userInfo = userManager.getCurrentUser();
        // Drops are handled only for users other than "myself". The package comes from the
        // explicit component or, failing that, from the activity the intent resolves to.
        if (userInfo != null && !UserRoles.isMyself(userInfo.role)) {
            String pkgName = null;
            ComponentName component = data.getComponent();
            if (component == null) {
                ResolveInfo resolveInfo = launcherActivity.getPackageManager().resolveActivity(data, 65536);
                if (resolveInfo != null && resolveInfo.activityInfo != null) {
                    pkgName = resolveInfo.activityInfo.packageName;
                }
            } else {
                pkgName = component.getPackageName();
            }

            if (!TextUtils.isEmpty(pkgName)) {
                final String pkg = pkgName;
                launcherActivity.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        // Clears the new flag, marks the app used and, except for the public role,
                        // sends badge message 80, all in one background task.
                        appStore.clearNewFlag(userInfo.id, pkg);
                        appStore.markUsed(userInfo.id, pkg);
                        if (!UserRoles.isPublic(userInfo.role)) {
                            iconBadger.postMessage(null, null, 2, 80,
                                    userInfo.id, pkg);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onAppLaunched(ComponentName appCallbacks, int screen) {
        final String packageName = appCallbacks.getPackageName();
        if (!TextUtils.isEmpty(packageName)) {
            // The user is captured on the calling thread. "myself" or no user updates the global
            // flags, and any other user updates that user's own flags.
            final UserInfo userInfo = userManager.getCurrentUser();
            launcherActivity.runInBackground(new Runnable() {
                @Override
                public void run() {
                    if (userInfo == null || UserRoles.isMyself(userInfo.role)) {
                        appStore.markLaunchedGlobally(packageName);
                        appStore.clearNewFlagGlobally(packageName);
                    } else {
                        appStore.clearNewFlag(userInfo.id, packageName);
                        appStore.markLaunched(userInfo.id, packageName);
                    }
                }
            });
            // Runs on the calling thread, so it can run before the background flag updates above.
            workspaceState.onAppLaunched(packageName);
        }
    }

    @Override
    public void onPoll(Object appCallbacks) {
        // Every tick first shows the lock screen on the UI thread if a show is pending, even when
        // the rest of the tick returns early.
        if (screenLockController.getPendingShow().get()) {
            launcherActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    screenLockController.showLockScreen();
                }
            });
        }

        // The poller remembers handled values, so a value already handled is not acted on again.
        if (refreshTimer.isHandled(appCallbacks)) {
            return;
        }

        // The polled value's string form is used as a package name, and the launcher's own package
        // is ignored.
        final String getPackageName = appCallbacks.toString();
        if (launcherActivity.getPackageName().equals(getPackageName)) {
            return;
        }

        final List<String> getPackageNames = appStore.getProtectedPackages();
        // Collections.binarySearch needs getProtectedPackages in ascending natural order. A match
        // opens the fullscreen type-1 overlay on the UI thread.
        if (Collections.binarySearch(getPackageNames, getPackageName) >= 0) {
            refreshTimer.markHandled(appCallbacks);

            launcherActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startOverlayService(1, true, getPackageName);
                }
            });
        } else {
            final UserInfo userInfo = userManager.getCurrentUser();
            if (userInfo == null || UserRoles.isMyself(userInfo.role)) {
                return;
            }

            // For users other than "myself", a package in the user's app list opens the
            // non-fullscreen type-3 overlay directly on the poller's thread, plus a badge message
            // 1632 unless the user is public.
            ArrayList<AppInfo> appInfos = appStore.getUserApps(userInfo);
            if (appInfos == null) {
                return;
            }

            for (AppInfo appInfo : appInfos) {
                if (appInfo.packageName.equals(getPackageName)) {
                    refreshTimer.markHandled(appCallbacks);
                    startOverlayService(3, false, getPackageName);
                    if (!UserRoles.isPublic(userInfo.role)) {
                        iconBadger.postMessage(null, null, 2, 1632, userInfo.id, getPackageName);
                    }
                    return;
                }
            }
        }
    }

    private final void updateAppList(ArrayList<AppInfo> items) {
        // Adds the apps only when the list is non-null and non-empty. The first-launch and
        // default-user steps below run even for an empty list.
        if (items != null && items.size() > 0) {
            appStore.addApps(items);
        }
        if (firstLaunch.getAndSet(false)) {
            statsReporter.reportFirstLaunch();
            launcherActivity.postToMainThread(showHomeTask);
        }
        if (!defaultUserCreated.get()) {
            // Both users are fetched and the flag is committed on the calling thread before the
            // background task runs. A second call while that task is still running therefore skips
            // this block.
            final UserInfo guestUser = userManager.getGuestUser();
            final UserInfo publicUser = userManager.getPublicSpaceUser();
            markDefaultUserCreated();
            launcherActivity.runInBackground(new Runnable() {
                @Override
                public void run() {
                    if (publicUser != null) {
                        appStore.initUserApps(publicUser);
                        // The "public space created" global pref is set only when a public-space
                        // user exists.
                        GlobalPrefs.putGlobalPref(launcherActivity, "sp_key_public_space_create", true);
                    }
                    if (guestUser != null) {
                        appStore.initUserApps(guestUser);
                    }
                }
            });
        }
    }

    private void startOverlayService(int action, boolean fullscreen, String pkg) {
        // Only fullscreen overlays get a blurred snapshot, stored in the static
        // OverlayHost.background for the overlay service to use.
        if (fullscreen) {
            OverlayHost.background = ImageUtils.createBlurredBackground(launcherActivity, 8.0f, 20.0f);
        }
        Intent overlayIntent = new Intent("com.calvizo.launcher.action.LAUNCHER_OVERLAY_SERVICE");
        overlayIntent.addCategory("com.calvizo.launcher.category.APP_LAUNCHER");
        // Extra "action" 1 starts an overlay, while stopOverlay sends 2 and resetOverlayService
        // sends 3. "type" carries the overlay kind, and "data" carries the package.
        overlayIntent.putExtra("action", 1);
        overlayIntent.putExtra("type", action);
        overlayIntent.putExtra("data", pkg);

        overlayIntent.setPackage(launcherActivity.getPackageName());
        launcherActivity.startService(overlayIntent);
    }


    private void stopOverlay(int action) {
        // Drops the shared blurred background before asking the service to stop the overlay of the
        // given type.
        if (OverlayHost.background != null) {
            OverlayHost.background = null;
        }
        Intent overlayIntent = new Intent("com.calvizo.launcher.action.LAUNCHER_OVERLAY_SERVICE");
        overlayIntent.addCategory("com.calvizo.launcher.category.APP_LAUNCHER");
        overlayIntent.putExtra("action", 2);
        overlayIntent.putExtra("type", action);
        overlayIntent.setPackage(launcherActivity.getPackageName());
        launcherActivity.startService(overlayIntent);
    }

    private void stopOverlayWindowService() {
        // Stops the OverlayHost service by its class, unlike the action-based intents used to
        // start, stop and reset overlays.
        final Intent service = new Intent(launcherActivity, OverlayHost.class);
        launcherActivity.stopService(service);
    }

    private void registerUserReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.calvizo.launcher.action.USER_ADD");
        intentFilter.addAction("com.calvizo.launcher.action.USER_REMOVE");
        intentFilter.addAction("com.calvizo.launcher.action.USER_CHANGE");
        intentFilter.addAction("com.calvizo.launcher.action.USER_NO_CHANGE");
        intentFilter.addAction("com.calvizo.launcher.action.USER_SCREEN_ADD");
        intentFilter.addAction("com.calvizo.launcher.action.USER_SCREEN_REMOVE");
        intentFilter.addAction("com.calvizo.launcher.action.USER_SCREEN_CHANGE");
        // An intent matches only if each of its categories is listed here. Intents carrying this
        // category therefore match, and so do intents with no category.
        intentFilter.addCategory("com.calvizo.launcher.category.ACCOUNT_SERVICE");
        // Priority only affects the order in ordered broadcasts among receivers of the same
        // action.
        intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        registerLocalReceiver(userChangeReceiver, intentFilter);
    }

    private void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // The receivers are not exported (below API 33 through a signature permission that only
        // this app holds), so only the app itself and the system can deliver to them. System
        // broadcasts such as screen on and off still arrive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            launcherActivity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            launcherActivity.registerReceiver(receiver, filter, "com.calvizo.launcher.permission.INTERNAL_BROADCAST", null);
        }
    }

    private void registerAppReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.calvizo.launcher.action.APP_CONCEAL");
        intentFilter.addAction("com.calvizo.launcher.action.APP_WIDGET_ADD");
        intentFilter.addAction("com.calvizo.launcher.action.RECENT_APP_CLICKED");
        intentFilter.addAction("com.calvizo.launcher.action.RECENT_APP_LONG_CLICKED");
        intentFilter.addAction("com.calvizo.launcher.action.RECENT_APP_CLEARED");
        intentFilter.addAction("privacy_detection_complete");
        intentFilter.addAction("action_app_project_complete");
        intentFilter.addAction("action_privacy_update_icon");
        intentFilter.addCategory("com.calvizo.launcher.category.APP_SERVICE");
        intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        registerLocalReceiver(appReceiver, intentFilter);
    }

    private void registerScreenReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // Screen on and off are delivered only to receivers registered at runtime, which is why
        // they are registered here with the internal actions.
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction("screen_locker_unlock");
        intentFilter.addAction("com.calvizo.launcher.action.SET_HOME_IN_PRIVACY_DETECTION_RESUME_OK");
        intentFilter.addAction("action_one_key_protect_click");
        intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        registerLocalReceiver(screenReceiver, intentFilter);
    }

    private void registerWallpaperReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.calvizo.launcher.action.LAUNCHER_UPDATE_WALLPAPER");
        registerLocalReceiver(wallpaperReceiver, intentFilter);
    }

    private void registerNotificationReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.calvizo.launcher.action.ACTION_NOTIFICATION_CLICK");
        registerLocalReceiver(notificationReceiver, intentFilter);
    }

    private void sendActivityDestroyBroadcast() {
        Intent overlayIntent = new Intent("com.calvizo.launcher.action.ACTIVITY_DESTROY");
        overlayIntent.addCategory("com.calvizo.launcher.category.APP_LAUNCHER");
        overlayIntent.setPackage(launcherActivity.getPackageName());
        // Only receivers registered at runtime get this broadcast. Manifest-declared receivers do
        // not.
        overlayIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
        launcherActivity.sendBroadcast(overlayIntent);
    }

    private void resetOverlayService() {
        Intent overlayIntent = new Intent("com.calvizo.launcher.action.LAUNCHER_OVERLAY_SERVICE");
        overlayIntent.addCategory("com.calvizo.launcher.category.APP_LAUNCHER");
        overlayIntent.putExtra("action", 3);
        overlayIntent.setPackage(launcherActivity.getPackageName());
        launcherActivity.startService(overlayIntent);
    }

    private void markDefaultUserCreated() {
        final SharedPreferences preferences = launcherActivity.getPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("launcher.default_user_created", true);
        // commit writes synchronously before the in-memory flag is set, so the stored flag is on
        // disk before updateAppList's background task starts.
        editor.commit();
        defaultUserCreated.set(true);
    }

    private final void saveStatePassword() {
        final UserInfo user = userManager.getCurrentUser();
        if (user != null) {
            final SharedPreferences preferences = launcherActivity.getPreferences();
            SharedPreferences.Editor editor = preferences.edit();
            // Guests are stored with an empty password. onExtrasChanged then passes that empty
            // value on if the bundle holds none either.
            if (UserRoles.isGuest(user.role)) {
                editor.putString("launcher.state_user_password", "");
            } else {
                editor.putString("launcher.state_user_password", user.password);
            }
            editor.commit();
        }
    }

    private void updatePolling(final UserInfo user) {
        // Nothing changes while the poller is uninitialized. "myself" stops polling, and every
        // other role starts it at a 200 ms period if it is idle.
        if (refreshTimer.isInitialized()) {
            if (UserRoles.isMyself(user.role)) {
                if (refreshTimer.isRunning()) {
                    refreshTimer.stop();
                }
            } else {
                if (!refreshTimer.isRunning()) {
                    refreshTimer.start(200L,
                            TimeUnit.MILLISECONDS, this);
                }
            }
        }
    }

    private void switchToUser(final UserInfo user) {
        // Clears the workspace and adjusts polling on the calling thread. The list rebuild and
        // load run in the background, and the indicator refresh then goes back to the main thread.
        clearWorkspace();
        updatePolling(user);
        launcherActivity.runInBackground(new Runnable() {
            @Override
            public void run() {
                restoreUserAppLists(user);
                loadUserApps(user);
                launcherActivity.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Passes false because the workspace was already cleared at the start of
                        // switchToUser.
                        refreshSpaceIndicator(false);
                    }
                });
            }
        });
    }

    private void loadUserApps(final UserInfo user) {
        appStore.loadUser(user);
    }

    private void clearWorkspace() {
        final Workspace desktop = launcherActivity == null ? null : launcherActivity.getWorkspace();
        if (desktop != null) {
            desktop.removeAllViews();
        }
    }

    private void refreshSpaceIndicator(final boolean b) {
        if (b) {
            clearWorkspace();
        }
        // The ids are reset before the workspace is rebound, so the rebind starts numbering
        // afresh.
        IdGenerator.getInstance().reset();

        final View filter = launcherActivity == null ? null : launcherActivity.getSpaceIndicator();
        if (filter != null) {
            // The space indicator is shown only while the current user is "myself".
            filter.setVisibility(isCurrentUserMyself() ? View.VISIBLE : View.GONE);
        }
        // The cleared workspace is bound again for the current space.
        if (launcherActivity != null) {
            launcherActivity.refreshWorkspace(false);
        }
    }

    @Override
    public void onTipsRemoved() {
        launcherActivity.runInBackground(new Runnable() {
            @Override
            public void run() {
                // Checks and requests accounts permission with request code 10 in the background.
                // A denial comes back to onRequestPermissionsResult.
                if (!PermissionHelper.hasAccountsPermission(launcherActivity)) {
                    launcherActivity.requestPermission(new PermissionRequest(launcherActivity, null,
                            10, PermissionHelper.ACCOUNTS_PERMISSIONS));
                }
            }
        });
    }

    @Override
    public void handleIntent(final Intent intent) {
        // Hands the intent to the app data source without inspecting it here.
        appStore.handleIntent(intent);
    }

}
