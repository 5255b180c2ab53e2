package com.calvizo.launcher.account.util;

import android.content.Context;

import com.calvizo.launcher.util.GlobalPrefs;

/**
 * The home screen's gesture switches.
 */
public final class SwitchSettings {

    private SwitchSettings() {
    }

    /**
     * The double tap switches space once the public space has been created; which space it goes
     * to is the gesture setting "default_change_user_id".
     */
    public static boolean isDoubleTapEnabled(Context context) {
        return (Boolean) GlobalPrefs.getGlobalPref(context, "sp_key_public_space_create", false);
    }
}
