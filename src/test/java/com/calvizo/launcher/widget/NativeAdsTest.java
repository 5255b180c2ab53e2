package com.calvizo.launcher.widget;

import static com.calvizo.launcher.activity.HomeStart.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.calvizo.framework.lifecycle.BaseApplication;
import com.calvizo.framework.user.UserManager2;
import com.calvizo.launcher.activity.HomeStart;
import com.calvizo.launcher.activity.LauncherActivity;
import com.calvizo.launcher.data.UserInfo;
import com.calvizo.launcher.ui.CellLayout;
import com.calvizo.launcher.ui.Workspace;
import com.calvizo.launcher.ui.screenlock.controller.LockScreenManager;
import com.calvizo.launcher.widget.adv.AdItem;
import com.calvizo.launcher.widget.adv.CustomAdvView;
import com.calvizo.launcher.widget.adv.OrientationViewPager;
import com.facebook.ads.AdError;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The native ads of the home screen's carousel and of the lock screen. There is no network here,
 * so every ad request ends in the ad network's error.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeAdsTest {

    private Application app;
    private ActivityController<LauncherActivity> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        HomeStart.passLockTime();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private LauncherActivity start() {
        controller = HomeStart.launch();
        return controller.get();
    }

    private static void wait(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static CustomAdvView carousel(Workspace workspace) {
        for (int i = 0; i < workspace.getChildCount(); i++) {
            CellLayout page = (CellLayout) workspace.getChildAt(i);
            for (int j = 0; j < page.getChildCount(); j++) {
                View child = page.getChildAt(j);
                if (child instanceof CustomAdvView) {
                    return (CustomAdvView) child;
                }
            }
        }
        return null;
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 10, 10, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    // The owner's space with two screens carries the carousel on its first screen; it
    // pages every 5 s while shown, not while touched nor off the first screen; the ad network's
    // fatal error takes it away.
    @Test
    public void carouselOnFirstScreenPagesWhileShown() {
        LauncherActivity activity = start();
        assertNull(carousel(activity.getWorkspace()));
        UserManager2 users = (UserManager2) ((BaseApplication) app).getServiceManager().getService(2);
        UserInfo me = users.getCurrentUser();
        ArrayList<Long> screens = users.getUserScreenIds(me);
        users.addUserScreen(me, Collections.max(screens) + 1);
        controller.pause().stop().destroy();

        activity = start();
        screens = users.getUserScreenIds(users.getCurrentUser());
        CustomAdvView carousel = carousel(activity.getWorkspace());
        assertNotNull(carousel);
        assertEquals((long) screens.get(0),
                activity.getWorkspace().getScreenIdForPage(activity.getWorkspace().indexOfChild(
                        (View) carousel.getParent())));
        OrientationViewPager pager = (OrientationViewPager) carousel.getChildAt(0);
        assertEquals(500, pager.getCurrentItem());
        // The ad requests got the network's error, which leaves the carousel in place.
        assertTrue(logged("native_ad_error_"));
        assertNotNull(carousel.getParent());

        carousel.onWindowFocusChanged(true);
        wait(5);
        assertEquals(499, pager.getCurrentItem());
        touch(pager, MotionEvent.ACTION_DOWN);
        wait(12);
        assertEquals(499, pager.getCurrentItem());
        touch(pager, MotionEvent.ACTION_UP);
        // The release settles the unfinished scroll onto a page; the timer restarts from there.
        int released = pager.getCurrentItem();
        wait(5);
        assertEquals(released - 1, pager.getCurrentItem());

        activity.getHomeWidgetManager().onPageChanged(activity, 1);
        wait(12);
        assertEquals(released - 1, pager.getCurrentItem());
        activity.getHomeWidgetManager().onPageChanged(activity, 0);
        wait(5);
        assertEquals(released - 2, pager.getCurrentItem());

        // Stepping back from the first page goes to the middle again.
        pager.setCurrentItem(0);
        wait(5);
        assertEquals(500, pager.getCurrentItem());

        // Jumping to the first page and back to the middle, every page near the middle shows its ad.
        pager.setCurrentItem(0, false);
        pager.setCurrentItem(500, false);
        List<AdItem> items = ReflectionHelpers.getField(pager.getAdapter(), "ads");
        for (int p = 497; p <= 503; p++) {
            assertSame(pager, items.get(p % items.size()).getAdView().getParent());
        }

        items.get(0).onError(new AdError(1203, "fatal"));
        assertNull(carousel.getParent());
        // A further no-fill report for another ad leaves the removed carousel alone.
        items.get(1).onError(new AdError(1203, "fatal"));
        assertNull(carousel.getParent());
        assertTrue(carousel.isUnScrolled());
        wait(12);
        assertEquals(500, pager.getCurrentItem());
    }

    // Showing the lock screen asks for an ad; with none coming the ad view stays hidden.
    @Test
    public void lockScreenAsksForAdAndStaysHiddenWithoutOne() {
        start();
        ShadowLog.clear();
        app.sendBroadcast(new Intent("com.calvizo.launcher.action.SHOW_SCREEN_LOCKER"));
        settle();
        wait(2);
        assertTrue(LockScreenManager.getLockWindow().isShown());
        assertTrue(logged("native_ad_error_"));
        assertEquals(View.GONE, LockScreenManager.getLockView().getAdViewBase().getVisibility());
    }

    private static boolean logged(String prefix) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CrashReporter")) {
            if (item.msg.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}
