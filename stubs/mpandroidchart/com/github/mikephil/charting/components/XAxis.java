/*
 * Stand-in for MPAndroidChart (not served by the Maven registry here): holds the chart settings
 * and data that the app sets, with only the members the app calls. It renders nothing.
 */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    /**
     * Fewer positions than the library's enum.
     */
    public enum XAxisPosition { TOP, BOTTOM }

    public XAxisPosition position = XAxisPosition.TOP;

    public void setPosition(XAxisPosition position) { this.position = position; }
}
