// Stand-in for com.wang.avi:library (not served here): only what the app calls.
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/** A spinning arc, animated while shown. */
public class AVLoadingIndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * XML attributes such as indicatorName and indicatorColor are ignored: it always draws one
     * white arc until setIndicatorColor, while the library offers many indicator styles.
     */
    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.WHITE);
    }

    public void setIndicatorColor(int color) { paint.setColor(color); invalidate(); }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthSpec), resolveSize(size, heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight()), stroke = size / 10;
        paint.setStrokeWidth(stroke);
        float left = (getWidth() - size) / 2 + stroke, top = (getHeight() - size) / 2 + stroke;
        canvas.drawArc(left, top, left + size - 2 * stroke, top + size - 2 * stroke, SystemClock.uptimeMillis() % 1000 * 0.36f, 270, false, paint);
        if (isShown()) postInvalidateOnAnimation();
    }
}
