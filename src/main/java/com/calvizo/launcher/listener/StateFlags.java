package com.calvizo.launcher.listener;

import android.content.SharedPreferences;
import android.support.annotation.IntDef;

import com.calvizo.framework.user.UserManager2;
import com.calvizo.launcher.data.UserInfo;
import com.calvizo.launcher.data.UserRoles;
import com.calvizo.launcher.ui.fortheditionguide.GuideType;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The home screen's guide state: which guide is showing, the steps the guides have finished, the
 * owner mode, the current page and whether the wallpaper is loaded. Finished steps are kept in
 * the launcher preferences as a bit mask, one bit per flag.
 */
public class StateFlags implements HomeSettings {

    public static final int NONE = 0;
    public static final int CREATE_ACCOUNT = 1;
    public static final int HOME_SETTING = 2;
    public static final int MESSAGE_BOX = 3;
    public static final int PRIVACY_DETECTION = 5;
    public static final int SCREEN_OFF = 6;
    public static final int GUEST_TIPS = 7;
    public static final int ALL_APPS_STYLE = 8;

    @IntDef({NONE, CREATE_ACCOUNT, HOME_SETTING, MESSAGE_BOX, PRIVACY_DETECTION, SCREEN_OFF,
            GUEST_TIPS, ALL_APPS_STYLE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Flag {
    }

    static final String KEY_FINISHED_STEPS = "launcher.guide_finished_steps";

    private final SharedPreferences preferences;
    private GuideType callback = GuideType.DEFAULT;
    private int state = NONE;
    private boolean ownerMode;
    private int currentPage;
    private int resumeFlags;
    private int authResult;
    private boolean wallpaperLoaded;
    private boolean finished;

    public StateFlags(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public synchronized void setCallback(GuideType callback) {
        this.callback = callback != null ? callback : GuideType.DEFAULT;
    }

    public synchronized void release() {
        callback = GuideType.DEFAULT;
        state = NONE;
    }

    public synchronized void setOwnerMode(boolean ownerMode) {
        this.ownerMode = ownerMode;
    }

    public synchronized boolean isOwnerMode() {
        return ownerMode;
    }

    /**
     * The owner mode follows the current user: on for the myself role only.
     */
    public void refresh(UserManager2 userManager) {
        UserInfo current = userManager.getCurrentUser();
        setOwnerMode(current != null && UserRoles.isMyself(current.role));
    }

    public synchronized boolean isShowing() {
        return state != NONE;
    }

    public synchronized void setState(@Flag int state) {
        this.state = state;
    }

    /**
     * Ends the guide that is showing without finishing it; the flag names why (6: the screen went
     * off).
     */
    public synchronized void hide(@Flag int reason) {
        state = NONE;
    }

    public synchronized void setCurrentPage(int page) {
        currentPage = page;
    }

    public synchronized int getCurrentPage() {
        return currentPage;
    }

    public synchronized void updateFlags(int flags) {
        resumeFlags = flags;
    }

    /**
     * 1 when the account guide's account was created, 2 when it was not.
     */
    public synchronized void onAuthResult(int result) {
        authResult = result;
        if (result == 1) {
            markFinished(CREATE_ACCOUNT);
        }
    }

    public synchronized void onWallpaperLoaded() {
        wallpaperLoaded = true;
    }

    public void onResume() {
        finished = false;
    }

    public synchronized void finish() {
        finished = true;
    }

    private void markFinished(int flag) {
        int steps = preferences.getInt(KEY_FINISHED_STEPS, 0);
        preferences.edit().putInt(KEY_FINISHED_STEPS, steps | (1 << flag)).apply();
    }

    @Override
    public synchronized void setStep(@Flag int step) {
        state = step;
    }

    /**
     * A guide's tips were removed: the step is finished, and the callback is told.
     */
    @Override
    public void onGuideFinished(@Flag int flag) {
        GuideType toNotify;
        synchronized (this) {
            markFinished(flag);
            if (state == flag) {
                state = NONE;
            }
            toNotify = callback;
        }
        toNotify.onTipsRemoved();
    }
}
