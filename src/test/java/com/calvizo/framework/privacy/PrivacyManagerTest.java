/*
 * Tests the privacy service that the ServiceManager returns for id 11. runRequest takes a
 * MediaTaskHandler and a PrivacyScanListener, does its work off the main thread and reports to the
 * listener through tasks posted to the main looper. Its outcome is recorded in a
 * PrivacyConfigStore that every lookup of the service shares. request() builds handlers holding
 * one key mapped to one item list, plus an enabled flag. finish() pumps the main looper until two
 * listener calls arrive or about a second passes. Further tests check that app-change callbacks
 * clear app protection and that a feedback counter is kept by the service.
 */
package com.calvizo.framework.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calvizo.framework.app.AppDataSource;
import com.calvizo.framework.app.TestApps;
import com.calvizo.framework.lifecycle.BaseApplication;
import com.calvizo.framework.lifecycle.ServiceManager;
import com.calvizo.framework.user.UserManager2;
import com.calvizo.launcher.data.AppInfo;
import com.calvizo.launcher.data.UserInfo;
import com.calvizo.launcher.provider.LauncherProvider;
import com.calvizo.launcher.provider.ProviderAuthority;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PrivacyManagerTest {

    private ServiceManager services;
    private PrivacyManager privacyManager;
    /**
     * Listener calls in arrival order: "started" first, then the number of items left unhandled.
     */
    private final List<String> calls = new ArrayList<>();

    private final PrivacyScanListener listener = new PrivacyScanListener() {
        @Override
        public void onProtectStarted() {
            calls.add("started");
        }

        @Override
        public void onCountChanged(int remaining) {
            calls.add("remaining " + remaining);
        }
    };

    @Before
    public void setUp() {
        services = ((BaseApplication) RuntimeEnvironment.getApplication()).getServiceManager();
        privacyManager = (PrivacyManager) services.getService(11);
    }

    /**
     * Wraps one key and its items in a handler; each test varies the key, the items and whether a
     * result is wanted.
     */
    private MediaTaskHandler<Object> request(final int key, final ArrayList<Object> items,
                                             final boolean enabled) {
        return new MediaTaskHandler<Object>(services) {
            @Override
            protected HashMap<Integer, ArrayList<Object>> getHandledItems() {
                // A new map on each call, holding only the one entry.
                HashMap<Integer, ArrayList<Object>> values = new HashMap<>();
                values.put(key, items);
                return values;
            }

            @Override
            protected boolean isEnabled() {
                // When false, resultNotWantedIsNotTold expects only "started" and no count.
                return enabled;
            }
        };
    }

    /** Waits for the service's worker, then runs what it posted to the main thread. */
    private void finish() throws InterruptedException {
        // Up to 50 rounds of 20 ms, ending early once two calls have arrived; if fewer arrive, the
        // calls.get(1) in the test fails instead of hanging.
        for (int i = 0; i < 50 && calls.size() < 2; i++) {
            TimeUnit.MILLISECONDS.sleep(20);
            // Runs what the worker has posted to the main thread so far, which is how the listener
            // calls get into the list.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void requestProtectsAndRecords() throws InterruptedException {
        assertNotNull(privacyManager);
        PrivacyConfigStore store = privacyManager.getConfigStore();
        // A fresh store reports no media protection, so the later true comes from this request.
        assertFalse(store.hasMediaProtect());

        // No items under key 48: nothing can fail, so the count is 0 and the store afterwards
        // reports media protection but not all protection.
        privacyManager.runRequest(request(48, new ArrayList<Object>(), true), listener);
        finish();

        assertEquals("started", calls.get(0));
        assertEquals("remaining 0", calls.get(1));
        assertTrue(store.hasMediaProtect());
        assertFalse(store.hasAllProtect());
        // One store for every screen that reads it.
        assertSame(store, ((PrivacyManager) services.getService(11)).getConfigStore());
    }

    @Test
    public void protectingAnAppKeepsTheAppsHiddenBefore() throws InterruptedException {
        // Apps are installed and hidden through LauncherProvider, so it must be present first.
        Robolectric.setupContentProvider(LauncherProvider.class, ProviderAuthority.AUTHORITY);
        TestApps.install(RuntimeEnvironment.getApplication(), "com.example.diary", "Diary", false, 1);
        TestApps.install(RuntimeEnvironment.getApplication(), "com.example.chat", "Chat", false, 1);
        // Service 3 is used as the app data source and service 2 as the user manager.
        AppDataSource apps = (AppDataSource) services.getService(3);
        UserInfo guest = ((UserManager2) services.getService(2)).getGuestUser();
        AppInfo diary = apps.getApp("com.example.diary");
        AppInfo chat = apps.getApp("com.example.chat");
        // Diary is hidden for the guest before the request runs; afterwards it must still be
        // hidden.
        apps.setHiddenApps(guest, new ArrayList<AppInfo>(Collections.singletonList(diary)));
        ArrayList<Object> found = new ArrayList<>();
        found.add(chat);

        // the user protects Chat: the guest still does not see Diary either
        privacyManager.runRequest(request(1, found, true), listener);
        // Both assertions below must hold: Chat is added to the guest's hidden apps and Diary
        // stays there.
        finish();

        assertEquals("remaining 0", calls.get(1));
        assertTrue(apps.getHiddenApps(guest).contains(chat));
        assertTrue(apps.getHiddenApps(guest).contains(diary));
    }

    @Test
    public void failedItemsAreCountedAndNotRecorded() throws InterruptedException {
        ArrayList<Object> notAnApp = new ArrayList<>();
        // A String in place of an app cannot be protected, so the count is 1 and app protection
        // stays unrecorded.
        notAnApp.add("not an app");

        privacyManager.runRequest(request(1, notAnApp, true), listener);
        finish();

        assertEquals("remaining 1", calls.get(1));
        assertFalse(privacyManager.getConfigStore().hasAppProtect());
    }

    @Test
    public void resultNotWantedIsNotTold() throws InterruptedException {
        // Disabled, so only the start is reported; finish() waits its full second because a second
        // call never comes.
        privacyManager.runRequest(request(-1, new ArrayList<Object>(), false), listener);
        finish();

        assertEquals(1, calls.size());
        assertEquals("started", calls.get(0));
    }

    @Test
    public void changedAppsUndoAppProtection() {
        PrivacyConfigStore store = privacyManager.getConfigStore();
        // After this record the store reports all protection.
        store.recordProtection(127, 1L);
        assertTrue(store.hasAllProtect());

        // A null update leaves app protection in place.
        privacyManager.onAppUpdated(null);
        assertTrue(store.hasAppProtect());

        // Removing an app clears app protection and, with it, all protection, while media
        // protection stays.
        privacyManager.onAppRemoved(new AppInfo("com.example.chat", "com.example.chat.Main", "Chat", null));
        assertFalse(store.hasAppProtect());
        assertFalse(store.hasAllProtect());
        assertTrue(store.hasMediaProtect());
    }

    @Test
    public void feedbackCounterStartsAtOneAndIsKept() {
        PrivacyManager.FeedbackCounter counter = privacyManager.getFeedbackCounter();
        // The counter starts at 1; the increment is seen through a new service lookup, so the
        // service keeps one counter.
        assertEquals(1, counter.getCount());
        counter.increment();
        assertEquals(2, ((PrivacyManager) services.getService(11)).getFeedbackCounter().getCount());
    }
}
