package com.calvizo.launcher.ui.fortheditionguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import com.calvizo.framework.app.TestApps;
import com.calvizo.framework.lifecycle.BaseApplication;
import com.calvizo.framework.user.UserManager2;
import com.calvizo.launcher.R;
import com.calvizo.launcher.account.util.setdefault.DefaultLauncherResolver;
import com.calvizo.launcher.activity.CreateUserTypeActivity;
import com.calvizo.launcher.activity.HomeStart;
import com.calvizo.launcher.activity.LauncherActivity;
import com.calvizo.launcher.activity.MessageBoxActivity;
import com.calvizo.launcher.activity.PrivacyDetectionActivity;
import com.calvizo.launcher.data.UserInfo;
import com.calvizo.launcher.ui.InsettableFrameLayout;
import com.calvizo.launcher.widget.GuideTipsPopup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/**
 * The guides that LauncherActivity shows after the first start, one at a time.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherGuidesTest {

    private static final String OTHER_HOME = "com.example.home";

    private Application app;
    private SharedPreferences prefs;
    private ActivityController<LauncherActivity> controller;
    private LauncherActivity launcher;

    @Before
    public void setUp() {
        GuideTipsPopup.reset();
        BaseGuideController.tipsShown = false;
        HomeSettingFlowGuide.resultTipsShown = false;
        app = RuntimeEnvironment.getApplication();
        HomeStart.install("Alpha");
        prefs = ((BaseApplication) app).getServiceManager().getPreferences(false);
        // The intro and PIN of the first start are done.
        prefs.edit().putBoolean("launcher.first_launch_done", true).commit();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        GuideTipsPopup.reset();
    }

    /**
     * Another home app, preferred over this one: this app is not the default home.
     */
    private void installOtherHome() {
        IntentFilter home = TestApps.filter(Intent.ACTION_MAIN, Intent.CATEGORY_HOME);
        home.setPriority(100);
        TestApps.install(app, OTHER_HOME, "Home", false, 3L, home);
    }

    private void start() {
        controller = HomeStart.build().setup();
        launcher = controller.get();
        run();
    }

    private void run() {
        HomeStart.settle(4, Duration.ofMillis(600));
    }

    private void resume() {
        controller.pause().resume();
        run();
    }

    private ViewGroup layer() {
        ViewGroup content = (ViewGroup) launcher.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i).getClass() == InsettableFrameLayout.class) {
                return (ViewGroup) content.getChildAt(i);
            }
        }
        throw new AssertionError("no guide layer");
    }

    /**
     * The guide view of the type shown in the layer, or null.
     */
    private <T extends View> T shown(Class<T> type) {
        ViewGroup layer = layer();
        for (int i = 0; i < layer.getChildCount(); i++) {
            View child = layer.getChildAt(i);
            if (child.getClass() == type && child.isShown()) {
                return type.cast(child);
            }
        }
        return null;
    }

    private String tip() {
        GuideTipsView tips = shown(GuideTipsView.class);
        return tips == null ? null : tips.getTipsText().toString();
    }

    private void click(View guide, int id) {
        guide.findViewById(id).performClick();
        run();
    }

    private ShadowActivity.IntentForResult nextForResult() {
        return shadowOf(launcher).getNextStartedActivityForResult();
    }

    // Not the default home: the action opens the setting, "later" on the re-tip leads to
    // the fail tip.
    @Test
    public void homeFlowOpensSettingThenLaterLeadsToFailTip() {
        installOtherHome();
        start();
        HomeSettingFirstGuideView first = shown(HomeSettingFirstGuideView.class);
        assertNotNull(first);

        click(first, R.id.ok_button);
        assertEquals(3, prefs.getInt("launcher.first_launch", -1));
        assertEquals(DefaultLauncherResolver.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        assertNull(shown(HomeSettingFirstGuideView.class));

        resume();
        HomeSettingReTipGuideView reTip = shown(HomeSettingReTipGuideView.class);
        assertNotNull(reTip);
        click(reTip, R.id.cancel_button);
        assertNull(shown(HomeSettingReTipGuideView.class));
        assertEquals(launcher.getString(R.string.set_default_home_guide_set_compete_result_fail_hint), tip());
        assertEquals(103, prefs.getInt("launcher.first_launch", -1));
    }

    // Back on the first guide stores 102 and shows the fail tip; once this app is the
    // default home the ok tip shows, the flow is done and the next guide takes over.
    @Test
    public void homeFlowBackThenOkTipOnceDefault() {
        installOtherHome();
        start();
        launcher.onBackPressed();
        run();
        assertNull(shown(HomeSettingFirstGuideView.class));
        assertEquals(102, prefs.getInt("launcher.first_launch", -1));
        assertEquals(102, prefs.getInt("launcher.first_launch_back_pressed", -1));
        String fail = launcher.getString(R.string.set_default_home_guide_set_compete_result_fail_hint);
        assertEquals(fail, tip());
        click(shown(GuideTipsView.class), R.id.close_icon);
        assertNull(tip());

        shadowOf(app.getPackageManager()).clearIntentFilterForActivity(
                new ComponentName(OTHER_HOME, OTHER_HOME + ".MainActivity"));
        resume();
        assertEquals(launcher.getString(R.string.set_default_home_guide_set_compete_result_ok_hint), tip());
        assertEquals(6, prefs.getInt("launcher.first_launch", -1));
        click(shown(GuideTipsView.class), R.id.close_icon);

        resume();
        assertNull(tip());
        assertNull(shown(HomeSettingFirstGuideView.class));
        assertNotNull(shown(CreateAccountGuideView.class));
    }

    // The default home with the set-default flow finished earlier: a later start goes on
    // to the next guide.
    @Test
    public void finishedHomeFlowLetsTheNextGuideShowOnALaterStart() {
        prefs.edit().putInt("launcher.first_launch", 6).commit();
        start();
        assertNull(shown(HomeSettingFirstGuideView.class));
        assertNotNull(shown(CreateAccountGuideView.class));
    }

    // "Create" opens the create-space screen; its success shows the ok tip.
    @Test
    public void createAccountOpensCreateScreenAndSuccessShowsOkTip() {
        start();
        CreateAccountGuideView guide = shown(CreateAccountGuideView.class);
        assertNotNull(guide);
        click(guide, R.id.ok_button);
        ShadowActivity.IntentForResult started = nextForResult();
        assertEquals(CreateUserTypeActivity.class.getName(),
                started.intent.getComponent().getClassName());
        assertEquals(10001, started.requestCode);
        assertNull(shown(CreateAccountGuideView.class));
        assertTrue(prefs.getBoolean("launcher.first_launch_create_account_clicked", false));

        shadowOf(launcher).receiveResult(started.intent, 20001, null);
        run();
        assertEquals(launcher.getString(R.string.create_user_ok_hint), tip());
    }

    // "not now" and back both show the fail tip, and the guide is not offered again.
    @Test
    public void createAccountNotNowOrBackShowsFailTip() {
        start();
        click(shown(CreateAccountGuideView.class), R.id.cancel_button);
        assertNull(shown(CreateAccountGuideView.class));
        assertEquals(launcher.getString(R.string.create_user_fail_hint), tip());
        // Left alone, the banner goes by itself.
        HomeStart.settle(1, Duration.ofSeconds(7));
        assertNull(tip());
        controller.pause().stop().destroy();

        prefs.edit().putBoolean("launcher.first_launch_create_account_clicked", false).commit();
        BaseGuideController.tipsShown = false;
        start();
        launcher.onBackPressed();
        run();
        assertNull(shown(CreateAccountGuideView.class));
        assertEquals(launcher.getString(R.string.create_user_fail_hint), tip());
        assertTrue(prefs.getBoolean("launcher.first_launch_create_account_clicked", false));
        // Closed early, the banner is reported done once, not again when its time is up.
        final int[] reports = {0};
        launcher.getStateFlags().setCallback(() -> reports[0]++);
        click(shown(GuideTipsView.class), R.id.close_icon);
        HomeStart.settle(1, Duration.ofSeconds(7));
        assertEquals(1, reports[0]);
    }

    // "Open" opens the message box and the step advances; back hides it.
    @Test
    public void messageBoxOpensBoxAndBackHides() {
        prefs.edit().putBoolean("launcher.first_launch_create_account_clicked", true).commit();
        start();
        MessageBoxGuideView guide = shown(MessageBoxGuideView.class);
        assertNotNull(guide);
        click(guide, R.id.ok_button);
        ShadowActivity.IntentForResult started = nextForResult();
        assertEquals(MessageBoxActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(30001, started.requestCode);
        assertNull(shown(MessageBoxGuideView.class));
        assertTrue(launcher.getStateFlags().isShowing());
        assertTrue(prefs.getBoolean("launcher.first_launch_create_message_guide_clicked", false));
        controller.pause().stop().destroy();

        prefs.edit().putBoolean("launcher.first_launch_create_message_guide_clicked", false).commit();
        start();
        assertNotNull(shown(MessageBoxGuideView.class));
        launcher.onBackPressed();
        run();
        assertNull(shown(MessageBoxGuideView.class));
        assertNull(nextForResult());
    }

    // The privacy-check guide opens the privacy check and marks itself shown.
    @Test
    public void privacyGuideOpensPrivacyCheck() {
        prefs.edit().putBoolean("launcher.first_launch_create_account_clicked", true)
                .putBoolean("launcher.first_launch_create_message_guide_clicked", true).commit();
        start();
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(PrivacyDetectionActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(prefs.getBoolean("launcher.first_launch_privacy_detect_shown", false));

        resume();
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }

    private void allGuidesDone() {
        prefs.edit().putBoolean("launcher.first_launch_create_account_clicked", true)
                .putBoolean("launcher.first_launch_create_message_guide_clicked", true)
                .putBoolean("launcher.first_launch_privacy_detect_shown", true).commit();
    }

    // The guest banner's text follows whether hide-apps was opened; closing it is stored.
    @Test
    public void guestTipsFollowHideAppsAndCloseIsStored() {
        allGuidesDone();
        start();
        UserManager2 users = launcher.getUserManager();
        UserInfo owner = users.getCurrentUser();
        users.switchUser(users.getUserByRole(0), true);
        run();
        assertEquals(launcher.getString(R.string.here_is_the_guest_account), tip());
        click(shown(GuideTipsView.class), R.id.close_icon);
        assertNull(tip());
        assertTrue(prefs.getBoolean("key_launcher_first_launch_guest_tips_shown_already", false));

        // The banner goes 6.5 s after it is asked for, so it is asked for again in this home
        // screen: a restart runs its start-up animations through on the test's clock first.
        prefs.edit().putBoolean("key_launcher_first_launch_guest_tips_shown_already", false)
                .putBoolean("privacy_detection_hide_app_opened_before", true).commit();
        users.switchUser(owner, true);
        run();
        users.switchUser(users.getUserByRole(0), true);
        run();
        assertEquals(launcher.getString(R.string.all_hidden_Apps_will_disappeared_in_guest_account), tip());
    }

    // The first drawer opening offers the style; the choice is saved as the layout.
    @Test
    public void allAppsStyleChoiceIsSaved() {
        allGuidesDone();
        start();
        launcher.showAllApps();
        run();
        AllAppsStyleSettingView chooser = shown(AllAppsStyleSettingView.class);
        assertNotNull(chooser);
        assertTrue(((android.widget.RadioButton) chooser.findViewById(R.id.horizontal_style)).isChecked());
        chooser.findViewById(R.id.vertical_style).performClick();
        click(chooser, R.id.ok_button);
        assertNull(shown(AllAppsStyleSettingView.class));
        assertEquals(1, prefs.getInt("all_apps_layout_orientation", 0));

        launcher.showWorkspace(false);
        launcher.showAllApps();
        run();
        assertNull(shown(AllAppsStyleSettingView.class));
    }

    // The preselected horizontal style is saved when OK is pressed at once.
    @Test
    public void allAppsStyleDefaultsToHorizontal() {
        allGuidesDone();
        start();
        launcher.showAllApps();
        run();
        click(shown(AllAppsStyleSettingView.class), R.id.ok_button);
        assertEquals(2, prefs.getInt("all_apps_layout_orientation", 0));
    }

    // No guide shows over the intro of the first start.
    @Test
    public void noGuideOverFirstStartIntro() {
        prefs.edit().putBoolean("launcher.first_launch_done", false).commit();
        start();
        assertNull(shown(CreateAccountGuideView.class));
        assertFalse(prefs.getBoolean("launcher.first_launch_create_account_clicked", false));
    }
}
