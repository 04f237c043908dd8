/*
 * Shows one job in a dialog and closes it when the job view finishes or when an update
 * notification shows the job has ended. The caller sets job before the view is built; the
 * container view displays it, and its finished callback dismisses the dialog. Notifications are
 * turned on in onResume and off in onPause and onDestroy, both for this fragment and for the
 * container's child view.
 */
package driver.insoftdev.androiddriver.userInterface.jobs.single;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import driver.insoftdev.androiddriver.managers.ColorManager;
import driver.insoftdev.androiddriver.managers.notification.NotificationCenter;
import driver.insoftdev.androiddriver.managers.notification.NotificationObserver;
import driver.insoftdev.androiddriver.model.booking.Booking_Obj;
import driver.insoftdev.androiddriver.model.booking.Job;
import driver.insoftdev.androiddriver.model.booking.Shuttle;
import driver.insoftdev.androiddriver.model.notenums.CSShuttleStatus;
import driver.insoftdev.androiddriver.serverQuery.base.SQResult;
import driver.insoftdev.androiddriver.serverQuery.base.gsonUtils.CustomGson;
import driver.insoftdev.androiddriver.userInterface.ViewUtils;
import driver.insoftdev.androiddriver.userInterface.base.BaseDialogFragment;

import org.json.JSONObject;

public class JobDialogFragment extends BaseDialogFragment
{
    private NotificationObserver notificationObserver = new NotificationObserver();
    
    private JobContainerView jobView;
    public Job job;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        jobView = new JobContainerView(getContext());
    
        // The container passes this callback to its job view, whose dismiss calls it, so finishing
        // inside the job view closes the whole dialog.
        jobView.finishedCallback = new SQResult()
        {
            @Override
            public void onComplete()
            {
                JobDialogFragment.this.dismiss();
            }
        };
       
        jobView.displayJob(job);
        
        // Before the view is attached, getRootView returns jobView itself, so the background and
        // padding land on the container.
        jobView.getRootView().setBackgroundColor(ColorManager.subviewsColor);
        ViewUtils.applyTopAndBottomPadding(jobView.getRootView());
        return jobView;
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        
        registerNotificationListeners(true);
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        
        registerNotificationListeners(false);
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        
        // Repeats the unregister done in onPause, before cleanup drops the child view and its
        // callback.
        registerNotificationListeners(false);
        
        if(jobView != null)
            jobView.cleanup();
    }
    
    public void registerNotificationListeners(boolean register)
    {
        if(jobView != null)
            jobView.registerNotifications(register);
    
        if(register)
        {
            // Each update carries optional booking and shuttle JSON objects. The handler compares
            // them by id with the job on screen and dismisses the dialog if that job has ended.
            // The held job is not replaced, so the update only decides whether to close.
            notificationObserver.registerNotification(NotificationCenter.CSJobManagerJobUpdated, obj -> {
            
            
                // Creem obiectele din JSON (daca exista)
                Booking_Obj bookingUpdated = null;
                Shuttle shuttleUpdated = null;
            
                try
                {
                    JSONObject bookingJSON = obj.optJSONObject("booking");
                    JSONObject shuttleJSON = obj.optJSONObject("shuttle");
                
                    if (bookingJSON != null) bookingUpdated = CustomGson.get().fromJson(bookingJSON.toString(), Booking_Obj.class);
                    if (shuttleJSON != null) shuttleUpdated = CustomGson.get().fromJson(shuttleJSON.toString(), Shuttle.class);
                }catch (Exception ex){ shuttleUpdated= null; }
            
                // obiectele din variabila globala
                Booking_Obj bookingGlobal = null;
                Shuttle shuttleGlobal = null;
                if(job != null)
                {
                    // Exact class checks, so a subclass of either model matches neither branch and
                    // the update is ignored.
                    if(job.getClass().equals(Booking_Obj.class))
                        bookingGlobal = (Booking_Obj)job;
                    else if(job.getClass().equals(Shuttle.class))
                        shuttleGlobal = (Shuttle)job;
                }
            
                // comparam obiectul global cu cel din notificare
                if(bookingGlobal != null && bookingUpdated != null && bookingUpdated.Booking.id_booking.equals(bookingGlobal.Booking.id_booking))
                {
                    // A booking closes the dialog when it is Done, Cancelled, or Unallocated with
                    // bid 0; for example, Unallocated with bid 5 leaves it open.
                    if((bookingUpdated.Booking.status.equals("Unallocated") && bookingUpdated.Booking.bid == 0) ||
                            bookingUpdated.Booking.status.equals("Done") ||
                            bookingUpdated.Booking.status.equals("Cancelled"))
                    {
                        dismiss();
                    }
                }
                else if (shuttleGlobal != null && shuttleUpdated != null && shuttleUpdated.id_shuttle.equals(shuttleGlobal.id_shuttle))
                {
                    if (shuttleUpdated.status.equals(CSShuttleStatus.Unallocated) || shuttleUpdated.status.equals(CSShuttleStatus.Done))
                    {
                        dismiss();
                    }
                }
                return null;
            });
        }
        else
            notificationObserver.unregisterNotifications();
    }
    
}
