/*
 * Static pass-through helpers: createNotificationChannel returns a new NotificationChannel built
 * from its three arguments unchanged, and requestPermissions hands the permission array and
 * request code straight to the CallingActivity's own requestPermissions.
 */
package driver.insoftdev.androiddriver;

import android.app.NotificationChannel;

import driver.insoftdev.androiddriver.userInterface.voip.CallingActivity;

public final class ApiCompatHelper {
    public static NotificationChannel createNotificationChannel(final String channelID, final CharSequence channelName, final int importance) {
        return new NotificationChannel(channelID, channelName, importance);
    }

    public static void requestPermissions(final CallingActivity activity, final String[] permissions, final int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

    // No-op hook called before creating a notification channel
    public static void prepare() {
    }
}
