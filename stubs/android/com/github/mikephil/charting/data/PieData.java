// Stand-in for MPAndroidChart's PieData: no registry serves the library here.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

import java.util.Collections;

/**
 * Stand-in for MPAndroidChart's PieData: the single data set a pie chart shows (the library is
 * served by no registry here).
 */
public class PieData extends ChartData<IPieDataSet> {

    public PieData(IPieDataSet dataSet) {
        super(Collections.singletonList(dataSet));
    }

    public IPieDataSet getDataSet() {
        return getDataSetByIndex(0);
    }
}
