/*
 * Shows one row per day of a month with that day's schedule intervals, and lets the user pick
 * another month, add a schedule, or act on a tapped interval. initUI fetches schedule reasons and
 * only then calls update(date), which fetches schedules and passes them to the nested adapter. The
 * adapter filters the schedules for each day row. Taps on an interval come back to
 * scheduleIntervalSelected, which offers an exception or a delete. Both paths end by calling
 * update again. currentDate and items keep the last requested date and the last fetched list for
 * these handlers. Each fetch shows a progress dialog and closes it in its callback.
 */
package driver.insoftdev.androiddriver.userInterface.schedule

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.RelativeLayout

import driver.insoftdev.androiddriver.R
import driver.insoftdev.androiddriver.databinding.ScheduleListBinding
import driver.insoftdev.androiddriver.managers.ColorManager
import driver.insoftdev.androiddriver.managers.GlobalNotifier
import driver.insoftdev.androiddriver.managers.Localization
import driver.insoftdev.androiddriver.managers.account.AccountManager
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings
import driver.insoftdev.androiddriver.model.CompanySetting
import driver.insoftdev.androiddriver.model.Schedule
import driver.insoftdev.androiddriver.serverQuery.base.SQError
import driver.insoftdev.androiddriver.userInterface.dialogs.CreateScheduleDialog
import driver.insoftdev.androiddriver.userInterface.dialogs.simple.SimpleCalendar
import driver.insoftdev.androiddriver.userInterface.dialogs.simple.SimpleListDialog
import driver.insoftdev.androiddriver.userInterface.dialogs.simple.SimpleProgressDialog

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

class ScheduleListView : RelativeLayout
{
    // The last date passed to update. New schedules use it as their default date, and a successful
    // delete reloads it.
    var currentDate: Date = Date()

    // The result of the last successful fetchSchedules. scheduleIntervalSelected finds the tapped
    // interval's schedule in this list.
    private var items: List<Schedule>? = null
    var adapter: ScheduleListMonthlyAdapter? = null
    // Stays null if fetching the reasons fails, and the adapter then receives null.
    private var scheduleReasons: List<CompanySetting>? = null

    lateinit var self: ScheduleListBinding

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    {
        initUI()
    }

    fun initUI()
    {
        self = ScheduleListBinding.inflate(AppSettings.getDefaultActivity().layoutInflater, this, true)

        this.setBackgroundColor(ColorManager.backgroundColor)
        self.scheduleDaysListView.setBackgroundColor(Color.TRANSPARENT)
        self.scheduleViewHud.setBackgroundColor(ColorManager.subviewsColor)

        ColorManager.setSimpleViewColor(self.monthScheduleLabel, ColorManager.controlsColor)
        ColorManager.setSimpleViewColor(self.addScheduleLabel, ColorManager.controlsColor)

        // Kept hidden until update has a date to show.
        self.monthScheduleLabel.visibility = View.GONE
        self.addScheduleLabel.text = Localization.capitalizedSentence(R.string.add)

        adapter = ScheduleListMonthlyAdapter()
        self.scheduleDaysListView.adapter = adapter

        val progress = SimpleProgressDialog()
        progress.show()

        // The first call to update runs only inside this callback, whether or not the reasons
        // fetch succeeded. Because of this, the adapter always gets whatever reasons are known by
        // then.
        AccountManager.getInstance().fetchScheduleReasons { results, error ->
            progress.close()
            if (error == SQError.NoErr) {
                scheduleReasons = results
            }
            update(Date())
        }

        self.monthScheduleLabel.setOnClickListener { selectDate() }
        self.addScheduleLabel.setOnClickListener { createSchedule() }
    }

    fun update(date: Date)
    {
        this.currentDate = date

        // "LLLL yyyy" gives the standalone month name and the year in the default locale, for
        // example "April 2024".
        val simpleDateFormat = SimpleDateFormat("LLLL yyyy")
        self.monthScheduleLabel.text = simpleDateFormat.format(date)
        self.monthScheduleLabel.visibility = View.VISIBLE

        val progress = SimpleProgressDialog()
        progress.show()

        AccountManager.getInstance().fetchSchedules(date) { results, error ->
            progress.close()
            if (error == SQError.NoErr)
            {
                items = results
                // The adapter receives the reasons fetched in initUI and a callback that sends row
                // taps to scheduleIntervalSelected.
                adapter?.update(results!!, scheduleReasons, date) { scheduleIntervalSelected(it) }

                val calendar = GregorianCalendar()
                calendar.time = date

                //Scroll to the selected day.
                val selection = calendar.get(Calendar.DATE) - 1
                // The day of the month minus one is the row index, so the 15th gives row 14. The
                // selection is only applied when the adapter has that many rows, and getCount
                // takes that number from the month's length.
                if(adapter!!.count > selection)
                {
                    self.scheduleDaysListView.setSelection(selection)
                }
            }
            else
            {
                // On failure, items and the adapter keep the data from the previous fetch.
                GlobalNotifier.displayFailUserMessage(error)
            }
        }
    }


    fun selectDate()
    {
        val dialog = SimpleCalendar()
        // Reloads only when the picker reports that it was not closed. Closing the picker leaves
        // the view unchanged.
        dialog.showDatePicker { date, close -> if (!close) update(date!!) }
    }

    // With no schedule, the dialog starts at currentDate. With a schedule, it is filled in from
    // that schedule, which is how exceptions are created.
    fun createSchedule(schedule: Schedule? = null)
    {
        val dialog = CreateScheduleDialog()
        // When the dialog reports a date, the list reloads at that date.
        dialog.show { date: Date -> this.update(date)}

        if(schedule == null)
        {
            dialog.setScheduleDate(this.currentDate)
        }
        else
        {
            dialog.setSchedule(schedule)
        }
    }

