/*
 * Tests the tips a private-space switcher shows over a running home screen as it advances through
 * a list of switch steps. Each test builds the home activity, gives the switcher its steps, calls
 * advance and lets the main looper run for 1.1 s. It then finds the newest tip view among the
 * activity's content children and checks its text. The switcher and the tips popup are reset
 * around each test because both are reached through static members.
 */
package com.calvizo.launcher.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.calvizo.framework.lifecycle.BaseApplication;
import com.calvizo.launcher.R;
import com.calvizo.launcher.activity.HomeStart;
import com.calvizo.launcher.activity.LauncherActivity;
import com.calvizo.launcher.activity.media.ResultCallback;
import com.calvizo.launcher.ui.fortheditionguide.GuideTipsView;
import com.calvizo.launcher.widget.PrivateSpaceSwitcher.SwitchState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;

/**
 * The private-space tips over the home screen: one tip per step of the switch sequence.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivateSpaceTipsTest {

    private Application app;
    private ActivityController<LauncherActivity> controller;
    private LauncherActivity launcher;

    @Before
    public void setUp() {
        GuideTipsPopup.reset();
        // Clears the switcher's static instance by reflection, so a test never starts with a
        // switcher left over from an earlier test.
        ReflectionHelpers.setStaticField(PrivateSpaceSwitcher.class, "instance", null);
        app = RuntimeEnvironment.getApplication();
        ((BaseApplication) app).getServiceManager().getPreferences(false).edit()
                .putBoolean("launcher.first_launch_done", true).commit();
        // The HOME intent and the first-launch flag committed above are in place before setup()
        // runs the activity through create, start and resume.
        controller = Robolectric.buildActivity(LauncherActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup();
        launcher = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Resets the popup again after one second of startup work has run, so whatever startup
        // left does not reach the test.
        GuideTipsPopup.reset();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        GuideTipsPopup.reset();
    }

    private GuideTipsView tips() {
        ViewGroup content = (ViewGroup) launcher.findViewById(android.R.id.content);
        // Scans from the last child down, so the most recently added tip view wins. Returns null
        // when the content holds none.
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            if (content.getChildAt(i) instanceof GuideTipsView) {
                return (GuideTipsView) content.getChildAt(i);
            }
        }
        return null;
    }

    // Each step shows its own tip; the close icon hides it.
    @Test
    public void oneTipPerStepAndCloseHides() {
        // Each state that advance delivers to the callback, in order.
        final ArrayList<SwitchState> shown = new ArrayList<SwitchState>();
        ResultCallback<SwitchState> callback = new ResultCallback<SwitchState>() {
            @Override
            public void onResult(SwitchState result) {
                shown.add(result);
            }
        };
        PrivateSpaceSwitcher switcher = PrivateSpaceSwitcher.getInstance();
        // Three steps ending in UNDEFINED. Each advance below moves one step and shows that step's
        // tip.
        switcher.initState(launcher, new SwitchState[]{SwitchState.DEFAULT_FIRST_TO_SECOND,
                SwitchState.DEFAULT_SECOND_DISPALY, SwitchState.UNDEFINED});

        switcher.advance(callback);
        // The tip is checked only after 1.1 s of main-looper time, within which the advance's tip
        // is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        GuideTipsView tips = tips();
        assertEquals(launcher.getString(R.string.default_to_public_space), tips.getTipsText().toString());
        assertTrue(tips.isShown());
        tips.findViewById(R.id.close_icon).performClick();
        assertEquals(View.GONE, tips.getVisibility());

        // The second step shows the private-space text and the tip is visible again, even though
        // the earlier tip was closed.
        switcher.advance(callback);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(launcher.getString(R.string.default_to_private_space), tips().getTipsText().toString());
        assertEquals(View.VISIBLE, tips().getVisibility());
        // Two advances gave two callbacks, and the second carries the second step.
        assertEquals(2, shown.size());
        assertEquals(SwitchState.DEFAULT_SECOND_DISPALY, shown.get(1));
    }

    // After the home screen is recreated, the next tip shows on the new home screen.
    @Test
    public void tipsFollowTheRecreatedHomeScreen() {
        SwitchState[] steps = {SwitchState.DEFAULT_FIRST_TO_SECOND, SwitchState.DEFAULT_SECOND_DISPALY,
                SwitchState.UNDEFINED};
        LauncherActivity old = launcher;   // still held, as a destroyed activity may be
        // The switcher first knows the old activity, which is then destroyed. The rest of the test
        // checks that the next tip reaches the new one.
        PrivateSpaceSwitcher.getInstance().restoreState(old, steps);
        HomeStart.settle();
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(LauncherActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup();
        launcher = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        GuideTipsPopup.reset();

        // Rebinds the switcher to the new activity with the same steps before advancing.
        PrivateSpaceSwitcher.getInstance().restoreState(launcher, steps);
        PrivateSpaceSwitcher.getInstance().advance(result -> { });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // The tip is found in the new activity's content with the first step's text, so the
        // restored sequence starts from its beginning.
        assertNotNull(tips());
        assertEquals(launcher.getString(R.string.default_to_public_space), tips().getTipsText().toString());
    }
}
