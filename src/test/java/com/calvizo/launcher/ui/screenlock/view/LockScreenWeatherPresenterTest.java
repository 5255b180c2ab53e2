/*
 * Checks the lock screen's weather line against a fake weather server supplied by the
 * WeatherTestServer rule. Each test seeds a current city, starts the home screen through
 * HomeStart, brings the lock up with a screen-on broadcast, and waits until the temperature text
 * fills in. The expected value is read back from the same fake server for the seeded coordinates,
 * so the tests hold for whatever temperature it returns.
 */
package com.calvizo.launcher.ui.screenlock.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvizo.launcher.R;
import com.calvizo.launcher.activity.HomeStart;
import com.calvizo.launcher.service.WeatherTestServer;
import com.calvizo.launcher.service.weather.CityData;
import com.calvizo.launcher.ui.screenlock.controller.LockScreenManager;
import com.calvizo.launcher.util.GlobalPrefs;
import com.calvizo.launcher.widget.weather.WeatherResources;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The lock screen's weather line, on the lock that comes up when the screen goes on over the home
 * screen started as HOME.
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenWeatherPresenterTest {
    @Rule
    public final WeatherTestServer weather = new WeatherTestServer();

    /** The current city's temperature and icon. */
    @Test
    public void showsCurrentCityTemperatureAndIcon() throws Exception {
        weather.remote.addCurrentCityData(new CityData("Tokyo", 35.68, 139.69));
        HomeStart.start();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        HomeStart.settle();
        LockView line = LockScreenManager.getLockView();
        assertTrue(LockScreenManager.getLockWindow().isShown());

        final TextView temperature = (TextView) line.findViewById(R.id.tv_temperature);
        // The weather line fills in after the lock shows, so the check waits for non-empty text
        // rather than asserting at once.
        WeatherTestServer.waitFor(() -> temperature.length() > 0);
        int celsius = weather.remote.getWeatherData(35.68, 139.69).now.temperature;
        // The ℃ sign follows the whole-degree number directly; 21, for example, becomes "21℃".
        assertEquals(celsius + "℃", temperature.getText().toString());
        assertTrue(((ImageView) line.findViewById(R.id.iv_weather_icon)).getDrawable() instanceof BitmapDrawable);
    }

    /** With the °F setting the lock screen shows the converted temperature with the °F sign. */
    @Test
    public void fahrenheitSettingShowsFahrenheitSign() throws Exception {
        // Set before the home screen starts, so the lock reads the "f" unit from its first
        // showing.
        GlobalPrefs.putGlobalPref(RuntimeEnvironment.getApplication(), "tem_unit", "f");
        weather.remote.addCurrentCityData(new CityData("Tokyo", 35.68, 139.69));
        HomeStart.start();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        HomeStart.settle();

        final TextView temperature = (TextView) LockScreenManager.getLockView().findViewById(R.id.tv_temperature);
        WeatherTestServer.waitFor(() -> temperature.length() > 0);
        int celsius = weather.remote.getWeatherData(35.68, 139.69).now.temperature;
        // The expected text applies the app's own toFahrenheit to the server's Celsius value and
        // appends ℉.
        assertEquals(WeatherResources.toFahrenheit(celsius) + "℉", temperature.getText().toString());
    }
}
