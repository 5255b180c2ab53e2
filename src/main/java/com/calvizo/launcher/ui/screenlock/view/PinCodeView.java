package com.calvizo.launcher.ui.screenlock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvizo.launcher.R;
import com.calvizo.launcher.ui.screenlock.newpincode.KeyPressListener;
import com.calvizo.launcher.ui.screenlock.newpincode.NumberKeyboardForUnlock;
import com.calvizo.launcher.util.ViewUtils;

/**
 * The PIN pad: a title, one dot per digit and the number keyboard. Keys "0" to "9" add a digit,
 * "11" deletes the last one and "10" returns. Once getPinLength() digits are in, onPinComplete()
 * hands the PIN to the result listener; a PIN that opens no space shakes the dots and clears.
 */
public class PinCodeView extends FrameLayout {

    private static final int PIN_LENGTH = 4;

    public View fingerprintView;
    public HintView hintView;
    public TextView titleView;
    public LinearLayout keyboardContainer;
    public int statusBarOffset;
    public String enteredPin = "";
    public Animation errorAnimation;

    protected TextView dotsView;
    protected NumberKeyboardForUnlock keyboard;
    protected InputListener inputListener;
    protected ResultListener resultListener;

    private final Runnable resetTask = new Runnable() {
        @Override
        public void run() {
            reset();
        }
    };

    public PinCodeView(Context context) {
        this(context, null);
    }

    public PinCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PinCodeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.pin_code_view, this);
        fingerprintView = findViewById(R.id.pin_code_fingerprint);
        hintView = (HintView) findViewById(R.id.pin_code_hint);
        titleView = (TextView) findViewById(R.id.pin_code_title);
        dotsView = (TextView) findViewById(R.id.pin_code_dots);
        keyboardContainer = (LinearLayout) findViewById(R.id.pin_code_keyboard_container);
        keyboard = (NumberKeyboardForUnlock) findViewById(R.id.new_keyboard);
        errorAnimation = new TranslateAnimation(0, 30, 0, 0);
        errorAnimation.setInterpolator(new CycleInterpolator(4));
        errorAnimation.setDuration(400);
        keyboard.setPressCallback(new KeyPressListener() {
            @Override
            public void onPress(String button) {
                onKey(button);
            }
        });
        setPasswordLength(0);
    }

    private void onKey(String button) {
        if ("10".equals(button)) {
            clearInput();
            if (inputListener != null) {
                inputListener.onReturn();
            }
        } else if ("11".equals(button)) {
            if (enteredPin.length() > 0) {
                enteredPin = enteredPin.substring(0, enteredPin.length() - 1);
            }
            setPasswordLength(enteredPin.length());
        } else if (enteredPin.length() < getPinLength()) {
            enteredPin += button;
            setPasswordLength(enteredPin.length());
            if (inputListener != null) {
                inputListener.onInput(enteredPin.length());
            }
            if (enteredPin.length() == getPinLength()) {
                onPinComplete();
            }
        }
    }

    public void setInputListener(InputListener listener) {
        this.inputListener = listener;
    }

    public void setResultListener(ResultListener listener) {
        this.resultListener = listener;
    }

    public boolean isFingerprintScanning() {
        return ViewUtils.isVisible(fingerprintView);
    }

    /**
     * Shows this many digits as entered.
     */
    public void setPasswordLength(int length) {
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < getPinLength(); i++) {
            dots.append(i < length ? '\u25CF' : '\u25CB');
        }
        dotsView.setText(dots);
    }

    public int getPinLength() {
        return PIN_LENGTH;
    }

    public void clearInput() {
        enteredPin = "";
        setPasswordLength(0);
    }

    /**
     * Clears the input; the title stays as the last step set it.
     */
    public void reset() {
        removeCallbacks(resetTask);
        clearInput();
    }

    public void resetDelayed(long delay) {
        removeCallbacks(resetTask);
        postDelayed(resetTask, delay);
    }

    public void playAnimation(Animation animation) {
        dotsView.startAnimation(animation);
    }

    /**
     * The lock's check: the listener opens the space of this PIN, or the PIN is wrong.
     */
    public void onPinComplete() {
        boolean unlocked = resultListener != null && resultListener.onPinEntered(enteredPin);
        if (unlocked) {
            titleView.setText(R.string.pin_code_enter_password);
            reset();
        } else {
            playAnimation(errorAnimation);
            titleView.setText(R.string.pin_code_wrong_password);
            resetDelayed(200L);
        }
    }

    public interface InputListener {
        /**
         * A digit was added; length digits are in.
         */
        void onInput(int length);

        /**
         * The return key was pressed.
         */
        void onReturn();
    }

    public interface ResultListener {
        /**
         * Returns true when the PIN opened a space.
         */
        boolean onPinEntered(String pin);
    }

    /**
     * The line under the dots. Mode 2 offers the action (start the entry again), mode 3 hides it.
     */
    public static class HintView extends TextView {

        public HintView(Context context) {
            super(context);
        }

        public HintView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * The text may be null to keep the layout's text.
         */
        public void setActionListener(CharSequence text, OnClickListener listener) {
            if (text != null) {
                setText(text);
            }
            setOnClickListener(listener);
        }

        public void setMode(int mode) {
            if (mode == 2) {
                setVisibility(VISIBLE);
                setClickable(true);
            } else if (mode == 3) {
                setVisibility(INVISIBLE);
                setClickable(false);
            }
        }
    }
}
