/*
 * Each public method registers a window-insets listener that adds the current system bar height to
 * the view's original padding, then requests an insets pass so the padding applies at once. The
 * original padding is captured a single time, so repeated inset dispatches replace the extra space
 * rather than stacking it; a 16 px top padding under a 63 px status bar stays 79 px.
 */
package driver.insoftdev.androiddriver.userInterface;

import android.view.View;

import androidx.core.view.ViewCompat;

/**
 * Pads views by the system bars (status bar on top, navigation bar at the bottom) for edge-to-edge windows.
 */
public class ViewUtils {
    public static void applyTopPadding(View view) {
        applyInsetsPadding(view, true, false);
    }

    public static void applyBottomPadding(View view) {
        applyInsetsPadding(view, false, true);
    }

    public static void applyTopAndBottomPadding(View view) {
        applyInsetsPadding(view, true, true);
    }

    private static void applyInsetsPadding(View view, boolean top, boolean bottom) {
        if (view == null) return;
        int left = view.getPaddingLeft(), initialTop = view.getPaddingTop(), right = view.getPaddingRight(), initialBottom = view.getPaddingBottom();
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            v.setPadding(left, initialTop + (top ? insets.getSystemWindowInsetTop() : 0),
                    right, initialBottom + (bottom ? insets.getSystemWindowInsetBottom() : 0));
            return insets;
        });
        ViewCompat.requestApplyInsets(view);
    }
}
