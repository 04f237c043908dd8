/*
 * While swiping is off, both the intercept and touch handlers return false without reaching the
 * pager's own handling, so a drag is neither captured nor acted on. Page changes made from code
 * are not affected.
 */
package driver.insoftdev.androiddriver.userInterface.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

// A ViewPager whose swiping can be switched off (pages still change programmatically)
public class LockableViewPager extends ViewPager {
    /**
     * Starts true, so a new pager swipes like a plain ViewPager.
     */
    private boolean swipeable = true;

    public LockableViewPager(Context context) {
        super(context);
    }

    public LockableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeable(boolean swipeable) {
        this.swipeable = swipeable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return swipeable && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return swipeable && super.onTouchEvent(event);
    }
}
