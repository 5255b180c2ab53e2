/*
 * Shows a one-time guide card offering to open MessageBoxActivity. Either button hides the card,
 * sets "launcher.first_launch_create_message_guide_clicked" so it never shows again, logs the
 * choice and reports stateFlag 3 to homeSettings. hasView combines the base check with that flag,
 * and removeView treats a back press exactly like the cancel button.
 */
package com.calvizo.launcher.ui.fortheditionguide;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.calvizo.framework.analytics.CrashReporter;
import com.calvizo.launcher.activity.LauncherActivity;
import com.calvizo.launcher.activity.MessageBoxActivity;
import com.calvizo.launcher.listener.HomeSettings;
import com.calvizo.launcher.ui.InsettableFrameLayout;
import com.calvizo.launcher.util.AppConfig;
import com.calvizo.launcher.util.ViewAnimations;

public class MessageBoxFlowGuide extends BaseGuideController {

	protected boolean shouldShow = true;
	protected Activity launcherActivity;
	protected SharedPreferences prefs;
	protected MessageBoxGuideView messageBoxView;
	protected GuideClickListener clickCallback;

	public MessageBoxFlowGuide(LauncherActivity activity,
			InsettableFrameLayout container, HomeSettings homeSettings) {
		super(activity, container, homeSettings);
		launcherActivity = activity;
		prefs = activity.getPreferences();
		stateFlag = 3;
		initGuideView();
	}

	protected void initGuideView() {
		// The slide-in is always set, but the slide-out is passed only when
		// AppConfig.animationEnabled is on.
		setAnimations(ViewAnimations.createSlideInFromBottom(500),
				AppConfig.animationEnabled ? ViewAnimations
						.createSlideOutToBottom(500) : null);
		messageBoxView = new MessageBoxGuideView(appContext);
		clickCallback = new GuideClickListener() {
			@Override
			public void onPrimaryClick() {
				// The open button hides at once and starts the activity with request code 30001,
				// while cancel hides after 200.
				scheduleHide(0);
				launcherActivity.startActivityForResult(new Intent(appContext,
						MessageBoxActivity.class), 30001);
				markShown();

				CrashReporter.getInstance(launcherActivity);
				CrashReporter.logDebugInfo("message_box_sc_open");

				homeSettings.setStep(stateFlag);
			}

			@Override
			public void onSecondaryClick() {
				scheduleHide(200);
				markShown();

				CrashReporter.getInstance(launcherActivity);
				CrashReporter.logDebugInfo("message_box_sc_cancel");

				homeSettings.setStep(stateFlag);
			}
		};
		messageBoxView.setClickCallback(clickCallback);
		guideView = messageBoxView;
		// Read once here; afterwards only markShown changes shouldShow.
		shouldShow = !prefs.getBoolean(
				"launcher.first_launch_create_message_guide_clicked", false);
	}

	private void markShown() {
		prefs.edit()
				.putBoolean(
						"launcher.first_launch_create_message_guide_clicked",
						true).apply();
		shouldShow = false;
	}

	@Override
	public void onAccountResult(boolean result) {
	}

	@Override
	public boolean hasView() {
		return super.hasView() && shouldShow;
	}

	@Override
	public void removeView() {
		clickCallback.onSecondaryClick();
	}
}
