/*
 * Callback through which an ad item reports a load error to its owner.
 */
package com.calvizo.launcher.widget.adv;

import com.facebook.ads.AdError;

/**
 * 广告错误监听
 */

public interface AdErrorListener {

    void onAdError(AdError adError);
}
