/*
 * A RelativeLayout that paints a growing filled circle over its content on touch and forwards taps
 * and long presses to the item listeners of a parent ListView. Touches pass through a
 * GestureDetector; a detected gesture calls rippleAt, which picks the centre and maximum radius
 * and starts a frame counter. Each draw pass then paints the circle at radius maxRadius times
 * elapsed over duration and reschedules itself every frameDelay ms until duration is reached,
 * after which the Refreshable listener is told. Colour, mode, centring, timing, alpha and inset
 * come from the RippleView styleable attributes.
 */
package com.calvizo.launcher.ui.screenlock.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.calvizo.launcher.R;
import com.calvizo.launcher.StyleableIds;
import com.calvizo.launcher.ui.screenlock.listener.Refreshable;

/**
 * 水波纹效果的View
 *
 */
public class RippleView extends RelativeLayout {

    private static final String TAG = RippleView.class.getSimpleName();

    /**
     * Milliseconds between frames; with the default duration of 400 ms this gives 40 frames per
     * ripple.
     */
    private int frameDelay = 10;
    private int duration = 400;
    private int rippleColor;
    /**
     * Mode 2 keeps the full larger side as radius, mode 1 forces a centred ripple and captures the
     * drawing cache, and mode 0 uses half the larger side at the touch point.
     */
    private Integer rippleMode;
    /**
     * Passed to Paint.setAlpha, so it is on the 0–255 scale.
     */
    private int alpha = 90;
    private Boolean centered;

    private float maxRadius = 0;
    private Bitmap cacheBitmap;
    private Paint paint;
    private Refreshable animationListener;
    private GestureDetector gestureDetector;
    private Handler handler;

    private int viewWidth;
    private int viewHeight;

    private boolean animating = false;

    private int frame = 0;

    private int rippleInset;

    private float centerX = -1;
    private float centerY = -1;

    public RippleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RippleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // In the layout editor nothing is initialised, so paint, handler and the detector stay
        // null.
        if (isInEditMode()) return;
        // Attributes are read by index into the styleable array, so the indices must match its
        // declared order.
        TypedArray array = context.obtainStyledAttributes(attrs, StyleableIds.Styleable.RippleView);
        rippleColor = array.getColor(4, getResources().getColor(R.color.rippleColor));
        rippleMode = array.getInt(6, 0);
        centered = array.getBoolean(5, false);
        duration = array.getInteger(2, duration);
        frameDelay = array.getInteger(1, frameDelay);
        alpha = array.getInteger(0, alpha);
        rippleInset = array.getDimensionPixelSize(7, 0);

        handler = new Handler();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(rippleColor);
        paint.setAlpha(alpha);

