/*
 * Handles a tap on a segment of a job view. Switching to a different segment swaps the shown view
 * at once. Picking the same segment again, or the first pick (marked by -1), refreshes the view
 * behind a loading animation and then swaps it. The shared AtomicReference keeps the last index
 * between calls.
 */
package driver.insoftdev.androiddriver.userInterface.jobs.single

import android.view.View
import driver.insoftdev.androiddriver.managers.account.AccountManager
import java.util.concurrent.atomic.AtomicReference

class JobsSegmentSelectionHandler(
    private val lastSelectedIndex: AtomicReference<Int?>,
    private val view: DynamicJobView
) : (Int) -> Unit {
    override fun invoke(selectedIndex: Int) {
        fun updateSelection() {
            lastSelectedIndex.set(selectedIndex)
            // Index 0 shows the single job only while the segmented control is visible; any other
            // case shows the jobs list.
            if (selectedIndex == 0 && view.self.jobsSegmentedControl.visibility == View.VISIBLE) {
                view.showJobView()
            } else {
                view.showJobsView()
            }
        }

        // -1 means nothing has been picked yet. A null value takes this branch too, because null
        // differs from -1 and from every index.
        if (lastSelectedIndex.get() != -1 && lastSelectedIndex.get() != selectedIndex) {
            updateSelection()
        } else {
            view.showLoadingAnimation()
            view.refresh {
                view.stopLoadingAnimation()
                // This is read before updateSelection stores the new index, so the -1 is still
                // there on the first pick.
                if (lastSelectedIndex.get() == -1) {
                    // first selection: set the driver availability based on the current job
                    AccountManager.getInstance().updateDriverAvailability(!(view.job?.isOngoing ?: false))
                }
                updateSelection()
            }
        }
    }
}
