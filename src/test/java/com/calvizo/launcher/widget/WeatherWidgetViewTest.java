package com.calvizo.launcher.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvizo.launcher.R;
import com.calvizo.launcher.activity.HomeStart;
import com.calvizo.launcher.activity.LauncherActivity;
import com.calvizo.launcher.activity.WeatherActivity;
import com.calvizo.launcher.activity.WeatherSettingsActivity;
import com.calvizo.launcher.service.WeatherTestServer;
import com.calvizo.launcher.service.weather.CityData;
import com.calvizo.launcher.util.GlobalPrefs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The home weather widget on the home screen started as HOME.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherWidgetViewTest {
    @Rule
    public final WeatherTestServer weather = new WeatherTestServer();
    private Activity host;

    /** Starts the home screen and returns its weather widget. */
    private WeatherWidgetView startHome() {
        LauncherActivity launcher = HomeStart.start();
        host = launcher;
        return HomeStart.find(launcher.getWorkspace(), WeatherWidgetView.class);
    }

    /** The class of the last activity the home screen started. */
    private String lastStarted() {
        Intent next;
        String last = null;
        while ((next = shadowOf(host).getNextStartedActivity()) != null) {
            last = next.getComponent() == null ? null : next.getComponent().getClassName();
        }
        return last;
    }

    private String text(WeatherWidgetView view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Time, date, the current city's temperature and icon; a tap opens the weather screen. */
    @Test
    public void showsTimeDateWeatherAndOpensWeatherScreen() throws Exception {
        weather.remote.addCurrentCityData(new CityData("Munich", 48.14, 11.58));
        final WeatherWidgetView view = startHome();
        WeatherTestServer.waitFor(() -> text(view, R.id.tv_temperature).endsWith("℃"));

        int celsius = weather.remote.getWeatherData(48.14, 11.58).now.temperature;
        assertEquals(celsius + "℃", text(view, R.id.tv_temperature));
        assertTrue(((ImageView) view.findViewById(R.id.iv_weather_icon)).getDrawable() instanceof BitmapDrawable);
        assertTrue(text(view, R.id.weather_time).matches("\\d\\d:\\d\\d"));
        assertTrue(text(view, R.id.weather_date).matches("[A-Z][a-z]+day \\d\\d [A-Z][a-z]{2}\\."));

        lastStarted();
        view.performClick();
        assertEquals(WeatherActivity.class.getName(), lastStarted());

        // The °F setting shows on the next update broadcast.
        GlobalPrefs.putGlobalPref(host, "tem_unit", "f");
        host.sendBroadcast(new Intent("com.calvizo.launcher.action.UPDATE_WEATHER_WIDGET_VIEW"));
        WeatherTestServer.waitFor(() -> text(view, R.id.tv_temperature).endsWith("℉"));
    }

    /** With no city it shows "add city", and a tap opens the weather settings. */
    @Test
    public void noCityShowsAddCityAndOpensSettings() throws Exception {
        final WeatherWidgetView view = startHome();
        WeatherTestServer.waitFor(() -> host.getString(R.string.add_city).equals(text(view, R.id.tv_temperature)));

        lastStarted();
        view.performClick();
        assertEquals(WeatherSettingsActivity.class.getName(), lastStarted());
    }
}
