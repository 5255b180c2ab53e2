/*
 * Guides the user through enabling this launcher's accessibility service. openSettings starts the
 * system accessibility settings and schedules an ActivityWatcher that runs every 50 ms after a 500
 * ms delay. Its two callbacks post MSG_ADD or MSG_REMOVE to the handler, which shows or hides a
 * floating guide. The popup alternates between settingGuideView and a small replayView: when the
 * guide finishes hiding, the replay view takes its place, and tapping the replay view shows the
 * guide again. Service connected and destroyed broadcasts arrive through AccessibilityReceiver,
 * notify the state callback and hide the guide.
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
import com.calvizo.framework.broadcast.AccessibilityListener;
import com.calvizo.framework.broadcast.AccessibilityReceiver;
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

public class AccessibilityPermissionGuide implements AccessibilityListener,
		PermissionGuide {

	private static final String TAG = AccessibilityPermissionGuide.class
			.getSimpleName();
	/**
	 * NO_OP default lets handleStateChange call onPermissionStateChanged without a null check.
	 */
	private VoidCallback state = VoidCallback.NO_OP;

	private Activity activity;
	private Context context;

	private ActivityWatcher watchTask;
	private ScheduledExecutorService scheduler;

	public ReplayView replayView;
	protected PermissionSettingGuideView settingGuideView;
	private GuidePopupWindow guideAnimator;

	private AccessibilityReceiver accessibilityReceiver;

	private final int MSG_ADD = 4;
	private final int MSG_REMOVE = 5;

	/**
	 * Views, receiver and strings use the application context; the activity itself is used only to
	 * start the settings screen.
	 */
	public AccessibilityPermissionGuide(Activity activity) {
		this.activity = activity;
		this.context = activity.getApplicationContext();
		init();
	}

	/**
	 * Public and overridable, so a subclass can supply its own PermissionSettingGuideView;
	 * createViews calls it once.
	 */
	public PermissionSettingGuideView createSettingGuideView(Context context) {
		return new PermissionSettingGuideView(context);
	}

	public void init() {
		createViews();
		registerReceiver();
	}

	public void requestHide() {
		if (guideAnimator != null) {
			handler.sendEmptyMessage(MSG_REMOVE);
		}
	}

	/**
	 * The receiver and scheduler are stopped first, then every queued handler message and runnable
	 * is dropped, and only then is the popup hidden. This way a MSG_ADD still waiting in the queue
	 * cannot reopen the popup afterwards.
	 */
	@Override
	public void release() {
		ContextUtil.unregisterReceiverQuietly(context, accessibilityReceiver);
		ContextUtil.shutdownQuietly(scheduler);

		handler.removeCallbacksAndMessages(null);
		hideGuide();
	}

	@Override
	public boolean isServiceEnabled() {
		return LauncherDefaultUtils.isAccessibilityServiceEnabled(context);
	}

	@Override
	public void openSettings() {
		CrashReporter.getInstance(context);
		CrashReporter.logDebugInfo("jurisdiction_open_accessibility");
		// NO_HISTORY and EXCLUDE_FROM_RECENTS keep the settings screen out of the back stack and
		// the recents list once the user leaves it.
		final Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)
				.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

		activity.startActivity(intent);

		// Polls whether the settings screen is in front to show or hide the guide
		watchTask = new ActivityWatcher(context, intent, new Runnable() {

			@Override
			public void run() {
				handler.sendEmptyMessage(MSG_ADD);
			}
		}, new Runnable() {

			@Override
			public void run() {
				handler.sendEmptyMessage(MSG_REMOVE);
			}
		});
		// The first check runs 500 ms after launch, then every 50 ms. The returned future is
		// stored on the watcher.
		watchTask.setFuture(scheduler.scheduleAtFixedRate(watchTask, 500, 50,
				TimeUnit.MILLISECONDS));

	}

	private void createViews() {
		settingGuideView = createSettingGuideView(context);
		guideAnimator = new GuidePopupWindow(context);

		replayView = new ReplayView(context);

		// Dismissing the replay view closes the whole popup rather than returning to the guide.
		replayView.setReplayListener(new GuideDismissListener() {

			@Override
			public void onDismiss() {
				guideAnimator.hide();
			}
		});

		String tipText = context.getString(R.string.guide_view_assist_description);
		settingGuideView.setTipText(tipText);


		replayView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (guideAnimator != null) {
					showGuide();
				}
			}
		});

		// Back only hides the stop button while the guide is on screen; it leaves the popup open.
		settingGuideView.setBackListener(new GuideDismissListener() {

			@Override
			public void onDismiss() {
				if (settingGuideView.isShown()) {
					settingGuideView.hideStopButton();
				}
			}
		});

		// When the guide's hide animation ends, the same popup switches to the small replay view.
		settingGuideView.setFinishListener(new HideFinishedListener() {

			@Override
			public void onHideFinished() {
				guideAnimator.showWithTypeAndFlags(replayView, 0, 1);
			}
		});

		// Five threads serve the watcher; each openSettings call schedules one periodic task.
		scheduler = Executors.newScheduledThreadPool(5);
	}

	private void hideGuide() {
		guideAnimator.hide();
	}

	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.calvizo.launcher.action.ACCESSIBILITY_SERVICE_CREATE");
		filter.addAction("com.calvizo.launcher.action.ACCESSIBILITY_SERVICE_DESTROY");
		filter.addAction("com.calvizo.launcher.action.ACCESSIBILITY_SERVICE_CONNECTED");
		filter.addCategory("com.calvizo.launcher.category.ACCESSIBILITY_SERVICE");

		accessibilityReceiver = new AccessibilityReceiver(this);
		context.registerReceiver(accessibilityReceiver, filter);
	}

	@Override
	public void onServiceConnected() {
		handleStateChange(true);
	}

	@Override
	public void onServiceDestroyed() {
		handleStateChange(false);
	}

	@Override
	public void onServiceCreated() {
		// no-op
	}

	/**
	 * The callback is told first, then the guide is hidden. Both service-connected and
	 * service-destroyed take this path, so the guide closes whichever way the state changes.
	 */
	private void handleStateChange(boolean enabled) {
		state.onPermissionStateChanged();

		requestHide();

		onStateUpdated(enabled);
	}

	private void onStateUpdated(boolean enabled) {

	}

	private void showGuide() {
		settingGuideView.show();
		guideAnimator.showWithTypeAndFlags(settingGuideView, 0, 2);
	}

	/**
	 * As a field initializer this runs before the constructor body calls init. The no-argument
	 * Handler binds to the Looper of the constructing thread, so showGuide and hideGuide run there
	 * even when the watcher posts from a pool thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_ADD:
				ConsolePrinter.printObjects(TAG, "handler", "add");
				showGuide();
				break;
			case MSG_REMOVE:
				ConsolePrinter.printObjects(TAG, "handler", "remove");
				hideGuide();
				break;
			default:
				break;
			}
		};
	};
}
