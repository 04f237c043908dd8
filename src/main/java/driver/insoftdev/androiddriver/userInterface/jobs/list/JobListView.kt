/*
 * Shows a paged, pull-to-refresh list of driver jobs for one of several sources chosen by an
 * integer, with a HUD title, search and earnings icons. setDataSourceType configures the HUD,
 * registerNotifications subscribes to JobManager events, and refreshList resets paging before
 * fetchJosForCurrentDataSource asks JobManager for the next page. Each page is filtered for bids
 * and shared bookings by seat count, appended to jobsArray and handed to setDisplayedJobs, which
 * feeds the adapter, the empty-state view and listUpdatedCallback. The adapter's onLastItemLoaded
 * hook pulls further pages while any remain. setDataSourceType must run before
 * registerNotifications and refreshList, because both branch on the source value.
 */
package driver.insoftdev.androiddriver.userInterface.jobs.list

import android.app.DatePickerDialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import driver.insoftdev.androiddriver.R
import driver.insoftdev.androiddriver.databinding.JobListLayoutBinding
import driver.insoftdev.androiddriver.managers.ColorManager
import driver.insoftdev.androiddriver.managers.GlobalNotifier
import driver.insoftdev.androiddriver.managers.Localization
import driver.insoftdev.androiddriver.managers.account.AccountManager
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings
import driver.insoftdev.androiddriver.managers.jobManagers.JobManager
import driver.insoftdev.androiddriver.managers.notification.NotificationCenter
import driver.insoftdev.androiddriver.managers.notification.NotificationObserver
import driver.insoftdev.androiddriver.model.booking.Booking_Obj
import driver.insoftdev.androiddriver.model.booking.CarType
import driver.insoftdev.androiddriver.model.booking.Job
import driver.insoftdev.androiddriver.serverQuery.SQGetBookings
import driver.insoftdev.androiddriver.serverQuery.base.SQError
import driver.insoftdev.androiddriver.serverQuery.base.SQResult
import driver.insoftdev.androiddriver.userInterface.custom.HudViewIcon
import driver.insoftdev.androiddriver.userInterface.dialogs.simple.SimpleListDialog
import driver.insoftdev.androiddriver.userInterface.dialogs.simple.SimpleMessageDialog
import driver.insoftdev.androiddriver.userInterface.dialogs.simple.SimpleMultiInputDialog
import driver.insoftdev.androiddriver.userInterface.dialogs.simple.SimpleProgressDialog
import driver.insoftdev.androiddriver.userInterface.earnings.EarningsListDialogFragment
import driver.insoftdev.androiddriver.userInterface.jobs.single.JobDialogFragment
import driver.insoftdev.androiddriver.userInterface.jobs.single.NoDataView
import driver.insoftdev.androiddriver.userInterface.legacy.views.HudView
import driver.insoftdev.androiddriver.userInterface.taximeter.LiveJobDialogFragment
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

/**
 * Custom LinearLayout that inflates its own layout and keeps the list's paging state in plain
 * fields shared by UI callbacks and JobManager callbacks.
 */
class JobListView : LinearLayout {

    /**
     * View binding for the inflated layout; assigned in initUI during construction, so every later
     * method can use it.
     */
    lateinit var self: JobListLayoutBinding

    // properties
    private var dataSourceType = 0

    /**
     * Called by setDisplayedJobs with the whole displayed list and SQError.NoErr each time,
     * including for empty lists and search results.
     */
    var listUpdatedCallback: JobManager.JobsCallback? = null

    /**
     * Holds the subscriptions made by registerNotifications; passing false there drops all of them
     * at once.
     */
    internal var notificationObserver = NotificationObserver()

    // data for list view
    private var jobsArray = ArrayList<Job>()
    lateinit var listView: ListView
    lateinit var adapter: JobListAdapter
    lateinit var hudView: HudView

