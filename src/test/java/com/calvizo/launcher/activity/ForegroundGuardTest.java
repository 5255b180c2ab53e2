package com.calvizo.launcher.activity;

import static com.calvizo.launcher.activity.HomeStart.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.calvizo.framework.app.AppDataSource;
import com.calvizo.framework.app.TestApps;
import com.calvizo.framework.lifecycle.BaseApplication;
import com.calvizo.framework.poll.PeriodicPoller;
import com.calvizo.framework.user.UserManager2;
import com.calvizo.launcher.data.AppInfo;
import com.calvizo.launcher.data.UserInfo;
import com.calvizo.launcher.listener.LauncherPresenter;
import com.calvizo.launcher.service.recents.OverlayHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

/**
 * The foreground-app guard of the non-owner spaces, from the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ForegroundGuardTest {

    // a finance app: the privacy filter protects it
    private static final String PROTECTED = "com.paypal.android.p2pmobile";
    private static final String ALPHA = "com.example.alpha";
    private static final String OVERLAY = "com.calvizo.launcher.action.LAUNCHER_OVERLAY_SERVICE";

    private Application app;
    private UserManager2 users;
    private AppDataSource appStore;
    private ActivityController<LauncherActivity> launcher;
    private ServiceController<OverlayHost> host;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        HomeStart.install("Alpha");
        TestApps.install(app, PROTECTED, "Pay", false, 2L);
        users = (UserManager2) ((BaseApplication) app).getServiceManager().getService(2);
        appStore = (AppDataSource) ((BaseApplication) app).getServiceManager().getService(3);
        HomeStart.passLockTime();
        launcher = HomeStart.launch();
    }

    @After
    public void tearDown() {
        launcher.get().getPeriodicPoller().stop();
        if (host != null) {
            host.destroy();
        }
        launcher.pause().stop().destroy();
        OverlayHost.background = null;
        // The poller is one per process and keeps the usage stats of the application it was made
        // with; each test has an application of its own.
        ReflectionHelpers.setStaticField(PeriodicPoller.class, "instance", null);
    }

    private ArrayList<Intent> startedServices() {
        ArrayList<Intent> started = new ArrayList<Intent>();
        Intent next;
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            started.add(next);
        }
        return started;
    }

    private static Intent find(ArrayList<Intent> intents, String action) {
        for (Intent intent : intents) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    /**
     * Hands the overlay request to the host, which shows or hides the overlay.
     */
    private void deliver(Intent overlayRequest) {
        if (host == null) {
            host = Robolectric.buildService(OverlayHost.class, overlayRequest).create().startCommand(0, 1);
        } else {
            host.withIntent(overlayRequest).startCommand(0, 1);
        }
        settle();
    }

    // In a guest space the poller finds the protected app in front and the blurred overlay
    // comes up over it; back and the home intent close it.
    @Test
    public void pollerBringsBlurredOverlayOverProtectedAppAndBackClosesIt() throws Exception {
        LauncherActivity activity = launcher.get();
        assertTrue(appStore.getProtectedPackages().contains(PROTECTED));
        users.switchUser(users.getUserByRole(0), true);
        settle();
        PeriodicPoller poller = activity.getPeriodicPoller();
        assertTrue(poller.isRunning());
        startedServices();

        UsageStatsManager usage = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usage).addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent()
                .setPackage(PROTECTED).setTimeStamp(System.currentTimeMillis() - 1000)
                .setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND).build());
        Intent start = null;
        long end = System.currentTimeMillis() + 5000;
        while (start == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            start = find(startedServices(), OVERLAY);
        }
        poller.stop();

        assertNotNull(start);
        assertEquals(1, start.getIntExtra("action", 0));
        assertEquals(1, start.getIntExtra("type", 0));
        assertEquals(PROTECTED, start.getStringExtra("data"));
        assertNotNull(OverlayHost.background);
        deliver(start);
        assertTrue(OverlayHost.isShowing(1));

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent stop = find(startedServices(), OVERLAY);
        assertEquals(2, stop.getIntExtra("action", 0));
        assertEquals(1, stop.getIntExtra("type", 0));
        assertNull(OverlayHost.background);
        deliver(stop);
        assertFalse(OverlayHost.isShowing(1));

        // The home intent that brings the launcher back closes it too.
        deliver(start);
        launcher.newIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
        deliver(find(startedServices(), OVERLAY));
        assertFalse(OverlayHost.isShowing(1));
    }

    // An app of the space's own list gets the plain overlay and a badge message, once; the
    // launcher itself and an unknown app are left alone, and so is the owner's space.
    @Test
    public void ownListAppGetsPlainOverlayWithBadgeOthersAreLeftAlone() {
        LauncherActivity activity = launcher.get();
        LauncherPresenter presenter = activity.getPresenter();
        UserInfo guest = users.getUserByRole(0);
        users.switchUser(guest, true);
        settle();
        activity.getPeriodicPoller().stop();
        boolean listed = false;
        for (AppInfo info : appStore.getUserApps(guest)) {
            listed |= ALPHA.equals(info.packageName);
        }
        assertTrue(listed);
        startedServices();

        Object front = new StringBuilder(ALPHA);
        presenter.onPoll(front);
        ArrayList<Intent> started = startedServices();
        Intent overlay = find(started, OVERLAY);
        assertEquals(3, overlay.getIntExtra("type", 0));
        assertEquals(ALPHA, overlay.getStringExtra("data"));
        assertNull(OverlayHost.background);
        // The badge message is written to the guest's messages.
        assertEquals(1, activity.getMessageManager().countMessages(guest.id, 2, 1632));

        // The same visit is handled once.
        presenter.onPoll(front);
        presenter.onPoll(new StringBuilder(app.getPackageName()));
        presenter.onPoll(new StringBuilder("com.example.unknown"));
        settle();
        assertTrue(startedServices().isEmpty());
        assertEquals(1, activity.getMessageManager().countMessages(guest.id, 2, 1632));

        // The owner's space stops the poller.
        users.switchUser(users.getUserByRole(1), true);
        settle();
        assertFalse(activity.getPeriodicPoller().isRunning());
    }
}
