/*
 * Stand-in for the Audience Network SDK (com.facebook.android:audience-network-sdk), called members
 * only, under the 4.x API that the code is written against (NativeAd.Image, getAdIcon,
 * downloadAndDisplayImage, MediaView.setNativeAd). The served SDK does not load under Robolectric:
 * its classes carry no stack map frames, which the Java 17 verifier rejects, and once those are
 * instrumented it binds its ads process at the first request and fails on the empty binder. So
 * this replacement answers every ad request the way the SDK does with no network to reach: with
 * its no-fill error, on the main thread.
 */
package com.facebook.ads;

public interface Ad {
}
