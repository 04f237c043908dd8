/*
 * Builds the driver's main job screen as a RelativeLayout: availability and shift toggles on top,
 * and a two-tab segmented control that swaps a center container between a single-job view and a
 * job list. All views are built and wired in initUI, which every constructor runs; it ends by
 * subscribing to job, account and app-state notifications. Those handlers and refresh feed update,
 * which picks the job to show (current job first, else the first allocated job) and decides
 * whether the container switches to the job tab. The scroll listener and updateJobView report
 * header visibility through showTopHeader. cleanup removes the subscriptions, including those of
 * the two child views.
 */
package driver.insoftdev.androiddriver.userInterface.jobs.single

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.RelativeLayout

import com.google.gson.Gson

import driver.insoftdev.androiddriver.R
import driver.insoftdev.androiddriver.databinding.DynamicJobViewLayoutBinding
import driver.insoftdev.androiddriver.managers.ColorManager
import driver.insoftdev.androiddriver.managers.GlobalNotifier
import driver.insoftdev.androiddriver.managers.Localization
import driver.insoftdev.androiddriver.managers.account.AccountManager
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings
import driver.insoftdev.androiddriver.managers.jobManagers.JobManager
import driver.insoftdev.androiddriver.managers.notification.NotificationCenter
import driver.insoftdev.androiddriver.managers.notification.NotificationObserver
import driver.insoftdev.androiddriver.model.Driver
import driver.insoftdev.androiddriver.model.booking.Booking_Obj
import driver.insoftdev.androiddriver.model.booking.Job
import driver.insoftdev.androiddriver.model.booking.Shuttle
import driver.insoftdev.androiddriver.serverQuery.base.SQError
import driver.insoftdev.androiddriver.userInterface.ViewUtils
import driver.insoftdev.androiddriver.userInterface.dialogs.simple.SimpleProgressDialog
import driver.insoftdev.androiddriver.userInterface.jobs.list.JobListView

import java.util.concurrent.atomic.AtomicReference

class DynamicJobView: RelativeLayout {
    /**
     * Assigned in initUI, which all three constructors reach, so it is set before any other member
     * uses it.
     */
    lateinit var self: DynamicJobViewLayoutBinding

    /**
     * Called with true when the list scrolls back toward its top and false when it scrolls down;
     * updateJobView also passes false for a Booking_Obj whose status is "DOW". Leaving it null
     * turns these calls off.
     */
    var showTopHeader: ((Boolean)->Unit)? = null

    private var notificationObserver = NotificationObserver()

    /**
     * Allocated jobs from the last update; the list view receives them only when showJobsView
     * runs.
     */
    private var jobs = ArrayList<Job>()
    /**
     * Job shown in jobView: the current job if there is one, otherwise the first allocated job,
     * otherwise null.
     */
    internal var job: Job? = null

    /**
     * Stops fetches from overlapping: while a fetch is running, refresh only runs its completion.
     */
    private var refreshing = false

    /**
     * Non-null while the loading dialog is up; showLoadingAnimation creates one only when this is
     * null, so repeated calls do not stack dialogs.
     */
    private var progressDialog: SimpleProgressDialog? = null

    private lateinit var jobView: JobContainerView
    private lateinit var jobListView: JobListView

