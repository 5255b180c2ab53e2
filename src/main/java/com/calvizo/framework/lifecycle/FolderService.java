package com.calvizo.framework.lifecycle;

import com.calvizo.launcher.data.AppInfo;
import com.calvizo.launcher.ui.FolderIcon;

import java.util.ArrayList;

/**
 * Holds the folder icon attached to the workspace and the apps that were taken out of the app
 * list into it.
 */
public final class FolderService {

    private final ArrayList<AppInfo> apps = new ArrayList<AppInfo>();

    private FolderIcon folderIcon;

    /**
     * Replaces the held apps; null clears them.
     */
    public synchronized void setApps(ArrayList<AppInfo> items) {
        apps.clear();
        if (items != null)
            apps.addAll(items);
    }

    public FolderIcon getFolderIcon() {
        return folderIcon;
    }

    public void setFolderIcon(FolderIcon folderIcon) {
        this.folderIcon = folderIcon;
    }
}
