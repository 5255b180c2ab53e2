package com.calvizo.launcher.account.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.calvizo.framework.lifecycle.BaseApplication;
import com.calvizo.framework.notification.AsyncMessageManager;
import com.calvizo.launcher.R;
import com.calvizo.launcher.account.view.RadioButtonView;
import com.calvizo.launcher.activity.FeedBackActivity;
import com.calvizo.launcher.activity.LauncherSettingsActivity;
import com.calvizo.launcher.activity.MessageBoxActivity;
import com.calvizo.launcher.activity.WallpaperCropActivity;
import com.calvizo.launcher.data.UserInfo;
import com.calvizo.launcher.util.GlobalPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/**
 * The settings hub, opened from the home screen's settings button.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsHubTest {

    private SettingsScreens screens;

    @Before
    public void setUp() {
        screens = new SettingsScreens();
    }

    @After
    public void tearDown() {
        screens.close();
    }

    private static String text(LauncherSettingsActivity settings, int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    // The hub opens from home with its rows; the message row counts the unread messages.
    @Test
    public void hubOpensFromHomeWithRowsAndUnreadCount() {
        AsyncMessageManager messages = (AsyncMessageManager)
                ((BaseApplication) screens.app).getServiceManager().getService(10);
        messages.postMessage("a", "one", 1, 64, 1L, "com.example.alpha");
        messages.postMessage("b", "two", 2, 64, 1L, "com.example.beta");
        messages.postMessage("c", "read", 1, 0, 1L, "com.example.beta");

        LauncherSettingsActivity settings = screens.openSettings();

        assertEquals("Settings", text(settings, R.id.tv_title_name));
        for (int row : new int[]{R.id.rl_user_settings, R.id.rl_set_lock_screen_background,
                R.id.rl_about_us, R.id.rl_evaluation_feedback, R.id.set_email_layout,
                R.id.message_box_parent}) {
            assertEquals(View.VISIBLE, settings.findViewById(row).getVisibility());
        }
        // The first start made the public space and this app is the home, so the gesture row shows.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.rl_blabla_gesture).getVisibility());
        // ... and "set default desktop" is not offered.
        assertEquals(View.GONE, settings.findViewById(R.id.rl_set_default_desktop).getVisibility());
        assertEquals("Message box (2)", text(settings, R.id.message_box_title));

        // A type whose notifications are off is not counted; nothing left gives the title alone.
        messages.disableNotification(1);
        messages.disableNotification(2);
        settings.getSupportFragmentManager().findFragmentByTag("SettingsFragment").onResume();
        screens.settle();
        assertEquals("Message box", text(settings, R.id.message_box_title));

        // The back row closes the hub.
        screens.click(settings, R.id.rl_back_settings);
        assertTrue(settings.isFinishing());
    }

    // The message box row opens the message box and clears its notification.
    @Test
    public void messageBoxRowOpensMessageBoxAndCancelsNotification() {
        LauncherSettingsActivity settings = screens.openSettings();
        NotificationManager notifications =
                (NotificationManager) settings.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications.notify(10099, new android.app.Notification());

        screens.click(settings, R.id.message_box_parent);

        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(MessageBoxActivity.class.getName(), started.getComponent().getClassName());
        assertNull(shadowOf(notifications).getNotification(10099));
    }

    // The lock-screen wallpaper row asks for storage first; denied for good, the app
    // settings are offered; granted, the picker opens.
    @Test
    public void wallpaperRowAsksStorageThenOpensPicker() {
        LauncherSettingsActivity settings = screens.openSettings();

        screens.click(settings, R.id.rl_set_lock_screen_background);
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request =
                shadowOf(settings).getLastRequestedPermission();
        assertEquals(9, request.requestCode);
        // Only the system's permission screen was started, not the picker.
        Intent asked = shadowOf(settings).getNextStartedActivity();
        assertTrue(asked == null || asked.getComponent() == null
                || !WallpaperCropActivity.class.getName().equals(asked.getComponent().getClassName()));
        shadowOf(settings).clearNextStartedActivities();

        // Denied with "don't ask again": the dialog pointing to the app settings.
        settings.onRequestPermissionsResult(9, request.requestedPermissions,
                new int[]{-1, -1});
        screens.settle();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(settings).getNextStartedActivity());

        // Granted: the picker opens for the lock screen.
        shadowOf(screens.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        settings.onRequestPermissionsResult(9, request.requestedPermissions, new int[]{0, 0});
        screens.settle();
        Intent picker = shadowOf(settings).getNextStartedActivity();
        assertEquals(WallpaperCropActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(0, picker.getIntExtra("wallpaper_trigger_source", -1));

        // With the permission, the row opens the picker at once.
        screens.click(settings, R.id.rl_set_lock_screen_background);
        assertNotNull(shadowOf(settings).getNextStartedActivity());
    }

    // The double-tap target lists the spaces and "none"; the choice is shown and stored.
    @Test
    public void doubleTapTargetListsSpacesAndStoresChoice() throws Exception {
        LauncherSettingsActivity settings = screens.openSettings();
        screens.click(settings, R.id.rl_blabla_gesture);
        screens.click(settings, R.id.rl_double_tap);

        View list = settings.getFragmentManager().findFragmentByTag("user_dialog").getView();
        android.view.ViewGroup group = (android.view.ViewGroup) list.findViewById(R.id.radio_group);
        UserInfo guest = screens.users().getUserByRole(0);
        RadioButtonView guestRow = null;
        int spaces = 0;
        for (int i = 0; i < group.getChildCount(); i++) {
            RadioButtonView row = (RadioButtonView) group.getChildAt(i);
            UserInfo user = (UserInfo) row.getTag();
            // The public space is never a target.
            assertFalse(user.role == 9);
            if (user.id == guest.id) {
                guestRow = row;
            }
            spaces++;
        }
        int offered = 0;
        for (UserInfo user : screens.users().getUsers()) {
            offered += user.role == 9 ? 0 : 1;
        }
        // The spaces but the public one, then "none".
        assertEquals(offered + 1, spaces);
        assertEquals("None", ((RadioButtonView) group.getChildAt(spaces - 1)).getText().toString());

        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        guestRow.performClick();
        assertTrue(guestRow.isChecked());
        assertEquals(guest.name, ((TextView) settings.findViewById(R.id.user_name)).getText().toString());
        // The choice is stored 400 ms later, when the dialog closes.
        long end = System.currentTimeMillis() + 3000;
        while ((Long) GlobalPrefs.getGlobalPref(screens.app, "default_change_user_id", -1L) != guest.id
                && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals(guest.id, (long) (Long) GlobalPrefs.getGlobalPref(screens.app, "default_change_user_id", -1L));

        // The home screen's double tap now goes to the chosen space.
        View workspace = screens.home.getWorkspace();
        long t = android.os.SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // On the empty bottom of the page.
            workspace.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i, actions[i],
                    workspace.getWidth() / 2, workspace.getHeight() - 5, 0));
        }
        screens.settle();
        assertEquals(guest.id, screens.users().getCurrentUser().id);
    }

    // A switch to a space other than the owner's makes the home send its activity-destroy
    // broadcast, which closes the screens that host fragments.
    @Test
    public void activityDestroyBroadcastClosesHub() {
        LauncherSettingsActivity settings = screens.openSettings();
        FeedBackActivity feedback = screens.start(FeedBackActivity.class, new Intent(screens.app, FeedBackActivity.class));
        screens.users().switchUser(screens.users().getUserByRole(0), true);
        screens.settle();
        assertTrue(settings.isFinishing());
        assertTrue(feedback.isFinishing());
    }
}
