/*
 * Shows the weather detail screen: on start it binds to WeatherService, and once connected it asks
 * the service for the current city and that city's forecast. It then fills the temperature, the
 * city name, a high/low trend chart and six day columns. The remote service sits in
 * remoteServiceRef, which the connection callback sets and clears, and onLocationFailed is the
 * entry that starts a load. The fetch is handed to postRunnable, while every view change goes
 * through runOnUiThread, so the overlay is shown, results are drawn and the overlay is hidden in
 * that order. Stopping unbinds the service, and destruction broadcasts a widget refresh.
 */
package com.calvizo.launcher.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvizo.framework.activity.BaseActivity;
import com.calvizo.framework.analytics.CrashReporter;
import com.calvizo.launcher.R;
import com.calvizo.launcher.service.IWeatherRemoteService;
import com.calvizo.launcher.service.WeatherService;
import com.calvizo.launcher.service.weather.CityData;
import com.calvizo.launcher.service.weather.DayForecast;
import com.calvizo.launcher.service.weather.LocationCallback;
import com.calvizo.launcher.service.weather.WeatherData;
import com.calvizo.launcher.ui.overlay.OverlayLoadingView;
import com.calvizo.launcher.util.FontManager;
import com.calvizo.launcher.util.GlobalPrefs;
import com.calvizo.launcher.widget.view.WeatherTrendView;
import com.calvizo.launcher.widget.weather.WeatherResources;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public final class WeatherActivity extends BaseActivity implements LocationCallback {
  /**
   * Set to null by onServiceDisconnected; readers copy it to a local first because it can change
   * between a null check and its use.
   */
  private WeakReference<IWeatherRemoteService> remoteServiceRef;

  private OverlayLoadingView loadingView;

  private TextView tempText;
  private TextView cityText;

  private WeatherTrendView trendView;

  private ImageView week1Icon;
  private ImageView week2Icon;
  private ImageView week3Icon;
  private ImageView week4Icon;
  private ImageView week5Icon;
  private ImageView week6Icon;

  private TextView week1DayText;
  private TextView week2DayText;
  private TextView week3DayText;
  private TextView week4DayText;
  private TextView week5DayText;
  private TextView week6DayText;

  private TextView week1DateText;
  private TextView week2DateText;
  private TextView week3DateText;
  private TextView week4DateText;
  private TextView week5DateText;
  private TextView week6DateText;

  private ImageView menuIcon;
  private ImageView locationIcon;
  private LinearLayout menuLayout;
  private LinearLayout tempLayout;
  private LinearLayout weekLayout;

  /**
   * Indexed by Calendar.DAY_OF_WEEK minus one, so Sunday must stay first: DAY_OF_WEEK runs from 1
   * for Sunday to 7 for Saturday.
   */
  private String[] weekdayNames = new String[]{
    "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"
  };

  private final ServiceConnection connection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
      remoteServiceRef = new WeakReference<>(IWeatherRemoteService.Stub.asInterface(iBinder));
      // Reuses onLocationFailed as the load trigger; remoteServiceRef must be assigned first,
      // since onLocationFailed does nothing while it is null.
      onLocationFailed();
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
      // A load that is already posted reads this as null and passes null to loadWeather, which
      // then only shows and hides the overlay.
      remoteServiceRef = null;
    }
  };

  /**
   * Used only for its class, which names the screen the menu opens.
   */
  private WeatherSettingsActivity settingsActivity = new WeatherSettingsActivity();

  /**
   * True until the first hideLoading; while it is true, the content views are hidden behind the
   * overlay rather than left under it.
   */
  private boolean firstLoad = true;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_weather);
    initViews();
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Bound here and unbound in onStop, so each time the screen becomes visible it reconnects and
    // reloads through onServiceConnected.
    bindWeatherService();

  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    if (hasFocus) {
      // Runs on every gain of window focus, so the event is logged each time the user returns to
      // the screen, not once per creation.
      CrashReporter.getInstance(this);
      CrashReporter.logDebugInfo("weather_info_detail_shown");
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    unbindWeatherService();
  }

  @Override
  public void onPermissionsGranted(int requestCode, List<String> perms) {
  }

  @Override
  public void onBackPressed() {
    // Finishes directly instead of using the default back handling.
    finish();
  }

  private void bindWeatherService() {
    final Intent intent = new Intent(this, WeatherService.class);
    intent.setPackage(getPackageName());
    intent.addCategory("com.calvizo.launcher.category.APP_LAUNCHER");
    // BIND_AUTO_CREATE creates the service if it is not running; BIND_NOT_FOREGROUND keeps this
    // binding from raising the service to foreground scheduling priority.
    bindService(intent, connection, Context.BIND_AUTO_CREATE | Context.BIND_NOT_FOREGROUND);
  }

  private void unbindWeatherService() {
    // Pairs with bindWeatherService in onStart; the same connection object is reused across start
    // and stop cycles.
    unbindService(connection);
  }

  private void initViews() {
    loadingView = (OverlayLoadingView) findViewById(R.id.overlay_loading_view);

    tempLayout = (LinearLayout) findViewById(R.id.ll_temp);
    weekLayout = (LinearLayout) findViewById(R.id.ll_weather_week);

    tempText = (TextView) findViewById(R.id.tv_temp);
    FontManager.with(getApplicationContext());
    FontManager.selectFont(3);
    FontManager.applyFont(new TextView[]{tempText});


    cityText = (TextView) findViewById(R.id.tv_city);
    int width = getWindowManager().getDefaultDisplay().getWidth();
    // The chart is sized to the full display width and half the display height, e.g. a 1080x1920
    // display gives a 1080x960 chart.
    int height = getWindowManager().getDefaultDisplay().getHeight() / 2;
    trendView = (WeatherTrendView) findViewById(R.id.trend_view);
    trendView.setLayoutSize(width, height);
    // Alpha uses the 0 to 255 scale, so 50 leaves the chart background about 20% opaque.
    trendView.getBackground().setAlpha(50);


    week1Icon = (ImageView) findViewById(R.id.iv_week1_icon);
    week2Icon = (ImageView) findViewById(R.id.iv_week2_icon);
    week3Icon = (ImageView) findViewById(R.id.iv_week3_icon);
    week4Icon = (ImageView) findViewById(R.id.iv_week4_icon);
    week5Icon = (ImageView) findViewById(R.id.iv_week5_icon);
    week6Icon = (ImageView) findViewById(R.id.iv_week6_icon);

    week1DayText = (TextView) findViewById(R.id.tv_week1_day);
    week2DayText = (TextView) findViewById(R.id.tv_week2_day);
    week3DayText = (TextView) findViewById(R.id.tv_week3_day);
    week4DayText = (TextView) findViewById(R.id.tv_week4_day);
    week5DayText = (TextView) findViewById(R.id.tv_week5_day);
    week6DayText = (TextView) findViewById(R.id.tv_week6_day);

    week1DateText = (TextView) findViewById(R.id.tv_week1);
    week2DateText = (TextView) findViewById(R.id.tv_week2);
    week3DateText = (TextView) findViewById(R.id.tv_week3);
    week4DateText = (TextView) findViewById(R.id.tv_week4);
    week5DateText = (TextView) findViewById(R.id.tv_week5);
    week6DateText = (TextView) findViewById(R.id.tv_week6);

    locationIcon = (ImageView) findViewById(R.id.iv_location);

    // 30 of 255 leaves the week row background about 12% opaque.
    weekLayout.getBackground().setAlpha(30);


    menuIcon = (ImageView) findViewById(R.id.iv_menu);
    menuLayout = (LinearLayout) findViewById(R.id.ll_menu);
    menuLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        CrashReporter.getInstance(asContext());
        CrashReporter.logDebugInfo("weather_menu_open_weather_setting");
        Intent intent = new Intent(WeatherActivity.this, settingsActivity.getClass());
        startActivity(intent);
      }
    });
  }

  @Override
  public void onLocationChanged(Location location) {
  }

  @Override
  public void onLocationFailed() {
    // Schedules a load only while a service reference exists; before binding completes,
    // onServiceConnected calls this again.
    if (remoteServiceRef != null) {
      postRunnable(new Runnable() {
        @Override
        public void run() {
          // Read again when the runnable runs because the service may have disconnected after the
          // check above.
          WeakReference<IWeatherRemoteService> ref = remoteServiceRef;
          loadWeather(ref != null ? ref.get() : null);
        }
      });
    }
  }

  @Override
  public void reset() {
  }

  private void loadWeather(final IWeatherRemoteService weatherService) {
    // Shown first so the overlay covers the fetch; the matching hideLoading is queued after any
    // showWeather.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        showLoading();
      }
    });

    if (weatherService != null) {
      try {
        // The city is fetched first because its coordinates select the forecast; a null city or
        // null weather leaves the screen unchanged apart from the overlay.
        final CityData city = weatherService.getCurrentCityData();
        if (city != null) {

          final WeatherData weather = weatherService.getWeatherData(city.latitude, city.longitude);

          if (weather != null) {
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                showWeather(city, weather);
              }
            });
          }
        }
      } catch (RemoteException e) {
      }

    }

    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        hideLoading();
      }
    });
  }

  private void showWeather(CityData city, WeatherData weather) {
    cityText.setText(city.name);
    String unit;
    // The unit defaults to "c"; only "f" converts, and any other stored value shows the service's
    // temperature unconverted.
    unit = (String) GlobalPrefs.getGlobalPref(this, "tem_unit", "c");
    int temp = weather.now.temperature;
    if (unit != null) {
      switch (unit) {
        case "f":
          temp = WeatherResources.toFahrenheit(temp);
          break;
        default:
          break;
      }
    }

    // Shows a whole number followed by a degree sign, with no unit letter.
    tempText.setText(String.format("%d", temp) + "°");

    //set location icon
    locationIcon.setImageResource(R.drawable.weather_icon_position);

    ArrayList<String> dateArrayList = new ArrayList<String>();
    ArrayList<String> weekArrayList = new ArrayList<String>();
    ArrayList<String> iconArrayList = new ArrayList<String>();
    ArrayList<Integer> highArrayList = new ArrayList<Integer>();
    ArrayList<Integer> lowArrayList = new ArrayList<Integer>();

    // Reads exactly the first six forecast days, so dayList must hold at least six entries. A day
    // is kept only if it has a date, a month/day form, a weekday and an icon, so the five lists
    // stay the same length and aligned by index.
    for (int i = 0; i < 6; i++) {
      DayForecast day = weather.dayList.get(i);
      String date = day.date;
      if (!TextUtils.isEmpty(date)) {
        String monthDay = formatMonthDay(date);
        if (!TextUtils.isEmpty(monthDay)) {
          String week = getWeekday(date);
          if (!TextUtils.isEmpty(week) && !TextUtils.isEmpty(day.icon)) {
            dateArrayList.add(monthDay);
            weekArrayList.add(week);
            iconArrayList.add(day.icon);
            highArrayList.add(day.highTemp);
            lowArrayList.add(day.lowTemp);
          }
        }
      }
    }


    // The chart receives whichever days were kept, even if there are fewer than six;
    // postInvalidate requests a redraw with the new data.
    trendView.setTrendData(highArrayList, lowArrayList);
    trendView.postInvalidate();

    // The labels and icons are replaced only when all six days were kept. Otherwise the previous
    // labels and icons stay.
    if (dateArrayList.size() == 6 && weekArrayList.size() == 6) {
      setWeekLabels(dateArrayList, weekArrayList);
      setWeekIcons(iconArrayList);
    }

  }

  /**
   * Both lists must hold six entries, as the caller checks. The month/day text goes into the
   * weekNDayText views and the weekday name into the weekNDateText views.
   */
  private void setWeekLabels(ArrayList<String> dateArrayList, ArrayList<String> weekArrayList) {
    week1DayText.setText(dateArrayList.get(0));
    week2DayText.setText(dateArrayList.get(1));
    week3DayText.setText(dateArrayList.get(2));
    week4DayText.setText(dateArrayList.get(3));
    week5DayText.setText(dateArrayList.get(4));
    week6DayText.setText(dateArrayList.get(5));

    week1DateText.setText(weekArrayList.get(0));
    week2DateText.setText(weekArrayList.get(1));
    week3DateText.setText(weekArrayList.get(2));
    week4DateText.setText(weekArrayList.get(3));
    week5DateText.setText(weekArrayList.get(4));
    week6DateText.setText(weekArrayList.get(5));
  }

  private void setWeekIcons(ArrayList<String> iconArrayList) {
    // Requires six icon codes; each one becomes a bitmap through WeatherResources.getSmallIcon.
    week1Icon.setImageBitmap(WeatherResources.getSmallIcon(this, iconArrayList.get(0), 0));
    week2Icon.setImageBitmap(WeatherResources.getSmallIcon(this, iconArrayList.get(1), 0));
    week3Icon.setImageBitmap(WeatherResources.getSmallIcon(this, iconArrayList.get(2), 0));
    week4Icon.setImageBitmap(WeatherResources.getSmallIcon(this, iconArrayList.get(3), 0));
    week5Icon.setImageBitmap(WeatherResources.getSmallIcon(this, iconArrayList.get(4), 0));
    week6Icon.setImageBitmap(WeatherResources.getSmallIcon(this, iconArrayList.get(5), 0));
  }

  private void showLoading() {
    // Later loads leave the current content visible and only lay the overlay over it.
    if (firstLoad) {
      menuIcon.setVisibility(View.GONE);
      tempText.setVisibility(View.GONE);
      tempLayout.setVisibility(View.GONE);
      trendView.setVisibility(View.GONE);
      weekLayout.setVisibility(View.GONE);
    }
    loadingView.setVisibility(View.VISIBLE);
  }

  private void hideLoading() {
    if (firstLoad) {
      menuIcon.setVisibility(View.VISIBLE);
      tempText.setVisibility(View.VISIBLE);
      tempLayout.setVisibility(View.VISIBLE);
      trendView.setVisibility(View.VISIBLE);
      weekLayout.setVisibility(View.VISIBLE);
    }

    loadingView.setVisibility(View.GONE);
    // Cleared after the first hide, so the first showLoading and hideLoading pair is the only one
    // that toggles the content views.
    this.firstLoad = false;
  }

  /**
   * Expects "yyyy-MM-dd": substring(5) drops the year and its dash, leaving "MM-dd", and the two
   * parts are rejoined with a slash as "MM/dd". A string shorter than five characters, or one with
   * no dash after that point, throws.
   */
  private String formatMonthDay(String date) {
    //date format: "yyyy-MM-dd"
    String monthAndDate = date.substring(5);
    //format: MM-dd
    String[] monthAndDateArray = monthAndDate.split("-");
    return monthAndDateArray[0] + "/" + monthAndDateArray[1];
  }

  public String getWeekday(String begin_date) {
    int year;
    int month;
    int day;
    // The fixed character offsets require a zero-padded "yyyy-MM-dd"; any other shape throws from
    // substring or parseInt.
    year = Integer.parseInt(begin_date.substring(0, 4));
    month = Integer.parseInt(begin_date.substring(5, 7));
    day = Integer.parseInt(begin_date.substring(8, 10));
    // Starts from the current moment; only year, month and day are overwritten, which is all the
    // weekday lookup needs.
    Calendar c = Calendar.getInstance(); // 获得缺省地区和时区的日历
    c.set(Calendar.YEAR, year); // 年
    c.set(Calendar.MONTH, month - 1); // 月，因为Calendar里的月是从0开始的，所以要-1
    c.set(Calendar.DAY_OF_MONTH, day); // 日
    // DAY_OF_WEEK 1..7 becomes index 0..6, e.g. a Wednesday gives 4 - 1 = 3, which is "Wed".
    int index = c.get(Calendar.DAY_OF_WEEK) - 1;
    return weekdayNames[index];
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Asks the weather widget to redraw after this screen is destroyed.
    Intent updateWeatherWidget = new Intent();
    updateWeatherWidget.setAction("com.calvizo.launcher.action.UPDATE_WEATHER_WIDGET_VIEW");
    sendBroadcast(updateWeatherWidget);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      // After finish, the key is still passed to super, so the default back handling also runs.
      finish();
    }
    return super.onKeyDown(keyCode, event);
  }


}
