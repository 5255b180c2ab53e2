/*
 * One Robolectric test checks the app's manifest entry for its AccessibilityService and then
 * drives the service by hand through its callbacks. The helpers read back what the service
 * produced. actions collects, in send order, the action of each broadcast that carries
 * AccessibilityReceiver.CATEGORY. event builds an event of a given type for a fixed package and
 * class. logged counts the AccessibilityBridge log lines that start with a prefix. The test ends
 * by destroying the service and checking that the create, connected and destroy broadcasts came
 * out in that order and no others.
 */
package com.calvizo.launcher.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.accessibility.AccessibilityEvent;

import com.calvizo.framework.broadcast.AccessibilityReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The accessibility service as the system binds it once the user enabled it.
 */
@RunWith(RobolectricTestRunner.class)
public class AccessibilityServiceTest {

    private static List<String> actions(Application app) {
        List<String> actions = new ArrayList<String>();
        // Only broadcasts with the receiver's category count, so other broadcasts the app sends do
        // not disturb the order check.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (intent.hasCategory(AccessibilityReceiver.CATEGORY)) {
                actions.add(intent.getAction());
            }
        }
        return actions;
    }

    private static AccessibilityEvent event(int type) {
        // The package name set here starts every log line checked below, such as "focused:
        // com.example.front".
        AccessibilityEvent event = AccessibilityEvent.obtain(type);
        event.setPackageName("com.example.front");
        event.setClassName("com.example.front.Main");
        return event;
    }

    private static int logged(String prefix) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AccessibilityBridge")) {
            // Matching on the prefix lets the rest of the line vary while each forwarded event
            // still counts once.
            if (item.msg.startsWith(prefix)) {
                count++;
            }
        }
        return count;
    }

    // Registered for the system with its events, it starts the bridge, forwards the
    // events and the connect, tells the guides, and performs global actions.
    @Test
    public void enabledServiceStartsBridgeForwardsEventsAndPerformsGlobalActions() {
        Application app = RuntimeEnvironment.getApplication();
        // Queries the way the system finds accessibility services: the service action limited to
        // this package, with GET_META_DATA so metaData is filled in.
        List<ResolveInfo> found = app.getPackageManager().queryIntentServices(
                new Intent("android.accessibilityservice.AccessibilityService")
                        .setPackage(app.getPackageName()), PackageManager.GET_META_DATA);
        assertEquals(1, found.size());
        assertEquals(AccessibilityService.class.getName(), found.get(0).serviceInfo.name);
        // The service must require the bind permission that the system holds when it binds
        // accessibility services.
        assertEquals("android.permission.BIND_ACCESSIBILITY_SERVICE", found.get(0).serviceInfo.permission);
        // The accessibility meta-data entry must be present as a non-zero value.
        assertTrue(found.get(0).serviceInfo.metaData.getInt("android.accessibilityservice") != 0);

        ServiceController<AccessibilityService> controller = Robolectric.buildService(AccessibilityService.class).create();
        AccessibilityService service = controller.get();
        // Called directly, as the system would after binding; this produces the connected
        // broadcast expected at the end.
        service.onServiceConnected();
        service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_VIEW_FOCUSED));
        service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED));
        service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED));
        service.onAccessibilityEvent(event(AccessibilityEvent.TYPE_VIEW_CLICKED));
        service.onInterrupt();
        // The shadow records each global action, so the list below holds exactly the one back
        // action.
        service.perform(android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_BACK);

        // Each expected line must appear exactly once, so a dropped or doubled forward fails here.
        assertEquals(1, logged("focused: com.example.front"));
        assertEquals(1, logged("window: com.example.front"));
        assertEquals(1, logged("content changed: com.example.front"));
        assertEquals(1, logged("accessibility feedback interrupted"));
        assertEquals(Arrays.asList(android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_BACK),
                shadowOf(service).getGlobalActionsPerformed());

        controller.destroy();
        // The list must match exactly, so any further broadcast with the category, for example
        // from the clicked event or the interrupt, would fail the test.
        assertEquals(Arrays.asList(AccessibilityReceiver.ACTION_CREATE, AccessibilityReceiver.ACTION_CONNECTED,
                AccessibilityReceiver.ACTION_DESTROY), actions(app));
    }
}
