/*
 * Shows the create-account guide until the user answers it: a slide-in panel whose primary button
 * starts CreateUserTypeActivity for a result and whose secondary button dismisses it with a
 * failure hint. Either button stores a preference flag, and initGuideView reads that flag back, so
 * hasView stays false from then on, even on a later launch. onAccountResult shows a success or
 * failure hint for the outcome.
 */
package com.calvizo.launcher.ui.fortheditionguide;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.calvizo.framework.analytics.CrashReporter;
import com.calvizo.launcher.R;
import com.calvizo.launcher.activity.CreateUserTypeActivity;
import com.calvizo.launcher.activity.LauncherActivity;
import com.calvizo.launcher.listener.HomeSettings;
import com.calvizo.launcher.ui.InsettableFrameLayout;
import com.calvizo.launcher.util.ViewAnimations;

public class CreateAccountGuideController extends BaseGuideController {

    protected CreateAccountGuideView createAccountView;
    protected GuideClickListener createAccountCallback;
    protected SharedPreferences preferences;
    protected Activity launcherActivity;
    protected boolean shouldShow = true;

    public CreateAccountGuideController(LauncherActivity activity,
                                        InsettableFrameLayout layoutContainer, HomeSettings homeSettings) {
        super(activity, layoutContainer, homeSettings);
        setHomeSettings(homeSettings);
        launcherActivity = activity;
        this.preferences = activity.getPreferences();
        stateFlag = 1;

        initGuideView();


    }

    protected void initGuideView() {
        // Both slides last 500 ms.
        setAnimations(ViewAnimations.createSlideInFromBottom(500), ViewAnimations
                .createSlideOutToBottom(500));
        createAccountView = new CreateAccountGuideView(appContext);
        createAccountCallback = new GuideClickListener() {

            @Override
            public void onPrimaryClick() {
                // The panel is hidden before the activity starts, and 10001 is the request code
                // used for its result.
                scheduleHide(0);
                Intent i = new Intent(appContext, CreateUserTypeActivity.class);
                launcherActivity.startActivityForResult(i, 10001);
                markCreateAccountClicked();
                CrashReporter.getInstance(launcherActivity);
                CrashReporter.logDebugInfo("guide_add_user");
            }

            @Override
            public void onSecondaryClick() {
                // Declining hides the panel and shows the failure hint from 500 ms to 6500 ms, the
                // same hint a failed creation gets.
                scheduleHide(0);
                showTipsMessage(appContext.getResources().getString(R.string.create_user_fail_hint),
                        500, 6000);
                markCreateAccountClicked();
                CrashReporter.getInstance(launcherActivity);
                CrashReporter.logDebugInfo("guide_not_add_user");
            }
        };
        createAccountView.setClickCallback(createAccountCallback);
        guideView = createAccountView;

        // Read once here; after a click, markCreateAccountClicked keeps this field and the stored
        // flag in step.
        shouldShow = !preferences.getBoolean("launcher.first_launch_create_account_clicked", false);
    }

    private void markCreateAccountClicked() {
        preferences.edit()
                .putBoolean("launcher.first_launch_create_account_clicked", true).apply();
        shouldShow = false;
    }

    @Override
    public boolean hasView() {
        return super.hasView() && shouldShow;
    }

    @Override
    public void removeView() {
        // Removing the view counts as declining: it hides the panel, shows the hint, logs and sets
        // the flag, instead of just posting MSG_REMOVE_VIEW.
        createAccountCallback.onSecondaryClick();
    }

    @Override
    public void onAccountResult(boolean success) {
        showTipsMessage(appContext.getResources().getString(
                success ? R.string.create_user_ok_hint
                        : R.string.create_user_fail_hint),
                500, 6000);
    }
}
