/*
 * Holds the favorites table's content URI under the provider authority and builds a single row's
 * URI by appending the item id, such as .../favorites/42.
 */
package com.calvizo.launcher.provider;

import android.net.Uri;

public class FavoritesContract implements FavoritesColumns {
    public static final Uri CONTENT_URI = Uri.parse("content://" + ProviderAuthority.AUTHORITY + "/favorites");

    public static Uri getItemUri(long itemId) {
        return Uri.parse("content://" + ProviderAuthority.AUTHORITY + "/favorites/" + itemId);
    }
}
