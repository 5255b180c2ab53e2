/*
 * Exercises the data source's per-user app store backed by the launcher content provider. It
 * covers adding apps for a user, the new and launched flags, hidden lists, loading a user back
 * after the services are disposed, removal, role-based hiding and recent packages. setUp registers
 * the provider and installs two apps. A helper reads the flags column for user 7 straight from the
 * apps table, or -1 when no row exists. The provider stays registered across services.dispose(),
 * so a later data source can read what an earlier one wrote.
 */
package com.calvizo.framework.app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import com.calvizo.framework.app.AppDataSource;
import com.calvizo.framework.app.TestApps;
import com.calvizo.framework.lifecycle.BaseApplication;
import com.calvizo.framework.lifecycle.ServiceManager;
import com.calvizo.framework.user.UserManager2;
import com.calvizo.launcher.data.AppInfo;
import com.calvizo.launcher.data.UserInfo;
import com.calvizo.launcher.provider.AppsTable;
import com.calvizo.launcher.provider.LauncherProvider;
import com.calvizo.launcher.provider.ProviderAuthority;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AppStoreTest {

    private Application app;
    private ServiceManager services;
    /**
     * Id 7 must match the "7" that flags() puts in its query.
     */
    private final UserInfo user = new UserInfo(7, "friend", "1234", 30, 0);

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(LauncherProvider.class, ProviderAuthority.AUTHORITY);
        TestApps.install(app, "com.example.mail", "Mail", false, 1);
        TestApps.install(app, "com.example.notes", "Notes", false, 1);
        services = ((BaseApplication) app).getServiceManager();
    }

    private int flags(String pkg) {
        Cursor c = app.getContentResolver().query(AppsTable.CONTENT_URI, new String[]{"flags"},
                "user=? AND pkg=?", new String[]{"7", pkg}, null);
        try {
            // -1 stands for a missing row, which the removal check relies on.
            return c.moveToFirst() ? c.getInt(0) : -1;
        } finally {
            c.close();
        }
    }

    @Test
    public void userAppsAreStoredLoadedAgainFlaggedHiddenAndRemoved() {
        AppDataSource apps = (AppDataSource) services.getService(3);
        AppInfo mail = apps.getApp("com.example.mail");
        AppInfo notes = apps.getApp("com.example.notes");
        apps.addApp(user.id, mail);
        apps.addApp(user.id, notes);
        // a stored app is new for the user until it is launched
        assertEquals(AppDataSource.FLAG_NEW, flags("com.example.notes"));
        apps.clearNewFlag(user.id, "com.example.mail");
        apps.markLaunched(user.id, "com.example.mail");
        // Clearing the new flag and then marking the app launched leaves FLAG_LAUNCHED as the only
        // flag.
        assertEquals(AppDataSource.FLAG_LAUNCHED, flags("com.example.mail"));
        apps.setHiddenApps(user, new ArrayList<AppInfo>(Collections.singletonList(notes)));

        // a new service reads the user back from the provider
        services.dispose();
        AppDataSource again = (AppDataSource) services.getService(3);
        again.loadUser(user);
        // Only mail is listed because notes was stored as hidden.
        assertEquals(Collections.singletonList(again.getApp("com.example.mail")), again.getUserApps(user));
        assertTrue(again.isAppHidden(user.id, "com.example.notes", null));
        assertFalse(again.isAppHidden(user.id, "com.example.mail", null));

        again.removeApp(user, "com.example.mail", "com.example.mail.MainActivity");
        assertTrue(again.getUserApps(user).isEmpty());
        // removeApp deletes the provider row, so the helper finds none.
        assertEquals(-1, flags("com.example.mail"));
    }

    @Test
    public void appsHiddenByTheRoleAreHiddenBeforeTheUsersListIsLoaded() {
        TestApps.install(app, "com.whatsapp", "WhatsApp", false, 1);
        // The guest comes from the user manager at slot 2, with no loadUser or setHiddenApps call
        // before the check.
        UserInfo guest = ((UserManager2) services.getService(2)).getGuestUser();
        AppDataSource apps = (AppDataSource) services.getService(3);
        // messaging apps are hidden from guests from the start
        assertTrue(apps.isAppHidden(guest.id, "com.whatsapp", null));
        assertFalse(apps.isAppHidden(guest.id, "com.example.notes", null));
    }

    @Test
    public void globalMarksReachEveryUserAndUsedAppsAreRecentUntilCleared() {
        AppDataSource apps = (AppDataSource) services.getService(3);
        UserInfo other = new UserInfo(8, "lover", "5678", 20, 1);
        apps.addApp(user.id, apps.getApp("com.example.mail"));
        apps.addApp(other.id, apps.getApp("com.example.mail"));
        apps.markLaunchedGlobally("com.example.mail");
        apps.clearNewFlagGlobally("com.example.mail");
        // The helper reads user 7's row, so this shows the global calls reached user 7 and not
        // only user 8, who is marked used next.
        assertEquals(AppDataSource.FLAG_LAUNCHED, flags("com.example.mail"));
        apps.markUsed(other.id, "com.example.mail");
        assertEquals(Arrays.asList("com.example.mail"), apps.getRecentPackages(other.id));
        // markUsed for user 8 leaves user 7's recent list empty.
        assertTrue(apps.getRecentPackages(user.id).isEmpty());
        apps.clearPackage(other.id, "com.example.mail");
        assertTrue(apps.getRecentPackages(other.id).isEmpty());
    }
}
