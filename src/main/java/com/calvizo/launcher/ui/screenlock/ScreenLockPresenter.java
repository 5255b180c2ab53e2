/*
 * Connects the host LauncherActivity to the shared LockScreenManager lock window. init looks up
 * services from the ServiceManager and, once the activity is ready, registers a ScreenReceiver
 * that holds this object as its listener, then may broadcast a request to show the locker. The
 * lifecycle calls show, hide and resume the lock view, while the LockStateListener callbacks
 * record viewState, which gates later show and hide calls, and forward each event to the listener
 * given at construction. Each show starts two periodic tasks on a lazily created scheduler that
 * post view updates through the service manager; hide and destroy cancel them, and init must run
 * first because it creates the task map they iterate.
 */
package com.calvizo.launcher.ui.screenlock;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;

import com.calvizo.framework.accessibility.AccessibilityMonitor;
import com.calvizo.framework.ads.NativeAdManager;
import com.calvizo.framework.analytics.CrashReporter;
import com.calvizo.framework.app.AppDataSource;
import com.calvizo.framework.lifecycle.ServiceManager;
import com.calvizo.framework.user.UserManager2;
import com.calvizo.framework.util2.HashProvider;
import com.calvizo.launcher.account.task.BackgroundTask;
import com.calvizo.launcher.account.util.LauncherDefaultUtils;
import com.calvizo.launcher.activity.LauncherActivity;
import com.calvizo.launcher.receiver.ScreenReceiver;
import com.calvizo.launcher.ui.screenlock.controller.LockScreenManager;
import com.calvizo.launcher.ui.screenlock.controller.WallpaperCache;
import com.calvizo.launcher.ui.screenlock.listener.LockScreenLifecycle;
import com.calvizo.launcher.ui.screenlock.listener.LockStateListener;
import com.calvizo.launcher.util.AndroidUtils;
import com.calvizo.launcher.util.ConsolePrinter;
import com.calvizo.launcher.util.ContextUtil;
import com.calvizo.launcher.util.ThreadPools;
import com.calvizo.launcher.widget.fingerprint.FingerprintController;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import junit.framework.Assert;

public class ScreenLockPresenter implements LockScreenLifecycle, LockStateListener {
    public static final String TAG = ScreenLockPresenter.class.getSimpleName();
    protected Context context;
    private final NativeAdManager adManager;
    protected LockStateListener listener;
    /**
     * Periodic tasks keyed 0 (battery refresh) and 1 (keep on top); the map is created in init,
     * filled lazily by createTask and kept across shows, so each key reuses one instance.
     */
    protected HashMap<Integer, BackgroundTask> tasks;
    private HashProvider eventBus;
    private boolean firstLaunch = false;
    /**
     * Stays true until isLockBlocked first finds the device unlocked with the app in front; after
     * that the keyguard and foreground checks are skipped.
     */
    private boolean firstRun = true;
    private UserManager2 dataStore;
    /**
     * Set when the lock is reported shown while its window is already up; onUnlocked consumes it
     * to rebuild the window once.
     */
    private AtomicBoolean pendingShow = new AtomicBoolean(false);
    private FingerprintController fingerprintManager;
    private AppDataSource statsService;
    private AccessibilityMonitor configStore;
    private ScreenReceiver receiver;
    private ServiceManager serviceManager;
    /**
     * 0 at start and after onUnlocked, 1 after onLockShown, 2 after onLockHidden; any non-zero
     * value makes isLockBlocked refuse show and hide.
     */
    private int viewState = 0;
    private LauncherActivity activity;
    private ScheduledThreadPoolExecutor scheduler;

    public ScreenLockPresenter(LauncherActivity launcherActivity, LockStateListener lockStateListener) {
        this.activity = launcherActivity;
        this.serviceManager = this.activity.getServiceManager();
        this.context = this.serviceManager.getAppContext();
        this.listener = lockStateListener;
        this.adManager = this.activity.getAdManager();
        // Throws AssertionFailedError when the service manager or the listener is null.
        Assert.assertFalse(this.serviceManager == null || this.listener == null);
    }

