// Stand-in for MPAndroidChart's Entry: no registry serves the library here.
package com.github.mikephil.charting.data;

/**
 * Stand-in for MPAndroidChart's Entry: one data point with an x and a y value (the library is
 * served by no registry here).
 */
public class Entry {

    private final float x;
    private final float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
