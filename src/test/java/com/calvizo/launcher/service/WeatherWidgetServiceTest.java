/*
 * Robolectric tests for WeatherWidgetService, WeatherWidgetProvider and the remote weather
 * interface, all run against the local server that WeatherTestServer starts before each test and
 * stops after it. setUp also registers a receiver that collects every widget-view update broadcast
 * into updates, which the refresh tests use to see whether a refresh finished. Weather calls run
 * on other threads, so tests either wait with WeatherTestServer.waitFor or sleep and idle the main
 * looper before checking. The expected cities, counts and coordinates are those the server's data
 * answers with.
 */
package com.calvizo.launcher.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.calvizo.launcher.service.weather.CityData;
import com.calvizo.launcher.service.weather.DayForecast;
import com.calvizo.launcher.service.weather.WeatherData;
import com.calvizo.launcher.widget.WeatherWidgetProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WeatherWidgetServiceTest {
    private WeatherTestServer weather;
    /**
     * Filled by the receiver on the main looper, so it changes only while a test idles that
     * looper.
     */
    private final List<Intent> updates = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Started by hand rather than as a rule, so tearDown has to stop it.
        weather = WeatherTestServer.start();
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updates.add(intent);
            }
        }, new IntentFilter("com.calvizo.launcher.action.UPDATE_WEATHER_WIDGET_VIEW"));
    }

    @After
    public void tearDown() {
        weather.stop();
    }

    /** The refresher fetches the current city's weather, keeps it and broadcasts the update. */
    @Test
    public void refresherFetchesKeepsAndBroadcasts() throws Exception {
        // A current city must exist for the refresher to have something to fetch.
        weather.remote.addCurrentCityData(new CityData("Munich", 48.14, 11.58));

        // Started with the refresh action; startCommand runs onStartCommand with flags 0 and start
        // id 1.
        Robolectric.buildService(WeatherWidgetService.class,
                new Intent("com.calvizo.launcher.action.LAUNCHER_WIDGET_WEATHER_UPDATE"))
                .create().startCommand(0, 1);
        // The update broadcast is the sign that the fetched weather was kept, so waiting for it
        // makes the reads below see the stored data.
        WeatherTestServer.waitFor(() -> !updates.isEmpty());

        WeatherData kept = weather.remote.getCurrentWeatherData();
        assertEquals("Munich", kept.now.description);
        // The server answers six days of forecast for this city.
        assertEquals(6, kept.dayList.size());
        DayForecast today = kept.dayList.get(0);
        // The current temperature must lie within today's low and high, bounds included.
        assertTrue(kept.now.temperature >= today.lowTemp && kept.now.temperature <= today.highTemp);
        // Dates come as year-month-day strings, for example "2000-01-31".
        assertTrue(today.date.matches("\\d{4}-\\d{2}-\\d{2}"));
    }

    /** The widget provider's update and the alarm's intent (package, action and category only) reach the refresher. */
    @Test
    public void providerUpdateAndAlarmReachRefresher() {
        Application app = RuntimeEnvironment.getApplication();
        // An APPWIDGET_UPDATE with one widget id passed to onReceive reaches the provider's update
        // handling.
        new WeatherWidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{1}));
        Intent started;
        boolean refresherStarted = false;
        // Drains every started service, since the provider may start others; it is enough that one
        // names WeatherWidgetService.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            refresherStarted |= started.getComponent() != null
                    && WeatherWidgetService.class.getName().equals(started.getComponent().getClassName());
        }
        assertTrue(refresherStarted);

        // The alarm intent names no component, only package, action and category, so it has to
        // match the service's manifest filter.
        Intent alarm = new Intent("com.calvizo.launcher.action.LAUNCHER_WIDGET_WEATHER_UPDATE")
                .setPackage(app.getPackageName())
                .addCategory("com.calvizo.launcher.category.APP_LAUNCHER");
        assertEquals(WeatherWidgetService.class.getName(),
                app.getPackageManager().resolveService(alarm, 0).serviceInfo.name);
    }

    /** Without a server answer the kept weather stays and nothing is broadcast. */
    @Test
    public void offlineRefreshKeepsNothingAndStaysQuiet() throws Exception {
        weather.remote.addCurrentCityData(new CityData("Munich", 48.14, 11.58));
        // Stops the server and points the service at port 9, so every fetch fails.
        weather.goOffline();

        Robolectric.buildService(WeatherWidgetService.class).create().startCommand(0, 1);
        // With no broadcast to wait for, a real-time pause and an idle give any broadcast a chance
        // to arrive before the checks.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(updates.isEmpty());
        // Even with a current city set, a failed fetch leaves no weather data at all.
        assertNull(weather.remote.getCurrentWeatherData());
    }

    /**
     * The service's answers come from the server: the cities of a country, the weather at the city
     * nearest the point (latitude first), and nothing when the server can't be reached.
     */
    @Test
    public void serviceAsksTheServer() throws Exception {
        // The server gives three cities for "de", with Berlin first.
        List<CityData> german = weather.remote.getCityData("de");
        assertEquals(3, german.size());
        assertEquals("Berlin", german.get(0).name);
        // An unknown country gives an empty list, not null.
        assertTrue(weather.remote.getCityData("zz").isEmpty());

        // The arguments are latitude then longitude; (48, 11) is nearest Munich and (-34, 151) is
        // nearest Sydney.
        assertEquals("Munich", weather.remote.getWeatherData(48.0, 11.0).now.description);
        assertEquals("Sydney", weather.remote.getWeatherData(-34.0, 151.0).now.description);

        weather.goOffline();
        // Offline, the weather query returns null and the city query returns an empty list.
        assertNull(weather.remote.getWeatherData(48.0, 11.0));
        assertTrue(weather.remote.getCityData("de").isEmpty());
    }

    /** Choosing a city makes it current and keeps it once, in front of the others. */
    @Test
    public void currentCityGoesFirstOnce() throws Exception {
        assertNull(weather.remote.getCurrentCityData());
        weather.remote.addCurrentCityData(new CityData("London", 51.51, -0.13));
        weather.remote.addCurrentCityData(new CityData("Paris", 48.86, 2.35));
        // Adding London again moves it to the front instead of storing it twice.
        weather.remote.addCurrentCityData(new CityData("London", 51.51, -0.13));

        List<CityData> saved = weather.remote.getCurrentCityDataList();
        // Three adds of two distinct cities leave two entries.
        assertEquals(2, saved.size());
        assertEquals("London", saved.get(0).name);
        assertEquals("Paris", saved.get(1).name);
        assertEquals("London", weather.remote.getCurrentCityData().name);
        // The stored city keeps the coordinates it was added with.
        assertEquals(48.86, saved.get(1).latitude, 1e-9);
    }
}
