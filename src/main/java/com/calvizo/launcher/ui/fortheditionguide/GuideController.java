/*
 * Contract for a guide controller: scheduling its view, showing and removing tips, and wiring
 * account results and a GuideType, plus the queries of GuideStatus. EMPTY makes every method a
 * no-op, answers false to each query and DEFAULT from getGuideType, so callers can hold it instead
 * of null.
 */
package com.calvizo.launcher.ui.fortheditionguide;

import com.calvizo.launcher.account.util.ValueCallback;

public interface GuideController extends GuideStatus {

    void onResume();

    void setAccountCallback(ValueCallback accountCallback);

    void setGuideType(GuideType type);

    GuideType getGuideType();

    void onAccountResult(boolean success);

    /**
     * In BaseGuideController the delay is in milliseconds and goes to a Handler message.
     */
    void scheduleShow(long delay);

    void cancelShow();

    void scheduleHide(long delay);

    /**
     * In BaseGuideController this only toggles an existing bubble, without creating or removing
     * it.
     */
    void setTipsShown(boolean shown);

    void showTips();

    void removeView();

    GuideController EMPTY = new GuideController() {
        @Override
        public void scheduleShow(long delay) {

        }

        @Override
        public void cancelShow() {

        }

        @Override
        public void scheduleHide(long delay) {

        }

        @Override
        public void showTips() {

        }

        @Override
        public void setTipsShown(boolean shown) {

        }

        @Override
        public void removeView() {

        }

        @Override
        public GuideType getGuideType() {
            return GuideType.DEFAULT;
        }

        @Override
        public void onResume() {

        }

        @Override
        public void onAccountResult(boolean success) {

        }

        @Override
        public void setGuideType(GuideType type) {

        }

        @Override
        public void setAccountCallback(ValueCallback accountCallback) {

        }

        @Override
        public boolean isViewShown() {
            return false;
        }

        @Override
        public boolean isTipsShowing() {
            return false;
        }

        @Override
        public boolean isTipsVisible() {
            return false;
        }

        @Override
        public void removeTips() {

        }

        @Override
        public boolean hasView() {
            return false;
        }

        @Override
        public void clearAll() {

        }
    };
}
