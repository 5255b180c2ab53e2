package com.calvizo.launcher.provider;

import android.net.Uri;

/**
 * The apps of each user: _id, pkg, cmp, category, user, flags.
 */
public class AppsTable implements LauncherColumns {
    public static final Uri CONTENT_URI = Uri.parse("content://" + ProviderAuthority.AUTHORITY + "/apps");
}
