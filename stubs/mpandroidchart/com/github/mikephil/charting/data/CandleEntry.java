/*
 * Stand-in for MPAndroidChart (not served by the Maven registry here): holds the chart settings
 * and data that the app sets, with only the members the app calls. It renders nothing.
 */
package com.github.mikephil.charting.data;

public class CandleEntry {
    /**
     * Final here, unlike MPAndroidChart, where CandleEntry values can be changed with setters.
     */
    public final float x, high, low, open, close;

    public CandleEntry(float x, float high, float low, float open, float close) {
        this.x = x;
        this.high = high;
        this.low = low;
        this.open = open;
        this.close = close;
    }
}
