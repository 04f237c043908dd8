/*
 * Builds and shows a modal card offering a newly received job to the driver. show() resolves the
 * job to a booking (a shuttle's next booking), fills the details container with icon-and-text rows
 * from insertDetail, filters the caller's options by allocation status and turns each into a
 * full-width button. It also posts a local notification and can start a countdown that fills the
 * progress bar. Every way out (button click, timer finish, external call) runs dismiss(), which
 * stops the timer, cancels the notification and closes the container before the completion
 * callback runs.
 */
package driver.insoftdev.androiddriver.userInterface.dialogs

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.location.Location
import android.os.CountDownTimer
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatTextView

import driver.insoftdev.androiddriver.R
import driver.insoftdev.androiddriver.Utilities
import driver.insoftdev.androiddriver.databinding.SimpleJobNotificationDialogBinding
import driver.insoftdev.androiddriver.managers.ColorManager
import driver.insoftdev.androiddriver.managers.GlobalNotifier
import driver.insoftdev.androiddriver.managers.Localization
import driver.insoftdev.androiddriver.managers.account.AccountManager
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings
import driver.insoftdev.androiddriver.managers.jobManagers.GPSManager
import driver.insoftdev.androiddriver.model.DialogOption
import driver.insoftdev.androiddriver.model.NotificationTemplate
import driver.insoftdev.androiddriver.model.booking.Booking_Obj
import driver.insoftdev.androiddriver.model.booking.CarType
import driver.insoftdev.androiddriver.model.booking.Job
import driver.insoftdev.androiddriver.model.booking.Shuttle
import driver.insoftdev.androiddriver.model.booking.TravelService
import driver.insoftdev.androiddriver.model.notenums.CSShuttleStatus
import driver.insoftdev.androiddriver.userInterface.custom.fontawesome.FAIcon
import driver.insoftdev.androiddriver.userInterface.dialogs.simple.SimpleDialogContainer

import java.util.Date
import java.util.Locale

/**
 * Text is assembled by concatenating localized fragments, so the string-concatenation lint warning
 * is suppressed for the whole class.
 */
@SuppressLint("SetTextI18n")
class SimpleJobNotificationDialog : LinearLayout {
    /**
     * View binding for the inflated layout; it is set in initUI, which every constructor runs.
     */
    lateinit var self : SimpleJobNotificationDialogBinding
    /**
     * Set at the start of show(); reading displayedJob before the first show() throws, as with any
     * unset lateinit property.
     */
    private lateinit var attachedJob: Job
    /**
     * Read by show() when deciding whether to list the pickup and dropoff addresses, so callers
     * must set it before calling show().
     */
    var isAutomaticDispatch = false
    private var alert: SimpleDialogContainer? = null
    private var timeoutTimer: CountDownTimer? = null
    /**
     * Id returned by GlobalNotifier when the dialog is shown, kept so dismiss() can withdraw that
     * notification.
     */
    private var notificationID: Int? = null

