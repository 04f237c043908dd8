/*
 * A list row showing a zone's name, its queued driver count with singular or plural wording, and
 * its available and unavailable counts next to coloured icons. Every constructor calls init, which
 * inflates the row layout into this view and applies the theme colours once. update only sets
 * text, so a recycled cell just receives new values.
 */
package driver.insoftdev.androiddriver.userInterface.plotZones;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.databinding.PlotZonesCellLayoutBinding;
import driver.insoftdev.androiddriver.managers.ColorManager;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings;
import driver.insoftdev.androiddriver.model.PlotZone;

public class ZoneListCell extends LinearLayout
{
    PlotZonesCellLayoutBinding self;

    public ZoneListCell(Context context)
    {
        super(context);

        init();
    }

    public ZoneListCell(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);

        init();
    }

    public ZoneListCell(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        init();
    }

    private void init()
    {
        // Inflates using the default activity's inflater rather than the constructor's context;
        // attaching to this LinearLayout makes the layout's views children of this cell.
        self = PlotZonesCellLayoutBinding.inflate(AppSettings.getDefaultActivity().getLayoutInflater(), this, true);

        self.zoneName.setTextColor(ColorManager.textColor);
        self.zoneNumber.setTextColor(ColorManager.textColor);

        self.availableLabel.setTextColor(ColorManager.textColor);
        self.unavailableLabel.setTextColor(ColorManager.textColor);

        ColorManager.setSimpleViewColor(self.availableIcon, ColorManager.availableColor, 12);
        ColorManager.setSimpleViewColor(self.unavailableIcon, ColorManager.unavailableColor, 12);

        self.line.setBackgroundColor(ColorManager.labelsColor);
        // The separator line under each row replaces the list divider, which the list fragment
        // clears.
        self.line.setAlpha(0.7f);
    }

    public void update(PlotZone zone)
    {
        self.zoneName.setText(zone.name);
        // A queue of exactly 1 takes the singular driver string and any other count takes the
        // plural one, so 3 gives "3 " followed by the capitalized drivers text.
        self.zoneNumber.setText(String.format("%d %s", zone.queue, Localization.capitalizedSentence((zone.queue == 1) ? R.string.driver : R.string.drivers)));
        // Both counts are read with toString, so they must be non-null for every zone shown.
        self.availableLabel.setText(zone.available_count.toString());
        self.unavailableLabel.setText(zone.unavailable_count.toString());
    }
}
