package com.calvizo.launcher.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * The messages: _id, title, content, type, flag, op_time, userId, pkg.
 */
public class MessageContract implements BaseColumns {
    public static final Uri CONTENT_URI = Uri.parse("content://" + ProviderAuthority.MESSAGE_AUTHORITY + "/messages");
}
