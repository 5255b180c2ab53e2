/*
 * Tests WeatherSettingsActivity, the list of saved weather cities with its unit toggle and
 * add-city row. setUp starts a WeatherTestServer by hand rather than as a rule, so tearDown has to
 * stop it; it saves London and then Munich as current cities, builds the activity and waits for
 * two laid-out rows. The rows come back with the last city saved, Munich, first and ticked as
 * current. Changes that reach the widget are counted through the UPDATE_WEATHER_WIDGET_VIEW
 * broadcasts Robolectric records on the application.
 */
package com.calvizo.launcher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calvizo.launcher.R;
import com.calvizo.launcher.service.WeatherTestServer;
import com.calvizo.launcher.service.weather.CityData;
import com.calvizo.launcher.ui.CellLayout;
import com.calvizo.launcher.util.GlobalPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WeatherSettingsActivityTest {
    private WeatherTestServer weather;
    private Activity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        // The order matters: Munich, saved last, ends up as the current city and as the first row
        // that the tests below expect.
        weather = WeatherTestServer.start();
        weather.remote.addCurrentCityData(new CityData("London", 51.51, -0.13));
        weather.remote.addCurrentCityData(new CityData("Munich", 48.14, 11.58));
        activity = Robolectric.buildActivity(WeatherSettingsActivity.class).setup().get();
        list = (ListView) activity.findViewById(R.id.lv_position);
        // The adapter and both rows must exist before row() is used, because row() reads laid-out
        // children rather than adapter items.
        WeatherTestServer.waitFor(() -> list.getAdapter() != null && list.getChildCount() == 2);
    }

    @After
    public void tearDown() {
        weather.stop();
    }

    /**
     * Counts every recorded broadcast with the widget update action since the test started;
     * Robolectric starts each test with a fresh application, so earlier tests do not add to it.
     */
    private long widgetUpdates() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "com.calvizo.launcher.action.UPDATE_WEATHER_WIDGET_VIEW".equals(i.getAction())).count();
    }

    /**
     * getChildAt takes an index among the children currently laid out, which equals the adapter
     * position only while the list is not scrolled; with two rows this holds.
     */
    private View row(int position) {
        return list.getChildAt(position);
    }

    /** The saved cities, the current one ticked; tapping another makes it current. */
    @Test
    public void listsCitiesAndTapMakesCurrent() throws Exception {
        assertEquals("Munich", ((TextView) row(0).findViewById(R.id.tv_item_weather_show)).getText().toString());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.iv_choice_city).getVisibility());
        assertEquals("London", ((TextView) row(1).findViewById(R.id.tv_item_weather_show)).getText().toString());
        assertEquals(View.GONE, row(1).findViewById(R.id.iv_choice_city).getVisibility());

        // The tap goes to the row's content view, not the row itself, since that is where the
        // choice is handled.
        row(1).findViewById(R.id.tv_item_content).performClick();

        assertEquals("London", weather.remote.getCurrentCityData().name);
        assertTrue(activity.isFinishing());
        // Exactly one widget update is expected for the one change of current city.
        assertEquals(1, widgetUpdates());
    }

    /** Swiping a row left slides out its menu, which deletes the city. */
    @Test
    public void swipedRowMenuDeletesCity() throws Exception {
        View swiped = row(1);
        // Touches at the vertical middle of the second row so every event lands on London's row.
        int y = swiped.getTop() + swiped.getHeight() / 2;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // The finger goes down 10 px from the right edge, moves 50 px left, then to x = 10 and
        // lifts there: a leftward swipe across almost the full width, with events 10 ms apart.
        int[] xs = {list.getWidth() - 10, list.getWidth() - 60, 10, 10};
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < actions.length; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, actions[i], xs[i], y, 0));
        }
        // A positive horizontal scroll on the row means its content slid left and the menu behind
        // it is exposed.
        assertTrue(swiped.getScrollX() > 0);
        // The revealed menu item deletes the city; the wait below covers the list being rebound to
        // one row.
        swiped.findViewById(R.id.tv_item_menu).performClick();
        WeatherTestServer.waitFor(() -> list.getChildCount() == 1);
        assertEquals("Munich", ((TextView) row(0).findViewById(R.id.tv_item_weather_show)).getText().toString());
    }

    /** A city deleted in the settings that the home screen's weather leads to stays deleted. */
    @Test
    public void deletedCityStaysDeleted() throws Exception {
        // Starts from the home screen so the weather screen and the settings are reached through
        // the intents the program itself builds.
        LauncherActivity home = HomeStart.start();
        ((CellLayout) home.getWorkspace().getChildAt(0)).getChildAt(0, 0).performClick();
        // Each screen is built from the intent its predecessor started, so any extras the program
        // puts on those intents are carried along.
        Activity screen = Robolectric.buildActivity(WeatherActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        screen.findViewById(R.id.ll_menu).performClick();
        Activity settings = Robolectric.buildActivity(WeatherSettingsActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        ListView cities = (ListView) settings.findViewById(R.id.lv_position);
        WeatherTestServer.waitFor(() -> cities.getChildCount() == 2);
        // Clicks the first row's menu item directly without a swipe, deleting Munich, the current
        // city.
        cities.getChildAt(0).findViewById(R.id.tv_item_menu).performClick();

        // With Munich deleted, London becomes current and only one city is left saved.
        assertEquals("London", weather.remote.getCurrentCityData().name);
        assertEquals(1, weather.remote.getCurrentCityDataList().size());
    }

    /** The unit row switches between °C and °F in the preference the widget and screens read, and tells them. */
    @Test
    public void unitToggleWritesGlobalPreference() {
        View units = activity.findViewById(R.id.rl_tem_units);
        // Each tap flips the unit; the first tap goes from the default to Fahrenheit.
        units.performClick();
        assertEquals("f", GlobalPrefs.getGlobalPref(activity, "tem_unit", "c"));
        // The unit label shows the Fahrenheit sign after the first tap.
        assertTrue(((TextView) activity.findViewById(R.id.temp_units)).getText().toString().startsWith("℉"));
        units.performClick();
        assertEquals("c", GlobalPrefs.getGlobalPref(activity, "tem_unit", "c"));

        // Two taps give two widget update broadcasts, one per change.
        assertEquals(2, widgetUpdates());
    }

    /** "Add city" opens the city picker. */
    @Test
    public void addCityOpensPicker() {
        activity.findViewById(R.id.rl_add_city).performClick();
        // The add-city row starts the city picker, which Robolectric records instead of running.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WeatherCityActivity.class.getName(), next.getComponent().getClassName());
    }
}
