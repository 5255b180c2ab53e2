/*
 * Keeps the weather update service running for the home-screen weather widget. Enabling or
 * updating the widget, finishing boot and unlocking each start the service with the update action,
 * and disabling the widget stops it.
 */
package com.calvizo.launcher.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.calvizo.launcher.service.WeatherWidgetService;

public class WeatherWidgetProvider extends AppWidgetProvider{
    private static final String TAG = WeatherWidgetProvider.class.getSimpleName();

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        startUpdateService(context);

    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        startUpdateService(context);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);

        stopUpdateService(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive sends the standard widget broadcasts to onEnabled, onUpdate, onDeleted
        // and onDisabled; the switch only adds the unlock and boot broadcasts.
        super.onReceive(context, intent);

        String action = intent.getAction();
        if (!TextUtils.isEmpty(action)) {
            switch (action) {
                case Intent.ACTION_USER_PRESENT:
                case Intent.ACTION_BOOT_COMPLETED:
                    startUpdateService(context);
                    break;
            }
        }
    }

    /**
     * Repeated calls deliver a new start request to the service already running instead of
     * creating a second one.
     */
    private void startUpdateService(Context context) {
        Intent intent = new Intent(context, WeatherWidgetService.class);
        intent.setAction("com.calvizo.launcher.action.LAUNCHER_WIDGET_WEATHER_UPDATE");
        intent.addCategory("com.calvizo.launcher.category.APP_LAUNCHER");
        context.startService(intent);
    }

    private void stopUpdateService(Context context) {
        Intent serviceToStop = new Intent(context, WeatherWidgetService.class);
        context.stopService(serviceToStop);
    }
}
