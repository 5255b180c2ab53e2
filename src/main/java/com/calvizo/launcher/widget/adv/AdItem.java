/*
 * Ad event listener tied to one ad view. Load errors are passed on to an AdErrorListener. Clicks
 * are logged and reported under a placement name with "click" appended.
 */
package com.calvizo.launcher.widget.adv;

import com.calvizo.framework.ads.AdEventListener;
import com.calvizo.framework.ads.AdPlacementNames;
import com.calvizo.framework.ads.ui.AdViewBase;
import com.calvizo.framework.analytics.CrashReporter;
import com.calvizo.launcher.util.LogUtils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;

public class AdItem extends AdEventListener {

    private AdViewBase adView;
    private AdErrorListener listener;

    public AdItem(AdViewBase adView, AdErrorListener listener) {
        this.adView = adView;
        this.listener = listener;
    }

    public AdViewBase getAdView() {
        return adView;
    }

    @Override
    public void onError(AdError error) {
        super.onError(error);
        // The base handling runs before the error is forwarded, and the listener given to the
        // constructor must be non-null.
        listener.onAdError(error);
    }

    @Override
    public void onAdClicked(Ad adAction) {
        super.onAdClicked(adAction);
        LogUtils.debugWithTag("CustomAdListener", "onAdClicked :" + adAction.toString());
        // The instance is fetched with the ad view's context before the static logging call below.
        CrashReporter.getInstance(adView.getContext());
        CrashReporter.logDebugInfo(AdPlacementNames.getPlacementName("YOUR_FB_PLACEMENT_ID") + "click");
    }
}
