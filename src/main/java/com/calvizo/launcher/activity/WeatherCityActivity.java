/*
 * Lets the user choose the weather city, either by searching a list that WeatherService returns
 * for the device's country or by locating the device. On start it binds the service and, if
 * location permission is held, starts location updates. The connection callback loads the city
 * list and, if a fix is already known, the weather for that fix. Fetches are handed to
 * postRunnable; the city list and the progress bar are updated through the handler, and location
 * results reach the screen through runOnUiThread. A chosen city or a resolved location is saved as
 * the current city through the service, followed by a widget refresh broadcast.
 */
package com.calvizo.launcher.activity;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvizo.framework.analytics.CrashReporter;
import com.calvizo.framework.util.DeviceInfo;
import com.calvizo.framework.util2.AppSettingsDialog;
import com.calvizo.framework.util2.PermissionHelper;
import com.calvizo.launcher.R;
import com.calvizo.launcher.account.adapter.CityListAdapter;
import com.calvizo.launcher.listener.PermissionRequest;
import com.calvizo.launcher.service.IWeatherRemoteService;
import com.calvizo.launcher.service.WeatherService;
import com.calvizo.launcher.service.weather.CityData;
import com.calvizo.launcher.service.weather.LocationCallback;
import com.calvizo.launcher.service.weather.WeatherData;
import com.calvizo.launcher.service.weather.WeatherLocationListener;
import com.calvizo.launcher.util.GlobalPrefs;
import com.flurry.android.FlurryAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WeatherCityActivity extends SingleLayoutActivity implements LocationCallback {
  private EditText searchField;
  private ListView cityListView;
  private ImageView clearIcon;

  private TextView autoLocateText;
  private TextView locationNameText;
  private ImageView locationArrow;
  private ProgressBar locationProgress;
  private LinearLayout pickerLayout;

  private CityListAdapter cityAdapter;
  /**
   * Full list from the service. getCityData replaces it wholesale, onServiceDisconnected clears
   * it, and filterCities skips filtering while it is null.
   */
  private List<CityData> cityList = new ArrayList<>();

  private LocationManager locationManager;
  /**
   * Latest fix, written by startLocating and onLocationChanged; posted runnables read it when they
   * run, not when they are posted.
   */
  private Location currentLocation;
  private WeatherLocationListener locationListener = new WeatherLocationListener(this);
  private WeakReference<IWeatherRemoteService> remoteServiceRef;
  private PermissionRequest permissionRequest;
  private DeviceInfo regionProvider;


  /**
   * Created during field initialisation with no looper argument, so it uses the looper of the
   * creating thread and handleMessage runs there.
   */
  private final Handler handler = new Handler() {
    @Override
    public void handleMessage(final Message msg) {
      switch (msg.what) {
        case 2:
          locationProgress.setVisibility(View.GONE);
          break;
        case 3:
          // Message 3 replaces the whole adapter content with the filtered list built by
          // filterCities.
          @SuppressWarnings("unchecked") final ArrayList<CityData> cities =
            (ArrayList<CityData>) msg.obj;
          cityAdapter.clear();
          cityAdapter.addAll(cities);
          break;
        default:
          break;
      }
    }
  };

  private final ServiceConnection serviceConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(final ComponentName componentName, final IBinder iBinder) {
      remoteServiceRef = new WeakReference<>(IWeatherRemoteService.Stub.asInterface(iBinder));
      // Once bound, the city list is loaded. Weather is loaded only if a fix arrived before the
      // connection, because loadWeatherAt does nothing without the service.
      loadCurrentCity();
      // Copied to a local so the posted runnable uses the fix known now.
      final Location location = currentLocation;
      if (location != null) {
        postRunnable(new Runnable() {
          @Override
          public void run() {
            loadWeatherAt(location.getLatitude(), location.getLongitude());
          }
        });
      }
    }

    @Override
    public void onServiceDisconnected(final ComponentName componentName) {
      remoteServiceRef = null;
      cityList.clear();
    }
  };

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
  }

  @Override
  protected void onStart() {
    super.onStart();
    bindWeatherService();
    if (PermissionHelper.hasPermissions(this, PermissionHelper.LOCATION_PERMISSIONS)) {
      startLocating();
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Removes pending messages with codes 1, 2 and 3, the only codes this class sends, so no
    // queued list or progress update is handled after stop.
    handler.removeMessages(1);
    handler.removeMessages(2);
    handler.removeMessages(3);
    // Uses the same permission check that decided whether onStart called startLocating.
    if (PermissionHelper.hasPermissions(this, PermissionHelper.LOCATION_PERMISSIONS)) {
      locationManager.removeUpdates(locationListener);
    }
    unbindService(serviceConnection);
  }

  private void loadCurrentCity() {
    handler.sendEmptyMessage(1);
    // Without a service the progress bar is hidden at once; otherwise it is hidden after the
    // fetch, whether it succeeded or failed.
    if (remoteServiceRef == null) {
      handler.sendEmptyMessage(2);
    } else {
      // The country comes from the network ISO code, then from the configuration locale, then from
      // the default locale; e.g. an empty network code with an en_GB locale gives "GB".
      String conutryCodeT = regionProvider.getNetworkCountryIso();
      if (conutryCodeT == null || conutryCodeT.isEmpty()) {
        Locale locale;
        try {
          locale = getResources().getConfiguration().locale;
        } catch (Exception e) {
          locale = Locale.getDefault();
        }
        conutryCodeT = locale.getCountry();
      }

      final String countryCode = conutryCodeT;
      postRunnable(new Runnable() {
        @Override
        public void run() {
          try {
            WeakReference<IWeatherRemoteService> ref = remoteServiceRef;
            IWeatherRemoteService service = ref != null ? ref.get() : null;
            if (service != null) {
              // Only the list is stored here; the adapter stays empty until the user types and
              // filterCities sends message 3.
              cityList = service.getCityData(countryCode);
            }
            handler.sendEmptyMessage(2);
          } catch (final RemoteException e) {
            handler.sendEmptyMessage(2);
          }
        }
      });
    }
  }

  @Override
  protected void registerDestroyReceiver() {
    // Looks up views only; setupAdapter and bindListeners read these fields, so they rely on this
    // having run first.
    searchField = (EditText) findViewById(R.id.et_weather_city);
    cityListView = (ListView) findViewById(R.id.lv_weather_city);
    clearIcon = (ImageView) findViewById(R.id.iv_delete_city);
    autoLocateText = (TextView) findViewById(R.id.tv_auto_matic);
    locationNameText = (TextView) findViewById(R.id.tv_auto_position);
    locationArrow = (ImageView) findViewById(R.id.iv_position_right);
    locationProgress = (ProgressBar) findViewById(R.id.pb_location_load);
    pickerLayout = (LinearLayout) findViewById(R.id.ll_city_pick_view);
  }

  @Override
  protected void setupAdapter() {
    regionProvider = new DeviceInfo(this);
    cityAdapter = new CityListAdapter(this, android.R.layout.simple_expandable_list_item_1);
    cityListView.setAdapter(cityAdapter);
    // Request code 4 links this request to the checks in onPermissionsGranted and
    // onPermissionsDenied.
    permissionRequest = new PermissionRequest(this, getString(R.string.permissions_location_description), 4, PermissionHelper.LOCATION_PERMISSIONS);

    // Shows the last location name that loadWeatherAt saved, and keeps the layout's own text when
    // none was saved.
    final String locationCityName = (String) GlobalPrefs.getGlobalPref(this, "location_name", "");
    if (!TextUtils.isEmpty(locationCityName)) {
      locationNameText.setText(locationCityName);
    }
  }

  @Override
  protected void bindListeners() {
    pickerLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Tapping the picker area hides the soft keyboard.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
      }
    });

    searchField.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        CrashReporter.getInstance(asContext());
        CrashReporter.logDebugInfo("weather_city_view_searcher_city");
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each change of text filters the full list again.
        filterCities(s.toString());
      }

      @Override
      public void afterTextChanged(Editable s) {
        // An empty field hides the list and moves focus to the auto-locate row.
        if (s.toString().equals("")) {
          cityListView.setVisibility(View.GONE);
          autoLocateText.requestFocus();
        } else {
          cityListView.setVisibility(View.VISIBLE);
        }
      }
    });

    cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(final AdapterView<?> adapterView, final View view, final int i, final long l) {
        // The city is read from the tag on the row's tv_item_city view.
        final CityData city = (CityData) view.findViewById(R.id.tv_item_city).getTag();
        try {
          IWeatherRemoteService service = remoteServiceRef != null ? remoteServiceRef.get() : null;
          if (service != null) {
            service.addCurrentCityData(city);
            sendWidgetUpdateBroadcast();
          }
        } catch (final RemoteException e) {
          e.printStackTrace();
        } finally {
          // Closes the screen in every case, including when there is no service or the remote call
          // fails, in which case no city is stored.
          finish();
        }
      }
    });

    autoLocateText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {

        CrashReporter.getInstance(asContext());
        CrashReporter.logDebugInfo("weather_auto_position");
        // With permission, the progress bar is shown, and locating starts only if GPS is enabled;
        // otherwise the location settings open. Without permission the bar is hidden and
        // permission is requested, and onPermissionsGranted starts locating when it is granted.
        if (PermissionHelper.hasPermissions(WeatherCityActivity.this, PermissionHelper.LOCATION_PERMISSIONS)) {
          locationProgress.setVisibility(View.VISIBLE);
          if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            startLocating();
          } else {
            openLocationSettings();
          }
        } else {
          handler.sendEmptyMessage(2);
          requestPermission(permissionRequest);
        }
      }
    });

    clearIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        searchField.setText("");
      }
    });
  }

  private void bindWeatherService() {
    final Intent intent = new Intent(this, WeatherService.class);
    intent.setPackage(getPackageName());
    intent.addCategory("com.calvizo.launcher.category.APP_LAUNCHER");
    bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE | Context.BIND_NOT_FOREGROUND);
  }

  private void startLocating() {
    if (locationManager.getProvider(LocationManager.NETWORK_PROVIDER) != null) {
      // The network provider is preferred over GPS. A 0 ms interval and 0 m distance ask for every
      // update, and onLocationChanged stops updates after the first fix.
      locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0.0F, locationListener);
      // The last known fix gives an immediate result; if the provider returns null, no load is
      // posted below.
      currentLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    } else if (locationManager.getProvider(LocationManager.GPS_PROVIDER) != null) {
      locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0F, locationListener);
      currentLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    if (currentLocation != null) {
      postRunnable(new Runnable() {
        @Override
        public void run() {
          // Loads the weather, then reports the same coordinates to Flurry as floats.
          loadWeatherAt(currentLocation.getLatitude(), currentLocation.getLongitude());

          FlurryAgent.setReportLocation(true);
          FlurryAgent.setLocation((float) currentLocation.getLatitude(), (float) currentLocation.getLongitude());
        }
      });
    }
  }

  private void openLocationSettings() {
    final Intent intent = new Intent();
    intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    // NEW_TASK lets the settings screen be started through asContext().
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    try {
      asContext().startActivity(intent);
    } catch (ActivityNotFoundException exception) {
      // Falls back to the general settings screen when no activity handles the location settings
      // action; a second failure is ignored.
      intent.setAction(Settings.ACTION_SETTINGS);
      try {
        asContext().startActivity(intent);
      } catch (Exception fe) {
        // ignore
      }
    }
  }

  private void loadWeatherAt(final double latitude, final double longitude) {
    if (remoteServiceRef != null) {
      final IWeatherRemoteService weatherService = remoteServiceRef.get();
      if (weatherService != null) {
        // Starts as the failure text and is replaced only when weather comes back, so the UI step
        // below tells success from failure by comparing the strings.
        String locationName = getResources().getString(R.string.fail_to_locate);
        try {
          final WeatherData weather = weatherService.getWeatherData(latitude, longitude);
          if (weather != null) {

            // The name shown and saved is the description of the current conditions from the
            // weather data.
            locationName = weather.now.description;
            GlobalPrefs.putGlobalPref(this, "location_name", locationName);
            // Saved as the current city with the raw coordinates, then the widget is told to
            // refresh.
            weatherService.addCurrentCityData(new CityData(locationName, latitude, longitude));
            sendWidgetUpdateBroadcast();
          }
        } catch (final RemoteException e) {
          e.printStackTrace();
        } finally {
          // Runs after success, null weather or a RemoteException alike: the arrow shows only for
          // a real name, and the progress bar is hidden. None of this runs when the reference or
          // the service is missing.
          final String locationName1 = locationName;
          runOnUiThread(new Runnable() {

            @Override
            public void run() {
              if (getResources().getString(R.string.fail_to_locate).equals(locationName1)) {
                locationArrow.setVisibility(View.GONE);
              } else {
                locationArrow.setVisibility(View.VISIBLE);
              }
              locationNameText.setText(locationName1);
              locationProgress.setVisibility(View.GONE);
            }
          });
        }
      }
    }
  }

  private void filterCities(final String query) {
    if (query != null && cityList != null) {
      postRunnable(new Runnable() {
        @Override
        public void run() {
          final ArrayList<CityData> filteredCities = new ArrayList<>();
          // Posts no results once the activity is finishing.
          if (!isFinishing()) {
            for (final CityData city : cityList) {
              // Case-insensitive substring match, e.g. "lon" matches both "London" and
              // "Barcelona"; an empty query matches every city.
              if (city.name.toLowerCase().contains(query.toLowerCase())) {
                filteredCities.add(city);
              }
            }
            final Message msg = new Message();
            msg.what = 3;
            msg.obj = filteredCities;
            // Results go to the handler as message 3, which refills the adapter on the handler's
            // thread.
            handler.sendMessage(msg);
          }
        }
      });
    }
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_weather_city;
  }

  @Override
  public void onPermissionsGranted(int requestCode, List<String> perms) {
    // 4 is the request code that setupAdapter passes to PermissionRequest.
    if (requestCode == 4) {
      startLocating();
    }
  }

  @Override
  public void onPermissionsDenied(int requestCode, List<String> perms) {
    // Only a permanent denial opens the dialog that leads to app settings; an ordinary denial does
    // nothing.
    if (requestCode == 4 && PermissionHelper.isPermanentlyDenied(this, perms)) {
      new AppSettingsDialog.Builder(this, getString(R.string.permissions_retry_location_description))
            .setTitle(getString(R.string.permission_require_dialog_title))
            .setPositiveText(getString(R.string.settings_button_text))
            .setNegativeButton(getString(R.string.cancel_button_text), null)
            .setRequestCode(4)
            .build()
            .show();
    }
  }

  @Override
  public void onLocationChanged(Location location) {
    currentLocation = location;
    if (currentLocation != null) {
      postRunnable(new Runnable() {
        @Override
        public void run() {
          loadWeatherAt(currentLocation.getLatitude(), currentLocation.getLongitude());
        }
      });
      // Updates stop once the load is posted, so only the first fix of each locating run is used.
      locationManager.removeUpdates(locationListener);
    }
  }

  @Override
  public void onLocationFailed() {
    // A failed fix only asks the widget to refresh; this screen is left unchanged.
    sendWidgetUpdateBroadcast();
  }

  private void sendWidgetUpdateBroadcast() {
    Intent intent = new Intent();
    intent.setAction("com.calvizo.launcher.action.UPDATE_WEATHER_WIDGET_VIEW");
    sendBroadcast(intent);
  }

  @Override
  public void reset() {
  }
}
