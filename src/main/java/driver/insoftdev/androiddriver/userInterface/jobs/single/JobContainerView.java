/*
 * Holds one job view at a time and swaps between a booking view and a shuttle view to match the
 * class of the job being shown. displayJob creates or reuses that child, passes it the job and the
 * finished callback, and turns its notifications on. registerNotifications and cleanup pass later
 * lifecycle steps down to the same child.
 */
package driver.insoftdev.androiddriver.userInterface.jobs.single;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import driver.insoftdev.androiddriver.managers.notification.NotificationObserver;
import driver.insoftdev.androiddriver.model.booking.Booking_Obj;
import driver.insoftdev.androiddriver.model.booking.Job;
import driver.insoftdev.androiddriver.model.booking.Shuttle;
import driver.insoftdev.androiddriver.serverQuery.base.SQResult;
import driver.insoftdev.androiddriver.userInterface.jobs.single.booking.BookingView;
import driver.insoftdev.androiddriver.userInterface.jobs.single.shuttle.ShuttleView;

public class JobContainerView extends RelativeLayout
{
    private NotificationObserver notificationObserver = new NotificationObserver();
    
    private JobView jobView;
    public SQResult finishedCallback;
    
    public JobContainerView(Context context)
    {
        super(context);
        init();
    }
    
    public JobContainerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }
    
    public JobContainerView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }
    
    public void init()
    {
        this.setBackgroundColor(Color.TRANSPARENT);
    }
    
    public void displayJob(Job _union)
    {
        // The child is dropped when the job is null or when the job's exact class does not match
        // the view's kind. For example, a ShuttleView given a Booking_Obj is removed and a
        // BookingView is made next. A job of the same kind keeps the existing view.
        if(jobView != null && (_union == null || (!jobView.getClass().equals(BookingView.class) && _union.getClass().equals(Booking_Obj.class)) || (!jobView.getClass().equals(ShuttleView.class) && _union.getClass().equals(Shuttle.class))))
        {
            removeView(jobView);
            jobView = null;
        }
        if(jobView == null)
        {
            // A missing job falls back to the booking view
            if(_union == null || _union.getClass().equals(Booking_Obj.class))
                jobView = new BookingView(getContext());
            else if(_union.getClass().equals(Shuttle.class))
                jobView = new ShuttleView(getContext());
            RelativeLayout.LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            addView(jobView, layoutParams);
        }
        
        jobView.updateView(_union);
        // Copied on every call, so finishedCallback must be set on the container before displayJob
        // for the child to report finishing.
        jobView.finishedCallback = finishedCallback;
        jobView.registerNotifications(true);
    }
    
    public void cleanup()
    {
        // Expects displayJob to have run first, since jobView is dereferenced without a check.
        removeView(jobView);
        jobView.finishedCallback = null;
        jobView = null;
    }
    
    public void registerNotifications(boolean register)
    {
        if(jobView != null)
            jobView.registerNotifications(register);
        
        if(!register)
            notificationObserver.unregisterNotifications();
    }
}
