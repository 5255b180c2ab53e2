/*
 * Steps through a fixed sequence of space-switching guide tips, one per call to advance. initState
 * stores the sequence under keys 0 to n-1 and points currentState at the first entry. Each
 * accepted request moves currentState one place on. If the activity is alive and the request
 * animates, the request's tip is shown through GuideTipsPopup a second later and the state is
 * passed to the callback. Past the last entry currentState is UNDEFINED and advance does nothing.
 * The activity is held weakly, and restoreState keeps progress across activity restarts.
 */
package com.calvizo.launcher.widget;

import android.app.Activity;
import android.util.SparseArray;

import com.calvizo.framework.analytics.CrashReporter;
import com.calvizo.launcher.R;
import com.calvizo.launcher.activity.LauncherActivity;
import com.calvizo.launcher.activity.media.ResultCallback;
import com.calvizo.launcher.util.LogUtils;

import java.lang.ref.WeakReference;

/**
 * 按顺序显示私密空间引导提示
 */
public class PrivateSpaceSwitcher {

    public enum SwitchState {
        DEFAULT_FIRST_TO_SECOND,
        DEFAULT_SECOND_DISPALY,
        DEFAULT_FIRST_BACK_DISPLAY,
        FIRST_TO_SECOND,
        SECOND_DISPALY,
        FIRST_BACK_DISPLAY,
        UNDEFINED
    }

    public static class StateRequest {
        SwitchState state;
        boolean animate;

        public StateRequest(SwitchState state, boolean animate) {
            this.state = state;
            this.animate = animate;
        }
    }

    // singleton design
    private static PrivateSpaceSwitcher instance;

    private WeakReference<Activity> activityRef;

    private SwitchState currentState;

    // the array of commands to process
    private final SparseArray<SwitchState> stateArray = new SparseArray<SwitchState>();

    public static PrivateSpaceSwitcher getInstance() {
        if (instance == null) {
            instance = new PrivateSpaceSwitcher();
        }
        return instance;
    }

    private PrivateSpaceSwitcher() {
    }

    public void initState(Activity activity, SwitchState[] commandsArray) {
        LogUtils.debug("-->enter");
        activityRef = new WeakReference<Activity>(activity);
        stateArray.clear();
        for (int i = 0; i < commandsArray.length; i++) {
            stateArray.put(i, commandsArray[i]);
        }
        currentState = stateArray.get(0);
    }

    public void restoreState(LauncherActivity activity, SwitchState[] commandsArray) {
        // Without a reference (first use, or after clearActivity) the sequence starts over;
        // otherwise only the activity is swapped and progress is kept.
        if (activityRef == null) {
            initState(activity, commandsArray);
        } else {
            activityRef = new WeakReference<Activity>(activity);
        }
        // After the sequence ended, currentState is UNDEFINED, which is normally not in the array,
        // so the index is -1 and only debug info is logged.
        int index = stateArray.indexOfValue(currentState);
        if (index < 0) {
            CrashReporter.logDebugInfo("mCurState ：" + currentState + "，mCommandArray : " + stateArray.toString());
        } else {
            // Entries from the current position on take the new array's values at the same
            // positions, and earlier entries are kept.
            for (int i = index; i < commandsArray.length; i++) {
                stateArray.put(i, commandsArray[i]);
            }
            currentState = stateArray.get(index);
        }
    }

    // advances from the current state to the next
    public void advance(final ResultCallback<SwitchState> callback) {
        if (activityRef != null && activityRef.get() != null) {
            if (currentState != SwitchState.UNDEFINED) {
                runTransition(new StateRequest(currentState, true), callback);
            }
        }
    }

    // runs a transition request
    public void runTransition(StateRequest request, final ResultCallback callback) {
        final SwitchState state = request.state;

        // A refused request, such as a state earlier than the current one, shows nothing and keeps
        // the activity.
        if (advance(state)) {
            // this is our command to process, so see if we should
            if (activityRef.get() != null &&
                    request.animate && state != SwitchState.UNDEFINED) {

                LogUtils.debug("curState:" + currentState + " running!");

                String showString = null;

                switch (state) {
                    case DEFAULT_FIRST_TO_SECOND:
                        showString = activityRef.get().getResources().getString(R.string.default_to_public_space);
                        break;
                    case DEFAULT_SECOND_DISPALY:
                        showString = activityRef.get().getResources().getString(R.string.default_to_private_space);
                        break;
                    case DEFAULT_FIRST_BACK_DISPLAY:
                        showString = activityRef.get().getResources().getString(R.string.default_show_hide_apps);
                        break;
                    case FIRST_TO_SECOND:
                        showString = activityRef.get().getResources().getString(R.string.swith_to_public_space);
                        break;
                    case SECOND_DISPALY:
                        showString = activityRef.get().getResources().getString(R.string.see_disappeared);
                        break;
                    case FIRST_BACK_DISPLAY:
                        showString = activityRef.get().getResources().getString(R.string.swith_to_private_space);
                        break;
                    default:
                        break;
                }
                final String text = showString;
                ((LauncherActivity) activityRef.get()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        GuideTipsPopup.show(activityRef.get(), text, 2).startShow();
                        callback.onResult(state);
                    }
                }, 1000L);
            } else {
                //then we can clear the activity
                clearActivity();
            }
        }
    }

    // clears the activity reference
    private void clearActivity() {
        LogUtils.debug("-->enter");
        activityRef = null;
    }

    // runs the next command if it is time
    private boolean advance(SwitchState state) {
        // Accepts a state at or after the current one and moves currentState to the next entry, or
        // to UNDEFINED past the end. With [A, B, C] and currentState A, a request for A sets B; a
        // request for C is also accepted but still only sets B. A state not in the array has index
        // -1 and is refused. A state listed twice is found at its first position.
        boolean ret = false;
        if (currentState != SwitchState.UNDEFINED) {
            int advanceIndex = stateArray.indexOfValue(state);
            int curIndex = stateArray.indexOfValue(currentState);
            if (advanceIndex >= curIndex) {
                // Set the next command
                currentState = stateArray.get(curIndex + 1, SwitchState.UNDEFINED);
                ret = true;
            }
        }
        return ret;

    }
}
