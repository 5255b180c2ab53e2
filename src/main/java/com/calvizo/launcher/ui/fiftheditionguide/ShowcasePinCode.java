/*
 * Shows a ten-key number pad and four PIN indicator images for the scripted demo. findViews
 * collects the keys and images into lists whose index equals the digit or slot number. enterDigit
 * clicks the matching key and fills one more indicator, and reset restores every key's normal
 * background and clears all indicators, so a caller resets before typing a new PIN.
 */
package com.calvizo.launcher.ui.fiftheditionguide;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calvizo.launcher.R;

import java.util.ArrayList;
import java.util.List;

public class ShowcasePinCode extends FrameLayout {

    protected Context context;

    protected final int pinLength = 4;

    protected List<NumberKeyboardSingleButton> numberButtons;

    protected final int buttonCount = 10;

    protected List<ImageView> pinImages;

    protected int enteredCount = 0;

    public ShowcasePinCode(Context context) {
        this(context, null);
    }

    public ShowcasePinCode(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShowcasePinCode(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;

        inflate(context, R.layout.first_anim_showcase_password_pin_code, this);

        findViews();
    }

    protected void findViews() {
        // Index i in each list holds the view for digit or slot i, which enterDigit and
        // refreshPinImages rely on.
        pinImages = new ArrayList<ImageView>(pinLength);
        pinImages.add(0, (ImageView) findViewById(R.id.pin_image_0));
        pinImages.add(1, (ImageView) findViewById(R.id.pin_image_1));
        pinImages.add(2, (ImageView) findViewById(R.id.pin_image_2));
        pinImages.add(3, (ImageView) findViewById(R.id.pin_image_3));

        numberButtons = new ArrayList<NumberKeyboardSingleButton>(buttonCount);
        numberButtons.add(0, (NumberKeyboardSingleButton) findViewById(R.id.number_keyboard_0));
        numberButtons.add(1, (NumberKeyboardSingleButton) findViewById(R.id.number_keyboard_1));
        numberButtons.add(2, (NumberKeyboardSingleButton) findViewById(R.id.number_keyboard_2));
        numberButtons.add(3, (NumberKeyboardSingleButton) findViewById(R.id.number_keyboard_3));
        numberButtons.add(4, (NumberKeyboardSingleButton) findViewById(R.id.number_keyboard_4));
        numberButtons.add(5, (NumberKeyboardSingleButton) findViewById(R.id.number_keyboard_5));
        numberButtons.add(6, (NumberKeyboardSingleButton) findViewById(R.id.number_keyboard_6));
        numberButtons.add(7, (NumberKeyboardSingleButton) findViewById(R.id.number_keyboard_7));
        numberButtons.add(8, (NumberKeyboardSingleButton) findViewById(R.id.number_keyboard_8));
        numberButtons.add(9, (NumberKeyboardSingleButton) findViewById(R.id.number_keyboard_9));
    }

    /**
     * Digits outside 0 to 9 are ignored and leave the count unchanged.
     */
    public void enterDigit(int digit) {
        if (digit >= 0 && digit < buttonCount) {
            numberButtons.get(digit).callOnClick();
            // The count is not capped, so a fifth digit still leaves all four indicators filled.
            enteredCount++;

            refreshPinImages(enteredCount);
        }
    }

    /**
     * Restores each key's normal background, then empties the slots by refreshing with a count of
     * zero.
     */
    public void reset() {
        for (NumberKeyboardSingleButton button : numberButtons) {
            button.setNormalBackground();
        }

        enteredCount = 0;
        refreshPinImages(enteredCount);
    }

    protected void refreshPinImages(int enteredCount) {
        int counter;

        for (counter = 0; counter < pinLength; counter++) {
            // With enteredCount 2, slots 0 and 1 show the entered icon and slots 2 and 3 show the
            // empty icon.
            pinImages.get(counter).setImageResource(counter < enteredCount ? R.drawable.unlockscreen_icon_enter : R.drawable.unlockscreen_icon_noenter);
        }
    }
}
