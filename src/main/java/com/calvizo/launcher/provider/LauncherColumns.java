/*
 * Base column set for launcher tables, adding nothing to BaseColumns' _id and _count.
 */
package com.calvizo.launcher.provider;

import android.provider.BaseColumns;

public interface LauncherColumns extends BaseColumns {
}
