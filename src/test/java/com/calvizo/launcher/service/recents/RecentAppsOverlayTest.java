/*
 * Tests the recent-apps overlay that a started service puts in a window over another app, as the
 * guest space sees it. setUp installs apps, fakes 4 GB of memory with 1 GB free, starts the
 * launcher and switches to the guest. open() marks packages used, starts the host with an overlay
 * intent and lays out the window it added. Taps and clears make the overlay and launcher queue
 * more service starts, which deliverOverlayRequests feeds back to the host; broadcasts and toasts
 * show what the launcher did.
 */
package com.calvizo.launcher.service.recents;

import static com.calvizo.launcher.activity.HomeStart.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.calvizo.framework.app.AppDataSource;
import com.calvizo.framework.app.TestApps;
import com.calvizo.framework.lifecycle.BaseApplication;
import com.calvizo.framework.poll.PeriodicPoller;
import com.calvizo.framework.user.UserManager2;
import com.calvizo.framework.util.SizeFormatter;
import com.calvizo.launcher.R;
import com.calvizo.launcher.activity.HomeStart;
import com.calvizo.launcher.activity.LauncherActivity;
import com.calvizo.launcher.data.AppInfo;
import com.calvizo.launcher.data.UserInfo;
import com.calvizo.launcher.ui.overlay.OverlayRecentAppsView;
import com.calvizo.launcher.ui.overlay.RecentAppItemView;
import com.calvizo.launcher.ui.view.RoundDrawableProgressBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The recent-apps overlay shown by the OverlayHost over another app, with the launcher running.
 */
@RunWith(RobolectricTestRunner.class)
public class RecentAppsOverlayTest {

    private static final String ALPHA = "com.example.alpha";
    private static final String BETA = "com.example.beta";
    private static final String CAMERA = "com.example.camera";
    private static final String GONE = "com.example.gone";
    private static final String OVERLAY = "com.calvizo.launcher.action.LAUNCHER_OVERLAY_SERVICE";
    /**
     * Used both for the faked memory figures and for the expected size strings, so the two agree.
     */
    private static final long GB = 1024L * 1024L * 1024L;

