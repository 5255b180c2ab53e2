/*
 * Stand-in for Flurry Analytics' FlurryAgent. com.flurry.android:analytics could not be resolved
 * from Maven Central for this build, so this small replacement holds only the members the code
 * calls (WeatherCityActivity reports the located point). It keeps the last location it was given
 * and sends nothing anywhere.
 */
package com.flurry.android;

public final class FlurryAgent {
    private static boolean reportLocation;
    private static float latitude;
    private static float longitude;

    private FlurryAgent() {
    }

    public static void setReportLocation(boolean report) {
        reportLocation = report;
    }

    public static void setLocation(float lat, float lon) {
        if (reportLocation) {
            latitude = lat;
            longitude = lon;
        }
    }
}
