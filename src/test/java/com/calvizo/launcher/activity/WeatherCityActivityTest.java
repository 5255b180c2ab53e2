/*
 * Exercises WeatherCityActivity, the city picker, with a WeatherTestServer rule: searching the
 * device country's cities, saving a pick, naming a city from a location fix, and asking for the
 * location permission. openWithFix grants both location permissions, enables the network and GPS
 * providers on Robolectric's ShadowLocationManager, opens the activity and only then delivers the
 * fix, so the activity is already running when the location arrives. Results are checked on the
 * screen and on weather.remote's current city, and for a fix also in the location_name global
 * preference. The permission test opens without any grant, which Robolectric treats as denied.
 */
package com.calvizo.launcher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calvizo.launcher.R;
import com.calvizo.launcher.service.WeatherTestServer;
import com.calvizo.launcher.service.weather.CityData;
import com.calvizo.launcher.util.GlobalPrefs;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class WeatherCityActivityTest {
    @Rule
    public final WeatherTestServer weather = new WeatherTestServer();
    private Application app;

    @Before
    public void setUp() {
        // The application context is used both to grant permissions and to reach the
        // LocationManager whose shadow feeds fixes.
        app = RuntimeEnvironment.getApplication();
    }

    private WeatherCityActivity open() {
        // setup() runs the activity through create, start and resume, so its views and any search
        // or location work are already started when this returns.
        return Robolectric.buildActivity(WeatherCityActivity.class).setup().get();
    }

    /** Grants the location permission, opens the screen, then the network provider reports a fix. */
    private WeatherCityActivity openWithFix(double lat, double lon) throws Exception {
        // Both fine and coarse are granted; autoLocateWithoutPermissionAsksForIt shows the fine
        // permission is what the activity asks for when it is missing.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager shadow = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // Both providers are enabled although the fix is tagged as a network fix, so the activity
        // finds a usable provider whichever one it checks.
        shadow.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        WeatherCityActivity activity = open();
        // This call sits between open() and simulateLocation, so the fix is delivered after the
        // activity has started, not before it exists.
        WeatherTestServer.waitFor(() -> true);
        shadow.simulateLocation(fix);
        return activity;
    }

    /** The country's cities are listed, typing filters them, an empty query hides them, a pick becomes current. */
    @Test
    public void searchFiltersCountryCitiesAndPickSaves() throws Exception {
        final WeatherCityActivity activity = open();
        final EditText search = (EditText) activity.findViewById(R.id.et_weather_city);
        final ListView list = (ListView) activity.findViewById(R.id.lv_weather_city);

        // The device's country is the locale's (US): its cities come from the server.
        WeatherTestServer.waitFor(() -> {
            search.setText("bos");
            return list.getAdapter().getCount() == 1 && list.getChildCount() == 1;
        });
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals("Boston", ((CityData) list.getAdapter().getItem(0)).name);

        // Clearing the query hides the list entirely rather than showing every city.
        search.setText("");
        assertEquals(View.GONE, list.getVisibility());

        // The query is typed again so the list is visible and laid out before the item click
        // below.
        search.setText("bos");
        WeatherTestServer.waitFor(() -> list.getChildCount() == 1);
        // Clicks the first laid-out row as adapter position 0, which is how a tap reaches the
        // list's item listener.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("Boston", weather.remote.getCurrentCityData().name);
        // Saving a pick also closes the picker.
        assertTrue(activity.isFinishing());
    }

    /** With a fix, the weather at that point names the city, which becomes current. */
    @Test
    public void locationFixNamesAndSavesCity() throws Exception {
        // These coordinates are near Boston; the test server's weather for them must name that
        // city for the wait below to end.
        final WeatherCityActivity activity = openWithFix(42.30, -71.20);
        final TextView name = (TextView) activity.findViewById(R.id.tv_auto_position);
        WeatherTestServer.waitFor(() -> "Boston".equals(name.getText().toString()));

        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_position_right).getVisibility());
        CityData current = weather.remote.getCurrentCityData();
        assertEquals("Boston", current.name);
        // The saved city keeps the fix's own coordinates, compared to within 1e-9, not the
        // coordinates of the city the server matched.
        assertEquals(42.30, current.latitude, 1e-9);
        assertEquals(-71.20, current.longitude, 1e-9);
        assertEquals("Boston", GlobalPrefs.getGlobalPref(activity, "location_name", ""));
    }

    /** A fix whose weather can't be had shows "failed to locate" and saves nothing. */
    @Test
    public void failedFixShowsFailedToLocate() throws Exception {
        // The server is taken offline before opening, so the weather request made for the fix
        // fails.
        weather.goOffline();
        final WeatherCityActivity activity = openWithFix(42.30, -71.20);
        final TextView name = (TextView) activity.findViewById(R.id.tv_auto_position);
        // The label is compared with the fail_to_locate string resource, so the check follows the
        // resource text.
        WeatherTestServer.waitFor(() -> activity.getString(R.string.fail_to_locate).equals(name.getText().toString()));

        assertEquals(View.GONE, activity.findViewById(R.id.iv_position_right).getVisibility());
        // A failed lookup must not save any current city.
        assertNull(weather.remote.getCurrentCityData());
    }

    /** Without the location permission, auto-locate asks for it. */
    @Test
    public void autoLocateWithoutPermissionAsksForIt() throws Exception {
        final WeatherCityActivity activity = open();
        // No permission was granted in this test, so tapping auto-locate has to request it instead
        // of locating.
        activity.findViewById(R.id.tv_auto_matic).performClick();
        WeatherTestServer.waitFor(() -> shadowOf(activity).getLastRequestedPermission() != null);

        // The request uses code 4 and must include the fine location permission among those asked
        // for.
        assertEquals(4, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertTrue(java.util.Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));
    }
}
