/*
 * Stand-in for MPAndroidChart (not served by the Maven registry here): holds the chart settings
 * and data that the app sets, with only the members the app calls. It renders nothing.
 */
package com.github.mikephil.charting.components;

public abstract class AxisBase extends ComponentBase {
    public boolean drawGridLines = true, drawLabels = true;
    /**
     * Zero here. The library defaults to gray.
     */
    public int gridColor;

    public void setDrawGridLines(boolean enabled) { drawGridLines = enabled; }
    public void setDrawLabels(boolean enabled) { drawLabels = enabled; }
    public void setGridColor(int color) { gridColor = color; }
}
