/*
 * Abstract base for list adapters that hold the jobs shown in a list and tell the list to redraw
 * whenever that data is replaced or extended.
 */
package driver.insoftdev.androiddriver.userInterface.jobs.list;

import android.widget.BaseAdapter;

import driver.insoftdev.androiddriver.model.booking.Job;
import driver.insoftdev.androiddriver.serverQuery.base.SQResult;

import java.util.ArrayList;
import java.util.List;

public abstract class JobListAdapter extends BaseAdapter
{
    
    protected List<Job> jobs = new ArrayList<>();
    public SQResult onLastItemLoaded = null;
    
    public void updateData(List<Job> newJobs)
    {
        // The given list is kept, not copied, so a later appendData adds into the caller's own
        // list.
        jobs = newJobs != null ? newJobs : new ArrayList<>();
        notifyDataSetChanged();
    }
    
    public void appendData(List<Job> newJobs)
    {
        if(jobs == null)
            jobs = new ArrayList<>();
        
        jobs.addAll(newJobs);
        notifyDataSetChanged();
    }
}
