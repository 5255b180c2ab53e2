/*
 * Guides the user through granting notification-listener access. requestPermission opens the
 * system notification-listener settings unless the device is legacy. A scheduled ActivityWatcher
 * then posts MSG_SHOW or MSG_HIDE, and the handler shows or hides a floating guide. When the guide
 * finishes hiding, the popup switches to a replay view, and tapping it brings the guide back.
 * Connected and destroyed broadcasts arrive through NotificationServiceReceiver; each notifies the
 * optional state callback, and a connect can start the overlay service.
 */
package com.calvizo.launcher.account.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;

import com.calvizo.framework.analytics.CrashReporter;
import com.calvizo.framework.broadcast.NotificationServiceListener;
import com.calvizo.framework.broadcast.NotificationServiceReceiver;
import com.calvizo.launcher.R;
import com.calvizo.launcher.account.task.ActivityWatcher;
import com.calvizo.launcher.ui.userguideanim.GuideCallbacks.GuideDismissListener;
import com.calvizo.launcher.ui.userguideanim.GuideCallbacks.HideFinishedListener;
import com.calvizo.launcher.ui.userguideanim.GuidePopupWindow;
import com.calvizo.launcher.ui.userguideanim.PermissionSettingGuideView;
import com.calvizo.launcher.ui.userguideanim.ReplayView;
import com.calvizo.launcher.util.ConsolePrinter;
import com.calvizo.launcher.util.ContextUtil;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

