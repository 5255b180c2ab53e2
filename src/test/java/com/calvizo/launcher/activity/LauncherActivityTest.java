/*
 * Robolectric tests of LauncherActivity started from the manifest as the HOME activity, with the
 * apps Alpha and Beta installed before each start. Each test starts the screen through start,
 * which builds it with HomeStart, can restore a saved Bundle, and settles the background queue and
 * main looper. The test then drives the screen by clicks, touch events, broadcasts, presenter
 * calls or space switches through UserManager2. Checks cover workspace views, started intents,
 * content provider rows and preferences. The user and app services come from the application's
 * service manager and are looked up again after a destroy, since the next start makes them anew;
 * tearDown destroys the last controller and resets the static guide popup.
 */
package com.calvizo.launcher.activity;

import static com.calvizo.launcher.activity.HomeStart.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.View;
import android.widget.TextView;

import com.calvizo.framework.app.AppDataSource;
import com.calvizo.framework.app.TestApps;
import com.calvizo.framework.lifecycle.BaseApplication;
import com.calvizo.framework.user.UserManager2;
import com.calvizo.launcher.data.AppInfo;
import com.calvizo.launcher.data.UserInfo;
import com.calvizo.launcher.data.UserRoles;
import com.calvizo.launcher.listener.StateFlags;
import com.calvizo.launcher.provider.AppsTable;
import com.calvizo.launcher.provider.MessageContract;
import com.calvizo.launcher.ui.CellLayout;
import com.calvizo.launcher.ui.FolderIcon;
import com.calvizo.launcher.ui.Workspace;
import com.calvizo.launcher.ui.view.BubbleTextView;
import com.calvizo.launcher.util.GlobalPrefs;
import com.calvizo.launcher.widget.GuideTipsPopup;
import com.calvizo.launcher.widget.WeatherWidgetView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;

