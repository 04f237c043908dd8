/*
 * Turns raw touches on one View into six gesture codes and runs the SQResult registered for that
 * code through addTouchEvent. The constructor installs a touch listener that records press and
 * release coordinates and times, and starts a 500 ms CountDownTimer on each press. When the timer
 * finishes, it classifies the stroke as a swipe or a single tap, then clears the shared state. If
 * a second press makes clickCount reach 2 and the two press durations total under 500 ms, the
 * timer is cancelled and a double tap fires instead. The listener and the timer share all state
 * through instance fields.
 */
package driver.insoftdev.androiddriver.gestures;

import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;

import driver.insoftdev.androiddriver.serverQuery.base.SQResult;

/**
 * Gestures
 */
public class GestureListener
{
    /**
     * Gesture codes used by addTouchEvent, removeTouchEvent and onEvent; all three switches ignore
     * any other value.
     */
    public static final int SWIPE_LEFT = 0;
    public static final int SWIPE_RIGHT = 1;
    public static final int SWIPE_TOP = 2;
    public static final int SWIPE_BOTTOM = 3;
    public static final int SINGLE_TAP = 4;
    public static final int DOUBLE_TAP = 5;
    /**
     * Milliseconds; used both as the timer length and as the limit on the total held time for a
     * double tap.
     */
    private static final int MAX_DURATION = 500;
    /**
     * Pixels the finger must travel along the dominant axis before a stroke counts as a swipe.
     */
    private static final int MIN_DISTANCE = 150;
    /**
     * The timer resets all four coordinates to 0 after each resolution.
     */
    private float downX, downY, upX, upY;
    private long startTime;
    private long duration;
    private boolean fingerDown = false;
    /**
     * Set when the timer expires while the finger is still down, so that ACTION_UP does the
     * classification instead.
     */
    private boolean resolvePending = false;
    View target;


    /**
     * Counts presses since the last reset; the double-tap check runs only when it equals 2.
     */
    private int clickCount = 0;

    /**
     * A null callback means that gesture triggers nothing.
     */
    private SQResult leftSwipeEvent;
    private SQResult rightSwipeEvent;
    private SQResult topSwipeEvent;
    private SQResult bottomSwipeEvent;
    private SQResult singleTapEvent;
    private SQResult doubleTapEvent;

    /**
     * Runs the callback registered for the given gesture code
     */
    private void onEvent(int code)
    {
        // An unknown code leaves event null, so no callback runs.
        SQResult event = null;
        switch (code)
        {
            case SWIPE_LEFT:
                event = leftSwipeEvent;
                break;

            case SWIPE_RIGHT:
                event = rightSwipeEvent;
                break;

            case SWIPE_TOP:
                event = topSwipeEvent;
                break;

            case SWIPE_BOTTOM:
                event = bottomSwipeEvent;
                break;

            case SINGLE_TAP:
                event = singleTapEvent;
                break;

            case DOUBLE_TAP:
                event = doubleTapEvent;
                break;
        }

        //check if event not null
        if (event != null)
            event.onComplete();
    }

