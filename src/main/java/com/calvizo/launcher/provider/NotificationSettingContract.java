package com.calvizo.launcher.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Whether the messages of a type are notified: _id, notification_type, notification_enable, in
 * this order (the managers read them by position).
 */
public class NotificationSettingContract implements BaseColumns {
    public static final Uri CONTENT_URI = Uri.parse("content://" + ProviderAuthority.MESSAGE_AUTHORITY + "/notification_settings");
}
