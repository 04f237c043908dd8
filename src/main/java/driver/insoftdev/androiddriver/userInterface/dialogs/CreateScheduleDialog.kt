/*
 * Builds and runs a dialog in which the logged-in driver requests a working schedule, either
 * available with a chosen car or unavailable with a reason. show() inflates the layout into self,
 * styles and localizes the views, and wires listeners that each write into the shared schedule
 * model and then call checkInterval to refresh the week-day picker and summary text. After wiring,
 * show() opens the dialog and fetches the unavailability reasons, closing the dialog if that fetch
 * fails. setSelectedCar, setScheduleDate, setSchedule and checkInterval all touch self, so they
 * work only after show() has run. submit sends the model and, on success, closes the dialog,
 * passes date_from to the completion callback and shows a confirmation.
 */
package driver.insoftdev.androiddriver.userInterface.dialogs

import android.util.TypedValue
import android.view.View
import driver.insoftdev.androiddriver.R
import driver.insoftdev.androiddriver.Utilities
import driver.insoftdev.androiddriver.databinding.AddWorkingScheduleBinding
import driver.insoftdev.androiddriver.managers.ColorManager
import driver.insoftdev.androiddriver.managers.GlobalNotifier
import driver.insoftdev.androiddriver.managers.Localization
import driver.insoftdev.androiddriver.managers.account.AccountManager
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings
import driver.insoftdev.androiddriver.model.CompanySetting
import driver.insoftdev.androiddriver.model.LoginCarDetails
import driver.insoftdev.androiddriver.model.Schedule
import driver.insoftdev.androiddriver.serverQuery.base.SQError
import driver.insoftdev.androiddriver.userInterface.dialogs.simple.SimpleCalendar
import driver.insoftdev.androiddriver.userInterface.dialogs.simple.SimpleDialogContainer
import driver.insoftdev.androiddriver.userInterface.dialogs.simple.SimpleListDialog
import java.util.ArrayList
import java.util.Date

class CreateScheduleDialog : SimpleDialogContainer() {
    /**
     * Stays null until fetchScheduleReasons succeeds; while null, selectReason offers no list and
     * the reason field is not shown when switching to unavailable.
     */
    private var scheduleReasons: List<CompanySetting>? = null
    private var selectedVehicle: LoginCarDetails? = null
    /**
     * Assigned only in show(); any method here called before show() throws because this lateinit
     * binding is not yet initialized.
     */
    lateinit var self: AddWorkingScheduleBinding
    /**
     * The one model all listeners write into; setSchedule swaps the instance, and the lambdas read
     * the field each time, so later edits go to the new object.
     */
    private var schedule = Schedule()

    private var completion: ((Date) -> Unit)? = null

