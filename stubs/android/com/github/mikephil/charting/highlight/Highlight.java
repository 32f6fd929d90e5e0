// Stand-in for MPAndroidChart's Highlight: no registry serves the library here.
package com.github.mikephil.charting.highlight;

/**
 * Stand-in for MPAndroidChart's Highlight: which value is selected; for a pie, x is the slice index
 * (the library is served by no registry here).
 */
public class Highlight {

    private final float x;
    private final int dataSetIndex;

    public Highlight(float x, int dataSetIndex) {
        this.x = x;
        this.dataSetIndex = dataSetIndex;
    }

    public float getX() {
        return x;
    }

    public int getDataSetIndex() {
        return dataSetIndex;
    }
}
