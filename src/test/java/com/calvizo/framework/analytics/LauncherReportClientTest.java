/*
 * Checks that the report client and the crash reporter write to Robolectric's shadow log, where
 * the tests look for their output. A helper scans the entries under one tag for a message holding
 * every given fragment. One test sends a user report and a shortcut report through the client. The
 * other sends a debug line and a non-fatal through the crash reporter and looks for them under two
 * tags.
 */
package com.calvizo.framework.analytics;

import static org.junit.Assert.assertTrue;

import com.calvizo.framework.lifecycle.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LauncherReportClientTest {

    /**
     * Returns true at the first entry under the tag that contains all parts; with no parts any
     * entry matches, and with no entries under the tag the result is false.
     */
    private static boolean logged(String tag, String... parts) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            boolean all = true;
            for (String part : parts) {
                all &= item.msg.contains(part);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void reportsBecomeUsageEvents() {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        // Slot 7 of the service manager is cast to the report client.
        LauncherReportClient client = (LauncherReportClient) app.getServiceManager().getService(7);

        client.reportUserAdded(5L, 30, "Friend");
        client.reportShortcut(5L, "com.example.mail", "Mail", "Work", 2, "#Intent;end");

        // Reports reach the log under the CrashReporter tag, carrying their event name and
        // key=value fields such as the role and user id.
        assertTrue(logged("CrashReporter", "launcher_user_added", "role=30", "user_id=5"));
        assertTrue(logged("CrashReporter", "launcher_shortcut", "package=com.example.mail", "label=Work"));
    }

    @Test
    public void problemsGoToTheCrashLog() {
        // The reporter is obtained with the application before its static methods are used.
        CrashReporter.getInstance(RuntimeEnvironment.getApplication());
        CrashReporter.logDebugInfo("weather_select_city");
        CrashReporter.recordNonFatal("export in vault media error");

        assertTrue(logged("Crashlytics", "weather_select_city"));
        assertTrue(logged("CrashReporter", "weather_select_city"));
        // The non-fatal is found by the throwable attached to a Crashlytics entry, matched on its
        // message rather than on the log text.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Crashlytics")) {
            if (item.throwable != null && "export in vault media error".equals(item.throwable.getMessage())) {
                return;
            }
        }
        throw new AssertionError("non-fatal not recorded");
    }
}
