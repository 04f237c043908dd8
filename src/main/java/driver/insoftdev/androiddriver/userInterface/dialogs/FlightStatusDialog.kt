/*
 * Fetches the live status of a booking's flight and shows it in a modal dialog. The one-argument
 * showFlightStatus checks the booking's airline and flight type, shows a progress dialog while
 * FSGetFlightStatus.fetchStatus runs, passes the returned FlightDetails to
 * JobManager.updateBookingForFlight, then calls the three-argument overload with the refreshed
 * booking. That overload inflates FlightStatusLayoutBinding, colours and labels its views, and
 * derives the status text, progress bar and marker colours from FlightDetails. It hides rows whose
 * data is absent. The pickup-time change message appears only when a pre-update pickup date is
 * passed in.
 */
package driver.insoftdev.androiddriver.userInterface.dialogs

import android.view.View

import driver.insoftdev.androiddriver.R
import driver.insoftdev.androiddriver.Utilities
import driver.insoftdev.androiddriver.databinding.FlightStatusLayoutBinding
import driver.insoftdev.androiddriver.managers.ColorManager
import driver.insoftdev.androiddriver.managers.GlobalNotifier
import driver.insoftdev.androiddriver.managers.Localization
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings
import driver.insoftdev.androiddriver.managers.jobManagers.FlightDetails
import driver.insoftdev.androiddriver.managers.jobManagers.JobManager
import driver.insoftdev.androiddriver.model.booking.Booking_Obj
import driver.insoftdev.androiddriver.model.notenums.CSFlightType
import driver.insoftdev.androiddriver.serverQuery.base.SQError
import driver.insoftdev.androiddriver.serverQuery.external.FSGetFlightStatus
import driver.insoftdev.androiddriver.userInterface.dialogs.simple.SimpleDialogContainer
import driver.insoftdev.androiddriver.userInterface.dialogs.simple.SimpleProgressDialog

import java.text.SimpleDateFormat
import java.util.Date

class FlightStatusDialog : SimpleDialogContainer() {

    /**
     * Entry point from a booking: validates it, requests the flight status, and opens the details
     * dialog only after the booking has been updated; each validation failure shows the same "get
     * flight status failed / invalid airline" warning.
     */
    fun showFlightStatus(booking: Booking_Obj) {
        // Both the airline name and the booking id must be present: the name supplies the airline
        // code, and the id is used later to look the updated booking up again in JobManager.
        if (booking.Booking?.airline_name != null
            && booking.Booking?.id_booking != null) {

            val airline_name = booking.Booking!!.airline_name
            // The airline name is expected as "<name> - <code>"
            val ss = airline_name!!.split(" - ")
            // Without the separator there is no code to query. With more than one separator only
            // the second piece is used, so "A - B - C" yields "B".
            if (ss.size > 1) {
                val iata = ss[1]
                // Only arrival and departure flight types map to a request type; any other value
                // leaves this empty and ends in the invalid airline warning below.
                var flightType = ""
                if (booking.Booking!!.flight_type == CSFlightType.Arrival) {
                    flightType = FSGetFlightStatus.FlightStatusTypeArrival
                }
                else if (booking.Booking!!.flight_type == CSFlightType.Departure) {
                    flightType = FSGetFlightStatus.FlightStatusTypeDeparture
                }

                if (flightType != "")
                {
                    // The progress dialog is shown before the request and closed first thing in
                    // the callback, so it goes away on both success and failure.
                    val spd = SimpleProgressDialog()
                    spd.show()
                    val fsgfs = FSGetFlightStatus(AppSettings.getDefaultContext())
                    // The flight is identified by the landing flight time, the airline code taken
                    // from the name, the landing flight number and the request type chosen above.
                    fsgfs.fetchStatus(booking.Booking!!.landing_flight_time, iata, booking.Booking!!.landing_flight_number,
                        flightType) {
                            spd.close()
                            // Only the no-error value counts as success; any other error string is
                            // passed straight to the user failure message.
                            if (fsgfs.errorString == SQError.NoErr)
                            {
                                // The pickup time is read before updateBookingForFlight runs, so
                                // the dialog can show the old time next to the new one if the
                                // booking is changed.
                                val oldDate = Utilities.getDateFromString(booking.Booking!!.pickup_time)
                                JobManager.getInstance().updateBookingForFlight(
                                    fsgfs.flightDetails,
                                    booking
                                    ) { shouldReAssignInvoked ->
                                        if (JobManager.getInstance().getBookingByID(booking.Booking?.id_booking)!= null) {
                                            // The booking is fetched again by id so the dialog
                                            // shows the updated data; nothing is shown if
                                            // JobManager no longer holds it. The old date is
                                            // passed only when the callback reports a
                                            // reassignment, and that is what makes the pickup-time
                                            // message visible.
                                            showFlightStatus(
                                                fsgfs.flightDetails,
                                                JobManager.getInstance().getBookingByID(booking.Booking?.id_booking),
                                                if (shouldReAssignInvoked!!) oldDate else null
                                            )
                                        }
                                    }
                            }
                            else {
                                GlobalNotifier.displayFailUserMessage(fsgfs.errorString)
                            }
                        }
                }
                else {
                    GlobalNotifier.displayWarningMessage(Localization.capitalizedSentence(R.string.get_flight_status_failed) + "\n" +
                            Localization.capitalizedSentence(R.string.invalid_airline))
                }
            }
            else {
                GlobalNotifier.displayWarningMessage(Localization.capitalizedSentence(R.string.get_flight_status_failed) + "\n" +
                        Localization.capitalizedSentence(R.string.invalid_airline))
            }
        }
        else {
            GlobalNotifier.displayWarningMessage(Localization.capitalizedSentence(R.string.get_flight_status_failed) + "\n" +
                    Localization.capitalizedSentence(R.string.invalid_airline))
        }
    }

