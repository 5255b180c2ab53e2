/*
 * Keeps the current user's recent apps as a list of AppEntry, most recent first. The list is
 * stored in the activity's preferences as flattened component names joined by ';', under
 * KEY_PREFIX plus the user id. The constructor and onUserSwitched replace the in-memory list with
 * the one stored for a user, so entries not passed to saveState before a switch are lost.
 * saveState writes the in-memory list under whichever id it is given. Methods that touch the list
 * synchronize on this.
 */
package com.calvizo.launcher.listener;

import android.content.ComponentName;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.calvizo.framework.app.AppDataSource;
import com.calvizo.framework.user.UserManager2;
import com.calvizo.launcher.activity.LauncherActivity;
import com.calvizo.launcher.data.AppInfo;
import com.calvizo.launcher.data.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The predicted items of the current user. The most recent entry comes first and an entry is
 * listed once. Each user's list is saved in the launcher preferences under its own key and read
 * back when the user becomes current.
 */
public class UserWorkspaceState extends WorkspaceState {

    private static final String KEY_PREFIX = "launcher.drag_items_";

    private final LauncherActivity activity;
    private final AppDataSource appStore;
    private final ArrayList<AppEntry> entries = new ArrayList<AppEntry>();

    public UserWorkspaceState(LauncherActivity activity, AppDataSource appStore,
                              UserManager2 userManager) {
        this.activity = activity;
        this.appStore = appStore;
        UserInfo current = userManager.getCurrentUser();
        if (current != null) {
            load(current.id);
        }
    }

    @Override
    public synchronized List<AppEntry> getEntries() {
        // Returns a copy, so callers can iterate it while the list changes.
        return new ArrayList<AppEntry>(entries);
    }

    @Override
    public synchronized void addEntry(AppEntry entry) {
        if (entry == null) {
            return;
        }
        // remove relies on AppEntry comparing components, so a repeated app moves to the front
        // instead of being listed twice. For example, [A, B, C] plus B gives [B, A, C].
        entries.remove(entry);
        entries.add(0, entry);
    }

    /**
     * A package the store does not know, or one without a component, adds nothing.
     */
    @Override
    public void onAppLaunched(String packageName) {
        // This method takes no lock itself; addEntry does.
        AppInfo app = appStore.findApp(packageName);
        if (app != null && app.componentName != null) {
            addEntry(new AppEntry(app.componentName));
        }
    }

    @Override
    public synchronized void onUserSwitched(long userId) {
        load(userId);
    }

    @Override
    public synchronized void saveState(long userId) {
        StringBuilder value = new StringBuilder();
        for (AppEntry entry : entries) {
            if (value.length() > 0) {
                value.append(';');
            }
            value.append(entry.componentName.flattenToString());
        }
        activity.getPreferences().edit().putString(KEY_PREFIX + userId, value.toString()).apply();
    }

    private synchronized void load(long userId) {
        entries.clear();
        SharedPreferences prefs = activity.getPreferences();
        // A user with nothing saved reads as an empty string and keeps an empty list.
        String value = prefs.getString(KEY_PREFIX + userId, "");
        if (TextUtils.isEmpty(value)) {
            return;
        }
        for (String flat : value.split(";")) {
            // Segments that do not parse as a component come back null and are skipped.
            ComponentName component = ComponentName.unflattenFromString(flat);
            if (component != null) {
                entries.add(new AppEntry(component));
            }
        }
    }
}
