// Stand-in for MPAndroidChart's PieEntry: no registry serves the library here.
package com.github.mikephil.charting.data;

/**
 * Stand-in for MPAndroidChart's PieEntry: a slice value with its label (the library is served by no
 * registry here).
 */
public class PieEntry extends Entry {

    private final String label;

    public PieEntry(float value, String label) {
        super(0f, value);
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
