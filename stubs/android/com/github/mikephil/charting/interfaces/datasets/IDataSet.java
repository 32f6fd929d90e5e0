// Stand-in for MPAndroidChart's IDataSet: no registry serves the library here.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

/**
 * Stand-in for MPAndroidChart's IDataSet: read access to a data set's entries and colours (the
 * library is served by no registry here).
 */
public interface IDataSet<E extends Entry> {

    String getLabel();

    int getEntryCount();

    E getEntryForIndex(int index);

    /** The colour of entry {@code index}; colours repeat when there are fewer colours than entries. */
    int getColor(int index);
}