@Deprecated
public class NotificationPermissionGuide implements NotificationServiceListener,
		PermissionGuideListener {

	private static final String TAG = NotificationPermissionGuide.class.getSimpleName();
	/**
	 * Can be null; updateState checks it before calling.
	 */
	private VoidCallback state;
	private Activity activity;
	private Context context;

	private ActivityWatcher watchTask;
	private ScheduledExecutorService scheduler;

	/**
	 * Gates the overlay service: it starts only when this is true and the service has just
	 * connected.
	 */
	protected boolean enabled = true;

	public ReplayView replayView;
	protected PermissionSettingGuideView settingGuideView;
	private GuidePopupWindow guideAnimator;
	private NotificationServiceReceiver notificationReceiver;

	private final int MSG_SHOW = 4;
	private final int MSG_HIDE = 5;

	public boolean isLegacyOs() {
		return LauncherDefaultUtils.isLegacyDevice();
	}

	public void requestPermission() {
		// On legacy devices only a log line is written and no settings screen opens.
		if (isLegacyOs()) {
			ConsolePrinter
					.printObjects(TAG, "below 18, do not have notification setting activity");
		} else {
			openNotificationSettings();
		}
	}

	public NotificationPermissionGuide(Activity activity) {
		this.activity = activity;
		this.context = activity.getApplicationContext();
		init();
	}

	public PermissionSettingGuideView createSettingGuideView(Context context) {
		return new PermissionSettingGuideView(context);
	}

	public void init() {
		createViews();
		registerReceiver();
	}

	public void requestHide() {
		if (guideAnimator != null) {
			handler.sendEmptyMessage(MSG_HIDE);
		}
	}

	/**
	 * Unregisters the receiver and clears the field, shuts down the scheduler, then drops every
	 * queued handler message and runnable.
	 */
	@Override
	public void release() {
		ContextUtil.unregisterReceiverQuietly(context, notificationReceiver);
		notificationReceiver = null;
		ContextUtil.shutdownQuietly(scheduler);

		handler.removeCallbacksAndMessages(null);

	}

	private void createViews() {
		settingGuideView = createSettingGuideView(context);
		guideAnimator = new GuidePopupWindow(context);

		replayView = new ReplayView(context);

		replayView.setReplayListener(new GuideDismissListener() {

			@Override
			public void onDismiss() {
				guideAnimator.hide();
			}
		});
		// Tapping the replay view brings the guide back with its state reset and its tip text set
		// again.
		replayView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (guideAnimator != null) {
					showGuide();
					guideAnimator.showWithTypeAndFlags(settingGuideView, 0, 2);
				}
			}
		});

		settingGuideView.setBackListener(new GuideDismissListener() {

			@Override
			public void onDismiss() {
				if (settingGuideView.isShown()) {
					settingGuideView.hideStopButton();
				}
			}
		});
		// When the guide finishes hiding, the popup shows the replay view in its place.
		settingGuideView.setFinishListener(new HideFinishedListener() {

			@Override
			public void onHideFinished() {
				guideAnimator.showWithTypeAndFlags(replayView, 0, 1);
			}
		});

		scheduler = Executors.newScheduledThreadPool(5);
	}

	private void hideGuide() {
		guideAnimator.hide();
	}

	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.calvizo.launcher.action.NOTIFICATION_SERVICE_CREATE");
		filter.addAction("com.calvizo.launcher.action.NOTIFICATION_SERVICE_CONNECTED");
		filter.addAction("com.calvizo.launcher.action.NOTIFICATION_SERVICE_DESTROY");
		filter.addCategory("com.calvizo.launcher.category.NOTIFICATION_SERVICE");

		notificationReceiver = new NotificationServiceReceiver(this);
		context.registerReceiver(notificationReceiver, filter);
	}

	@Override
	public void onServiceConnected() {
		updateState(true);
	}

	@Override
	public void onServiceDestroyed() {
		updateState(false);
	}

	/**
	 * The callback runs first. The overlay check runs for both connect and destroy, but only a
	 * connect can start the service.
	 */
	private void updateState(boolean enabled) {
		if (state != null) {
			state.onPermissionStateChanged();
		}

		startOverlayService(enabled);
	}

	/**
	 * reset runs before the text is set and the popup shown, on every MSG_SHOW.
	 */
	private void showGuide() {

		settingGuideView.reset();
		String tipText = context.getString(R.string.guide_view_notify_description);
		settingGuideView.setTipText(tipText);
		guideAnimator.showWithTypeAndFlags(settingGuideView, 0, 2);
	}

	private void openNotificationSettings() {

		CrashReporter.getInstance(context);
		CrashReporter.logDebugInfo("jurisdiction_always_notification");
		// NO_HISTORY and EXCLUDE_FROM_RECENTS keep the settings screen out of the back stack and
		// the recents list after the user leaves.
		final Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS)
				.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

		activity.startActivity(intent);

		// Polls whether the settings screen is in front to show or hide the guide
		watchTask = new ActivityWatcher(context, intent, new Runnable() {

			@Override
			public void run() {
				handler.sendEmptyMessage(MSG_SHOW);
			}
		}, new Runnable() {

			@Override
			public void run() {
				handler.sendEmptyMessage(MSG_HIDE);
			}
		});
		// The first check runs after 500 ms, then every 50 ms on the five-thread pool.
		watchTask.setFuture(scheduler.scheduleAtFixedRate(watchTask, 500, 50,
				TimeUnit.MILLISECONDS));

	}

	/**
	 * As a field initializer this exists before the constructor body calls init, and it handles
	 * messages on the Looper of the constructing thread. Codes other than MSG_SHOW and MSG_HIDE
	 * fall through the switch unhandled.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_SHOW:
					showGuide();
					break;
				case MSG_HIDE:
					hideGuide();
					break;
			}
		};
	};

	/**
	 * Example: with the field enabled true, a connect starts the service, targeted at this package
	 * and carrying action extra 3. A destroy passes false and starts nothing, and
	 * setEnabled(false) blocks both cases.
	 */
	private void startOverlayService(boolean enabled) {

		if (this.enabled && enabled) {
			Intent i = new Intent("com.calvizo.launcher.action.LAUNCHER_OVERLAY_SERVICE");
			i.addCategory("com.calvizo.launcher.category.APP_LAUNCHER");
			i.putExtra("action", 3);
			i.setPackage(activity.getPackageName());
			activity.startService(i);
		}
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

}
