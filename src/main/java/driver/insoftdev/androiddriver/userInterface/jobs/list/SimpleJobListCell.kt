/*
 * Renders one list row for a job, either a booking or a shuttle, showing a date tile, pickup time,
 * addresses, car type with passenger count, payment, job type, identifier and a coloured status
 * badge. Construction inflates the binding and applies the fixed colours, icons and click handler
 * once. update() then fills the texts and visibilities for whichever job it is given. For a
 * shuttle, the date, address and car fields come from its first booking, while type, name and
 * status come from the shuttle itself. updateColors() picks the badge colour and icon, using one
 * status table for bookings and another for shuttles.
 */
package driver.insoftdev.androiddriver.userInterface.jobs.list

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout

import driver.insoftdev.androiddriver.R
import driver.insoftdev.androiddriver.databinding.JobListSimpleCellBinding
import driver.insoftdev.androiddriver.managers.ColorManager
import driver.insoftdev.androiddriver.managers.GlobalNotifier
import driver.insoftdev.androiddriver.managers.Localization
import driver.insoftdev.androiddriver.managers.account.AccountManager
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings
import driver.insoftdev.androiddriver.model.booking.Booking_Obj
import driver.insoftdev.androiddriver.model.booking.Job
import driver.insoftdev.androiddriver.model.booking.Shuttle
import driver.insoftdev.androiddriver.model.notenums.CSShuttleStatus

import java.text.SimpleDateFormat
import java.util.Locale

class SimpleJobListCell :  RelativeLayout {
    /**
     * The inflated view binding, assigned in initUI(), which every constructor chain reaches, so
     * update() can use it straight away.
     */
    lateinit var self : JobListSimpleCellBinding
    /**
     * Shared corner radius for the date tile, the job type outline, two corners of the id label
     * and the status badge.
     */
    private val CORNER_RADIUS = 3


