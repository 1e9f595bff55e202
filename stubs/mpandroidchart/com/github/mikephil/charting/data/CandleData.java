/*
 * Stand-in for MPAndroidChart (not served by the Maven registry here): holds the chart settings
 * and data that the app sets, with only the members the app calls. It renders nothing.
 */
package com.github.mikephil.charting.data;

public class CandleData {
    private final CandleDataSet dataSet;

    public CandleData(CandleDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public CandleDataSet getDataSetByIndex(int index) { return index == 0 ? dataSet : null; }
    public int getEntryCount() { return dataSet.getEntryCount(); }
}
