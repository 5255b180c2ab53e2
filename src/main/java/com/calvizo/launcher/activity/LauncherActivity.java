package com.calvizo.launcher.activity;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.Log;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.calvizo.framework.accessibility.AccessibilityMonitor;
import com.calvizo.framework.ads.NativeAdManager;
import com.calvizo.framework.analytics.LauncherReportClient;
import com.calvizo.framework.app.AppDataSource;
import com.calvizo.framework.lifecycle.BaseApplication;
import com.calvizo.framework.lifecycle.FolderService;
import com.calvizo.framework.lifecycle.ServiceManager;
import com.calvizo.framework.notification.MessageManager;
import com.calvizo.framework.poll.PeriodicPoller;
import com.calvizo.framework.privacy.PrivacyManager;
import com.calvizo.framework.user.UserManager2;
import com.calvizo.launcher.R;
import com.calvizo.launcher.account.util.ValueCallback;
import com.calvizo.launcher.data.AppIconRenderer;
import com.calvizo.launcher.data.AppInfo;
import com.calvizo.launcher.data.LauncherItem;
import com.calvizo.launcher.data.UserInfo;
import com.calvizo.launcher.data.UserRoles;
import com.calvizo.launcher.grid.GridMetrics;
import com.calvizo.launcher.listener.IdGenerator;
import com.calvizo.launcher.ui.allapps.AllAppsContainerView;
import com.calvizo.launcher.ui.allapps.AllAppsLayoutConfig;
import com.calvizo.launcher.ui.allapps.AllAppsPageBinder;
import com.calvizo.launcher.ui.allapps.AllAppsSelectController;
import com.calvizo.launcher.listener.LauncherPresenter;
import com.calvizo.launcher.listener.PermissionRequest;
import com.calvizo.launcher.listener.StateFlags;
import com.calvizo.launcher.provider.FavoritesContract;
import com.calvizo.launcher.ui.AppFinder;
import com.calvizo.launcher.ui.Folder;
import com.calvizo.launcher.ui.FolderIcon;
import com.calvizo.launcher.ui.InsettableFrameLayout;
import com.calvizo.launcher.ui.Workspace;
import com.calvizo.launcher.ui.fiftheditionguide.AnimationScene;
import com.calvizo.launcher.ui.fiftheditionguide.SceneCallback;
import com.calvizo.launcher.ui.fortheditionguide.AllAppsStyleGuideController;
import com.calvizo.launcher.ui.fortheditionguide.CreateAccountGuideController;
import com.calvizo.launcher.ui.fortheditionguide.GuestTipsGuideController;
import com.calvizo.launcher.ui.fortheditionguide.GuideController;
import com.calvizo.launcher.ui.fortheditionguide.HomeSettingFlowGuide;
import com.calvizo.launcher.ui.fortheditionguide.MessageBoxFlowGuide;
import com.calvizo.launcher.ui.fortheditionguide.PrivacyDetectionFlowGuide;
import com.calvizo.launcher.ui.gallery3d.util.FingerprintHelper;
import com.calvizo.launcher.ui.pincode.FirstLaunchPinCode;
import com.calvizo.launcher.ui.view.BubbleTextView;
import com.calvizo.launcher.ui.view.PageIndicator;
import com.calvizo.launcher.ui.view.PagedView;
import com.calvizo.launcher.widget.GuideTipsPopup;
import com.calvizo.launcher.widget.HomeWidgetManager;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The home screen. It shows the current space's workspace: pages of cells with the space's apps,
 * the page indicator and the space indicator. Everything else is handed to the LauncherPresenter:
 * the presenter is created and initialized in onCreate and disposed in onDestroy.
 */
