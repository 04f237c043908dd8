/*
 * Builds the passenger's display and contact data for one booking, all read once in the
 * constructor from the booking's Booking fields. A missing or invalid mobile is replaced by the
 * company phone and flagged in maskedWithCompanyNumber. GDPR settings then hide phone and email
 * for history bookings or for planned and ongoing ones.
 */
package driver.insoftdev.androiddriver.model

import driver.insoftdev.androiddriver.R
import driver.insoftdev.androiddriver.Utilities
import driver.insoftdev.androiddriver.managers.Localization
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings
import driver.insoftdev.androiddriver.model.booking.Booking_Obj
import java.util.Date

class PassengerDetails (someBooking: Booking_Obj) {
    var name: String?
    var email: String?
    var phone: String? = null
    var ready: Date? = null
    /**
     * True only while phone holds the company number instead of the passenger's own.
     */
    var maskedWithCompanyNumber: Boolean = false
    /**
     * Set only when the passenger's number was replaced by "****", taking whether an external
     * calling service exists.
     */
    var phoneIsFake: Boolean = false


    init {
        phoneIsFake = false
        if (someBooking.Booking.passenger_name != null && someBooking.Booking.passenger_name != ""){
            name = someBooking.Booking.passenger_name
        } else {
            name = Localization.capitalizedSentence(R.string.unspecified)
        }
        email = someBooking.Booking.passenger_email
        if (Utilities.isValidPhoneNumber(someBooking.Booking.passenger_mobile)){
            phone = someBooking.Booking.passenger_mobile
        }
        // Example: an invalid passenger_mobile leaves phone null, so phone becomes
        // CSCompanyPhoneNumber1 and maskedWithCompanyNumber is true.
        if (phone == null){
            phone = AppSettings.getInstance().CSCompanyPhoneNumber1
            maskedWithCompanyNumber = true
        }
        // && binds tighter than ||, so either the history rule or the allocated rule alone
        // triggers hiding.
        if (AppSettings.getInstance().CSGDPRHideHistory && someBooking.isHistory() ||
                AppSettings.getInstance().CSGDPRHideAllocated && (someBooking.isPlanned() || someBooking.isOngoing())){
            // A company-number fallback is cleared to null and unflagged, so no number shows; a
            // real passenger number becomes "****" instead.
            if (maskedWithCompanyNumber) {
                maskedWithCompanyNumber = false
                phone = null
            } else {
                phone = "****"
                phoneIsFake = AppSettings.getInstance().hasExternalCallingService()
            }
            email = null
        }
        // An empty or null ready text leaves ready null.
        if (someBooking.Booking.passenger_ready != null && someBooking.Booking.passenger_ready != ""){
            ready = Utilities.getDateFromString(someBooking.Booking.passenger_ready)
        }
    }
}
