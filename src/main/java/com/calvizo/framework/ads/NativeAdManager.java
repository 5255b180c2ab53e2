/*
 * Makes one NativeAd per load call for the view's context and placement, attaches a listener, then
 * starts loading. After that, only the listener's callbacks touch the view and the optional event
 * listener.
 */
package com.calvizo.framework.ads;

import com.calvizo.framework.ads.ui.AdViewBase;
import com.calvizo.framework.analytics.CrashReporter;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;

/**
 * Loads native ads into ad views: the view is filled when the ad arrives; errors and clicks go
 * to the event listener, if any.
 */
public class NativeAdManager {

    public void loadNativeAd(CrashReporter reporter, String placementId, final AdViewBase adView,
                             final AdEventListener listener) {
        final NativeAd nativeAd = new NativeAd(adView.getContext(), placementId);
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError error) {
                // The error code becomes part of the event name, for example native_ad_error_1001.
                // The event goes to the crash log and to the usage events.
                CrashReporter.logDebugInfo("native_ad_error_" + error.getErrorCode());
                if (listener != null) {
                    listener.onError(error);
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // The view is filled first; then the ad is registered for interaction on it, with
                // the views it names as clickable.
                adView.bindNativeAd(nativeAd);
                nativeAd.registerViewForInteraction(adView, adView.getClickableViews());
            }

            @Override
            public void onAdClicked(Ad ad) {
                if (listener != null) {
                    listener.onAdClicked(ad);
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        nativeAd.loadAd();
    }
}
