/*
 * An ImageView that measures normally and then shrinks to a square with the smaller measured side,
 * so a 300x200 result becomes 200x200.
 */
package com.calvizo.launcher.ui.screenlock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {

	public SquareImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public SquareImageView(Context context){
		super(context);
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		int min = Math.min(height,width);
		setMeasuredDimension(min, min);
	}

}
