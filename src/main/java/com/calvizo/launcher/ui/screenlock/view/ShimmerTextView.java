/*
 * A TextView whose text is painted with a horizontal gradient that slides across it. startShimmer
 * animates the shimmerController property from 0 to 300 over four seconds, repeating without end,
 * and each set invalidates the view. onDraw turns the value into a gradient offset of
 * shimmerController/120 of the width and installs it as the text paint's shader. Values up to 120
 * use the forward palette, which holds the one end-colour stop, and larger values use the
 * all-start-colour palette, so the highlight passes only during the early part of each cycle.
 * stopShimmer cancels the animator but leaves the last shader on the paint.
 */
package com.calvizo.launcher.ui.screenlock.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.calvizo.launcher.R;

public class ShimmerTextView extends TextView {

	protected ObjectAnimator shimmerAnimator;
	/**
	 * Negative means no gradient has been installed, so onDraw draws the text with the plain
	 * paint.
	 */
	protected int shimmerController = -1;
	/**
	 * End value of the animator; 300 against the divisor of 120 in onDraw gives the idle stretch
	 * after each sweep.
	 */
	protected final int cycleLength = 300;
	protected final int shimmerWidth = 120;
	
	protected int[] mColorsForward;
	protected int[] mColorsBackward;
	protected float[] mPositions;

	public ShimmerTextView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		initColors(context);
	}

	public ShimmerTextView(final Context context) {
		this(context, null);
	}

	public ShimmerTextView(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	private void initColors(Context context) {
		// Only the first stop uses the end colour, giving a single highlight band at the
		// gradient's start.
		mColorsForward = new int[] { 
				context.getResources().getColor(R.color.shimmer_end_color),
				context.getResources().getColor(R.color.shimmer_start_color),
				context.getResources().getColor(R.color.shimmer_start_color),
				context.getResources().getColor(R.color.shimmer_start_color),
				context.getResources().getColor(R.color.shimmer_start_color),
				context.getResources().getColor(R.color.shimmer_start_color) };
		mColorsBackward = new int[] { 
				context.getResources().getColor(R.color.shimmer_start_color),
				context.getResources().getColor(R.color.shimmer_start_color),
				context.getResources().getColor(R.color.shimmer_start_color),
				context.getResources().getColor(R.color.shimmer_start_color),
				context.getResources().getColor(R.color.shimmer_start_color),
				context.getResources().getColor(R.color.shimmer_start_color) };

		// One position per colour; both palettes have six entries to match.
		mPositions = new float[] { 0f, 0.2f, 0.4f, 0.6f, 0.8f, 1f };
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		if (this.shimmerController >= 0) {
			// Example: a value of 60 on a 200 px wide view puts the gradient at 100..300 px, and
			// REPEAT tiles it beyond that.
			final float left = (this.shimmerController / 120.0f) * getWidth();
			final LinearGradient mLinearGradient = new LinearGradient(left, getHeight() >> 1, left+getWidth(), getHeight() >> 1,
					(shimmerController<=120)?mColorsForward:mColorsBackward, mPositions, Shader.TileMode.REPEAT);
			getPaint().setShader(mLinearGradient);
		}

		super.onDraw(canvas);
	}

	@Deprecated
	public int getShimmerController() {
		return this.shimmerController;
	}

	/**
	 * ObjectAnimator finds this setter by the property name "shimmerController", so renaming it
	 * breaks the animation.
	 */
	@Deprecated
	public void setShimmerController(final int shimmerController) {
		this.shimmerController = shimmerController;
		this.invalidate();
	}

	public void startShimmer() {
		// Cancelling first keeps only one animator driving the property.
		cancelAnimator();
		this.shimmerAnimator = ObjectAnimator
		.ofInt(this, "shimmerController", new int[] { 0, cycleLength });
		// -1 is ValueAnimator.INFINITE, so the shimmer runs until stopShimmer is called.
		this.shimmerAnimator.setRepeatCount(-1);
		this.shimmerAnimator.setRepeatMode(ValueAnimator.RESTART);
		this.shimmerAnimator.setInterpolator(new LinearInterpolator());
		this.shimmerAnimator.setDuration(4000L);
		this.shimmerAnimator.start();
	}
	
	public void stopShimmer() {
		cancelAnimator();
	}

	private void cancelAnimator() {
		if (shimmerAnimator != null) {
			shimmerAnimator.cancel();
			shimmerAnimator = null;
		}
	}
}
