/*
 * Positions a drawable relative to a background rectangle at fractional x and y. It can also
 * centre the drawable on that point, and draws it with adjustable alpha.
 */
package com.calvizo.launcher.ui.allapps;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;

class AnchoredIcon {
	private AlphaDrawable icon;
	private float xFraction;
	private float yFraction;
	private int gravity;

	public AnchoredIcon(Resources res, int resId, float x, float y, int gravity) {
		icon = new AlphaDrawable(res.getDrawable(resId));
		xFraction = x;
		yFraction = y;
		this.gravity = gravity;
	}

	public void setAlpha(int alpha) {
		icon.setAlpha(alpha);
	}

	public int getAlpha() {
		return icon.getAlpha();
	}

	public void updateBounds(Rect bgBounds) {
		int right = icon.getIntrinsicWidth();
		int bottom = icon.getIntrinsicHeight();
		int x = bgBounds.left + ((int) (((float) bgBounds.width()) * xFraction));
		int y = bgBounds.top + ((int) (((float) bgBounds.height()) * yFraction));
		// Bit 1 centres horizontally and bit 16 vertically. E.g. left 0, width 100, xFraction 0.5
		// and icon width 20 give x = 50 - 10 = 40.
		if ((gravity & 1) == 1) {
			x -= right / 2;
		}
		if ((gravity & 16) == 16) {
			y -= bottom / 2;
		}
		icon.setBounds(x, y, x + right, y + bottom);
	}

	public void draw(Canvas canvas) {
		// The canvas state is saved and restored around the draw.
		int wrap = canvas.save(1);
		icon.draw(canvas);
		canvas.restoreToCount(wrap);
	}
}
