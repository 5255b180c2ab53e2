/*
 * Holds the content URI for the hide_apps table under the provider authority.
 */
package com.calvizo.launcher.provider;

import android.net.Uri;

public class HideAppsContract implements LauncherColumns
{
    public static final Uri CONTENT_URI = Uri.parse("content://" + ProviderAuthority.AUTHORITY + "/hide_apps");
}
