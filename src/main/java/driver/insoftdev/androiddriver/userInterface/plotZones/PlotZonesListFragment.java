/*
 * Lists the plot zones that have drivers queued, one ZoneListCell per zone, under zone-name and
 * queue header labels. updateZones keeps only zones with a positive queue, stores them in a new
 * list and asks the adapter to redraw. It may run before or after onCreateView, because the
 * adapter reads the zones field only when the list asks for rows.
 */
package driver.insoftdev.androiddriver.userInterface.plotZones;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.fragment.app.Fragment;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.databinding.PlotZonesDriverListBinding;
import driver.insoftdev.androiddriver.managers.ColorManager;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.model.PlotZone;

import java.util.ArrayList;
import java.util.List;

public class PlotZonesListFragment extends Fragment
{
    private PlotZonesDriverListBinding mainView;
    /**
     * Null until onCreateView; updateZones checks for this, so a call made before the view exists
     * only stores the data.
     */
    private BaseAdapter listViewAdapter;

    /**
     * Starts empty, so the list shows no rows until the first update.
     */
    private List<PlotZone> zones = new ArrayList<>();

    public PlotZonesListFragment()
    {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mainView = PlotZonesDriverListBinding.inflate(inflater);

        mainView.listView.setDivider(new ColorDrawable(ColorManager.labelsColor));
        mainView.listView.setDividerHeight(1);

        mainView.zoneLabel.setTextColor(ColorManager.labelsColor);
        mainView.numberLabel.setTextColor(ColorManager.labelsColor);
        mainView.zoneLabel.setText(Localization.capitalizeEachWord(R.string.zone_name));
        mainView.numberLabel.setText(Localization.capitalizeEachWord(R.string.drivers_queue));
        mainView.getRoot().setBackgroundColor(ColorManager.subviewsColor);
        mainView.listView.setBackgroundColor(Color.TRANSPARENT);

        listViewAdapter = new BaseAdapter() {
            @Override
            public int getCount()
            {
                return zones.size();
            }

            @Override
            public PlotZone getItem(final int position)
            {
                return zones.get(position);
            }

            @Override
            public long getItemId(final int position)
            {
                // Every row reports id 0; the adapter does not declare stable ids.
                return 0;
            }

            @Override
            public View getView(final int position, final View convertView, final ViewGroup parent)
            {
                ZoneListCell view;

                // Reuses recycled rows. getView only ever returns ZoneListCell instances, so the
                // cast on convertView holds for rows from this list.
                if (convertView == null)
                    view = new ZoneListCell(getContext());
                else
                    view = (ZoneListCell) convertView;

                PlotZone zone = zones.get(position);

                view.update(zone);

                return view;
            }
        };

        mainView.listView.setAdapter(listViewAdapter);
        // Clears the divider set above, so the rows are separated only by the line each cell
        // draws.
        mainView.listView.setDivider(null);

        return mainView.getRoot();
    }

    /**
     * Builds a new list instead of editing the caller's list, which the map fragment also holds.
     * For example, zones with queues 3, 0 and 1 keep the first and third, in their original order.
     */
    public void updateZones(List<PlotZone> zones)
    {
        List<PlotZone> filteredZones = new ArrayList<>();

        for (PlotZone zone : zones)
            if (zone.queue > 0)
                filteredZones.add(zone);

        this.zones = filteredZones;

        // If the view isn't built yet, the stored list is picked up once the adapter exists.
        if (listViewAdapter != null)
            listViewAdapter.notifyDataSetChanged();
    }
}