    /**
     * Constructor
     */
    public GestureListener(View view)
    {
        // A null view leaves target null and installs no listener, so no gesture will ever fire.
        if (view == null)
            return;
        target = view;

        // resolves swipe or single tap once the tap window has elapsed
        final CountDownTimer tapTimer = new CountDownTimer(MAX_DURATION, MAX_DURATION) {

            // The interval equals the total length, so only onFinish matters.
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                if (fingerDown) {
                    // finger still down: resolve once it is lifted
                    resolvePending = true;
                    return;
                }
                resolvePending = false;
                float dX = (downX - upX);
                float dY = (downY - upY);

                // Example: press at (100,100), release at (400,150) gives dX=-300, dY=-50; since
                // 300 > 50 and 300 > 150, dX < 0 selects SWIPE_RIGHT.
                if (Math.abs(dX) > Math.abs(dY) && Math.abs(dX) > MIN_DISTANCE) {
                    //horizonthal
                    if(dX < 0) {
                        onEvent(SWIPE_RIGHT);
                    }
                    else {
                        if(dX > 0) {
                            onEvent(SWIPE_LEFT);
                        }
                    }
                } else {
                    // Reached also when |dX| equals |dY|; for example, dY=-200 (finger moved down)
                    // gives SWIPE_BOTTOM, and both moves under 150 give SINGLE_TAP.
                    if (Math.abs(dY) > MIN_DISTANCE) {
                        //vertical
                        if(dY < 0) {
                            onEvent(SWIPE_BOTTOM);
                        }
                        if(dY > 0) {
                            onEvent(SWIPE_TOP);
                        }
                    } else {
                        //click
                        onEvent(SINGLE_TAP);
                    }
                }

                clickCount = 0;
                duration = 0;
                upX = 0;
                upY = 0;
                downY = 0;
                downX = 0;

            }
        };

        View.OnTouchListener listener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only press and release are handled; move events are ignored, so only the
                // endpoints of a stroke count.
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        fingerDown = true;
                        resolvePending = false;
                        startTime = System.currentTimeMillis();
                        clickCount++;
                        downX = event.getX();
                        downY = event.getY();
                        tapTimer.start();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        fingerDown = false;
                        // The timer already expired during this press, so the release coordinates
                        // are stored and classification runs now.
                        if (resolvePending) {
                            upX = event.getX();
                            upY = event.getY();
                            tapTimer.onFinish();
                            break;
                        }
                        // Duration adds only held time, not the gap: holds of 120 ms and 150 ms
                        // total 270 ms, which is under 500, so they count as a double tap.
                        long time = System.currentTimeMillis() - startTime;
                        duration = duration + time;
                        if (clickCount == 2) {
                            if (duration < MAX_DURATION) {
                                //double click!!!
                                tapTimer.cancel();
                                onEvent(DOUBLE_TAP);
                            }
                            // A slow second press also resets the counters, but the timer keeps
                            // running and still resolves the stroke.
                            clickCount = 0;
                            duration = 0;
                        } else {
                            upX = event.getX();
                            upY = event.getY();
                        }
                        break;
                    }
                }
                // Consuming every event, including ACTION_DOWN, keeps the later events of the
                // gesture coming to this listener.
                return true;
            }
        };

        target.setOnTouchListener(listener);
    }

    /**
     * Add event listeners
     */
    public void addTouchEvent(int eventCode, SQResult result)
    {
        // Each code holds one callback, so a later call replaces the earlier one, and passing null
        // clears it.
        switch (eventCode)
        {
            case SWIPE_LEFT:
                leftSwipeEvent =  result;
                break;

            case SWIPE_RIGHT:
                rightSwipeEvent =  result;
                break;

            case SWIPE_TOP:
                topSwipeEvent = result;
                break;

            case SWIPE_BOTTOM:
                bottomSwipeEvent = result;
                break;

            case SINGLE_TAP:
                singleTapEvent = result;
                break;

            case DOUBLE_TAP:
                doubleTapEvent = result;
                break;
        }
    }

    /**
     * Remove event listeners
     */
    public void removeTouchEvent(int eventCode)
    {
        // Same as calling addTouchEvent with null for that code.
        switch (eventCode)
        {
            case SWIPE_LEFT:
                leftSwipeEvent = null;
                break;

            case SWIPE_RIGHT:
                rightSwipeEvent = null;
                break;

            case SWIPE_BOTTOM:
                bottomSwipeEvent = null;
                break;

            case SWIPE_TOP:
                topSwipeEvent = null;
                break;

            case SINGLE_TAP:
                singleTapEvent = null;
                break;

            case DOUBLE_TAP:
                doubleTapEvent = null;
                break;
        }
    }
}
