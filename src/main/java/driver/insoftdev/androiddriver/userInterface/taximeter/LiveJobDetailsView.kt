/*
 * RelativeLayout wrapper that inflates the live-job details binding into itself, using the default
 * activity's inflater from every constructor, and passes bookings on to the contained jobView.
 */
package driver.insoftdev.androiddriver.userInterface.taximeter

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout

import driver.insoftdev.androiddriver.databinding.LiveJobDetailsBinding
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings
import driver.insoftdev.androiddriver.model.booking.Booking_Obj

class LiveJobDetailsView : RelativeLayout
{
    lateinit var self:LiveJobDetailsBinding

    constructor(context:Context) : super(context)
    {
        init()
    }

    constructor(context:Context, attrs: AttributeSet) : super(context, attrs)
    {
        init()
    }

    constructor(context:Context, attrs: AttributeSet, defStyleAttr:Int) : super(context, attrs, defStyleAttr)
    {
        init()
    }

    fun init()
    {
        val inflater = AppSettings.getDefaultActivity().layoutInflater
        self = LiveJobDetailsBinding.inflate(inflater, this, true)
    }

    // The contained jobView does all of the display work, and this view adds no formatting of its
    // own.
    fun update(booking:Booking_Obj)
    {
        self.jobView.update(booking)
    }
}
