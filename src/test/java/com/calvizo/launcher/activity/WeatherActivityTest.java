/*
 * Drives WeatherActivity under Robolectric against a WeatherTestServer rule and checks what the
 * screen shows. open() saves Munich (48.14, 11.58) as the current city on weather.remote, builds
 * the activity, and waits until the loading overlay is gone and the city text is filled. The
 * expected figures are read back from weather.remote for the same coordinates, so the assertions
 * follow whatever data the server holds rather than fixed numbers. Some tests change the setup
 * before open(): one swaps in a server fed from a CSV file, one sets the temperature unit
 * preference, and one opens with no city at all.
 */
package com.calvizo.launcher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvizo.launcher.R;
import com.calvizo.launcher.service.WeatherTestServer;
import com.calvizo.launcher.service.weather.CityData;
import com.calvizo.launcher.service.weather.WeatherData;
import com.calvizo.launcher.util.GlobalPrefs;
import com.calvizo.launcher.widget.weather.WeatherResources;
import com.calvizo.weatherserver.WeatherServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WeatherActivityTest {
    /**
     * Only membership in this list is checked, so each weekday label must be one of these
     * three-letter English abbreviations; which weekday belongs to which date is not tested.
     */
    private static final List<String> WEEKDAYS = Arrays.asList("Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat");

    @Rule
    public final WeatherTestServer weather = new WeatherTestServer();
    /**
     * Holds the CSV file that daysWithoutConditionStillShowCity hands to its own server; the rule
     * deletes it after the test.
     */
    @Rule
    public final TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The city has to be saved before the activity is built: noCityShowsNothing shows that an
     * activity started without one ends with an empty city and temperature.
     */
    private Activity open() throws Exception {
        weather.remote.addCurrentCityData(new CityData("Munich", 48.14, 11.58));
        final Activity activity = Robolectric.buildActivity(WeatherActivity.class).setup().get();
        // Both conditions are needed, because the overlay also goes away when there is no city,
        // and waiting on it alone could read the views before the data is bound.
        WeatherTestServer.waitFor(() -> activity.findViewById(R.id.overlay_loading_view).getVisibility() == View.GONE
                && ((TextView) activity.findViewById(R.id.tv_city)).length() > 0);
        return activity;
    }

    /** City, temperature now, six days with icons, dates and weekdays; the menu opens the settings. */
    @Test
    public void showsCityTemperatureAndSixDayTrend() throws Exception {
        Activity activity = open();
        // Asks the server side for the same coordinates the city was saved with, so the expected
        // values match what the activity should have fetched.
        WeatherData expected = weather.remote.getWeatherData(48.14, 11.58);

        assertEquals("Munich", ((TextView) activity.findViewById(R.id.tv_city)).getText().toString());
        assertEquals(expected.now.temperature + "°", ((TextView) activity.findViewById(R.id.tv_temp)).getText().toString());
        int[] dates = {R.id.tv_week1_day, R.id.tv_week2_day, R.id.tv_week3_day, R.id.tv_week4_day, R.id.tv_week5_day, R.id.tv_week6_day};
        int[] days = {R.id.tv_week1, R.id.tv_week2, R.id.tv_week3, R.id.tv_week4, R.id.tv_week5, R.id.tv_week6};
        int[] icons = {R.id.iv_week1_icon, R.id.iv_week2_icon, R.id.iv_week3_icon, R.id.iv_week4_icon, R.id.iv_week5_icon, R.id.iv_week6_icon};
        // Six forecast days are checked in the same order for the date, weekday and icon views, so
        // the three id arrays must stay aligned index by index.
        for (int i = 0; i < 6; i++) {
            String date = expected.dayList.get(i).date;
            // Builds month/day from a year-month-day string: characters 5–6 are the month and 8–9
            // the day, so a date of the form YYYY-MM-DD is expected to appear as MM/DD.
            assertEquals(date.substring(5, 7) + "/" + date.substring(8, 10),
                    ((TextView) activity.findViewById(dates[i])).getText().toString());
            assertTrue(WEEKDAYS.contains(((TextView) activity.findViewById(days[i])).getText().toString()));
            // A BitmapDrawable shows that an icon was actually set for the day, rather than the
            // view being left empty or holding another kind of drawable.
            assertTrue(((ImageView) activity.findViewById(icons[i])).getDrawable() instanceof BitmapDrawable);
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.trend_view).getVisibility());

        // The menu area is expected to launch the settings screen; Robolectric records the start
        // instead of running it.
        activity.findViewById(R.id.ll_menu).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WeatherSettingsActivity.class.getName(), next.getComponent().getClassName());
    }

    /** A forecast with days that have no condition still opens and shows the city and temperature. */
    @Test
    public void daysWithoutConditionStillShowCity() throws Exception {
        // The file has one city row and two day rows; the second day row leaves its condition
        // field empty, which is the case under test.
        File data = tmp.newFile("w.csv");
        Files.write(data.toPath(), Arrays.asList("city,Munich,DE,48.14,11.58",
                "day,Munich,mostly_cloudy,20,10", "day,Munich,,18,9"));
        // The rule's default server is stopped and replaced by one reading the CSV; serverUrl is
        // then pointed at the new port through reflection, and this must happen before open() or
        // the activity would fetch from the old address.
        weather.server.stop();
        weather.server = WeatherServer.start(0, data);
        ReflectionHelpers.setField(weather.service, "serverUrl", "http://127.0.0.1:" + weather.server.getPort());
        Activity activity = open();
        assertEquals("Munich", ((TextView) activity.findViewById(R.id.tv_city)).getText().toString());
        assertEquals(weather.remote.getWeatherData(48.14, 11.58).now.temperature + "°",
                ((TextView) activity.findViewById(R.id.tv_temp)).getText().toString());
    }

    /** The °F setting converts the temperature now. */
    @Test
    public void fahrenheitSettingConverts() throws Exception {
        // The preference is written before the activity is built so it is in place when the
        // temperature is first shown.
        GlobalPrefs.putGlobalPref(RuntimeEnvironment.getApplication(), "tem_unit", "f");
        Activity activity = open();
        int celsius = weather.remote.getWeatherData(48.14, 11.58).now.temperature;
        // The expected text uses WeatherResources.toFahrenheit itself, so the test checks that the
        // screen applies that conversion, not a particular formula.
        assertEquals(WeatherResources.toFahrenheit(celsius) + "°",
                ((TextView) activity.findViewById(R.id.tv_temp)).getText().toString());
    }

    /** With no city the loading overlay goes and nothing is shown. */
    @Test
    public void noCityShowsNothing() throws Exception {
        // No city is saved here, so only the overlay can be waited on; the city view stays empty.
        final Activity activity = Robolectric.buildActivity(WeatherActivity.class).setup().get();
        WeatherTestServer.waitFor(() -> activity.findViewById(R.id.overlay_loading_view).getVisibility() == View.GONE);
        assertEquals(0, ((TextView) activity.findViewById(R.id.tv_city)).length());
        assertEquals(0, ((TextView) activity.findViewById(R.id.tv_temp)).length());
    }
}
