/*
 * Drives a lock-screen panel that shows the clock, the date and the current weather. The
 * constructor binds the views and loads localized names, then start() binds WeatherService and
 * registers a receiver for time, date, timezone and weather-widget broadcasts, and stop() undoes
 * both and clears the fields so a later start() rebuilds them. reset() writes the date directly
 * and posts the time text, while onLocationFailed() asks the remote service for the current city's
 * weather on a pool thread. Both paths reach handleMessage on the main looper with codes 668
 * (time) and 670 (weather). timeOfDay, set in reset(), picks the day or night icon in showWeather.
 */
package com.calvizo.launcher.ui.screenlock.view;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvizo.launcher.R;
import com.calvizo.launcher.service.IWeatherRemoteService;
import com.calvizo.launcher.service.WeatherService;
import com.calvizo.launcher.service.weather.CityData;
import com.calvizo.launcher.service.weather.LocationCallback;
import com.calvizo.launcher.service.weather.WeatherBroadcastReceiver;
import com.calvizo.launcher.service.weather.WeatherData;
import com.calvizo.launcher.util.ConsolePrinter;
import com.calvizo.launcher.util.ContextUtil;
import com.calvizo.launcher.util.FontManager;
import com.calvizo.launcher.util.GlobalPrefs;
import com.calvizo.launcher.util.ThreadPools;
import com.calvizo.launcher.widget.weather.WeatherResources;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import junit.framework.Assert;

/**
 * Acts as the Handler callback for the main-thread half of each update, and as the
 * LocationCallback given to the broadcast receiver.
 */
public class LockScreenWeatherPresenter implements Handler.Callback, LocationCallback {

    public TextView timeView, dateView;

    public TextView temperatureView;

    public ImageView iconView;

    private WeatherResources weatherResources;

    private final String conditionKey = "condition";

    private final String temperatureKey = "temperature";

    private final static String LOG_TAG = LockScreenWeatherPresenter.class.getSimpleName();

    private IWeatherRemoteService remoteService;

    private ServiceConnection serviceConnection;

    private Context context;

    private Handler handler;

    private WeatherBroadcastReceiver weatherReceiver;

    /**
     * 0 until reset() first runs, then 0 before 18:00 and 1 from 18:00 on; passed to getScaledIcon
     * to choose the icon variant.
     */
    private int timeOfDay = 0;

    /**
     * junit Assert throws AssertionFailedError on a null context or view. The Handler is tied to
     * the main looper, so messages sent from pool threads are handled on the UI thread. The
     * receiver and the connection are created here, but nothing is bound or registered until
     * start().
     */
    public LockScreenWeatherPresenter(Context context, View presetView) {
        Assert.assertNotNull(presetView);
        Assert.assertNotNull(context);
        this.context = context;
        handler = new Handler(Looper.getMainLooper(), this);
        bindViews(presetView);
        weatherResources = new WeatherResources();
        weatherResources.loadStrings(this.context);
        initServices();
    }

