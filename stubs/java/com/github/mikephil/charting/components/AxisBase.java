// Stand-in for com.github.PhilJay:MPAndroidChart (not served here): only what the app calls.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class AxisBase extends ComponentBase {
    private int axisLineColor = Color.GRAY, labelCount = 6;
    private boolean drawGridLines = true;
    /**
     * Granularity 1 always applies here; in the library it takes effect only once setGranularity
     * or setGranularityEnabled is called.
     */
    private float granularity = 1f;
    private ValueFormatter valueFormatter = new ValueFormatter() { };

    public int getAxisLineColor() { return axisLineColor; }
    public void setAxisLineColor(int color) { axisLineColor = color; }
    public boolean isDrawGridLinesEnabled() { return drawGridLines; }
    public void setDrawGridLines(boolean enabled) { drawGridLines = enabled; }
    public float getGranularity() { return granularity; }
    public void setGranularity(float granularity) { this.granularity = granularity; }
    public int getLabelCount() { return labelCount; }
    /** force is not supported: labels are always spread evenly over the range. */
    public void setLabelCount(int count, boolean force) { labelCount = Math.max(2, Math.min(25, count)); }
    public ValueFormatter getValueFormatter() { return valueFormatter; }
    public void setValueFormatter(ValueFormatter formatter) { valueFormatter = formatter; }
}
