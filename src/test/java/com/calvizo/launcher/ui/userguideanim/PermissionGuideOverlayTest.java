package com.calvizo.launcher.ui.userguideanim;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ProgressBar;

import com.calvizo.launcher.R;
import com.calvizo.launcher.account.util.AccessibilityPermissionGuide;
import com.calvizo.launcher.activity.LauncherActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * The animated overlay that the accessibility permission guide shows above the settings.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionGuideOverlayTest {

    private ActivityController<LauncherActivity> controller;
    private AccessibilityPermissionGuide guide;
    private PermissionSettingGuideView overlay;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(LauncherActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup();
        guide = new AccessibilityPermissionGuide(controller.get());
        overlay = ReflectionHelpers.getField(guide, "settingGuideView");
        // What the guide does when the settings screen comes to the front.
        ReflectionHelpers.callInstanceMethod(guide, "showGuide");
        run(50);
    }

    @After
    public void tearDown() {
        // The loop runs as long as the overlay is on screen: it is closed first.
        ReflectionHelpers.callInstanceMethod(guide, "hideGuide");
        guide.release();
        controller.pause().stop().destroy();
    }

    private void run(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    // Job 9: the loop plays; stop shrinks it to the replay bubble; replay plays it again; back
    // on the bubble closes it.
    @Test
    public void loopStopReplayAndBack() {
        assertTrue(overlay.isAttachedToWindow());
        ProgressBar progress = (ProgressBar) overlay.findViewById(R.id.open_process_indicator);
        run(500);
        assertTrue(overlay.findViewById(R.id.second_scene_parent).isShown());
        assertTrue(progress.getProgress() > 0);

        overlay.findViewById(R.id.stop_btn).performClick();
        run(1000);
        assertFalse(overlay.isAttachedToWindow());
        assertTrue(guide.replayView.isAttachedToWindow());

        guide.replayView.performClick();
        run(100);
        assertTrue(overlay.isAttachedToWindow());
        assertFalse(guide.replayView.isAttachedToWindow());

        overlay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        run(1000);
        assertTrue(guide.replayView.isAttachedToWindow());
        guide.replayView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        run(50);
        assertFalse(guide.replayView.isAttachedToWindow());
        assertFalse(overlay.isAttachedToWindow());
    }
}
