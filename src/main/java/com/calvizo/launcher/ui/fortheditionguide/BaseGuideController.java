/*
 * Drives one guide overlay and its tips bubble inside a shared container, with all view work done
 * in handleMessage on the main looper. The public scheduling and tips methods mostly just post
 * messages. The handler then adds or removes guideView, using the optional show and hide
 * animations, or adds, hides and removes the GuideTipsView. Subclasses supply guideView, stateFlag
 * and the tips text through getTipsMessage. Removing tips reports stateFlag to HomeSettings and
 * notifies the GuideType.
 */
package com.calvizo.launcher.ui.fortheditionguide;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.widget.TextView;

import com.calvizo.launcher.R;
import com.calvizo.launcher.account.util.ValueCallback;
import com.calvizo.launcher.activity.LauncherActivity;
import com.calvizo.launcher.listener.HomeSettings;
import com.calvizo.launcher.listener.StateFlags;
import com.calvizo.launcher.ui.InsettableFrameLayout;
import com.calvizo.launcher.ui.InsettableFrameLayout.InsetLayoutParams;
import com.calvizo.launcher.util.ConsolePrinter;
import com.calvizo.launcher.util.ViewUtils;

public class BaseGuideController implements Handler.Callback, GuideController {

	protected View guideView;
	protected @StateFlags.Flag
	int stateFlag = 0;
	protected GuideTipsView tipsView;