    /**
     * Builds and shows the status dialog from already fetched flight details. A null oldPickupDate
     * hides the pickup-change message.
     */
    fun showFlightStatus(fd: FlightDetails, booking: Booking_Obj, oldPickupDate: Date?) {
        val binding = FlightStatusLayoutBinding.inflate(
            AppSettings.getDefaultActivity().layoutInflater
        )

        ColorManager.setViewColor(binding.root,
            ColorManager.subviewsColor)
        ColorManager.setButtonColor(
            binding.button,
            ColorManager.controlsColor
        )
        binding.flightNameLabel.setTextColor(
            ColorManager.textColor
        )
        binding.flightStatusLabel.setTextColor(
            ColorManager.textColor
        )
        binding.messageLabel.setTextColor(
            ColorManager.textColor
        )
        binding.scheduleTextView.setTextColor(
            ColorManager.textColor
        )

        // Labels and values are listed in the same row order so that every caption gets the label
        // colour and every data field gets the text colour.
        val labels = listOf(binding.departureCityLabel, binding.departureTerminalLabel,
            binding.departureActualLabel, binding.departureEstimatedLabel, binding.departureScheduledLabel,
            binding.arrivalCityLabel, binding.arrivalTerminalLabel,
            binding.arrivalActualLabel, binding.arrivalEstimatedLabel, binding.arrivalScheduledLabel)

        val values = listOf(binding.departureCityValue, binding.departureTerminalValue,
            binding.departureActualValue, binding.departureEstimatedValue, binding.departureScheduledValue,
            binding.arrivalCityValue, binding.arrivalTerminalValue,
            binding.arrivalActualValue, binding.arrivalEstimatedValue, binding.arrivalScheduledValue)

        for(label in labels) {
            label.setTextColor(ColorManager.labelsColor)
        }
        for(value in values) {
            value.setTextColor(ColorManager.textColor)
        }

        binding.departureCityLabel.text = Localization.capitalizeEachWord(R.string.depart)
        binding.departureTerminalLabel.text = Localization.capitalizeEachWord(R.string.terminal)
        binding.departureActualLabel.text = Localization.capitalizeEachWord(R.string.actual)
        binding.departureEstimatedLabel.text = Localization.capitalizeEachWord(R.string.estimated)
        binding.departureScheduledLabel.text = Localization.capitalizeEachWord(R.string.scheduled)
        binding.arrivalCityLabel.text = Localization.capitalizeEachWord(R.string.arrive)
        binding.arrivalTerminalLabel.text = Localization.capitalizeEachWord(R.string.terminal)
        binding.arrivalActualLabel.text = Localization.capitalizeEachWord(R.string.actual)
        binding.arrivalEstimatedLabel.text = Localization.capitalizeEachWord(R.string.estimated)
        binding.arrivalScheduledLabel.text = Localization.capitalizeEachWord(R.string.scheduled)

        binding.midLine.setBackgroundColor(ColorManager.labelsColor)

        // The message compares the old pickup time with the booking's current pickup_time, which
        // the caller has just refreshed.
        if (oldPickupDate == null) {
            binding.messageLabel.visibility = View.GONE
        }
         else {
            val oldPickupDateString = Utilities.getTimeStringFromDate(oldPickupDate)
            val newPickupDateString = Utilities.getTimeStringFromDate(Utilities.getDateFromString(booking.Booking!!.pickup_time))
            binding.messageLabel.text = String.format(Localization.capitalizedSentence(R.string.pickup_time_updated_from_X_to_Y),
                oldPickupDateString, newPickupDateString)
        }

        var departureDateString = ""
        try {
            // The pattern gives the standalone month abbreviation and the day, so an English
            // locale shows something like "MAR 05" after uppercasing. If formatting throws, for
            // example on a missing date, the title simply ends in "- ".
            departureDateString = SimpleDateFormat("LLL dd").format(fd.departure_scheduled_utc)
            departureDateString = departureDateString.uppercase()
        }
        catch (e: Exception) {

        }
        binding.flightNameLabel.text = "${fd.flight_code} ${fd.flight_number} - $departureDateString"

        // Markers for statuses that no branch matches keep the label colour at both ends of the
        // route line.
        var topBallColor = ColorManager.labelsColor
        var bottomBallColor = ColorManager.labelsColor

        // The top marker stands for departure and the bottom one for arrival: active is departed
        // but not arrived, diverted or redirected is departed but not arriving as planned, and
        // landed fills both.
        if (fd.flight_status.equals(FlightDetails.FlightStatusActive)) {
            topBallColor = ColorManager.successColor
            bottomBallColor = ColorManager.bookingStatusColorDOW
        }
        else if (fd.flight_status.equals(FlightDetails.FlightStatusCanceled)) {
            topBallColor = ColorManager.failColor
            bottomBallColor = ColorManager.labelsColor
        }
        else if (fd.flight_status.equals(FlightDetails.FlightStatusDiverted) || fd.flight_status.equals(FlightDetails.FlightStatusRedirected)) {
            topBallColor = ColorManager.successColor
            bottomBallColor = ColorManager.failColor
        }
        else if (fd.flight_status.equals(FlightDetails.FlightStatusLanded)) {
            topBallColor = ColorManager.successColor
            bottomBallColor = ColorManager.successColor
        }
        else if (fd.flight_status.equals(FlightDetails.FlightStatusScheduled)) {
            topBallColor = ColorManager.bookingStatusColorAllocated
            bottomBallColor = ColorManager.labelsColor
        }
        else if (fd.flight_status.equals(FlightDetails.FlightStatusNotOperational)) {
            topBallColor = ColorManager.labelsColor
            bottomBallColor = ColorManager.labelsColor
        }
        else if (fd.flight_status.equals(FlightDetails.FlightStatusDataSourceNeeded)) {
            topBallColor = ColorManager.bookingStatusColorAllocated
            bottomBallColor = ColorManager.labelsColor
        }


        ColorManager.setSimpleViewColor(binding.lineTopBall, topBallColor, 8)
        ColorManager.setSimpleViewColor(binding.lineBottomBall, bottomBallColor, 8)


        var flightStatusTextToDisplay = ""
        var flightStatusColor = ColorManager.successColor
        // This stays 0 unless the active or scheduled branch computes it, and the progress bar
        // further down relies on it.
        var totalMinutesLeft = 0

        // An active flight missing either time matches none of the later branches either, so it
        // ends with the unknown text.
        if (fd.flight_status.equals(FlightDetails.FlightStatusActive)
            && fd.arrival_scheduled_local != null && fd.arrival_airport_time != null) {
            // Minutes left are the scheduled arrival minus the airport's current time, then any
            // delay is added as minutes. For example, 5,400,000 ms gives 90 minutes, and a delay
            // of 15 makes 105, shown as 1 hour 45 minutes.
            val msLeft = fd.arrival_scheduled_local!!.time - fd.arrival_airport_time!!.time
            totalMinutesLeft = msLeft.toInt() / 1000 / 60
            var status = ""
            if (fd.arrival_delay != null) {
                status = Localization.capitalizedSentence(R.string.delayed)
                flightStatusColor = ColorManager.failColor
                try {
                    // If the delay cannot be converted, it is ignored and the time left stays
                    // undelayed, but the label is still marked delayed and coloured as a failure.
                    totalMinutesLeft += fd.arrival_delay!!.toInt()
                }
                catch (e: Exception) {}
            }
            else {
                status = Localization.capitalizedSentence(R.string.on_time)
            }
            val hoursToDisplay = totalMinutesLeft / 60
            val minutesToDisplay = totalMinutesLeft % 60
            // A zero or negative time left gives both parts at most zero, so the status text is
            // left empty instead of showing a countdown.
            if (minutesToDisplay > 0 || hoursToDisplay > 0) {
                flightStatusTextToDisplay = "$status - ${Localization.getString(R.string.arrives_in)}"
                if (hoursToDisplay > 0) {
                    flightStatusTextToDisplay += " $hoursToDisplay ${Localization.getString(R.string.hours)}"
                }
                if (minutesToDisplay > 0) {
                    flightStatusTextToDisplay += " $minutesToDisplay ${Localization.getString(R.string.minutes)}"
                }
            }
        }
        else if (fd.flight_status.equals(FlightDetails.FlightStatusScheduled)
            && fd.departure_scheduled_local != null && fd.departure_airport_time != null) {
            // Same countdown as for active flights, measured to the scheduled departure and using
            // the departure delay.
            val msLeft = fd.departure_scheduled_local!!.time - fd.departure_airport_time!!.time
            totalMinutesLeft = msLeft.toInt() / 1000 / 60
            var status = ""
            if (fd.departure_delay != null) {
                status = Localization.capitalizedSentence(R.string.delayed)
                flightStatusColor = ColorManager.failColor
                try {
                    totalMinutesLeft += fd.departure_delay!!.toInt()
                }
                catch (e: Exception) {}
            }
            else {
                status = Localization.capitalizedSentence(R.string.scheduled)
                // An on-time scheduled flight uses the allocated-booking colour rather than the
                // default success colour that on-time active flights keep.
                flightStatusColor = ColorManager.bookingStatusColorDOW
            }
            val hoursToDisplay = totalMinutesLeft / 60
            val minutesToDisplay = totalMinutesLeft % 60
            if (minutesToDisplay > 0 || hoursToDisplay > 0) {
                flightStatusTextToDisplay = "$status - ${Localization.getString(R.string.departs_in)}"
                if (hoursToDisplay > 0) {
                    flightStatusTextToDisplay += " $hoursToDisplay ${Localization.getString(R.string.hours)}"
                }
                if (minutesToDisplay > 0) {
                    flightStatusTextToDisplay += " $minutesToDisplay ${Localization.getString(R.string.minutes)}"
                }
            }
        }
        else if (fd.flight_status.equals(FlightDetails.FlightStatusLanded)) {
            flightStatusTextToDisplay = Localization.capitalizedSentence(R.string.landed)
        }
        else if (fd.flight_status.equals(FlightDetails.FlightStatusCanceled)) {
            flightStatusTextToDisplay = Localization.capitalizedSentence(R.string.cancelled)
        }
        else if (fd.flight_status.equals(FlightDetails.FlightStatusDiverted)) {
            flightStatusTextToDisplay = Localization.capitalizedSentence(R.string.diverted)
        }
        else if (fd.flight_status.equals(FlightDetails.FlightStatusNotOperational)) {
            flightStatusTextToDisplay = Localization.capitalizedSentence(R.string.not_operational)
        }
        else if (fd.flight_status.equals(FlightDetails.FlightStatusRedirected)) {
            flightStatusTextToDisplay = Localization.capitalizedSentence(R.string.redirected)
        }
        else {
            flightStatusTextToDisplay = Localization.capitalizedSentence(R.string.unknown)
        }

        binding.flightStatusLabel.setTextColor(flightStatusColor)
        binding.flightStatusLabel.text = flightStatusTextToDisplay

        // The bar shows the elapsed share of the scheduled duration. With 120 minutes scheduled
        // and 30 left, the difference is 90, giving 75 of 100. If the countdown could not be
        // computed, minutes left stay 0 and the bar reads full.
        if (fd.flight_status.equals(FlightDetails.FlightStatusActive)) {
            val totalScheduledDuration = fd.scheduled_duration!!.toFloat()
            val difference = totalScheduledDuration - totalMinutesLeft

            binding.scheduleProgressBar.max = 100
            binding.scheduleProgressBar.progress = (difference / totalScheduledDuration * 100).toInt()
        }
        else {
            binding.scheduleBarContainer.visibility = View.GONE
        }

        // Scheduled times are always filled in; estimated, actual and terminal rows are hidden
        // when their value is null.
        binding.departureCityValue.text = fd.departure_iata
        binding.departureScheduledValue.text = Utilities.getTimeStringFromDate(fd.departure_scheduled_utc)
        if (fd.departure_estimated != null) {
            binding.departureEstimatedValue.text = Utilities.getTimeStringFromDate(fd.departure_estimated)
        }
        else {
            binding.departureEstimatedContainer.visibility = View.GONE
        }
        if (fd.departure_actual != null) {
            binding.departureActualValue.text = Utilities.getTimeStringFromDate(fd.departure_actual)
        }
        else {
            binding.departureActualContainer.visibility = View.GONE
        }
        if (fd.departure_terminal != null) {
            // The gate is appended only when present and non-empty, so terminal "2" with gate
            // "B12" reads "2-B12" and without a gate reads "2". A gate with no terminal is not
            // shown.
            binding.departureTerminalValue.text = fd.departure_terminal +
                    (if (fd.departure_gate == null || fd.departure_gate == "") "" else "-${fd.departure_gate}")
        }
        else {
            binding.departureTerminalContainer.visibility = View.GONE
        }

        binding.arrivalCityValue.text = fd.arrival_iata
        binding.arrivalScheduledValue.text = Utilities.getTimeStringFromDate(fd.arrival_scheduled_utc)
        if (fd.arrival_estimated != null) {
            binding.arrivalEstimatedValue.text = Utilities.getTimeStringFromDate(fd.arrival_estimated)
        }
        else {
            binding.arrivalEstimatedContainer.visibility = View.GONE
        }
        if (fd.arrival_actual != null) {
            binding.arrivalActualValue.text = Utilities.getTimeStringFromDate(fd.arrival_actual)
        }
        else {
            binding.arrivalActualContainer.visibility = View.GONE
        }
        if (fd.arrival_terminal != null) {
            binding.arrivalTerminalValue.text = fd.arrival_terminal +
                    (if (fd.arrival_gate == null || fd.arrival_gate == "") "" else "-${fd.arrival_gate}")
        }
        else {
            binding.arrivalTerminalContainer.visibility = View.GONE
        }

        binding.button.text = Localization.capitalizedSentence(R.string.ok)
        ColorManager.setButtonColor(binding.button,
            ColorManager.controlsColor)

        // A separate container hosts the dialog and is made non-cancelable, so the OK button below
        // is the only way to close it.
        val sdc = SimpleDialogContainer()
        sdc.setCancelable(false)
        sdc.showAlertDialog(binding.root)

        binding.button.setOnClickListener {
            sdc.close()
        }

    }

}
