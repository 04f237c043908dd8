/*
 * Builds the route panel for a live booking as a stack of LiveJobRouteViewItem rows in the bound
 * container: an optional passenger row, an estimated payment row, the pickup, each journey
 * waypoint and an optional dropoff. Every constructor runs init, so the binding exists before
 * update is called. Each call to update clears the container and rebuilds every row from the given
 * booking. Navigation buttons build or reuse a RouteCheckpoint and hand it to navigateCallback,
 * which the owner of this view sets.
 */
package driver.insoftdev.androiddriver.userInterface.taximeter

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import driver.insoftdev.androiddriver.R
import driver.insoftdev.androiddriver.Utilities
import driver.insoftdev.androiddriver.databinding.LiveJobRouteBinding
import driver.insoftdev.androiddriver.managers.ColorManager
import driver.insoftdev.androiddriver.managers.Localization
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings
import driver.insoftdev.androiddriver.model.PassengerDetails
import driver.insoftdev.androiddriver.model.booking.Booking_Obj
import driver.insoftdev.androiddriver.model.booking.RouteCheckpoint

class LiveJobRouteView : RelativeLayout {
    /**
     * Receives the checkpoint when a row's navigation button is tapped; while it is null, those
     * taps do nothing.
     */
    var navigateCallback: ((checkpoint: RouteCheckpoint) -> Unit)? = null

    /**
     * Set by init, which every constructor calls.
     */
    lateinit var self: LiveJobRouteBinding
    /**
     * Holds the booking last passed to update; reading it before the first update throws.
     */
    lateinit var booking: Booking_Obj

    constructor(context: Context) : super(context) {
	init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
	init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
	init()
    }

    fun init() {
        // Inflates with the default activity's layout inflater and attaches the result to this
        // view.
        self = LiveJobRouteBinding.inflate(AppSettings.getDefaultActivity().layoutInflater, this, true)
        self.root.setBackgroundColor(ColorManager.subviewsColor)
    }

    /**
     * Rebuilds every row from the booking. For example, a booking with a named passenger, two
     * waypoints and a dropoff gives six rows: passenger, payment, pickup, two via rows and
     * dropoff.
     */
    fun update(booking: Booking_Obj) {
        // Clearing first stops repeated calls from stacking rows on top of those from an earlier
        // booking.
        self.container.removeAllViews()
        this.booking = booking

        var passengerDetails: PassengerDetails? = booking.displayedPassengerDetails
        // Details without a name count as absent, so no passenger row is shown for them.
        if (passengerDetails?.name == null) {
            passengerDetails = null
        }
        val item = LiveJobRouteViewItem(AppSettings.getDefaultContext())
        if(passengerDetails != null) {   //do not add the passenger details view if there are no passenger details
            item.self.smallLabel.visibility = View.GONE
            item.self.bigLabel.text = passengerDetails?.name
            // A phone number shows the call button; without one, the button is hidden.
            if(passengerDetails?.phone != null) {
                item.self.mediumLabel.text = passengerDetails?.phone
                item.updateButton(R.string.fa_phone_solid) {
                    Utilities.callNumber(passengerDetails?.phone)
                }
            } else {
                item.updateButton(null)
            }
            item.updateIcon(R.string.fa_id_badge_solid)
            addRouteItem(item)
        }

        // The payment row is always added and is labelled as estimated.
        run {
            val item = LiveJobRouteViewItem(AppSettings.getDefaultContext())
            item.self.mediumLabel.visibility = View.GONE
            item.self.smallLabel.text = Localization.capitalizeEachWord(R.string.estimated)
            item.self.bigLabel.text = booking.paymentString
            item.updateIcon(R.string.fa_wallet_solid)
            addRouteItem(item)
        }

        run {
            val item = LiveJobRouteViewItem(AppSettings.getDefaultContext())
            item.self.mediumLabel.visibility = View.GONE
            item.self.smallLabel.text = Localization.capitalizeEachWord(R.string.pickup)
            item.self.bigLabel.text = booking.Booking.pickup_address

            // The pickup navigation button appears only while the status equals "DOW". When
            // tapped, it builds a pickup checkpoint from the booking's pickup coordinates and
            // address.
            if(booking.Booking.status == "DOW") {
                item.updateButton(R.string.fa_location_arrow_solid) {
                    val checkpoint = RouteCheckpoint()
                    checkpoint.type = RouteCheckpoint.TypePickup
                    checkpoint.lat = booking.Booking.pickup_lat
                    checkpoint.lng = booking.Booking.pickup_lng
                    checkpoint.address = booking.Booking.pickup_address
                    navigateCallback?.invoke(checkpoint)
                }
            } else {
                item.updateButton(null)
            }

            item.updateIcon(R.string.fa_map_marker_alt_solid, Color.GREEN, null)
            addRouteItem(item)
        }

        // Waypoints are added in list order. Each one is already a RouteCheckpoint and is passed
        // to the callback unchanged.
        for(wp in booking.JourneyWaypoints) {
            val item = LiveJobRouteViewItem(AppSettings.getDefaultContext())
            item.self.mediumLabel.visibility = View.GONE
            item.self.smallLabel.text = Localization.capitalizeEachWord(R.string.via)
            item.self.bigLabel.text = wp.address
            // Waypoint and dropoff navigation are offered only when the status equals "POB".
            // Because that differs from the pickup condition, pickup and later stops never show
            // navigation at the same time.
            if (booking.Booking.status == "POB") {
                item.updateButton(R.string.fa_location_arrow_solid) {
                    navigateCallback?.invoke(wp)
                }
            } else {
                item.updateButton(null)
            }
            item.updateIcon(R.string.fa_map_marker_alt_solid, Color.YELLOW, null)
            addRouteItem(item)
        }

        // The dropoff row is skipped when hasNoDropoff returns true.
        if(!booking.hasNoDropoff()) {
            val item = LiveJobRouteViewItem(AppSettings.getDefaultContext())
            item.self.mediumLabel.visibility = View.GONE
            item.self.smallLabel.text = Localization.capitalizeEachWord(R.string.dropoff)
            item.self.bigLabel.text = booking.Booking.dropoff_address
            if (booking.Booking.status == "POB") {
                item.updateButton(R.string.fa_location_arrow_solid) {
                    val checkpoint = RouteCheckpoint()
                    checkpoint.type = RouteCheckpoint.TypeDropoff
                    checkpoint.lat = booking.Booking.dropoff_lat
                    checkpoint.lng = booking.Booking.dropoff_lng
                    checkpoint.address = booking.Booking.dropoff_address
                    navigateCallback?.invoke(checkpoint)
                }
            } else {
                item.updateButton(null)
            }

            item.updateIcon(R.string.fa_map_marker_alt_solid, Color.RED, null)
            addRouteItem(item)
        }
    }

    /**
     * Appends to the container, so rows keep the order in which update adds them.
     */
    fun addRouteItem(routeViewItem: LiveJobRouteViewItem) {
        self.container.addView(routeViewItem)
    }
}
