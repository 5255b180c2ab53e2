package com.calvizo.launcher.ui.userguideanim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.animation.Animation;

import com.calvizo.framework.app.TestApps;
import com.calvizo.framework.lifecycle.BaseApplication;
import com.calvizo.launcher.R;
import com.calvizo.launcher.activity.LauncherActivity;
import com.calvizo.launcher.ui.privacy.PrivacyPresenter;
import com.calvizo.launcher.widget.GuideTipsPopup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Collections;

/**
 * The animated overlay that the accessibility permission guide puts over the system settings,
 * opened from the home screen. Its loop never ends, so the main looper runs in bounded steps.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionGuideAnimTest {

    private Application app;
    private ActivityController<LauncherActivity> controller;
    private PrivacyPresenter presenter;

    @Before
    public void setUp() {
        GuideTipsPopup.reset();
        app = RuntimeEnvironment.getApplication();
        ((BaseApplication) app).getServiceManager().getPreferences(false).edit()
                .putBoolean("launcher.first_launch_done", true).commit();
        controller = Robolectric.buildActivity(LauncherActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup();
        step(500);
    }

    @After
    public void tearDown() {
        controller.get().finish();
        if (presenter != null) {
            presenter.onDisarm();
        }
        controller.pause().stop().destroy();
        GuideTipsPopup.reset();
    }

    /**
     * Runs the main looper's tasks up to the given time, one at a time: idleFor would end in an
     * idle() that never returns while the loop keeps posting frames.
     */
    private static void step(long ms) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + ms;
        for (int i = 0; i < 20000; i++) {
            long next = main.getNextScheduledTaskTime().toMillis();
            if (next == 0 || next > end) {
                break;
            }
            main.runOneTask();
        }
        if (SystemClock.uptimeMillis() < end) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(end - SystemClock.uptimeMillis()));
        }
    }

    /**
     * The window's view of the type, or null.
     */
    private <T extends View> T window(Class<T> type) {
        for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (type.isInstance(view)) {
                return type.cast(view);
            }
        }
        return null;
    }

    /**
     * Advances the clock in 50 ms steps, at most the given time, until the window shows.
     */
    private <T extends View> T await(Class<T> type, long ms) throws InterruptedException {
        for (long t = 0; t < ms && window(type) == null; t += 50) {
            Thread.sleep(10);
            step(50);
        }
        return window(type);
    }

    // The guide plays its loop over the settings; stop shrinks it to the replay bubble,
    // replay plays it again, back on the bubble closes it.
    @Test
    public void loopStopReplayAndBack() throws Exception {
        ComponentName settings = TestApps.install(app, "com.example.settings", "Settings", true, 1L,
                TestApps.filter(Settings.ACTION_ACCESSIBILITY_SETTINGS, null));
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = settings;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(top));

        presenter = new PrivacyPresenter(controller.get());
        presenter.checkPermissions();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS,
                shadowOf(controller.get()).getNextStartedActivity().getAction());
        // The watcher finds the settings in front (first look after 500 ms) and shows the guide.
        PermissionSettingGuideView guide = await(PermissionSettingGuideView.class, 3000);
        assertNotNull(guide);
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                ((WindowManager.LayoutParams) guide.getLayoutParams()).type);

        View hand = guide.findViewById(R.id.horizontal_hand);
        Animation swipe = hand.getAnimation();
        assertNotNull(swipe);
        assertEquals(View.VISIBLE, guide.findViewById(R.id.second_scene_parent).getVisibility());
        assertNotNull(guide.findViewById(R.id.open_process_indicator).getAnimation());
        step(1200);
        assertNotNull(hand.getAnimation());
        assertNotSame(swipe, hand.getAnimation());

        guide.findViewById(R.id.stop_btn).performClick();
        ReplayView replay = await(ReplayView.class, 1500);
        assertNotNull(replay);
        assertNull(window(PermissionSettingGuideView.class));

        replay.performClick();
        step(100);
        assertNull(window(ReplayView.class));
        assertTrue(window(PermissionSettingGuideView.class) == guide);
        assertNotNull(hand.getAnimation());
        assertEquals(View.VISIBLE, guide.findViewById(R.id.stop_btn).getVisibility());

        // Back on the guide shrinks it too; back on the bubble closes it.
        guide.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        replay = await(ReplayView.class, 1500);
        assertNotNull(replay);
        replay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        step(100);
        assertNull(window(ReplayView.class));
        assertNull(window(PermissionSettingGuideView.class));
    }
}
