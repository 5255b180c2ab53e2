/*
 * Shows a panel that asks the user to pick the horizontal or vertical app-list style, and passes
 * the choice on. The constructor builds an AllAppsStyleSettingView and registers this controller
 * as its callback. When OK passes a Boolean to accept, the panel is hidden at once and the same
 * value goes to the account callback.
 */
package com.calvizo.launcher.ui.fortheditionguide;

import android.app.Activity;
import android.content.SharedPreferences;

import com.calvizo.launcher.account.util.ValueCallback;
import com.calvizo.launcher.activity.LauncherActivity;
import com.calvizo.launcher.listener.HomeSettings;
import com.calvizo.launcher.ui.InsettableFrameLayout;

public class AllAppsStyleGuideController extends BaseGuideController implements ValueCallback {

    protected boolean enabled = true;
    protected SharedPreferences preferences;
    protected Activity launcherActivity;

    public AllAppsStyleGuideController(LauncherActivity activity,
                                       InsettableFrameLayout layoutContainer, HomeSettings homeSettings) {
        super(activity, layoutContainer, homeSettings);
        setHomeSettings(homeSettings);
        launcherActivity = activity;
        this.preferences = activity.getPreferences();
        // stateFlag is what homeSettings.onGuideFinished receives when tips from this controller
        // are removed.
        stateFlag = 8;
        AllAppsStyleSettingView stylePanel = new AllAppsStyleSettingView(activity);
        stylePanel.setClickCallback(this);
        guideView = stylePanel;
    }

    @Override
    public void accept(Object t) {
        // Only Boolean values act; true means horizontal was checked at the click, and any other
        // object is ignored.
        if (t instanceof Boolean) {
            scheduleHide(0);
            accountCallback.accept(t);
        }
    }
}
