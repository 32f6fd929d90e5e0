// Stand-in for MPAndroidChart's IPieDataSet: no registry serves the library here.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.PieEntry;

/**
 * Stand-in for MPAndroidChart's IPieDataSet: a data set of pie slices (the library is served by no
 * registry here).
 */
public interface IPieDataSet extends IDataSet<PieEntry> {

    /** Gap between slices, in dp. */
    float getSliceSpace();

    /** How far a highlighted slice sticks out, in dp. */
    float getSelectionShift();
}