    /**
     * The shorter constructors delegate to the three-argument one, which alone calls initUI(), so
     * each instance inflates its layout once.
     */
    constructor(context: Context) : this(context, null) {}
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {}
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initUI()
    }

    fun initUI() {
        // Inflates with the default activity's layout inflater rather than the passed context, and
        // attaches the result to this layout.
        self = JobListSimpleCellBinding.inflate(AppSettings.getDefaultActivity().layoutInflater, this, true)
        self.root.setBackgroundColor(Color.TRANSPARENT)
        self.contentContainer.setBackgroundColor(ColorManager.subviewsColor)
        self.dayOfMonthLabel.setTextColor(ColorManager.subviewsColor)
        self.monthLabel.setTextColor(ColorManager.subviewsColor)
        // The date tile is filled with the text colour, so the day and month labels above use
        // subviewsColor to stand out against it.
        ColorManager.setSimpleViewColor(
            self.dateContainer as View,
            ColorManager.textColor,
            Color.TRANSPARENT, 0, CORNER_RADIUS)
        self.dateLabel.setTextColor(ColorManager.textColor )
        self.dateSpaceLabel.setTextColor(ColorManager.textColor )
        self.pickupTimeLabel.setTextColor(ColorManager.textColor )
        // The job type box stays transparent inside, with a border of width 1 drawn in the text
        // colour.
        ColorManager.setSimpleViewColor(
            self.jobTypeContainer as View,
            Color.TRANSPARENT,
            ColorManager.textColor,
            1, CORNER_RADIUS
        )
        // This overload takes four separate radius values; only the two middle ones get
        // CORNER_RADIUS, the other two stay square.
        ColorManager.setSimpleViewColor(
            self.jobIdLabel as View,
            ColorManager.textColor,
            Color.TRANSPARENT,
            0,
            0,
            CORNER_RADIUS,
            CORNER_RADIUS,
            0
        )
        self.jobIdLabel.setTextColor(ColorManager.subviewsColor)
        self.jobTypeLabel.setTextColor(ColorManager.textColor )
        self.pickupLabel.setTextColor(ColorManager.textColor )
        self.pickupIcon.setIcon(R.string.fa_map_marker_alt_solid, 15, ColorManager.textColor, 2 )
        self.dropoffLabel.setTextColor(ColorManager.textColor )
        self.dropoffIcon.setIcon(R.string.fa_flag_checkered_solid, 15, ColorManager.textColor, 2 )
        self.carLabel.setTextColor(ColorManager.textColor )
        self.carIcon.setIcon(R.string.fa_car_alt_solid, 15, ColorManager.textColor, 2 )
        self.priceLabel.setTextColor(ColorManager.textColor )
        self.priceIcon.setIcon(R.string.fa_coins_solid, 15, ColorManager.textColor, 2 )
        self.multipleDriversIcon.setIcon(R.string.fa_user_friends_solid, 25, ColorManager.controlsColor, 2)
        // Tapping the secondary-driver icon only shows an informational message; it changes
        // nothing else.
        self.multipleDriversIcon.setOnClickListener(View.OnClickListener {
            GlobalNotifier.displayUserMessage(
                Localization.capitalizedSentence(R.string.you_are_secondary_driver))
        })


    }

    /**
     * Decides whether the job is a booking or a shuttle, fills the date, address and car fields
     * from the booking, then sets type, id and status from the shuttle if present, otherwise from
     * the booking.
     */
    fun update(jobData: Job?) {
        var booking: Booking_Obj? = null
        var shuttle: Shuttle? = null
        // Compares exact runtime classes, so a null job, or any class other than exactly
        // Booking_Obj or Shuttle, leaves both locals null and ends in the "unspecified" branch.
        if (jobData?.javaClass == Booking_Obj::class.java) {
            booking = jobData as Booking_Obj?
        } else if (jobData?.javaClass == Shuttle::class.java) {
            // A shuttle with no bookings leaves booking null, so its detail rows are hidden while
            // its name and status are still shown.
            shuttle = jobData as Shuttle?
            booking = shuttle?.bookings?.firstOrNull()
        }
        if (booking != null) {
            val date = booking.pickupDate()
            // Each field uses its own pattern in the default locale; a pickup at 14:07, for
            // example, shows "14:07" in the time label.
            var formatter = SimpleDateFormat("dd")
            self.dayOfMonthLabel.text = formatter.format(date)
            formatter = SimpleDateFormat("MMM")
            self.monthLabel.text = formatter.format(date).uppercase(Locale.getDefault())
            formatter = SimpleDateFormat("EEEE, yyyy")
            self.dateLabel.text = formatter.format(date)
            formatter = SimpleDateFormat("HH:mm")
            self.pickupTimeLabel.text = formatter.format(date)
            self.pickupLabel.text = booking.Booking.pickup_address
            self.dropoffLabel.text = booking.Booking.dropoff_address
            if (booking.Booking.dropoff_address == null || booking.Booking.dropoff_address!!.isEmpty()) {
                self.dropoffContainer.visibility = View.GONE
            } else {
                self.dropoffContainer.visibility = View.VISIBLE
            }
            // Car label fallback order: the account's car type name for id_car_type, then
            // ShareDetails.car_type, then the localized "unknown".
            var labelText: String? = AccountManager.getInstance().getCarType(booking.Booking.id_car_type)?.type
            if (labelText == null) {
                if (booking.ShareDetails?.car_type != null)
                    labelText = booking.ShareDetails?.car_type
                else
                    labelText = Localization.capitalizedSentence(R.string.unknown)
            }
            // The passenger suffix is added only for a count above zero; a count of 1 uses the
            // singular word, so 3 gives something like "Saloon | 3 passengers".
            if (booking.Booking.passengers_number != null && booking.Booking.passengers_number!! > 0) {
                val passengersTitle =
                    if ((if (booking.Booking.passengers_number != null) booking.Booking.passengers_number else 0) == 1) Localization.getString(
                        R.string.passenger
                    ) else Localization.getString(R.string.passengers)
                labelText += " | ${booking.Booking.passengers_number} $passengersTitle"
            }
            self.carLabel.text = labelText
            self.priceLabel.text = booking.getPaymentString()
            self.moreDetailsContainer.visibility = View.VISIBLE
            // When the GDPR history setting is on, history bookings hide both address rows.
            val isGDPRHideHistory = AppSettings.getInstance().CSGDPRHideHistory
            if (isGDPRHideHistory && booking.isHistory()) {
                self.pickupContainer.visibility = View.GONE
                self.dropoffContainer.visibility = View.GONE
            } else {
                self.pickupContainer.visibility = View.VISIBLE
                self.dropoffContainer.visibility = View.VISIBLE
            }
            // The friends icon is shown only when the current driver is a secondary driver on this
            // booking.
            if (booking.isSecondaryDriver()) {
                self.multipleDriversIcon.visibility = View.VISIBLE
            } else {
                self.multipleDriversIcon.visibility = View.GONE

            }
        } else {
            // With no booking, the detail rows and the secondary-driver icon are hidden.
            self.pickupContainer.visibility = View.GONE
            self.moreDetailsContainer.visibility = View.GONE
            self.multipleDriversIcon.visibility = View.GONE
        }
        if (shuttle != null) {
            // A shuttle whose first booking has car_share equal to 1 is labelled as a car share;
            // any other value, or no booking, is labelled as a shuttle.
            if (booking != null && booking.Booking.car_share  != null && booking.Booking.car_share == 1) {
                self.jobTypeLabel.text = Localization.capitalizeEachWord(R.string.car_share)
            } else {
                self.jobTypeLabel.text = Localization.capitalizeEachWord(R.string.shuttle)
            }
            self.jobIdLabel.text = (shuttle?.name ?: "")
            // The label shows the shuttle's localized status, but the raw status is what gets
            // passed on for colour and icon lookup.
            self.statusLabel.text = (shuttle.localizedStatus() ?: "")
            updateColors(shuttle.status, true)
        } else if (booking != null) {
            self.jobTypeLabel.text = Localization.capitalizeEachWord(R.string.booking)
            // A missing booking id shows the localized "unavailable" instead of an empty label.
            if (booking.Booking.id_booking == null) {
                self.jobIdLabel.text = Localization.capitalizedSentence(R.string.unavailable)
            } else {
                self.jobIdLabel.text = booking.Booking.id_booking.toString()
            }
            // A booking status is shown as its raw string, with no localization.
            self.statusLabel.text = (booking.Booking.status ?: "")
            updateColors(booking.Booking.status)
        } else {
            // Neither a booking nor a shuttle: every header field reads "unspecified" and the
            // badge is styled for a null status.
            self.jobTypeLabel.text = Localization.capitalizeEachWord(R.string.unspecified)
            self.jobIdLabel.text = Localization.capitalizeEachWord(R.string.unspecified)
            self.statusLabel.text = Localization.capitalizeEachWord(R.string.unspecified)
            updateColors(null)
        }
    }

    /**
     * Styles the status badge; isShuttle selects both the colour table and the icon table.
     */
    private fun updateColors(status: String?, isShuttle: Boolean = false) {
        var statusName = status
        // The "Unallocated" substitute applies only to icon lookup; the colour lookup below still
        // receives the original, possibly null, status.
        if (statusName == null)
            statusName = "Unallocated"
        var color = 0
        color = if (isShuttle) {
            ColorManager.getColorForShuttleStatus(status)
        } else {
            ColorManager.getColorForBookingStatus(status)
        }
            // The badge is filled with the status colour and has no border.
            ColorManager.setSimpleViewColor(
            self.statusContainer as View ,
            color, Color.TRANSPARENT, 0,
            CORNER_RADIUS,
        )

        var iconRes = R.string.fa_check_solid
        if (!isShuttle) {
            // Booking statuses map by exact, case-sensitive string; POB, DAP and DOW share the
            // same icon, and anything unlisted, including "Unallocated", gets the question icon.
            when (statusName) {
                "Allocated" -> iconRes = R.string.fa_exclamation_solid
                "Confirmed" -> iconRes =  R.string.fa_forward_solid
                "POB" -> iconRes = R.string.fa_angle_double_down_solid
                "DAP" -> iconRes = R.string.fa_angle_double_down_solid
                "DOW" -> iconRes =  R.string.fa_angle_double_down_solid
                "Done" -> iconRes = R.string.fa_check_solid
                "Cancelled" -> iconRes = R.string.fa_times_solid
                else -> iconRes = R.string.fa_question_solid
            }
        } else {
            // Shuttle statuses are compared against the CSShuttleStatus constants; any other value
            // falls through to the question icon.
            if (statusName == CSShuttleStatus.Allocated)
                iconRes = R.string.fa_exclamation_solid
            else if (statusName == CSShuttleStatus.Confirmed)
                iconRes = R.string.fa_forward_solid
            else if (statusName == CSShuttleStatus.Started)
                iconRes = R.string.fa_angle_double_down_solid
            else if (statusName == CSShuttleStatus.Done)
                iconRes = R.string.fa_check_solid
            else if (statusName == CSShuttleStatus.Cancelled)
                iconRes = R.string.fa_times_solid
            else
                iconRes = R.string.fa_question_solid
        }
        // The icon and label use subviewsColor so that they contrast with the coloured badge fill.
        self.statusIcon.setIcon(iconRes, 15, ColorManager.subviewsColor, 2)
        self.statusLabel.setTextColor(ColorManager.subviewsColor)
    }
}
