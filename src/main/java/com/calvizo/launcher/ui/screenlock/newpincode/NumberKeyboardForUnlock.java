/*
 * Inflates a layout of twelve keys and maps the labels "0" to "11" to their views, then hands one
 * shared press callback to every key. When a touch guard is set and not satisfied, it swallows
 * each touch before any key sees it. isActive is true if any key is active. onPress forwards a
 * label to the key registered under it. The class also implements KeyboardKey itself, so it can
 * stand where a single key is expected.
 */
package com.calvizo.launcher.ui.screenlock.newpincode;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.calvizo.launcher.R;
import com.calvizo.launcher.ui.screenlock.listener.LockListeners;

import java.util.HashMap;
import java.util.Map;

/**
 * 全部键盘
 *
 */
public class NumberKeyboardForUnlock extends FrameLayout implements KeyboardKey {

    protected final int buttonCount = 12;
    protected View container;
    protected HashMap<String, KeyboardKey> buttons;
    protected LockListeners.Condition touchGuard;

    public NumberKeyboardForUnlock(Context context) {
        this(context, null);
    }

    public NumberKeyboardForUnlock(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberKeyboardForUnlock(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Inflation must come before initButtons, because findViewById looks the keys up in this
        // layout.
        inflate(context, R.layout.first_anim_showcase_number_keyboard_all_keyboard, this);
        container = findViewById(R.id.single_button_parent);
        initButtons();
    }


    protected void initButtons() {
        buttons = new HashMap<>(buttonCount);
        putButton(buttons, "0", R.id.number_keyboard_0);
        putButton(buttons, "1", R.id.number_keyboard_1);
        putButton(buttons, "2", R.id.number_keyboard_2);
        putButton(buttons, "3", R.id.number_keyboard_3);
        putButton(buttons, "4", R.id.number_keyboard_4);
        putButton(buttons, "5", R.id.number_keyboard_5);
        putButton(buttons, "6", R.id.number_keyboard_6);
        putButton(buttons, "7", R.id.number_keyboard_7);
        putButton(buttons, "8", R.id.number_keyboard_8);
        putButton(buttons, "9", R.id.number_keyboard_9);
        putButton(buttons, "10", R.id.number_keyboard_10);
        putButton(buttons, "11", R.id.number_keyboard_11);
    }


    @SuppressWarnings("unchecked")
    protected <N extends KeyboardKey> void putButton(HashMap<String, N> map, String key, int id) {
        // The cast erases to KeyboardKey, so a view of another type throws ClassCastException
        // here, and an unknown id stores null.
        map.put(key, (N) findViewById(id));
    }

    /**
     * 点击事件守护者 获取isSatisfied 布尔值
     */
    public void setTouchGuard(final LockListeners.Condition glass) {
        this.touchGuard = glass;
    }

    /**
     * @param callback 点击事件反馈
     */
    public void setPressCallback(KeyPressListener callback) {
        // Null is replaced so that keys never hold a null callback and their click handlers can
        // call it without a check.
        if (callback == null) {
            callback = KeyPressListener.NO_OP;
        }

        for (Map.Entry<String, KeyboardKey> entry : buttons.entrySet()) {
            entry.getValue().setButtonPressCallback(callback);
        }
    }

    @Override
    public boolean isActive() {
        for (Map.Entry<String, KeyboardKey> entry : buttons.entrySet()) {
            if (entry.getValue().isActive()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 分发触摸屏事件
     */
    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        // Returning true marks the event as consumed, so no child key receives it while the guard
        // blocks.
        return isTouchLocked() || super.dispatchTouchEvent(ev);
    }


    private boolean isTouchLocked() {
        // A null guard means unlocked. The guard is read on each event, so a change takes effect
        // on the next touch.
        return touchGuard != null && (touchGuard.isSatisfied() == false);
    }

    @Override
    public void onPress(String button) {
        // A label outside "0" to "11" finds null and throws NullPointerException. For the single
        // keys shown, the forwarded press hides the key.
        buttons.get(button).onPress(button);
    }

    /**
     * Intentionally empty: callers give the keypad its callback through setPressCallback.
     */
    @Override
    public void setButtonPressCallback(KeyPressListener callback) {

    }

}
