/*
 * Offers a one-time guide that leads to privacy detection, run when message 487 reaches
 * handleMessage while hasView holds. Opening prefers clicking the matching icon on the workspace,
 * and otherwise starts PrivacyDetectionActivity directly. Only the direct start sets
 * "launcher.first_launch_privacy_detect_shown", the flag hasView checks.
 */
package com.calvizo.launcher.ui.fortheditionguide;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Message;

import com.calvizo.launcher.activity.LauncherActivity;
import com.calvizo.launcher.activity.PrivacyDetectionActivity;
import com.calvizo.launcher.data.AppInfo;
import com.calvizo.launcher.listener.HomeSettings;
import com.calvizo.launcher.ui.InsettableFrameLayout;
import com.calvizo.launcher.ui.ViewFinder;
import com.calvizo.launcher.util.ViewAnimations;

import android.view.View;

public class PrivacyDetectionFlowGuide extends BaseGuideController {

	protected boolean shouldShow = true;
	protected SharedPreferences prefs;

	public PrivacyDetectionFlowGuide(LauncherActivity activity,
			InsettableFrameLayout container, HomeSettings homeSettings) {
		super(activity, container, homeSettings);
		stateFlag = 5;
		prefs = activity.getPreferences();
		initGuide();
	}

	protected void initGuide() {
		setAnimations(ViewAnimations.createSlideInFromBottom(500),
				ViewAnimations.createSlideOutToBottom(500));
		shouldShow = !prefs.getBoolean(
				"launcher.first_launch_privacy_detect_shown", false);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// The base handler runs first and its result is returned unchanged. The extra step runs
		// only while hasView is true.
		boolean ret = super.handleMessage(msg);

		if (hasView()) {
			switch (msg.what) {
			case 487:
				openPrivacyDetection();
				hideImmediately();
				homeSettings.setStep(stateFlag);
				break;
			}
		}

		return ret;
	}

	protected void openPrivacyDetection() {
		AppInfo detectionApp = null;
		// The loop matches apps by class name alone and keeps the last match.
		for (AppInfo info : activity.getAppDataSource().getAllApps()) {
			if (info.componentName.getClassName().equals(
					PrivacyDetectionActivity.class.getName())) {
				detectionApp = info;
			}
		}

		if (detectionApp == null) {
			activity.startActivity(new Intent(appContext,
					PrivacyDetectionActivity.class));
			markPrivacyShown();
		} else {
			View target = ViewFinder.findView(activity.getWorkspace(),
					detectionApp.componentName);
			if (target != null) {
				// Clicking the icon returns without setting the shown flag, so the guide can still
				// appear after this path.
				target.callOnClick();
				return;
			} else {
				activity.startActivity(new Intent(appContext,
						PrivacyDetectionActivity.class));
				markPrivacyShown();
			}
		}
	}

	private void markPrivacyShown() {
		activity.getPreferences()
				.edit()
				.putBoolean("launcher.first_launch_privacy_detect_shown", true)
				.apply();
	}

	@Override
	public boolean hasView() {
		// The flag is re-read only while shouldShow is true, so once it turns false it stays false
		// for this instance.
		if (shouldShow)
			shouldShow = !prefs.getBoolean(
					"launcher.first_launch_privacy_detect_shown", false);
		return shouldShow;
	}
}