    /**
     * Guard that lets only one page fetch run at a time; set when a fetch starts and cleared at
     * the end of its callback or by the allocated-jobs notification.
     */
    private var requestInProgress = false
    /**
     * Number of the last loaded page, 0 before any load; the next fetch always requests
     * currentPage + 1.
     */
    private var currentPage = 0
    private var maxPages = 0
    /**
     * Time of the last accepted pull-to-refresh; it starts at construction, so a pull within the
     * first minute only stops the spinner.
     */
    private var lastRefreshRequest = Date()
    /**
     * Non-null while the new-booking prompt is on screen, so repeated notifications don't stack
     * several dialogs.
     */
    private var newJobDialog: SimpleMessageDialog? = null
    /**
     * Empty-state view, created on demand by showNoJobsView and dropped by removeNoJobsView; null
     * whenever it isn't shown.
     */
    private var noJobsView: NoDataView? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * The shorter constructors delegate here, so initUI runs once per instance whichever
     * constructor is used.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initUI()
    }

    fun initUI() {
        // Inflates with the default activity's inflater rather than this view's context, attaching
        // the layout to this view.
        self = JobListLayoutBinding.inflate(AppSettings.getDefaultActivity().layoutInflater, this, true)

        // set any visual configuration here
        self.root.setBackgroundColor(ColorManager.backgroundColor)
        self.topContainer.setBackgroundColor(ColorManager.subviewsColor)

        listView = self.listViewJobs
        hudView = self.hud

        listView.setBackgroundColor(Color.TRANSPARENT)
        listView.setDivider(ColorDrawable(Color.TRANSPARENT))
        listView.setDividerHeight(0)

        // The list is disabled while displayJob runs; a position at or past the end of jobsArray
        // opens nothing.
        listView.setOnItemClickListener { adapterView, view, position, id ->
            listView.isEnabled = false
            if (position < jobsArray.size) {
                displayJob(jobsArray[position])
            }
            listView.isEnabled = true
        }

        // updateData and onLastItemLoaded on this adapter are the only hooks the view drives for
        // showing rows and paging.
        adapter = SimpleJobListAdapter(context)
        listView.adapter = adapter

        // set up refresh layout
        self.jobListRefreshLayout.setOnRefreshListener {
            val currentTime = Date()
            val difference = currentTime.time - lastRefreshRequest.time
            // Throttle: a pull 45 s after the last accepted one gives 45000 ≤ 60000, so only the
            // spinner stops; at 61 s the list reloads and the timestamp resets.
            if (difference > 60 * 1000) {
                lastRefreshRequest = Date()
                refreshList()
            } else {
                stopLoading()
            }
        }
    }

    /**
     * Rebuilds the HUD from scratch on each call, so switching sources never leaves old icons
     * behind.
     */
    fun setDataSourceType(dataSource: Int) {
        dataSourceType = dataSource
        hudView.removeAllItems()

        // Search is offered only for allocated jobs and history, the two sources for which the
        // search methods build a status filter.
        if (dataSourceType == 0 || dataSourceType == 1) {
            var searchIcon = HudViewIcon.create(R.string.fa_search_solid, 2)
            hudView.addViewWithCallback(searchIcon, HudView.POSITION_RIGHT, {
                actionSearchForJob()
            })
        }

        if (dataSourceType == 1) {
            var earningsIcon = HudViewIcon.create(R.string.fa_coins_solid, 2)
            hudView.addViewWithCallback(earningsIcon, HudView.POSITION_RIGHT, {
                displayEarnings()
            })
        }

        // Sources without a matching branch pass a null title to the HUD.
        var hudTitle: String? = null
        if (dataSourceType == 0) {
            hudTitle = Localization.capitalizeEachWord(R.string.ui_allocated_jobs)
        } else if (dataSourceType == 4) {
            hudTitle = Localization.capitalizeEachWord(R.string.shared_bookings)
        } else if (dataSourceType == 3) {
            hudTitle = Localization.capitalizeEachWord(R.string.bid_list)
        } else if (dataSourceType == 1) {
            hudTitle = Localization.capitalizeEachWord(R.string.ui_job_history)
        }

        hudView.setTitle(hudTitle)
    }

    /**
     * Call with true after setDataSourceType; history (1) registers nothing, so it refreshes only
     * by pull or paging.
     */
    fun registerNotifications(register: Boolean) {
        if (register) {
            if (dataSourceType == 0) {
                // allocated jobs
                notificationObserver.registerNotification(NotificationCenter.CSJobManagerAllocatedJobsUpdated) {
                    val allocatedJobs = JobManager.getInstance().allocatedJobs
                    // pages already loaded, 20 jobs per page
                    currentPage = Math.ceil(allocatedJobs.size * 1.0 / 20).toInt()
                    maxPages = currentPage + 1
                    // The manager's full allocated list replaces what is shown, so the fetch guard
                    // is cleared to let later page loads run.
                    requestInProgress = false
                    setDisplayedJobs(allocatedJobs)
                }
            } else if (dataSourceType == 3 || dataSourceType == 4) {
                // Bids and shared bookings listen for different notification names but show the
                // same reload prompt.
                var newBookingNotif: String
                if (dataSourceType == 3) {
                    newBookingNotif = NotificationCenter.CSJobManagerNewBid
                } else {
                    newBookingNotif = NotificationCenter.CSNotificationJobManagerNewSharedBooking
                }

                notificationObserver.registerNotification(newBookingNotif) {
                    // While a prompt is showing, further new-booking notifications are ignored.
                    if (newJobDialog == null) {
                        newJobDialog = SimpleMessageDialog()
                        newJobDialog?.show(Localization.capitalizedSentence(R.string.new_booking),
                            Localization.capitalizedSentence(R.string.list_updated_reload_question),
                            Localization.capitalizedSentence(R.string.yes),
                            Localization.capitalizedSentence(R.string.later)) {
                            if (it) {
                                refreshList()
                            }

                            // Cleared on either answer so the next notification can prompt again.
                            newJobDialog = null
                        }
                    }
                }

                // updated jobs
                var reloadNotification: String
                if (dataSourceType == 3) {
                    reloadNotification = NotificationCenter.CSJobManagerReloadBids
                } else {
                    reloadNotification = NotificationCenter.CSJobManagerSharedBookingUpdate
                }

                // Update notifications reload straight away without asking the driver.
                notificationObserver.registerNotification(reloadNotification) {
                    refreshList()
                }
            }
        } else {
            notificationObserver.unregisterNotifications()
        }
    }

    /**
     * Replaces rather than appends: callers pass the full list to show. A null or empty list
     * resets currentPage to 0 and shows the empty-state view.
     */
    fun setDisplayedJobs(jobs: List<Job>?) {
        stopLoading()

        if (jobs == null || jobs.isEmpty()) {
            currentPage = 0
            jobsArray = ArrayList()
            adapter.updateData(jobsArray)
            showNoJobsView()
        } else {
            jobsArray = ArrayList(jobs)
            adapter.updateData(jobsArray)
            removeNoJobsView()
        }

        // Fires with NoErr even when the list is empty, since errors never reach this method.
        listUpdatedCallback?.onComplete(jobsArray, SQError.NoErr)
    }

    /**
     * Opens the single-job dialog; used by row taps and by searches that find one booking.
     */
    fun displayJob(job: Job) {
        var jobDialog = JobDialogFragment()
        jobDialog.job = job
        jobDialog.show()
    }

    /**
     * Wraps the booking in a LiveJobDialogFragment and shows it.
     */
    private fun requestTaximeter(booking: Booking_Obj?) {
        var taximeterDialog = LiveJobDialogFragment(booking)
        taximeterDialog.show()
    }

    /**
     * Loads page currentPage + 1 for the current source and appends it to jobsArray; returns at
     * once while a fetch is in flight, so scroll-triggered and refresh calls don't overlap.
     */
    private fun fetchJosForCurrentDataSource() {
        if (requestInProgress) {
            return
        }

        requestInProgress = true
        showLoading()
        val closeLoading = {
            stopLoading()
        }

        val managerCallback = object : JobManager.JobsPagingCallback {
            override fun onComplete(
                jobs: List<Job>,
                totalPages: Int,
                currentPage: Int,
                status: String?
            ) {
                // The spinner is stopped before the status check, so it also clears on errors.
                closeLoading()

                // NoConnectionError is handled like success because data still arrives, followed
                // by the cache notice below.
                if (status == SQError.NoErr || status == SQError.NoConnectionError) {
                    // Page 1 means a fresh load, so the old rows are dropped instead of being
                    // appended to.
                    if (currentPage == 1) {
                        jobsArray = ArrayList()
                    }

                    // Bids and shared bookings are filtered by the seat capacity of the driver's
                    // car; entries that aren't Booking_Obj are dropped in these modes.
                    if (dataSourceType == 3 || dataSourceType == 4) {
                        // A missing seat count counts as 0, so only bookings whose own seat and
                        // passenger counts are 0 or missing pass the checks.
                        val driveSeats: Int =
                            AccountManager.getInstance().driver_2.carType.seats_number ?: 0

                        for (j in jobs) {
                            if (j is Booking_Obj) {
                                if (dataSourceType == 4) {
                                    val seats: Int = j.ShareDetails.car_seats_number ?: 0
                                    val shareSeats: Int = j.Booking.passengers_number ?: 0

                                    // Example: driver car 4 seats, booking car_seats_number 4 and
                                    // passengers 2 is kept; car_seats_number 6 is dropped.
                                    if (driveSeats >= shareSeats && driveSeats >= seats) {
                                        jobsArray.add(j)
                                    }
                                } else if (dataSourceType == 3) {
                                    // A bid is kept when the driver's car has at least as many
                                    // seats as the bid's car type; an unknown car type gives 0 and
                                    // always passes.
                                    val carTypeID = j.Booking.id_car_type
                                    val bidCarType: CarType? =
                                        AccountManager.getInstance().getCarType(carTypeID)
                                    val bidSeats: Int = bidCarType?.seats_number ?: 0
                                    if (driveSeats >= bidSeats) {
                                        jobsArray.add(j)
                                    }
                                }
                            }
                        }
                    } else {
                        jobsArray.addAll(jobs)
                    }

                    // Qualified because the callback parameter currentPage shadows the field.
                    this@JobListView.currentPage = currentPage
                    setDisplayedJobs(jobsArray)

                    // Example: page 2 of 5 sets the hook so reaching the last row fetches page 3;
                    // page 5 of 5 clears it.
                    if (this@JobListView.currentPage < totalPages) {
                        // allow for loading
                        adapter.onLastItemLoaded = SQResult {
                            fetchJosForCurrentDataSource()
                        }
                    } else {
                        // don't allow for loading
                        adapter.onLastItemLoaded = null
                    }

                    if (status == SQError.NoConnectionError) {
                        // show cache warning
                        GlobalNotifier.displayCacheNotice()
                    }
                } else {
                    // On other statuses the rows and the page counter stay as they were.
                    GlobalNotifier.displayWarningMessage(status)
                }

                // Cleared on every outcome, so the next scroll or refresh can fetch again.
                requestInProgress = false
            }
        }

        showLoading()

        // History, shared and bid fetches take lambdas that are adapted into managerCallback with
        // a list copy; the allocated fetch takes the callback directly.
        if (dataSourceType == 1) {
            JobManager.getInstance()
                .fetchDoneJobs(currentPage + 1) { doneJobs, totalPages, currentPage, status ->
                    managerCallback.onComplete(ArrayList(doneJobs), totalPages, currentPage, status)
                }
        } else if (dataSourceType == 4) {
            JobManager.getInstance()
                .fetchSharedJobs(currentPage + 1) { sharedJobs, totalPages, currentPage, status ->
                    managerCallback.onComplete(
                        ArrayList(sharedJobs),
                        totalPages,
                        currentPage,
                        status
                    )
                }
        } else if (dataSourceType == 3) {
            JobManager.getInstance()
                .fetchBidJobs(currentPage + 1) { bidJobs, totalPages, currentPage, status ->
                    managerCallback.onComplete(ArrayList(bidJobs), totalPages, currentPage, status)
                }
        } else if (dataSourceType == 0) {
            JobManager.getInstance().fetchAllocatedJobs(currentPage + 1, managerCallback)
        }
    }

    /**
     * History and shared caches are reset in JobManager first; bids and allocated jobs keep
     * theirs. Page 0 makes the fetch request page 1, which the callback treats as a fresh list; if
     * a fetch is in flight the counter resets but no new request starts.
     */
    fun refreshList() {
        if (dataSourceType == 1) {
            JobManager.getInstance().resetDoneJobs()
        } else if (dataSourceType == 4) {
            JobManager.getInstance().resetSharedJobs()
        }

        currentPage = 0
        maxPages = 0
        fetchJosForCurrentDataSource()
    }

    /**
     * Opens the earnings list dialog; reachable from the history HUD icon.
     */
    private fun displayEarnings() {
        var earningsDialogFragment = EarningsListDialogFragment()
        earningsDialogFragment.show()
    }

    /**
     * The chosen option is matched by its localized label text to pick the search mode.
     */
    private fun actionSearchForJob() {
        val pickupDate = Localization.capitalizeEachWord(R.string.pickup_date)
        val referenceID = Localization.capitalizeEachWord(R.string.reference_id)

        val options = ArrayList<String>()
        options.add(pickupDate)
        options.add(referenceID)

        var list = SimpleListDialog()
        list.show(options) {
            var selectedOption = options[it]
            if (selectedOption.equals(pickupDate)) {
                searchByPickupDate()
            } else if (selectedOption.equals(referenceID)) {
                searchByID()
            }
        }
    }

    /**
     * A single match opens directly; any other count replaces the list, and zero results show the
     * empty-state view.
     */
    private fun searchByPickupDate() {
        var customDatePicker: DatePickerDialog
        var datePickerListener =
            DatePickerDialog.OnDateSetListener { datePicker, year, month, dayOfMonth ->
                var calendar = Calendar.getInstance()
                // Hours, minutes and seconds are zeroed, but the milliseconds keep the value
                // Calendar.getInstance gave.
                calendar.set(year, month, dayOfMonth, 0, 0, 0)
                var dateValue = calendar.getTime()

                // Sources other than 0 and 1 send an empty status list; the search icon exists
                // only for those two.
                var statusToFetch = ArrayList<String>()
                if (dataSourceType == 1) {
                    statusToFetch.add("Done")
                    statusToFetch.add("Cancelled")
                } else if (dataSourceType == 0) {
                    statusToFetch.add("Allocated")
                    statusToFetch.add("Confirmed")
                    statusToFetch.add("DOW")
                    statusToFetch.add("DAP")
                    statusToFetch.add("POB")
                }

                // The request is sent only while the picker is still on screen.
                if (datePicker.isShown) {
                    // show the progress dialog
                    val progressDialog = SimpleProgressDialog()
                    progressDialog.show()

                    // perform the request
                    val bookingRequest = SQGetBookings(AppSettings.getDefaultContext())
                    bookingRequest.getBookings(
                        AccountManager.getInstance().driver_2.id_driver,
                        dateValue,
                        statusToFetch
                    ) {
                        progressDialog.close()

                        // perform actions on results
                        if (bookingRequest.errorString == SQError.NoErr) {
                            if (bookingRequest.bookings.size == 1) {
                                var anyBooking = bookingRequest.bookings[0]
                                displayJob(anyBooking)
                            } else {
                                // Paging hook cleared so scrolling doesn't append normal pages to
                                // the search results.
                                adapter.onLastItemLoaded = null
                                setDisplayedJobs(bookingRequest.bookings)
                            }
                        } else {
                            GlobalNotifier.displayWarningMessage(bookingRequest.errorString)
                        }
                    }
                }
            }

        // The picker opens on today's date in the device's calendar.
        var currentTime = Calendar.getInstance()
        customDatePicker = DatePickerDialog(
            AppSettings.getDefaultContext(),
            datePickerListener,
            currentTime.get(Calendar.YEAR),
            currentTime.get(Calendar.MONTH),
            currentTime.get(Calendar.DAY_OF_MONTH)
        )
        customDatePicker.show()
    }

    /**
     * Asks for a numeric reference ID and opens the first matching booking, without changing the
     * displayed list.
     */
    private fun searchByID() {
        val referenceString: String? = Localization.capitalizedSentence(R.string.search)
        var referenceIDDialog = SimpleMultiInputDialog(
            Localization.capitalizedSentence(R.string.search),
            Localization.capitalizedSentence(R.string.enter_reference_id),
            listOf(referenceString, Localization.capitalizedSentence(R.string.cancel)),
            listOf(Localization.capitalizedSentence(R.string.reference_id))
        )
        referenceIDDialog.setCancelable(true)
        // Button 0 is the first label, Search; the cancel button only closes the dialog.
        referenceIDDialog.show { button, inputFields ->
            if (button == 0) {
                var inputIntValue: Int? = null
                try {
                    // Non-numeric input such as "12a" or an empty field leaves null, which shows
                    // the invalid-value message.
                    inputIntValue = inputFields[0].toInt()
                } catch (e: Exception) {
                    // invalid int
                }

                if (inputIntValue == null) {
                    GlobalNotifier.displayUserMessage(Localization.capitalizedSentence(R.string.invalid_value))
                } else {
                    var statusToFetch = ArrayList<String>()
                    if (dataSourceType == 1) {
                        statusToFetch.add("Done")
                        statusToFetch.add("Cancelled")
                    } else if (dataSourceType == 0) {
                        statusToFetch.add("Allocated")
                        statusToFetch.add("Confirmed")
                        statusToFetch.add("DOW")
                        statusToFetch.add("DAP")
                        statusToFetch.add("POB")
                    }

                    // show the progress dialog
                    val progressDialog = SimpleProgressDialog()
                    progressDialog.show()

                    // perform the request
                    val bookingRequest = SQGetBookings(AppSettings.getDefaultContext())
                    bookingRequest.getBookings(
                        AccountManager.getInstance().driver_2.id_driver,
                        listOf(inputIntValue),
                        statusToFetch
                    ) {
                        progressDialog.close()

                        // perform actions on results
                        if (bookingRequest.bookings != null && bookingRequest.bookings.size > 0) {
                            var anyBooking = bookingRequest.bookings[0]
                            displayJob(anyBooking)
                        } else {
                            GlobalNotifier.displayWarningMessage(
                                Localization.capitalizedSentence(
                                    R.string.no_data_to_display
                                )
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Does nothing if the view already exists; otherwise it is added once, centred in
     * contentContainer.
     */
    private fun showNoJobsView() {
        if (noJobsView == null) {
            noJobsView = NoDataView(AppSettings.getDefaultContext())

            var noJobsRelativeConstraints = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
            noJobsRelativeConstraints.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)

            self.contentContainer.addView(noJobsView, noJobsRelativeConstraints)
            noJobsView?.setText(
                Localization.capitalizedSentence(R.string.stay_logged_in)
                        + "\n"
                        + Localization.capitalizedSentence(R.string.dispatcher_will_send_job)
            )
        }
    }

    /**
     * Nulled after removal so the next showNoJobsView builds a fresh view.
     */
    private fun removeNoJobsView() {
        if (noJobsView != null) {
            self.contentContainer.removeView(noJobsView)
            noJobsView = null
        }
    }

    /**
     * The pull-to-refresh spinner doubles as the loading indicator for every fetch.
     */
    private fun showLoading() {
        self.jobListRefreshLayout.setRefreshing(true)
    }

    private fun stopLoading() {
        self.jobListRefreshLayout.setRefreshing(false)
    }
}
