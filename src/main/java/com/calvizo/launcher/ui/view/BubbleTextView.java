/*
 * Shows an app icon above its one-line label and, when a custom long-press timeout is set, detects
 * long presses itself in place of the view's own check. applyFromAppInfo renders the icon from the
 * app info with the shared icon config, while applyFromAppItem uses the item's ready bitmap. Both
 * go through applyIconAndLabel and setIcon, which bound the drawable to iconSize or to its
 * intrinsic width. onTouchEvent posts checkLongPress on a down and drops it on a move past the
 * touch slop or on up or cancel. The longPressed flag swallows the click that would follow a long
 * press.
 */
package com.calvizo.launcher.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.calvizo.launcher.data.AppIconRenderer;
import com.calvizo.launcher.data.AppInfo;
import com.calvizo.launcher.data.AppItem;
import com.calvizo.launcher.listener.IdGenerator;

/**
 * An app icon with its label under it. The tag is the item it shows.
 */
public class BubbleTextView extends TextView {

    /**
     * 0 means unset; setIcon then falls back to the drawable's intrinsic width.
     */
    private int iconSize;
    /**
     * 0 or less leaves all touch handling to TextView.
     */
    private int longPressTimeout;
    /**
     * Set by checkLongPress once performLongClick handled the press; read and cleared on the next
     * up or cancel.
     */
    private boolean longPressed;
    private float downX;
    private float downY;
    private final int touchSlop;

    /**
     * Runs longPressTimeout ms after a down. It acts only if the view is still pressed and
     * attached and a long-click handler consumed the press; it then clears the pressed look.
     */
    private final Runnable checkLongPress = new Runnable() {
        @Override
        public void run() {
            if (isPressed() && getParent() != null && performLongClick()) {
                longPressed = true;
                setPressed(false);
            }
        }
    };

    public BubbleTextView(Context context) {
        this(context, null);
    }

    public BubbleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        setSingleLine(true);
    }

    public void applyFromAppInfo(AppInfo info) {
        Bitmap icon = new AppIconRenderer(info).render(IdGenerator.getInstance().getIconConfig());
        applyIconAndLabel(icon, info.title);
        setTag(info);
    }

    public void applyFromAppItem(AppItem item) {
        applyIconAndLabel(item.icon, item.title);
        setTag(item);
    }

    private void applyIconAndLabel(Bitmap icon, CharSequence label) {
        // A transparent ColorDrawable stands in for a missing bitmap; it has no intrinsic width,
        // so it gets bounds only when iconSize is set.
        Drawable drawable = icon != null ? new BitmapDrawable(getResources(), icon)
                : new ColorDrawable(0x00000000);
        setIcon(drawable);
        setText(label);
        setContentDescription(label);
    }

    private void setIcon(Drawable icon) {
        // Example: with iconSize 0, a drawable of intrinsic width 96 gets bounds 0,0,96,96; with
        // iconSize 120 it gets 0,0,120,120 whatever its own size.
        int size = iconSize > 0 ? iconSize : icon.getIntrinsicWidth();
        if (size > 0) {
            icon.setBounds(0, 0, size, size);
        }
        setCompoundDrawables(null, icon, null, null);
    }

    /**
     * The icon's width and height in px.
     */
    public void setIconSize(int size) {
        iconSize = size;
        // Index 1 is the top compound drawable, the slot setIcon fills.
        Drawable icon = getCompoundDrawables()[1];
        if (icon != null) {
            setIcon(icon);
        }
    }

    public int getIconSize() {
        return iconSize;
    }

    /**
     * A long press fires after this many ms instead of the system timeout.
     */
    public void setLongPressTimeout(int timeout) {
        longPressTimeout = timeout;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (longPressTimeout <= 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                longPressed = false;
                downX = event.getX();
                downY = event.getY();
                boolean result = super.onTouchEvent(event);
                // The view's own long-press check is replaced by ours. cancelLongPress also drops
                // the delayed press of a scrolling parent, so the view is pressed here.
                cancelLongPress();
                setPressed(true);
                removeCallbacks(checkLongPress);
                postDelayed(checkLongPress, longPressTimeout);
                return result;
            }
            case MotionEvent.ACTION_MOVE:
                // Straight-line distance from the down point: with touchSlop 8, a move of (6, 6)
                // is about 8.5 px and cancels the pending long press, while the event still goes
                // on to TextView.
                if (Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                    removeCallbacks(checkLongPress);
                }
                return super.onTouchEvent(event);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(checkLongPress);
                if (longPressed) {
                    // A long press already took the gesture: no click follows.
                    longPressed = false;
                    setPressed(false);
                    return true;
                }
                return super.onTouchEvent(event);
            default:
                return super.onTouchEvent(event);
        }
    }
}
