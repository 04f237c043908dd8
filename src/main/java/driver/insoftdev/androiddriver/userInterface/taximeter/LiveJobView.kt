/*
 * Shows one live booking as a taximeter panel: a status button or an accept/decline pair, readouts
 * for distance, waiting time, duration and price, a tab bar that switches between a details view
 * and a map view, and a menu of more actions. Building the view inflates the layout and subscribes
 * to job-manager notifications. Each notification for the same booking id goes to update, which
 * stores the booking, rebuilds the status control and the action list, and refreshes the readouts.
 * Two timers are kept in fields, one for duration and one for waiting time. Server actions run
 * between showLoading and stopLoading, and unregisterNotifications ends the subscriptions and both
 * timers.
 */
package driver.insoftdev.androiddriver.userInterface.taximeter

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.fragment.app.DialogFragment

import com.google.gson.Gson

import driver.insoftdev.androiddriver.R
import driver.insoftdev.androiddriver.Utilities
import driver.insoftdev.androiddriver.databinding.LiveJobLayoutBinding
import driver.insoftdev.androiddriver.managers.ColorManager
import driver.insoftdev.androiddriver.managers.GlobalNotifier
import driver.insoftdev.androiddriver.managers.Localization
import driver.insoftdev.androiddriver.managers.NavigationManager
import driver.insoftdev.androiddriver.managers.Timer
import driver.insoftdev.androiddriver.managers.account.AccountManager
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings
import driver.insoftdev.androiddriver.managers.calling.CallingManager
import driver.insoftdev.androiddriver.managers.jobManagers.JobManager
import driver.insoftdev.androiddriver.managers.jobManagers.LocalJobManager
import driver.insoftdev.androiddriver.managers.notification.NotificationCenter
import driver.insoftdev.androiddriver.managers.notification.NotificationObserver
import driver.insoftdev.androiddriver.model.booking.Booking_Obj
import driver.insoftdev.androiddriver.model.enums.PriceSource
import driver.insoftdev.androiddriver.serverQuery.base.SQError
import driver.insoftdev.androiddriver.serverQuery.base.SQResult
import driver.insoftdev.androiddriver.userInterface.dialogs.RatingDialog
import driver.insoftdev.androiddriver.userInterface.dialogs.UpdateBookingStatusDialog
import driver.insoftdev.androiddriver.userInterface.dialogs.simple.SimpleListDialog
import driver.insoftdev.androiddriver.userInterface.dialogs.simple.SimpleMessageDialog
import driver.insoftdev.androiddriver.userInterface.jobs.DisplayNameDialogFragment

import java.util.Date
import java.util.Locale

import org.json.JSONObject

/**
 * The booking passed in is only the starting state; update replaces the booking field whenever a
 * matching notification arrives.
 */