/**
 * The home screen started as HOME from the manifest, with two installed apps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeStart.WallpaperShadow.class)
public class LauncherActivityTest {

    private Application app;
    private UserManager2 users;
    private AppDataSource appStore;
    private ComponentName alpha;
    /**
     * Holds the screen built by the latest start; a test that starts twice destroys the first
     * screen itself, and tearDown destroys the last.
     */
    private ActivityController<LauncherActivity> controller;

    @Before
    public void setUp() {
        // The guide popup is kept statically, so it is reset before and after each test; the
        // first-start test relies on a fresh one.
        GuideTipsPopup.reset();
        app = RuntimeEnvironment.getApplication();
        // Installed before any start so the first app batch holds both; alpha keeps Alpha's
        // component for the launch check.
        alpha = HomeStart.install("Alpha", "Beta").get(0);
        // These references belong to the application's current services; tests that destroy the
        // screen fetch them again.
        users = (UserManager2) ((BaseApplication) app).getServiceManager().getService(2);
        appStore = (AppDataSource) ((BaseApplication) app).getServiceManager().getService(3);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        GuideTipsPopup.reset();
    }

    /**
     * With savedState, setup restores from the Bundle as a recreated screen would; settle lets the
     * posted loading finish before views are read.
     */
    private LauncherActivity start(Bundle savedState) {
        controller = HomeStart.build();
        if (savedState != null) {
            controller.setup(savedState);
        } else {
            controller.setup();
        }
        settle();
        return controller.get();
    }

    /**
     * Collects only the BubbleTextView children placed directly on each CellLayout page; apps
     * inside a folder sit under its FolderIcon and are not found here.
     */
    private static ArrayList<BubbleTextView> icons(Workspace workspace) {
        ArrayList<BubbleTextView> icons = new ArrayList<BubbleTextView>();
        for (int i = 0; i < workspace.getChildCount(); i++) {
            CellLayout page = (CellLayout) workspace.getChildAt(i);
            for (int j = 0; j < page.getChildCount(); j++) {
                if (page.getChildAt(j) instanceof BubbleTextView) {
                    icons.add((BubbleTextView) page.getChildAt(j));
                }
            }
        }
        return icons;
    }

    /**
     * The apps the workspace shows, as icons or in folders.
     */
    private static int shownApps(Workspace workspace) {
        // Loose icons plus each folder's app count; for example 3 icons and one folder of 4 apps
        // give 7.
        int count = icons(workspace).size();
        for (int i = 0; i < workspace.getChildCount(); i++) {
            CellLayout page = (CellLayout) workspace.getChildAt(i);
            for (int j = 0; j < page.getChildCount(); j++) {
                if (page.getChildAt(j) instanceof FolderIcon) {
                    count += ((FolderIcon) page.getChildAt(j)).getApps().size();
                }
            }
        }
        return count;
    }

    /**
     * contentEquals compares the label's characters, so styled text still matches; returns the
     * first matching icon or null.
     */
    private static BubbleTextView icon(Workspace workspace, String label) {
        for (BubbleTextView icon : icons(workspace)) {
            if (label.contentEquals(icon.getText())) {
                return icon;
            }
        }
        return null;
    }

    // The launcher starts and shows the current space.
    @Test
    public void homeShowsCurrentSpaceWithAppsIndicatorsAndPages() {
        LauncherActivity activity = start(null);
        Workspace workspace = activity.getWorkspace();

        assertTrue(workspace.getChildCount() >= 1);
        assertNotNull(icon(workspace, "Alpha"));
        assertNotNull(icon(workspace, "Beta"));
        // Every page has its marker in the page indicator.
        assertEquals(workspace.getChildCount(), activity.getPageIndicator().getChildCount());
        // The owner's space shows its name in the space indicator.
        UserInfo current = users.getCurrentUser();
        // The current user right after the start is the owner, whose space indicator is visible
        // and shows its name.
        assertTrue(UserRoles.isMyself(current.role));
        assertEquals(View.VISIBLE, activity.getSpaceIndicator().getVisibility());
        assertEquals(current.name, ((TextView) activity.getSpaceIndicator()).getText().toString());
    }

    // The first app batch fills the store, the default spaces are made once, the guide shows.
    @Test
    public void firstStartCreatesDefaultSpacesOnceAndShowsGuide() {
        LauncherActivity activity = start(null);

        // Afterwards the store holds Alpha, users with roles 0 and 9 exist, and both the activity
        // preference and the global preference are set.
        assertNotNull(appStore.getApp("com.example.alpha"));
        assertNotNull(users.getUserByRole(0));
        assertNotNull(users.getUserByRole(9));
        assertTrue(activity.getPreferences().getBoolean("launcher.default_user_created", false));
        assertTrue((Boolean) GlobalPrefs.getGlobalPref(app, "sp_key_public_space_create", false));
        assertNotNull(GuideTipsPopup.getInstance());
        // Counted before the restart; the second start must not add the default spaces again.
        int spaces = users.getUsers().size();

        // Leaving the home screen disposes the application's services; the next start makes them
        // anew from the store.
        controller.pause().stop().destroy();
        GuideTipsPopup.reset();
        start(null);
        // Fetched again because the destroy disposed the earlier service.
        users = (UserManager2) ((BaseApplication) app).getServiceManager().getService(2);
        assertEquals(spaces, users.getUsers().size());
        // The guide belongs to the first launch only.
        assertNull(GuideTipsPopup.getInstance());
    }

    // A tap launches the app and marks it launched; no launch target, no launch.
    @Test
    public void tapLaunchesAppAndMarksItLaunched() {
        LauncherActivity activity = start(null);
        icon(activity.getWorkspace(), "Alpha").performClick();
        // Settles before the provider is read for the launched flag.
        settle();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(alpha, started.getComponent());
        // Reads the flags column of Alpha's row; the FLAG_LAUNCHED bit must be set.
        Cursor c = app.getContentResolver().query(AppsTable.CONTENT_URI, new String[]{"flags"},
                "pkg=?", new String[]{"com.example.alpha"}, null);
        try {
            assertTrue(c.moveToFirst());
            assertTrue((c.getInt(0) & AppDataSource.FLAG_LAUNCHED) != 0);
        } finally {
            c.close();
        }

        // No app with this package is installed, so startActivitySafely returns false and starts
        // nothing.
        Intent gone = new Intent(Intent.ACTION_MAIN)
                .setComponent(new ComponentName("com.example.gone", "com.example.gone.Main"));
        assertFalse(activity.startActivitySafely(null, gone, null));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    // The user-change broadcast rebuilds the workspace for the new space and applies its
    // wallpaper.
    @Test
    public void userChangeBroadcastRebuildsWorkspaceForNewSpace() {
        LauncherActivity activity = start(null);
        UserInfo guest = users.getUserByRole(0);
        // Stores a wallpaper choice for role 0 before the switch, so the switch has one to apply;
        // the width check shows the applied bitmap is as wide as the display.
        app.getSharedPreferences("com.calvizo.launcher.activity.WallpaperCropActivity", 0).edit()
                .putInt("role_chose_resource_id_0", com.calvizo.launcher.R.drawable.home_wallpaper_forest).commit();
        // Cleared so only the switch's setBitmap call can fill it.
        HomeStart.WallpaperShadow.wallpaper = null;

        users.switchUser(guest, true);
        settle();
        assertEquals(app.getResources().getDisplayMetrics().widthPixels,
                HomeStart.WallpaperShadow.wallpaper.getWidth());

        assertSame(guest, users.getCurrentUser());
        assertEquals(View.GONE, activity.getSpaceIndicator().getVisibility());
        assertTrue(activity.getWorkspace().getChildCount() >= 1);
        // Shown apps, loose or in folders, must equal the store's app list for the guest.
        assertEquals(appStore.getAppsForUser(guest).size(), shownApps(activity.getWorkspace()));
    }

    // The double tap switches between the owner's and the public space by the rules.
    @Test
    public void doubleTapSwitchesSpaceByTheRules() {
        LauncherActivity activity = start(null);
        View workspace = activity.getWorkspace();
        UserInfo myself = users.getCurrentUser();

        // The setting "nobody" keeps the space.
        GlobalPrefs.putGlobalPref(app, "default_change_user_id", 268435455L);
        // Each onViewReleased call is followed by settle before the current user is read.
        activity.getPresenter().onViewReleased(workspace);
        settle();
        assertSame(myself, users.getCurrentUser());

        // An unknown target falls back to the public space, and from there back to the owner.
        GlobalPrefs.putGlobalPref(app, "default_change_user_id", 987654L);
        activity.getPresenter().onViewReleased(workspace);
        settle();
        // Traced: owner (role 1) goes to role 9, and a second call goes back to role 1.
        assertEquals(9, users.getCurrentUser().role);
        activity.getPresenter().onViewReleased(workspace);
        settle();
        assertEquals(1, users.getCurrentUser().role);

        // A guest's double tap does nothing.
        users.switchUser(users.getUserByRole(0), true);
        settle();
        activity.getPresenter().onViewReleased(workspace);
        settle();
        assertEquals(0, users.getCurrentUser().role);
    }

    @Test
    public void doubleTapDoesNothingBeforePublicSpaceExists() {
        LauncherActivity activity = start(null);
        // Cleared after the start, so the default spaces exist and only the flag says the public
        // space is missing.
        GlobalPrefs.putGlobalPref(app, "sp_key_public_space_create", false);
        UserInfo myself = users.getCurrentUser();

        activity.getPresenter().onViewReleased(activity.getWorkspace());
        settle();
        assertSame(myself, users.getCurrentUser());
    }

    // The settings entry opens the launcher settings.
    @Test
    public void settingsEntryOpensLauncherSettings() {
        LauncherActivity activity = start(null);
        activity.findViewById(com.calvizo.launcher.R.id.settings_button).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName(app, LauncherSettingsActivity.class), started.getComponent());
    }

    // Screen off and unlock reach the presenter; the saved state keeps the space.
    @Test
    public void screenEventsReachPresenterAndSavedStateKeepsSpace() {
        LauncherActivity activity = start(null);
        // The StateFlags instance is read directly to see what each broadcast changed.
        StateFlags flags = activity.getStateFlags();

        // HOME_SETTING is set first so the screen-off broadcast has a showing state to clear.
        flags.setState(StateFlags.HOME_SETTING);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        settle();
        assertFalse(flags.isShowing());

        // Owner mode is cleared first so the unlock broadcast visibly sets it again; the broadcast
        // is limited to this package.
        flags.setOwnerMode(false);
        app.sendBroadcast(new Intent("screen_locker_unlock").setPackage(app.getPackageName()));
        settle();
        assertTrue(flags.isOwnerMode());

        // A space with a password of its own is found again by it.
        UserInfo friend = users.addUser("Friend", "2468", 30);
        users.switchUser(friend, true);
        settle();
        Bundle saved = new Bundle();
        // The Bundle is taken while Friend is current; the fresh services are then moved to the
        // role 1 user, so only the Bundle can bring Friend back.
        controller.saveInstanceState(saved);
        controller.pause().stop().destroy();
        users = (UserManager2) ((BaseApplication) app).getServiceManager().getService(2);
        users.switchUser(users.getUserByRole(1), false);

        start(saved);
        // Compared by id, since the new services hold different UserInfo objects.
        assertEquals(friend.id, users.getCurrentUser().id);
    }

    // A long press on the background opens the picker; its choice becomes the wallpaper.
    @Test
    public void longPressOpensWallpaperPickerAndItsChoiceIsApplied() {
        LauncherActivity activity = start(null);
        Workspace workspace = activity.getWorkspace();
        // The DOWN event is at x 5 and 5 px above the bottom; idling past the long-press timeout
        // by 100 ms fires the long press without any UP event.
        long now = SystemClock.uptimeMillis();
        // The bottom row of the page is empty: the touch lands on the background.
        workspace.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5,
                workspace.getHeight() - 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(
                Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));

        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_SET_WALLPAPER, request.intent.getAction());
        // The same request intent is reused below by receiveResult to deliver the crop result.
        assertEquals(10, request.requestCode);
        // The implicit SET_WALLPAPER intent must resolve to this app's own crop activity.
        ComponentName picker = request.intent.resolveActivity(app.getPackageManager());
        assertEquals(WallpaperCropActivity.class.getName(), picker.getClassName());

        // The picker answers for the role with the wallpaper tapped, and keeps it for the space.
        WallpaperCropActivity crop = Robolectric.buildActivity(WallpaperCropActivity.class,
                new Intent(request.intent)).setup().get();
        ((ViewGroup) crop.findViewById(com.calvizo.launcher.R.id.wallpaper_list)).getChildAt(0)
                .performClick();
        assertEquals(WallpaperCropActivity.RESULT_WALLPAPER_CHOSEN, shadowOf(crop).getResultCode());
        // The choice comes back under the extra named "1" and is also stored under user_wallpaper_
        // plus the current user's password.
        int chosen = shadowOf(crop).getResultIntent().getIntExtra("1", 0);
        assertTrue(chosen != 0);
        assertEquals(chosen, app.getSharedPreferences(
                "com.calvizo.launcher.activity.WallpaperCropActivity", 0)
                .getInt("user_wallpaper_" + users.getCurrentUser().password, 0));
        // Handed back to the home screen, the choice becomes the system wallpaper.
        HomeStart.WallpaperShadow.wallpaper = null;
        // Passes the crop result to the home screen's result handling, where the shadow's
        // setBitmap catches the applied bitmap.
        shadowOf(activity).receiveResult(request.intent, shadowOf(crop).getResultCode(),
                shadowOf(crop).getResultIntent());
        assertNotNull(HomeStart.WallpaperShadow.wallpaper);

        // The update broadcast stores the choice of a role that is not the current one.
        app.sendBroadcast(new Intent("com.calvizo.launcher.action.LAUNCHER_UPDATE_WALLPAPER")
                .setPackage(app.getPackageName()).putExtra("wallpaper_role", 0)
                .putExtra("wallpaper_resource_id", com.calvizo.launcher.R.drawable.home_wallpaper_dusk));
        // The current space is the owner's, so the broadcast for role 0 only stores the resource
        // under role_chose_resource_id_0.
        settle();
        assertEquals(com.calvizo.launcher.R.drawable.home_wallpaper_dusk,
                app.getSharedPreferences("com.calvizo.launcher.activity.WallpaperCropActivity", 0)
                        .getInt("role_chose_resource_id_0", 0));
    }

    /**
     * The badge messages stored for the package: type, flag and user of each.
     */
    private ArrayList<long[]> badges(String pkg) {
        // Each row becomes a long array of type, flag and userId, in that order.
        ArrayList<long[]> badges = new ArrayList<long[]>();
        Cursor c = app.getContentResolver().query(MessageContract.CONTENT_URI,
                new String[]{"type", "flag", "userId"}, "pkg=?", new String[]{pkg}, null);
        try {
            while (c.moveToNext()) {
                badges.add(new long[]{c.getInt(0), c.getInt(1), c.getLong(2)});
            }
        } finally {
            c.close();
        }
        return badges;
    }

    // An app event in another space updates its store and posts a badge; the owner gets none.
    @Test
    public void appEventUpdatesStoreAndPostsBadgeOutsideOwnerSpace() {
        start(null);
        // The same intent is sent twice, first in the owner's space and then in the role 0 space.
        Intent conceal = new Intent("com.calvizo.launcher.action.APP_CONCEAL")
                .addCategory("com.calvizo.launcher.category.APP_SERVICE")
                .setPackage(app.getPackageName()).putExtra("pkg", "com.example.alpha");
        app.sendBroadcast(conceal);
        settle();
        // In the owner's space no badge row is written.
        assertTrue(badges("com.example.alpha").isEmpty());

        UserInfo guest = users.getUserByRole(0);
        users.switchUser(guest, true);
        settle();
        app.sendBroadcast(conceal);
        settle();

        ArrayList<long[]> badges = badges("com.example.alpha");
        assertEquals(1, badges.size());
        assertEquals(2, badges.get(0)[0]);
        // Exactly one row, with type 2, flag 2312 | 64 and the guest's id, and Alpha is now in the
        // guest's app list.
        assertEquals(2312 | 64, badges.get(0)[1]);
        assertEquals(guest.id, badges.get(0)[2]);
        assertTrue(appStore.getAppsForUser(guest).contains(appStore.getApp("com.example.alpha")));
    }

    // In a guest space an installed app shows on the home screen and is recorded as
    // installed; a removed one leaves the screen, the space and the store.
    @Test
    public void systemPackageEventsReachStoreHomeScreenAndRecords() {
        LauncherActivity activity = start(null);
        UserInfo guest = users.getUserByRole(0);
        users.switchUser(guest, true);
        settle();
        // The package is registered with the package manager first; the broadcast names it only by
        // its package: URI.
        TestApps.install(app, "com.example.gamma", "Gamma", false, 3L);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.gamma")));
        settle();
        AppInfo gamma = appStore.getApp("com.example.gamma");
        assertTrue(appStore.getAppsForUser(guest).contains(gamma));
        assertNotNull(icon(activity.getWorkspace(), "Gamma"));
        ArrayList<long[]> records = badges("com.example.gamma");
        assertEquals(1, records.size());
        assertEquals(guest.id, records.get(0)[2]);
        // At least one of the flag's two low bits is set.
        assertTrue((records.get(0)[1] & 3) != 0);

        // Both the activity and the package are removed from the shadow package manager before the
        // removal broadcast.
        shadowOf(app.getPackageManager()).removeActivity(new ComponentName("com.example.gamma", "com.example.gamma.MainActivity"));
        shadowOf(app.getPackageManager()).removePackage("com.example.gamma");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.gamma")));
        settle();
        assertNull(icon(activity.getWorkspace(), "Gamma"));
        assertNull(appStore.getApp("com.example.gamma"));
        assertFalse(appStore.getAppsForUser(guest).contains(gamma));
    }

    // A tap on an app of the home screen in a guest space (there in a folder) records
    // it as used.
    @Test
    public void tapInGuestSpaceRecordsUsed() {
        LauncherActivity activity = start(null);
        UserInfo guest = users.getUserByRole(0);
        users.switchUser(guest, true);
        settle();
        // In the guest space the apps sit in a folder; find returns the first FolderIcon on any
        // page.
        FolderIcon folder = HomeStart.find(activity.getWorkspace(), FolderIcon.class);
        folder.performClick();
        // Child 0 of the opened folder's content is its first page, and cell 0,0 holds its first
        // app.
        CellLayout page = (CellLayout) folder.getFolder().getContent().getChildAt(0);
        TextView first = (TextView) page.getChildAt(0, 0);
        first.performClick();
        settle();
        // The package is derived from the label the way HomeStart.install names it, so "Alpha"
        // gives com.example.alpha.
        ArrayList<long[]> records = badges("com.example." + first.getText().toString().toLowerCase());
        assertEquals(1, records.size());
        // Exactly one record, with flag 80 and the guest's id.
        assertEquals(80, records.get(0)[1]);
        assertEquals(guest.id, records.get(0)[2]);
    }

    // The weather widget takes the top row; a page change reaches the presenter.
    @Test
    public void homeWidgetIsPlacedAndPageChangesReachPresenter() {
        LauncherActivity activity = start(null);
        UserInfo myself = users.getCurrentUser();
        CellLayout first = (CellLayout) activity.getWorkspace().getChildAt(0);
        // Cell 0,0 of the first page holds the weather widget spanning 4 columns, and Alpha is on
        // that same page.
        View widget = first.getChildAt(0, 0);
        assertTrue(widget instanceof WeatherWidgetView);
        assertEquals(4, ((CellLayout.LayoutParams) widget.getLayoutParams()).spanX);
        assertTrue(icon(activity.getWorkspace(), "Alpha").getParent() == first);

        // Screen id 4242 adds a page 1 to move to; the page change reaches the user's currentPage
        // and StateFlags without a settle.
        activity.getWorkspace().insertNewScreen(4242L);
        activity.getWorkspace().setCurrentPage(1);
        assertEquals(1, myself.currentPage);
        assertEquals(1, activity.getStateFlags().getCurrentPage());
    }
}
