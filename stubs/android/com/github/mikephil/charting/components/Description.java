// Stand-in for MPAndroidChart's Description: no registry serves the library here.
package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's Description: the chart's description label, only switched on or off
 * here (the library is served by no registry here).
 */
public class Description extends ComponentBase {
}