class LiveJobView(context: Context, bookingObj: Booking_Obj) :
    LinearLayout(context) {

    /**
     * The three child views are built with AppSettings' default context, not the constructor's
     * context. Only one of them at a time sits in bottomContainer, and setContainedView swaps
     * them.
     */
    val routeView = LiveJobRouteView(AppSettings.getDefaultContext())
    val detailsView = LiveJobDetailsView(AppSettings.getDefaultContext())
    val mapView = LiveJobMapView(context = AppSettings.getDefaultContext())

    /**
     * Holds the latest booking. Every click handler and timer callback reads this field when it
     * runs, so each one acts on the booking most recently passed to update.
     */
    var booking: Booking_Obj = bookingObj

    /**
     * The child view now in bottomContainer. It is compared by identity to decide which child
     * update should refresh and whether setContainedView has anything to swap.
     */
    var currentContainedView: View? = null
    /**
     * The layout binding. It is assigned in init, and every method here reads it, so no method may
     * run before init.
     */
    lateinit var self: LiveJobLayoutBinding

    var notificationObserver = NotificationObserver()
    /**
     * Runs when the shown booking ends as Done or Cancelled and no booking at the auto-start
     * status replaces it; setOnClose wraps a plain lambda into the SQResult this field holds.
     */
    var onClose: SQResult? = null
    fun setOnClose(close: () -> Unit) { onClose = SQResult(close) }
    /**
     * Non-null only while a duration ticker runs; scheduleUpdateDurationTimer checks it so
     * repeated update calls don't start a second ticker.
     */
    var durationTimer: Timer? = null
    /**
     * Holds the one-shot timer of the waiting-time loop. updateWaitingTimeLabel replaces it on
     * every tick and sets it to null when waiting stops.
     */
    var waitingTimeTimer: Timer? = null

    /**
     * These localized titles are both the labels of the more-actions list and the keys that
     * showMoreActions compares the picked entry against, so each title must differ from the others
     * to reach its own action.
     */
    internal var titleDisplayName = Localization.capitalizeEachWord(R.string.display_name)
    internal var titleCancelBooking =
        Localization.capitalizeEachWord(R.string.cancel_booking)
    internal var titlePassToBid = Localization.capitalizeEachWord(R.string.pass_to_bid)
    internal var titleRateClient = Localization.capitalizeEachWord(R.string.rate_the_client)
    internal var titleDriverPrice = Localization.capitalizeEachWord(R.string.driver_earning)
    internal var titleAddDestination =
        Localization.capitalizeEachWord(R.string.add_destination)
    internal val titleChangePassengerDetails =
        Localization.capitalizeEachWord(R.string.passenger_details)
    internal val titleAddObservation =
        Localization.capitalizeEachWord(R.string.observations)
    internal val titleAddVia =
        Localization.capitalizeEachWord(R.string.add_via_address)
    internal val titleDocuments =
        Localization.capitalizeEachWord(R.string.documents)
    internal val titleAddVoucher =
        Localization.capitalizeEachWord(R.string.add_voucher)
    internal val titleNavigate = Localization.capitalizeEachWord(R.string.navigate)
    internal val titleCallPassenger =
        Localization.capitalizeEachWord(R.string.call_passenger)

    /**
     * Rebuilt from scratch on every update from the booking's status and the app settings;
     * showMoreActions shows a copy of it.
     */
    internal var moreActionsTitles = ArrayList<String>()

    init {
        init()
    }

    /**
     * Called once from the initializer. It inflates the layout into this view, styles it, sets up
     * the tabs, selects details, and then subscribes to notifications.
     */
    fun init() {
        self = LiveJobLayoutBinding.inflate(
            AppSettings.getDefaultActivity().layoutInflater,
            this,
            true
        )

        // Starts from the not-loading state, with the status buttons shown, the spinner hidden and
        // the action buttons enabled.
        stopLoading()

        setBackgroundColor(ColorManager.subviewsColor)
        self.statusButton.setBackgroundColor(ColorManager.controlsColor)
        self.statusButton.setTextColor(ColorManager.textColor)
        self.acceptButton.setBackgroundColor(Color.GREEN)
        self.acceptButton.setTextColor(ColorManager.textColor)
        self.acceptButton.text = Localization.capitalizeEachWord(R.string.accept)

        self.declineButton.setBackgroundColor(Color.RED)
        self.declineButton.setTextColor(ColorManager.textColor)
        self.declineButton.text = Localization.capitalizeEachWord(R.string.decline)

        self.loadingContainer.setBackgroundColor(ColorManager.lightSubviewsColor)
        self.loadingIndicator.setIndicatorColor(ColorManager.controlsColor)

        self.moreActionsButton.setImageResource(R.drawable.other_icon)
        ColorManager.setColorForImageView(self.moreActionsButton, ColorManager.textColor)
        self.moreActionsButton.setBackgroundColor(ColorManager.lightSubviewsColor)

        self.addChargeIcon.setIcon(
            R.string.fa_plus_circle_solid,
            33,
            ColorManager.controlsColor,
            2
        )

        self.chargeDetail1.self.label.text = Localization.getString(R.string.distance)
        self.chargeDetail2.self.label.text = Localization.getString(R.string.wait_time)
        self.chargeDetail3.self.label.text = Localization.getString(R.string.duration)
        self.chargeDetail3.self.rightLine.visibility = View.GONE

        self.topChargeDetailsLine.setBackgroundColor(ColorManager.labelsColor)

        // Tab index 0 is details and any other index is the map, which matches the order in which
        // the two options are added below.
        self.tabBar.menuOptionSelected = { tabBarElement: Int ->
            if (tabBarElement == 0) {
                showDetails()
            } else {
                showMap()
            }
        }
        val detailsTab =
            self.tabBar.addMenuOption(
                Localization.getString(R.string.details).uppercase(Locale.getDefault()),
                R.drawable.clipboard_icon
            )
        val mapTab =
            self.tabBar.addMenuOption(
                Localization.getString(R.string.map).uppercase(Locale.getDefault()),
                R.drawable.map_icon
            )
        // Simulates a tap on the details tab so that the tab bar's own selection path runs and
        // details becomes the first child view.
        detailsTab.callOnClick()

        // A navigate request from the route view starts navigation on the map and then switches to
        // the map tab so it can be seen.
        routeView.navigateCallback = {
            mapView.navigate(it)
            mapTab.callOnClick()
        }

        self.totalChargeLabel.setTextColor(ColorManager.textColor)
        self.chargeTypeLabel.setTextColor(ColorManager.textColor)
        self.addChargeIcon.setOnClickListener {
            JobManager.getInstance().showAvailableCustomChargesForBooking(booking)
        }

        registerNotifications()
    }

    /**
     * Both handlers ignore bookings with another id_booking, so other jobs never change this view.
     */
    fun registerNotifications() {
        notificationObserver.registerNotification(NotificationCenter.CSJobManagerJobUpdated) {
            // A payload that has no "booking" object, or that Gson can't parse, leaves this null,
            // and the notification is dropped.
            var bookingObj: Booking_Obj? = null
            try {
                val bookingObject: JSONObject? = it.optJSONObject("booking")
                bookingObj = bookingObject?.let {
                    Gson().fromJson(bookingObject.toString(), Booking_Obj::class.java)
                }
            } catch (exception: Exception) {
            }
            if (bookingObj != null) {
                if (bookingObj.Booking.id_booking == booking.Booking.id_booking) {
                    if (bookingObj.Booking.status == "Unallocated") {
                        GlobalNotifier.displayUserMessage(
                            Localization.capitalizedSentence(R.string.deallocated_from_job)
                        )
                    }
                    val status = bookingObj.Booking.status
                    // When the shown booking ends, pick the next one to show: the manager's
                    // current booking if its status equals CSAutoStartTaximeterStatus, otherwise
                    // the first allocated booking, or null if there is none.
                    if (status == "Done" || status == "Cancelled") {
                        var newJob: Booking_Obj? =
                            JobManager.getInstance().getCurrentBooking()
                        newJob = newJob?.let {
                            val status: String? = it.Booking?.status
                            if (status != AppSettings.getInstance().CSAutoStartTaximeterStatus) {
                                JobManager.getInstance().allocatedBookings.firstOrNull()
                            } else {
                                it
                            }
                        } ?: JobManager.getInstance().allocatedBookings.firstOrNull()

                        newJob?.let {
                            // Only a booking already at the auto-start status takes over the view,
                            // and onClose is not called then. In any other case the finished
                            // booking is shown one last time and then onClose runs.
                            if (it.Booking?.status == AppSettings.getInstance().CSAutoStartTaximeterStatus) {
                                update(newJob)
                                return@registerNotification
                            }
                        }
                        update(bookingObj)
                        onClose?.onComplete()
                    } else update(bookingObj)
                }
            }
        }

        notificationObserver.registerNotification(
            NotificationCenter.CSJobManagerBookingJourneyUpdated
        ) {
            // Here the whole payload is parsed as a Booking_Obj, unlike the job-updated handler,
            // which reads its "booking" key.
            val bookingObj: Booking_Obj? =
                Gson().fromJson(it.toString(), Booking_Obj::class.java)
            if (bookingObj != null) {
                if (bookingObj.Booking.id_booking == booking.Booking.id_booking) {
                    update(bookingObj)
                }
            }
        }
    }

    /**
     * Pairs with registerNotifications in init. It also invalidates both timers, so after this
     * call the duration and waiting-time labels stop refreshing.
     */
    fun unregisterNotifications() {
        notificationObserver.unregisterNotifications()
        mapView.unregisterNotifications()

        durationTimer?.invalidate()
        waitingTimeTimer?.invalidate()
    }

    /**
     * Central refresh, used for every notification and for an auto-start switch. The status
     * control is chosen by the first matching case, then come the distance, waiting time and
     * price, the action list, the visible child view, the charge icon and the duration timer.
     */
    fun update(booking: Booking_Obj) {
        this.booking = booking
        mapView.update(booking)

        val bidId = booking.Booking.bid

        // A plain deallocation, or a cancellation, shows a red, inactive message. A bid booking
        // (bid == 1) that is Unallocated is kept out of this case so the accept-bid case below can
        // handle it.
        if ((booking.Booking.status == "Unallocated" && bidId != 1) ||
            booking.Booking.status == "Cancelled"
        ) {
            self.statusButton.visibility = View.VISIBLE
            self.acceptContainer.visibility = View.GONE
            if (booking.Booking.status == "Unallocated")
                self.statusButton.text =
                    Localization.capitalizedSentence(R.string.deallocated_from_job)
            else self.statusButton.text =
                Localization.capitalizedSentence(R.string.booking_canceled_or_inexistent)
            self.statusButton.setBackgroundColor(ColorManager.lightSubviewsColor)
            self.statusButton.setTextColor(Color.RED)
            self.statusButton.setOnClickListener(null)
        } else {
            // A booking that the job manager doesn't treat as the current job can't be driven from
            // here, so only a red notice is shown.
            if (!JobManager.getInstance().isCurrentJob(booking)) {
                self.statusButton.visibility = View.VISIBLE
                self.acceptContainer.visibility = View.GONE

                self.statusButton.text =
                    Localization.capitalizedSentence(R.string.to_start_finish_job_in_progress)
                self.statusButton.setBackgroundColor(ColorManager.lightSubviewsColor)
                self.statusButton.setTextColor(Color.RED)
                self.statusButton.setOnClickListener(null)
            } else
                if (booking.Booking.status == "Unallocated" &&
                    bidId != null && bidId == 1
                ) {
                    self.statusButton.visibility = View.VISIBLE
                    self.acceptContainer.visibility = View.GONE

                    self.statusButton.text =
                        Localization.capitalizeEachWord(R.string.accept)
                    self.statusButton.setBackgroundColor(ColorManager.successColor)
                    self.statusButton.setTextColor(ColorManager.textColor)

                    self.statusButton.setOnClickListener {
                        acceptBid()
                    }
                } else if (booking.Booking.status == "Allocated" &&
                    booking.Booking.id_shuttle == null
                ) {
                    self.statusButton.visibility = View.GONE
                    self.acceptContainer.visibility = View.VISIBLE

                    self.acceptButton.setOnClickListener {
                        updateBookingStatus("Confirmed")
                    }
                    self.declineButton.setOnClickListener {
                        updateBookingStatus("Unallocated")
                    }
                } else if (LocalJobManager.getInstance()
                        .checkIfWaitingForBooking(booking)
                ) {
                    self.statusButton.visibility = View.VISIBLE
                    self.acceptContainer.visibility = View.GONE

                    self.statusButton.text =
                        Localization.capitalizeEachWord(R.string.resume)
                    self.statusButton.setBackgroundColor(ColorManager.controlsColor)
                    self.statusButton.setTextColor(ColorManager.textColor)

                    self.statusButton.setOnClickListener {
                        LocalJobManager.getInstance().stopWaitingTime(booking)
                    }
                } else if (booking.Booking.status == "Confirmed"
                    || booking.Booking.status == "DOW"
                    || booking.Booking.status == "DAP"
                    || booking.Booking.status == "POB"
                    || booking.Booking.status == "Done"
                ) {
                    self.statusButton.visibility = View.VISIBLE
                    self.acceptContainer.visibility = View.GONE

                    // Despite its name, previousStatus holds the status the button will send.
                    // Confirmed sends DOW, DOW sends DAP, DAP sends POB and POB sends Done. Done
                    // leaves it null, which shows an inactive Completed label.
                    var previousStatus: String? = null
                    val title: String =
                        if (booking.Booking.status == "Confirmed") {
                            previousStatus = "DOW"
                            Localization.capitalizeEachWord(R.string.start_job)
                        } else if (booking.Booking.status == "DOW") {
                            previousStatus = "DAP"
                            Localization.capitalizeEachWord(R.string.driver_at_pickup)
                        } else if (booking.Booking.status == "DAP") {
                            previousStatus = "POB"
                            Localization.capitalizeEachWord(R.string.passenger_on_board)
                        } else if (booking.Booking.status == "POB") {
                            previousStatus = "Done"
                            Localization.capitalizeEachWord(R.string.Done)
                        } else if (booking.Booking.status == "Done") {
                            Localization.capitalizeEachWord(R.string.completed)
                        } else ""

                    self.statusButton.text = title

                    if (previousStatus == null) {
                        self.statusButton.setTextColor(ColorManager.textColor)
                        self.statusButton.setBackgroundColor(
                            ColorManager.lightSubviewsColor
                        )
                        self.statusButton.setOnClickListener(null)
                    } else {
                        self.statusButton.setTextColor(Color.parseColor("#000a12"))
                        self.statusButton.setBackgroundColor(
                            ColorManager.getColorForPreviousBookingStatus(previousStatus)
                        )
                        self.statusButton.setOnClickListener {
                            updateBookingStatus(previousStatus)
                        }
                    }
                }
        }

        if (booking.Booking.status == "Done") {
            mapView.endNavigation()
        }

        self.moreActionsButton.setOnClickListener {
            showLoading()
        }

        // Distance shows the locally tracked journey distance only when the price is computed and
        // some distance has been tracked. For example, a tracked 0.0 falls back to the booking's
        // own journey_distance.
        val trackingHistory =
            LocalJobManager.getInstance().getBookingTrackingHistory(booking, false)

        if (booking.shouldComputePrice() && trackingHistory != null &&
            trackingHistory.journey_distance > 0.0
        ) {
            self.chargeDetail1.self.value.text = Utilities.getDistanceStringFromMeters(
                trackingHistory.journey_distance
            )
        } else {
            self.chargeDetail1.self.value.text =
                Utilities.getDistanceStringFromMeters(booking.Booking.journey_distance)
        }

        updateWaitingTimeLabel()
        updateWaitingTimeLabel()
        updatePrice()

        self.pauseIcon.setOnClickListener {
            toggleWaitingTime()
        }

        // A new list is assigned rather than the old one being cleared, so the copy that
        // showMoreActions takes stays as it was shown.
        moreActionsTitles = arrayListOf()
        // Voucher entry appears only once the booking's status has reached
        // CSMinimumStatusForRecalculatePrice, going by compareRawStatus.
        if (booking.compareRawStatus(AppSettings.getInstance().CSMinimumStatusForRecalculatePrice) >= 0) {
            moreActionsTitles.add(titleAddVoucher)
        }

        moreActionsTitles.add(titleDriverPrice)

        // && binds tighter than ||, so this reads as DOW or DAP, or else a shuttle booking that is
        // neither Done nor Cancelled. For example, a POB shuttle booking qualifies and a POB
        // non-shuttle booking does not. In every case cancel reasons must exist and canceling must
        // be enabled.
        if ((
                booking.Booking.status == "DOW" ||
                    booking.Booking.status == "DAP" ||
                    booking.Booking.id_shuttle != null &&
                    booking.Booking.status != "Done" &&
                    booking.Booking.status != "Cancelled"
                ) &&
            AppSettings.getInstance().CSBookingCancelReasons.size > 0
        ) {
            if (AppSettings.getInstance().CSEnableBookingCanceling)
                moreActionsTitles.add(titleCancelBooking)
        }

        if (booking.Booking.bid != null &&
            booking.Booking.bid == 1 &&
            booking.Booking.status == "Confirmed"
        ) {
            moreActionsTitles.add(titlePassToBid)
        }

        if (booking.Booking.status == "Done" &&
            booking.Booking.id_shuttle == null && booking.Client != null
        ) {
            moreActionsTitles.add(titleRateClient)
        }
        if (!AppSettings.getInstance().CSGDPRHideAllocated) {
            moreActionsTitles.add(titleChangePassengerDetails)
        }
        moreActionsTitles.add(titleAddObservation)

        moreActionsTitles.add(titleDocuments)

        if (booking.hasNoDropoff() &&
            (
                booking.Booking.status == "Confirmed" ||
                    booking.Booking.status == "DOW" ||
                    booking.Booking.status == "DAP" ||
                    booking.Booking.status == "POB"
                )
        ) {
            moreActionsTitles.add(titleAddDestination)
        }

        if (booking.Booking.status == "POB" &&
            AppSettings.getInstance().CSBookingAddVIA
        ) {
            moreActionsTitles.add(titleAddVia)
        }

        if (booking.Booking.status == "DOW" ||
            booking.Booking.status == "DAP" ||
            booking.Booking.status == "POB"
        ) {
            moreActionsTitles.add(titleCallPassenger)
        }

        // The display-name entry requires a non-empty display name and a status other than Done or
        // Allocated.
        if (booking.Booking.status != "Done" &&
            booking.Booking.status != "Allocated" &&
            booking.getDisplayName() != ""
        ) {
            moreActionsTitles.add(titleDisplayName)
        }
        moreActionsTitles.add(titleNavigate)

        if (moreActionsTitles.size > 0) {
            self.moreActionsButton.visibility = View.VISIBLE
            self.moreActionsButton.setOnClickListener {
                showMoreActions()
            }
        } else self.moreActionsButton.visibility = View.GONE

        // Only the child view now on screen is refreshed; showDetails and showRoute refresh their
        // view when it is selected again.
        if (currentContainedView === routeView) {
            routeView.update(booking)
        }
        if (currentContainedView === detailsView) {
            detailsView.update(booking)
        }

        // Custom charges can be added only while the booking is ongoing and the feature is on.
        if (AppSettings.getInstance().CSEnableCustomCharges && booking.isOngoing()) {
            self.addChargeIcon.visibility = View.VISIBLE
        } else self.addChargeIcon.visibility = View.GONE

        // Called last, after the booking field is set, because it picks its action from the new
        // status.
        scheduleUpdateDurationTimer()
    }

    /**
     * At DAP a ticker is started once and kept. At Done it is stopped, with one final update. Any
     * other status updates once, and a ticker started earlier keeps running, so after DAP the
     * duration keeps counting through POB.
     */
    fun scheduleUpdateDurationTimer() {
        if (booking.Booking.status == "DAP") {
            if (durationTimer == null) {
                updateDuration()
                durationTimer = Timer.scheduledTimer(1, true) {
                    updateDuration()
                }
            }
        } else {
            if (booking.Booking.status == "Done") {
                durationTimer?.invalidate()
                durationTimer = null
            }
            updateDuration()
        }
    }

    /**
     * Duration counts from the first DAP tracking entry, or else from the first history entry, and
     * shows zero when neither gives a date. For example, a DAP timestamp two minutes and five
     * seconds ago gives 125 seconds.
     */
    fun updateDuration() {
        var startDate: Date? = null
        val trackingHistory =
            LocalJobManager.getInstance().getBookingTrackingHistory(booking, false)
        if (trackingHistory != null) {
            if (trackingHistory.trackingDetails.DAP != null &&
                trackingHistory.trackingDetails.DAP.isNotEmpty()
            ) startDate =
                Utilities.getDateFromString(
                    trackingHistory.trackingDetails.DAP[0].timestamp
                )
            if (startDate == null && trackingHistory.trackingDetails.history != null &&
                trackingHistory.trackingDetails.history.isNotEmpty()
            ) startDate =
                Utilities.getDateFromString(
                    trackingHistory.trackingDetails.history[0].timestamp
                )
        }

        if (startDate == null) {
            self.chargeDetail3.self.value.text =
                Utilities.getDigitalDurationFromSeconds(0)
        } else {
            // Milliseconds are divided by 1000 and truncated to whole seconds.
            val duration: Long = (Date().time - startDate.time) / 1000
            self.chargeDetail3.self.value.text =
                Utilities.getDigitalDurationFromSeconds(duration)
        }
    }

    /**
     * Price has three cases. A locally recalculated price is fetched from the tracking data once
     * the status has reached the recalculation threshold and is DAP, POB or Done. Otherwise a
     * positive cash amount is shown, as estimated or fixed. With neither, N/A is shown and the
     * charge-type label is hidden.
     */
    private fun updatePrice() {
        self.chargeTypeLabel.visibility = View.VISIBLE

        if (booking.shouldComputePrice() && booking.compareRawStatus(
                AppSettings.getInstance().CSMinimumStatusForRecalculatePrice
            ) >= 0 && (
            booking.Booking.status == "DAP" ||
                booking.Booking.status == "POB" ||
                booking.Booking.status == "Done"
            )
        ) {
            LocalJobManager.getInstance()
                .fetchPrice(booking, PriceSource.Local) { bookingObj, err ->
                    if (err == SQError.NoErr) {
                        // The label follows the status of the booking returned by fetchPrice, not
                        // this.booking, so a Done result reads as the final price.
                        if (bookingObj?.Booking?.status == "Done") {
                            self.chargeTypeLabel.text =
                                Localization.getString(R.string.final_price).uppercase()
                        } else {
                            self.chargeTypeLabel.text =
                                Localization.getString(R.string.estimated_price)
                                    .uppercase()
                        }
                        self.totalChargeLabel.text =
                            bookingObj.BookingCharge.total_journey.toString()
                    } else {
                        self.chargeTypeLabel.visibility = View.GONE
                        self.totalChargeLabel.text =
                            Localization.getString(R.string.N_A).uppercase()
                    }
                }
        } else if (booking.BookingCharge.cash != null && booking.BookingCharge.cash > 0.0) {
            // A computed price that is not final yet is shown as estimated, while a cash amount on
            // a Done booking or a non-computed one is shown as fixed.
            if (booking.shouldComputePrice() && booking.Booking?.status !=
                "Done"
            ) {
                self.chargeTypeLabel.text =
                    Localization.getString(R.string.estimated_price).uppercase()
                self.totalChargeLabel.text = booking.BookingCharge.cash.toString()
            } else {
                self.chargeTypeLabel.text =
                    Localization.getString(R.string.fixed_price).uppercase()
                self.totalChargeLabel.text = booking.BookingCharge.cash.toString()
            }
        } else {
            self.chargeTypeLabel.visibility = View.GONE
            self.totalChargeLabel.text =
                Localization.capitalizedSentence(R.string.N_A).uppercase()
        }
    }

    /**
     * Each call renders the waiting time and, while waiting runs, schedules a one-shot timer whose
     * callback calls this method again. The result is a loop that ticks once a second and ends
     * when checkIfWaitingForBooking turns false. When waiting can't start, the pause area is made
     * invisible but still takes up space.
     */
    private fun updateWaitingTimeLabel() {
        if (!booking.canStartWaitingTime()) {
            self.pauseContainer.visibility = View.INVISIBLE
        } else {
            self.pauseContainer.visibility = View.VISIBLE

            // The shared render step. It shows the tracked waiting seconds, or, when none are
            // tracked, the booking's waiting_time converted from minutes, so 3 becomes 180
            // seconds. It also blinks the pause icon: red on even seconds such as 12, and the
            // labels colour on odd ones such as 13.
            val updateTimer = SQResult {
                val trackingHistory = LocalJobManager.getInstance()
                    .getBookingTrackingHistory(booking, false)

                if (trackingHistory != null) {
                    val totalWaitingTime: Long = trackingHistory.getTotalWaitingTime()?.toLong()!!

                    if (totalWaitingTime > 0) {
                        self.chargeDetail2.self.value.text =
                            Utilities.getDigitalDurationFromSeconds(totalWaitingTime)
                    } else {
                        self.chargeDetail2.self.value.text =
                            Utilities.getDigitalDurationFromSeconds(
                                booking.Booking.waiting_time * 60L
                            )
                    }

                    if (totalWaitingTime % 2 == 0L) ColorManager.setColorForImageView(
                        self.pauseIcon,
                        Color.RED
                    )
                    else ColorManager.setColorForImageView(
                        self.pauseIcon,
                        ColorManager.labelsColor
                    )
                }
            }

            // On a timer tick the old timer is dropped, because its callback has just rendered. On
            // a first call with no timer, the render runs at once so the label isn't empty until
            // the first tick.
            if (waitingTimeTimer != null) waitingTimeTimer?.invalidate()
            else updateTimer.onComplete()

            // When waiting is off, the loop is broken by clearing the timer, and the icon shows
            // the start symbol in the normal colour.
            if (!LocalJobManager.getInstance().checkIfWaitingForBooking(booking)) {
                waitingTimeTimer?.invalidate()
                waitingTimeTimer = null

                self.pauseIcon.setImageResource(R.drawable.start_pause_icon)
                ColorManager.setColorForImageView(
                    self.pauseIcon,
                    ColorManager.labelsColor
                )
            } else {
                self.pauseIcon.setImageResource(R.drawable.stop_pause_icon)

                // Every tick renders, re-enters this method to schedule the next tick, and then
                // checks whether the price should be refreshed.
                waitingTimeTimer = Timer.scheduledTimer(1, false) {
                    updateTimer.onComplete()
                    updateWaitingTimeLabel()

                    val trackingHistory =
                        LocalJobManager.getInstance().getBookingTrackingHistory(
                            booking,
                            false
                        )

                    if (trackingHistory != null) {
                        val totalWaitingTime = trackingHistory.totalWaitingTime?.toLong()
                        if (totalWaitingTime != 0L) { // Refresh the price every 5 seconds of waiting time.
                            // For example, 10 tracked seconds gives 10 % 5 == 0, so the price is
                            // fetched again, while 11 through 14 are skipped.
                            if (trackingHistory.getTotalWaitingTime() % 5 == 0L) {
                                updatePrice()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Asks for confirmation first and contacts the server only when it is given. A cancelled
     * request shows no warning. Loading always ends and the price is refreshed afterwards,
     * whatever the result.
     */
    fun updateBookingStatus(newStatus: String) {
        UpdateBookingStatusDialog().show(booking, newStatus) {
            if (it) {
                showLoading()
                JobManager.getInstance().updateBooking(booking, newStatus) { err ->
                    if (err != SQError.NoErr && err != SQError.CanceledError) {
                        GlobalNotifier.displayWarningMessage(err)
                    }

                    stopLoading()
                    updatePrice()
                }
            }
        }
    }

    /**
     * Selection is by index into the copy shown in the dialog, so the index matches what the user
     * saw even if update has replaced the field since.
     */
    private fun showMoreActions() {
        val moreActionsTitles = arrayListOf<String>().apply {
            this.addAll(this@LiveJobView.moreActionsTitles)
        }
        SimpleListDialog().show(moreActionsTitles) {
            val title = moreActionsTitles[it]
            if (title == titleDriverPrice) {
                displayDriverPrice()
            } else if (title == titleDisplayName) {
                displayPassengerName()
            } else if (title == titleCancelBooking) {
                cancelBooking()
            } else if (title == titlePassToBid) {
                passToBid()
            } else if (title == titleChangePassengerDetails) {
                JobManager.getInstance().changePassengerDetails(booking)
            } else if (title == titleAddObservation) {
                JobManager.getInstance().addObservation(booking)
            } else if (title == titleAddVia) {
                JobManager.getInstance().addViaAddress(booking)
            } else if (title == titleDocuments) {
                AccountManager.getInstance().bookingDocuments(booking)
            } else if (title == titleAddVoucher) {
                JobManager.getInstance().attachVoucher(booking)
            } else if (title == titleAddDestination) {
                addDropoff()
            } else if (title == titleCallPassenger) {
                CallingManager.callPassenger(booking)
            } else if (title == titleNavigate) {
                NavigationManager.getInstance().navigate(booking, context)
            } else if (title == titleRateClient) {
                RatingDialog().show(booking, null)
            }
        }
    }

    /**
     * Chooses a dropoff through the job manager; only the error is used here, and failures are
     * shown as a user message.
     */
    private fun addDropoff() {
        showLoading()
        JobManager.getInstance()
            .selectDropoffForBooking(booking) { bookingObj, errorMessage ->
                stopLoading()

                if (errorMessage != SQError.NoErr) {
                    GlobalNotifier.displayFailUserMessage(errorMessage)
                }
            }
    }

    /**
     * Accepts a bid booking. The loading state covers the request, and any error is shown as a
     * warning.
     */
    private fun acceptBid() {
        showLoading()
        JobManager.getInstance().acceptBid(booking) { err ->
            stopLoading()

            if (err != SQError.NoErr) {
                GlobalNotifier.displayWarningMessage(err)
            }
        }
    }

    /**
     * Fetches the driver's earning for this booking and shows it in a message dialog titled the
     * same as its menu entry.
     */
    private fun displayDriverPrice() {
        showLoading()
        AccountManager.getInstance().getDriverPrice(booking) { price, err ->
            stopLoading()

            if (err == SQError.NoErr) {
                SimpleMessageDialog().show(
                    Localization.capitalizeEachWord(R.string.driver_earning),
                    price
                )
            } else {
                GlobalNotifier.displayFailUserMessage(err)
            }
        }
    }

    /**
     * Opens a dialog holding the passenger's display name, using the fragment manager of the app's
     * default activity.
     */
    private fun displayPassengerName() {
        DisplayNameDialogFragment().apply {
            this.passengerFullName = booking.getDisplayName()
        }.also {
            displayDialogFragment(it)
        }
    }

    /**
     * Sends Cancelled straight away, without the confirmation dialog or the loading state that
     * updateBookingStatus uses.
     */
    private fun cancelBooking() {
        JobManager.getInstance().updateBooking(booking, "Cancelled") {
            if (it != SQError.NoErr) {
                GlobalNotifier.displayFailUserMessage(it)
            }
        }
    }

    private fun passToBid() {
        showLoading()
        JobManager.getInstance().passToBid(booking) { err ->
            stopLoading()

            if (err != SQError.NoErr) {
                GlobalNotifier.displayWarningMessage(err)
            }
        }
    }

    /**
     * Tapping pause flips waiting time through the local job manager. This view shows the change
     * only when the next update reaches updateWaitingTimeLabel.
     */
    private fun toggleWaitingTime() {
        if (!LocalJobManager.getInstance().checkIfWaitingForBooking(booking)) {
            LocalJobManager.getInstance().startWaitingTime(booking)
        } else {
            LocalJobManager.getInstance().stopWaitingTime(booking)
        }
    }

    private fun showRoute() {
        routeView.update(booking)
        setContainedView(routeView)
    }

    private fun showDetails() {
        detailsView.update(booking)
        setContainedView(detailsView)
    }

    private fun showMap() {
        setContainedView(mapView)
    }

    /**
     * Does nothing when the requested view is already shown. Otherwise it takes the current child
     * out before adding the new one to fill the container, so bottomContainer never holds two
     * children added here.
     */
    private fun setContainedView(containedView: View) {
        if (currentContainedView == null || currentContainedView !== containedView) {
            if (currentContainedView != null) {
                self.bottomContainer.removeView(currentContainedView)
            }

            val params = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
            )
            self.bottomContainer.addView(containedView, params)

            currentContainedView = containedView
        }
    }

    private fun displayDialogFragment(dialogFragment: DialogFragment) {
        val manager =
            AppSettings.getDefaultActivity().supportFragmentManager
        // The fragment's class name is used as its tag.
        dialogFragment.show(manager, dialogFragment.javaClass.toString())
    }

    /**
     * Each server action calls this before its request and stopLoading in its callback. In
     * between, the status buttons are hidden and the menu and charge buttons can't be pressed
     * again.
     */
    private fun showLoading() {
        self.statusButtonsContainer.visibility = View.GONE
        self.loadingContainer.visibility = View.VISIBLE

        self.moreActionsButton.isEnabled = false
        self.addChargeIcon.isEnabled = false
    }

    private fun stopLoading() {
        self.statusButtonsContainer.visibility = View.VISIBLE
        self.loadingContainer.visibility = View.GONE

        self.moreActionsButton.isEnabled = true
        self.addChargeIcon.isEnabled = true
    }
}
