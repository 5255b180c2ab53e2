/*
 * Shows a tips bubble for the guest account and records that it was shown. It keeps the base
 * class's placeholder view; showTips takes one of two texts, chosen by a stored preference. When
 * MSG_REMOVE_TIPS is handled, a flag is written after the base removal.
 */
package com.calvizo.launcher.ui.fortheditionguide;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Message;

import com.calvizo.launcher.R;
import com.calvizo.launcher.activity.LauncherActivity;
import com.calvizo.launcher.listener.HomeSettings;
import com.calvizo.launcher.ui.InsettableFrameLayout;

public class GuestTipsGuideController extends BaseGuideController {

    protected boolean enabled = true;
    protected SharedPreferences preferences;
    protected Activity launcherActivity;

    public GuestTipsGuideController(LauncherActivity activity,
                                    InsettableFrameLayout layoutContainer, HomeSettings homeSettings) {
        super(activity, layoutContainer, homeSettings);
        setHomeSettings(homeSettings);
        launcherActivity = activity;
        this.preferences = activity.getPreferences();
        stateFlag = 7;
    }

    @Override
    public String getTipsMessage() {
        // Chooses by the stored privacy_detection flag; a missing key counts as false and gives
        // the guest-account text.
        return appContext
                .getResources()
                .getString(
                        preferences.getBoolean(
                                "privacy_detection_hide_app_opened_before", false) ? R.string.all_hidden_Apps_will_disappeared_in_guest_account
                                : R.string.here_is_the_guest_account);
    }

    private void markGuestTipsShown() {
        preferences.edit()
                .putBoolean("key_launcher_first_launch_guest_tips_shown_already", true).apply();
    }

    @Override
    public boolean handleMessage(Message msg) {

        // Base handling runs first, so the bubble is already removed and reported before the flag
        // is saved; the base result, always false, is returned.
        boolean handled = super.handleMessage(msg);
        switch (msg.what) {
            case MSG_REMOVE_TIPS:
                markGuestTipsShown();
                break;
        }
        return handled;
    }

}
