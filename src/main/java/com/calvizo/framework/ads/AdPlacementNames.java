package com.calvizo.framework.ads;

/**
 * The event names of the ad placements, for logging: the home ad carousel and the lock screen.
 */
public final class AdPlacementNames {

    /** The placement of the home screen's ad carousel (AdPagerAdapter). */
    public static final String HOME_PLACEMENT_ID = "YOUR_FB_PLACEMENT_ID";
    /** The placement of the lock screen's ad view (ScreenLockPresenter). */
    public static final String LOCK_PLACEMENT_ID = "YOUR_AD_PLACEMENT_ID";

    private AdPlacementNames() {
    }

    /**
     * @return the event prefix of the placement, or the id itself for one not known here
     */
    public static String getPlacementName(String placementId) {
        if (HOME_PLACEMENT_ID.equals(placementId)) {
            return "home_ad_";
        }
        if (LOCK_PLACEMENT_ID.equals(placementId)) {
            return "lock_screen_ad_";
        }
        return placementId + "_";
    }
}
