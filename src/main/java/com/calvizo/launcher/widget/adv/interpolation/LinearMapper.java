/*
 * Maps x onto y along the straight line through (startX, startY) and (endX, endY), storing only
 * the start point and the slope.
 */
package com.calvizo.launcher.widget.adv.interpolation;

public class LinearMapper {
    private float startX;
    private float startY;
    private float slope;

    public LinearMapper(float startX, float endX, float startY, float endY) {
        this.startX = startX;
        this.startY = startY;
        // If endX equals startX, float division gives an infinite or NaN slope instead of
        // throwing.
        slope = (endY - startY) / (endX - startX);
    }

    public float interpolate(float x) {
        return startY + (x - startX) * slope;
    }
}
