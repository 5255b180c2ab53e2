/*
 * Tests the user service that the ServiceManager returns for id 2, with LauncherProvider
 * installed. setUp registers a receiver for the user add, change and remove actions and records
 * every intent it gets. lastAction idles the main looper and gives the newest action without its
 * prefix, and storedUsers counts the provider's user rows. The tests cover adding, finding,
 * switching and removing a user; system users that send no broadcast and a shared password
 * resolved by the last switch; restoring the current user from preferences; creating myself by
 * default; and per-user screen ids.
 */
package com.calvizo.framework.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Looper;

import com.calvizo.framework.lifecycle.BaseApplication;
import com.calvizo.framework.lifecycle.ServiceManager;
import com.calvizo.launcher.data.UserInfo;
import com.calvizo.launcher.provider.LauncherProvider;
import com.calvizo.launcher.provider.ProviderAuthority;
import com.calvizo.launcher.provider.UserContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserManager2Test {

    private Application app;
    private ServiceManager services;
    /**
     * Intents from the receiver, in delivery order; lastAction reads the newest one.
     */
    private final List<Intent> received = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(LauncherProvider.class, ProviderAuthority.AUTHORITY);
        services = ((BaseApplication) app).getServiceManager();
        IntentFilter filter = new IntentFilter();
        for (String action : Arrays.asList("USER_ADD", "USER_CHANGE", "USER_REMOVE")) {
            filter.addAction("com.calvizo.launcher.action." + action);
        }
        // Intent categories are matched against the filter, and an intent with no categories
        // passes too, so this does not rule out uncategorised broadcasts.
        filter.addCategory("com.calvizo.launcher.category.ACCOUNT_SERVICE");
        // Registered before any test adds a user, so every announcement reaches the list.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter);
    }

    private UserManager2 users() {
        return (UserManager2) services.getService(2);
    }

    /**
     * Idles first so queued broadcasts are delivered; it throws if none has arrived.
     */
    private String lastAction() {
        shadowOf(Looper.getMainLooper()).idle();
        return received.get(received.size() - 1).getAction().replace("com.calvizo.launcher.action.", "");
    }

    private int storedUsers() {
        // Counts every row of the user table; the cursor is closed even if counting throws.
        Cursor c = app.getContentResolver().query(UserContract.CONTENT_URI, null, null, null, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    @Test
    public void createFindSwitchAndRemoveAUser() {
        UserManager2 users = users();
        UserInfo friend = users.addUser("Anna", "5678", 30);
        assertNotNull(friend);
        assertEquals("USER_ADD", lastAction());
        // The new user is the only stored row.
        assertEquals(1, storedUsers());

        assertEquals(friend, users.findUserByPassword("5678"));
        assertEquals(friend, users.getUserById(friend.id));
        assertTrue(users.getUsers().contains(friend));

        users.switchUser(friend, true);
        assertSame(friend, users.getCurrentUser());
        assertEquals("USER_CHANGE", lastAction());
        // The change broadcast carries the new current user's id under "user_id".
        assertEquals(friend.id, received.get(received.size() - 1).getLongExtra("user_id", -1));

        // A wrong password removes nothing and returns 61; the right one returns 0 and announces
        // the removal.
        assertEquals(61, users.removeUser("Anna", "0000", 30));
        assertEquals(0, users.removeUser("Anna", "5678", 30));
        assertEquals("USER_REMOVE", lastAction());
        assertNull(users.findUser("Anna", "5678", 30));
        assertFalse(users.getUsers().contains(friend));
        assertEquals(0, storedUsers());
    }

    @Test
    public void systemUsersAreNotAnnouncedAndTiesGoToTheLastMyselfRole() {
        UserManager2 users = users();
        UserInfo guest = users.getGuestUser();
        UserInfo myself = users.getMyselfUser("2468");
        // the public space shares the password of myself
        UserInfo publicSpace = users.getPublicSpaceUser();
        // Idling delivers anything queued, so an empty list shows that none of the three system
        // users was announced.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(received.isEmpty());
        assertEquals(0, guest.role);
        assertEquals(9, publicSpace.role);
        assertEquals(guest, users.findUserByPassword(""));
        // asking for them again gives the same users
        assertSame(guest, users.getGuestUser());
        assertSame(publicSpace, users.getPublicSpaceUser());

        // Myself and public space share "2468"; the user found is the one switched to last.
        users.switchUser(publicSpace, false);
        assertEquals(publicSpace, users.findUserByPassword("2468"));
        users.switchUser(myself, false);
        assertEquals(myself, users.findUserByPassword("2468"));
        assertNull(users.findUserByPassword("1357"));
        // Looked up by role 1, which is myself's role.
        assertEquals(myself, users.getUserByRole(1));
        // only guest, myself and public space are looked up by role
        users.addUser("Ben", "1111", 30);
        assertNull(users.getUserByRole(30));
    }

    @Test
    public void currentUserIsRestoredFromTheSharedPreferences() {
        UserManager2 users = users();
        UserInfo friend = users.addUser("Anna", "5678", 30);
        // the presenter writes the password to the store that the user manager reads
        services.getPreferences(true).edit().putString("launcher.state_user_password", "5678").commit();
        // Read after the preference write, so the current user is taken from the stored password
        // without any switch.
        assertEquals(friend, users.getCurrentUser());
    }

    @Test
    public void withNoStoredUserMyselfIsCreatedWithTheDefaultPassword() {
        // No user is stored yet, so asking for the current user creates myself with role 1 and the
        // default password resource, and stores it.
        UserInfo current = users().getCurrentUser();
        assertEquals(1, current.role);
        assertEquals(app.getString(com.calvizo.launcher.R.string.user_myself_default_password), current.password);
        assertEquals(1, storedUsers());
    }

    @Test
    public void userScreens() {
        UserManager2 users = users();
        UserInfo friend = users.addUser("Anna", "5678", 30);
        // 0 for a new screen; adding the same id again returns 17.
        assertEquals(0, users.addUserScreen(friend, 7L));
        assertEquals(17, users.addUserScreen(friend, 7L));
        assertEquals(0, users.addUserScreen(friend, 8L));
        assertTrue(users.hasUserScreen(friend.id, 7L));
        // Ids come back in the order they were added.
        assertEquals(Arrays.asList(7L, 8L), users.getUserScreenIds(friend));

        assertEquals(0, users.removeUserScreen(friend, 7L));
        // Removing a screen that is no longer there returns 61.
        assertEquals(61, users.removeUserScreen(friend, 7L));
        assertEquals(Arrays.asList(8L), users.getUserScreenIds(friend));
        // Clears every screen of the user by id, including 8.
        users.removeAllUserScreens(friend.id);
        assertFalse(users.hasUserScreen(friend.id, 8L));
    }
}