    public void init() {
        // Services are fetched by integer key and cast; a key mapped to another type fails here
        // with ClassCastException.
        this.statsService = (AppDataSource) this.serviceManager.getService(3);
        this.configStore = (AccessibilityMonitor) this.serviceManager.getService(4);
        this.eventBus = (HashProvider) this.serviceManager.getService(1);
        this.dataStore = (UserManager2) this.serviceManager.getService(2);
        this.fingerprintManager = (FingerprintController) this.serviceManager.getService(15);
        // Receiver registration and the startup check are deferred until the activity is ready;
        // checkAndShow reads the activity's keyguard and foreground state.
        this.activity.runWhenReady(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                ScreenLockPresenter.this.registerReceiver();
                ScreenLockPresenter.this.checkAndShow();
            }
        });
        this.pendingShow.set(false);
        this.tasks = new HashMap<>(3);
    }

    public void release() {
        ContextUtil.unregisterReceiverQuietly(this.context, this.receiver);
        this.receiver = null;
    }

    private final void registerReceiver() {
        this.receiver = new ScreenReceiver(this);
        this.receiver.setListener(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.SCREEN_ON");
        intentFilter.addAction("android.intent.action.SCREEN_OFF");
        intentFilter.addAction("android.intent.action.ACTION_POWER_CONNECTED");
        intentFilter.addAction("android.intent.action.ACTION_POWER_DISCONNECTED");
        intentFilter.addAction("android.intent.action.ACTION_SHUTDOWN");
        intentFilter.addAction("android.intent.action.PHONE_STATE");
        intentFilter.addAction("com.calvizo.launcher.action.BACKGROUND_CHANGED");
        intentFilter.addAction("com.calvizo.launcher.action.SHOW_SCREEN_LOCKER");
        intentFilter.addAction("com.calvizo.launcher.action.START_CAMERA_SUPERVISE");
        intentFilter.addAction("screen_locker_unlock");
        // Priority 1000 places this receiver early in ordered broadcasts that match the filter.
        intentFilter.setPriority(1000);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13 a runtime receiver must state its export flag; a non-exported one
            // still receives system broadcasts such as SCREEN_ON and the app's own broadcasts.
            this.context.registerReceiver(this.receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Only this app holds the permission, so other apps cannot unlock or show the lock.
            this.context.registerReceiver(this.receiver, intentFilter, "com.calvizo.launcher.permission.INTERNAL_BROADCAST", null);
        }
    }

    @Override
    public void checkAndShow() {
        // The singleton gets its context and collaborators here, before any show path uses it.
        LockScreenManager.INSTANCE.initialize(this.activity.getApplicationContext());
        LockScreenManager.INSTANCE.setAccountRepository(this.dataStore);
        LockScreenManager.INSTANCE.setFingerprintManager(this.fingerprintManager);
        LockScreenManager.INSTANCE.setAdManager(this.adManager);
        PackageInfo packageInfo = AndroidUtils.getOwnPackageInfo(this.context);
        Long sinceBoot = SystemClock.elapsedRealtime();
        // Example: 90 s after boot with the last update 10 minutes ago, sinceBoot 90000 is under
        // 120000 and sinceUpdate 600000 is over 60000, so the broadcast goes out if the keyguard
        // is off and the app is in front; an update 30 s earlier (30000) stops it.
        Long sinceUpdate = System.currentTimeMillis() - packageInfo.lastUpdateTime;
        // Show the locker shortly after boot, but not right after an app update
        if (sinceBoot < 120000L && sinceUpdate > 60000L && !this.activity.isKeyguardLocked() && this.activity.isAppInForeground()) {
            // The locker is requested by broadcast, an action the receiver registered above
            // filters for.
            this.context.sendBroadcast(new Intent("com.calvizo.launcher.action.SHOW_SCREEN_LOCKER"));
        }
    }

    @Override // com.calvizo.launcher.ui.screenlock.listener.LockScreenLifecycle
    public void pauseLockScreen() {
        LockScreenManager.getLockView().pause();
    }

    @Override // com.calvizo.launcher.ui.screenlock.listener.LockScreenLifecycle
    public void showLockScreen() {
        if (!isLockBlocked()) {
            // Window setup and ad loading happen only when the window is not already up; show,
            // tasks and the view update run on every unblocked call.
            if (!LockScreenManager.getLockWindow().isShown()) {
                setupLockView();
                if (this.serviceManager.getPrefs(false).getBoolean("first_launch_lock_screen", true)) {
                }
                // The ad is loaded into the lock view's ad container, which setupLockView has just
                // prepared.
                this.adManager.loadNativeAd(CrashReporter.getInstance(this.context), "YOUR_AD_PLACEMENT_ID", LockScreenManager.getLockView().getAdViewBase(), null);
            }
            LockScreenManager.getLockView().show();
            scheduleTasks();
            updateLockView();
        }
    }

    @Override // com.calvizo.launcher.ui.screenlock.listener.LockScreenLifecycle
    public void hideLockScreen() {
        // A blocked call leaves the view and its scheduled tasks as they are.
        if (!isLockBlocked()) {
            LockScreenManager.getLockView().hide();
            cancelTasks();
            resetState();
        }
    }

    private boolean isLockBlocked() {
        // Trace: not the default launcher means blocked. As default home with firstRun true and
        // the keyguard locked, it is blocked and firstRun stays true; a later call while unlocked
        // and in front clears firstRun, and from then on only viewState decides, so 1 after
        // onLockShown blocks.
        if (!isInNormalMode()) {
            if (this.firstRun) {
                if (this.activity.isKeyguardLocked() || !this.activity.isAppInForeground()) {
                    return true;
                }
                this.firstRun = false;
            }
            return this.viewState != 0;
        }
        return true;
    }

    private void checkFirstLaunch() {
        this.firstLaunch = this.serviceManager.getPrefs(false).getBoolean("first_launch_lock_screen", true);
        // The preference defaults to true, so onFirstLaunch runs on the first resume and the flag
        // is then written false; apply saves it asynchronously.
        if (this.firstLaunch) {
            LockScreenManager.getLockView().onFirstLaunch();
            this.serviceManager.getPrefs(false).edit().putBoolean("first_launch_lock_screen", false).apply();
        }
    }

    private void setupLockView() {
        LockScreenManager.INSTANCE.showLockWindow(this.activity.getApplicationContext());
        LockScreenManager.getLockWindow().reset();
        LockScreenManager.INSTANCE.tryStartFingerprint();
    }

    @Override // com.calvizo.launcher.ui.screenlock.listener.LockScreenLifecycle
    public void resumeLockScreen() {
        // Unlike showLockScreen this checks only the launcher mode, not firstRun or viewState, and
        // loads no ad; it is the only caller of checkFirstLaunch.
        if (!isInNormalMode()) {
            setupLockView();
            LockScreenManager.getLockView().show();
            checkFirstLaunch();
            scheduleTasks();
        }
    }

    private boolean isInNormalMode() {
        // True when the app is neither the default launcher nor resolved as home, in which case
        // every show and resume is skipped.
        return (LauncherDefaultUtils.isDefaultLauncher(this.activity.getApplicationContext()) || LauncherDefaultUtils.isHomeDefaultByResolver(this.activity.getApplicationContext())) ? false : true;
    }

    @Override // com.calvizo.launcher.ui.screenlock.listener.LockScreenLifecycle
    public void onPause() {
        LockScreenManager.getLockView().onPause();
    }

    @Override // com.calvizo.launcher.ui.screenlock.listener.LockScreenLifecycle
    public void destroy() {
        cancelTasks();
        // The executor is shut down and dropped; a later show creates a new one through
        // getScheduler.
        ContextUtil.shutdownQuietly(this.scheduler);
        this.scheduler = null;
    }

    @Override // com.calvizo.launcher.ui.screenlock.listener.LockScreenLifecycle
    public void onStop() {
    }

    @Override // com.calvizo.launcher.ui.screenlock.listener.LockScreenLifecycle
    public void onDestroy() {
    }

    @Override // com.calvizo.launcher.ui.screenlock.listener.LockScreenLifecycle
    public void onStart() {
    }

    @Override // com.calvizo.launcher.ui.screenlock.listener.LockStateListener
    public void onLockShown() {
        // If the window is already up, it is dismissed 200 ms later on the calling thread's Looper
        // and flagged for rebuild on unlock; new Handler() needs that thread to have a Looper.
        if (LockScreenManager.getLockWindow().isShown()) {
            this.pendingShow.set(true);
            new Handler().postDelayed(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    LockScreenManager.getLockWindow().dismiss();
                }
            }, 200);
        }
        this.listener.onLockShown();
        this.viewState = 1;
    }

    @Override // com.calvizo.launcher.ui.screenlock.listener.LockStateListener
    public void onLockHidden() {
        this.listener.onLockHidden();
        this.viewState = 2;
    }

    @Override // com.calvizo.launcher.ui.screenlock.listener.LockStateListener
    public void onUnlocked() {
        this.listener.onUnlocked();
        this.viewState = 0;
        // getAndSet clears the flag, so the window is rebuilt once per dismissal even if unlock is
        // reported twice.
        if (this.pendingShow.getAndSet(false)) {
            setupLockView();
        }
    }

    private void scheduleTasks() {
        ConsolePrinter.printObjects(TAG, "start screen lock view shown tasks");
        // Each show schedules the tasks again; the futures of the last show are cancelled first,
        // as the task keeps only its newest future.
        cancelTasks();
        // Task 0 runs at once and then every 5 minutes; task 1 first runs after 1 minute, then
        // every minute.
        ThreadPools.scheduleTask(getScheduler(), createTask(0), 0, 5, TimeUnit.MINUTES);
        ThreadPools.scheduleTask(getScheduler(), createTask(1), 1, 1, TimeUnit.MINUTES);
    }

    private void cancelTasks() {
        ConsolePrinter.printObjects(TAG, "stop screen lock view shown tasks");
        for (Map.Entry<Integer, BackgroundTask> entry : this.tasks.entrySet()) {
            if (!(entry.getValue() == null || entry.getValue().getFuture() == null)) {
                // cancel(true) may interrupt a running task; tasks with no future yet are skipped,
                // and all task objects stay in the map for the next show.
                entry.getValue().getFuture().cancel(true);
            }
        }
    }

    /**
     * Creates at most one task per key and caches it; keys other than 0 and 1 return null.
     */
    private BackgroundTask createTask(int i) {
        switch (i) {
            case 0:
                if (this.tasks.get(0) == null) {
                    this.tasks.put(0, new BackgroundTask() {
                        @Override // com.calvizo.launcher.account.task.BackgroundTask
                        public void run() {
                            ConsolePrinter.printObjects(ScreenLockPresenter.TAG, "refresh battery");
                            // The task runs on the scheduler's thread; the view is touched on the
                            // main thread.
                            ScreenLockPresenter.this.serviceManager.post(new Runnable() {
                                @Override
                                public void run() {
                                    LockScreenManager.getLockView().refreshBattery();
                                }
                            });
                        }
                    });
                }
                return this.tasks.get(0);
            case 1:
                if (this.tasks.get(1) == null) {
                    this.tasks.put(1, new BackgroundTask() {
                        @Override // com.calvizo.launcher.account.task.BackgroundTask
                        public void run() {
                            ConsolePrinter.printObjects(ScreenLockPresenter.TAG, "keep lock view on top");
                            ScreenLockPresenter.this.serviceManager.post(new Runnable() {
                                @Override
                                public void run() {
                                    LockScreenManager.getLockWindow().keepOnTop();
                                }
                            });
                        }
                    });
                }
                return this.tasks.get(1);
            default:
                return null;
        }
    }

    private ScheduledThreadPoolExecutor getScheduler() {
        if (this.scheduler == null) {
            // Three core threads; created again after destroy has shut the previous executor down.
            this.scheduler = new ScheduledThreadPoolExecutor(3);
        }
        return this.scheduler;
    }

    private final void updateLockView() {
        if (this.serviceManager != null) {
            // "activity" is the value of Context.ACTIVITY_SERVICE; the manager is fetched on the
            // calling thread and used inside the posted runnable.
            final ActivityManager activityManager = (ActivityManager) this.context.getSystemService("activity");
            this.serviceManager.post(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    WallpaperCache.killMatchingProcesses(ScreenLockPresenter.TAG, activityManager, ScreenLockPresenter.this.statsService, ScreenLockPresenter.this.eventBus);
                }
            });
        }
    }

    private final void resetState() {
    }

    /**
     * Returns the live flag, so callers share state with onLockShown and onUnlocked.
     */
    public AtomicBoolean getPendingShow() {
        return this.pendingShow;
    }
}
