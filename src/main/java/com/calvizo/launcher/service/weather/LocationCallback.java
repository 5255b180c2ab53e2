package com.calvizo.launcher.service.weather;

import android.location.Location;

/**
 * Implemented by the weather views and screens. onLocationChanged gets a location fix;
 * onLocationFailed asks for the stored city's weather again; reset redraws the time and date.
 */
public interface LocationCallback {
    void onLocationChanged(Location location);

    void onLocationFailed();

    void reset();
}
