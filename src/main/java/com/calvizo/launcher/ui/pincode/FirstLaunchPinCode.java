/*
 * Collects a new PIN in two rounds on first launch: the first complete entry is stored, and the
 * second must match it. On a match, the registered callback receives the PIN and the view hides
 * itself. A mismatch plays the error animation but keeps the stored first entry, so only the
 * confirmation is retried; tapping the hint clears both rounds. Setup also decodes a wallpaper on
 * a pool thread, darkens it, and posts it through a main-looper Handler, whose callback is this
 * view's handleMessage, to become the background.
 */
package com.calvizo.launcher.ui.pincode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.calvizo.framework.analytics.CrashReporter;
import com.calvizo.launcher.R;
import com.calvizo.launcher.util.ThreadPools;
import com.calvizo.launcher.util.ViewUtils;
import com.calvizo.launcher.ui.screenlock.newpincode.NumberKeyboardForUnlock;
import com.calvizo.launcher.ui.screenlock.view.PinCodeView;

public class FirstLaunchPinCode extends PinCodeView implements Handler.Callback {

    protected String password;
    protected Handler handler;
    protected Context context;
    protected CompleteCallback completeCallback;

    public FirstLaunchPinCode(Context context) {
        this(context, null);
    }

    public FirstLaunchPinCode(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FirstLaunchPinCode(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        setupViews();
    }

    protected void setupViews() {
        // Binding to the main looper makes handleMessage, and so setBackgroundDrawable, run on the
        // UI thread even though the message is sent from a pool thread.
        handler = new Handler(Looper.getMainLooper(), this);
        ((NumberKeyboardForUnlock) findViewById(R.id.new_keyboard)).onPress("10");
        hintView.setActionListener(null, new OnClickListener() {
            @Override
            public void onClick(View view) {
                resetPinEntry();
            }
        });
        titleView.setText(getResources().getString(R.string.first_launch_set_password));

        keyboardContainer.setWeightSum(getResources().getInteger(R.integer.pin_code_weight_sum_exclude_system_status_bar));
        ViewUtils.hideViews(new View[]{findViewById(R.id.virtual_key_holder_above_keyboard)});
        statusBarOffset = 62;

        setClickable(true);

        // Build a darkened wallpaper off the main thread, then apply it as background via the handler
        ThreadPools.runOnCachedPool(new Runnable() {
            @Override
            public void run() {
                Bitmap obmpMask = BitmapFactory.decodeResource(getResources(), R.drawable.wallpaper_myself);
                // Decoded resource bitmaps can be immutable, and a Canvas can only draw into a
                // mutable bitmap, so the image is copied first.
                obmpMask = obmpMask.copy(Bitmap.Config.ARGB_8888, true);
                Canvas canvas = new Canvas(obmpMask);
                // Black at alpha 128 of 255 covers the whole image and dims it by roughly half.
                canvas.drawARGB(128, 0, 0, 0);
                Message msg = new Message();
                msg.what = 657;
                msg.obj = new BitmapDrawable(getResources(), obmpMask);
                handler.sendMessage(msg);
            }
        });
    }

    private void resetPinEntry() {
        clearInput();
        // An empty password sends the next complete entry back into the first round of
        // onPinComplete.
        password = "";
        titleView.setText(getResources().getString(R.string.first_launch_set_password));
        hintView.setMode(3);
    }

    public void setCompleteCallback(CompleteCallback completeCallback) {
        this.completeCallback = completeCallback;
    }

    @Override
    public void onPinComplete() {
        // With fewer digits than the PIN length, the method returns without doing anything, so
        // partial input is ignored.
        if (enteredPin.length() >= getPinLength()) {
            if (enteredPin.length() > getPinLength()) {
                // Longer input is cut to the PIN's length (getPinLength() - 1 kept a digit too few).
                enteredPin = enteredPin.substring(0, getPinLength());
            }
            // A null or empty password means no first entry exists yet, so this entry is stored.
            // Otherwise, it is compared as the confirmation.
            if (TextUtils.isEmpty(password)) {
                CrashReporter.init(context);
                CrashReporter.logEvent("account_enter_password");
                password = enteredPin;
                titleView.setText(getResources().getString(R.string.first_launch_reenter_password));
                hintView.setMode(2);
                hintView.setVisibility(VISIBLE);
            } else {
                CrashReporter.init(context);
                CrashReporter.logEvent("account_reenter_password");
                if (enteredPin.equals(password)) {
                    if (completeCallback != null) {
                        // The callback is optional; without one, a matching PIN only hides the
                        // view.
                        completeCallback.onPasswordSet(enteredPin);
                    }
                    setVisibility(GONE);
                } else {
                    playAnimation(errorAnimation);
                    titleView.setText(R.string.first_launch_do_not_match);
                }
            }
            // Runs after the first round, a match and a mismatch alike, each time with a 200 ms
            // delay.
            resetDelayed(200L);
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
        case 657:
            if (message.obj instanceof Drawable) {
                setBackgroundDrawable((Drawable) message.obj);
            }
            break;
        }
        // Returning false lets the Handler's own handleMessage run too; for a plain Handler that
        // does nothing.
        return false;
    }

    public interface CompleteCallback {

        void onPasswordSet(String password);
    }

}
