/*
 * A TextView that, on every draw, sets its own height to the first line's baseline plus 5 pixels,
 * cutting off anything drawn lower.
 */
package com.calvizo.launcher.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

public class BaselineTextView extends TextView{

	public BaselineTextView(Context context) {
		super(context);
	}
	
	public BaselineTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public BaselineTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// setHeight requests a new layout, so the new height takes effect from the next layout
		// pass.
		setHeight(getBaseline()+5); 
		super.onDraw(canvas);
	}

}
