// Stand-in for com.github.PhilJay:MPAndroidChart (not served here): only what the app calls.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * Circle radius is kept as given; MPAndroidChart ignores radii below 1 and converts the rest from
 * dp to pixels.
 */
public class LineDataSet {
    private List<Entry> values;
    private String label;
    private int color = Color.rgb(140, 234, 255), valueTextColor = Color.BLACK, circleColor = color;
    private boolean drawCircleHole = true;
    private float circleRadius = 8f;

    public LineDataSet(List<Entry> values, String label) { setValues(values); this.label = label; }

    public List<Entry> getValues() { return values; }
    public void setValues(List<Entry> values) { this.values = values == null ? new ArrayList<>() : values; }
    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }
    /** Entries here carry no icons, so there is nothing to draw either way. */
    public void setDrawIcons(boolean enabled) { }
    public int getColor() { return color; }
    public void setColor(int color) { this.color = color; }
    public int getValueTextColor() { return valueTextColor; }
    public void setValueTextColor(int color) { valueTextColor = color; }
    public boolean isDrawCircleHole() { return drawCircleHole; }
    public void setDrawCircleHole(boolean enabled) { drawCircleHole = enabled; }
    public int getCircleColor() { return circleColor; }
    public void setCircleColor(int color) { circleColor = color; }
    public float getCircleRadius() { return circleRadius; }
    public void setCircleRadius(float radius) { circleRadius = radius; }
}
