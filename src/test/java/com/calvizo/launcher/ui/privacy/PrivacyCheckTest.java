package com.calvizo.launcher.ui.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.calvizo.framework.lifecycle.BaseApplication;
import com.calvizo.framework.privacy.PrivacyManager;
import com.calvizo.framework.privacy.ProtectionItem;
import com.calvizo.launcher.R;
import com.calvizo.launcher.account.util.setdefault.DefaultLauncherResolver;
import com.calvizo.launcher.activity.PrivacyDetectionActivity;
import com.calvizo.launcher.widget.GuideTipsPopup;
import com.calvizo.launcher.widget.PrivateSpaceSwitcher;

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
import java.util.List;

/**
 * The privacy check, opened from its own entry on the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyCheckTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<?>> started = new ArrayList<>();
    private ActivityController<PrivacyDetectionActivity> last;

    @Before
    public void setUp() {
        app.getSharedPreferences("privacy_protection", 0).edit().clear().commit();
    }

    /** The home screen, which makes the spaces on its first start. */
    private void startHome() {
        ActivityController<com.calvizo.launcher.activity.LauncherActivity> home = Robolectric.buildActivity(
                com.calvizo.launcher.activity.LauncherActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup();
        started.add(home);
        settle();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : started) {
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
    }

    private PrivacyManager privacy() {
        return (PrivacyManager) ((BaseApplication) app).getServiceManager().getService(11);
    }

    private PrivacyDetectionActivity open() {
        ActivityController<PrivacyDetectionActivity> c = Robolectric.buildActivity(
                PrivacyDetectionActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        started.add(c);
        last = c;
        c.get().onWindowFocusChanged(true);
        settle();
        return c.get();
    }

    private void settle() {
        Looper background = ((BaseApplication) app).getRunnableQueue().getLooper();
        for (int i = 0; i < 5; i++) {
            shadowOf(background).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void anotherHome(android.content.Context context, boolean present) {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        if (present) {
            ResolveInfo other = new ResolveInfo();
            other.activityInfo = new ActivityInfo();
            other.activityInfo.packageName = "com.example.home";
            other.activityInfo.name = "com.example.home.Home";
            shadowOf(context.getPackageManager()).addResolveInfoForIntent(home, other);
        } else {
            shadowOf(context.getPackageManager()).removeResolveInfosForIntent(home, "com.example.home");
        }
    }

    private static Fragment shown(PrivacyDetectionActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.ll_base_account);
    }

    private static String text(PrivacyDetectionActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int ids(List<ProtectionItem> items) {
        int mask = 0;
        for (ProtectionItem item : items) {
            mask |= item.id;
        }
        return mask;
    }

    // As the default home the score page shows the score of the pending risks, their
    // list, and the title for three risks.
    @Test
    public void asDefaultHomeShowsScorePage() {
        PrivacyDetectionActivity activity = open();

        assertTrue(shown(activity) instanceof PrivacyDetectionPage);
        // The home risk (30) is done; apps 30, media 20, messages 20 are pending.
        assertEquals(8, ids(activity.getDoneItems()));
        assertEquals(1 | 48 | 64, ids(activity.getPendingItems()));
        assertEquals(30, activity.getRiskScore());
        assertEquals("High risk", text(activity, R.id.scan_view_title));
        assertEquals("3 risks require manual repair", text(activity, R.id.scan_view_content));
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.rv_privacy_view_1)).getAdapter().getItemCount());
        assertEquals("3 ", text(activity, R.id.tv_title_1_num));
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.rv_privacy_view_2)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_button_next_step).getVisibility());
        assertEquals("Maybe later", text(activity, R.id.tv_button));
    }

    // Not the default home, one-key protect lists the risks; "Protect" opens the
    // default-home setting; back as the default home, the home item is done.
    @Test
    public void oneKeyProtectOpensHomeSettingThenCompletesHomeItem() {
        anotherHome(app, true);
        PrivacyDetectionActivity activity = open();

        assertTrue(shown(activity) instanceof OneKeyProtectFragment);
        assertEquals("4 risks detected", text(activity, R.id.scan_view_content));
        assertEquals(0, activity.getRiskScore());

        activity.findViewById(R.id.tv_button).performClick();
        settle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DefaultLauncherResolver.class.getName(), next.getComponent().getClassName());

        // Back still not the default home: "Protect" now falls back to the guide.
        activity.onWindowFocusChanged(false);
        last.pause();
        last.resume();
        activity.onWindowFocusChanged(true);
        settle();
        assertTrue(shown(activity) instanceof OneKeyProtectFragment);
        while (shadowOf(app).getNextStartedActivity() != null) {
            // Started before.
        }
        activity.findViewById(R.id.tv_button).performClick();
        settle();
        Intent guide = shadowOf(app).getNextStartedActivity();
        assertTrue(android.provider.Settings.ACTION_HOME_SETTINGS.equals(guide.getAction())
                || guide.hasCategory(Intent.CATEGORY_HOME));

        // The user leaves for the setting and comes back with this app as the home.
        activity.onWindowFocusChanged(false);
        last.pause();
        anotherHome(app, false);
        last.resume();
        activity.onWindowFocusChanged(true);
        settle();

        assertTrue(activity.getDoneItems().size() == 1 && activity.getDoneItems().get(0).id == 8);
        assertEquals(30, activity.getRiskScore());
        assertTrue(shown(activity) instanceof PrivacyDetectionPage);
        assertEquals("High risk", text(activity, R.id.scan_view_title));
    }

    // "Ignore all" records every protection and clears the risks; opened again, the
    // check is secure and "Finish" closes it.
    @Test
    public void ignoreAllRecordsProtectionThenFinishCloses() {
        PrivacyDetectionActivity activity = open();
        // Every protection is on (127) while risks are still listed.
        privacy().getConfigStore().recordProtection(127, 1L);
        ((PrivacyDetectionPage) shown(activity)).refresh();
        assertEquals("Ignore all", text(activity, R.id.tv_button));

        activity.findViewById(R.id.tv_button).performClick();
        assertTrue(activity.getPendingItems().isEmpty());
        assertTrue(activity.isFinishing());
        assertTrue(privacy().getConfigStore().hasAllProtect());

        PrivacyDetectionActivity again = open();
        assertEquals("High security", text(again, R.id.scan_view_title));
        assertEquals("Finish", text(again, R.id.tv_button));
        assertEquals(View.GONE, again.findViewById(R.id.tv_button_next_step).getVisibility());
        // With a public (guest) space the launcher is told the check is complete.
        ((com.calvizo.framework.user.UserManager2) ((BaseApplication) app).getServiceManager().getService(2))
                .addUser("Public", null, 9);
        again.findViewById(R.id.tv_button).performClick();
        assertTrue(again.isFinishing());
        boolean told = false;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            told |= "privacy_detection_complete".equals(sent.getAction());
        }
        assertTrue(told);
    }

    // "To protect" on the apps risk lists the apps grouped with "Hide Apps" first; the
    // ticked ones are hidden from the guest space through PrivacyManager and the item is done.
    @Test
    public void hideAppsGroupsTicksAndHidesForGuest() {
        com.calvizo.framework.app.TestApps.install(app, "com.example.alpha", "Alpha", false, 1L);
        com.calvizo.framework.app.AppDataSource apps = (com.calvizo.framework.app.AppDataSource)
                ((BaseApplication) app).getServiceManager().getService(3);
        apps.reload(app, false);
        PrivacyDetectionActivity activity = open();

        activity.findViewById(R.id.tv_button_next_step).performClick();
        settle();
        assertTrue(shown(activity) instanceof HideAppsFragment);
        RecyclerView groups = (RecyclerView) activity.findViewById(R.id.rv_privacy_hide_apps);
        groups.measure(1080, 1920);
        groups.layout(0, 0, 1080, 1920);
        assertEquals("Hide Apps", ((TextView) groups.getChildAt(0).findViewById(R.id.tv_app_type)).getText().toString());
        android.widget.GridView grid = null;
        for (int i = 1; i < groups.getChildCount() && grid == null; i++) {
            android.widget.GridView g = (android.widget.GridView) groups.getChildAt(i).findViewById(R.id.gv_app_info);
            for (int j = 0; j < g.getAdapter().getCount(); j++) {
                if ("com.example.alpha".equals(((com.calvizo.launcher.data.AppInfo) g.getAdapter().getItem(j)).componentName.getPackageName())) {
                    g.performItemClick(null, j, j);
                    grid = g;
                }
            }
        }
        assertNotNull(grid);
        assertTrue(activity.findViewById(R.id.tv_button).isEnabled());
        // Every app unticked (the hidden ones and Alpha), the choice is empty: the button is off.
        android.widget.GridView hidden = (android.widget.GridView) groups.getChildAt(0).findViewById(R.id.gv_app_info);
        int n = hidden.getAdapter().getCount();
        for (int j = 0; j < n; j++) {
            hidden.performItemClick(null, j, j);
        }
        for (int j = 0; j < grid.getAdapter().getCount(); j++) {
            if ("com.example.alpha".equals(((com.calvizo.launcher.data.AppInfo) grid.getAdapter().getItem(j)).componentName.getPackageName())) {
                grid.performItemClick(null, j, j);
                assertFalse(activity.findViewById(R.id.tv_button).isEnabled());
                grid.performItemClick(null, j, j);
            }
        }
        assertTrue(activity.findViewById(R.id.tv_button).isEnabled());

        activity.findViewById(R.id.tv_button).performClick();
        for (int i = 0; i < 50 && (activity.getDoneItems().size() < 2); i++) {
            // PrivacyManager protects on its own worker thread.
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            settle();
        }
        assertEquals(8 | 1, ids(activity.getDoneItems()));
        assertTrue(privacy().getConfigStore().hasAppProtect());
        com.calvizo.launcher.data.UserInfo guest = ((com.calvizo.framework.user.UserManager2)
                ((BaseApplication) app).getServiceManager().getService(2)).getUserByRole(0);
        assertTrue(apps.getHiddenApps(guest).contains(apps.findApp("com.example.alpha")));
    }

    // The user leaves the apps page and comes back to it: the apps are still listed.
    @Test
    public void hideAppsStillListedAfterStopAndStart() {
        PrivacyDetectionActivity activity = open();
        activity.findViewById(R.id.tv_button_next_step).performClick();
        settle();
        assertTrue(shown(activity) instanceof HideAppsFragment);
        RecyclerView groups = (RecyclerView) activity.findViewById(R.id.rv_privacy_hide_apps);
        int count = groups.getAdapter().getItemCount();
        assertTrue(count > 0);
        last.pause().stop();
        last.restart().start().resume();
        settle();
        assertEquals(count, groups.getAdapter().getItemCount());
    }

    // Grid mode: the apps were protected before but a privacy app is still shown to the
    // guest space, so the apps risk is pending again; its page lists that app ticked in a grid,
    // and "To protect" adds it to the apps already hidden; the item is then done.
    @Test
    public void hideAppsGridAddsExposedPrivacyAppToTheHiddenOnes() {
        startHome();
        com.calvizo.framework.app.TestApps.install(app, "com.example.alpha", "Alpha", false, 1L);
        com.calvizo.framework.app.TestApps.install(app, "com.facebook.orca", "Messenger", false, 1L);
        com.calvizo.framework.app.AppDataSource apps = (com.calvizo.framework.app.AppDataSource)
                ((BaseApplication) app).getServiceManager().getService(3);
        apps.reload(app, false);
        com.calvizo.launcher.data.UserInfo guest = ((com.calvizo.framework.user.UserManager2)
                ((BaseApplication) app).getServiceManager().getService(2)).getUserByRole(9);
        // Protected before with Alpha hidden and Messenger left out of the public space's default.
        ArrayList<com.calvizo.launcher.data.AppInfo> hidden = new ArrayList<>(apps.getHiddenApps(guest));
        hidden.remove(apps.findApp("com.facebook.orca"));
        hidden.add(apps.findApp("com.example.alpha"));
        apps.setHiddenApps(guest, hidden);
        privacy().getConfigStore().recordProtection(1, 1L);
        PrivacyDetectionActivity activity = open();
        assertEquals(1 | 48 | 64, ids(activity.getPendingItems()));
        for (int i = 0; i < 50 && activity.getPendingItems().get(0).getItems().isEmpty(); i++) {
            sleep();
        }

        activity.findViewById(R.id.tv_button_next_step).performClick();
        settle();
        assertTrue(shown(activity) instanceof HideAppsFragment);
        assertEquals("Protect", text(activity, R.id.tv_button));
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.rv_privacy_hide_apps);
        assertTrue(grid.getLayoutManager() instanceof android.support.v7.widget.GridLayoutManager);
        grid.measure(1080, 1920);
        grid.layout(0, 0, 1080, 1920);
        assertEquals(1, grid.getChildCount());
        assertEquals("Messenger", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_app_name)).getText().toString());
        assertTrue(grid.getChildAt(0).findViewById(R.id.iv_app_item_check).isSelected());

        activity.findViewById(R.id.tv_button).performClick();
        for (int i = 0; i < 50 && !activity.getPendingItems().isEmpty() && activity.getPendingItems().get(0).id == 1; i++) {
            sleep();
        }
        assertEquals(8 | 1, ids(activity.getDoneItems()));
        assertTrue(apps.getHiddenApps(guest).contains(apps.findApp("com.facebook.orca")));
        assertTrue(apps.getHiddenApps(guest).contains(apps.findApp("com.example.alpha")));
    }

    // Once the apps are hidden, the home screen is told; it shows the public space's tips.
    @Test
    public void appProtectionTellsTheHomeScreen() {
        ReflectionHelpers.setStaticField(PrivateSpaceSwitcher.class, "instance", null);
        startHome();
        com.calvizo.framework.app.TestApps.install(app, "com.facebook.orca", "Messenger", false, 1L);
        ((com.calvizo.framework.app.AppDataSource) ((BaseApplication) app).getServiceManager().getService(3))
                .reload(app, false);
        PrivacyDetectionActivity activity = open();
        activity.findViewById(R.id.tv_button_next_step).performClick();
        settle();
        GuideTipsPopup.reset();
        activity.findViewById(R.id.tv_button).performClick();
        for (int i = 0; i < 50 && activity.getDoneItems().size() < 2; i++) {
            sleep();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotNull(GuideTipsPopup.getInstance());
    }

    /** Waits a little for PrivacyManager's worker thread, then runs the queues. */
    private void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        settle();
    }

    // "To protect" on the media risk asks for storage first; with it, the media page
    // shows the empty view when nothing is found.
    @Test
    public void hideMediaAsksStorageThenShowsEmptyView() {
        privacy().getConfigStore().recordProtection(1, 1L);
        PrivacyDetectionActivity activity = open();
        assertEquals(48 | 64, ids(activity.getPendingItems()));

        activity.findViewById(R.id.tv_button_next_step).performClick();
        settle();
        assertEquals(9, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertTrue(shown(activity) instanceof PrivacyDetectionPage);
        // Denied for good: the dialog that leads to the app's settings.
        String[] storage = com.calvizo.framework.util2.PermissionHelper.STORAGE_PERMISSIONS;
        activity.onRequestPermissionsResult(9, storage, new int[]{-1, -1});
        assertTrue(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().isShowing());

        shadowOf(app).grantPermissions(com.calvizo.framework.util2.PermissionHelper.STORAGE_PERMISSIONS);
        activity.findViewById(R.id.tv_button_next_step).performClick();
        settle();
        assertTrue(shown(activity) instanceof HideMediaFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_no_datas).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_hide_media).getVisibility());
    }

    // Storage asked from the media row while the apps risk is listed first: storage granted, the media
    // risk is done and the apps risk still pending.
    @Test
    public void storageAskedFromTheMediaRowCompletesTheMediaRisk() {
        PrivacyDetectionActivity activity = open();
        RecyclerView risks = (RecyclerView) activity.findViewById(R.id.rv_privacy_view_1);
        risks.measure(1080, 1920);
        risks.layout(0, 0, 1080, 1920);
        View media = risks.getChildAt(1);
        assertEquals(app.getString(R.string.privacy_item_media_title),
                ((TextView) media.findViewById(R.id.privacy_item_title)).getText().toString());
        media.findViewById(R.id.privacy_item_action).performClick();
        settle();
        assertEquals(9, shadowOf(activity).getLastRequestedPermission().requestCode);
        String[] storage = com.calvizo.framework.util2.PermissionHelper.STORAGE_PERMISSIONS;
        shadowOf(app).grantPermissions(storage);
        activity.onRequestPermissionsResult(9, storage, new int[]{0, 0});
        settle();
        assertEquals(1 | 64, ids(activity.getPendingItems()));
    }

    // Message protection lists the social apps; "Next" sends the user to the
    // accessibility, then the notification and usage access settings: back with a grant missing
    // the retry dialog shows (its confirm opens the next missing setting), back with all of them
    // the item is done.
    @Test
    public void messageProtectionSendsToSettingsThenRetriesOrCompletes() {
        startHome();
        privacy().getConfigStore().recordProtection(1 | 48, 1L);
        // The two access settings exist, so their grants count.
        for (String action : new String[]{android.provider.Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS,
                android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS}) {
            ResolveInfo settings = new ResolveInfo();
            settings.activityInfo = new ActivityInfo();
            settings.activityInfo.packageName = "com.android.settings";
            settings.activityInfo.name = action;
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(action), settings);
        }
        usageAccess(android.app.AppOpsManager.MODE_IGNORED);
        PrivacyDetectionActivity activity = open();
        activity.findViewById(R.id.tv_button_next_step).performClick();
        settle();
        assertTrue(shown(activity) instanceof SocialAppsProtectFragment);
        String count = text(activity, R.id.tv_protect_social_app);
        assertTrue(count, count.startsWith("Prevent disclosure("));

        activity.findViewById(R.id.tv_button).performClick();
        settle();
        assertEquals(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());
        // Back without the service: the retry dialog, whose confirm opens that setting again.
        assertEquals(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS, returnAndRetry(activity));

        // Back with the service on: notification access is still missing, then usage access.
        android.content.ContentResolver resolver = app.getContentResolver();
        android.provider.Settings.Secure.putInt(resolver, android.provider.Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        android.provider.Settings.Secure.putString(resolver, android.provider.Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new android.content.ComponentName(app, com.calvizo.launcher.service.AccessibilityService.class).flattenToString());
        assertEquals(android.provider.Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, returnAndRetry(activity));
        android.provider.Settings.Secure.putString(resolver, "enabled_notification_listeners",
                app.getPackageName() + "/com.example.Listener");
        assertEquals(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS, returnAndRetry(activity));
        usageAccess(android.app.AppOpsManager.MODE_ALLOWED);

        // Back with all three: the item is done.
        last.pause();
        last.resume();
        settle();
        assertEquals(8 | 1 | 48 | 64, ids(activity.getDoneItems()));
        assertTrue(shown(activity) instanceof PrivacyDetectionPage);
    }

    private void usageAccess(int mode) {
        shadowOf((android.app.AppOpsManager) app.getSystemService(android.content.Context.APP_OPS_SERVICE)).setMode(
                android.app.AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), app.getPackageName(), mode);
    }

    /** Comes back to the message page, confirms the retry dialog, and tells the setting it opens. */
    private String returnAndRetry(PrivacyDetectionActivity activity) {
        last.pause();
        last.resume();
        settle();
        android.app.Dialog retry = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(retry.isShowing());
        ((TextView) retry.findViewById(R.id.tv_confirm)).performClick();
        assertFalse(retry.isShowing());
        settle();
        return shadowOf(activity).getNextStartedActivity().getAction();
    }
}
