/*
 * Tests the launch helper reached through the app data source. It covers building launch intents
 * from intent URIs, posting and skipping the lock notification and handling its click, and
 * choosing among several activities that answer one intent. setUp installs three apps that all
 * answer the same share action: one system app and two user apps with install times 5 and 9. The
 * data source comes from service slot 3 and hands out the helper. Notification checks go through
 * the shadow notification manager.
 */
package com.calvizo.framework.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.calvizo.framework.lifecycle.BaseApplication;
import com.calvizo.launcher.R;
import com.calvizo.launcher.activity.LauncherActivity;
import com.calvizo.launcher.util.GlobalPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppLaunchHelperTest {

    /**
     * Custom action that all three test apps answer, so resolving it without a package gives
     * several matches.
     */
    private static final String SHARE = "com.example.action.SHARE_NOTE";

    private Application app;
    private AppDataSource apps;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Install times 1, 5 and 9 order the apps, so the mode that picks the latest install must
        // return the one with time 9.
        TestApps.install(app, "com.example.system", "System notes", true, 1, TestApps.filter(SHARE, null));
        TestApps.install(app, "com.example.older", "Older notes", false, 5, TestApps.filter(SHARE, null));
        TestApps.install(app, "com.example.newer", "Newer notes", false, 9, TestApps.filter(SHARE, null));
        apps = (AppDataSource) ((BaseApplication) app).getServiceManager().getService(3);
    }

    @Test
    public void anAppIsLaunchedAndTheLockNotificationIsPosted() {
        AppLaunchHelper helper = apps.getActivityResolver();
        // The URI names a package, so the intent resolves to that package's single activity even
        // though three apps answer the action.
        Intent launch = helper.createLaunchIntent(app, "#Intent;action=" + SHARE + ";package=com.example.newer;end");
        assertEquals(new ComponentName("com.example.newer", "com.example.newer.MainActivity"), launch.getComponent());
        // The helper adds a profile extra of 0; the default of -1 would show that the extra is
        // missing.
        assertEquals(0, launch.getIntExtra("profile", -1));
        app.startActivity(launch);
        assertEquals(launch.getComponent(), shadowOf(app).getNextStartedActivity().getComponent());

        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).get();
        helper.showLockNotification(launcher, false);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The lock notification is posted with id 34.
        Notification notification = shadowOf(nm).getNotification(34);
        // The flags equal auto-cancel exactly, so no other flag such as ongoing is set.
        assertEquals(Notification.FLAG_AUTO_CANCEL, notification.flags);
        // Applying the custom RemoteViews gives a real view tree whose text can be read.
        View content = notification.contentView.apply(app, null);
        // no fingerprint can be used here
        assertEquals(app.getString(R.string.lock_notify_no_finger),
                ((TextView) content.findViewById(R.id.notify_content)).getText().toString());

        // the click comes back as the notification's broadcast and opens the lock settings
        apps.handleIntent(new Intent("com.calvizo.launcher.action.ACTION_NOTIFICATION_CLICK"));
        // The click leads to the settings app's lock-type chooser.
        assertEquals(new ComponentName("com.android.settings", "com.android.settings.ChooseLockGeneric"),
                shadowOf(app).getNextStartedActivity().getComponent());
        apps.handleIntent(new Intent("com.calvizo.launcher.action.OTHER"));
        // An unknown action starts nothing, so no activity is queued.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void skippedOrClickedNotificationsPostNothing() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).get();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first call asks to skip, and the second runs with the clicked pref set in global
        // prefs; neither posts, so the manager holds no notifications.
        apps.getActivityResolver().showLockNotification(launcher, true);
        GlobalPrefs.putGlobalPref(app, "key_lockview_notification_click", true);
        apps.getActivityResolver().showLockNotification(launcher, false);
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void severalMatchesArePickedByMode() {
        AppLaunchHelper helper = apps.getActivityResolver();
        Intent share = new Intent(SHARE);
        // 1: the system app; 2: the latest installed; other modes: none
        assertEquals("com.example.system", helper.resolveActivityInfo(share, 1).packageName);
        // Mode 2 compares install times, and 9 beats both 5 and the system app's 1.
        assertEquals("com.example.newer", helper.resolveActivityInfo(share, 2).packageName);
        assertNull(helper.resolveActivityInfo(share, 0));
        // a single match wins whatever the mode
        assertEquals("com.example.older",
                helper.resolveActivityInfo(new Intent(SHARE).setPackage("com.example.older"), 0).packageName);
        // The launch activity is the MAIN/LAUNCHER one that TestApps adds for the package; a
        // package that was never installed gives null.
        assertEquals("com.example.older.MainActivity", helper.findLaunchActivity("com.example.older").name);
        assertNull(helper.findLaunchActivity("com.example.missing"));
        // Without the closing end marker the URI does not parse as an intent, and the helper
        // returns null rather than throwing.
        assertNull(helper.createLaunchIntent(app, "#Intent;action=" + SHARE));
    }
}