    val displayedJob: Job
        get() = attachedJob

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr) { initUI() }

    private fun initUI() {
        // Inflates through the default activity's inflater and attaches the layout directly to
        // this LinearLayout.
        self = SimpleJobNotificationDialogBinding.inflate(
            AppSettings.getDefaultActivity().layoutInflater,
            this,
            true
        )
        ColorManager.setSimpleViewColor(this, ColorManager.subviewsColor)
        self.titleLabel.setTextColor(ColorManager.textColor)
        self.progressBar.progressDrawable
            .setColorFilter(ColorManager.controlsColor, PorterDuff.Mode.SRC_IN)
        // Stretches the bar vertically so the countdown is more visible.
        self.progressBar.scaleY = 3f
    }

    fun dismiss() {
        // The timer is cancelled first so a pending onFinish cannot dismiss again or report a
        // timeout after the dialog is closed.
        this.timeoutTimer?.cancel()
        this.timeoutTimer = null
        this.notificationID?.let {
            GlobalNotifier.cancelLocalNotification(it, this.context)
        }
        this.alert?.close()
    }

    fun setTitle(string: String) { self.titleLabel.text = string }

    fun show(
        job: Job,
        options: ArrayList<DialogOption>,
        completion: ((response: DialogOption) -> Unit)?
    ) {
        // Adapter with no timeout: passing null hides the progress bar, and the timedOut flag is
        // dropped because it can only be false here.
        show(job, options, null, object : ((DialogOption, Boolean) -> Unit) {
            override fun invoke(response: DialogOption, timedOut: Boolean) {
                completion?.invoke(response)
            }
        })
    }

    @SuppressLint("ClickableViewAccessibility")
    fun show(
        job: Job,
        options: ArrayList<DialogOption>,
        acceptTimeout: Int?,
        completion: ((response: DialogOption, timedOut: Boolean) -> Unit)?
    ) {
        // Stored before the early returns, so displayedJob reflects the last job passed in even
        // when nothing is displayed.
        attachedJob = job
        self.titleLabel.text = Localization.capitalizedSentence(R.string.new_job_received)
        self.detailsContainer.removeAllViews()
        var booking = job as? Booking_Obj
        val shuttle = job as? Shuttle
        // A shuttle is described through its next booking; with no usable booking the method
        // returns without showing a dialog or posting a notification.
        if (shuttle != null) booking = shuttle.nextBooking
        if (booking == null) return
        if (booking.Booking == null) return

        val pickupDate = booking.pickupDate()
        val currentDate = Date()

        val service : TravelService? = AccountManager.getInstance().getTravelService(booking.Booking.id_service)
        if (service != null) {
            insertDetail("${Localization.capitalizedSentence(R.string.service)} : " + service.name, R.string.fa_th_list_solid, Localization.capitalizedSentence(R.string.service))
        }

        // Car type is looked up only when the booking has one; otherwise the row reads "unknown".
        val carType: CarType? = if (booking.Booking.id_car_type != null) AccountManager.getInstance().getCarType(booking.Booking.id_car_type) else null
        insertDetail(if (carType != null) carType.type else Localization.capitalizedSentence(R.string.unknown), R.string.fa_car_alt_solid, Localization.capitalizedSentence(R.string.car_type))
        var detailText: String
        // Remaining seconds until pickup, e.g. a pickup 5400000 ms ahead gives 5400; the value
        // goes negative once pickup time has passed.
        val untilJobTimeString = Utilities.getCalendaristicDurationFromSeconds((pickupDate.time - currentDate.time) / 1000)
        if (booking.isASAP()) {
            detailText = "${Utilities.getNiceStringFromDateString(booking.Booking.pickup_time)}\n${Localization.getString(R.string.ASAP)} ${String.format(Localization.getString(R.string.in_X_time), untilJobTimeString)}"
        } else {
            detailText = "${Utilities.getNiceStringFromDateString(booking.Booking.pickup_time)}\n"
            // For scheduled jobs the countdown text is shown only while pickup is still in the
            // future; otherwise a warning replaces it.
            detailText += if (currentDate < pickupDate)
                Localization.capitalizedSentence(R.string.time_until_job) + " : " + untilJobTimeString
            else
                Localization.capitalizedSentence(R.string.pickup_time_earlier_than_current)
        }
        // insertDetail returns the text view, letting ASAP jobs have their time row coloured red.
        insertDetail(detailText, R.string.fa_clock_solid, Localization.capitalizedSentence(R.string.pickup_time)).apply {
            if (booking.isASAP()) setTextColor(Color.RED)
        }

        // Straight-line distance in meters from the last known device position; it is null when no
        // position is known or the lookup throws, and then the row is left out.
        val distance: Double? = try {
            GPSManager.lastKnownDeviceLocation?.let {
                val pickup = Location("")
                pickup.latitude = booking.Booking.pickup_lat
                pickup.longitude = booking.Booking.pickup_lng
                it.distanceTo(pickup).toDouble()
            }
        } catch (ignored: Exception) { null }
        if (distance != null) {
            val distanceString = Utilities.getDistanceStringFromMeters(distance)
            insertDetail("${Localization.capitalizedSentence(R.string.distance_to_pickup)} : \n$distanceString", R.string.fa_compass_solid, Localization.capitalizedSentence(R.string.distance_to_pickup))
        }
        // Addresses are hidden only when the job came through automatic dispatch and the
        // CSHideADJobRoute setting is on.
        if (!this.isAutomaticDispatch || !AppSettings.getInstance().CSHideADJobRoute) {
            insertDetail(booking.Booking.pickup_address, R.string.fa_map_marker_alt_solid, Localization.capitalizedSentence(R.string.distance_to_pickup))
            // A null, empty or single-space dropoff address is shown as "unspecified".
            val dropoff = if (booking.Booking.dropoff_address != null && booking.Booking.dropoff_address != "" && booking.Booking.dropoff_address != " ") booking.Booking.dropoff_address else Localization.capitalizedSentence(
                R.string.unspecified)
            insertDetail(dropoff, R.string.fa_flag_checkered_solid, Localization.capitalizedSentence(R.string.dropoff_address))
        }

        val notes = booking.notesString
        if (notes != null) {
            insertDetail(notes, R.string.fa_comment_alt_solid, Localization.capitalizedSentence(R.string.observations))
        }

        // Confirmed jobs hide the confirm / unallocate actions
        val validOptions = ArrayList<DialogOption>()
        // Shuttles and allocated bookings keep every option while Allocated, drop the Confirmed
        // and Unallocated actions once Confirmed, and keep none in any other status; unallocated
        // bookings keep all options.
        for (option in options) {
            when {
                shuttle != null -> {
                    if (shuttle.status == CSShuttleStatus.Allocated) {
                        validOptions.add(option)
                    } else if (shuttle.status == CSShuttleStatus.Confirmed && (option.action != "Confirmed" && option.action != "Unallocated")) {
                        validOptions.add(option)
                    }
                }
                booking.isAllocated() -> {
                    if (booking.Booking.status == "Allocated") {
                        validOptions.add(option)
                    } else if (booking.Booking.status == "Confirmed" && (option.action != "Confirmed" && option.action != "Unallocated")) {
                        validOptions.add(option)
                    } else if (booking.Booking.status == "Confirmed" && (option.action != "Confirmed" && option.action != "Unallocated" && option.action != "DOW")) {
                        validOptions.add(option)
                    }
                }
                else ->
                    validOptions.add(option)
            }
        }
        // The dialog always needs at least one button, so an empty list gets a single View option
        // for allocated jobs or Dismiss otherwise.
        if (validOptions.size == 0) {
            validOptions.add(DialogOption().apply {
                if (job.isAllocated()) {
                    title = DialogOption.ActionView
                    action = DialogOption.ActionView
                } else {
                    title = DialogOption.ActionDismiss
                    action = DialogOption.ActionDismiss
                }
            })
        }

        // The returned id is stored so dismiss() can cancel this notification.
        this.notificationID = GlobalNotifier.showLocalNotification(Localization.capitalizedSentence(R.string.new_job_received_notification_message), -1)

        this.self.optionsContainer.removeAllViews()
        validOptions.forEach { option ->
            val button = AppCompatTextView(context)
            button.textAlignment = TEXT_ALIGNMENT_CENTER
            button.text = option.title.uppercase(Locale.getDefault())
            val textColor: Int
            val fillColor: Int

            // Confirm-type actions are green, decline-type actions red, and all others use the
            // theme's subview color.
            if (option.action == "Confirmed" || option.action == "DOW") {
                textColor = ColorManager.textColor
                fillColor = Color.rgb(0, 153, 0)
            }
            else if (option.action == "Unallocated" || option.action == NotificationTemplate.ScreenDecline) {
                textColor = ColorManager.textColor
                fillColor = Color.rgb(220, 80, 80)
            }
            else {
                textColor = ColorManager.textColor
                fillColor = ColorManager.subviewsColor
            }
            // Only the final button is styled through ColorManager.setSimpleViewColor with extra
            // arguments; the others get a plain background color.
            if (validOptions.indexOf(option) == validOptions.lastIndex) {
                ColorManager.setSimpleViewColor(button, fillColor, fillColor, 0, 0, 0, 6, 6)
            } else {
                button.setBackgroundColor(fillColor)
            }
            button.setTextColor(textColor)

            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.size_text_bigger))
            button.gravity = Gravity.CENTER
            val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utilities.getDPFromPixels(60))
            // A 1-unit top margin leaves a thin gap between stacked buttons.
            layoutParams.topMargin = Utilities.getDPFromPixels(1)
            button.setOnClickListener{
                // Dismissing before invoking the callback stops the timer, so a click cannot be
                // followed by a timeout report.
                this.dismiss()
                completion?.invoke(option, false)
            }
            this.self.optionsContainer.addView(button, layoutParams)
        }

        // A dialog is shown only for no timeout (null) or a positive one; zero or negative values
        // show nothing.
        if (acceptTimeout == null || acceptTimeout > 0) {
            if (acceptTimeout != null) {
                // The bar's max is the timeout in seconds; e.g. 30 gives max 30, and the ticks
                // then set progress to the remaining seconds.
                this.self.progressBar.max = acceptTimeout
                this.self.progressBar.progress = 0
                // Cancels any countdown from an earlier show() so only one timer can fire dismiss
                // and completion.
                this.timeoutTimer?.cancel()
                // Total run time is acceptTimeout seconds in milliseconds (30 gives 30000 ms),
                // ticking once per second.
                this.timeoutTimer = object: CountDownTimer(acceptTimeout.toLong() * 1000, 1000) {
                    override fun onTick(time: Long) {
                        // onTick receives the remaining milliseconds, so e.g. 29000 ms sets
                        // progress 29 and the bar counts down toward 0.
                        self.progressBar.progress = (time / 1000).toInt()
                    }

                    override fun onFinish() {
                        this@SimpleJobNotificationDialog.dismiss()
                        // A timeout reports a new, empty DialogOption together with timedOut =
                        // true.
                        completion?.invoke(DialogOption(), true)
                    }
                }
                this.timeoutTimer?.start()
            } else {
                this.self.progressBar.visibility = GONE
            }
            // Closes any container from an earlier show() before opening a new one.
            this.alert?.close()
            this.alert = SimpleDialogContainer()
            // Non-cancelable, so the card can only close through a button, the timer or an
            // external dismiss().
            this.alert!!.isCancelable = false
            this.alert!!.showAlertDialog(this)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun insertDetail(detail: String, icon: Int, info: String): AppCompatTextView {
        val container = LinearLayout(context)
        container.orientation = HORIZONTAL

        val faIcon = FAIcon(context)
        faIcon.setIcon(icon, 25, ColorManager.controlsColor, 2)
        faIcon.setOnClickListener { GlobalNotifier.displayInfoMessage(info) }
        val detailView = AppCompatTextView(context)
        detailView.text = detail
        // Long values such as addresses or notes are cut to three lines.
        detailView.maxLines = 3
        detailView.setTextColor(ColorManager.textColor)
        detailView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.size_text_big))
        detailView.minHeight = Utilities.getDPFromPixels(25)
        detailView.gravity = Gravity.CENTER_VERTICAL

        val iconPaddingParams = LinearLayout.LayoutParams(Utilities.getDPFromPixels(25), Utilities.getDPFromPixels(25))
        iconPaddingParams.marginEnd = Utilities.getDPFromPixels(10)
        iconPaddingParams.topMargin = Utilities.getDPFromPixels(2)
        container.addView(faIcon, iconPaddingParams)

        val detailParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Weight 1 lets the text take all width left after the icon and its end margin.
        detailParams.weight = 1f
        container.addView(detailView, detailParams)

        val containerLayoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        containerLayoutParams.bottomMargin = Utilities.getDPFromPixels(3)
        this.self.detailsContainer.addView(container, containerLayoutParams)
        return detailView
    }
}
