package com.calvizo.launcher.provider;

import android.net.Uri;

/**
 * The screens of each user: user_id, screen_id, screen_type (1 = the user's home screen).
 */
public class UserScreenContract implements LauncherColumns {
    public static final Uri CONTENT_URI = Uri.parse("content://" + ProviderAuthority.AUTHORITY + "/user_screens");
}
