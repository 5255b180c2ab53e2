package com.calvizo.launcher.ui.screenlock.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvizo.launcher.R;
import com.calvizo.launcher.service.WeatherTestServer;
import com.calvizo.launcher.service.weather.CityData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The lock screen's weather line, on a view with the lock screen's weather ids.
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenWeatherPresenterTest {
    private WeatherTestServer weather;

    @Before
    public void setUp() throws Exception {
        weather = WeatherTestServer.start();
    }

    @After
    public void tearDown() {
        weather.stop();
    }

    /** Job 6: the current city's temperature and icon. */
    @Test
    public void showsCurrentCityTemperatureAndIcon() throws Exception {
        weather.remote.addCurrentCityData(new CityData("Tokyo", 35.68, 139.69));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        View line = View.inflate(host, R.layout.widget_weather_4x2, null);
        LockScreenWeatherPresenter presenter = new LockScreenWeatherPresenter(host, line);
        presenter.start();

        final TextView temperature = (TextView) line.findViewById(R.id.tv_temperature);
        WeatherTestServer.waitFor(() -> temperature.length() > 0);
        int celsius = weather.remote.getWeatherData(35.68, 139.69).now.temperature;
        assertEquals(celsius + "℃", temperature.getText().toString());
        assertTrue(((ImageView) line.findViewById(R.id.iv_weather_icon)).getDrawable() instanceof BitmapDrawable);
        presenter.stop();
    }
}
