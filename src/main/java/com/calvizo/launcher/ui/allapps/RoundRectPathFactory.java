/*
 * Builds a closed rectangle path with quadratic corners, each of which can be rounded or left
 * square.
 */
package com.calvizo.launcher.ui.allapps;

import android.graphics.Path;

public class RoundRectPathFactory {

	public Path createRoundRect(float left, float top, float right, float bottom, float rx, float ry) {
		return createCornerPath(left, top, right, bottom, rx, ry, true, true, true, true);
	}

	protected Path createCornerPath(float left, float top, float right, float bottom, float rx, float ry,
			boolean topLeft, boolean topRight, boolean bottomRight, boolean bottomLeft) {
		float w;
		float h;
		Path path = new Path();
		// Radii are clamped to between 0 and half the side. E.g. width 40 with rx 30 gives rx 20
		// and no straight top edge.
		if (rx < 0.0f) {
			rx = 0.0f;
		}
		if (ry < 0.0f) {
			ry = 0.0f;
		}
		w = right - left;
		h = bottom - top;
		if (rx > w / 2.0f) {
			rx = w / 2.0f;
		}
		if (ry > h / 2.0f) {
			ry = h / 2.0f;
		}
		w -= 2.0f * rx;
		h -= 2.0f * ry;
		// Starts on the right edge below the top-right corner and traces top, left, bottom and
		// right in turn. A false flag draws two straight segments instead of the curve.
		path.moveTo(right, top + ry);
		if (topRight) {
			path.rQuadTo(0.0f, -ry, -rx, -ry);
		} else {
			path.rLineTo(0.0f, -ry);
			path.rLineTo(-rx, 0.0f);
		}
		path.rLineTo(-w, 0.0f);
		if (topLeft) {
			path.rQuadTo(-rx, 0.0f, -rx, ry);
		} else {
			path.rLineTo(-rx, 0.0f);
			path.rLineTo(0.0f, ry);
		}
		path.rLineTo(0.0f, h);
		if (bottomLeft) {
			path.rQuadTo(0.0f, ry, rx, ry);
		} else {
			path.rLineTo(0.0f, ry);
			path.rLineTo(rx, 0.0f);
		}
		path.rLineTo(w, 0.0f);
		if (bottomRight) {
			path.rQuadTo(rx, 0.0f, rx, -ry);
		} else {
			path.rLineTo(rx, 0.0f);
			path.rLineTo(0.0f, -ry);
		}
		path.rLineTo(0.0f, -h);
		path.close();
		return path;
	}
}
