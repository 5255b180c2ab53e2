/*
 * Runs a multi-step guide that asks the user to make this launcher the default home, and stores
 * its progress as an int under "launcher.first_launch" so the flow resumes on a later launch.
 * showImmediately or scheduleShow reads that state and logs an event. When jurisdiction reports
 * granted it either ends the flow or shows the result; otherwise createViewForState builds the
 * first or re-tip view and msgShowUp is posted. Button clicks and back presses move the state
 * through setFlowState and post msgHideAll, and a success or failure tip is shown through
 * msgShowTips. Closing the tip posts msgRemoveTips, then msgAffairsDone, which reports stateFlag
 * to homeSettings.
 */
package com.calvizo.launcher.ui.fortheditionguide;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.calvizo.framework.analytics.CrashReporter;
import com.calvizo.launcher.R;
import com.calvizo.launcher.account.util.DefaultHomeGuide;
import com.calvizo.launcher.activity.LauncherActivity;
import com.calvizo.launcher.listener.HomeSettings;
import com.calvizo.launcher.ui.InsettableFrameLayout;
import com.calvizo.launcher.util.ConsolePrinter;
import com.calvizo.launcher.util.ViewAnimations;
import com.calvizo.launcher.util.ViewUtils;

public class HomeSettingFlowGuide extends BaseGuideController {

	private final String tag = HomeSettingFlowGuide.class.getSimpleName();

	private Handler flowHandler;

	private final int msgShowUp = 0x1e7;
	private final int msgHideAll = 0x1e6;

	private final int msgShowTips = 2;
	private final int msgRemoveTips = 3;
	private final int msgAffairsDone = 4;
	private final int msgStageOneDone = 5;
	private final int msgHideTips = 6;
	private final int msgShowTipsVisible = 7;

	protected final long zeroDelay = 0;
	/**
	 * showDelay is both the delay before msgShowUp and the fade switch: msgShowUp fades the view
	 * in only while it is nonzero, then resets it to 0.
	 */
	protected long showDelay = zeroDelay;
	protected final long shortDelay = 1;
	protected final long tipsDelay = 500;

	protected final long animDelay = 200;

	/**
	 * Mirrors the int stored under "launcher.first_launch", and setFlowState writes both. Value 6
	 * ends the flow: showAppropriateGuide returns at once and hasView reports false. It is
	 * volatile because the background runnable in removeView reads it.
	 */
	protected volatile int flowState;
	/**
	 * Static, so every instance in the process shares it. msgShowTips sets it and msgRemoveTips
	 * clears it.
	 */
	protected static boolean resultTipsShown = false;

	protected InsettableFrameLayout container;
	protected DefaultHomeGuide jurisdiction;
	protected HomeSettingFirstGuideView firstGuideView;
	protected HomeSettingReTipGuideView reTipGuideView;
	protected View currentGuideView;
	protected GuideTipsView resultTipsView;
	/**
	 * Indexed by showTipsText: 0 selects the success hint and 1 the failure hint.
	 */
	private int[] tipTextIds = new int[] {
			R.string.set_default_home_guide_set_compete_result_ok_hint,
			R.string.set_default_home_guide_set_compete_result_fail_hint };
	protected LauncherActivity launcherActivity;
	protected SharedPreferences prefs;

