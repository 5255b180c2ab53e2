/*
 * Looks up a category's launch intent by index and an icon by activity name.
 */
package com.calvizo.framework.app.shortcut;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public interface ShortcutProvider {

    Intent getIntent(int index);

    Drawable getActivityIcon(String actName);
}
