/*
 * Stand-in for Flurry Analytics' FlurryAgent. com.flurry.android:analytics resolves from Maven
 * Central (12.1.0 to 13.1.0), but none of those versions has setLocation(float, float), which
 * WeatherCityActivity calls to report the located point; so this small replacement holds only the
 * members the code calls. It keeps the last location it was given and sends nothing anywhere.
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