	/**
	 * Gives the container full-size inset params and falls back to HomeSettings.DEFAULT for null.
	 * guideView starts as an empty plain View, so hasView is true until a subclass replaces it.
	 */
	public BaseGuideController(LauncherActivity activity, InsettableFrameLayout layoutContainer,
	                           HomeSettings homeSettings) {
		super();

		this.activity = activity;
		this.appContext = activity.getApplicationContext();
		this.layoutContainer = layoutContainer;
		this.layoutContainer.setLayoutParams(new InsetLayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		this.homeSettings = homeSettings != null ? homeSettings : HomeSettings.DEFAULT;
		handler = new Handler(Looper.getMainLooper(), this);
		guideView = new View(appContext);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case MSG_SHOW_UP_NOW:
				ConsolePrinter.printObjects(logTag, "show up message received");
				// isViewShown needs both the container and the view shown, so a view already on
				// screen is not added twice.
				if ((guideView == null) || isViewShown()) {
					break;
				}

				// Removing first means addView never meets a view that still has a parent, which
				// Android rejects with an exception.
				ViewUtils.hideViews(guideView);
				layoutContainer.removeView(guideView);
				layoutContainer.addView(guideView,
						new InsetLayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.MATCH_PARENT));

				if (showAnimation != null) {
					ViewUtils.clearAnimation(guideView);
					ViewUtils.showView(guideView);
					guideView.setAnimation(showAnimation);
					showAnimation.start();
				} else {
					ViewUtils.showView(guideView);
				}
				break;
			case MSG_REMOVE_VIEW:
				ConsolePrinter.printObjects(logTag, "remove view message received");
				if (guideView == null) {
					break;
				}

				// With a hide animation, removal waits for onAnimationEnd; without one the view
				// goes at once.
				if (hideAnimation != null) {
					hideAnimation.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							removeShownView();
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}
					});
					ViewUtils.clearAnimation(guideView);
					guideView.setAnimation(hideAnimation);
					hideAnimation.start();
				} else {
					removeShownView();
				}
				break;
			case MSG_SHOW_TIPS:
				// tipsShown is set first; if the launcher is not resumed, the bubble is attached
				// but hidden until setTipsShown(true).
				tipsShown = true;
				showTipsView();
				if (!isActivityResumed()) {
					ViewUtils.hideViews(tipsView);
				}
				break;
			case MSG_REMOVE_TIPS:
				ConsolePrinter.printObjects(logTag, "remove tips view");
				// A close before the timed removal drops that removal, so it is reported once.
				handler.removeMessages(MSG_REMOVE_TIPS);
				layoutContainer.removeView(tipsView);
				tipsShown = false;
				// Runs for both the timed removal and a close tap; the GuideType hook runs after
				// the bubble is detached.
				homeSettings.onGuideFinished(stateFlag);
				guideType.onTipsRemoved();
				break;
			case MSG_HIDE_TIPS:
				tipsView.setVisibility(View.GONE);
				break;
			case MSG_SHOW_TIPS_VIEW:
				showTipsView();
				break;
		}
		// Returning false lets the Handler also call its own handleMessage, which does nothing in
		// the base class.
		return false;
	}

	protected void showTipsView() {
		tipsView.setVisibility(View.VISIBLE);
		if (tipsView.getParent() == null) {
			layoutContainer.addView(tipsView);
		}
		layoutContainer.bringChildToFront(tipsView);
	}

	private void removeShownView() {
		ConsolePrinter.printObjects(logTag, "remove shown up view");
		ViewUtils.hideViews(guideView);
		layoutContainer.removeView(guideView);
	}

	/**
	 * Either animation may be null, meaning no animation for that step; handleMessage reads these
	 * fields when each message runs.
	 */
	public void setAnimations(Animation showAnimation, Animation hideAnimation) {
		this.showAnimation = showAnimation;
		this.hideAnimation = hideAnimation;
	}

	public void showImmediately() {
		scheduleShow(0);
	}

	@Override
	public void scheduleShow(long delayMillis) {
		handler.sendEmptyMessageDelayed(MSG_SHOW_UP_NOW, delayMillis);
	}

	@Override
	public void cancelShow() {
		handler.removeMessages(MSG_SHOW_UP_NOW);
	}

	public void hideImmediately() {
		scheduleHide(0);
	}

	@Override
	public void scheduleHide(long delayMillis) {
		// The hide animation is attached now, but it only starts when MSG_REMOVE_VIEW is handled
		// after the delay.
		if (hideAnimation != null) {
			ViewUtils.clearAnimation(guideView);
			guideView.setAnimation(hideAnimation);
		}
		handler.sendEmptyMessageDelayed(MSG_REMOVE_VIEW, delayMillis);
	}

	public boolean isActivityResumed() {
		return activity.isLauncherResumed();
	}

	public String getTipsMessage() {
		return null;
	}

	@Override
	public void showTips() {
		showTipsMessageDefault(getTipsMessage());
	}

	/**
	 * Null or empty text shows nothing, and the base getTipsMessage returns null, so the base
	 * class shows no tips.
	 */
	public void showTipsMessageDefault(String tips) {
		if (!TextUtils.isEmpty(tips)) {
			showTipsMessage(tips, 500, 6000);
		}
	}

	public void showTipsMessage(String tips, long showDelay, long hideDelay) {
		displayTips(tips, showDelay, hideDelay);
	}

	@Override
	public void setTipsShown(boolean tipsShown) {
		handler.sendEmptyMessage(tipsShown ? MSG_SHOW_TIPS_VIEW : MSG_HIDE_TIPS);
	}

	@Override
	public boolean isTipsShowing() {
		// tipsShown is static, so this can be true for a controller whose own bubble is not up,
		// provided it has a tipsView.
		return tipsView != null && tipsShown;
	}

	@Override
	public boolean isTipsVisible() {
		return tipsView != null && tipsView.isShown();
	}

	@Override
	public void removeTips() {
		handler.sendEmptyMessage(MSG_REMOVE_TIPS);
	}

	@Override
	public boolean hasView() {
		return guideView != null;
	}

	@Override
	public void clearAll() {
		// Drops every pending message, including a timed tips removal, so no HomeSettings report
		// follows; an attached tips bubble stays.
		if (guideView != null) {
			layoutContainer.removeView(guideView);
		}
		handler.removeCallbacksAndMessages(null);
	}

	private void displayTips(final String tips, long showDelay, long hideDelay) {
		// Created once per controller and reused; each call replaces its close callback and text.
		if (tipsView == null) {
			tipsView = new GuideTipsView(activity);
		}

		tipsView.setCloseCallback(new GuideTipsCloseListener() {

			@Override
			public void onClose() {
				handler.sendEmptyMessage(MSG_REMOVE_TIPS);
			}
		});

		((TextView) tipsView.findViewById(R.id.tips_text)).setText(tips);
		// The text is set at once. Showing and removal are delayed.
		handler.sendEmptyMessageDelayed(MSG_SHOW_TIPS, showDelay);
		// The removal delay counts from now: with 500 and 6000 the bubble appears at 500 ms and is
		// removed at 6500 ms. A close tap posts MSG_REMOVE_TIPS at once.
		handler.sendEmptyMessageDelayed(MSG_REMOVE_TIPS, showDelay + hideDelay);
	}

	@Override
	public void removeView() {
		handler.sendEmptyMessage(MSG_REMOVE_VIEW);
	}

	@Override
	public boolean isViewShown() {
		return layoutContainer != null && layoutContainer.isShown()
				&& guideView != null && guideView.isShown();
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onAccountResult(boolean success) {
	}

	@Override
	public void setGuideType(GuideType type) {
		guideType = type == null ? GuideType.DEFAULT : type;
	}

	@Override
	public void setAccountCallback(ValueCallback accountCallback) {
		this.accountCallback = accountCallback == null ? ValueCallback.NO_OP
				: accountCallback;
	}

	@Override
	public GuideType getGuideType() {
		return guideType;
	}

	public void setHomeSettings(HomeSettings homeSettings) {
		this.homeSettings = homeSettings;
	}

	// handler message codes
	protected final int MSG_SHOW_UP_NOW = 487;
	protected final int MSG_REMOVE_VIEW = 486;
	protected final int MSG_SHOW_TIPS = 2;
	protected final int MSG_REMOVE_TIPS = 3;
	private final int MSG_HIDE_TIPS = 4;
	private final int MSG_SHOW_TIPS_VIEW = 5;
	// shared by all guide controllers
	protected static boolean tipsShown = false;

	protected Handler handler;
	protected LauncherActivity activity;
	protected Animation showAnimation;
	protected Animation hideAnimation;
	protected InsettableFrameLayout layoutContainer;
	protected Context appContext;
	protected HomeSettings homeSettings;
	protected final String logTag = getClass().getSimpleName();
	protected GuideType guideType = GuideType.DEFAULT;
	protected ValueCallback accountCallback = ValueCallback.NO_OP;
}
