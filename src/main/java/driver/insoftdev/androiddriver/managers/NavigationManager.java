/*
 * Opens an external navigation app toward a booking's current target. navigate picks the
 * coordinates, builds a Google navigation or Waze URI from the stored navigator choice, and falls
 * back to a generic geo: URI. It shows a warning when no app accepts either. open reports whether
 * some activity took the intent.
 */
package driver.insoftdev.androiddriver.managers;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Locale;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.managers.storage.DefaultsManager;
import driver.insoftdev.androiddriver.model.booking.Booking_Obj;

/**
 * Hands the job's next destination to the navigation app chosen in Settings (Waze by default, or Google Maps).
 * Before the passenger is on board the destination is the pickup, afterwards the dropoff.
 */
public class NavigationManager {
    private static NavigationManager instance;

    public static synchronized NavigationManager getInstance() {
        if (instance == null) instance = new NavigationManager();
        return instance;
    }

    public void navigate(Booking_Obj booking, Context context) {
        if (booking == null || context == null) return;
        // A booking at DAP or later that has no dropoff still navigates to the pickup.
        boolean toDropoff = booking.isDapOrHigher() && !booking.hasNoDropoff();
        double lat = toDropoff ? booking.Booking.dropoff_lat : booking.Booking.pickup_lat;
        double lng = toDropoff ? booking.Booking.dropoff_lng : booking.Booking.pickup_lng;
        // Locale.US forces a dot as decimal separator, so 51.5 and -0.12 become
        // "51.500000,-0.120000". A comma-decimal locale would break the pair.
        String coordinates = String.format(Locale.US, "%f,%f", lat, lng);

        String navigator = DefaultsManager.readUserStringFromFile(DefaultsManager.CSNavigatorApp);
        // Any stored value other than the Google constant, including none, selects Waze.
        String uri = DefaultsManager.CSNavigatorGoogle.equals(navigator)
                ? "google.navigation:q=" + coordinates
                : "https://waze.com/ul?ll=" + coordinates + "&navigate=yes";
        if (!open(context, uri) && !open(context, "geo:" + coordinates + "?q=" + coordinates))
            GlobalNotifier.displayWarningMessage(Localization.capitalizedSentence(R.string.no_app_for_action));
    }

    private boolean open(Context context, String uri) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            // NEW_TASK lets a context that is not an activity start the intent.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            // Only ActivityNotFoundException counts as "no app"; other exceptions propagate.
            return false;
        }
    }
}