    /**
     * Each shorter constructor passes defaults to the three-argument one, so initUI always runs.
     */
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(
        context,
        attrs,
        0
    )

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initUI()
    }

    fun initUI()
    {
        // Inflate the layout using viewBinding
        self = DynamicJobViewLayoutBinding.inflate(AppSettings.getDefaultActivity().getLayoutInflater(), this, true)
        self.root.setBackgroundColor(ColorManager.subviewsColor)

        self.centerContainer.setBackgroundColor(ColorManager.backgroundColor)

        ViewUtils.applyBottomPadding(self.root)
        self.segmentedControlBottomLine.setBackgroundColor(ColorManager.backgroundColor)

        self.availabilityButton.onText = Localization.capitalizeEachWord(R.string.im_available)
        self.availabilityButton.offText = Localization.capitalizeEachWord(R.string.im_away);

        self.shiftButton.onText = Localization.capitalizeEachWord(R.string.shift_started)
        self.shiftButton.offText = Localization.capitalizeEachWord(R.string.shift_stopped)

        val buttons = listOf(self.availabilityButton, self.shiftButton)

        for(button in buttons)
        {
            button.onBackgroundColor = ColorManager.availableColor
            button.offBackgroundColor = ColorManager.unavailableColor
            button.onTextColor = ColorManager.subviewsColor
            button.offTextColor = ColorManager.subviewsColor
            button.setTextColor(ColorManager.subviewsColor)
            button.cornerRadius = 0
        }

        // A request is sent only when the new state differs from the account's. On error, the
        // button is set back to the account's value.
        self.availabilityButton.onStateChanged = {
            if(it != AccountManager.getInstance().isAvailable)
            {
                showLoadingAnimation()


                AccountManager.getInstance().updateDriverAvailability(it) { err ->
                    stopLoadingAnimation()
                    if (err != SQError.NoErr) {
                        GlobalNotifier.displayWarningMessage(err)
                        // Change back in case of error
                        self.availabilityButton.callSelected(AccountManager.getInstance().isAvailable)
                    }
                }
            }
        }

        // Sends a shift update on every toggle; the completion only closes the dialog.
        self.shiftButton.onStateChanged = {
            showLoadingAnimation()

            AccountManager.getInstance().updateShiftStatus {
                stopLoadingAnimation()
            }
        }

        if(!AppSettings.getInstance().CSEnableShift)
            self.shiftButton.visibility = GONE

        // Initial states come from the account; the updateColor loop below then applies the colors
        // set earlier.
        self.availabilityButton.setAsSelected(AccountManager.getInstance().isAvailable)
        self.shiftButton.setAsSelected(AccountManager.getInstance().shiftStarted)

        for (button in buttons)
        {
            button.updateColor()
        }

        // Set up views
        jobView = JobContainerView(context)
        // Captured by the listener and holds the last firstVisibleItem. Going from 5 to 3 sends
        // true, from 3 to 7 sends false, and an unchanged value sends nothing.
        var oldOffset = 0
        jobListView = JobListView(context)
        jobListView.listView.setOnScrollListener(object: AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) { }
            override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                if(oldOffset > firstVisibleItem)
                    showTopHeader?.let { it(true) }
                else if(oldOffset < firstVisibleItem)
                    showTopHeader?.let { it(false) }

                oldOffset = firstVisibleItem
            }
        })

        // Set up segmented control
        val titles = listOf(Localization.capitalizeEachWord(R.string.ui_current_job), Localization.capitalizeEachWord(R.string.upcoming_jobs))
        self.jobsSegmentedControl.setOptions(titles)

        // Starts at -1 so it differs from every real tab index. It is shared with the handler
        // together with this view.
        val previousIndex = AtomicReference<Int?>(-1)
        self.jobsSegmentedControl.optionSelected = JobsSegmentSelectionHandler(previousIndex, this)

        // Set up both views, then select the first tab
        showJobView()
        // At this point job is still null, so showJobView above does nothing; this call fills
        // jobs, selects tab 1 and puts the list in the container before tab 0 is selected.
        showJobsView()

        self.jobsSegmentedControl.selectButton(0)

        // Hide the control when user state is pending
        if(AccountManager.getInstance().driver_2.status == Driver.StatusPending)
            self.jobsSegmentedControl.visibility = GONE

        // Must come after jobListView and jobView are created, because registerNotifications
        // forwards to both.
        registerNotifications(true)
    }

    /**
     * Fetches the current job and the full job list. allJobs is dereferenced with !!, so the fetch
     * must return a list. completion runs after update; when a fetch is already running, it runs
     * at once without new data.
     */
    internal fun refresh(completion: (() -> Unit)? = null)
    {
        if(!refreshing)
        {
            refreshing = true
            JobManager.getInstance().fetchCurrentJob() { currentJob, allJobs, err ->
                update(allJobs!!, currentJob)

                refreshing = false
                update(allJobs, currentJob)
                completion?.let { it() }
            }
        }
        else
            completion?.let { it() }
    }

    /**
     * Example: no current job and allocated [A, B] gives job = A, tab 0 titled with the next-job
     * string, and the status bar shown. A current job C gives job = C, the current-job title, and
     * the status bar hidden.
     */
    private fun update (allocatedJobs: ArrayList<Job> ,currentJob: Job?)
    {
        val oldCurrentJob = job

        jobs = allocatedJobs

        // If there is a current job, always display the current job
        if (currentJob != null) {
            job = currentJob
            self.jobsSegmentedControl.setTitle(Localization.capitalizeEachWord(R.string.ui_current_job), 0)
            showStatusBar(false)
        }
        // If there is no current job, but there are allocated jobs display the first allocated
        else {
            if (allocatedJobs.isNotEmpty()) {
                job = allocatedJobs.first()
                self.jobsSegmentedControl.setTitle(Localization.capitalizeEachWord(R.string.next_job), 0)
            }
            else
                job = null

            showStatusBar(true)
        }

        // With no job, only the job view is refreshed and the container stays as it is. Going from
        // no job to a job switches to the job tab. With a job before and after, it switches only
        // when the new job is ongoing and the old one was not; otherwise the job view is refreshed
        // in place.
        if (job == null)
            updateJobView()
        else if (oldCurrentJob != null) {
            if (job!!.isOngoing() && !oldCurrentJob.isOngoing())
                showJobView()
            else {
                if(job != null)
                    updateJobView()
                else
                    showJobsView()
            }
        }
        else
            showJobView()

        Log.w("dynamicJobView", "updateCalled")
    }

    /**
     * Visible only when there is no current job.
     */
    private fun showStatusBar(show: Boolean)
    {
        if(show)
        {
            self.statusesLayout.visibility = VISIBLE
        }
        else
        {
            self.statusesLayout.visibility = GONE
        }
    }

    /**
     * displayJob also receives null when there is no job.
     */
    private fun updateJobView()
    {
        // Update the job view
        jobView.displayJob(job)

        job?.let {
            // Compares exact classes, so subclasses of Booking_Obj are not checked for "DOW".
            if(it::class.java == Booking_Obj::class.java)
            {
                if((it as Booking_Obj).Booking.status == "DOW")
                {
                    showTopHeader?.let{ callback ->
                        callback(false)
                    }
                }
            }
        }
    }

    /**
     * Does nothing when job is null, so this path never shows an empty job tab.
     */
    internal fun showJobView()
    {
        job?.let {
            self.jobsSegmentedControl.setSelected(0)
            updateJobView()
            setContainedView(jobView)
        }
    }

    /**
     * The list gets the same jobs list object held here.
     */
    internal fun showJobsView()
    {
        self.jobsSegmentedControl.setSelected(1)
        jobListView.setDisplayedJobs(jobs)
        setContainedView(jobListView)
    }

    /**
     * Clearing first leaves exactly one child, and a view removed here can be added again later
     * without a parent conflict.
     */
    private fun setContainedView(view: View)
    {
        val layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Remove any view that was previously added
        self.centerContainer.removeAllViews()
        self.centerContainer.addView(view, layoutParams)
    }

    fun registerNotifications(register: Boolean)
    {
        jobListView.registerNotifications(register)
        jobView.registerNotifications(register)

        if(register)
        {
            // A "shuttle" object is preferred over "booking". Missing keys or a parse error leave
            // job null, and the event is ignored.
            notificationObserver.registerNotification(NotificationCenter.CSJobManagerJobUpdated) { args ->
                var job: Job?
                try {
                    val shuttleJson = args.optJSONObject("shuttle")
                    val bookingJson = args.optJSONObject("booking")
                    job = if (shuttleJson != null)
                        Gson()
                            .fromJson(shuttleJson.toString(), Shuttle::class.java) else if (bookingJson != null)
                        Gson()
                            .fromJson(bookingJson.toString(), Booking_Obj::class.java) else
                        null
                } catch (e: Exception) {
                    job = null
                }

                // With nothing shown, the job is taken only if ongoing. A different job replaces
                // the shown one only when the new job is ongoing and the shown one is not. The
                // same job no longer ongoing falls back to JobManager's current job. The same job
                // still ongoing changes nothing.
                job?.let {
                    if (this.job == null) {
                        if (it.isOngoing)
                            update(jobs, it)
                    } else if (!it.isSameJobAs(this.job))
                    // if a job is current and another job take the current then choose it only if the current is pending
                    {
                        if (!this.job!!.isOngoing && it.isOngoing)
                            update(jobs, it)
                    }
                    // No more current, choose the first pending
                    else if (!it.isOngoing) {
                        update(jobs, JobManager.getInstance().currentJob)
                    }
                }
            }

            notificationObserver.registerNotification(NotificationCenter.CSJobManagerAllocatedJobsUpdated) {
                // Copies the manager's list so later changes to it do not alter jobs.
                val newJobs = ArrayList<Job>()
                newJobs.addAll(JobManager.getInstance().allocatedJobs)
                update(newJobs, JobManager.getInstance().getCurrentJob())
            }

            notificationObserver.registerNotification(NotificationCenter.CSNotificationAccountManagerAvailability) {
                self.availabilityButton.setAsSelected(AccountManager.getInstance().isAvailable)
            }

            notificationObserver.registerNotification(NotificationCenter.CSNotificationDisplayCurrentJob) {
                // Skips reselecting when tab 0 is already selected.
                if (self.jobsSegmentedControl.selectedIndex != 0)
                    self.jobsSegmentedControl.selectButton(0)
            }

            notificationObserver.registerNotification(NotificationCenter.CSNotificationApplicationBecameActive) {
                // Does nothing new if a fetch is already running.
                refresh()
            }

            notificationObserver.registerNotification(NotificationCenter.CSAccountManagerProfileUpdated) {
                // Any status other than active hides the control; initUI only hid it for pending.
                if(AccountManager.getInstance().driver_2.status == Driver.StatusActive)
                    self.jobsSegmentedControl.setVisibility(VISIBLE)
                else
                    self.jobsSegmentedControl.setVisibility(GONE)
            }
        }
        else
            notificationObserver.unregisterNotifications()
    }

    fun showLoadingAnimation(message: String? = null)
    {
        // Exceptions from creating or showing the dialog are swallowed.
        try {
            if (progressDialog == null) {
                progressDialog = SimpleProgressDialog()
                progressDialog!!.show(Localization.capitalizedSentence(R.string.loading), message)
            }
        } catch (e: Exception) {
        }
    }

    fun stopLoadingAnimation()
    {
        try {
            if (progressDialog != null)
                progressDialog!!.close()

            // Always cleared, so the next showLoadingAnimation creates a new dialog.
            progressDialog = null
        } catch (e: Exception) {
        }
    }

    fun cleanup()
    {
        // Removes this view's observers and the child views' observers.
        registerNotifications(false)
    }
}
