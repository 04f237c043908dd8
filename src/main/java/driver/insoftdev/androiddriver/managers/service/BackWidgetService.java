/*
 * Floats a small app-icon button over other apps; tapping it brings MainActivity to the front and
 * ends the service. The view is added in onCreate and removed in onDestroy, and the service stops
 * itself at once when the overlay permission is missing. onBind returns null, so the service is
 * meant to be started rather than bound.
 */
package driver.insoftdev.androiddriver.managers.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;

import driver.insoftdev.androiddriver.userInterface.activities.MainActivity;

public class BackWidgetService extends Service {
    private WindowManager windowManager;
    private ImageView widget;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Without the draw-over-other-apps permission, adding the overlay would fail, so the
        // service stops before building the view; widget then stays null, which onDestroy checks.
        if (!Settings.canDrawOverlays(this)) {
            stopSelf();
            return;
        }
        // 56 dp converted to pixels: on a density 3 screen the button is 168 px square.
        int size = (int) (56 * getResources().getDisplayMetrics().density);
        // From API 26, apps must use TYPE_APPLICATION_OVERLAY instead of TYPE_PHONE;
        // FLAG_NOT_FOCUSABLE leaves key input to the app underneath.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(size, size,
                Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        // Placed two button heights below the top edge, 336 px at density 3.
        params.y = size * 2;

        widget = new ImageView(this);
        widget.setImageResource(getApplicationInfo().icon);
        widget.setOnClickListener(v -> {
            Intent intent = new Intent(this, MainActivity.class);
            // NEW_TASK is required to start an activity from a service context; REORDER_TO_FRONT
            // brings an existing MainActivity forward instead of stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            stopSelf();
        });
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        windowManager.addView(widget, params);
    }

    @Override
    public void onDestroy() {
        if (widget != null) {
            windowManager.removeView(widget);
        }
        super.onDestroy();
    }
}
