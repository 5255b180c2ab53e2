/*
 * Checks two accessibility pieces under Robolectric: the monitor that reads secure settings to
 * tell whether a named service is on, and the bridge whose lifecycle calls reach a listener as
 * broadcasts. The first test writes ACCESSIBILITY_ENABLED and ENABLED_ACCESSIBILITY_SERVICES
 * itself and asks the monitor after each write, so the order of writes and checks matters. The
 * second test registers a receiver for the bridge's three actions and drives the bridge through
 * initialize, notifyConnected and dispose. It then runs the main looper so the queued broadcasts
 * are delivered in that order.
 */
package com.calvizo.framework.accessibility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.Settings;

import com.calvizo.framework.broadcast.AccessibilityListener;
import com.calvizo.framework.broadcast.AccessibilityReceiver;
import com.calvizo.framework.lifecycle.BaseApplication;
import com.calvizo.launcher.service.AccessibilityService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccessibilityServicesTest {

    @Test
    public void monitorFindsThisAppsEnabledService() {
        Application app = RuntimeEnvironment.getApplication();
        // The service manager hands out services by number; slot 4 is cast to the monitor, so a
        // ClassCastException here means that slot holds another type.
        AccessibilityMonitor monitor = (AccessibilityMonitor)
                ((BaseApplication) app).getServiceManager().getService(4);
        String name = AccessibilityService.class.getName();

        // Nothing has been written to secure settings yet, so the service counts as off.
        assertFalse(monitor.isServiceEnabled(name));

        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        // The list holds two colon-separated entries, and this app's entry uses the short form
        // with a leading dot, so a true result shows the monitor matches the dot-prefixed class
        // against the full class name.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "other.app/other.app.Service:" + app.getPackageName() + "/.service.AccessibilityService");
        assertTrue(monitor.isServiceEnabled(name));
        // The class from the other package's entry gives false, so being named in the list is not
        // enough on its own.
        assertFalse(monitor.isServiceEnabled("other.app.Service"));

        // Accessibility switched off as a whole.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0);
        // With the switch at 0 the same list no longer counts, so the monitor checks the switch as
        // well as the list.
        assertFalse(monitor.isServiceEnabled(name));
    }

    @Test
    public void bridgeTellsTheGuidesTheServiceState() {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        // Filled by the listener callbacks in the order they arrive; the final assert compares it
        // with the expected order.
        final List<String> calls = new ArrayList<>();
        IntentFilter filter = new IntentFilter();
        filter.addAction(AccessibilityReceiver.ACTION_CREATE);
        filter.addAction(AccessibilityReceiver.ACTION_CONNECTED);
        filter.addAction(AccessibilityReceiver.ACTION_DESTROY);
        filter.addCategory(AccessibilityReceiver.CATEGORY);
        app.registerReceiver(new AccessibilityReceiver(new AccessibilityListener() {
            @Override
            public void onServiceCreated() {
                calls.add("created");
            }

            @Override
            public void onServiceConnected() {
                calls.add("connected");
            }

            @Override
            public void onServiceDestroyed() {
                calls.add("destroyed");
            }
        }), filter);

        AccessibilityBridge bridge = new AccessibilityBridge(app);
        bridge.initialize();
        bridge.notifyConnected();
        bridge.dispose();
        // Broadcasts to registered receivers are dispatched through the main looper, and idling it
        // delivers them before the check.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("created", "connected", "destroyed"), calls);
    }
}
