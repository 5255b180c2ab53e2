package com.calvizo.launcher.provider;

import android.net.Uri;

/**
 * The users: _id, name, password, role, userRank.
 */
public class UserContract implements LauncherColumns {
    public static final Uri CONTENT_URI = Uri.parse("content://" + ProviderAuthority.AUTHORITY + "/users");
}
