/*
 * Screen listing the cities held by a bound weather service, where the user can pick a city,
 * remove one, open the city search screen or switch the temperature unit. The base class's
 * onCreate runs registerDestroyReceiver, which here only looks up views, and then setupAdapter and
 * bindListeners, in that order. onStart binds the service and onStop unbinds it. Each connection
 * triggers refreshCityList, which loads the list and attaches the adapter. Picking a city or
 * changing the unit sends a broadcast asking the weather widget to update.
 */
package com.calvizo.launcher.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvizo.framework.analytics.CrashReporter;
import com.calvizo.launcher.R;
import com.calvizo.launcher.account.adapter.ItemListAdapter;
import com.calvizo.launcher.account.view.SlideLayout;
import com.calvizo.launcher.account.view2.ViewHolder;
import com.calvizo.launcher.service.IWeatherRemoteService;
import com.calvizo.launcher.service.WeatherService;
import com.calvizo.launcher.service.weather.CityData;
import com.calvizo.launcher.util.PreferenceUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * 天气中心
 *
 */
public class WeatherSettingsActivity extends SingleLayoutActivity {

	private ListView cityListView;

	private RelativeLayout addCityLayout;

	private RelativeLayout backLayout;

	private RelativeLayout temUnitLayout;

	private TextView temUnitText;

	private List<CityData> cityList = new ArrayList<>();

	private LinearLayout lineView;

	private ItemListAdapter<CityData> cityAdapter;

	private SlideLayout openSlideLayout;

	/**
	 * Set on connect and nulled on disconnect; readers must check both the field and the result of
	 * get.
	 */
	private WeakReference<IWeatherRemoteService> remoteServiceRef;