    /**
     * Each object is created only when its field is null. This keeps existing objects if start()
     * is called twice, and recreates the ones that stop() set to null.
     */
    private void initServices() {
        if (weatherReceiver == null)
            weatherReceiver = new WeatherBroadcastReceiver(this);
        if (serviceConnection == null)
            serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    // Wraps the binder in the AIDL proxy, so later calls become cross-process
                    // calls.
                    remoteService = IWeatherRemoteService.Stub.asInterface(service);
                    // Draws the clock and date, then fetches weather for the service's current
                    // city, so the panel fills as soon as the service connects, without waiting
                    // for a location fix.
                    reset();
                    onLocationFailed();
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    remoteService = null;
                }
            };
    }

    // 668: time update, 670: weather update
    @Override
    public boolean handleMessage(Message msg) {

        // Any code other than 668 is logged as a weather update.
        ConsolePrinter.printObjects(LOG_TAG, "message received:", msg.what == 668 ? "update time" : "update weather");


        switch (msg.what) {
            case 670:
                // The icon changes only when a Bitmap arrived; a null icon keeps the previous
                // image.
                if (msg.obj instanceof Bitmap)
                    iconView.setImageBitmap((Bitmap) msg.obj);
                Bundle dataBundle = msg.getData();
                if (dataBundle != null) {
                    String temperature = dataBundle.getString(temperatureKey);
                    // An empty or missing temperature leaves the previous text on screen.
                    if (!TextUtils.isEmpty(temperature)) {
                        temperatureView.setText(temperature);
                    }
                }
                break;

            case 668:
                if (msg.obj instanceof String)
                    timeView.setText((String) msg.obj);
                // FontManager is given the context again before the font is looked up, on every
                // time update.
                FontManager.with(context);
                timeView.setTypeface(FontManager.getFont(3));
                break;
        }

        // Returning false lets the Handler's own handleMessage run as well; a plain Handler's
        // version does nothing.
        return false;
    }

    /**
     * initServices() must come first, because stop() nulls the receiver and the connection that
     * the next two calls use.
     */
    public void start() {
        initServices();
        bindWeatherService();
        registerReceivers();
    }

    /**
     * Unregistering goes through the quiet helper. The fields are nulled so the next start()
     * builds fresh objects.
     */
    public void stop() {
        ContextUtil.unregisterReceiverQuietly(context, weatherReceiver);
        weatherReceiver = null;
        ContextUtil.unbindService(context, serviceConnection);
        serviceConnection = null;
    }

    private void bindViews(View parent) {

        timeView = (TextView) parent.findViewById(R.id.weather_time);
        dateView = (TextView) parent.findViewById(R.id.weather_date);
        temperatureView = (TextView) parent.findViewById(R.id.tv_temperature);
        iconView = (ImageView) parent.findViewById(R.id.iv_weather_icon);
    }


    /**
     * The explicit component, package and category target the app's own WeatherService.
     * BIND_AUTO_CREATE creates the service if it is not running. The proxy arrives later,
     * asynchronously, in onServiceConnected.
     */
    private void bindWeatherService() {
        Intent intent = new Intent(context, WeatherService.class);
        intent.setPackage(context.getPackageName());
        intent.addCategory("com.calvizo.launcher.category.APP_LAUNCHER");
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE
                | Context.BIND_NOT_FOREGROUND);
    }


    /**
     * ACTION_TIME_TICK is delivered once a minute and only to receivers registered in code, as
     * here. The filter's category does not block system broadcasts, because an intent with no
     * categories matches any filter.
     */
    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        filter.addAction("com.calvizo.launcher.action.UPDATE_WEATHER_WIDGET_VIEW");
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addCategory("com.calvizo.launcher.category.APP_LAUNCHER");

        context.registerReceiver(weatherReceiver, filter);
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    /**
     * This method does not use a location. It fetches weather for the city the service reports.
     * remoteService is copied to a local first, so a disconnect that nulls the field does not
     * affect the running task. The binder calls block, so they run on the cached pool. A null city
     * or null weather ends quietly, and a RemoteException is only printed.
     */
    @Override
    public void onLocationFailed() {
        final IWeatherRemoteService service = remoteService;
        if (service != null) {
            ThreadPools.runOnCachedPool(new Runnable() {
                @Override
                public void run() {
                    try {
                        CityData cityData = service.getCurrentCityData();
                        if (cityData != null) {
                            WeatherData data = service.getWeatherData(cityData.latitude, cityData.longitude);
                            if (data != null)
                                showWeather(data);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            });

        }
    }

    /**
     * Builds the time and date from a Calendar in the resources' locale. The date is written
     * synchronously, so this must run on the UI thread; the time goes through the handler.
     */
    @Override
    public void reset() {

        Locale locale = context.getResources().getConfiguration().locale;
        Calendar calendar = Calendar.getInstance(locale);
        Date date = new Date();
        calendar.setTime(date);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        final int minute = calendar.get(Calendar.MINUTE);

        // Example: 17:59 gives 0 (day) and 18:00 gives 1. Hours 0 to 17, including early morning,
        // count as day.
        timeOfDay = hour < 18 ? 0 : 1;

        // 12hour format
        boolean is24HourFormat = DateFormat.is24HourFormat(context);
        if (!is24HourFormat) {
            // In 12-hour mode 15:07 becomes "03:07", 12 stays 12, and hour 0 becomes "12".
            hour = hour > 12 ? (hour - 12) : (hour == 0 ? 12 : hour);
        }

        // Zero-pads both fields. For example, hour 9 and minute 5 give "09:05".
        final String timeText = String.format(context.getResources().getConfiguration().locale, "%02d:%02d", hour, minute);

        // The pool thread only posts the message; the TextView is still set on the main looper in
        // handleMessage.
        ThreadPools.runOnCachedPool(new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 668;
                message.obj = timeText;
                handler.sendMessage(message);
            }
        });

        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 gives an index from 0 to 6.
        // MONTH is already 0-based. weekdayNames needs at least 7 entries and monthNames at least
        // 12.
        int day_of_week = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int year = calendar.get(Calendar.YEAR);

        // Only the country code is checked. CN gets a year-month-day string with the month shifted
        // by one (MONTH 2 gives "3月"). Every other locale gets weekday, a zero-padded day (5
        // becomes "05"), the month name and a trailing period.
        boolean isZn = locale.getCountry().equalsIgnoreCase("CN");

        if (!isZn) {
            dateView.setText(
                    String.format(locale, "%s %02d %s.",
                            weatherResources.weekdayNames[day_of_week],
                            day,
                            weatherResources.monthNames[month]));
        } else {
            dateView.setText(
                    year + "年" + (month + 1) + "月" + day + "日 " +
                            weatherResources.weekdayNames[day_of_week]);
        }


    }

    /**
     * Runs on the pool thread from onLocationFailed. It formats the temperature and loads the icon
     * there, then sends only the results to handleMessage as code 670.
     */
    private void showWeather(WeatherData data) {

        // The default is "c". Any value other than "f", including null, keeps Celsius and the ℃
        // symbol.
        String temperatureUnit = (String) GlobalPrefs.getGlobalPref(context, "tem_unit", "c");
        int temStr = data.now.temperature;
        String unitSymbol = "℃";
        if (temperatureUnit != null) {
            switch (temperatureUnit) {
                case "c":
                    break;
                case "f":
                    temStr = WeatherResources.toFahrenheit(temStr);
                    unitSymbol = "℉";
                    break;
            }
        }
        Bundle bundle = new Bundle();
        // Example: 21 with unit "c" gives "21℃". The number is converted to Fahrenheit before
        // formatting when the unit is "f".
        bundle.putString(temperatureKey, String.format(context.getResources().getConfiguration().locale, "%d%s", temStr, unitSymbol));
        String conditionsValue = WeatherResources.getWeatherDescription(context, data.now.weatherCode);
        // Underscores are stripped from the description. The result is stored under conditionKey
        // in the bundle.
        if (conditionsValue.contains("_")) {
            conditionsValue = conditionsValue.replaceAll("_", "");
        }
        bundle.putString(conditionKey, conditionsValue);
        // Uses the timeOfDay from the last reset(), which may lag behind the actual time.
        Bitmap scaledIcon = WeatherResources.getScaledIcon(context, data.now.weatherCode, timeOfDay);
        Message message = new Message();
        message.what = 670;
        message.obj = scaledIcon;
        message.setData(bundle);
        handler.sendMessage(message);
    }

}
