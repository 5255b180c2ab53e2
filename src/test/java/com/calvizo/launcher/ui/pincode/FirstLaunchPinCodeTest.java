/*
 * Robolectric tests drive a FirstLaunchPinCode view, set as the content of a bare activity, by
 * clicking its digit keys, then check its title text, the PIN passed to the completion callback
 * and its visibility. Each typed batch is followed by a main-looper run so posted updates land
 * before the assertions.
 */
package com.calvizo.launcher.ui.pincode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;

import com.calvizo.launcher.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The first-launch PIN setup (built on a plain activity until the host is in the build).
 */
@RunWith(RobolectricTestRunner.class)
public class FirstLaunchPinCodeTest {
    private FirstLaunchPinCode setup;
    /**
     * Stays null until the callback fires, so assertNull shows that no PIN was accepted.
     */
    private String stored;

    @Before
    public void setUp() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        setup = new FirstLaunchPinCode(host);
        host.setContentView(setup);
        setup.setCompleteCallback(new FirstLaunchPinCode.CompleteCallback() {
            @Override
            public void onPasswordSet(String password) {
                stored = password;
            }
        });
    }

    private void type(String pin) {
        // Indexed by digit: ids[c - '0'] maps '5' to number_keyboard_5, so the PIN may hold only
        // the characters 0 to 9.
        int[] ids = {R.id.number_keyboard_0, R.id.number_keyboard_1, R.id.number_keyboard_2,
                R.id.number_keyboard_3, R.id.number_keyboard_4, R.id.number_keyboard_5,
                R.id.number_keyboard_6, R.id.number_keyboard_7, R.id.number_keyboard_8,
                R.id.number_keyboard_9};
        for (char c : pin.toCharArray()) {
            setup.findViewById(ids[c - '0']).performClick();
        }
        // Runs main-looper work due within 200 ms, so delayed title or visibility changes are
        // applied before the caller asserts.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    private String title() {
        return setup.titleView.getText().toString();
    }

    /** The PIN entered twice is stored as the owner's. */
    @Test
    public void matchingPinIsStored() {
        type("1590");
        assertEquals(setup.getResources().getString(R.string.first_launch_reenter_password), title());
        type("1590");
        assertEquals("1590", stored);
        assertEquals(View.GONE, setup.getVisibility());
    }

    /** Shorter input is ignored; a mismatch says so and keeps the first PIN. */
    @Test
    public void shortInputAndMismatch() {
        type("159");
        assertEquals(setup.getResources().getString(R.string.first_launch_set_password), title());
        // "0" completes "1590" as the first PIN, so "2580" is the mismatching second entry.
        type("0");
        type("2580");
        assertNull(stored);
        assertEquals(setup.getResources().getString(R.string.first_launch_do_not_match), title());
        type("1590");
        assertEquals("1590", stored);
        assertEquals(View.INVISIBLE, setup.findViewById(R.id.number_keyboard_10).getVisibility());
    }
}
