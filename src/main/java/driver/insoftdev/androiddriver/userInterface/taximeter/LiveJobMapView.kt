/*
 * Shows a live job on a map inside a RelativeLayout: each constructor inflates the binding and
 * adds an AppMap that fills the view. Once the map reports it is ready, and again on every GPS
 * location notification or booking update, all markers and polylines are cleared and redrawn. The
 * redraw adds pickup, via and dropoff markers from the booking plus the device position. The first
 * drawn position zooms straight there and later ones fly. Callers should call
 * unregisterNotifications when the view is discarded.
 */
package driver.insoftdev.androiddriver.userInterface.taximeter

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import driver.insoftdev.androiddriver.R
import driver.insoftdev.androiddriver.databinding.LiveJobMapBinding
import driver.insoftdev.androiddriver.managers.ColorManager
import driver.insoftdev.androiddriver.managers.Localization
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings
import driver.insoftdev.androiddriver.managers.jobManagers.GPSManager
import driver.insoftdev.androiddriver.managers.notification.NotificationCenter
import driver.insoftdev.androiddriver.managers.notification.NotificationObserver
import driver.insoftdev.androiddriver.model.booking.Booking_Obj
import driver.insoftdev.androiddriver.model.booking.RouteCheckpoint
import driver.insoftdev.androiddriver.userInterface.map.AppMap

class LiveJobMapView : RelativeLayout {
    var booking: Booking_Obj? = null
    /**
     * Stays false until a device position has been shown once, which picks between zoom and fly in
     * showCurrentLocation.
     */
    var didInit : Boolean = false
    
    //UI
    lateinit var self: LiveJobMapBinding
    lateinit var mapView: AppMap

    //Data
    var id_booking: Int = 0

    //Notifications
    var notificationObserver: NotificationObserver = NotificationObserver()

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
        // Inflates with the layout inflater of the app's default activity, not this view's own
        // context.
        val inflater = AppSettings.getDefaultActivity().layoutInflater
        val binding = LiveJobMapBinding.inflate(inflater, this, true)
        self = binding
        stopLoading()

        self.loadingIndicator.setIndicatorColor(ColorManager.controlsColor)

        // Initialize map
         mapView = AppMap.create(AppSettings.getDefaultContext())
        // Added after inflation, so the map is the last child of the binding root and draws above
        // earlier children.
        self.root.addView(mapView, RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))

        // The first drawing waits for this callback, so markers are only added once the map is set
        // up.
        mapView.setup {
            setupMap()
        }

        // Registered last, after mapView is assigned, because the callback redraws through
        // mapView.
        registerNotifications()
    }
    private fun setupMap(){
        showCurrentLocation()
    }
    fun update(booking: Booking_Obj) {
        this.booking = booking
        showCurrentLocation()
    }
    private fun showCurrentLocation() {
        // Clearing first keeps repeated redraws from stacking duplicate markers and lines.
        mapView.removeMarkers()
        mapView.removePolylines()

        // Dropoff / Pickup / Via Markers
        if (booking != null) {
            // Pickup always uses marker type 7, and its coordinates are force-unwrapped, so a null
            // value throws.
            mapView.addMarker(booking!!.Booking.pickup_lat!!, booking!!.Booking.pickup_lng!!, 7,
                Localization.capitalizeEachWord(R.string.pickup), false, false, 0.0)

            // Marker type for each position in the route sequence
            val markerNumbers = hashMapOf(
                "1" to 7,
                "2" to 8,
                "3" to 9,
                "4" to 10,
                "5" to 11,
                "6" to 12,
                "7" to 13,
            )
            // Pickup is position 1, and each waypoint increments before lookup, so two waypoints
            // get types 8 and 9 and the dropoff gets 10. Positions past 7 fall back to type 1.
            var sequenceNumber = 1
            booking!!.JourneyWaypoints.forEach {
                sequenceNumber += 1
                mapView.addMarker(it.lat!!, it.lng!!, markerNumbers[(sequenceNumber).toString()] ?: 1, Localization.capitalizeEachWord(R.string.via), false, false, 0.0)
            }
            if(!booking!!.hasNoDropoff()){
                mapView.addMarker(booking!!.Booking.dropoff_lat!!, booking!!.Booking.dropoff_lng!!, markerNumbers[(sequenceNumber+1).toString()] ?: 1, Localization.capitalizeEachWord(R.string.dropoff), false, false, 0.0)
            }
        }

        // Current Position
        if (GPSManager.lastKnownDeviceLocation != null) {
            mapView.addCurrentPosition(GPSManager.lastKnownDeviceLocation.latitude, GPSManager.lastKnownDeviceLocation.longitude, GPSManager.lastKnownDeviceLocation.bearing.toDouble())
            if(didInit){
                mapView.flyToPosition(GPSManager.lastKnownDeviceLocation.latitude, GPSManager.lastKnownDeviceLocation.longitude, 15)
            }else{
                mapView.zoomToPosition(GPSManager.lastKnownDeviceLocation.latitude, GPSManager.lastKnownDeviceLocation.longitude, 15)
                didInit = true
            }
        }
    }
    fun navigate(checkpoint: RouteCheckpoint) {

    }
    fun endNavigation() {

    }
    fun registerNotifications() {
        // Each CSGPSLocationUpdated notification triggers a full redraw.
        notificationObserver.registerNotification(NotificationCenter.CSGPSLocationUpdated) {
            showCurrentLocation()
        }
    }

    fun unregisterNotifications() {
        this.notificationObserver.unregisterNotifications()
    }
    fun showLoading(){
        self.loadingIndicator.visibility = View.VISIBLE
    }
    fun stopLoading(){
        // GONE also frees the indicator's layout space, unlike INVISIBLE.
        self.loadingIndicator.visibility = View.GONE
    }
}
