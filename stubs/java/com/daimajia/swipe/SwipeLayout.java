// Stand-in for com.daimajia.swipelayout:library (not served here): only what the app uses.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/** First child = bottom view (at the right edge), last child = surface; dragging the surface left reveals the bottom view. */
public class SwipeLayout extends FrameLayout {
    private float downX, startOffset;
    private boolean dragging;

    public SwipeLayout(Context context, AttributeSet attrs) { super(context, attrs); }

    private View surface() { return getChildAt(getChildCount() - 1); }

    private void start(MotionEvent e) {
        downX = e.getX();
        startOffset = surface().getTranslationX();
        dragging = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (getChildCount() < 2) return false;
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) start(e);
        else if (e.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(e.getX() - downX) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            dragging = true;
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (getChildCount() < 2) return super.onTouchEvent(e);
        float max = getChildAt(0).getWidth();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: start(e); break;
            case MotionEvent.ACTION_MOVE: surface().setTranslationX(Math.max(-max, Math.min(0, startOffset + e.getX() - downX))); break;
            case MotionEvent.ACTION_UP: // a touch that did not move is a tap: the click of the row (this layout or the nearest parent with one)
                for (View v = this; Math.abs(e.getX() - downX) <= ViewConfiguration.get(getContext()).getScaledTouchSlop() && v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null)
                    if (v.hasOnClickListeners()) { v.performClick(); break; }
            case MotionEvent.ACTION_CANCEL:
                surface().animate().translationX(surface().getTranslationX() < -max / 2 ? -max : 0).setDuration(150);
                dragging = false;
        }
        return true;
    }
}
