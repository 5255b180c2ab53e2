package com.calvizo.launcher.service.weather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in code by the weather views. Time, date and screen broadcasts redraw the clock
 * (reset); the widget update broadcast reloads the weather (onLocationFailed).
 */
public class WeatherBroadcastReceiver extends BroadcastReceiver {
    private static final String ACTION_UPDATE_WEATHER_WIDGET_VIEW = "com.calvizo.launcher.action.UPDATE_WEATHER_WIDGET_VIEW";

    private final LocationCallback callback;

    public WeatherBroadcastReceiver(LocationCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_UPDATE_WEATHER_WIDGET_VIEW.equals(action)) {
            callback.onLocationFailed();
        } else if (action != null) {
            callback.reset();
        }
    }
}
