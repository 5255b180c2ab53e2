/*
 * Stand-in for the Audience Network SDK's NativeAdListener (see Ad.java).
 */
package com.facebook.ads;

public interface NativeAdListener extends AdListener {

    void onMediaDownloaded(Ad ad);
}