    fun show(completion: ((Date) -> Unit)? = null) {
        this.completion = completion
        self = AddWorkingScheduleBinding.inflate(AppSettings.getDefaultActivity().layoutInflater)

        ColorManager.setSimpleViewColor(self.vehicleButton,
            ColorManager.controlsColor,
            ColorManager.controlsColor,
            0,
            6
        )
        ColorManager.setSimpleViewColor(self.root, ColorManager.subviewsColor)
        ColorManager.setSimpleButtonColor(self.confirmButton, ColorManager.controlsColor)
        self.declineButton.setTextColor(ColorManager.labelsColor)
        ColorManager.setSimpleViewColor(self.availabilityButton, ColorManager.failColor)

        self.titleLabel.setTextColor(ColorManager.textColor)
        self.reasonTextField.setTextColor(ColorManager.textColor)
        self.startDateEditText.setTextColor(ColorManager.textColor)
        self.toDateEditText.setTextColor(ColorManager.textColor)
        self.dateLineLabel.setTextColor(ColorManager.textColor)

        self.fromTimeLabel.setTextColor(ColorManager.textColor)
        self.toTimeLabel.setTextColor(ColorManager.textColor)
        self.timeLineLabel.setTextColor(ColorManager.textColor)
        self.scheduleSummaryLabel.setTextColor(ColorManager.failColor)
        self.scheduleSummaryLabel.setVisibility(View.GONE)
        self.timeDescriptionLabel.setTextColor(ColorManager.labelsColor)


        self.titleLabel.setText(Localization.capitalizeEachWord(R.string.create_schedule))
        self.confirmButton.setText(Localization.capitalizeEachWord(R.string.confirm))
        self.declineButton.setText(Localization.capitalizeEachWord(R.string.cancel))
        self.reasonTextField.setHint(Localization.capitalizedSentence(R.string.reason_why_are_you_unavailable))
        self.startDateEditText.setHint(Localization.getString(R.string.from_date).uppercase())
        self.toDateEditText.setHint(Localization.getString(R.string.to_date).uppercase())
        self.descriptionTextField.setHint(Localization.capitalizedSentence(R.string.additional_details))
        self.timeDescriptionLabel.setText(Localization.capitalizedSentence(R.string.time_interval_description))
        self.dayLabel1.setText(Localization.capitalizedSentence(R.string.monday_short))
        self.dayLabel2.setText(Localization.capitalizedSentence(R.string.tuesday_short))
        self.dayLabel3.setText(Localization.capitalizedSentence(R.string.wednesday_short))
        self.dayLabel4.setText(Localization.capitalizedSentence(R.string.thursday_short))
        self.dayLabel5.setText(Localization.capitalizedSentence(R.string.friday_short))
        self.dayLabel6.setText(Localization.capitalizedSentence(R.string.saturday_short))
        self.dayLabel7.setText(Localization.capitalizedSentence(R.string.sunday_short))

        // Preselects the driver's current car by copying its driverToCar, carType and car into a
        // fresh LoginCarDetails, which setSelectedCar then shows and links into the schedule.
        val currentDriver = AccountManager.getInstance().driver_2
        val fDetails = LoginCarDetails()
        fDetails.driverToCar = currentDriver?.driverToCar
        fDetails.carType = currentDriver?.carType
        fDetails.car = currentDriver?.car
        setSelectedCar(fDetails)
        schedule.id_driver = AccountManager.getInstance().driver_2.id_driver
        // New requests start unapproved, matching the "submitted for approval" message shown after
        // a successful submit.
        schedule.approved = 0

        val weekLabels = listOf(
            self.dayLabel1,
            self.dayLabel2,
            self.dayLabel3,
            self.dayLabel4,
            self.dayLabel5,
            self.dayLabel6,
            self.dayLabel7
        )
        for (i in weekLabels.indices) {
            // Each listener captures its label index, so dayLabel1 maps to week day 1 and
            // dayLabel7 to 7; the contains check keeps repeated selections of the same label from
            // adding duplicates.
            weekLabels[i].onStateChanged = { selected ->
                // week days are numbered from 1
                val weekDay = i + 1
                if (selected) {
                    if (!schedule.week_days.contains(weekDay)) {
                        schedule.week_days.add(weekDay)
                    }
                } else {
                    schedule.week_days.remove(i + 1)
                }
                if (self.daysContainer.visibility == View.VISIBLE) {
                    checkInterval()
                }
            }
            weekLabels[i].cornerRadius = 6
            weekLabels[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        }
        // With seven labels, indices 0 to 4 (size - 2 = 5) start selected and the last two start
        // cleared, giving a Monday-to-Friday default.
        for (i in weekLabels.indices) {
            if (i < weekLabels.size - 2) {
                weekLabels[i].callSelected(true)
            } else {
                weekLabels[i].callSelected(false)
            }
        }

        // Available sets status 1, shows the car picker and drops any chosen reason; unavailable
        // sets status 0, hides the car picker and shows the reason field only when a non-empty
        // reason list has loaded.
        self.availabilityButton.onStateChanged = { isActive ->
            if (isActive) {
                self.vehicleButton.setVisibility(View.VISIBLE)
                self.availabilityButton.setText(Localization.capitalizeEachWord(R.string.im_available))
                self.reasonTextField.setVisibility(View.GONE)
                schedule.status = 1
                schedule.id_company_settings_value = null
            } else {
                self.vehicleButton.setVisibility(View.GONE)
                self.availabilityButton.setText(Localization.capitalizeEachWord(R.string.not_available))
                if (scheduleReasons?.isEmpty() == false) {
                    self.reasonTextField.setVisibility(View.VISIBLE)
                }
                schedule.status = 0
            }
            checkInterval()
        }
        // Runs before the reasons fetch below, so the dialog always opens in the available state.
        self.availabilityButton.callSelected(true)

        // Not focusable, so a tap runs the click listener and opens a picker instead of the
        // keyboard.
        self.reasonTextField.setFocusable(false)
        self.reasonTextField.setOnClickListener { v: View? -> selectReason() }

        self.startDateEditText.setFocusable(false)
        self.startDateEditText.setOnClickListener { v: View? ->
            val cal = SimpleCalendar()
            // The start picker is capped at the current end date, and the end picker is floored at
            // the start date, so a picked range cannot end before it starts.
            cal.maximumDate = schedule.date_to
            cal.showDatePicker { date: Date?, cancel: Boolean ->
                if (!cancel) {
                    schedule.date_from = date
                    self.startDateEditText.setText(Utilities.getNiceDateStringFromDate(date))
                    checkInterval()
                }
            }
        }

        self.toDateEditText.setFocusable(false)
        self.toDateEditText.setOnClickListener { v: View? ->
            val cal = SimpleCalendar()
            cal.minimumDate = schedule.date_from
            cal.showDatePicker { date: Date?, cancel: Boolean ->
                if (!cancel) {
                    schedule.date_to = date
                    self.toDateEditText.setText(Utilities.getNiceDateStringFromDate(schedule.date_to))
                    checkInterval()
                }
            }
        }

        // Declared before setStartDate because setStartDate calls it when it has to move the end
        // time.
        val setEndDate = { date: Date ->
            self.toTimeLabel.setText(Utilities.getTimeStringFromDate(date))
            schedule.time_to = date
            checkInterval()
        }

        val setStartDate = { date: Date ->
            self.fromTimeLabel.setText(
                Utilities.getTimeStringFromDate(
                    date
                )
            )
            schedule.time_from = date
            // keep the end time after the start time
            if (schedule.time_to != null) {
                // An end time earlier than the new start is moved to start + 30 min, rounded to a
                // 15-minute step; e.g. start 09:00 with end 08:45 gives end 09:30. Equal times are
                // left as they are.
                if (schedule.time_to!!.compareTo(schedule.time_from) < 0) {
                    val _date = Utilities.roundDateToMinute(
                        Date(schedule.time_from.time + 30 * 60 * 1000),
                        15
                    )
                    setEndDate(_date)
                }
            }
            checkInterval()
        }

        self.fromTimeLabel.setOnClickListener { v: View? ->
            val cal = SimpleCalendar()
            // Same 15-minute step as the defaults and the end-time correction, so all times stay
            // on quarter hours.
            cal.minuteInterval = 15
            cal.showTimePicker { date: Date?, cancel: Boolean ->
                if (!cancel) {
                    // A pick that was not cancelled is taken to carry a date; a null here would
                    // throw.
                    setStartDate(date!!)
                }
            }
        }

        self.toTimeLabel.setOnClickListener { v: View? ->
            val cal = SimpleCalendar()
            cal.minuteInterval = 15
            cal.showTimePicker { date: Date?, cancel: Boolean ->
                if (!cancel) {
                    setEndDate(date!!)
                }
            }
        }

        self.vehicleButton.setOnClickListener { v: View? ->
            val vehicleTypeNames: MutableList<String> = ArrayList<String>()
            val loginCars = AccountManager.getInstance().loginCars
            for (bDetails in loginCars) {
                vehicleTypeNames.add(
                    bDetails.car.reg_number + " - " + bDetails.car.model
                )
            }
            SimpleListDialog().show(
                Localization.capitalizeEachWord(R.string.chose_car),
                null,
                vehicleTypeNames
            ) { selected: Int? ->
                if (selected != null) {
                    setSelectedCar(loginCars[selected])
                }
            }
        }

        // The start is set first so its end-time correction sees whatever end the model already
        // holds; the end set just below then overwrites it with now + 30 min, rounded.
        val currentDate = Utilities.roundDateToMinute(Date(), 15)
        setStartDate(currentDate)

        val endDate = Utilities.roundDateToMinute(
            Date(
                Date().time + 30 * 60 * 1000
            ),
            15
        )
        setEndDate(endDate)

        self.declineButton.setOnClickListener { v: View? -> close() }

        self.confirmButton.setOnClickListener { v: View? -> submit() }

        // The dialog is shown under a loading state while reasons load; a failed fetch closes it,
        // so no schedule can be made without the reason list.
        showAlertDialog(self.root)
        showLoading()
        AccountManager.getInstance().fetchScheduleReasons { reasons, error ->
            stopLoading()
            if (error != SQError.NoErr) {
                GlobalNotifier.displayFailUserMessage(error)
                close()
            } else {
                scheduleReasons = reasons
            }
        }
    }

    /**
     * Shows the car as "reg_number - model", the same format as the picker list, and stores its
     * driver-to-car id in the schedule; carType is kept only in selectedVehicle.
     */
    fun setSelectedCar(details: LoginCarDetails) {
        selectedVehicle = details
        self.vehicleButton.setText(
            details.car.reg_number + " - " + details.car.model
        )
        schedule.id_driver_to_car = details.driverToCar.id_driver_to_car
    }

    /**
     * Sets a span of 7 calendar days: 24*60*60*1000*6 = 518,400,000 ms still fits in Int, so the
     * end is date + 6 days with no overflow.
     */
    fun setScheduleDate(date: Date) {
        val endDate = Date(
            date.time + 24 * 60 * 60 * 1000 * 6
        )
        self.startDateEditText.setText(Utilities.getNiceDateStringFromDate(date))
        self.toDateEditText.setText(Utilities.getNiceDateStringFromDate(endDate))
        schedule.date_from = date
        schedule.date_to = endDate
        checkInterval()
    }

    /**
     * Only dates, times and availability are copied back into the views; week-day labels, car,
     * reason and description keep their current contents.
     */
    fun setSchedule(schedule: Schedule) {
        this.schedule = schedule
        self.startDateEditText.setText(Utilities.getNiceDateStringFromDate(schedule.date_from))
        self.toDateEditText.setText(Utilities.getNiceDateStringFromDate(schedule.date_to))
        self.fromTimeLabel.setText(Utilities.getTimeStringFromDate(schedule.time_from))
        self.toTimeLabel.setText(Utilities.getTimeStringFromDate(schedule.time_to))

        // Status 1 means available, matching the values the availability listener writes.
        self.availabilityButton.callSelected(schedule.status == 1)
    }

    /**
     * Spans of more than 7 days show the week-day picker; shorter spans hide it and reselect every
     * day, so a short request covers all its days. A null userDescription hides the summary label.
     */
    internal fun checkInterval() {
        if (schedule.dayCount() > 7) {
            self.daysContainer.setVisibility(View.VISIBLE)
        } else {
            self.daysContainer.setVisibility(View.GONE)
            self.dayLabel1.callSelected(true)
            self.dayLabel2.callSelected(true)
            self.dayLabel3.callSelected(true)
            self.dayLabel4.callSelected(true)
            self.dayLabel5.callSelected(true)
            self.dayLabel6.callSelected(true)
            self.dayLabel7.callSelected(true)
        }

        val message = schedule.userDescription()
        if (message != null) {
            self.scheduleSummaryLabel.setVisibility(View.VISIBLE)
            self.scheduleSummaryLabel.setText(message)
        } else {
            self.scheduleSummaryLabel.setVisibility(View.GONE)
        }
    }

    private fun selectReason() {
        // Names follow scheduleReasons order, with a localized "unspecified" for null values, so
        // the picked index maps straight back to the same CompanySetting.
        val reasonNames: MutableList<String> = ArrayList<String>()
        if (scheduleReasons != null) {
            for (setting in scheduleReasons!!) {
                if (setting.value != null) {
                    reasonNames.add(setting.value!!)
                } else {
                    reasonNames.add(Localization.getString(R.string.unspecified))
                }
            }
        }

        if (reasonNames.size > 0) {
            SimpleListDialog().show(
                reasonNames
            ) { selected: Int? ->
                schedule.id_company_settings_value = if ((scheduleReasons?.get(selected!!)?.id_value) != null) {
                    scheduleReasons?.get(
                        selected!!
                    )?.id_value
                } else {
                    null
                }
                self.reasonTextField.setText(
                    String.format(
                        "%s : %s",
                        Localization.capitalizedSentence(R.string.unavailable_reason),
                        if ((scheduleReasons?.get(
                                selected!!
                            )?.value) != null
                        ) {
                            scheduleReasons?.get(
                                selected!!
                            )?.value
                        } else {
                            null
                        }
                    )
                )
            }
        }
        // Runs as soon as the list opens, before any reason is picked; the reason choice itself
        // does not call it.
        checkInterval()
    }

    private fun submit() {
        // The free-text description is read only here, so typed details reach the model only on
        // confirm.
        schedule.schedule_description = self.descriptionTextField.text.toString()
        showLoading()
        AccountManager.getInstance().submitSchedule(schedule) { errorCode: String? ->
            stopLoading()
            // On success the dialog closes before the callback gets date_from; on failure it stays
            // open with the error shown, so the user can retry.
            if (errorCode == SQError.NoErr) {
                close()
                if (completion != null) {
                    completion!!.invoke(schedule.date_from)
                }
                GlobalNotifier.displayUserMessage(Localization.capitalizedSentence(R.string.schedule_submitted_for_approval))
            } else {
                GlobalNotifier.displayFailUserMessage(errorCode)
            }
        }
    }
}