    private Application app;
    private UserManager2 users;
    private AppDataSource appStore;
    private ComponentName alpha;
    private ActivityController<LauncherActivity> launcher;
    private ServiceController<OverlayHost> host;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // HomeStart.install returns the components in the order of the labels given, so index 0 is
        // Alpha.
        alpha = HomeStart.install("Alpha", "Beta").get(0);
        // Camera answers the still-image camera action; the listing test relies on it being
        // reported as a tile package.
        TestApps.install(app, CAMERA, "Camera", false, 3L,
                TestApps.filter("android.media.action.STILL_IMAGE_CAMERA", null));
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4 * GB;
        memory.availMem = GB;
        // Total 4 GB and free 1 GB make the usage line read 3 GB used of 4 GB.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // The casts show what each numbered service is; the numbers are used as they stand.
        users = (UserManager2) ((BaseApplication) app).getServiceManager().getService(2);
        appStore = (AppDataSource) ((BaseApplication) app).getServiceManager().getService(3);
        HomeStart.passLockTime();
        launcher = HomeStart.launch();
        // The overlay comes up over apps in the spaces other than the owner's: the guest's.
        users.switchUser(users.getUserByRole(0), true);
        settle();
        // Stopped only after settle, so the remaining steps run without the poller's repeated
        // work.
        launcher.get().getPeriodicPoller().stop();
    }

    @After
    public void tearDown() {
        // host is built only by the first open(); a test that never opens one has nothing to
        // destroy.
        if (host != null) {
            host.destroy();
        }
        launcher.pause().stop().destroy();
        // Static state outlives the test; clearing it keeps later tests from seeing this test's
        // overlay or poller.
        OverlayHost.background = null;
        ReflectionHelpers.setStaticField(PeriodicPoller.class, "instance", null);
    }

    /**
     * Marks the packages used in the current space and starts the overlay as the launcher does.
     */
    private OverlayRecentAppsView open(String... used) {
        UserInfo user = users.getCurrentUser();
        for (String pkg : used) {
            // Recents are kept per space, so the packages are marked for whichever user is
            // current, the guest after setUp.
            appStore.markUsed(user.id, pkg);
        }
        Intent start = new Intent(OVERLAY).putExtra("action", 1).putExtra("type", 1)
                .putExtra("data", "com.example.front");
        // The first call builds and creates the service; later calls reuse it and only send a new
        // start command, as a repeated start would.
        if (host == null) {
            host = Robolectric.buildService(OverlayHost.class, start).create().startCommand(0, 1);
        } else {
            host.withIntent(start).startCommand(0, 1);
        }
        settle();
        OverlayRecentAppsView view = null;
        ShadowWindowManagerImpl windows = Shadow.extract(host.get().getSystemService(Context.WINDOW_SERVICE));
        // The loop keeps the last overlay view found, so after several opens it returns the newest
        // window.
        for (View v : windows.getViews()) {
            if (v instanceof OverlayRecentAppsView) {
                view = (OverlayRecentAppsView) v;
            }
        }
        assertNotNull(view);
        // An exact 1080x1920 layout gives the list real children; items() reads only laid-out
        // child views, so without it the list would look empty.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        return view;
    }

    /**
     * Hands the overlay requests the overlay and the launcher sent to the host.
     */
    private void deliverOverlayRequests() {
        Intent next;
        // Drains every queued service start; those without the overlay action are dropped so the
        // queue is empty for the next call.
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            if (OVERLAY.equals(next.getAction())) {
                host.withIntent(next).startCommand(0, 2);
            }
        }
        settle();
    }

    private static List<RecentAppItemView> items(OverlayRecentAppsView view) {
        ViewGroup list = (ViewGroup) view.findViewById(R.id.recent_apps_list);
        List<RecentAppItemView> items = new ArrayList<RecentAppItemView>();
        for (int i = 0; i < list.getChildCount(); i++) {
            items.add((RecentAppItemView) list.getChildAt(i));
        }
        return items;
    }

    private int countBroadcasts(String action) {
        int count = 0;
        // Counts across all broadcasts sent since the test started, so callers compare running
        // totals.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                count++;
            }
        }
        return count;
    }

    // The space's recent apps with icon and label, the memory line; hidden, tile and
    // unknown packages are left out.
    @Test
    public void listsRecentAppsWithIconLabelAndMemoryLine() {
        UserInfo user = users.getCurrentUser();
        // GONE is marked used but never installed.
        for (String pkg : Arrays.asList(ALPHA, BETA, CAMERA, GONE)) {
            appStore.markUsed(user.id, pkg);
        }
        // The store itself keeps Alpha, Beta and Camera, so their absence from the overlay comes
        // from its own filtering.
        assertTrue(appStore.getRecentPackages(user.id).containsAll(Arrays.asList(ALPHA, BETA, CAMERA)));
        // Beta is hidden for this space, and Camera is already a tile; only Alpha should survive.
        appStore.setHiddenApps(user, new ArrayList<AppInfo>(Arrays.asList(appStore.getApp(BETA))));
        assertTrue(appStore.getTilePackages(user.id).contains(CAMERA));

        OverlayRecentAppsView view = open();
        // Queried with the same value that open() sends as the type extra.
        assertTrue(OverlayHost.isShowing(1));
        // a window type that Android 8 and later accept over other apps
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                ((WindowManager.LayoutParams) view.getLayoutParams()).type);
        List<RecentAppItemView> items = items(view);
        assertEquals(1, items.size());
        assertEquals("Alpha", items.get(0).getAppTitleView().getText().toString());
        assertNotNull(items.get(0).getAppIconView().getDrawable());
        // Used is total minus free: 4 GB minus 1 GB gives 3 GB, shown against the 4 GB total.
        assertEquals(app.getString(R.string.recent_apps_usage_text,
                SizeFormatter.format(3 * GB, true), SizeFormatter.format(4 * GB, true)),
                ((TextView) view.findViewById(R.id.recent_apps_usage_text)).getText().toString());
    }

    @Test
    public void emptyListShowsTheEmptyView() {
        OverlayRecentAppsView view = open();

        assertEquals(View.VISIBLE, view.findViewById(R.id.recent_apps_empty_text).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.recent_apps_list).getVisibility());
        // A tap on the background closes the overlay.
        view.findViewById(R.id.recent_apps_empty_container).performClick();
        deliverOverlayRequests();
        assertFalse(OverlayHost.isShowing(1));
    }

    // A tap hides the overlay and the launcher opens the app and marks it launched; a long
    // press opens the app's details.
    @Test
    public void tapOpensAppAndLongPressOpensItsDetails() {
        LauncherActivity activity = launcher.get();
        // Alpha is marked used and its icon tapped; the tap only queues requests until they are
        // delivered.
        items(open(ALPHA)).get(0).getAppIconView().performClick();
        deliverOverlayRequests();

        assertFalse(OverlayHost.isShowing(1));
        // The launcher, not the overlay, starts the app, so the activity's started-activity queue
        // is checked.
        assertEquals(alpha, shadowOf(activity).getNextStartedActivity().getComponent());
        assertEquals(1, countBroadcasts("com.calvizo.launcher.action.RECENT_APP_CLICKED"));

        // open() with no packages still lists Alpha, since it stays recent from the first open.
        items(open()).get(0).getAppTitleView().performLongClick();
        deliverOverlayRequests();

        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:" + ALPHA, details.getDataString());
        // The click was sent once: the reset of the second session did not repeat it.
        assertEquals(1, countBroadcasts("com.calvizo.launcher.action.RECENT_APP_CLICKED"));
    }

    // Clear kills the listed apps, the ring runs to full, the launcher toasts what was
    // freed; a second clear while one runs is refused.
    @Test
    public void clearKillsListedAppsAndLauncherToastsTheMemoryFreed() throws Exception {
        PackageManager pm = app.getPackageManager();
        PackageStats stats = new PackageStats(ALPHA);
        stats.codeSize = 3 * 1024 * 1024;
        stats.dataSize = 1024 * 1024;
        PackageInfo info = pm.getPackageInfo(ALPHA, PackageManager.GET_ACTIVITIES);
        // Registering stats with the package lets the size query answer 3 MB of code plus 1 MB of
        // data.
        shadowOf(pm).addPackage(info, stats);
        UserInfo user = users.getCurrentUser();
        OverlayRecentAppsView view = open(ALPHA);
        assertEquals(1, items(view).size());
        RoundDrawableProgressBar ring = (RoundDrawableProgressBar) view.findViewById(R.id.recent_apps_clear_button);

        // The clear runs on the background thread; it waits for the package size, which the main
        // thread answers. A second tap meanwhile starts nothing.
        ring.performClick();
        ring.performClick();
        // Polls for up to five seconds: idling the main looper answers the size request, and the
        // sleep gives the background thread time to go on.
        long end = System.currentTimeMillis() + 5000;
        while (countBroadcasts("com.calvizo.launcher.action.RECENT_APP_CLEARED") == 0
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Once the clear broadcast is seen, the rest of the main-thread work and the queued
        // overlay requests are flushed.
        settle();
        deliverOverlayRequests();

        assertEquals(1, countBroadcasts("com.calvizo.launcher.action.RECENT_APP_CLEARED"));
        // The ring reaches full on a finished clear.
        assertEquals(100, ring.getProgress());
        assertEquals(0, ((RecyclerView) view.findViewById(R.id.recent_apps_list)).getAdapter().getItemCount());
        assertFalse(appStore.getRecentPackages(user.id).contains(ALPHA));
        assertFalse(OverlayHost.isShowing(1));
        // The freed amount is the package's 3 MB code plus 1 MB data, 4 MB, shown against the 4 GB
        // total.
        assertEquals(app.getString(R.string.recent_apps_clear_text,
                SizeFormatter.format(4 * 1024 * 1024, true), SizeFormatter.format(4 * GB, true)),
                ShadowToast.getTextOfLatestToast());

        // Nothing listed: nothing is freed.
        open().findViewById(R.id.recent_apps_clear_button).performClick();
        // With an empty list the same clear path ends in the nothing-freed toast instead of a
        // size.
        settle();
        deliverOverlayRequests();
        assertEquals(app.getString(R.string.recent_apps_clear_nothing_text), ShadowToast.getTextOfLatestToast());
    }
}
