// Stand-in for MPAndroidChart's MPPointF: no registry serves the library here.
package com.github.mikephil.charting.utils;

/**
 * Stand-in for MPAndroidChart's MPPointF: a float point (the library is served by no registry here).
 */
public class MPPointF {

    public float x;
    public float y;

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
