/*
 * Holds its own alpha as a fraction from 0 to 1 and pushes it into the wrapped drawable on every
 * draw. Any alpha set on the wrapped drawable directly is therefore overwritten at draw time.
 */
package com.calvizo.launcher.ui.allapps;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Wraps a drawable and forwards the color filter, opacity, size and bounds to it.
 */
public class AlphaDrawable extends Drawable {

	private float alpha = 1.0f;

	private Drawable wrapped;

	public AlphaDrawable(Drawable wrapped) {
		this.wrapped = wrapped;
	}

	@Override
	public int getAlpha() {
		// E.g. alpha 1.0 gives 255; the min keeps rounding from exceeding 255.
		return Math.min(255, Math.round(alpha * 255));
	}

	@Override
	public void draw(Canvas canvas) {
		wrapped.setAlpha(Math.round(alpha * 255));
		wrapped.draw(canvas);
	}

	@Override
	public void setAlpha(int alpha) {
		this.alpha = alpha / 255f;
		wrapped.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		wrapped.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		return wrapped.getOpacity();
	}

	@Override
	public int getIntrinsicWidth() {
		return wrapped.getIntrinsicWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return wrapped.getIntrinsicHeight();
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		wrapped.setBounds(bounds);
	}
}
