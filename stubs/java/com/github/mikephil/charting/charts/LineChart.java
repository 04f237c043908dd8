// Stand-in for com.github.PhilJay:MPAndroidChart (not served here): only what the app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.text.DecimalFormat;

/** Draws its data sets as polylines with circles and values, the left axis range covering all sets. */
public class LineChart extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF content = new RectF();
    private final DecimalFormat valueFormat = new DecimalFormat("###,###,##0.0");
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(), axisRight = new YAxis();
    private final Legend legend = new Legend();
    private Description description = new Description();
    private LineData data;
    private float xMin, xMax, yMin, yMax;

    public LineChart(Context context, AttributeSet attrs) { super(context, attrs); }

    public Description getDescription() { return description; }
    public void setDescription(Description description) { this.description = description; invalidate(); }
    public XAxis getXAxis() { return xAxis; }
    public YAxis getAxisLeft() { return axisLeft; }
    public YAxis getAxisRight() { return axisRight; }
    public Legend getLegend() { return legend; }
    public LineData getData() { return data; }
    public void setData(LineData data) { this.data = data; notifyDataSetChanged(); }

    /** Recomputes the axis ranges from the data (after LineData.notifyDataChanged()). */
    public void notifyDataSetChanged() {
        if (data == null) return;
        boolean empty = data.getXMin() > data.getXMax();
        xMin = empty ? 0 : data.getXMin();
        xMax = empty || data.getXMax() == xMin ? xMin + 1 : data.getXMax();
        // Only the left axis's minimum and spaceTop shape the range, and nothing is added below
        // the lowest value; the library also pads the bottom by spaceBottom and ranges each axis
        // from the sets that depend on it.
        yMin = !Float.isNaN(axisLeft.getAxisMinimum()) ? axisLeft.getAxisMinimum() : empty ? 0 : data.getYMin();
        float high = empty || data.getYMax() <= yMin ? yMin + 1 : data.getYMax();
        yMax = high + (high - yMin) * axisLeft.getSpaceTop() / 100f;
        invalidate();
    }

    /**
     * Nothing here handles touch, drag, zoom or highlighting, which the library's chart does; this
     * view only draws.
     */
    @Override
    protected void onDraw(Canvas c) {
        if (data == null) return;
        float dp = getResources().getDisplayMetrics().density, pad = 8 * dp;
        content.set(pad, pad, getWidth() - pad, getHeight() - pad);
        // The legend always goes along the top left, whatever its alignment, orientation or form
        // say, while the library places it by those settings, at the bottom by default.
        if (legend.isEnabled()) content.top = drawLegend(c, dp) + (legend.isDrawInsideEnabled() ? 0 : pad);
        if (xAxis.isEnabled()) content.bottom -= (xAxis.getTextSize() + 4) * dp;
        content.left += yAxisWidth(axisLeft, dp);
        content.right -= yAxisWidth(axisRight, dp);
        drawYAxis(c, axisLeft, content.left, true, dp);
        drawYAxis(c, axisRight, content.right, false, dp);
        if (xAxis.isEnabled()) drawXAxis(c, dp);
        for (LineDataSet set : data.getDataSets()) drawSet(c, set, dp);
        String text = description.getText();
        if (text != null && !text.isEmpty()) {
            paint.setTextSize(8 * dp);
            paint.setColor(Color.BLACK);
            paint.setTextAlign(Paint.Align.RIGHT);
            c.drawText(text, getWidth() - pad, getHeight() - pad, paint);
        }
    }

    /** Draws the legend rows (one square and label per set) from the top left; returns their bottom. */
    private float drawLegend(Canvas c, float dp) {
        paint.setTextSize(legend.getTextSize() * dp);
        paint.setTextAlign(Paint.Align.LEFT);
        float form = legend.getFormSize() * dp, rowHeight = Math.max(form, paint.getTextSize());
        float x = content.left, y = content.top;
        for (LineDataSet set : data.getDataSets()) {
            String label = set.getLabel() == null ? "" : set.getLabel();
            float width = form + 4 * dp + paint.measureText(label);
            if (x + width > content.right && x > content.left) {
                x = content.left;
                y += rowHeight + legend.getYEntrySpace() * dp;
            }
            paint.setColor(set.getColor());
            c.drawRect(x, y + (rowHeight - form) / 2, x + form, y + (rowHeight + form) / 2, paint);
            paint.setColor(legend.getTextColor());
            c.drawText(label, x + form + 4 * dp, y + rowHeight / 2 - (paint.ascent() + paint.descent()) / 2, paint);
            x += width + 12 * dp;
        }
        return y + rowHeight;
    }

    /**
     * Both axes label the left axis's range, so a set's axis dependency has no effect here.
     */
    private String yLabel(YAxis axis, int i) {
        return axis.getValueFormatter().getFormattedValue(yMin + i * (yMax - yMin) / (axis.getLabelCount() - 1));
    }

    private float yAxisWidth(YAxis axis, float dp) {
        if (!axis.isEnabled()) return 0;
        paint.setTextSize(axis.getTextSize() * dp);
        float width = 0;
        for (int i = 0; i < axis.getLabelCount(); i++) width = Math.max(width, paint.measureText(yLabel(axis, i)));
        return width + 4 * dp;
    }

    private void drawYAxis(Canvas c, YAxis axis, float x, boolean leftSide, float dp) {
        if (!axis.isEnabled()) return;
        paint.setStrokeWidth(dp);
        paint.setTextSize(axis.getTextSize() * dp);
        paint.setTextAlign(leftSide ? Paint.Align.RIGHT : Paint.Align.LEFT);
        int n = axis.getLabelCount();
        for (int i = 0; i < n; i++) {
            float y = content.bottom - i * content.height() / (n - 1);
            if (axis.isDrawGridLinesEnabled()) {
                paint.setColor(Color.LTGRAY);
                c.drawLine(content.left, y, content.right, y, paint);
            }
            paint.setColor(axis.getTextColor());
            c.drawText(yLabel(axis, i), leftSide ? x - 2 * dp : x + 2 * dp, y + paint.getTextSize() / 3, paint);
        }
        paint.setColor(axis.getAxisLineColor());
        c.drawLine(x, content.top, x, content.bottom, paint);
    }

    private void drawXAxis(Canvas c, float dp) {
        float granularity = xAxis.getGranularity() > 0 ? xAxis.getGranularity() : 1e-3f;
        float step = granularity * (float) Math.ceil((xMax - xMin) / (xAxis.getLabelCount() - 1) / granularity);
        paint.setStrokeWidth(dp);
        paint.setTextSize(xAxis.getTextSize() * dp);
        paint.setTextAlign(Paint.Align.CENTER);
        for (float v = xMin; v <= xMax + step / 1000; v += step) {
            float x = px(v);
            if (xAxis.isDrawGridLinesEnabled()) {
                paint.setColor(Color.LTGRAY);
                c.drawLine(x, content.top, x, content.bottom, paint);
            }
            paint.setColor(xAxis.getTextColor());
            c.drawText(xAxis.getValueFormatter().getFormattedValue(v), x, content.bottom + paint.getTextSize() + 2 * dp, paint);
        }
        paint.setColor(xAxis.getAxisLineColor());
        c.drawLine(content.left, content.bottom, content.right, content.bottom, paint);
    }

    private void drawSet(Canvas c, LineDataSet set, float dp) {
        path.reset();
        for (Entry e : set.getValues()) {
            if (e == set.getValues().get(0)) path.moveTo(px(e.getX()), py(e.getY()));
            else path.lineTo(px(e.getX()), py(e.getY()));
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp);
        paint.setColor(set.getColor());
        c.drawPath(path, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(9 * dp);
        paint.setTextAlign(Paint.Align.CENTER);
        float r = set.getCircleRadius() * dp;
        for (Entry e : set.getValues()) {
            float x = px(e.getX()), y = py(e.getY());
            paint.setColor(set.getCircleColor());
            c.drawCircle(x, y, r, paint);
            if (set.isDrawCircleHole()) {
                paint.setColor(Color.WHITE);
                c.drawCircle(x, y, r / 2, paint);
            }
            paint.setColor(set.getValueTextColor());
            c.drawText(valueFormat.format(e.getY()), x, y - r - 2 * dp, paint);
        }
    }

    private float px(float x) { return content.left + (x - xMin) / (xMax - xMin) * content.width(); }
    private float py(float y) { return content.bottom - (y - yMin) / (yMax - yMin) * content.height(); }
}
