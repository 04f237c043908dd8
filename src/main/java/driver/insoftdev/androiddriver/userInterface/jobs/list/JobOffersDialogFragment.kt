/*
 * Dialog listing job offers in up to two lists, bids and shared bookings, each kept only when its
 * AppSettings flag is on. With both flags on, a two-option segmented control swaps which list is
 * visible and refreshes it. With one flag on, that list is refreshed at once. Both lists register
 * for notifications in onResume and unregister in onPause, and each showing of the dialog asks
 * AccountManager to check the working schedule.
 */
package driver.insoftdev.androiddriver.userInterface.jobs.list

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import driver.insoftdev.androiddriver.R
import driver.insoftdev.androiddriver.databinding.JobOffersListLayoutBinding
import driver.insoftdev.androiddriver.managers.Localization
import driver.insoftdev.androiddriver.managers.account.AccountManager
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings
import driver.insoftdev.androiddriver.userInterface.base.BaseDialogFragment

class JobOffersDialogFragment : BaseDialogFragment() {

    /**
     * Assigned in onCreateView; onResume and onPause use it, so they depend on the view already
     * existing.
     */
    lateinit var self: JobOffersListLayoutBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        self = JobOffersListLayoutBinding.inflate(inflater)
        self.topBar.setLeftIcon(R.string.fa_chevron_left_solid) { dismiss() }
        self.topBar.setTitle(Localization.capitalizeEachWord(R.string.job_offers))

        // Hiding here settles the one-flag case; when both flags are on, the option handler below
        // sets visibility instead.
        if (!AppSettings.getInstance().CSBookingsSharedEnabled) {
            self.jobListShared.visibility = View.GONE
        }

        if (!AppSettings.getInstance().CSBidEnabled) {
            self.jobListBids.visibility = View.GONE
        }

        // 3 = bids source, 4 = shared bookings source
        self.jobListBids.setDataSourceType(3)
        self.jobListShared.setDataSourceType(4)

        self.jobListBids.hudView.visibility = View.GONE
        self.jobListShared.hudView.visibility = View.GONE

        if (AppSettings.getInstance().CSBookingsSharedEnabled && AppSettings.getInstance().CSBidEnabled) {
            self.customSegmentedControl.visibility = View.VISIBLE
            val options = listOf(
                Localization.capitalizeEachWord(R.string.bids),
                Localization.capitalizeEachWord(R.string.shared)
            )
            self.customSegmentedControl.setOptions(options)

            // Index 0 matches the first option (bids) and any other index matches shared; the list
            // that becomes visible is refreshed on each switch.
            self.customSegmentedControl.optionSelected = { index ->
                if (index == 0) {
                    self.jobListShared.visibility = View.GONE
                    self.jobListBids.visibility = View.VISIBLE
                    self.jobListBids.refreshList()
                } else {
                    self.jobListShared.visibility = View.VISIBLE
                    self.jobListBids.visibility = View.GONE
                    self.jobListShared.refreshList()
                }
            }

            // Start on the bids option
            self.customSegmentedControl.selectButton(0)
        } else {
            self.customSegmentedControl.visibility = View.GONE
            // When neither flag is on, both lists stay hidden and neither is refreshed.
            if (AppSettings.getInstance().CSBookingsSharedEnabled) {
                self.jobListShared.refreshList()
            } else if (AppSettings.getInstance().CSBidEnabled) {
                self.jobListBids.refreshList()
            }
        }
        return self.root
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val fragment =  super.onCreateDialog(savedInstanceState)
        // The check runs each time the dialog is shown, not once when it is created.
        fragment.setOnShowListener {
            AccountManager.getInstance().checkWorkingSchedule()
        }
        return fragment
    }

    override fun onResume() {
        super.onResume()
        registerNotifications(true)
    }

    override fun onPause() {
        super.onPause()
        registerNotifications(false)
    }

    /**
     * Both lists get the same flag, including a list hidden by settings.
     */
    private fun registerNotifications(register: Boolean) {
        self.jobListShared.registerNotifications(register)
        self.jobListBids.registerNotifications(register)
    }

}
