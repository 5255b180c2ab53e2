package com.calvizo.launcher.service.weather;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Hands LocationManager updates to a LocationCallback: a fix goes to onLocationChanged, a provider
 * switched off to onLocationFailed.
 */
public class WeatherLocationListener implements LocationListener {
    private final LocationCallback callback;

    public WeatherLocationListener(LocationCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onLocationChanged(Location location) {
        callback.onLocationChanged(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
        callback.onLocationFailed();
    }
}
