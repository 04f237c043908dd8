/*
 * Runs block on the main looper through one self-reposting Runnable. The valid flag guards both
 * the one-shot and the repeating mode, so invalidate stops both pending and future runs.
 */
package driver.insoftdev.androiddriver.managers;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a block on the main thread after a number of seconds, once or repeatedly, until invalidated.
 */
public class Timer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick;
    private boolean valid = true;

    private Timer(long delayMillis, boolean repeats, Runnable block) {
        tick = new Runnable() {
            @Override
            public void run() {
                if (!valid) return;
                // A repeating timer reposts before running block, so block may call invalidate to
                // stop it. A one-shot timer marks itself invalid first.
                if (repeats) handler.postDelayed(this, delayMillis);
                else valid = false;
                block.run();
            }
        };
        handler.postDelayed(tick, delayMillis);
    }

    public static Timer scheduledTimer(int seconds, boolean repeats, Runnable block) {
        // seconds becomes long milliseconds, so 5 becomes 5000.
        return new Timer(seconds * 1000L, repeats, block);
    }

    public void invalidate() {
        valid = false;
        handler.removeCallbacks(tick);
    }
}
