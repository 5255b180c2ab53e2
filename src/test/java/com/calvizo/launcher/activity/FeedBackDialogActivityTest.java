/*
 * Robolectric tests of the feedback prompt. They start LauncherActivity as the home screen and
 * call the presenter's onHomeSetConfirmed repeatedly, checking which calls start
 * FeedBackDialogActivity and the value the feedback counter ends at. They also click each of the
 * dialog's three views and check the intent that was started, whether the dialog finishes, and the
 * stored sp_key_feedback_submit flag. Started activities are read from the application shadow's
 * queue, which startHome and promptOpened drain so that each check sees only new starts.
 */
package com.calvizo.launcher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.calvizo.framework.lifecycle.BaseApplication;
import com.calvizo.launcher.R;
import com.calvizo.launcher.util.GlobalPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

/**
 * The feedback prompt: opened by the home screen's presenter, and its three choices.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedBackDialogActivityTest {

    private Application app;
    /**
     * Kept so tearDown can take the home screen through pause, stop and destroy; it stays null in
     * a test that never calls startHome.
     */
    private ActivityController<LauncherActivity> home;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        if (home != null) {
            home.pause().stop().destroy();
        }
    }

    /**
     * Work on the background queue can post to the main looper and the other way round, so both
     * are idled alternately for a fixed five rounds.
     */
    private void settle() {
        Looper background = ((BaseApplication) app).getRunnableQueue().getLooper();
        for (int i = 0; i < 5; i++) {
            shadowOf(background).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private LauncherActivity startHome() {
        home = Robolectric.buildActivity(LauncherActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup();
        settle();
        ShadowApplication shadowApp = shadowOf(app);
        // The empty loop body only drains the queue, so later checks see just what the presenter
        // starts.
        while (shadowApp.getNextStartedActivity() != null) {
            // drop what the start itself opened
        }
        return home.get();
    }

    /**
     * Drains the whole queue and reports whether any started intent targets
     * FeedBackDialogActivity; because it drains, starts from one call are never counted at the
     * next.
     */
    private boolean promptOpened() {
        Intent next;
        boolean prompt = false;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && FeedBackDialogActivity.class.getName()
                    .equals(next.getComponent().getClassName())) {
                prompt = true;
            }
        }
        return prompt;
    }

    // The prompt opens on refresh counts 1 and 3 only, and never once feedback was given.
    @Test
    public void presenterOpensPromptOnCountsOneAndThree() {
        LauncherActivity activity = startHome();
        // Five calls yield opened as true, false, true, false, false, while the counter ends at 4
        // rather than 5.
        boolean[] opened = new boolean[5];
        for (int i = 0; i < 5; i++) {
            activity.getPresenter().onHomeSetConfirmed();
            opened[i] = promptOpened();
        }
        assertTrue(opened[0]);
        assertFalse(opened[1]);
        assertTrue(opened[2]);
        assertFalse(opened[3]);
        assertFalse(opened[4]);
        assertEquals(4, activity.getPrivacyManager().getFeedbackCounter().getCount());
    }

    @Test
    public void noPromptOnceFeedbackWasGiven() {
        // Stored before the home screen starts, so the flag is already set when the presenter is
        // first called.
        GlobalPrefs.putGlobalPref(app, "sp_key_feedback_submit", true);
        LauncherActivity activity = startHome();
        activity.getPresenter().onHomeSetConfirmed();
        assertFalse(promptOpened());
        // One call moves the counter to 2 even though no prompt opens.
        assertEquals(2, activity.getPrivacyManager().getFeedbackCounter().getCount());
    }

    // "feedback" opens the form, "evaluate" stores the answer and opens the market page,
    // close only closes.
    @Test
    public void choicesOpenFormOrMarketOrClose() {
        // A new dialog is set up for each choice, because every click finishes the dialog it was
        // made on.
        FeedBackDialogActivity dialog = Robolectric.setupActivity(FeedBackDialogActivity.class);
        dialog.findViewById(R.id.tv_feed_back).performClick();
        Intent form = shadowOf(app).getNextStartedActivity();
        assertEquals(FeedBackActivity.class.getName(), form.getComponent().getClassName());
        assertTrue(dialog.isFinishing());

        dialog = Robolectric.setupActivity(FeedBackDialogActivity.class);
        dialog.findViewById(R.id.close_evaluation).performClick();
        // Close starts nothing and leaves the flag at its default of false.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(dialog.isFinishing());
        assertEquals(false, GlobalPrefs.getGlobalPref(app, "sp_key_feedback_submit", false));

        dialog = Robolectric.setupActivity(FeedBackDialogActivity.class);
        dialog.findViewById(R.id.tv_evaluation).performClick();
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // The market page is opened for this app's own package name.
        assertEquals("market://details?id=" + app.getPackageName(), market.getDataString());
        assertEquals(true, GlobalPrefs.getGlobalPref(app, "sp_key_feedback_submit", false));
        assertTrue(dialog.isFinishing());
    }
}
