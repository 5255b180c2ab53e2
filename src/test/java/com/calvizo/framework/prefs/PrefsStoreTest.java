/*
 * Tests that preferences written through the ServiceManager survive its dispose and are read by a
 * new PrefsStore. It also checks that the ServiceManager getters, GlobalPrefs and that store all
 * see the same values. The second test checks that LauncherProvider's set_boolean_setting and
 * get_boolean_setting calls go through the store that GlobalPrefs reads.
 */
package com.calvizo.framework.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;
import android.os.Bundle;

import com.calvizo.framework.lifecycle.BaseApplication;
import com.calvizo.framework.lifecycle.ServiceManager;
import com.calvizo.launcher.provider.LauncherProvider;
import com.calvizo.launcher.provider.ProviderAuthority;
import com.calvizo.launcher.util.GlobalPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefsStoreTest {

    @Test
    public void aValueOutlivesARestartOfTheStoreAndEveryGetterSeesIt() {
        Application app = RuntimeEnvironment.getApplication();
        ServiceManager services = ((BaseApplication) app).getServiceManager();
        // commit writes synchronously, so the value is stored before the manager is disposed.
        services.getPreferences(false).edit().putString("launcher.state_user_password", "5678").commit();

        // Disposed first, so the new store can only find the value in what was persisted.
        services.dispose();
        PrefsStore store = new PrefsStore(app);
        store.initialize();
        assertEquals("5678", store.getPreferences().getString("launcher.state_user_password", null));
        assertEquals("5678", services.getPrefs(true).getString("launcher.state_user_password", null));
        // The default is an empty string, so getting "5678" shows GlobalPrefs reads the same
        // store.
        assertEquals("5678", GlobalPrefs.getGlobalPref(app, "launcher.state_user_password", ""));

        GlobalPrefs.putGlobalPref(app, "last_myself_role", 9);
        // Dispose then initialize on the same object, so 9 must be read back after a restart.
        store.dispose();
        store.initialize();
        assertEquals(9, store.getPreferences().getInt("last_myself_role", -1));
    }

    @Test
    public void providerSettingsLiveInTheSameStore() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(LauncherProvider.class, ProviderAuthority.AUTHORITY);
        Uri uri = Uri.parse("content://" + ProviderAuthority.AUTHORITY);
        Bundle value = new Bundle();
        value.putBoolean("value", true);
        // The setting's value travels in the Bundle under the key "value".
        app.getContentResolver().call(uri, "set_boolean_setting", "key_toggle_on", value);

        // The default is false, so true can only come from the provider's write.
        assertTrue((Boolean) GlobalPrefs.getGlobalPref(app, "key_toggle_on", false));
        Bundle read = app.getContentResolver().call(uri, "get_boolean_setting", "key_toggle_on", new Bundle());
        assertTrue(read.getBoolean("value"));
    }
}
