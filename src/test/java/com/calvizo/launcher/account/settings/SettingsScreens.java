package com.calvizo.launcher.account.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.calvizo.framework.app.TestApps;
import com.calvizo.framework.lifecycle.BaseApplication;
import com.calvizo.framework.user.UserManager2;
import com.calvizo.launcher.R;
import com.calvizo.launcher.activity.LauncherActivity;
import com.calvizo.launcher.activity.LauncherSettingsActivity;
import com.calvizo.launcher.provider.LauncherProvider;
import com.calvizo.launcher.provider.MessageProvider;
import com.calvizo.launcher.provider.ProviderAuthority;

import com.calvizo.launcher.util.AndroidUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives the settings screens as a user reaches them: the home screen started as HOME, its
 * settings button, and each screen the settings start in turn.
 */
final class SettingsScreens {

    final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<?>> started = new ArrayList<>();
    LauncherActivity home;

    SettingsScreens() {
        Robolectric.setupContentProvider(LauncherProvider.class, ProviderAuthority.AUTHORITY);
        Robolectric.setupContentProvider(MessageProvider.class, ProviderAuthority.MESSAGE_AUTHORITY);
        TestApps.install(app, "com.example.alpha", "Alpha", false, 1L);
        TestApps.install(app, "com.example.beta", "Beta", false, 2L);
        // The click throttle's last time outlives the test, but the clock starts again.
        ReflectionHelpers.setStaticField(AndroidUtils.class, "lastActionTime", 0L);
    }

    UserManager2 users() {
        return (UserManager2) ((BaseApplication) app).getServiceManager().getService(2);
    }

    /** The home screen's settings button: the settings hub it starts, shown. */
    LauncherSettingsActivity openSettings() {
        home = start(LauncherActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
        home.findViewById(R.id.settings_button).performClick();
        return follow(home, LauncherSettingsActivity.class);
    }

    /** Starts the activity that the given one started last, which must be of the given class. */
    <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return start(type, next);
    }

    <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        controller.get().onWindowFocusChanged(true);
        settle();
        return controller.get();
    }

    /** Clicks a view and lets the fragment changes and background work it starts finish. */
    void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
        settle();
    }

    /** Runs the background queue and the main thread until both are idle. */
    void settle() {
        Looper background = ((BaseApplication) app).getRunnableQueue().getLooper();
        for (int i = 0; i < 5; i++) {
            shadowOf(background).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    void close() {
        for (int i = started.size() - 1; i >= 0; i--) {
            ActivityController<?> controller = started.get(i);
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
    }
}
