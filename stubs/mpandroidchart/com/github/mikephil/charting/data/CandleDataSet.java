/*
 * Stand-in for MPAndroidChart (not served by the Maven registry here): holds the chart settings
 * and data that the app sets, with only the members the app calls. It renders nothing.
 */
package com.github.mikephil.charting.data;

import android.graphics.Paint;

import java.util.List;

public class CandleDataSet {
    public final List<CandleEntry> entries;
    public final String label;
    public boolean drawIcons, shadowColorSameAsCandle, drawValues, highlightEnabled;
    public int increasingColor, decreasingColor, neutralColor;
    public Paint.Style increasingPaintStyle, decreasingPaintStyle;
    public float shadowWidth;

    public CandleDataSet(List<CandleEntry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public int getEntryCount() { return entries.size(); }
    public void setDrawIcons(boolean enabled) { drawIcons = enabled; }
    public void setShadowColorSameAsCandle(boolean enabled) { shadowColorSameAsCandle = enabled; }
    public void setIncreasingColor(int color) { increasingColor = color; }
    public void setIncreasingPaintStyle(Paint.Style style) { increasingPaintStyle = style; }
    public void setDecreasingColor(int color) { decreasingColor = color; }
    public void setDecreasingPaintStyle(Paint.Style style) { decreasingPaintStyle = style; }
    public void setNeutralColor(int color) { neutralColor = color; }
    /**
     * Stored as given. The library converts the width from dp to pixels.
     */
    public void setShadowWidth(float width) { shadowWidth = width; }
    public void setDrawValues(boolean enabled) { drawValues = enabled; }
    public void setHighlightEnabled(boolean enabled) { highlightEnabled = enabled; }
}
