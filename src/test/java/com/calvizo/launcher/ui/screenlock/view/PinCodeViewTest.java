/*
 * Tests a PIN pad view by clicking its key buttons and checking what reaches its two listeners.
 * One listener gets each completed PIN and answers whether it is accepted. The other counts return
 * presses. After the presses, each test reads the pad's enteredPin field.
 */
package com.calvizo.launcher.ui.screenlock.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import com.calvizo.launcher.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The lock screen's PIN pad, driven through its number keys (the host is not in the build yet,
 * so the pad is built on a plain activity).
 */
@RunWith(RobolectricTestRunner.class)
public class PinCodeViewTest {
    private PinCodeView pad;
    private final List<String> entered = new ArrayList<>();
    private int returns;
    /**
     * The result listener's answer. It stays false unless a test sets it, so PINs are rejected by
     * default.
     */
    private boolean accept;

    @Before
    public void setUp() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        pad = new PinCodeView(host);
        host.setContentView(pad);
        pad.setResultListener(new PinCodeView.ResultListener() {
            @Override
            public boolean onPinEntered(String pin) {
                entered.add(pin);
                return accept;
            }
        });
        pad.setInputListener(new PinCodeView.InputListener() {
            @Override
            public void onInput(int length) {
            }

            @Override
            public void onReturn() {
                returns++;
            }
        });
    }

    private void press(String... keys) {
        for (String key : keys) {
            pad.findViewById(idOf(key)).performClick();
        }
    }

    private static int idOf(String key) {
        int[] ids = {R.id.number_keyboard_0, R.id.number_keyboard_1, R.id.number_keyboard_2,
                R.id.number_keyboard_3, R.id.number_keyboard_4, R.id.number_keyboard_5,
                R.id.number_keyboard_6, R.id.number_keyboard_7, R.id.number_keyboard_8,
                R.id.number_keyboard_9, R.id.number_keyboard_10, R.id.number_keyboard_11};
        // Keys index into ids. "0" to "9" type digits, "11" deletes the last digit and "10" calls
        // onReturn, as the wrong-PIN test shows. A key outside "0" to "11" throws.
        return ids[Integer.parseInt(key)];
    }

    /** A full PIN is handed to the lock; a space's PIN clears the pad. */
    @Test
    public void fullPinGoesToTheLock() {
        accept = true;
        press("2", "5", "8", "0");
        // One accepted PIN makes the list print as "[2580]" and leaves the pad empty.
        assertEquals("[2580]", entered.toString());
        assertEquals("", pad.enteredPin);
    }

    /** A wrong PIN shakes, says so and clears after 200 ms; delete and return keys. */
    @Test
    public void wrongPinDeleteAndReturn() {
        // The "11" key removes the "2", leaving "13".
        press("1", "2", "11", "3");
        assertEquals("13", pad.enteredPin);
        // The fourth digit completes "1345", which goes to the listener and is rejected because
        // accept is false.
        press("4", "5");
        assertEquals("[1345]", entered.toString());
        assertEquals(pad.getResources().getString(R.string.pin_code_wrong_password), pad.titleView.getText().toString());
        assertSame(pad.errorAnimation, pad.findViewById(R.id.pin_code_dots).getAnimation());
        // Runs the main-looper tasks due within 200 ms, including the pad's delayed clearing.
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals("", pad.enteredPin);
        // Return after a digit leaves the pad empty and counts one return.
        press("7", "10");
        assertEquals("", pad.enteredPin);
        assertEquals(1, returns);
    }
}
