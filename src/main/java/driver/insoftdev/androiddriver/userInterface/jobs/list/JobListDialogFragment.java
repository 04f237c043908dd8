/*
 * Shows a job list in a dialog. The caller sets dataSource before the view is built; the list view
 * is then created, given that source and refreshed at once. Its notifications follow the
 * fragment's resume and pause.
 */
package driver.insoftdev.androiddriver.userInterface.jobs.list;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import driver.insoftdev.androiddriver.managers.account.AccountManager;
import driver.insoftdev.androiddriver.userInterface.ViewUtils;
import driver.insoftdev.androiddriver.userInterface.base.BaseDialogFragment;

public class JobListDialogFragment extends BaseDialogFragment
{
    private JobListView jobListView;
    /**
     * Read in onCreateView and again when the dialog shows.
     */
    public int dataSource;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        jobListView = new JobListView(requireContext());
        jobListView.setDataSourceType(dataSource);
        
        jobListView.refreshList();
        ViewUtils.applyTopPadding(jobListView.self.topContainer);
        return jobListView;
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(dialogInterface -> {
            // Only sources 1, 3 and 4 check the working schedule when the dialog shows.
            if(dataSource == 3 || dataSource == 4 || dataSource == 1)
            {
                AccountManager.getInstance().checkWorkingSchedule();
            }
        });
        return dialog;
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
    
        registerNotifications(true);
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
    
        registerNotifications(false);
    }
    
    private void registerNotifications(Boolean register)
    {
        // Guards against a call made before onCreateView has created the list view.
        if(jobListView != null)
            jobListView.registerNotifications(register);
    }
}
