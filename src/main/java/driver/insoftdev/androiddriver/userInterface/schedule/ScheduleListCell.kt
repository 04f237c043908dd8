/*
 * Renders one day row of a schedule list: weekday and day-of-month labels, with today's date
 * highlighted, then one ScheduleListCellEvent per resolved interval. Overlapping schedules are
 * resolved by priority: the most recently created schedule is kept whole, and each older schedule
 * is trimmed by cutInterval to the parts not already covered. Resolved intervals get their reason
 * text from the supplied company settings and are sorted by start time. Tapping an interval view
 * passes that interval to onIntervalSelected.
 */
package driver.insoftdev.androiddriver.userInterface.schedule

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.LinearLayout

import driver.insoftdev.androiddriver.Utilities
import driver.insoftdev.androiddriver.databinding.ScheduleListCellBinding
import driver.insoftdev.androiddriver.managers.ColorManager
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings
import driver.insoftdev.androiddriver.model.CompanySetting
import driver.insoftdev.androiddriver.model.Schedule

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

class ScheduleListCell : LinearLayout
{
    lateinit var self : ScheduleListCellBinding
    // Called with the tapped interval. If it is null, taps do nothing.
    public var onIntervalSelected : ((interval : ScheduleInterval) -> Unit)? = null

    constructor(context: Context)
            : this(context, null)

    constructor(context: Context, attrs: AttributeSet?)
            : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int): super(context, attrs, defStyle)
    {
        this.initUI()
    }

    public
    fun
    initUI()
    {
        self = ScheduleListCellBinding.inflate(AppSettings.getDefaultActivity().layoutInflater, this, true)

        this.setBackgroundColor(Color.TRANSPARENT)

        self.weekDayLabel.setTextColor(ColorManager.labelsColor)
        self.monthDayLabel.setTextColor(ColorManager.textColor)

        self.bottomLine.setBackgroundColor(ColorManager.labelsColor)
    }

    public
    fun
    update(schedules : List<Schedule>, date : Date, scheduleReasons : List<CompanySetting>?)
    {
        var dateFormat = SimpleDateFormat("EEE")
        self.weekDayLabel.text = dateFormat.format(date)
        dateFormat = SimpleDateFormat("dd")
        self.monthDayLabel.text = dateFormat.format(date)

        // Compares the formatted server date strings, so any time on the current day counts as
        // today.
        if (Utilities.getServerDateStringFromDate(date) == Utilities.getServerDateStringFromDate(Date()))
        {
            self.weekDayLabel.setTextColor(ColorManager.controlsColor)
            self.monthDayLabel.setTextColor(ColorManager.controlsColor)
        }
        else
        {
            self.weekDayLabel.setTextColor(ColorManager.labelsColor)
            self.monthDayLabel.setTextColor(ColorManager.textColor)
        }

        // Old interval views are removed on every update, so a reused cell with an empty list
        // shows no intervals.
        self.intervalContainer.removeAllViews()

        if (schedules.isNotEmpty())
        {
            val intervals = this.generateScheduleIntervals(date, schedules, scheduleReasons)

            for (interval in intervals)
            {
                val listViewCell = ScheduleListCellEvent(AppSettings.getDefaultContext())
                listViewCell.update(interval)
                val params = LayoutParams (
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT
                )
                params.topMargin = Utilities.getDPFromPixels(5)
                self.intervalContainer.addView(listViewCell, params)

                // Each listener captures its own interval, so a tap reports the interval that view
                // was built from.
                listViewCell.setOnClickListener {
                    onIntervalSelected?.invoke(interval)
                }
            }
        }
    }

    // Newest schedules take precedence; older ones are cut around the intervals already taken.
    public
    fun
    generateScheduleIntervals(date : Date, schedules : List<Schedule>, scheduleReasons : List<CompanySetting>?) : MutableList<ScheduleInterval>
    {
        val result = ArrayList<ScheduleInterval>()
        var scheduleToCutIntervals = ArrayList(schedules)

        // Sorts newest created_at first. Every schedule must have created_at set, or the non-null
        // assertion throws.
        scheduleToCutIntervals.sortWith { lhs, rhs -> rhs.created_at!!.compareTo(lhs.created_at!!) }

        // Each pass accepts the newest remaining schedule whole and cuts all the others around it.
        // With 10:00–12:00 newest and 09:00–13:00 older, the next pass sees 09:00–10:00 and
        // 12:00–13:00. The loop ends because the accepted schedule is removed each time.
        while (scheduleToCutIntervals.count() > 0)
        {
            val nextIterationIntervals = ArrayList<Schedule>()

            val timeInterval = ScheduleInterval(scheduleToCutIntervals[0], date)
            result.add(timeInterval)

            scheduleToCutIntervals.removeAt(0)

            for (schedule in scheduleToCutIntervals)
                nextIterationIntervals.addAll(cutInterval(schedule, timeInterval))

            scheduleToCutIntervals = nextIterationIntervals
        }

        for (interval in result)
        {
            // Leaves unavailable_reason null when there is no reason id, no settings list, or no
            // setting with a matching id_value. Only the first match is used.
            if (interval.id_reason != null && scheduleReasons != null)
            {
                for (scheduleReason in scheduleReasons)
                {
                    if (scheduleReason.id_value == interval.id_reason)
                    {
                        interval.unavailable_reason = scheduleReason.value
                        break
                    }
                }
            }
        }

        // The priority order is needed only while cutting, so the output is re-sorted
        // chronologically for display.
        result.sortWith { lhs, rhs -> lhs.time_from.compareTo(rhs.time_from) }

        return result
    }

    public
    fun
    // Returns what remains of toCut outside target: the whole schedule if they don't overlap, two
    // pieces if it strictly encloses target, one head or tail piece for a partial overlap, and an
    // empty list if target covers it.
    cutInterval(toCut : Schedule, target : ScheduleInterval) : MutableList<Schedule>
    {
        val result = ArrayList<Schedule>()

        // Uses strict comparisons, so schedules that only touch target's edge, such as one ending
        // exactly at target.time_from, are kept whole.
        if (toCut.time_from < target.time_to && toCut.time_to > target.time_from)
        {
            if (toCut.time_from < target.time_from && toCut.time_to > target.time_to)
            {
                val firstPart = toCut.copy()
                firstPart.time_to = target.time_from
                result.add(firstPart)

                val secondPart = toCut.copy()
                secondPart.time_from = target.time_to
                result.add(secondPart)
            }
            else if (toCut.time_from < target.time_from && toCut.time_to > target.time_from)
            {
                val firstPart = toCut.copy()
                firstPart.time_to = target.time_from
                result.add(firstPart)
            }
            else if (toCut.time_from < target.time_to && toCut.time_to > target.time_to)
            {
                val secondPart = toCut.copy()
                secondPart.time_from = target.time_to
                result.add(secondPart)
            }
        }
        else
            result.add(toCut)

        return result
    }
}
