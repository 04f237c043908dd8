// Stand-in for com.github.PhilJay:MPAndroidChart (not served here): only what the app calls.
package com.github.mikephil.charting.data;

import java.util.Arrays;
import java.util.List;

/**
 * Bounds come straight from the entries; MPAndroidChart instead reads each set's cached bounds,
 * which a set recomputes only on its own notifyDataSetChanged.
 */
public class LineData {
    private final List<LineDataSet> sets;
    private float xMin, xMax, yMin, yMax;

    public LineData(LineDataSet... sets) { this.sets = Arrays.asList(sets); notifyDataChanged(); }

    public int getDataSetCount() { return sets.size(); }
    public LineDataSet getDataSetByIndex(int index) { return sets.get(index); }
    public List<LineDataSet> getDataSets() { return sets; }

    public void setValueTextColor(int color) { for (LineDataSet set : sets) set.setValueTextColor(color); }

    /** Recomputes the value bounds after the sets' values changed. */
    public void notifyDataChanged() {
        xMin = yMin = Float.MAX_VALUE;
        xMax = yMax = -Float.MAX_VALUE;
        for (LineDataSet set : sets)
            for (Entry e : set.getValues()) {
                xMin = Math.min(xMin, e.getX()); xMax = Math.max(xMax, e.getX());
                yMin = Math.min(yMin, e.getY()); yMax = Math.max(yMax, e.getY());
            }
    }

    public float getXMin() { return xMin; }
    public float getXMax() { return xMax; }
    public float getYMin() { return yMin; }
    public float getYMax() { return yMax; }
}
