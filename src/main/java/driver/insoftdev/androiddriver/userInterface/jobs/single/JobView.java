/*
 * Base view for a single job. Subclasses fill in updateView and registerNotifications, while this
 * class supplies shared action titles, a single progress dialog, and a dismiss that reports back
 * through finishedCallback.
 */
package driver.insoftdev.androiddriver.userInterface.jobs.single;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.model.booking.Job;
import driver.insoftdev.androiddriver.serverQuery.base.SQResult;
import driver.insoftdev.androiddriver.userInterface.dialogs.simple.SimpleProgressDialog;

public class JobView extends LinearLayout
{
    /**
     * These titles are computed once, when the class is first initialized, so they keep the
     * localization that was active at that moment.
     */
    protected static String titleNavigator = Localization.capitalizeEachWord(R.string.navigator);
    protected static String titleRouteHistory = Localization.capitalizeEachWord(R.string.route_history);
    protected static String titleCallPassenger = Localization.capitalizeEachWord(R.string.call_passenger);
    protected static String titleDisplayName = Localization.capitalizeEachWord(R.string.display_name);
    protected static String titleBookingDetails = Localization.capitalizeEachWord(R.string.booking_details);
    protected static String titleAddDestination = Localization.capitalizeEachWord(R.string.add_destination);
    protected static String titleFlightStatus = Localization.capitalizeEachWord(R.string.flight_status);
    protected static String titleWaitingTime = Localization.capitalizeEachWord(R.string.start_waiting_time);
    protected static String titleCancelBooking = Localization.capitalizeEachWord(R.string.cancel_booking);
    protected static String titlePassToBid = Localization.capitalizeEachWord(R.string.pass_to_bid);
    protected static String titleDocuments = Localization.capitalizeEachWord(R.string.documents);
    protected static String titleSendPaymentRequest = Localization.capitalizeEachWord(R.string.request_payment);
    
    private SimpleProgressDialog progressDialog;
    public SQResult finishedCallback;
    
    public JobView(Context context)
    {
        super(context);
    }
    
    public JobView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    public JobView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }
    
    protected void showLoading()
    {
        // Only one progress dialog is kept; calling showLoading while one is open does nothing.
        if(progressDialog == null)
        {
            progressDialog = new SimpleProgressDialog();
            progressDialog.show(Localization.capitalizedSentence(R.string.loading));
        }
    }
    
    protected void stopLoading()
    {
        if(progressDialog != null)
        {
            progressDialog.close();
            // Clearing the field lets the next showLoading open a new dialog.
            progressDialog = null;
        }
    }
    
    /**
     * Empty hook; the container calls it on each displayJob with the job, which can be null.
     */
    public void updateView(Job union)
    {
    
    }
    
    /**
     * Empty hook; the container turns it on after each displayJob and passes later on and off
     * calls through to it.
     */
    public void registerNotifications(boolean register)
    {
    
    }
    
    public void dismiss()
    {
        // The progress dialog is closed first so it does not outlive the job screen; then
        // finishedCallback, which the container copies in, reports that the job is done.
        stopLoading();
        if(finishedCallback != null)
            finishedCallback.onComplete();
    }
}
