/*
 * Guides the user to make this launcher the default home. openDefaultLauncherSettings tries a
 * resolver launch, and when that throws it records the exception and calls showGuide. showGuide
 * opens the default-home settings, then uses the handler to show an inflated step-by-step popup
 * after 300 ms and fade it out at 2400 ms. The handler is where the popup is shown or hidden;
 * release and hideGuide just post its hide message.
 */
package com.calvizo.launcher.account.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvizo.framework.analytics.CrashReporter;
import com.calvizo.launcher.R;
import com.calvizo.launcher.account.util.setdefault.DefaultLauncherResolver;
import com.calvizo.launcher.account.util.setdefault.resolver.LauncherHelper;
import com.calvizo.launcher.ui.userguideanim.GuidePopupWindow;
import com.calvizo.launcher.util.DeviceInfo;

public class DefaultHomeGuide implements HomeGuideController {
	private Activity activity;
	private Context context;

	private GuidePopupWindow	guideAnimator;
	private LinearLayout guideLayout;

	private final int MSG_SHOW_GUIDE = 0;
	private final int MSG_HIDE_GUIDE = 1;
	private final int SHOW_DELAY_MS = 300;
	private final int HIDE_DELAY_MS = 2800;
	private final int FADE_DURATION_MS = 400;

	/**
	 * Filled once from the constructor by loadStepTexts. Index 0 holds the first-step text; index
	 * 1 holds one of two second-step strings, picked by a DeviceInfo check.
	 */
	private final String[] stepTexts = new String[2] ;

	public DefaultHomeGuide(Activity activity) {
		this.activity = activity;
		this.context = activity.getApplicationContext();
		init();
	}

	public void init() {
		loadStepTexts();
	}

	public boolean isGranted() {
		return LauncherDefaultUtils.isHomeDefaultByResolver(activity);
	}

	public boolean isSupported() {
		return LauncherDefaultUtils.isDefaultLauncher(activity);
	}

	public void openDefaultLauncherSettings() {
		// Falls back to the manual guide when the resolver can't be launched
		try {
			DefaultLauncherResolver.launchResolver(activity);
		} catch (Exception e) {
			CrashReporter.recordException(e);
			showGuide();
		}
	}

	public void hideGuide() {
		if (guideLayout != null) {
			handler.sendEmptyMessage(MSG_HIDE_GUIDE);
		}
	}

	/**
	 * Posts the hide message without checking guideLayout; the handler skips it when no layout has
	 * been inflated.
	 */
	@Override
	public void release() {
		handler.sendEmptyMessage(MSG_HIDE_GUIDE);
	}

	private void loadStepTexts() {
		guideAnimator = new GuidePopupWindow(context);

		stepTexts[0] = context.getString(R.string.guide_view_default_home_step_one);
		stepTexts[1] = context
				.getString(new DeviceInfo().isHuawei() ? R.string.set_default_home_guide_bubble_text_step_two_for_hua_wei
						: R.string.set_default_home_guide_bubble_text_step_two);
	}

	public void showGuide() {
		CrashReporter.getInstance(context);
		CrashReporter.logDebugInfo("jurisdiction_default_desktop");

		// The layout is inflated on the first call only, so later calls reuse the same views and
		// their alpha state.
		if (guideLayout == null) {
			guideLayout = new LinearLayout(context);
			LinearLayout.inflate(context, R.layout.permission_set_home_guide_view, guideLayout);
		}

		LauncherDefaultUtils.openDefaultHomeSettings(context);

		// Timeline from the call: settings open at 0 ms, the popup shows at 300 ms, the fade
		// starts at 2400 ms and ends near 2800 ms, then the popup is hidden.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				handler.sendEmptyMessage(MSG_SHOW_GUIDE);
			}
		}, SHOW_DELAY_MS);

		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				handler.sendEmptyMessage(MSG_HIDE_GUIDE);
			}
		}, 2400L);

	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_SHOW_GUIDE:
					if (guideLayout != null) {
						// When LauncherHelper.hasHomeSettings is true, the layout's own texts are
						// kept; otherwise both step labels are replaced with stepTexts.
						if (!LauncherHelper.hasHomeSettings(context)) {
							((TextView) guideLayout.findViewById(R.id.home_setting_first_step_description)).setText(stepTexts[0]);
							((TextView) guideLayout.findViewById(R.id.home_setting_second_step_description)).setText(stepTexts[1]);
						}

						guideAnimator.showWithTypeAndFlags(guideLayout, 0, 3);
					}
					break;

				case MSG_HIDE_GUIDE:
					if (guideLayout != null) {
						// Fades to 0.6 over 400 ms, hides the popup, and 200 ms later sets alpha
						// back to 1 so the next showing starts fully opaque.
						guideLayout.animate().alpha(0.6f).setDuration(FADE_DURATION_MS).withEndAction(new Runnable() {
							public void run() {
								guideAnimator.hide();

								guideLayout.postDelayed(new Runnable() {
									public void run() {
										guideLayout.animate().alpha(1f).setDuration(0).start();
									}
								}, 200);
							}
						}).start();
					}
					break;

				default:
					// no-op
					break;
			}
		}
	};
}