	private final ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			WeatherSettingsActivity.this.remoteServiceRef = new WeakReference<>(IWeatherRemoteService.Stub.asInterface(binder));
			refreshCityList();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			WeatherSettingsActivity.this.remoteServiceRef = null;
		}
	};

	/**
	 * Keeps at most one row swiped open: onOpened records it, onClosed clears it only when it is
	 * the recorded row, and a touch on another row closes the open one first.
	 */
	private SlideLayout.OnStateChangeListener slideListener = new SlideLayout.OnStateChangeListener() {
		@Override
		public void onOpened(SlideLayout sliderLayout) {
			WeatherSettingsActivity.this.openSlideLayout = sliderLayout;
		}

		@Override
		public void onClosed(SlideLayout sliderLayout) {
			if (sliderLayout == WeatherSettingsActivity.this.openSlideLayout) {
				WeatherSettingsActivity.this.openSlideLayout = null;
			}
		}

		@Override
		public void onTouchDown(SlideLayout sliderLayout) {
			if (WeatherSettingsActivity.this.openSlideLayout != null && sliderLayout != WeatherSettingsActivity.this.openSlideLayout) {
				WeatherSettingsActivity.this.openSlideLayout.slideClose();
			}
		}
	};



	@Override
	protected int getLayoutId() {
		return R.layout.activity_weather_setting;
	}

	@Override
	protected void registerDestroyReceiver() {
		// Runs before setupAdapter and bindListeners, which both use these views.
		cityListView = (ListView) findViewById(R.id.lv_position);
		addCityLayout = (RelativeLayout) findViewById(R.id.rl_add_city);
		backLayout = (RelativeLayout) findViewById(R.id.rl_back_settings);
		temUnitLayout = (RelativeLayout) findViewById(R.id.rl_tem_units);
		temUnitText = (TextView) findViewById(R.id.temp_units);
		lineView = (LinearLayout) findViewById(R.id.line_view);
	}

	@Override
	protected void bindListeners() {
		addCityLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CrashReporter.getInstance(asContext());
				CrashReporter.logDebugInfo("weather_open_city_searcher_view");
				startActivity(new Intent(WeatherSettingsActivity.this, WeatherCityActivity.class));
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		});

		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		temUnitLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The preference holds "c" or "f" and defaults to "c". Example: a stored "c"
				// becomes "f" and the label shows ℉ coloured before ℃; any other stored value
				// changes nothing but still sends the broadcast.
				String tempUnit = (String) PreferenceUtils.get(WeatherSettingsActivity.this, "tem_unit", "c");
				if ("c".equals(tempUnit)) {
					PreferenceUtils.put(WeatherSettingsActivity.this,"tem_unit","f");
					temUnitText.setText(Html.fromHtml("<font color=\"#2a8eeb\">℉</font>"+"/"+"℃"));
				} else if ("f".equals(tempUnit)) {
					PreferenceUtils.put(WeatherSettingsActivity.this,"tem_unit","c");
					temUnitText.setText(Html.fromHtml("<font color=\"#2a8eeb\">℃</font>"+"/"+"℉"));
				}
				sendWeatherUpdateBroadcast();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		bindWeatherService();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Balances the bind done in onStart.
		unbindService(serviceConnection);
	}

	@Override
	protected void setupAdapter() {
		// Sets the label from the stored unit; the coloured symbol is the active one.
		String tempUnit = (String) PreferenceUtils.get(this, "tem_unit", "c");
		if ("c".equals(tempUnit)) {
			temUnitText.setText(Html.fromHtml("<font color=\"#2a8eeb\">℃</font>"+"/"+"℉"));
		} else if ("f".equals(tempUnit)) {
			temUnitText.setText(Html.fromHtml("<font color=\"#2a8eeb\">℉</font>"+"/"+"℃"));
		}

		cityAdapter = new ItemListAdapter<CityData>(this, R.layout.item_city_delete) {
			@Override
			public void bindView(ViewHolder holder, int position) {
				// Positions past the current list size are left unbound.
				if (position < cityList.size()) {
					// Only the first city shows the selection mark
					if (position == 0){
						holder.setViewVisibility(R.id.iv_choice_city, View.VISIBLE);
					}else {
						holder.setViewVisibility(R.id.iv_choice_city, View.GONE);
					}
					final CityData city = cityList.get(position);
					holder.setViewText(R.id.tv_item_weather_show, city.name);
					holder.setViewOnClickListener(R.id.tv_item_menu, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The delete button is expected to sit directly inside the row's
							// SlideLayout; the row is closed before the city is removed.
							SlideLayout slideLayout = (SlideLayout) v.getParent();
							slideLayout.slideClose();
							removeCity(city);
						}
					}).setViewTag(R.id.tv_item_menu, position).setViewOnClickListener(R.id.tv_item_content, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							CrashReporter.getInstance(asContext());
							CrashReporter.logDebugInfo("weather_select_city");
							try {
								// With no connected service the city is not sent and no broadcast
								// goes out.
								IWeatherRemoteService service = remoteServiceRef != null ? remoteServiceRef.get() : null;
								if (service != null) {
									service.addCurrentCityData(city);
									sendWeatherUpdateBroadcast();
								}
							} catch (RemoteException e) {
							} finally {
								// In finally, so the screen closes even when the service is
								// missing or the remote call throws.
								finish();
							}
						}
					});
					SlideLayout slideLayout = (SlideLayout) holder.getRootView();
					slideLayout.setOnStateChangeListener(slideListener);
				}
			}
		};
	}

	private void refreshCityList() {
		try {
			// Any failure, including a null from a cleared reference, is printed and the previous
			// list is kept.
			cityList = remoteServiceRef.get().getCurrentCityDataList();
		} catch (Exception e) {
			e.printStackTrace();
		}
		updateLineVisibility();
		cityAdapter.setItems(cityList);
		// The adapter is attached through a posted runnable rather than directly.
		post(new Runnable() {
			@Override
			public void run() {
				cityListView.setAdapter(cityAdapter);
			}
		});
	}

	private void sendWeatherUpdateBroadcast() {
		Intent intent = new Intent();
		intent.setAction("com.calvizo.launcher.action.UPDATE_WEATHER_WIDGET_VIEW");
		sendBroadcast(intent);
	}

	private void bindWeatherService() {
		Intent service = new Intent(this, WeatherService.class);
		service.setPackage(getPackageName());
		service.addCategory("com.calvizo.launcher.category.APP_LAUNCHER");
		// BIND_AUTO_CREATE starts the service if needed; BIND_NOT_FOREGROUND keeps the binding
		// from raising the service to foreground priority.
		bindService(service, serviceConnection, Context.BIND_AUTO_CREATE | Context.BIND_NOT_FOREGROUND);
	}

	private void updateLineVisibility() {
		if (cityList.size() > 0) {
			lineView.setVisibility(View.VISIBLE);
		} else {
			lineView.setVisibility(View.GONE);
		}
	}

	private void removeCity(CityData city) {
		// Only the list held here changes; the service is not told.
		cityList.remove(city);
		updateLineVisibility();
		cityAdapter.notifyDataSetChanged();
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> deniedPermissions) {}
}
