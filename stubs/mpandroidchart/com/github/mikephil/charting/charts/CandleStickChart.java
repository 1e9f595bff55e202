/*
 * Stand-in for MPAndroidChart (not served by the Maven registry here): holds the chart settings
 * and data that the app sets, with only the members the app calls. It renders nothing.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.CandleData;

public class CandleStickChart extends View {
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private CandleData data;
    /**
     * These flags start false here, but MPAndroidChart enables dragging and scaling by default.
     */
    public boolean drawGridBackground, dragEnabled, scaleEnabled, pinchZoom;
    public String noDataText = "";
    public float extraBottomOffset;

    public CandleStickChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Description getDescription() { return description; }
    public Legend getLegend() { return legend; }
    public XAxis getXAxis() { return xAxis; }
    public YAxis getAxisLeft() { return axisLeft; }
    public YAxis getAxisRight() { return axisRight; }
    public CandleData getData() { return data; }
    /**
     * This only stores the data, while the library's setData also recalculates the chart's value
     * ranges.
     */
    public void setData(CandleData data) { this.data = data; }
    public void setDrawGridBackground(boolean enabled) { drawGridBackground = enabled; }
    public void setDragEnabled(boolean enabled) { dragEnabled = enabled; }
    public void setScaleEnabled(boolean enabled) { scaleEnabled = enabled; }
    public void setPinchZoom(boolean enabled) { pinchZoom = enabled; }
    public void setNoDataText(String text) { noDataText = text; }
    public void setExtraBottomOffset(float offset) { extraBottomOffset = offset; }
}
