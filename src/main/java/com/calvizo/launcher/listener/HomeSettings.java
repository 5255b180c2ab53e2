package com.calvizo.launcher.listener;

/**
 * Where the guides report their progress: the step a flow guide has reached, and the guide whose
 * tips were removed.
 */
public interface HomeSettings {

    void setStep(@StateFlags.Flag int step);

    void onGuideFinished(@StateFlags.Flag int flag);

    /**
     * No-op settings. Guides fall back to it when given null.
     */
    HomeSettings DEFAULT = new HomeSettings() {
        @Override
        public void setStep(int step) {
        }

        @Override
        public void onGuideFinished(int flag) {
        }
    };
}
