// Stand-in for MPAndroidChart's IValueFormatter: no registry serves the library here.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;

/**
 * Stand-in for MPAndroidChart's IValueFormatter: turns a drawn value into text (the library is
 * served by no registry here). Unlike the library, there is no ViewPortHandler argument.
 */
public interface IValueFormatter {

    String getFormattedValue(float value, Entry entry, int dataSetIndex);
}
