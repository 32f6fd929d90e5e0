// Stand-in for MPAndroidChart's DefaultValueFormatter: no registry serves the library here.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;

import java.text.DecimalFormat;

/**
 * Stand-in for MPAndroidChart's DefaultValueFormatter: writes values grouped by thousands with a
 * fixed number of decimals (the library is served by no registry here).
 */
public class DefaultValueFormatter implements IValueFormatter {

    private final DecimalFormat format;

    public DefaultValueFormatter(int digits) {
        StringBuilder pattern = new StringBuilder("###,###,##0");
        if (digits > 0) {
            pattern.append('.');
            for (int i = 0; i < digits; i++) {
                pattern.append('0');
            }
        }
        format = new DecimalFormat(pattern.toString());
    }

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex) {
        return format.format(value);
    }
}
