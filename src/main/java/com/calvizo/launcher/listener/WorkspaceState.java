package com.calvizo.launcher.listener;

import java.util.Collections;
import java.util.List;

/**
 * The home screen's predicted ("drag") items. This base is the state used before the presenter
 * is initialized: it keeps nothing and saves nothing.
 */
public class WorkspaceState {

    public static final WorkspaceState NONE = new WorkspaceState();

    public List<AppEntry> getEntries() {
        return Collections.emptyList();
    }

    public void addEntry(AppEntry entry) {
    }

    public void onAppLaunched(String packageName) {
    }

    public void onUserSwitched(long userId) {
    }

    public void saveState(long userId) {
    }
}
