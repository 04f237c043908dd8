/*
 * Draws plot zones as labelled polygons and nearby drivers as markers on an AppMap, with a
 * last-update label pinned to the top-right corner. onCreateView builds the map and the label in
 * code and passes setupMap to the map's setup. setupMap zooms to the last known device location
 * and replays the zones and drivers stored so far. updateZones and updateDrivers always store
 * their input and redraw only once mapView has been created, so the dialog can call them before
 * this view exists.
 */
package driver.insoftdev.androiddriver.userInterface.plotZones;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.Utilities;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.managers.account.AccountManager;
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings;
import driver.insoftdev.androiddriver.managers.jobManagers.GPSManager;
import driver.insoftdev.androiddriver.model.DriverToCar;
import driver.insoftdev.androiddriver.model.PlotZone;
import driver.insoftdev.androiddriver.userInterface.map.AppMap;

import java.util.ArrayList;
import java.util.List;

public class PlotZonesMapFragment extends Fragment
{
    private AppMap mapView;
    private AppCompatTextView timestampLabel;

    /**
     * The latest data is kept so that setupMap can draw it when it runs.
     */
    private List<PlotZone> zones = new ArrayList<>();
    private List<DriverToCar> drivers = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflateMe, ViewGroup container, Bundle savedInstanceState)
    {
        RelativeLayout containerView = new RelativeLayout(AppSettings.getDefaultContext());
        RelativeLayout.LayoutParams relParams;

        mapView = AppMap.create(AppSettings.getDefaultContext());
        mapView.setup(() -> setupMap());

        relParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        containerView.addView(mapView, relParams);

        timestampLabel = new AppCompatTextView(getContext());
        timestampLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        timestampLabel.setTextColor(Color.BLACK);
        timestampLabel.setTypeface(null, Typeface.BOLD);

        relParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // -1 is RelativeLayout.TRUE, which pins the label to the top and right edges of the
        // container.
        relParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
        relParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        relParams.setMargins(Utilities.getDPFromPixels(5), Utilities.getDPFromPixels(2),
                Utilities.getDPFromPixels(5), Utilities.getDPFromPixels(2));
        containerView.addView(timestampLabel, relParams);
        // Stays hidden until updateDrivers first runs after the label exists.
        timestampLabel.setVisibility(View.GONE);

        return containerView;
    }

    private void setupMap()
    {
        // If no device location is known yet, the camera is not moved.
        if (GPSManager.lastKnownDeviceLocation != null)
            mapView.zoomToPosition(GPSManager.lastKnownDeviceLocation.getLatitude(), GPSManager.lastKnownDeviceLocation.getLongitude());

        updateZones(zones);
        updateDrivers(drivers);
    }

    public void updateZones(List<PlotZone> zones)
    {
        this.zones = zones;

        if (mapView != null) {
            // Clears all earlier polygons so that repeated updates don't stack shapes.
            mapView.removePolygons();

            for (PlotZone zone : zones) {
                int driversCount = zone.queue;
                // For example, a zone named North with a queue of 3 gives "North | ", then the
                // capitalized drivers string, then " 3".
                String title = zone.name + " | " + Localization.capitalizeEachWord(R.string.drivers) + " " + driversCount;

                // The zone's integer colour is converted to a hex string, and its coordinates go
                // through latlngToSeverCoords before drawing.
                mapView.addPolygon(AppMap.latlngToSeverCoords(zone.coordinates), Utilities.getHexColorFromInt(zone.color), title);
            }
        }
    }

    public void updateDrivers(List<DriverToCar> drivers)
    {
        if (timestampLabel != null)
        {
            timestampLabel.setVisibility(View.VISIBLE);
            // Shows the time of the account manager's last nearby-drivers update, not the time of
            // this call.
            timestampLabel.setText(Localization.capitalizedSentence(R.string.last_update) + " : " + Utilities.getHourStringFromDate(AccountManager.getInstance().nearbyDriversLastUpdate));
        }

        this.drivers = drivers;

        if (mapView != null)
        {
            mapView.removeMarkers();

            for (DriverToCar driver : this.drivers)
            {
                // Drivers with no id, or with a missing or zero latitude or longitude, are
                // skipped, so a driver reporting 0,0 gets no marker.
                if ((driver.id_driver != null) && (driver.lat != null) && (driver.lat != 0) && (driver.lng != null) && (driver.lng != 0))
                {
                    // Status 4 is used when online, available and status are all non-zero; if any
                    // of them is 0, status 5 is used. For example, online 1 with available 0 gives
                    // 5.
                    int status = 4;

                    if ((driver.online == 0) || (driver.available == 0) || (driver.status == 0))
                        status = 5;

                    // The driver whose id matches the account manager's driver_2 is drawn as the
                    // current-position marker, with no status.
                    if (driver.id_driver.equals(AccountManager.getInstance().driver_2.id_driver))
                    {
                        // A missing bearing is drawn as 0.
                        mapView.addCurrentPosition(driver.lat, driver.lng, ((driver.gps_bearing == null) ? 0 : driver.gps_bearing));
                    }
                    else
                        mapView.addMarker(driver.lat, driver.lng, status, "", false, false, ((driver.gps_bearing == null) ? 0 : driver.gps_bearing));
                }
            }
        }
    }
}
