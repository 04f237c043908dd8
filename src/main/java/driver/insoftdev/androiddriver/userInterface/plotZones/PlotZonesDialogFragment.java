/*
 * Shows a dialog with two tabs, a zone map and a zone list, both fed from the account manager's
 * plot zones and nearby drivers. onCreateView builds both child fragments and puts them in a pager
 * that can't be swiped. It then registers notification handlers, pushes the current data and
 * starts monitoring, and onDismiss undoes the registrations and the monitoring. updateZones sorts
 * the zone list by name and passes the same list to both fragments, while drivers go only to the
 * map. A nearby-drivers notification refreshes everything, and a display-current-job notification
 * closes the dialog.
 */
package driver.insoftdev.androiddriver.userInterface.plotZones;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.databinding.PlotZonesLayoutBinding;
import driver.insoftdev.androiddriver.managers.ColorManager;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.managers.account.AccountManager;
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings;
import driver.insoftdev.androiddriver.managers.notification.NotificationCenter;
import driver.insoftdev.androiddriver.managers.notification.NotificationObserver;
import driver.insoftdev.androiddriver.managers.notification.SNotificationManager;
import driver.insoftdev.androiddriver.model.DriverToCar;
import driver.insoftdev.androiddriver.model.PlotZone;
import driver.insoftdev.androiddriver.userInterface.base.BaseDialogFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlotZonesDialogFragment extends BaseDialogFragment
{
    private PlotZonesLayoutBinding self;
    /**
     * Holds the handlers added in setNotificationListeners until onDismiss unregisters them.
     */
    transient NotificationObserver notificationObserver = new NotificationObserver();
    /**
     * Both child fragments are null until onCreateView runs, so updateZones and updateDrivers must
     * not be called before then.
     */
    PlotZonesMapFragment zonesMapFragment;
    PlotZonesListFragment driverListFragment;

    @Override
    public View onCreateView(LayoutInflater inflateMe, ViewGroup container, Bundle savedInstanceState)
    {
        self = PlotZonesLayoutBinding.inflate(inflateMe);
        self.tabLayout.setBackgroundColor(ColorManager.subviewsColor);
        self.tabLayout.setTabTextColors(ColorManager.controlsColor, ColorManager.controlsColor);

        // New instances are made on every onCreateView and replace any earlier ones, so later
        // updates reach only the fragments now in the pager.
        zonesMapFragment = (PlotZonesMapFragment) PlotZonesMapFragment.instantiate(AppSettings.getDefaultContext(), PlotZonesMapFragment.class.getName());
        driverListFragment = (PlotZonesListFragment) PlotZonesListFragment.instantiate(AppSettings.getDefaultContext(), PlotZonesListFragment.class.getName());

        final List<Fragment> fragments = new ArrayList<>();
        fragments.add(zonesMapFragment);
        fragments.add(driverListFragment);

        // Only the visible tab reaches the resumed state. The adapter serves the two fragments
        // from the fixed list, so position 0 is the map and position 1 is the list, which matches
        // getPageTitle.
        FragmentStatePagerAdapter adapter = new FragmentStatePagerAdapter(getChildFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public CharSequence getPageTitle(int position) {
                // Position 0 is titled map, and any other position is titled zones.
                return Localization.capitalizedSentence(position == 0 ? R.string.map : R.string.zones);
            }

            @Override
            public Fragment getItem(int pos) {
                return fragments.get(pos);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        };

        // Pages change only through the tabs; setupWithViewPager links tab selection and takes the
        // tab titles from getPageTitle.
        self.viewPager.setSwipeable(false);
        self.viewPager.setAdapter(adapter);
        self.tabLayout.setupWithViewPager(self.viewPager);

        setNotificationListeners();

        // Gives the initial fill from the account manager's current lists; later changes arrive
        // through the nearby-drivers notification.
        updateZones(AccountManager.getInstance().allPlotZones);
        updateDrivers(AccountManager.getInstance().nearbyDrivers);

        // Paired with unregisterMonitoring in onDismiss.
        SNotificationManager.getInstance().registerMonitoring();

        return self.getRoot();
    }

    @Override
    public void onDismiss(final DialogInterface dialog)
    {
        super.onDismiss(dialog);

        // Both calls undo work started in onCreateView, so notifications stop calling into the
        // child fragments once the dialog is closed.
        notificationObserver.unregisterNotifications();
        SNotificationManager.getInstance().unregisterMonitoring();
    }

    private void updateZones(List<PlotZone> zones)
    {
        // A null list becomes empty, so both fragments still receive a list and the map clears its
        // polygons.
        if (zones == null)
            zones = new ArrayList<>();

        if (zones.size() > 0)
        {
            // Sorts in place by name, ignoring case, so "beta", "Alpha" becomes "Alpha", "beta".
            // This reorders the caller's own list, which here is the account manager's
            // allPlotZones.
            Collections.sort(zones, (o1, o2) -> o1.name.compareToIgnoreCase(o2.name));
        }

        // The map keeps this sorted list itself, while the list fragment copies out only the zones
        // that have drivers queued.
        zonesMapFragment.updateZones(zones);
        driverListFragment.updateZones(zones);
    }

    private void updateDrivers(List<DriverToCar> drivers)
    {
        // Only the map shows drivers.
        zonesMapFragment.updateDrivers(drivers);
    }

    private void setNotificationListeners()
    {
        // Re-reads both lists from the account manager instead of reading the notification's
        // payload.
        notificationObserver.registerNotification(NotificationCenter.CSNotificationAccountManagerNearbyDrivers, notification -> {
            updateZones(AccountManager.getInstance().allPlotZones);
            updateDrivers(AccountManager.getInstance().nearbyDrivers);
            return null;
        });


        // Showing a current job closes this dialog, and dismissing it runs the cleanup in
        // onDismiss.
        notificationObserver.registerNotification(NotificationCenter.CSNotificationDisplayCurrentJob, () -> {
            this.dismiss();

            return null;
        });
    }
}
