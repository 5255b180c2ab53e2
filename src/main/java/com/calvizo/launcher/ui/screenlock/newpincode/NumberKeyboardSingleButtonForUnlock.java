/*
 * Keypad key built on NumberKeyboardSingleButton that reports its label through a replaceable
 * press callback. The constructor installs one click listener on getButtonView() and on the key
 * itself. That listener reads the current callback at click time, so a later
 * setButtonPressCallback takes effect without rewiring. Displayed text is cut to one character,
 * and onPress hides the key but keeps its space.
 */
package com.calvizo.launcher.ui.screenlock.newpincode;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.calvizo.launcher.R;
import com.calvizo.launcher.ui.fiftheditionguide.NumberKeyboardSingleButton;
import com.calvizo.launcher.util.ViewUtils;

public class NumberKeyboardSingleButtonForUnlock extends NumberKeyboardSingleButton implements KeyboardKey {
    /**
     * Starts as NO_OP, so clicks made before a callback is set do nothing instead of failing.
     */
    protected KeyPressListener pressCallback = KeyPressListener.NO_OP;

    public NumberKeyboardSingleButtonForUnlock(Context context) {
        this(context, null);
    }

    public NumberKeyboardSingleButtonForUnlock(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberKeyboardSingleButtonForUnlock(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupClickListener();
    }

    private void setupClickListener() {
        ViewUtils.setClickListeners(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                pressCallback.onPress(buttonLabel);
            }
        }, getButtonView(), this);
        buttonText.setBackgroundResource(R.drawable.keyboard_num_btn_bg_selector);
    }



    /**
     * Subclasses may override this. It is called from the constructor, before subclass fields are
     * assigned.
     */
    public View getButtonView() {
        return buttonText;
    }


    /**
     * @param text 文本
     */
    @Override
    public void setButtonText(String text) {
        if (!TextUtils.isEmpty(text)) {
            // For example, "12" shows "1". Empty or null text leaves the current text unchanged.
            if (text.length() > 1) {
                text = text.substring(0, 1);
            }
            buttonText.setText(text);
        }
    }

    @Override
    public void setButtonPressCallback(final KeyPressListener callback) {
        this.pressCallback = callback;
    }

    @Override
    public boolean isActive() {
        return touchActive;
    }

    @Override
    public void onPress(String button) {
        // INVISIBLE, unlike GONE, keeps the key's space, so the other keys do not shift.
        setVisibility(View.INVISIBLE);
    }
}
