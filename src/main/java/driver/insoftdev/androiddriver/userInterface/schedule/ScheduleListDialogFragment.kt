/*
 * Dialog fragment whose whole content is a new ScheduleListView built on the app's default
 * context. The inflater, the container and the saved state are not used.
 */
package driver.insoftdev.androiddriver.userInterface.schedule

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import driver.insoftdev.androiddriver.managers.appSettings.AppSettings
import driver.insoftdev.androiddriver.userInterface.base.BaseDialogFragment

class ScheduleListDialogFragment : BaseDialogFragment()
{
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    {
        return ScheduleListView(AppSettings.getDefaultContext())
    }
}
