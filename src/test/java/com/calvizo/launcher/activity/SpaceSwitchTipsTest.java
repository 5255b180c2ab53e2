package com.calvizo.launcher.activity;

import static com.calvizo.launcher.activity.HomeStart.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.calvizo.framework.app.AppDataSource;
import com.calvizo.framework.lifecycle.BaseApplication;
import com.calvizo.framework.user.UserManager2;
import com.calvizo.launcher.data.AppInfo;
import com.calvizo.launcher.data.UserInfo;
import com.calvizo.launcher.ui.CellLayout;
import com.calvizo.launcher.ui.Workspace;
import com.calvizo.launcher.widget.GuideTipsPopup;
import com.calvizo.launcher.widget.PrivateSpaceSwitcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * After one-key protect or the end of the privacy check, the public space's apps come to the
 * current space's first screen and the space-switch tips run.
 */
@RunWith(RobolectricTestRunner.class)
public class SpaceSwitchTipsTest {

    private static final String ALPHA = "com.example.alpha";
    private static final String BETA = "com.example.beta";

    private Application app;
    private UserManager2 users;
    private AppDataSource appStore;
    private ActivityController<LauncherActivity> launcher;
    private UserInfo guest;
    private UserInfo publicSpace;

    @Before
    public void setUp() {
        // The tip sequence is a singleton: each test starts it anew.
        ReflectionHelpers.setStaticField(PrivateSpaceSwitcher.class, "instance", null);
        app = RuntimeEnvironment.getApplication();
        HomeStart.install("Alpha", "Beta");
        users = (UserManager2) ((BaseApplication) app).getServiceManager().getService(2);
        appStore = (AppDataSource) ((BaseApplication) app).getServiceManager().getService(3);
        HomeStart.passLockTime();
        launcher = HomeStart.launch();
        // The guest space shows Alpha only; the public space keeps Beta.
        guest = users.getUserByRole(0);
        publicSpace = users.getUserByRole(9);
        appStore.setUserApps(guest, new ArrayList<AppInfo>(Arrays.asList(appStore.getApp(ALPHA))));
        assertTrue(appStore.getUserApps(publicSpace).contains(appStore.getApp(BETA)));
        users.switchUser(guest, true);
        settle();
        assertFalse(shownOnFirstScreen("Beta"));
        GuideTipsPopup.reset();
    }

    @After
    public void tearDown() {
        launcher.pause().stop().destroy();
        GuideTipsPopup.reset();
    }

    private boolean shownOnFirstScreen(String label) {
        Workspace workspace = launcher.get().getWorkspace();
        CellLayout first = (CellLayout) workspace.getChildAt(0);
        for (int i = 0; i < first.getChildCount(); i++) {
            View child = first.getChildAt(i);
            if (child instanceof TextView && label.contentEquals(((TextView) child).getText())) {
                return true;
            }
        }
        return false;
    }

    // One-key protect puts the public space's apps on the first screen and shows the tip.
    @Test
    public void oneKeyProtectBindsPublicAppsAndRunsTips() {
        app.sendBroadcast(new Intent("action_one_key_protect_click").setPackage(app.getPackageName()));
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();

        assertTrue(shownOnFirstScreen("Beta"));
        assertNotNull(GuideTipsPopup.getInstance());

        // A public space with no apps first takes the guest's list.
        appStore.setUserApps(publicSpace, new ArrayList<AppInfo>());
        app.sendBroadcast(new Intent("action_one_key_protect_click").setPackage(app.getPackageName()));
        settle();
        assertEquals(Arrays.asList(appStore.getApp(ALPHA)), appStore.getUserApps(publicSpace));
    }

    // The end of the privacy check does the same with the other tip sequence.
    @Test
    public void privacyCheckEndBindsPublicAppsAndRunsTips() {
        app.sendBroadcast(new Intent("action_app_project_complete").setPackage(app.getPackageName()));
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();

        assertTrue(shownOnFirstScreen("Beta"));
        assertNotNull(GuideTipsPopup.getInstance());
    }
}
