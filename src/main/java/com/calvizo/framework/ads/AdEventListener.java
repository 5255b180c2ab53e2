package com.calvizo.framework.ads;

import com.calvizo.launcher.util.LogUtils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;

/**
 * Told of one native ad's events; the base only logs them.
 */
public class AdEventListener {

    public void onError(AdError error) {
        LogUtils.debugWithTag("AdEventListener", "onError " + error.getErrorCode() + " " + error.getErrorMessage());
    }

    public void onAdClicked(Ad ad) {
        LogUtils.debugWithTag("AdEventListener", "onAdClicked");
    }
}
