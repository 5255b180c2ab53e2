/*
 * Column set for favorites rows; it adds nothing to the launcher's base columns.
 */
package com.calvizo.launcher.provider;

public interface FavoritesColumns extends LauncherColumns {
}
