/*
 * Shows or hides a lock-screen tip banner held in a SlideLayout and remembers in preferences
 * whether the user slid it away. updateNotification reads the stored dismissal flag: when it is
 * set, or forceHide is true, the banner is hidden and system notification 34 is cancelled;
 * otherwise the banner is shown closed with text chosen by fingerprint support. Sliding the layout
 * open stores the flag and hides the banner one second later, while sliding it closed cancels that
 * pending hide and clears the flag. setFingerprintHelper must be called before a call that reaches
 * the show branch, which dereferences the helper.
 */
package com.calvizo.launcher.ui.screenlock.view;

import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvizo.framework.analytics.CrashReporter;
import com.calvizo.launcher.R;
import com.calvizo.launcher.account.view.SlideLayout;
import com.calvizo.launcher.util.PreferenceUtils;
import com.calvizo.launcher.util.DateFormats;
import com.calvizo.launcher.util.ViewUtils;
import com.calvizo.launcher.widget.fingerprint.FingerprintController;

public class NotificationTipsController implements View.OnClickListener, SlideLayout.OnStateChangeListener {

	private Context context;

	private FingerprintController fingerprintHelper;
	private TextView contentView;
	private TextView timeView;
	private TextView titleView;
	private LockView lockView;
	private ViewGroup rootView;
	private View menuView;
	private SlideLayout slideLayout;
	/**
	 * Keeps the last scheduled delayed hide so onOpened and onClosed can remove it before it runs.
	 */
	private Runnable hideTask;

	public NotificationTipsController(LockView lockView, View view) {
		this.lockView = lockView;
		this.rootView = (ViewGroup) view;

		context = this.lockView.getContext();
		bindViews();
		bindListeners();
	}

	private void bindListeners() {
		// Only the first child of the slide layout gets the click listener.
		slideLayout.getChildAt(0).setOnClickListener(this);
		slideLayout.setOnStateChangeListener(this);
	}

	private void bindViews() {

		slideLayout = ((SlideLayout) this.rootView.findViewById(R.id.tips_mess_view));
		slideLayout.setFadeEnabled(true);

		timeView = ((TextView) this.rootView.findViewById(R.id.notify_time));
		// The time text is set once when views are bound and is not refreshed afterwards.
		timeView.setText(DateFormats.formatTime(System.currentTimeMillis(), "HH:mm"));
		titleView = ((TextView) slideLayout.findViewById(R.id.notify_title));
		contentView = ((TextView) slideLayout.findViewById(R.id.notify_content));
		menuView = (slideLayout.findViewById(R.id.tv_item_menu));
	}

	@Override
	public void onClick(View v) {
		lockView.resetGesture();
		PreferenceUtils.put(context, "key_lockview_notification_click", true);
		CrashReporter.getInstance(this.context);
		CrashReporter.logDebugInfo("lock_screen_notification_click");
	}

	public void setFingerprintHelper(FingerprintController fingerprintHelper) {
		this.fingerprintHelper = fingerprintHelper;
	}

	/**
	 * 更新通知
	 */
	public void updateNotification(boolean forceHide) {
		// Becomes true once onOpened has stored the dismissal flag, and a true value leads to the
		// hide branch.
		boolean needShow = (Boolean) PreferenceUtils.get(context, "key_lockview_notification_unshow", false);
		// The click flag is cleared on every update, so it only records clicks made since the last
		// update.
		PreferenceUtils.put(context, "key_lockview_notification_click", false);
		if (forceHide || needShow) {
			ViewUtils.hide(new View[]{slideLayout});

			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Cancels the system notification posted under id 34 along with hiding the banner.
			nm.cancel(34);
		} else {
			ViewUtils.show(slideLayout);
			CrashReporter.getInstance(this.context);
			CrashReporter.logDebugInfo("lock_screen_notification_display");
			// Resets the layout to its closed position so each new showing starts unslid.
			slideLayout.slideClose();

			boolean is = (Boolean) PreferenceUtils.get(context, "key_toggle_on", false);
			// The fingerprint wording is used only when the hardware is present, at least one
			// fingerprint is enrolled and the key_toggle_on preference is true; the title is the
			// same in both branches.
			if (this.fingerprintHelper.isHardwareAvailable() && this.fingerprintHelper.hasEnrolledFingerprints() && is) {
				titleView.setText(context.getString(R.string.close_system_lock));
				contentView.setText(context.getString(R.string.lock_notify_spourt_finger));
			} else {
				titleView.setText(context.getString(R.string.close_system_lock));
				contentView.setText(context.getString(R.string.lock_notify_no_finger));
			}
		}
	}

	@Override
	public void onOpened(SlideLayout layout) {
		// Half alpha marks the opened state until the delayed hide runs.
		this.slideLayout.setAlpha(0.5f);

		PreferenceUtils.put(context, "key_lockview_notification_unshow", true);
		// Removing the earlier task first keeps at most one hide pending when the layout is opened
		// repeatedly.
		slideLayout.removeCallbacks(hideTask);
		slideLayout.postDelayed(hideTask = new Runnable() {
			@Override
			public void run() {
				ViewUtils.hide(new View[]{slideLayout});
				CrashReporter.getInstance(NotificationTipsController.this.context);
				CrashReporter.logDebugInfo("lock_screen_notification_close");
			}
		}, 1000L);
	}

	@Override
	public void onClosed(SlideLayout paramSlideLayout) {
		// Restores full alpha, drops any pending hide and clears the flag so the next
		// updateNotification shows the banner again.
		this.slideLayout.setAlpha(1.0f);
		slideLayout.removeCallbacks(hideTask);
		PreferenceUtils.put(context, "key_lockview_notification_unshow", false);
	}

	@Override
	public void onTouchDown(SlideLayout paramSlideLayout) {

	}
}
