// Stand-in for com.iarcuschin:simpleratingbar (not served here): only what the app calls.
package com.iarcuschin.simpleratingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** Five stars drawn on the canvas, filled up to the rating; touch sets whole stars unless it is an indicator. */
public class SimpleRatingBar extends View {
    /**
     * The star count is fixed at five here; the library lets it be set.
     */
    private static final int STARS = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    private float rating;
    private boolean indicator;
    private int borderColor = Color.rgb(232, 162, 0), fillColor = Color.rgb(255, 193, 7);

    /**
     * XML attributes are passed only to View, so srb_ settings from layouts, such as colors and
     * star count, have no effect here, unlike the library.
     */
    public SimpleRatingBar(Context context, AttributeSet attrs) { super(context, attrs); }

    public float getRating() { return rating; }
    public void setRating(float rating) { this.rating = Math.max(0, Math.min(STARS, rating)); invalidate(); }
    public boolean isIndicator() { return indicator; }
    public void setIndicator(boolean indicator) { this.indicator = indicator; }
    public void setBorderColor(int color) { borderColor = color; invalidate(); }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size * STARS + getPaddingLeft() + getPaddingRight(), widthSpec),
                resolveSize(size + getPaddingTop() + getPaddingBottom(), heightSpec));
    }

    private float starSize() {
        return Math.min((getWidth() - getPaddingLeft() - getPaddingRight()) / (float) STARS, getHeight() - getPaddingTop() - getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = starSize(), r = size * 0.45f;
        paint.setStrokeWidth(size / 20);
        for (int i = 0; i < STARS; i++) {
            float cx = getPaddingLeft() + size * (i + 0.5f), cy = getPaddingTop() + size / 2;
            star.reset();
            for (int k = 0; k < 10; k++) {
                double a = Math.PI * k / 5 - Math.PI / 2;
                float rr = k % 2 == 0 ? r : r * 0.45f;
                if (k == 0) star.moveTo(cx, cy - r);
                else star.lineTo(cx + (float) (rr * Math.cos(a)), cy + (float) (rr * Math.sin(a)));
            }
            star.close();
            float fill = Math.max(0, Math.min(1, rating - i));
            if (fill > 0) {
                canvas.save();
                canvas.clipRect(cx - size / 2, cy - size / 2, cx - size / 2 + size * fill, cy + size / 2);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(fillColor);
                canvas.drawPath(star, paint);
                canvas.restore();
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(borderColor);
            canvas.drawPath(star, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (indicator || !isEnabled()) return false;
        setRating((float) Math.ceil((event.getX() - getPaddingLeft()) / starSize()));
        if (event.getActionMasked() == MotionEvent.ACTION_UP) performClick();
        return true;
    }
}
