package com.calvizo.launcher.account.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ripple under a guide's hand: a circle that grows from the middle and fades out. A round
 * calls its runnable when it ends, a repeating ripple starts the next round. endRipple stops the
 * round that runs without calling its runnable; stopRipple also clears the ripple.
 */
public class RippleBackground extends View {

    private static final long ROUND_DURATION = 800;
    /**
     * A repeated round waits this long first, so the rounds of a loop stay apart.
     */
    private static final long REPEAT_DELAY = 400;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private Runnable endAction;
    private Runnable pendingRound;
    private float fraction;

    public RippleBackground(Context context) {
        this(context, null);
    }

    public RippleBackground(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RippleBackground(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.WHITE);
    }

    public void startRippleThen(Runnable then) {
        startRound(0, then);
    }

    /**
     * Ripples round after round until stopRipple or endRipple.
     */
    public void startRepeating() {
        startRound(0, new Runnable() {
            @Override
            public void run() {
                // The next round is posted, not started with a delay, so no frames run between
                // rounds; a view off screen keeps it until it is attached.
                final Runnable next = this;
                pendingRound = new Runnable() {
                    @Override
                    public void run() {
                        pendingRound = null;
                        startRound(0, next);
                    }
                };
                postDelayed(pendingRound, REPEAT_DELAY);
            }
        });
    }

    public void startRepeatingThen(Runnable then) {
        startRound(REPEAT_DELAY, then);
    }

    private void startRound(long delay, Runnable then) {
        endRipple();
        endAction = then;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(ROUND_DURATION);
        animator.setStartDelay(delay);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fraction = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Runnable action = endAction;
                endAction = null;
                if (!cancelled && action != null) {
                    action.run();
                }
            }
        });
        setVisibility(VISIBLE);
        animator.start();
    }

    public void stopRipple() {
        endRipple();
        fraction = 0f;
        invalidate();
    }

    public void endRipple() {
        endAction = null;
        if (pendingRound != null) {
            removeCallbacks(pendingRound);
            pendingRound = null;
        }
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (fraction <= 0f) {
            return;
        }
        float radius = Math.min(getWidth(), getHeight()) / 2f * fraction;
        paint.setAlpha((int) (160 * (1f - fraction)));
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
    }
}
