/*
 * A replay badge that draws its own filled background behind its children. A touch outside its
 * bounds, or any back-key event, calls the listener's onDismiss().
 */
package com.calvizo.launcher.ui.userguideanim;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calvizo.launcher.R;

/**
 *  replay view
 */
public class ReplayView extends LinearLayout {
    private ImageView replayIcon;
    private Paint paint;
    private GuideCallbacks.GuideDismissListener replayListener;

    public ReplayView(Context context) {
        this(context, null);
    }

    public ReplayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReplayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.permission_lead_replay_view, this);
        replayIcon = (ImageView) findViewById(R.id.replay);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getResources().getColor(
                R.color.permission_setting_guide_replay_tip_bg));
    }

    public void setReplayListener(GuideCallbacks.GuideDismissListener l) {
        this.replayListener = l;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        // The radius is half the shorter side, divided as an int. For example, 200×80 gives 40 and
        // a circle centred at (40, 40). The path then fills from x = 40 to the right edge, giving
        // a shape with a rounded left end and square right corners.
        float radius = Math.min(getHeight(), getWidth()) / 2;
        canvas.drawCircle(radius, radius, radius, paint);
        Path temp = new Path();
        temp.moveTo(radius, 0);
        temp.lineTo(getWidth(), 0);
        temp.lineTo(getWidth(), getHeight());
        temp.lineTo(radius, getHeight());
        canvas.drawPath(temp, paint);
        // The background is drawn before the children so they paint on top of it.
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isTouchOutside(event)) {
            triggerReplay();
        }
        return super.onTouchEvent(event);
    }

    /**
     * The comparisons are strict, so a touch exactly on an edge counts as outside.
     */
    private boolean isTouchOutside(MotionEvent event) {
        return !(0 < event.getX() && event.getX() < getWidth()
                && 0 < event.getY() && event.getY() < getHeight());
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Both the down and the up events of one back press match here, so the listener can be
        // called twice for a single press.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            triggerReplay();
        }

        return super.dispatchKeyEvent(event);
    }

    public void triggerReplay() {
        if (null != replayListener) {
            replayListener.onDismiss();
        }

    }
}
