/*
 * Checks the per-space uninstall that a system DELETE request for an installed package opens. Each
 * test builds a SettingsScreens, which registers both providers and installs the alpha and beta
 * packages, and then starts the home activity as HOME. tearDown closes the started activities from
 * last to first. openUninstall first checks that the package manager resolves the DELETE intent to
 * UserUninstallerActivity, so a lost intent filter fails there rather than at a click.
 */
package com.calvizo.launcher.account.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.calvizo.framework.app.AppDataSource;
import com.calvizo.framework.lifecycle.BaseApplication;
import com.calvizo.launcher.R;
import com.calvizo.launcher.activity.LauncherActivity;
import com.calvizo.launcher.activity.uninstall.UninstallAppProgress;
import com.calvizo.launcher.activity.uninstall.UserUninstallerActivity;
import com.calvizo.launcher.data.AppInfo;
import com.calvizo.launcher.data.UserInfo;
import com.calvizo.launcher.util.GlobalPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The per-space "uninstall" that the system's DELETE request for a package opens.
 */
@RunWith(RobolectricTestRunner.class)
public class SpaceUninstallTest {

    private SettingsScreens screens;

    @Before
    public void setUp() {
        screens = new SettingsScreens();
        screens.start(LauncherActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
    }

    @After
    public void tearDown() {
        screens.close();
    }

    private UserUninstallerActivity openUninstall() {
        Intent delete = new Intent(Intent.ACTION_DELETE, Uri.parse("package:com.example.alpha"));
        ResolveInfo handler = screens.app.getPackageManager().resolveActivity(delete, 0);
        assertEquals(UserUninstallerActivity.class.getName(), handler.activityInfo.name);
        return screens.start(UserUninstallerActivity.class, delete);
    }

    // Confirm hides the app for the current space behind the progress screen, which
    // closes with a toast; cancel keeps the app.
    @Test
    public void confirmHidesAppForSpaceCancelKeepsIt() throws Exception {
        // The current user and alpha's AppInfo are fetched once and reused by both halves, so
        // every hidden-app check compares the same space and entry.
        AppDataSource apps = (AppDataSource) ((BaseApplication) screens.app).getServiceManager().getService(3);
        UserInfo current = screens.users().getCurrentUser();
        AppInfo alpha = apps.getApp("com.example.alpha");

        UserUninstallerActivity cancelled = openUninstall();
        screens.click(cancelled, R.id.tv_cancel);
        assertTrue(cancelled.isFinishing());
        // The default here is true, so this passes only if a false value is stored under the
        // package name, not if the key is absent.
        assertFalse((Boolean) GlobalPrefs.getGlobalPref(screens.app, "com.example.alpha", true));
        assertFalse(apps.getHiddenApps(current).contains(alpha));

        UserUninstallerActivity confirm = openUninstall();
        screens.click(confirm, R.id.tv_confirm);
        // The default is now false, so only a stored true passes; confirm writes it before the
        // progress screen is followed.
        assertTrue((Boolean) GlobalPrefs.getGlobalPref(screens.app, "com.example.alpha", false));
        // follow checks that the last started activity is UninstallAppProgress and starts it; the
        // settle inside start lets the hiding work run before the checks below.
        UninstallAppProgress progress = screens.follow(confirm, UninstallAppProgress.class);
        assertTrue(apps.getHiddenApps(current).contains(alpha));
        assertFalse(apps.getAppsForUser(current).contains(alpha));

        // Waits in real time, sleeping 50 ms and idling the main looper on each pass, for at most
        // 5000 ms. If the screen is still open then, the assertion below fails instead of the loop
        // hanging.
        long end = System.currentTimeMillis() + 5000;
        while (!progress.isFinishing() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(progress.isFinishing());
        assertEquals("The app was removed from this space", ShadowToast.getTextOfLatestToast());
    }
}
