/*
 * Checks what LauncherApp's boot leaves behind under Robolectric. With Play services reported as
 * available, an IdGenerator instance exists and Remote Config holds its defaults. With a process
 * list that has no entry for the app's package, isNewManagerEnabled answers false.
 */
package com.calvizo.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;

import com.calvizo.launcher.listener.IdGenerator;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class LauncherAppTest {

    /** Play services answering "available", handed in by the test. */
    @Implements(GoogleApiAvailabilityLight.class)
    public static class ShadowPlayServicesAvailable {
        /**
         * Answers 0 for any context, which is the library's ConnectionResult.SUCCESS code.
         */
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return 0;
        }
    }

    /**
     * Robolectric applies shadows only to instrumented classes, so the Play services package is
     * named here for this shadow to take effect.
     */
    @Test
    @Config(shadows = ShadowPlayServicesAvailable.class, instrumentedPackages = "com.google.android.gms.common")
    public void startInMainProcessSetsUpIdGeneratorAndRemoteConfig() {
        LauncherApp app = (LauncherApp) RuntimeEnvironment.getApplication();

        assertNotNull(IdGenerator.getInstance());
        // Remote Config hands values back as strings, so the defaults set during boot are compared
        // as text.
        assertEquals("8", FirebaseRemoteConfig.getInstance().getString("nativeAdManagerRequestCountEachTime"));
        assertEquals("300", FirebaseRemoteConfig.getInstance().getString("boostAdSwitchInternalInSeconds"));
    }

    @Test
    public void processListWithoutOurPackageIsNotTheMainProcess() {
        LauncherApp app = (LauncherApp) RuntimeEnvironment.getApplication();
        // The only entry carries this process's pid under another package name, so nothing in the
        // list names the app itself.
        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo();
        other.processName = "com.other.app";
        other.pid = android.os.Process.myPid();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(other));

        assertFalse(app.isNewManagerEnabled(app));
    }
}
