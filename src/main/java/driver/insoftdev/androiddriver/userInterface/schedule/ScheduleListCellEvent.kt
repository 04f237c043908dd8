/*
 * Shows one schedule interval as a row with a time range and duration, an optional description and
 * an availability line, and tints the row by status. Every constructor runs initUI, which inflates
 * the binding into self and makes the labels white. After that, update(interval) rewrites every
 * label and the row color, and update(null) turns the row into a "no schedule" placeholder.
 */
package driver.insoftdev.androiddriver.userInterface.schedule

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import driver.insoftdev.androiddriver.R
import driver.insoftdev.androiddriver.Utilities
import driver.insoftdev.androiddriver.databinding.ScheduleListCellEventBinding
import driver.insoftdev.androiddriver.managers.ColorManager
import driver.insoftdev.androiddriver.managers.Localization
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings

class ScheduleListCellEvent : RelativeLayout
{
    // Every constructor sets this through initUI, so it is ready before update can run.
    lateinit var self: ScheduleListCellEventBinding

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    {
         this.initUI()
    }

    fun initUI()
    {
        // Inflates with the default activity's inflater instead of the constructor's context, and
        // attaches the result to this layout.
        self = ScheduleListCellEventBinding.inflate(AppSettings.getDefaultActivity().layoutInflater, this, true)

        self.timeIntervalLabel.setTextColor(Color.WHITE)
        self.descriptionLabel.setTextColor(Color.WHITE)
        self.availabilityLabel.setTextColor(Color.WHITE)
    }

    // Sets all three labels and the tint on every call, so a reused row keeps nothing from the
    // interval it showed before.
    fun update(scheduleInterval: ScheduleInterval?)
    {
        if(scheduleInterval != null)
        {
            // The duration in brackets comes from size, which is taken as seconds and widened to
            // Long before it is formatted.
            self.timeIntervalLabel.text  = String.format("%s - %s (%s)",
                Utilities.getTimeStringFromDate(scheduleInterval.time_from),
                Utilities.getTimeStringFromDate(scheduleInterval.time_to),
                Utilities.getCalendaristicDurationFromSeconds(scheduleInterval.size.toLong()))

            // A null or empty description sets the label to GONE, so it takes no space in the row.
            if((scheduleInterval.schedule_description != null) && (scheduleInterval.schedule_description != ""))
            {
                self.descriptionLabel.text = scheduleInterval.schedule_description
                self.descriptionLabel.visibility = View.VISIBLE
            }
            else
            {
                self.descriptionLabel.visibility = View.GONE
            }

            var  text: String
            // Only status 1 counts as available. Any other status is shown as unavailable, with
            // unavailable_reason added after a colon when it is present.
            if(scheduleInterval.status == 1)
            {
                text = Localization.capitalizedSentence(R.string.available)
            }
            else if(scheduleInterval.unavailable_reason != null)
            {
                text = String.format("%s : %s", Localization.capitalizedSentence(R.string.unavailable_reason), scheduleInterval.unavailable_reason!!)
            }
            else
            {
                text = Localization.capitalizedSentence(R.string.unavailable)
            }

            self.availabilityLabel.text = text

            // Status 1 tints the row with the controls color. Every other status uses the dark
            // labels color.
            if(scheduleInterval.status == 1)
            {
                ColorManager.setSimpleViewColor(this, ColorManager.controlsColor)
            }
            else
            {
                ColorManager.setSimpleViewColor(this, ColorManager.darkLabelsColor)
            }
        }
        else
        {
            self.availabilityLabel.text = Localization.capitalizedSentence(R.string.no_schedule)
            self.descriptionLabel.visibility = View.GONE
            // Cleared so that a recycled row does not keep an old time range.
            self.timeIntervalLabel.text = ""
            ColorManager.setSimpleViewColor(this, ColorManager.darkLabelsColor)
        }
    }
}
