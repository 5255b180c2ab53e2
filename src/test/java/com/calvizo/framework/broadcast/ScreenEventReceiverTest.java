/*
 * Checks that three broadcast receivers each turn their broadcasts into calls on a listener. One
 * Listener implements all three listener interfaces and writes every call as a string into a
 * shared list, so a single assertion checks both which callbacks ran and in what order. The test
 * registers the receivers on the Robolectric application and sends five broadcasts. It then idles
 * the main looper so that delivery happens before the list is compared.
 */
package com.calvizo.framework.broadcast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The receivers call their listeners when their broadcasts arrive.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenEventReceiverTest {

    /**
     * Filled on the main looper as broadcasts are delivered, so its order is the delivery order
     * that the final assertion expects.
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * An inner, non-static class so that every callback can append to the test's own list; extras
     * are joined into the entry to show what each receiver read from the intent.
     */
    private class Listener implements ScreenEventListener, WallpaperUpdateListener, IntentListener {
        @Override
        public void onScreenOn() {
            calls.add("on");
        }

        @Override
        public void onScreenOff() {
            calls.add("off");
        }

        @Override
        public void onScreenUnlocked(String userId, boolean notifyLater) {
            calls.add("unlocked " + userId + " " + notifyLater);
        }

        @Override
        public void onHomeSetConfirmed() {
            calls.add("home set");
        }

        @Override
        public void onOneKeyProtectClick() {
            calls.add("one key");
        }

        @Override
        public void onWallpaperUpdated(String uri, int role, int resourceId, boolean forLauncherStartup) {
            calls.add("wallpaper " + uri + " " + role + " " + resourceId + " " + forLauncherStartup);
        }

        @Override
        public void handleIntent(Intent intent) {
            calls.add("intent " + intent.getAction());
        }
    }

    @Test
    public void broadcastsReachTheirListeners() {
        Application app = RuntimeEnvironment.getApplication();
        Listener listener = new Listener();
        // Screen on is left out of this filter, so onScreenOn never shows up in the list.
        IntentFilter screen = new IntentFilter();
        screen.addAction(Intent.ACTION_SCREEN_OFF);
        screen.addAction(ScreenEventReceiver.ACTION_UNLOCK);
        screen.addAction(ScreenEventReceiver.ACTION_ONE_KEY_PROTECT);
        app.registerReceiver(new ScreenEventReceiver(listener), screen);
        app.registerReceiver(new WallpaperUpdateReceiver(listener),
                new IntentFilter(WallpaperUpdateReceiver.ACTION_UPDATE_WALLPAPER));
        app.registerReceiver(new IntentForwardReceiver(listener),
                new IntentFilter(IntentForwardReceiver.ACTION_NOTIFICATION_CLICK));

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        app.sendBroadcast(new Intent(ScreenEventReceiver.ACTION_UNLOCK)
                .putExtra(ScreenEventReceiver.EXTRA_USER_ID, "7")
                .putExtra(ScreenEventReceiver.EXTRA_NOTIFY_LATER, true));
        app.sendBroadcast(new Intent(ScreenEventReceiver.ACTION_ONE_KEY_PROTECT));
        // No launcher-startup extra is put here, and the expected entry shows the receiver passes
        // false for it.
        app.sendBroadcast(new Intent(WallpaperUpdateReceiver.ACTION_UPDATE_WALLPAPER)
                .putExtra(WallpaperUpdateReceiver.EXTRA_URI, "file:///w.png")
                .putExtra(WallpaperUpdateReceiver.EXTRA_ROLE, 9)
                .putExtra(WallpaperUpdateReceiver.EXTRA_RESOURCE_ID, 3));
        app.sendBroadcast(new Intent(IntentForwardReceiver.ACTION_NOTIFICATION_CLICK));
        // Sent broadcasts are only queued; without idling the looper no receiver runs and the list
        // stays empty.
        shadowOf(Looper.getMainLooper()).idle();

        // Five broadcasts give five entries in send order; screen off maps to "off", and the
        // forwarded intent keeps its action.
        assertEquals(Arrays.asList("off", "unlocked 7 true", "one key",
                "wallpaper file:///w.png 9 3 false",
                "intent " + IntentForwardReceiver.ACTION_NOTIFICATION_CLICK), calls);
    }
}
