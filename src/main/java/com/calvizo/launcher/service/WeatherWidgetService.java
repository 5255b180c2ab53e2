package com.calvizo.launcher.service;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.widget.RemoteViews;

import com.calvizo.launcher.R;
import com.calvizo.launcher.service.weather.CityData;
import com.calvizo.launcher.service.weather.WeatherData;
import com.calvizo.launcher.util.GlobalPrefs;
import com.calvizo.launcher.util.ThreadPools;
import com.calvizo.launcher.widget.WeatherWidgetProvider;
import com.calvizo.launcher.widget.weather.WeatherResources;

import java.util.Locale;

/**
 * The weather refresher, started by WeatherWidgetProvider and by the widget view's 6-hour alarm.
 * Each start fetches the current city's weather through the bound WeatherService, keeps it there,
 * redraws the system weather widgets and broadcasts UPDATE_WEATHER_WIDGET_VIEW, on which the home
 * widget and the lock screen reload. It stays running while widgets exist; the provider stops it.
 */
public class WeatherWidgetService extends Service {
    private IWeatherRemoteService remoteService;
    private boolean bound;
    private boolean refreshPending;

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            remoteService = IWeatherRemoteService.Stub.asInterface(service);
            // A start that came before the binder is served now.
            if (refreshPending) {
                refreshPending = false;
                refresh();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            remoteService = null;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        Intent intent = new Intent(this, WeatherService.class);
        intent.setPackage(getPackageName());
        intent.addCategory("com.calvizo.launcher.category.APP_LAUNCHER");
        bound = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE | Context.BIND_NOT_FOREGROUND);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (remoteService != null) {
            refresh();
        } else {
            refreshPending = true;
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bound) {
            unbindService(serviceConnection);
            bound = false;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The blocking remote calls run on a pool thread. With no current city, or when the server
     * can't be asked, the kept weather stays as it was and nothing is broadcast.
     */
    private void refresh() {
        final IWeatherRemoteService service = remoteService;
        ThreadPools.runOnCachedPool(new Runnable() {
            @Override
            public void run() {
                try {
                    CityData city = service.getCurrentCityData();
                    if (city == null) {
                        return;
                    }
                    WeatherData weather = service.getWeatherData(city.latitude, city.longitude);
                    if (weather == null || weather.now == null) {
                        return;
                    }
                    service.addCurrentWeatherDataData(weather);
                    updateAppWidgets(city, weather);

                    Intent update = new Intent("com.calvizo.launcher.action.UPDATE_WEATHER_WIDGET_VIEW");
                    update.setPackage(getPackageName());
                    sendBroadcast(update);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void updateAppWidgets(CityData city, WeatherData weather) {
        AppWidgetManager manager = AppWidgetManager.getInstance(this);
        int[] ids = manager.getAppWidgetIds(new ComponentName(this, WeatherWidgetProvider.class));
        if (ids == null || ids.length == 0) {
            return;
        }
        int temperature = weather.now.temperature;
        String unit = "℃";
        if ("f".equals(GlobalPrefs.getGlobalPref(this, "tem_unit", "c"))) {
            temperature = WeatherResources.toFahrenheit(temperature);
            unit = "℉";
        }
        RemoteViews views = new RemoteViews(getPackageName(), R.layout.widget_weather_app);
        views.setTextViewText(R.id.tv_widget_city, city.name);
        views.setTextViewText(R.id.tv_widget_temperature, String.format(Locale.getDefault(), "%d%s", temperature, unit));
        views.setImageViewBitmap(R.id.iv_widget_icon, WeatherResources.getSmallIcon(this, weather.now.weatherCode, 0));
        manager.updateAppWidget(ids, views);
    }
}
