/*
 * Installs a system camera app and a user browser, each answering a default-app intent. The test
 * then asks the data source for default-app intents by number, for activity icons and for the
 * packages of one tile. Numbers 2 and 6 resolve to the camera and the browser as launch intents
 * with new-task flags, and 16 finds nothing. Only the system camera's activity gets a bundled
 * icon.
 */
package com.calvizo.framework.app.shortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.calvizo.framework.app.AppDataSource;
import com.calvizo.framework.app.TestApps;
import com.calvizo.framework.lifecycle.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ShortcutResolverTest {

    @Test
    public void defaultAppsResolveToLaunchIntentsAndSystemActivitiesGetBundledIcons() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName camera = TestApps.install(app, "com.android.camera2", "Camera", true, 1,
                TestApps.filter("android.media.action.STILL_IMAGE_CAMERA", null));
        ComponentName browser = TestApps.install(app, "org.example.browser", "Browser", false, 1,
                TestApps.filter("android.intent.action.MAIN", "android.intent.category.APP_BROWSER"));
        AppDataSource apps = (AppDataSource) ((BaseApplication) app).getServiceManager().getService(3);

        // The intent is aimed at the resolved component rather than the generic action, and
        // NEW_TASK and RESET_TASK_IF_NEEDED are its only flags.
        Intent cameraIntent = apps.getDefaultAppIntent(2);
        assertEquals(camera, cameraIntent.getComponent());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED,
                cameraIntent.getFlags());
        assertEquals(browser, apps.getDefaultAppIntent(6).getComponent());
        // no memo app is installed
        assertNull(apps.getDefaultAppIntent(16));

        // only system activities get the bundled category icon
        assertNotNull(apps.getActivityIcon(camera.getClassName()));
        // The browser is a user app, so no bundled icon is found for its class.
        assertNull(apps.getActivityIcon(browser.getClassName()));
        // Tile 1 lists both installed packages, camera first.
        assertEquals(Arrays.asList("com.android.camera2", "org.example.browser"), apps.getTilePackages(1));
    }
}