public class LauncherActivity extends FragmentActivity implements View.OnClickListener,
        AllAppsSelectController.AllAppsSelectionCallback {

    private static final String TAG = LauncherActivity.class.getSimpleName();

    /**
     * Set once the first-launch guide has been shown; until then the launch counts as the first.
     */
    static final String KEY_FIRST_LAUNCH_DONE = "launcher.first_launch_done";
    static final String KEY_DEFAULT_USER_CREATED = "launcher.default_user_created";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ArrayList<Runnable> pendingWhenReady = new ArrayList<Runnable>();

    private LauncherPresenter presenter;
    private StateFlags stateFlags;
    private HomeWidgetManager homeWidgetManager;
    private FolderService folderService;
    private FingerprintHelper wallpaperLoader;
    private NativeAdManager adManager;

    private Workspace workspace;
    private PageIndicator pageIndicator;
    private TextView spaceIndicator;
    private View settingsButton;
    private GestureDetector gestureDetector;

    private boolean resumed;
    private boolean ready;

    private AllAppsContainerView appsView;
    private View allAppsButton;
    private GridMetrics gridMetrics;
    /**
     * The current space's apps, which the drawer shows outside select mode.
     */
    private ArrayList<AppInfo> spaceApps = new ArrayList<AppInfo>();
    /**
     * The folder whose "add apps" item opened select mode, or null when the apps go to the space.
     */
    private FolderIcon selectFolder;
    private boolean springLoaded;
    private boolean animateAlpha;

    /**
     * The layer over the home screen that holds the guides' views and tip banners.
     */
    private InsettableFrameLayout guideLayer;
    private HomeSettingFlowGuide homeSettingGuide;
    private GuideController createAccountGuide;
    private GuideController messageBoxGuide;
    private GuideController privacyGuide;
    private GuideController guestTipsGuide;
    private GuideController allAppsStyleGuide;
    /**
     * True while the first-launch intro or PIN is up: no other guide shows meanwhile.
     */
    private boolean firstLaunchShowing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The drawer builds its grid for the saved all-apps layout when it is inflated.
        AllAppsLayoutConfig.updateOrientation(this);
        setContentView(R.layout.launcher);
        // The drop-target bar, the pages and the hotseat take the grid sizes of this display.
        getGridMetrics().applyLayout(this);
        workspace = (Workspace) findViewById(R.id.workspace);
        pageIndicator = (PageIndicator) findViewById(R.id.page_indicator);
        spaceIndicator = (TextView) findViewById(R.id.space_indicator);
        settingsButton = findViewById(R.id.settings_button);
        settingsButton.setOnClickListener(this);
        bindGestures();
        workspace.setPageSwitchListener(new PagedView.PageSwitchListener() {
            @Override
            public void onPageSwitch(View newPage, int newPageIndex) {
                presenter.onViewAttachedAt(newPage, newPageIndex);
            }
        });

        SharedPreferences preferences = getPreferences();
        stateFlags = new StateFlags(preferences);
        folderService = new FolderService();
        wallpaperLoader = new FingerprintHelper();
        homeWidgetManager = new HomeWidgetManager(this, getUserManager());
        homeWidgetManager.initialize();
        setupGuides();

        presenter = new LauncherPresenter(this,
                !preferences.getBoolean(KEY_FIRST_LAUNCH_DONE, false),
                preferences.getBoolean(KEY_DEFAULT_USER_CREATED, false));
        presenter.onCreate();
        // An item dropped on the delete target goes to the presenter.
        workspace.setItemChangeListener(presenter);
        setupAllApps();
        if (savedInstanceState != null) {
            presenter.onRestoreState(savedInstanceState);
        }
        loadApps();
    }

    /**
     * A double tap on the workspace switches space, a long press opens the wallpaper picker.
     */
    private void bindGestures() {
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                presenter.onViewReleased(workspace);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                presenter.onViewLongPress(workspace);
            }
        });
        workspace.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The workspace still gets the event, so its pages keep scrolling.
                gestureDetector.onTouchEvent(event);
                return false;
            }
        });
    }

    /**
     * The installed apps are handed to the presenter as the first batch, then the workspace is
     * bound for the current space.
     */
    private void loadApps() {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                presenter.onItemsAdded(new ArrayList<AppInfo>(getAppDataSource().getAllApps()));
                postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshWorkspace(false);
                    }
                });
            }
        });
    }

    /**
     * Binds the current space: its screens become the workspace pages, the items stored on them
     * go to their cells, and the space's other apps fill the free cells in order. A space without
     * screens gets its first one here. The store is read in the background.
     */
    public void refreshWorkspace(boolean animate) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                final UserManager2 userManager = getUserManager();
                final UserInfo user = userManager.getCurrentUser();
                if (user == null) {
                    return;
                }
                ArrayList<Long> screens = userManager.getUserScreenIds(user);
                if (screens == null || screens.isEmpty()) {
                    getAppDataSource().nextScreenId(user, false);
                    screens = userManager.getUserScreenIds(user);
                }
                final ArrayList<Long> userScreens = screens;
                final ArrayList<LauncherItem> items = loadDesktopItems(userScreens);
                final HashMap<Long, ArrayList<LauncherItem>> folders =
                        new HashMap<Long, ArrayList<LauncherItem>>();
                for (LauncherItem item : items) {
                    if (item.itemType == 2) {
                        folders.put(item.id, loadItems("container=? AND itemType=?",
                                new String[]{String.valueOf(item.id), "0"}));
                    }
                }
                final ArrayList<AppInfo> apps = getAppDataSource().getAppsForUser(user);
                postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        bindWorkspace(user, userScreens, items, folders, apps);
                    }
                });
            }
        });
    }

    /**
     * The app shortcuts (item type 0) and folders (item type 2) stored on the desktop of the
     * screens.
     */
    private ArrayList<LauncherItem> loadDesktopItems(ArrayList<Long> screens) {
        ArrayList<LauncherItem> items = new ArrayList<LauncherItem>();
        for (Long screen : screens) {
            items.addAll(loadItems("container=? AND screen=? AND itemType IN (?, ?)",
                    new String[]{String.valueOf(Workspace.CONTAINER_DESKTOP),
                            String.valueOf(screen), "0", "2"}));
        }
        return items;
    }

    private ArrayList<LauncherItem> loadItems(String selection, String[] selectionArgs) {
        ArrayList<LauncherItem> items = new ArrayList<LauncherItem>();
        Cursor c = getContentResolver().query(FavoritesContract.CONTENT_URI,
                new String[]{"_id", "title", "intent", "container", "screen", "cellX", "cellY",
                        "spanX", "spanY", "itemType"},
                selection, selectionArgs, "_id");
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    LauncherItem item = new LauncherItem();
                    item.id = c.getLong(0);
                    item.title = c.getString(1);
                    try {
                        item.intent = c.isNull(2) ? null : Intent.parseUri(c.getString(2), 0);
                    } catch (URISyntaxException e) {
                        Log.e(TAG, "bad intent of item " + item.id, e);
                    }
                    item.container = c.getLong(3);
                    item.screen = c.getLong(4);
                    item.cellX = c.getInt(5);
                    item.cellY = c.getInt(6);
                    item.spanX = c.getInt(7);
                    item.spanY = c.getInt(8);
                    item.itemType = c.getInt(9);
                    items.add(item);
                }
            } finally {
                c.close();
            }
        }
        return items;
    }

    private void bindWorkspace(final UserInfo user, ArrayList<Long> screens, ArrayList<LauncherItem> items,
                               HashMap<Long, ArrayList<LauncherItem>> folders,
                               ArrayList<AppInfo> apps) {
        workspace.removeAllViews();
        for (Long screenId : screens) {
            workspace.insertNewScreen(screenId);
        }
        if (apps != null) {
            // A stored shortcut shows when its app belongs to the space; a folder shows the apps
            // of the space that it holds.
            for (LauncherItem item : items) {
                if (item.itemType == 2) {
                    bindFolder(item, folders.get(item.id), apps);
                    continue;
                }
                AppInfo app = findApp(apps, item.intent);
                if (app != null) {
                    BubbleTextView icon = new BubbleTextView(this);
                    icon.applyFromAppInfo(app);
                    // The icon stands for its stored row and its app, as the presenter reads it.
                    AppIconRenderer shortcut = new AppIconRenderer(app);
                    shortcut.id = item.id;
                    shortcut.container = item.container;
                    shortcut.screen = item.screen;
                    shortcut.cellX = item.cellX;
                    shortcut.cellY = item.cellY;
                    icon.setTag(shortcut);
                    icon.setOnClickListener(this);
                    workspace.addInScreen(icon, Workspace.CONTAINER_DESKTOP, item.screen,
                            item.cellX, item.cellY, item.spanX, item.spanY, getAddInScreenFlag());
                }
            }
        }
        // The home widgets are placed first (loadWidgets posts their placement); the apps
        // without a stored cell then fill the cells left free.
        homeWidgetManager.loadWidgets(this);
        spaceApps = apps != null ? new ArrayList<AppInfo>(apps) : new ArrayList<AppInfo>();
        if (!isAllAppsVisible()) {
            appsView.setApps(spaceApps);
        }
        final ArrayList<AppInfo> unplaced = apps;
        final Long firstScreen = screens.isEmpty() ? null : screens.get(0);
        postToMainThread(new Runnable() {
            @Override
            public void run() {
                if (unplaced != null && firstScreen != null) {
                    AppFinder.bindApps(LauncherActivity.this, firstScreen, unplaced);
                }
                workspace.setCurrentPage(user.currentPage);
                setReady();
                showGuestTips(user);
            }
        });
        spaceIndicator.setText(user.name);
        spaceIndicator.setVisibility(presenter.isCurrentUserMyself() ? View.VISIBLE : View.GONE);
    }

    private void bindFolder(LauncherItem folder, ArrayList<LauncherItem> contents,
                            ArrayList<AppInfo> apps) {
        ArrayList<AppInfo> folderApps = new ArrayList<AppInfo>();
        if (contents != null) {
            for (LauncherItem item : contents) {
                AppInfo app = findApp(apps, item.intent);
                if (app != null) {
                    folderApps.add(app);
                }
            }
        }
        if (folderApps.isEmpty()) {
            return;
        }
        FolderIcon icon = new FolderIcon(this);
        icon.bind(folder.title, folderApps);
        icon.setTag(folder);
        icon.setOnItemClickListener(this);
        workspace.addInScreen(icon, Workspace.CONTAINER_DESKTOP, folder.screen, folder.cellX,
                folder.cellY, folder.spanX, folder.spanY, getAddInScreenFlag());
        presenter.onFolderAttached(icon);
    }

    private static AppInfo findApp(ArrayList<AppInfo> apps, Intent intent) {
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        for (AppInfo app : apps) {
            if (intent.getComponent().equals(app.componentName)) {
                return app;
            }
        }
        return null;
    }

    /**
     * Views added to a page, the home widgets among them, go after its other views.
     */
    public boolean getAddInScreenFlag() {
        return false;
    }

    /**
     * The folder open over the home screen, or null.
     */
    public Folder getFloatingPanel() {
        ViewGroup root = (ViewGroup) findViewById(R.id.launcher);
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof Folder && ((Folder) child).isOpen()) {
                return (Folder) child;
            }
        }
        return null;
    }

    private void setReady() {
        ArrayList<Runnable> pending;
        synchronized (pendingWhenReady) {
            ready = true;
            pending = new ArrayList<Runnable>(pendingWhenReady);
            pendingWhenReady.clear();
        }
        for (Runnable runnable : pending) {
            runnable.run();
        }
    }

    /**
     * Runs the runnable once the workspace is bound: now if it already is.
     */
    public void runWhenReady(Runnable runnable) {
        synchronized (pendingWhenReady) {
            if (!ready) {
                pendingWhenReady.add(runnable);
                return;
            }
        }
        runnable.run();
    }

    public boolean shouldDeferActions() {
        synchronized (pendingWhenReady) {
            return !ready;
        }
    }

    /**
     * The first-launch guide: the tip that shows how to switch to the public space, shown over the
     * bound workspace (binding moves to the space's page, and a page change dismisses tips).
     */
    public void showFirstLaunchGuide() {
        getPreferences().edit().putBoolean(KEY_FIRST_LAUNCH_DONE, true).apply();
        showFirstLaunchIntro();
        runWhenReady(new Runnable() {
            @Override
            public void run() {
                stateFlags.setState(StateFlags.HOME_SETTING);
                GuideTipsPopup.show(LauncherActivity.this,
                        getString(R.string.default_to_public_space), 1).startShow();
            }
        });
    }

    /**
     * The owner sets the PIN of the owner's space on the first start: entered twice, it replaces
     * the default one (and the space's wallpaper moves to it).
     */
    private void showFirstLaunchPinCode() {
        final FirstLaunchPinCode pinCode = new FirstLaunchPinCode(this);
        pinCode.setCompleteCallback(new FirstLaunchPinCode.CompleteCallback() {
            @Override
            public void onPasswordSet(String password) {
                UserManager2 userManager = getUserManager();
                UserInfo owner = userManager.getUserByRole(UserRoles.MYSELF);
                if (owner != null) {
                    wallpaperLoader.updatePassword(LauncherActivity.this, owner.password, password);
                    userManager.updateUser(owner.id, owner.name, password);
                }
                ((ViewGroup) pinCode.getParent()).removeView(pinCode);
                firstLaunchShowing = false;
                showNextGuide();
            }
        });
        ((ViewGroup) findViewById(android.R.id.content)).addView(pinCode);
    }

    /**
     * The intro of the first start. Its "Let's go" works once the home screen is bound and hands
     * on to the first-launch PIN; the terms and privacy links open the policy screen.
     */
    private void showFirstLaunchIntro() {
        firstLaunchShowing = true;
        final AnimationScene intro = new AnimationScene(this);
        intro.setSceneClickCallback(new SceneCallback() {
            @Override
            public void onTermsClick() {
                startActivity(new Intent(LauncherActivity.this,
                        PrivacyPolicyActivityForFirstAnim.class));
            }

            @Override
            public void onPrivacyClick() {
                startActivity(new Intent(LauncherActivity.this,
                        PrivacyPolicyActivityForFirstAnim.class));
            }

            @Override
            public void onLetGoStart() {
            }

            @Override
            public void onLetGoEnd() {
                ((ViewGroup) intro.getParent()).removeView(intro);
                showFirstLaunchPinCode();
            }
        });
        ((ViewGroup) findViewById(android.R.id.content)).addView(intro);
        runWhenReady(new Runnable() {
            @Override
            public void run() {
                intro.letGo();
            }
        });
    }

    /**
     * The guides share one layer over the home screen and report to the state flags.
     */
    private void setupGuides() {
        // On the first start the intro comes first (showFirstLaunchGuide).
        firstLaunchShowing = !getPreferences().getBoolean(KEY_FIRST_LAUNCH_DONE, false);
        guideLayer = new InsettableFrameLayout(this);
        ((ViewGroup) findViewById(android.R.id.content)).addView(guideLayer);
        homeSettingGuide = new HomeSettingFlowGuide(this, guideLayer, stateFlags);
        createAccountGuide = new CreateAccountGuideController(this, guideLayer, stateFlags);
        messageBoxGuide = new MessageBoxFlowGuide(this, guideLayer, stateFlags);
        privacyGuide = new PrivacyDetectionFlowGuide(this, guideLayer, stateFlags);
        guestTipsGuide = new GuestTipsGuideController(this, guideLayer, stateFlags);
        allAppsStyleGuide = new AllAppsStyleGuideController(this, guideLayer, stateFlags);
        // The chosen style (true: horizontal) becomes the all-apps layout.
        allAppsStyleGuide.setAccountCallback(new ValueCallback() {
            @Override
            public void accept(Object horizontal) {
                setAllAppsLayout((Boolean) horizontal);
            }
        });
    }

    private GuideController[] getGuides() {
        return new GuideController[]{homeSettingGuide, createAccountGuide, messageBoxGuide,
                privacyGuide, guestTipsGuide, allAppsStyleGuide};
    }

    /**
     * Shows, in the owner's space, the first guide that still has something to show, one at a
     * time: the set-default-home flow (steps 0 and 3 while this app is not the default home, the
     * result of step 4, and after a refusal the ok tip once it has become the default home), then
     * the create-account, message-box and privacy-check guides.
     */
    public void showNextGuide() {
        if (firstLaunchShowing || !resumed || !presenter.isCurrentUserMyself()) {
            return;
        }
        for (GuideController guide : getGuides()) {
            if (guide.isViewShown() || guide.isTipsShowing()) {
                return;
            }
        }
        int flow = getPreferences().getInt("launcher.first_launch", 0);
        boolean isDefaultHome = homeSettingGuide.removeShownView();
        if (homeSettingGuide.hasView() && (flow == 4
                || ((flow == 0 || flow == 3) ? !isDefaultHome : isDefaultHome))) {
            homeSettingGuide.scheduleShow(0);
            return;
        }
        for (GuideController guide : new GuideController[]{createAccountGuide, messageBoxGuide,
                privacyGuide}) {
            if (guide.hasView()) {
                guide.scheduleShow(0);
                return;
            }
        }
    }

    /**
     * The guest space's tips banner, until it has been closed once.
     */
    private void showGuestTips(UserInfo user) {
        if (UserRoles.isGuest(user.role) && !guestTipsGuide.isTipsShowing()
                && !getPreferences().getBoolean(
                "key_launcher_first_launch_guest_tips_shown_already", false)) {
            guestTipsGuide.showTips();
        }
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (v == settingsButton) {
            presenter.onViewFocused(v);
        } else if (v == allAppsButton) {
            showAllApps();
        } else if (tag instanceof AppInfo) {
            startActivitySafely(v, ((AppInfo) tag).intent, tag);
        } else if (tag instanceof AppIconRenderer && "folder_add_apps".equals(((AppIconRenderer) tag).tag)) {
            selectFolder = (FolderIcon) getFloatingPanel().getTag();
            showAllAppsForSelection();
        } else if (tag instanceof LauncherItem) {
            startActivitySafely(v, ((LauncherItem) tag).intent, tag);
        }
    }

    /**
     * Starts the app and tells the presenter. An intent that resolves to no activity starts
     * nothing and returns false.
     */
    public boolean startActivitySafely(View v, Intent intent, Object tag) {
        if (intent == null || getPackageManager().resolveActivity(intent, 0) == null) {
            Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            return false;
        }
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            return false;
        }
        ComponentName component = intent.getComponent() != null ? intent.getComponent()
                : getPackageManager().resolveActivity(intent, 0).activityInfo.getComponentName();
        presenter.onAppLaunched(component, getCurrentPageIndex());
        presenter.onViewDrop(v, intent, tag);
        return true;
    }

    /*
     * Activity life cycle, handed to the presenter
     */

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        presenter.onResume();
        presenter.onStateChanged(true);
        // Back from the default-home setting its overlay is closed; then the next guide shows.
        homeSettingGuide.onResume();
        runWhenReady(new Runnable() {
            @Override
            public void run() {
                showNextGuide();
            }
        });
    }

    @Override
    protected void onPause() {
        resumed = false;
        presenter.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        presenter.onDestroy();
        homeWidgetManager.dispose();
        for (GuideController guide : getGuides()) {
            guide.clearAll();
        }
        mainHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        presenter.onNewIntent(intent);
        // Home pressed over an overlay: an intent without an overlay type closes it.
        presenter.onIntentResult(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        presenter.onSaveState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        presenter.onActivityResult(requestCode, resultCode, data);
        // The create-space screen of the create-account guide sets 20001 when the space was made.
        if (requestCode == 10001) {
            createAccountGuide.onAccountResult(resultCode == 20001);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        presenter.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        presenter.onKeyEvent(keyCode, event);
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The home screen is the bottom of the stack: back never closes it.
     */
    @Override
    public void onBackPressed() {
        // Back closes a guide that is showing, as its own back handling says.
        for (GuideController guide : getGuides()) {
            if (guide.isViewShown()) {
                guide.removeView();
                return;
            }
        }
        // Back closes the drawer.
        if (isAllAppsVisible()) {
            showWorkspace(true);
        }
    }

    /*
     * Services of the application
     */

    public ServiceManager getServiceManager() {
        return ((BaseApplication) getApplication()).getServiceManager();
    }

    public UserManager2 getUserManager() {
        return (UserManager2) getServiceManager().getService(2);
    }

    public AppDataSource getAppDataSource() {
        return (AppDataSource) getServiceManager().getService(3);
    }

    public AccessibilityMonitor getAccessibilityMonitor() {
        return (AccessibilityMonitor) getServiceManager().getService(4);
    }

    public LauncherReportClient getReportClient() {
        return (LauncherReportClient) getServiceManager().getService(7);
    }

    public MessageManager getMessageManager() {
        return (MessageManager) getServiceManager().getService(10);
    }

    public PrivacyManager getPrivacyManager() {
        return (PrivacyManager) getServiceManager().getService(11);
    }

    public PeriodicPoller getPeriodicPoller() {
        return PeriodicPoller.getInstance(this);
    }

    public FolderService getFolderService() {
        return folderService;
    }

    public StateFlags getStateFlags() {
        return stateFlags;
    }

    public HomeWidgetManager getHomeWidgetManager() {
        return homeWidgetManager;
    }

    public FingerprintHelper getWallpaperLoader() {
        return wallpaperLoader;
    }

    /**
     * The launcher preferences: the one file the presenter, the guides and the user manager share.
     */
    public SharedPreferences getPreferences() {
        return getServiceManager().getPreferences(false);
    }

    /*
     * Threads
     */

    public void runInBackground(Runnable runnable) {
        ((BaseApplication) getApplication()).getRunnableQueue().post(runnable);
    }

    public void postToMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }

    public void schedule(Runnable runnable) {
        mainHandler.removeCallbacks(runnable);
        mainHandler.post(runnable);
    }

    public void cancelScheduled(Runnable runnable) {
        mainHandler.removeCallbacks(runnable);
    }

    public void requestPermission(PermissionRequest request) {
        ((BaseApplication) getApplication()).postTask(request);
    }

    /*
     * The home screen's views and state
     */

    public Workspace getWorkspace() {
        return workspace;
    }

    public View getSpaceIndicator() {
        return spaceIndicator;
    }

    public PageIndicator getPageIndicator() {
        return pageIndicator;
    }

    /**
     * The container of the drop-target bar.
     */
    public View getSearchBar() {
        return findViewById(R.id.search_bar);
    }

    /**
     * The overview panel, or null: this layout has none.
     */
    public ViewGroup getOverviewPanel() {
        return (ViewGroup) findViewById(R.id.overview_panel);
    }

    public int getCurrentPageIndex() {
        return workspace.getCurrentPage();
    }

    /**
     * The page of the screen when the container is the desktop (-100), otherwise null.
     */
    public Object getScreenItem(long container, Long screenId) {
        if (container != -100L || screenId == null) {
            return null;
        }
        return workspace.getScreenWithId(screenId);
    }

    /**
     * Bit 1: the launcher is resumed; bit 2: the workspace is bound.
     */
    public int getResumeFlags() {
        return (resumed ? 1 : 0) | (shouldDeferActions() ? 0 : 2);
    }

    /**
     * The loader of the native ads shown by the lock screen.
     */
    public NativeAdManager getAdManager() {
        if (adManager == null) {
            adManager = new NativeAdManager();
        }
        return adManager;
    }

    public boolean isLauncherResumed() {
        return resumed;
    }

    public boolean isKeyguardLocked() {
        KeyguardManager keyguard = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        return keyguard != null && keyguard.isKeyguardLocked();
    }

    /**
     * Whether this app's process is in the foreground.
     */
    public boolean isAppInForeground() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null || am.getRunningAppProcesses() == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.pid == android.os.Process.myPid()) {
                return info.importance
                        == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    LauncherPresenter getPresenter() {
        return presenter;
    }

    /*
     * All apps
     */

    /**
     * The drawer gets the callbacks' search bar controller, or its own when they have none, and
     * its select controller; the all-apps button opens it.
     */
    private void setupAllApps() {
        appsView = (AllAppsContainerView) findViewById(R.id.apps_view);
        allAppsButton = findViewById(R.id.all_apps_button);
        allAppsButton.setOnClickListener(this);
        AllAppsPageBinder searchBarController = presenter.getDragController();
        appsView.setSearchBarController(searchBarController != null ? searchBarController
                : appsView.createSearchController());
        appsView.setAllAppsSelectController(appsView.createSelectController());
    }

    public AllAppsContainerView getAppsView() {
        return appsView;
    }

    /**
     * The grid sizes for this display, made on first use.
     */
    public GridMetrics getGridMetrics() {
        if (gridMetrics == null) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            int smallSide = Math.min(dm.widthPixels, dm.heightPixels);
            int largeSide = Math.max(dm.widthPixels, dm.heightPixels);
            gridMetrics = new GridMetrics(this, IdGenerator.getInstance().getConfig(),
                    new Point(smallSide, smallSide), new Point(largeSide, largeSide),
                    dm.widthPixels, dm.heightPixels, dm.widthPixels > dm.heightPixels);
        }
        return gridMetrics;
    }

    /**
     * Opens the drawer on the current space's apps, with the predicted apps on top.
     */
    public void showAllApps() {
        openAllApps(false, spaceApps);
        appsView.setPredictedApps(presenter.getDragItems());
        // The style chooser comes with the first opening, until a layout has been saved.
        if (!getPreferences().contains("all_apps_layout_orientation")) {
            allAppsStyleGuide.scheduleShow(0);
        }
    }

    /**
     * Opens the drawer in select mode on the installed apps that the current space lacks, or for
     * a folder on the space's apps that the folder lacks; the apps picked there are added to the
     * space or the folder (onAppsSelected).
     */
    public void showAllAppsForSelection() {
        ArrayList<AppInfo> candidates = new ArrayList<AppInfo>();
        List<AppInfo> held = selectFolder != null ? selectFolder.getApps() : spaceApps;
        for (AppInfo app : selectFolder != null ? spaceApps : getAppDataSource().getAllApps()) {
            if (!held.contains(app)) {
                candidates.add(app);
            }
        }
        openAllApps(true, candidates);
        appsView.setSelectApps(candidates);
    }

    private void openAllApps(boolean selectMode, ArrayList<AppInfo> apps) {
        appsView.setIsSelectListView(selectMode);
        appsView.onHideAllApps();
        if (!selectMode) {
            appsView.setApps(apps);
        }
        appsView.resetScrollState();
        appsView.setAlpha(1f);
        appsView.setVisibility(View.VISIBLE);
        allAppsButton.setVisibility(View.GONE);
    }

    /**
     * Closes the drawer. Leaving select mode gives the drawer the space's apps back.
     */
    public void showWorkspace(boolean animated) {
        if (isAllAppsVisible()) {
            appsView.onLauncherTransitionEnd(this, true, animated);
            if (animated && animateAlpha) {
                appsView.animate().alpha(0f).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        appsView.setVisibility(View.GONE);
                    }
                });
            } else {
                appsView.setVisibility(View.GONE);
            }
        }
        allAppsButton.setVisibility(View.VISIBLE);
        selectFolder = null;
        appsView.setIsSelectListView(false);
        appsView.onHideAllApps();
        appsView.setApps(spaceApps);
    }

    public boolean isAllAppsVisible() {
        return appsView != null && appsView.getVisibility() == View.VISIBLE;
    }

    /**
     * Items can be dragged once the workspace is bound.
     */
    public boolean isDraggingEnabled() {
        return !shouldDeferActions();
    }

    public int getCurrentWorkspaceScreen() {
        return workspace.getCurrentPage();
    }

    /**
     * A drag from the drawer: the drawer steps aside so the item can be dropped on the
     * workspace.
     */
    public void enterSpringLoadedDragMode() {
        springLoaded = true;
        appsView.setVisibility(View.GONE);
        allAppsButton.setVisibility(View.VISIBLE);
    }

    public void exitSpringLoadedDragModeDelayed(final boolean successfulDrop, int delay,
                                                final Runnable onCompleteRunnable) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                springLoaded = false;
                showWorkspace(false);
                if (onCompleteRunnable != null) {
                    onCompleteRunnable.run();
                }
            }
        }, delay);
    }

    public boolean isSpringLoaded() {
        return springLoaded;
    }

    /**
     * Whether the drawer fades when it is shown or hidden.
     */
    public void setAnimateAlpha(boolean animateAlpha) {
        this.animateAlpha = animateAlpha;
    }

    public void showOutOfSpaceMessage(boolean isHotseatFull) {
        Toast.makeText(this, isHotseatFull ? R.string.all_apps_hotseat_out_of_space
                : R.string.all_apps_out_of_space, Toast.LENGTH_SHORT).show();
    }

    /**
     * The all-apps layout setting: true for the sectioned list, false for pages (see
     * AllAppsLayoutConfig). It is saved and the drawer is built again in it.
     */
    public void setAllAppsLayout(boolean isHorizontalLayout) {
        AllAppsLayoutConfig.saveOrientation(this, isHorizontalLayout);
        appsView.refresh();
    }

    /**
     * The apps picked in select mode join the current space, or the folder of select mode: they
     * are stored as its rows and shown in it.
     */
    @Override
    public void onAppsSelected(final ArrayList<AppInfo> apps) {
        final UserInfo user = getUserManager().getCurrentUser();
        if (user == null || apps.isEmpty()) {
            return;
        }
        final FolderIcon folder = selectFolder;
        runInBackground(new Runnable() {
            @Override
            public void run() {
                for (AppInfo app : apps) {
                    if (folder == null) {
                        getAppDataSource().addApp(user.id, app);
                        continue;
                    }
                    ContentValues row = new ContentValues();
                    row.put("_id", IdGenerator.getSequence().next());
                    row.put("itemType", 0);
                    row.put("container", ((LauncherItem) folder.getTag()).id);
                    row.put("intent", app.intent.toUri(0));
                    getContentResolver().insert(FavoritesContract.CONTENT_URI, row);
                }
                postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (folder != null) {
                            ArrayList<AppInfo> folderApps = new ArrayList<AppInfo>(folder.getApps());
                            folderApps.addAll(apps);
                            folder.bind(((LauncherItem) folder.getTag()).title, folderApps);
                        }
                        showWorkspace(true);
                        refreshWorkspace(false);
                    }
                });
            }
        });
    }
}