        // Enables the view's own drawing pass so the circle painted in draw is shown over the
        // children.
        setWillNotDraw(false);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent event) {
                super.onLongPress(event);
                // A long press starts a ripple and reports a long click to the parent ListView.
                rippleAt(event);
                dispatchListItemEvent(Boolean.valueOf(Boolean.TRUE));
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent motionEvent) {
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent motionEvent) {
                return true;
            }

        });
        setDrawingCacheEnabled(true);
        setClickable(true);
    }

    @Override
    public void draw(final Canvas canvas) {
        // Records whether the listener was already told in this pass, so the catch block does not
        // notify it a second time.
        ThreadLocal<Boolean> ifVS = new ThreadLocal<>();
        ifVS.set(false);
        try {
            super.draw(canvas);
            if (animating) {
                // The ripple ends once elapsed time frame*frameDelay reaches duration; with 400 ms
                // and 10 ms that is at frame 40.
                if (duration <= (frame * frameDelay)) {
                    if (null != animationListener) {
                        animationListener.refresh();
                        ifVS.set(true);
                    }
                    animating = false;
                    frame = 0;
                    // One more redraw paints the view without the circle after the animation ends.
                    invalidate();

                } else {
                    // Schedules the next frame; the chain of frames continues only while animating
                    // stays true.
                    handler.postDelayed(invalidateRunnable, frameDelay);
                    canvas.save();
                    // The radius grows linearly, e.g. frame 20 of 40 gives half of maxRadius.
                    canvas.drawCircle(centerX, centerY, maxRadius * (((float) frame * frameDelay) / duration), paint);
                    canvas.restore();
                    frame++;
                }
            }
        } catch (RuntimeException e) {
            // If drawing throws, the listener is still notified unless the end-of-animation path
            // already did so.
            if (null != animationListener && !ifVS.get()) {
                animationListener.refresh();
            }
        }
    }

    @Override
    protected void onSizeChanged(final int sizeWidth, final int sizeHeight, final int oldWidth, final int oldHeight) {
        super.onSizeChanged(sizeWidth, sizeHeight, oldWidth, oldHeight);
        viewWidth = sizeWidth;
        viewHeight = sizeHeight;
    }

    public void rippleAt(final MotionEvent event) {
        rippleAt(event.getX(), event.getY());
    }

    private void rippleAt(final float xVal, final float yVal) {
        animating = false;
        frame = 0;
        clearAnimation();
        // Example: a 300x200 view gives 300, halved to 150 unless mode is 2, then reduced by
        // rippleInset.
        maxRadius = Math.max(viewWidth, viewHeight);
        // mode 2 keeps the full size as radius, mode 1 always starts from the center
        if (2 != rippleMode) {
            maxRadius /= 2f;
        }
        if (centered || 1 == rippleMode) {
            // Integer division of the measured size happens before the result is stored as a
            // float.
            centerX = getMeasuredWidth() / 2;
            centerY = getMeasuredHeight() / 2;
        } else {
            centerX = xVal;
            centerY = yVal;
        }
        maxRadius -= rippleInset;
        animating = true;
        if (rippleMode == 1 && cacheBitmap == null) {
            cacheBitmap = getDrawingCache(true);
        }
        invalidate();
    }

    @Override
    protected void onVisibilityChanged(final View changedView, final int visibility) {
        if (!isShown()) {
            // Setting colour 0 also zeroes the alpha, so no ripple shows while hidden;
            // onTouchEvent restores both on the next touch.
            paint.setColor(0);
        }
        super.onVisibilityChanged(changedView, visibility);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (paint.getColor() == 0) {
            paint.setColor(rippleColor);
            paint.setAlpha(alpha);
        }
        // True for a tap-up or a double tap, which starts a ripple and reports a plain click to
        // the parent ListView.
        if (gestureDetector.onTouchEvent(event)) {
            rippleAt(event);
            dispatchListItemEvent(Boolean.valueOf(Boolean.FALSE));
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event) {
        // Feeding intercepted events through onTouchEvent lets ripples play even when a child
        // consumes the touch, while returning the super result leaves event routing unchanged.
        onTouchEvent(event);
        return super.onInterceptTouchEvent(event);
    }

    /**
     * True dispatches to the ListView's long-click listener, false to its click listener; nothing
     * happens unless the direct parent is a ListView.
     */
    private void dispatchListItemEvent(final Boolean if4Container) {
        if (getParent() instanceof ListView) {
            final int itemPosition = ((ListView) getParent()).getPositionForView(this);
            final long itemId = ((ListView) getParent()).getItemIdAtPosition(itemPosition);
            if (if4Container) {
                if (((ListView) getParent()).getOnItemLongClickListener() != null) {
                    ((ListView) getParent()).getOnItemLongClickListener().onItemLongClick((ListView) getParent(), this, itemPosition, itemId);
                }
            } else {
                if (((ListView) getParent()).getOnItemClickListener() != null) {
                    ((ListView) getParent()).getOnItemClickListener().onItemClick((ListView) getParent(), this, itemPosition, itemId);
                }
            }
        }
    }

    public void setRippleAnimationListener(Refreshable listener) {
        this.animationListener = listener;
    }

    private final Runnable invalidateRunnable = new Runnable() {
        @Override
        public void run() {
            invalidate();
        }
    };

}
