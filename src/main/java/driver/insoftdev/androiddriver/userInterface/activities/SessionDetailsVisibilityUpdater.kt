/*
 * Runs with whether a booking exists and changes the session details container only while
 * canAnimate holds true. It acts only when visibility disagrees with that state, so repeated calls
 * with the same value do nothing.
 */
package driver.insoftdev.androiddriver.userInterface.activities

import android.view.View
import java.util.concurrent.atomic.AtomicReference

// Shows or hides the session details container when the booking state changes
internal class SessionDetailsVisibilityUpdater (private val canAnimate: AtomicReference<Boolean?>, private val activity: MainActivity) : Function1<Boolean, Unit> {
    override fun invoke(hasBooking: Boolean) {
        if (canAnimate.get() == true){
            // GONE with a booking shows it, VISIBLE without one hides it; INVISIBLE or a null self
            // matches neither case.
            if (hasBooking && activity.self?.sessionDetailsContainer?.visibility == View.GONE){
                activity.showContainer(canAnimate, true)
            } else if (!hasBooking && activity.self?.sessionDetailsContainer?.visibility == View.VISIBLE) {
                activity.showContainer(canAnimate, false)
            }
        }
    }
}