	public HomeSettingFlowGuide(LauncherActivity host,
			InsettableFrameLayout group, HomeSettings settings) {
		super(host, group, settings);
		launcherActivity = host;
		prefs = host.getPreferences();
		container = group;
		container.setLayoutParams(new InsettableFrameLayout.InsetLayoutParams(
				InsettableFrameLayout.LayoutParams.MATCH_PARENT,
				InsettableFrameLayout.LayoutParams.MATCH_PARENT));

		jurisdiction = new DefaultHomeGuide(launcherActivity);
		resultTipsView = new GuideTipsView(launcherActivity);
		// All view changes run on the main thread through this handler, and its delayed messages
		// set the timing of the show and tip steps.
		flowHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case msgShowUp:
					ConsolePrinter.printObjects(tag, "show up");
					// Attaches only a view whose own visibility is VISIBLE but which is not yet on
					// screen. Removing it before addView matters because addView throws if the
					// child already has a parent.
					if (currentGuideView != null
							&& currentGuideView.getVisibility() == View.VISIBLE
							&& !isViewShown()) {
						ViewUtils.showView(currentGuideView);
						container.removeView(currentGuideView);
						container.addView(
								currentGuideView,
								new InsettableFrameLayout.InsetLayoutParams(
										InsettableFrameLayout.LayoutParams.MATCH_PARENT,
										InsettableFrameLayout.LayoutParams.MATCH_PARENT));
						if (showDelay != 0)
							ViewAnimations.fadeIn(currentGuideView, animDelay, null);
					}
					showDelay = 0;
					break;
				case msgShowTips:
					resultTipsShown = true;
					showTipsView();
					// If the activity is paused when the 500 ms delay ends, the tip is attached
					// and flagged but hidden, so setTipsShown(true) can reveal it later.
					if (!isActivityResumed()) {
						ViewUtils.hideViews(resultTipsView);
					}
					break;
				case msgHideTips:
					resultTipsView.setVisibility(View.GONE);
					break;
				case msgShowTipsVisible:
					showTipsView();
					break;
				case msgRemoveTips:
					ConsolePrinter.printObjects(tag, "remove tips view");
					container.removeView(resultTipsView);
					resultTipsShown = false;
					// Completion is posted as its own message, so it runs after this removal has
					// returned.
					flowHandler.sendEmptyMessage(msgAffairsDone);
					break;
				case msgAffairsDone:
					ConsolePrinter.printObjects(tag, "all affairs done");
					homeSettings.setStep(stateFlag);
					// Reported like MSG_REMOVE_TIPS in the base controller.
					homeSettings.onGuideFinished(stateFlag);
					break;
				case msgStageOneDone:
					ConsolePrinter.printObjects(tag,
							"stage 1 all done affairs");
					removeGuideView();
					break;
				case msgHideAll:
					ConsolePrinter.printObjects(tag, "remove view");
					ViewUtils.hideViews(currentGuideView);
					container.removeView(currentGuideView);
					break;
				}
			}

			// The tip is added only when it has no parent, so repeated show messages never add it
			// twice. It is always raised above the guide views.
			private void showTipsView() {
				resultTipsView.setVisibility(View.VISIBLE);
				if (resultTipsView.getParent() == null)
					container.addView(resultTipsView);
				container.bringChildToFront(resultTipsView);
			}
		};
		initFlow();
		// stateFlag is the value msgAffairsDone passes to homeSettings.setStep and
		// onGuideFinished.
		stateFlag = 2;
	}

	private void dismissGuide() {
		removeGuideView();
	}

	/**
	 * <ol>
	 * <li>is first run, switch state</li>
	 * <li>is second run, switch state</li>
	 * <li>if both have shown, then do nothing</li>
	 * </ol>
	 * 
	 */
	private View createViewForState(int state) {
		View guideView = null;
		switch (state) {
		case 0:
			// A 1 ms delay shows the first guide almost at once, with a fade because the delay is
			// nonzero.
			showDelay = shortDelay;
			guideView = getFirstGuideView();
			break;
		case 3:
			// Nothing is shown when jurisdiction already reports granted. Otherwise the re-tip
			// view comes after 500 ms, or no view at all if it was clicked before.
			if (removeShownView()) {
			} else {
				CrashReporter.getInstance(launcherActivity);
				CrashReporter.logDebugInfo("jurisdiction_rth_show_up");
				showDelay = tipsDelay;
				if (!isReTipClicked())
					guideView = getReTipGuideView();
			}
			break;
		// States 4 and 5 both move to 103 and return no view. State 4 shows the success tip only
		// when granted, and state 5 always shows the failure tip.
		case 4:
			setFlowState(103);
			showCompetitionResult(removeShownView());
			break;
		case 5:
			setFlowState(103);
			showCompetitionResult(false);
			break;
		}
		return guideView;
	}

	private View getFirstGuideView() {
		if (firstGuideView == null) {
			firstGuideView = new HomeSettingFirstGuideView(launcherActivity);
			firstGuideView.setClickCallback(new GuideClickListener() {
				@Override
				public void onPrimaryClick() {
					// State 3 is stored before settings open, so the next showAppropriateGuide
					// shows the re-tip view.
					setFlowState(3);
					jurisdiction.openDefaultLauncherSettings();

					CrashReporter.getInstance(launcherActivity);
					CrashReporter.logDebugInfo("jurisdiction_first_home");

					requestRemoveView();
				}

				@Override
				public void onSecondaryClick() {
					// nothing
				}
			});
		}
		return firstGuideView;
	}

	private View getReTipGuideView() {
		if (reTipGuideView == null) {
			reTipGuideView = new HomeSettingReTipGuideView(launcherActivity);
			reTipGuideView.setClickCallback(new GuideClickListener() {
				@Override
				public void onPrimaryClick() {
					setFlowState(4);
					jurisdiction.showGuide();

					CrashReporter.getInstance(launcherActivity);
					CrashReporter.logDebugInfo(
							isCurrentHome() ? "jurisdiction_yes_desktop"
									: "jurisdiction_yes_unset_desktop");

					requestRemoveView();
					markReTipClicked();
				}

				@Override
				public void onSecondaryClick() {
					setFlowState(5);
					removeGuideView();
					// flowState is now 5, which showAppropriateGuide skips, so this call is what
					// shows the failure tip.
					createViewForState(flowState);

					CrashReporter.getInstance(launcherActivity);
					CrashReporter.logDebugInfo(
							isCurrentHome() ? "jurisdiction_later_desktop"
									: "jurisdiction_later_unset_desktop");

					requestRemoveView();
				}
			});
		}
		return reTipGuideView;
	}

	private boolean isReTipClicked() {
		return prefs.getBoolean(
				"launcher.first_launch_create_re_tip_home_guide_clicked",
				false);
	}

	/**
	 * The key is written from a background runnable, so isReTipClicked can still read false until
	 * that runnable has run.
	 */
	private void markReTipClicked() {
		launcherActivity.runInBackground(new Runnable() {
			@Override
			public void run() {
				prefs.edit()
						.putBoolean(
								"launcher.first_launch_create_re_tip_home_guide_clicked",
								true).apply();
			}
		});
	}

	private void removeGuideView() {
		container.removeView(currentGuideView);
	}

	private void showCompetitionResult(boolean success) {
		showTipsText(success ? 0 : 1);
	}

	/**
	 * index must be 0 or 1 to fit tipTextIds. The tip appears tipsDelay (500 ms) later, and only
	 * success (0) moves the flow to 6.
	 */
	private void showTipsText(final int index) {
		removeGuideView();

		// Skips if a tip is already up. resultTipsShown only becomes true when msgShowTips runs 500 ms
		// later.
		if (!resultTipsShown) {
			resultTipsView.setCloseCallback(new GuideTipsCloseListener() {
				@Override
				public void onClose() {
					flowHandler.sendEmptyMessage(msgRemoveTips);
				}
			});

			TextView text = (TextView) resultTipsView.findViewById(R.id.tips_text);
			text.setText(launcherActivity.getString(tipTextIds[index]));

			flowHandler.sendEmptyMessageDelayed(msgShowTips, tipsDelay);
			if (index == 0)
				setFlowState(6);
		}
	}

	private void requestRemoveView() {
		flowHandler.sendEmptyMessage(msgHideAll);
	}

	@Override
	public void scheduleShow(long time) {
		// For states 0 and 3, the only states that post a view, createViewForState overwrites this
		// delay with 1 or 500.
		showDelay = time;
		showImmediately();
	}

	@Override
	public void showImmediately() {
		showAppropriateGuide();
	}

	@Override
	public void hideImmediately() {
		if (currentGuideView != null)
			requestRemoveView();
	}

	@Override
	public void setTipsShown(boolean shown) {
		// This only toggles visibility; showTipsView attaches the tip first if it has no parent.
		flowHandler.sendEmptyMessage(shown ? msgShowTipsVisible : msgHideTips);
	}

	@Override
	public boolean isTipsShowing() {
		// Uses the static flag, so it stays true from msgShowTips until msgRemoveTips even while
		// the tip is hidden. isTipsVisible checks the real on-screen state instead.
		return resultTipsView != null && resultTipsShown;
	}

	@Override
	public boolean isTipsVisible() {
		return resultTipsView != null && resultTipsView.isShown();
	}

	@Override
	public void removeTips() {
		if (isTipsShowing())
			flowHandler.sendEmptyMessage(msgRemoveTips);
	}

	@Override
	public void onResume() {
		jurisdiction.hideGuide();
	}

	private void showAppropriateGuide() {
		int control = prefs.getInt("launcher.first_launch", 0);
		ConsolePrinter.printObjects(tag, "control=" + control);

		if (control == 6) {
			// no more
			return;
		}

		reportFlowEvent(control);

		// When granted, state 0 ends with no tip, and any state other than 3 or 4 shows the
		// success tip and ends. States 3 and 4 go on so createViewForState handles them.
		if (jurisdiction.isGranted()) {
			if (control == 0) {
				setFlowState(6);
				return;
			} else if (control != 3 && control != 4) {
				showCompetitionResult(true);
				setFlowState(6);
				return;
			}
		}

		// Example: control 3, not granted, re-tip not clicked. The log is fhr_current or
		// fhr_unset, createViewForState returns the re-tip view with showDelay 500, and msgShowUp
		// runs 500 ms later with a 200 ms fade.
		if (control != 102 && control != 103 && control != 5) {
			currentGuideView = createViewForState(control);
			if (currentGuideView != null)
				flowHandler.sendEmptyMessageDelayed(msgShowUp,
						showDelay);
		}
	}

	/**
	 * Logs only for states 3 and 4, picking the event by the granted check first and isCurrentHome
	 * second.
	 */
	private void reportFlowEvent(int control) {
		if (control == 3) {
			if (removeShownView()) {
				CrashReporter.getInstance(launcherActivity);
				CrashReporter.logDebugInfo("jurisdiction_fhr_default");
			} else if (isCurrentHome()) {
				CrashReporter.getInstance(launcherActivity);
				CrashReporter.logDebugInfo("jurisdiction_fhr_current");
			} else {
				CrashReporter.getInstance(launcherActivity);
				CrashReporter.logDebugInfo("jurisdiction_fhr_unset");
			}
		} else if (control == 4) {
			if (removeShownView()) {
				CrashReporter.getInstance(launcherActivity);
				CrashReporter.logDebugInfo("jurisdiction_rthr_default");
			} else if (isCurrentHome()) {
				CrashReporter.getInstance(launcherActivity);
				CrashReporter.logDebugInfo("jurisdiction_rthr_current");
			} else {
				CrashReporter.getInstance(launcherActivity);
				CrashReporter.logDebugInfo("jurisdiction_rthr_unset");
			}
		}
	}

	public boolean removeShownView() {
		return jurisdiction.isGranted();
	}

	public boolean isCurrentHome() {
		return jurisdiction.isSupported();
	}

	private void setFlowState(int s) {
		ConsolePrinter.printObjects("flow control", (Object) s);
		flowState = s;
		// apply() updates the in-memory preferences at once and writes to disk asynchronously, so
		// a later prefs.getInt in this process already sees s.
		prefs.edit().putInt("launcher.first_launch", s).apply();
	}

	@Override
	public boolean hasView() {
		return flowState != 6;
	}

	@Override
	public boolean isViewShown() {
		return currentGuideView != null && currentGuideView.isShown();
	}

	@Override
	public void clearAll() {
		ConsolePrinter.printObjects(tag, "onDisarm");

		// An unfinished flow is reset to 0 so it starts over, while a finished flow (6) keeps its
		// state.
		if (flowState != 6) {
			setFlowState(0);
		}

		if (jurisdiction != null) {
			jurisdiction.release();
			jurisdiction = null;
			dismissGuide();
		}

		currentGuideView = null;
	}

	@Override
	public void removeView() {
		ConsolePrinter.printObjects(tag, "back pressed");
		// A back press while the re-tip view is up counts as a re-tip click. Then 0 becomes 102, 3
		// becomes 103, and the failure tip is shown.
		if (reTipGuideView != null && reTipGuideView.isShown())
			markReTipClicked();
		flowHandler.sendEmptyMessage(msgHideAll);
		if (flowState == 0) {
			setFlowState(102);
		} else if (flowState == 3) {
			setFlowState(103);
		}

		showCompetitionResult(false);

		// The runnable reads flowState when it runs, so it stores the state as it is at that
		// moment.
		launcherActivity.runInBackground(new Runnable() {
			@Override
			public void run() {
				prefs.edit()
						.putInt("launcher.first_launch_back_pressed",
								flowState).apply();
			}
		});
	}

	protected void initFlow() {
		// When already granted, the stored state is loaded as it is.
		flowState = prefs.getInt("launcher.first_launch", 0);
		// Without grant, any stored progress, 6 included, is reset to 0.
		if (!jurisdiction.isGranted())
			setFlowState(0);
	}
}
