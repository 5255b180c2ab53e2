/*
 * Robolectric tests for the intro scene that the launcher adds on its first start. setUp installs
 * a home through HomeStart, launches LauncherActivity and takes the AnimationScene from the
 * content view. Each test clicks the scene's buttons and moves the main looper on with run(), then
 * checks visibility, button text, started activities and the stored PIN. GuideTipsPopup.reset()
 * runs both before launch and after teardown, so popup state is not carried from one test to the
 * next.
 */
package com.calvizo.launcher.ui.fiftheditionguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvizo.framework.lifecycle.BaseApplication;
import com.calvizo.framework.user.UserManager2;
import com.calvizo.launcher.data.UserRoles;
import com.calvizo.launcher.R;
import com.calvizo.launcher.activity.HomeStart;
import com.calvizo.launcher.activity.LauncherActivity;
import com.calvizo.launcher.activity.PrivacyPolicyActivityForFirstAnim;
import com.calvizo.launcher.ui.pincode.FirstLaunchPinCode;
import com.calvizo.launcher.widget.GuideTipsPopup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * The intro that LauncherActivity's first start shows.
 */
@RunWith(RobolectricTestRunner.class)
public class IntroSceneTest {

    private Application app;
    /**
     * Kept so tearDown can take the same activity through pause, stop and destroy.
     */
    private ActivityController<LauncherActivity> controller;
    private LauncherActivity launcher;
    private AnimationScene intro;

    @Before
    public void setUp() {
        // The popup state is reset before launch so the launch does not see state left by an
        // earlier test.
        GuideTipsPopup.reset();
        app = RuntimeEnvironment.getApplication();
        HomeStart.install("Alpha");
        controller = HomeStart.launch();
        launcher = controller.get();
        // The intro must be a direct child of the content view; setUp fails at once if the launch
        // did not add it.
        intro = find(AnimationScene.class);
        assertNotNull(intro);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        GuideTipsPopup.reset();
    }

    /**
     * Runs the scene's timers and animations; the skip button waits on a pool thread.
     */
    private void run(int seconds) throws InterruptedException {
        // Each second is four 250 ms looper steps, so run(25) makes 100 steps; the 5 ms real pause
        // per step gives work from another thread time to be posted before the next step.
        for (int i = 0; i < seconds * 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(5);
        }
    }

    /**
     * Only direct children of the content view are checked and the first match wins; null lets
     * tests assert that a view was removed.
     */
    private <T extends View> T find(Class<T> type) {
        ViewGroup content = (ViewGroup) launcher.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (type.isInstance(content.getChildAt(i))) {
                return type.cast(content.getChildAt(i));
            }
        }
        return null;
    }

    /**
     * Looks up inside the intro only, so ids used by other views on screen are not matched.
     */
    private TextView text(int id) {
        return (TextView) intro.findViewById(id);
    }

    // Start runs the scenes, "Let's go" hands on to the first-launch PIN.
    @Test
    public void startRunsScenesAndLetsGoHandsOnToPin() throws Exception {
        // The first click starts the scenes, and 25 s of looper time lets all of them play
        // through.
        text(R.id.text_button).performClick();
        run(25);

        PhoneViewWithList myself = (PhoneViewWithList) intro.findViewById(R.id.phone_myself);
        ViewGroup list = (ViewGroup) myself.getListContentParent();
        // All items in the list must be visible by the end.
        for (int i = 0; i < list.getChildCount(); i++) {
            assertEquals(View.VISIBLE, list.getChildAt(i).getVisibility());
        }
        assertEquals(View.GONE, intro.findViewById(R.id.phone_lover).getVisibility());
        assertEquals(View.VISIBLE, intro.findViewById(R.id.set_pin_code_text).getVisibility());
        TextView button = text(R.id.text_button);
        assertEquals(launcher.getString(R.string.guide_view_5_let_go_button), button.getText().toString());
        assertTrue(button.isClickable());

        // The same button now reads "Let's go", so this second click leaves the intro.
        button.performClick();
        run(2);
        assertNull(find(AnimationScene.class));
        FirstLaunchPinCode pin = find(FirstLaunchPinCode.class);
        assertNotNull(pin);

        // The PIN entered twice becomes the owner's PIN.
        int[] keys = {R.id.number_keyboard_1, R.id.number_keyboard_5, R.id.number_keyboard_9,
                R.id.number_keyboard_0, R.id.number_keyboard_1, R.id.number_keyboard_5,
                R.id.number_keyboard_9, R.id.number_keyboard_0};
        // Each digit gets a second of looper time; the eight presses are the four digits 1, 5, 9,
        // 0 entered twice.
        for (int key : keys) {
            pin.findViewById(key).performClick();
            run(1);
        }
        assertNull(find(FirstLaunchPinCode.class));
        // Service 2 is read as the user manager, and the owner's stored password should be the
        // four digits.
        UserManager2 users = (UserManager2) ((BaseApplication) app).getServiceManager().getService(2);
        assertEquals("1590", users.getUserByRole(UserRoles.MYSELF).password);
    }

    // Skip appears once the host let go, and jumps to the final scene.
    @Test
    public void skipJumpsToFinalScene() throws Exception {
        // One second of looper time is enough for the skip button to appear.
        run(1);
        TextView skip = text(R.id.skip_button);
        assertEquals(View.VISIBLE, skip.getVisibility());

        // Skipping hides the guest phone, shows the final phone and hides skip itself.
        skip.performClick();
        run(2);
        assertEquals(View.GONE, intro.findViewById(R.id.phone_guest).getVisibility());
        assertEquals(View.VISIBLE, intro.findViewById(R.id.phone_final).getVisibility());
        assertEquals(View.VISIBLE, intro.findViewById(R.id.set_pin_code_text).getVisibility());
        assertEquals(View.GONE, skip.getVisibility());
        assertEquals(launcher.getString(R.string.guide_view_5_let_go_button),
                text(R.id.text_button).getText().toString());
    }

    // The terms and privacy links open the policy screen.
    @Test
    public void linksOpenPolicyScreen() {
        TextView last = text(R.id.text_last_line);
        // Exactly two clickable spans are expected in the last line of text.
        ClickableSpan[] links = ((Spanned) last.getText()).getSpans(0, last.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        for (ClickableSpan link : links) {
            link.onClick(last);
            // getNextStartedActivity consumes the intent, so each loop pass checks the activity
            // its own link started.
            Intent started = shadowOf(launcher).getNextStartedActivity();
            assertEquals(PrivacyPolicyActivityForFirstAnim.class.getName(),
                    started.getComponent().getClassName());
        }
    }

    // Until the host lets go, "Let's go" is not clickable and skip stays hidden.
    @Test
    public void letsGoWaitsForHost() {
        // A separate scene is built and added, so its state does not depend on the intro from
        // setUp.
        AnimationScene scene = new AnimationScene(launcher);
        ((ViewGroup) launcher.findViewById(android.R.id.content)).addView(scene);
        // Message 4 goes straight to the scene's handler; two seconds of looper time let it run
        // before the checks.
        scene.sceneHandler.sendEmptyMessage(4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TextView button = (TextView) scene.findViewById(R.id.text_button);
        assertFalse(button.isClickable());
        assertEquals(View.GONE, scene.findViewById(R.id.skip_button).getVisibility());
        // letGo alone turns the button clickable.
        scene.letGo();
        assertTrue(button.isClickable());
    }
}
