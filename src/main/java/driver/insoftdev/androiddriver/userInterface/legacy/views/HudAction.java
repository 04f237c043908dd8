/*
 * Single-method callback, handed the view that was clicked.
 */
package driver.insoftdev.androiddriver.userInterface.legacy.views;

import android.view.View;

public interface HudAction {
    void onAction(View view);
}
