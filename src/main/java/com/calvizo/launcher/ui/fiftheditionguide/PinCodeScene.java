/*
 * Plays a scripted PIN-entry demo: the showcase keypad types a first PIN, the background switches
 * to a desktop image, the keypad reappears recoloured and types a second PIN, another desktop
 * shows, and the whole layout fades out to a final screen with text. All timing lives in a Handler
 * on the main looper that chains messages by posting the next step with a delay, so every step
 * runs on the UI thread. start() posts the first step, and finishAnimation() drops everything
 * pending and jumps straight to the final state. The handler steps and the public methods share
 * the showcase view, the two PINs and the completion callback.
 */
package com.calvizo.launcher.ui.fiftheditionguide;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calvizo.launcher.R;
import com.calvizo.launcher.util.FontManager;
import com.calvizo.launcher.util.ViewAnimations;
import com.calvizo.launcher.util.ViewUtils;

public class PinCodeScene extends FrameLayout {

    protected Context context;

    protected FrameLayout parentLayout;
    protected ShowcasePinCode showcase;
    protected TextView setPinCodeText;

    /**
     * With these values a full run from start() reaches the fade-out step at about 6700 ms: 100
     * ms, then two PIN phases of 2000 ms each, each followed by a 1300 ms pause.
     */
    protected final long shortDelay = 100;
    protected final long mediumDelay = 400;
    protected final long longDelay = mediumDelay + 900;

    /**
     * Starts as NONE so case 105 can call it without a null check when no callback was set.
     */
    protected CompleteCallback completeCallback = CompleteCallback.NONE;

    /**
     * Each PIN has four digits to match the showcase's four PIN slots, and every digit must be 0
     * to 9 to press a key.
     */
    protected int[] firstPin = {2, 5, 8, 0};
    protected int[] secondPin = {1, 5, 9, 0};

    public PinCodeScene(Context context) {
        this(context, null);
    }

    public PinCodeScene(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PinCodeScene(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;

        inflate(context, R.layout.first_anim_pincode_content, this);

        setBackgroundColor(Color.TRANSPARENT);

        showcase = (ShowcasePinCode) findViewById(R.id.showcase_pin_code);

        parentLayout = (FrameLayout) findViewById(R.id.parent);

        setPinCodeText = (TextView) findViewById(R.id.set_pin_code_text);

        FontManager.with(context);
        FontManager.selectFont(1);
        FontManager.applyFont(new TextView[]{setPinCodeText});
    }

    // Drives the scene: 100 types the first PIN, 103 shows the first desktop, 101 types the second PIN,
    // 104 shows the second desktop, 105 fades the scene out, 106 shows the final state; 102 presses one digit.
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 100:
                    animateDigits(firstPin);
                    showcase.getWidth();
                    showcase.getHeight();

                    // Digits land at 400, 800, 1200 and 1600 ms, so with four digits this fires at
                    // 2000 ms, one medium delay after the last press.
                    sendEmptyMessageDelayed(103, mediumDelay * (firstPin.length + 1));
                    break;

                case 101:
                    // The showcase was hidden in case 103, so it is recoloured and shown again
                    // before the second PIN is typed.
                    showcase.setBackgroundColor(getResources().getColor(R.color.guide_view_5_lover));
                    ViewUtils.showView(showcase);
                    animateDigits(secondPin);

                    sendEmptyMessageDelayed(104, mediumDelay * (secondPin.length + 1));
                    break;

                case 102:
                    // The digit travels in arg1, as set by animateDigits.
                    int digit = msg.arg1;

                    pressDigit(digit);
                    break;

                case 103:
                    setBackgroundResource(R.drawable.first_anim_myself_desktop);
                    ViewAnimations.fadeOut(showcase, mediumDelay);
                    ViewUtils.hideViews(new View[]{showcase});
                    // Holds the first desktop on screen for 1300 ms before the second PIN starts.
                    sendEmptyMessageDelayed(101, longDelay);
                    break;

                case 104:
                    setBackgroundResource(R.drawable.first_anim_lover_desktop);
                    ViewAnimations.fadeOut(showcase, mediumDelay);
                    ViewUtils.hideViews(new View[]{showcase});
                    sendEmptyMessageDelayed(105, longDelay);
                    break;

                case 105:
                    ViewAnimations.fadeOut(parentLayout, mediumDelay, new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The final state is posted only once the fade-out has ended, so it
                            // never shows over a still-visible layout.
                            sendEmptyMessage(106);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    // This runs as soon as the fade-out starts, so the callback fires before case
                    // 106 shows the final state.
                    completeCallback.onComplete();
                    break;

                case 106:
                    setBackgroundResource(R.drawable.first_anim_complete_desktop);
                    ViewUtils.hideViews(new View[]{showcase});
                    ViewUtils.showView(setPinCodeText);
                    ViewAnimations.fadeIn(setPinCodeText);
                    break;
            }
        }

        // Clears the showcase first, so the slot count restarts at zero, then posts one press per
        // digit at (index + 1) × 400 ms; for example, the third digit lands at 1200 ms.
        private void animateDigits(int[] digits) {
            showcase.reset();

            int counter = 0;
            int length = digits.length;

            for(counter = 0; counter < length; counter++) {
                Message message = new Message();
                message.what = 102;
                message.arg1 = digits[counter];
                sendMessageDelayed(message, (counter + 1) * mediumDelay);
            }
        }
    };

    protected void pressDigit(int digit) {
        // Negative digits are skipped here, and the showcase itself also ignores anything above 9.
        if (digit >= 0) {
            showcase.enterDigit(digit);
        }
    }

    /** Set the callback which occurs when the animation is complete. */
    public void setCompleteCallback(CompleteCallback callback) {
        this.completeCallback = callback;
    }

    /**
     * Force the animation to finish right away by dropping all pending steps and showing the final state.
     */
    public void finishAnimation() {
        // The null token removes every pending message, including queued digit presses and later
        // steps, so nothing from the running script fires after the final state.
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessage(106);
    }

    /** Start the animation after a short delay. */
    public void start() {
        // Calling this again while a run is in progress would start a second, interleaved chain of
        // messages on the same handler.
        handler.sendEmptyMessageDelayed(100, shortDelay);
    }
}