    fun scheduleIntervalSelected(scheduleInterval: ScheduleInterval)
    {
        // Matches on a non-null id_schedule that equals the interval's id.
        val schedule = items?.filter { it.id_schedule != null && it.id_schedule == scheduleInterval.id_schedule }?.first()
        if(schedule!=null)
        {
            val ok = Localization.capitalizeEachWord(R.string.ok)
            val exception = Localization.capitalizeEachWord(R.string.create_exception)
            val delete = Localization.capitalizeEachWord(R.string.delete)
            val deleteRecurrency = Localization.capitalizeEachWord(R.string.delete_recurrency)

            val options = mutableListOf<String>()
            // A schedule whose dayCount is 1 offers a plain delete. Longer schedules offer an
            // exception or deleting the whole recurrence.
            if(schedule.dayCount() == 1)
            {
                options.add(delete)
            }
            else
            {
                options.add(exception)
                options.add(deleteRecurrency)
            }

            // OK is always the last option and matches no branch below, so choosing it only closes
            // the dialog.
            options.add(ok)

            val dialog = SimpleListDialog()
            dialog.show(null, schedule.userDescription(true), options) { index ->
                val option = options[index!!]

                // Options are matched by their localized text, so the strings built above must
                // stay the same objects that are compared here.
                if (option == exception)
                {
                    // The copy covers only the tapped interval's date and times. It clears the id,
                    // description, reason and creation time so it is saved as a new schedule, sets
                    // approved to 0, and flips the status: an available interval (1) gets 0 and
                    // any other status gets 1.
                    val newSchedule = schedule.copy()
                    newSchedule.time_from = scheduleInterval.time_from
                    newSchedule.time_to = scheduleInterval.time_to
                    newSchedule.date_from = scheduleInterval.date
                    newSchedule.date_to = scheduleInterval.date

                    newSchedule.id_schedule = null
                    newSchedule.schedule_description = null
                    newSchedule.approved = 0
                    newSchedule.status = if(scheduleInterval.status == 1) 0 else 1
                    newSchedule.id_company_settings_value = null
                    newSchedule.created_at = null

                    createSchedule(newSchedule)
                }
                else if(option == delete || option == deleteRecurrency)
                {
                    val progress = SimpleProgressDialog()
                    progress.show()

                    // Both delete options remove the whole schedule by its id. On success the list
                    // reloads at currentDate.
                    AccountManager.getInstance().deleteSchedule(schedule.id_schedule) { error ->
                        if (error == SQError.NoErr) {
                            update(currentDate)
                        } else {
                            GlobalNotifier.displayFailUserMessage(error)
                        }
                        progress.close()
                    }
                }
            }
        }
    }

    // Gives one row for each day in the month of the last date passed to update. It keeps no item
    // for each row, so getItem returns null and getItemId returns 0.
    class ScheduleListMonthlyAdapter : BaseAdapter()
    {
        private var scheduleReasons: List<CompanySetting>? = null
        private var calendar: Calendar? = null
        private var items: List<Schedule>? = null
        private var onIntervalSelected: ((ScheduleInterval) -> Unit)? = null

        override fun getItem(position: Int): List<Schedule>? = null

        override fun getItemId(position: Int): Long = 0

        /**
         * Returns 0 until update sets the calendar. A date in April gives 30.
         */
        override fun getCount(): Int = this.calendar?.getActualMaximum(Calendar.DAY_OF_MONTH) ?: 0

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): ScheduleListCell
        {
            // A recycled view is reused only if it is a ScheduleListCell. Otherwise a new cell is
            // created.
            val result = convertView as? ScheduleListCell ?: ScheduleListCell(AppSettings.getDefaultContext())
            val calendar = GregorianCalendar()
            // Copies the stored date into a new calendar, so setting the day below does not change
            // the shared calendar.
            calendar.time = this.calendar?.time

            calendar.set(Calendar.DAY_OF_MONTH, position + 1)

            // Changes Calendar's numbering of Sunday=1 to Saturday=7 into Monday=1 to Sunday=7.
            // Sunday gives 0, which becomes 7, and Monday gives 1.
            var weekDay = calendar.get(Calendar.DAY_OF_WEEK) - 1
            if(weekDay == 0)
            {
                weekDay = 7
            }
            val schedules = mutableListOf<Schedule>()
            // update sets items in the same call that makes getCount non-zero, so rows are only
            // built after update. A schedule is listed for a day when it recurs on that weekday
            // and its date range contains that day.
            for(schedule in items!!)
            {
                if(schedule.week_days.contains(weekDay) && schedule.dateIntervalContains(calendar.time))
                {
                    schedules.add(schedule)
                }
            }

            result.update(schedules, calendar.time, this.scheduleReasons)

            // A bottom line is shown after each Sunday row to separate the weeks.
            if(weekDay == 7)
            {
                result.self.bottomLine.visibility = View.VISIBLE
            }
            else
            {
                result.self.bottomLine.visibility = View.GONE
            }

            // Set on every bind, so recycled cells always use the current callback.
            result.onIntervalSelected = this.onIntervalSelected

            return result
        }

        /**
         * Replaces all the adapter's state and then notifies the list, which rebuilds each row
         * through getView.
         */
        fun update(items: List<Schedule>, scheduleReasons: List<CompanySetting>?, date: Date, onIntervalSelected: (ScheduleInterval) -> Unit)
        {
            this.onIntervalSelected = onIntervalSelected
            this.items = items

            this.calendar = GregorianCalendar()
            this.calendar!!.time = date

            this.scheduleReasons = scheduleReasons

            this.notifyDataSetChanged()
        }
    }
}
