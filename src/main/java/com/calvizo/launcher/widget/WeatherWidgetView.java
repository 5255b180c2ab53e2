/*
 * Draws an in-launcher weather card with the clock, the date, a weather icon and the temperature.
 * The constructor wires everything at once: it registers a receiver for time and update
 * broadcasts, schedules a repeating service alarm, draws the time, binds the weather service and
 * sets the tap action. onLocationFailed loads weather from the bound service and runs again when
 * the connection comes up. Detaching from the window unregisters the receiver and unbinds, and
 * attaching again restores both.
 */
package com.calvizo.launcher.widget;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvizo.framework.analytics.CrashReporter;
import com.calvizo.launcher.R;
import com.calvizo.launcher.activity.WeatherActivity;
import com.calvizo.launcher.activity.WeatherSettingsActivity;
import com.calvizo.launcher.service.IWeatherRemoteService;
import com.calvizo.launcher.service.WeatherService;
import com.calvizo.launcher.service.weather.CityData;
import com.calvizo.launcher.service.weather.CurrentWeather;
import com.calvizo.launcher.service.weather.LocationCallback;
import com.calvizo.launcher.service.weather.WeatherBroadcastReceiver;
import com.calvizo.launcher.service.weather.WeatherData;
import com.calvizo.launcher.util.FontManager;
import com.calvizo.launcher.util.GlobalPrefs;
import com.calvizo.launcher.widget.weather.WeatherResources;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class WeatherWidgetView extends LinearLayout implements LocationCallback {

    private ImageView iconView;
    private TextView dateView;
    /**
     * 温度
     */
    private TextView temperatureView;
    private IWeatherRemoteService remoteService;
    //显示时间的view
    private TextView timeView;
    private Context context;
    private WeatherResources clockHelper;
    protected final String simpleClassName;

    private WeatherBroadcastReceiver updateReceiver;
    /**
     * 0 before 18:00 and 1 from 18:00 on; it selects the icon variant.
     */
    private int timeOfDay = 0;
    /**
     * Picks the tap target: true after weather was shown, false after the add-city prompt.
     */
    private boolean hasWeatherData = false;
    /**
     * These flags keep repeated attach and detach calls from registering or unbinding twice.
     */
    private boolean serviceBound = false;
    private boolean receiverRegistered = false;

    public WeatherWidgetView(Context context) {
        this(context, null);
    }

    public WeatherWidgetView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeatherWidgetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.clockHelper = new WeatherResources();
        clockHelper.loadStrings(context);
        simpleClassName = getClass().getSimpleName();
        updateReceiver = new WeatherBroadcastReceiver(this);
        //获取布局
        LayoutInflater.from(context).inflate(R.layout.widget_weather_4x2, this, true);
        this.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));

        this.timeView = (TextView) findViewById(R.id.weather_time);
        this.iconView = (ImageView) findViewById(R.id.iv_weather_icon);
        this.temperatureView = (TextView) findViewById(R.id.tv_temperature);
        this.dateView = (TextView) findViewById(R.id.weather_date);
        //注册监听时间的广播
        registerTimeReceiver();
        //设置定时器
        scheduleUpdate();
        //初始化ui
        reset();
        //链接服务
        bindWeatherService();

        // The load after this finds remoteService still null, since onServiceConnected only runs
        // after the constructor returns; the connection callback repeats it.
        initClickListener();

        //加载天气数据
        onLocationFailed();
    }

    public void initClickListener() {
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasWeatherData) {
                    //打开天气信息界面
                    CrashReporter.getInstance(WeatherWidgetView.this.getContext());
                    CrashReporter.logDebugInfo("widget_view_open_weather_info_view");
                    Intent intent = new Intent();
                    intent.setClass(WeatherWidgetView.this.getContext(), WeatherActivity.class);
                    WeatherWidgetView.this.getContext().startActivity(intent);
                } else {
                    //打开天气设置界面
                    Intent intent = new Intent();
                    intent.setClass(WeatherWidgetView.this.getContext(), WeatherSettingsActivity.class);
                    if (!(context instanceof Activity)) {
                        // If we are not started from an Activity, we need
                        // to have the FLAG_ACTIVITY_NEW_TASK to start a
                        // new Task for this Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intent);
                }
            }
        });
    }

    /**
     * Connecting loads weather at once; a disconnect only drops the interface and leaves the last
     * weather on screen.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            remoteService = IWeatherRemoteService.Stub.asInterface(service);
            onLocationFailed();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            remoteService = null;
        }
    };

    private void bindWeatherService() {
        Intent intent = new Intent(getContext(), WeatherService.class);
        intent.setPackage(getContext().getPackageName());
        intent.addCategory("com.calvizo.launcher.category.APP_LAUNCHER");
        // BIND_AUTO_CREATE starts the service if needed, and BIND_NOT_FOREGROUND keeps the binding
        // from raising it to foreground priority.
        getContext().bindService(intent, serviceConnection,
                Context.BIND_AUTO_CREATE | Context.BIND_NOT_FOREGROUND);
        serviceBound = true;
    }

    public void updateTimeAndDate() {
        Date date = new Date();

        Locale locale = getContext().getResources().getConfiguration().locale;
        Calendar mCalendar = Calendar.getInstance(locale);
        mCalendar.setTime(date);

        int hour24 = mCalendar.get(Calendar.HOUR_OF_DAY);
        int minute = mCalendar.get(Calendar.MINUTE);
        timeOfDay = (hour24 < 18) ? 0 : 1;

        // On 12-hour clocks hours above 12 are shifted and midnight shows 12: 13:05 shows "01:05",
        // 00:10 shows "12:10" and 12:30 stays "12:30".
        boolean twelveHour = !DateFormat.is24HourFormat(getContext());
        int hour = (twelveHour && hour24 > 12) ? hour24 - 12 : (twelveHour && hour24 == 0) ? 12 : hour24;

        // Both fields are zero-padded, so 9:05 in 24-hour mode reads 09:05.
        String time = String.format(this.getResources().getConfiguration().locale, "%02d:%02d", hour, minute);
        timeView.setText(time);
        FontManager.with(getContext());
        timeView.setTypeface(FontManager.getFont(3));

        int weekDay = mCalendar.get(Calendar.DAY_OF_WEEK);
        int month = mCalendar.get(Calendar.MONTH);
        int day = mCalendar.get(Calendar.DAY_OF_MONTH);
        int year = mCalendar.get(Calendar.YEAR);

        String language = locale.getLanguage();
        String country = locale.getCountry();
        Log.e("TAG", "language" + "    " + language);

        // Only the country picks the format; the language is just logged. DAY_OF_WEEK runs 1 to 7
        // from Sunday and MONTH from 0, so a Sunday in the third month indexes weekdayNames[0] and
        // monthNames[2], and the Chinese form prints month 3.
        if (country.equals("CN")) {
            // 中文
            dateView.setText(year + "年" + (month + 1) + "月" + day + "日" + " " + clockHelper.weekdayNames[weekDay - 1]);
        } else {
            // 其他
            dateView.setText(String.format(locale, "%s %02d %s.",
                    clockHelper.weekdayNames[weekDay - 1], day, clockHelper.monthNames[month]));
        }
    }

    public void showWeather(WeatherData weather) {
        // Set before the null check; when current conditions are missing, showAddCity clears it
        // again.
        hasWeatherData = true;
        CurrentWeather now = weather.now;
        if (now == null) {
            showAddCity();
            return;
        }

        String temperatureUnit = (String) GlobalPrefs.getGlobalPref(getContext(),
                "tem_unit", "c");
        int temperatureC = now.temperature;
        // The unit defaults to Celsius. "f" converts through toFahrenheit, any other value shows
        // Celsius, and a null preference leaves the old text.
        if (temperatureUnit != null) {
            switch (temperatureUnit) {
                case "f":
                    int temperatureF = WeatherResources.toFahrenheit(temperatureC);
                    temperatureView.setText(String.format(getContext().getResources().getConfiguration().locale, "%d℉", temperatureF));
                    break;
                case "c":
                default:
                    temperatureView.setText(String.format(getContext().getResources().getConfiguration().locale, "%d℃", temperatureC));
                    break;
            }
        }

        Bitmap icon = WeatherResources.getScaledIcon(getContext(),
                now.weatherCode, timeOfDay);
        // A missing icon keeps the previous image.
        if (icon != null) {
            iconView.setImageBitmap(icon);
        }
    }

    public void showAddCity() {
        hasWeatherData = false;
        temperatureView.setText(getContext().getResources().getString(R.string.add_city));
        Bitmap icon = WeatherResources.getScaledIcon(getContext(),
                "no_city", timeOfDay);
        iconView.setImageBitmap(icon);
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onLocationFailed() {

        // Does nothing until the service is connected. A null city or null weather shows the
        // add-city prompt, and any exception is only logged and leaves the card as it was.
        if (remoteService != null) {
            try {
                CityData currCityData = remoteService.getCurrentCityData();
                if (currCityData != null) {
                    WeatherData weatherData = remoteService.getWeatherData(currCityData.latitude, currCityData.longitude);
                    if (weatherData != null) {
                        showWeather(weatherData);
                    } else {
                        showAddCity();
                    }
                } else {
                    showAddCity();
                }
            } catch (Exception ex) {
                Log.e(simpleClassName, "Failed to load weather data", ex);
            }
        }
    }

    @Override
    public void reset() {
        updateTimeAndDate();
    }

    private void registerTimeReceiver() {
        IntentFilter filter = new IntentFilter();

        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction("com.calvizo.launcher.action.UPDATE_WEATHER_WIDGET_VIEW");
        // The category does not filter out system broadcasts: an intent matches when each of its
        // categories is in the filter, and an intent with none passes.
        filter.addCategory("com.calvizo.launcher.category.APP_LAUNCHER");

        getContext().registerReceiver(updateReceiver, filter);
        receiverRegistered = true;
    }

    private void scheduleUpdate() {
        Intent intent = new Intent();
        intent.setPackage(getContext().getPackageName());
        intent.setAction("com.calvizo.launcher.action.LAUNCHER_WIDGET_WEATHER_UPDATE");
        intent.addCategory("com.calvizo.launcher.category.APP_LAUNCHER");
        // Code 0 with no flags returns the same PendingIntent for an equal intent, and
        // setRepeating replaces an alarm already set for it, so a new view reschedules rather than
        // adds. The first run is due now, then every six hours, waking the device.
        PendingIntent pending = PendingIntent.getService(getContext(), 0, intent, 0);
        long current = SystemClock.elapsedRealtime();
        AlarmManager am = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, current, AlarmManager.INTERVAL_HOUR * 6, pending);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The constructor already registered and bound, so the first attach skips both; after a
        // detach they run again, and reset redraws a clock that may be stale.
        if (!receiverRegistered) {
            registerTimeReceiver();
            reset();
        }
        if (!serviceBound) {
            bindWeatherService();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (receiverRegistered) {
            getContext().unregisterReceiver(updateReceiver);
            receiverRegistered = false;
        }
        if (serviceBound) {
            getContext().unbindService(serviceConnection);
            serviceBound = false;
            // An explicit unbind does not call onServiceDisconnected, so the interface is cleared
            // here.
            remoteService = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        return super.onTouchEvent(event);
    }
}
