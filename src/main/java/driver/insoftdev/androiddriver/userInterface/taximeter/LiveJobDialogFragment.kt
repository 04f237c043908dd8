/*
 * Dialog that shows a LiveJobView for a booking, falling back to the job manager's current booking
 * when none was passed in. It dismisses itself if neither exists, closes when the view's close
 * action fires, and unregisters the view's notifications when the dialog goes away.
 */
package driver.insoftdev.androiddriver.userInterface.taximeter

import android.os.Bundle
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import driver.insoftdev.androiddriver.managers.appSettings.AppSettings
import driver.insoftdev.androiddriver.managers.jobManagers.JobManager
import driver.insoftdev.androiddriver.model.booking.Booking_Obj
import driver.insoftdev.androiddriver.userInterface.base.BaseDialogFragment

class LiveJobDialogFragment : BaseDialogFragment
{
    var liveJobView:LiveJobView? = null
    var booking: Booking_Obj? = null

    // This constructor leaves booking null, so onCreateView uses the current booking instead.
    constructor() : super()
    {

    }

    constructor(bookingObj:Booking_Obj?) : super()
    {
        booking = bookingObj
    }

    override fun onCreateView(inflater: LayoutInflater, container:ViewGroup?, savedInstanceState: Bundle?) : View?
    {
        var bookingObj = booking

        if(bookingObj == null)
            bookingObj = JobManager.getInstance().getCurrentBooking()

        // With no booking there is nothing to show, so the dialog is dismissed and gets no content
        // view.
        if(bookingObj == null) {
            dismiss()
            return null
        }

        liveJobView = LiveJobView(AppSettings.getDefaultContext(), bookingObj)
        liveJobView?.setOnClose()
        {
            // Dismissing this way avoids the exception that a plain dismiss throws once the
            // fragment's state has been saved.
            dismissAllowingStateLoss()
        }
        liveJobView?.update(bookingObj)
        return liveJobView as View
    }

    override fun onDismiss(dialog:DialogInterface)
    {
        super.onDismiss(dialog)
        // The null-safe call covers the early-dismiss path, where no view was ever built.
        liveJobView?.unregisterNotifications()
    }
}
