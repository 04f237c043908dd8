/*
 * Runs the driver's main screen. On creation it either restores a stored session or hands off to
 * LoginActivity. It then builds a drawer holding the main view and a side menu, and registers
 * notification handlers that refresh labels or trigger logout. On start it binds
 * ApplicationService; once connected, the service is published through
 * ApplicationService.sharedInstance and the socket and location tracking start, so code using
 * sharedInstance depends on that binding. Menu entries, header taps and notification intents
 * mostly open dialog fragments, often after an AccountManager or JobManager callback, and every
 * logout path ends in finishLogout.
 */
package driver.insoftdev.androiddriver.userInterface.activities

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.IBinder
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.drawerlayout.widget.DrawerLayout

import com.google.gson.Gson

import driver.insoftdev.androiddriver.Devices
import driver.insoftdev.androiddriver.R
import driver.insoftdev.androiddriver.Utilities
import driver.insoftdev.androiddriver.databinding.ActivitySimpleMainBinding
import driver.insoftdev.androiddriver.databinding.MainMenuLayoutBinding
import driver.insoftdev.androiddriver.interfaces.BookingCallback
import driver.insoftdev.androiddriver.managers.ColorManager
import driver.insoftdev.androiddriver.managers.BluetoothManager
import driver.insoftdev.androiddriver.managers.FilePicker
import driver.insoftdev.androiddriver.managers.GlobalNotifier
import driver.insoftdev.androiddriver.managers.Localization
import driver.insoftdev.androiddriver.managers.SMTextToSpeech
import driver.insoftdev.androiddriver.managers.WakeLockManager
import driver.insoftdev.androiddriver.managers.account.AccountManager
import driver.insoftdev.androiddriver.managers.account.LogoutReason
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings
import driver.insoftdev.androiddriver.managers.jobManagers.GPSManager
import driver.insoftdev.androiddriver.managers.jobManagers.JobManager
import driver.insoftdev.androiddriver.managers.jobManagers.LocalJobManager
import driver.insoftdev.androiddriver.managers.jobManagers.codeScanner.CodeScanner
import driver.insoftdev.androiddriver.managers.notification.NotificationCenter
import driver.insoftdev.androiddriver.managers.notification.NotificationObserver
import driver.insoftdev.androiddriver.managers.notification.ReminderManager
import driver.insoftdev.androiddriver.managers.notification.SNotificationManager
import driver.insoftdev.androiddriver.managers.notification.chat.Message
import driver.insoftdev.androiddriver.managers.payment.PaymentManager
import driver.insoftdev.androiddriver.managers.service.ApplicationService
import driver.insoftdev.androiddriver.managers.service.SpecialPermissionManager
import driver.insoftdev.androiddriver.managers.storage.DefaultsManager
import driver.insoftdev.androiddriver.model.Driver
import driver.insoftdev.androiddriver.model.booking.Booking_Obj
import driver.insoftdev.androiddriver.serverQuery.base.SQError
import driver.insoftdev.androiddriver.userInterface.ViewUtils
import driver.insoftdev.androiddriver.userInterface.base.BaseActivity
import driver.insoftdev.androiddriver.userInterface.chat.ChatConversationDialogFragment
import driver.insoftdev.androiddriver.userInterface.dialogs.simple.SimpleListDialog
import driver.insoftdev.androiddriver.userInterface.dialogs.simple.SimpleMessageDialog
import driver.insoftdev.androiddriver.userInterface.jobs.list.JobListDialogFragment
import driver.insoftdev.androiddriver.userInterface.jobs.list.JobOffersDialogFragment
import driver.insoftdev.androiddriver.userInterface.jobs.single.JobDialogFragment
import driver.insoftdev.androiddriver.userInterface.plotZones.PlotZonesDialogFragment
import driver.insoftdev.androiddriver.userInterface.profile.ProfileDialogFragment
import driver.insoftdev.androiddriver.userInterface.profile.RequestLogDialogFragment
import driver.insoftdev.androiddriver.userInterface.profile.ReviewListDialogFragment
import driver.insoftdev.androiddriver.userInterface.profile.SettingsDialogFragment
import driver.insoftdev.androiddriver.userInterface.profile.SocketLogDialogFragment
import driver.insoftdev.androiddriver.userInterface.profile.documents.DefectReportDialogFragment
import driver.insoftdev.androiddriver.userInterface.profile.documents.DocumentsDialogFragment
import driver.insoftdev.androiddriver.userInterface.taximeter.LiveJobDialogFragment

import io.card.payment.CreditCard

import java.util.Arrays
import java.util.concurrent.atomic.AtomicReference

import org.json.JSONObject

class MainActivity : BaseActivity() {
    /**
     * Assigned only in initUI. It stays null when initUI returns early for a logged-out account,
     * which is why every access goes through a safe call.
     */
    var self: ActivitySimpleMainBinding? = null
    /**
     * Assigned only in initUI, so initMainMenu and any drawer toggling must run after it; reading
     * it earlier throws for an uninitialized lateinit property.
     */
    private lateinit var menuDrawer: DrawerLayout
    /**
     * Also assigned only in initUI. updateUI, updateColors and loadDriverPicture read it without a
     * null check, so they rely on initUI having run first.
     */
    private lateinit var mainMenuView: MainMenuLayoutBinding
    /**
     * Non-null once startOBD has registered the live-value receiver. Later OBD starts use it to
     * skip showing the panel and registering a second receiver.
     */
    private var obdReceiver: BroadcastReceiver? = null
    /**
     * Collects the handlers added in registerNotifications; onDestroy unregisters them all at
     * once.
     */
    val notificationObserver = NotificationObserver()
    /**
     * True only when onCreate had to restore the session from storage instead of finding the
     * account already logged in; initUI passes it to validateLoginRequirements.
     */
    internal var cachedSession = false
    /**
     * Set when the connection completes and cleared when it is lost. It keeps bindService from
     * binding twice and tells stopApplicationService whether there is anything to unbind.
     */
    internal var serviceIsBound = false

    private val serviceConnection = object : ServiceConnection {
        // The cast needs the binder to be ApplicationService.LocalBinder, i.e. a bind to the
        // service in this same process. sharedInstance is set before startGPSSubService runs,
        // because that method reaches the service only through sharedInstance?. and would silently
        // do nothing otherwise.
        override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {
            val binder = iBinder as ApplicationService.LocalBinder
            ApplicationService.sharedInstance = binder.service
            serviceIsBound = true
            SNotificationManager.getInstance().initSocketIO()
            // Without location permission, only the socket is started; a later GPS-state
            // notification can start location tracking through startGPSSubService.
            if (Utilities.isLocationPermissionGranted(AppSettings.getDefaultContext()))
                startGPSSubService()
        }

        override fun onServiceDisconnected(componentName: ComponentName) {
            // Only the flag is cleared here; ApplicationService.sharedInstance keeps whatever
            // value it had until stopApplicationService resets it.
            serviceIsBound = false
        }
    }

    /**
     * Called from every onStart. The flag check skips a second bind while already bound, and
     * BIND_AUTO_CREATE creates the service if it is not running.
     */
    private fun bindService() {
        if (!serviceIsBound) {
            val intent = Intent(this, ApplicationService::class.java)
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
        }
    }


    /**
     * Starts location tracking on the bound service, returning early without location permission.
     */
    private fun startGPSSubService() {
        if (!Utilities.isLocationPermissionGranted(AppSettings.getDefaultContext())) return
        val wifi = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // With Wi-Fi off, the driver gets a dialog whose confirm button turns Wi-Fi on. Location
        // tracking below starts straight away and does not wait for the answer.
        if (!wifi.isWifiEnabled) {
            val context = this
            GlobalNotifier.displayDialog(Localization.capitalizedSentence(R.string.wifi_disabled), Localization.capitalizedSentence(R.string.better_accuracy_wifi), Localization.capitalizedSentence(R.string.enable), Localization.capitalizedSentence(R.string.cancel), { Utilities.toggleWiFi(true, context) }, null, this)
        }
        ApplicationService.sharedInstance?.startLocationManger()
    }

    /**
     * Shuts down text-to-speech, unbinds the service and clears the shared service reference. It
     * runs from onDestroy and from the logout handler, so it can be reached twice. Any exception
     * from unbinding is swallowed.
     */
    fun stopApplicationService() {
        SMTextToSpeech.shutdown()
        if (serviceIsBound)
            try {
                unbindService(serviceConnection)
            } catch (ignored: Exception) {
            }
        // Cleared even when unbinding failed. Later sharedInstance?. calls become no-ops, while
        // the non-null uses in startOBD and showCarStatus need the service bound again.
        ApplicationService.sharedInstance = null

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // AppSettings is initialised before anything below reads settings, the default context or
        // the default activity.
        super.onCreate(savedInstanceState)

        AppSettings.initSettings(this)
        AppSettings.initForegroundManager(application)
        WakeLockManager.getInstance().initComponents()
        // An account already logged in skips restoration. Otherwise the session stored under this
        // key is loaded, and failure resets GPS state and leaves for the login screen before any
        // UI is built.
        if (!AccountManager.getInstance().isLogged) {
            if (!AccountManager.loadApplicationSession("CSLoginSessionCurrent", this)) {
                GPSManager.getInstance().onLogout()
                showLoginActivity()
                return
            }
            // After a successful restore each manager gets its onLogin in this order, and
            // cachedSession records that the session came from storage.
            AccountManager.getInstance().onLogin()
            JobManager.getInstance().onLogin()
            LocalJobManager.getInstance().onLogin()
            SNotificationManager.getInstance().onLogin()
            ReminderManager.getInstance().onLogin()
            cachedSession = true
        }
        initUI()
        // With a null callback, the outcome of this request only reaches SpecialPermissionManager
        // through onActivityResult.
        SpecialPermissionManager.instance.requestOverlayPermission(null)
        // Handles the intent that launched the activity, such as a tap on a notification. Intents
        // arriving while it is running go through onNewIntent.
        processIntent(intent)
        showNotificationPermissionRationale()
    }

    /**
     * CLEAR_TOP together with finish() means this activity does not stay under the login screen in
     * the back stack.
     */
    private fun showLoginActivity() {
        val intent = Intent(this, LoginActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
        startActivity(intent)
        finish()
    }

    override fun onStart() {
        super.onStart()
        // Binding happens on every start. The ServiceConnection callback, not this call, sets
        // serviceIsBound and sharedInstance.
        bindService()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        // The service is stopped and the wake lock released first. Unregistering the handlers
        // afterwards keeps account and GPS notifications from reaching this destroyed activity.
        // Passing false to the job view turns off its own notifications.
        stopApplicationService()
        WakeLockManager.getInstance().release()
        notificationObserver.unregisterNotifications()
        self?.dynamicJobView?.registerNotifications(false)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Refreshes labels and images without forcing an online image load.
        updateUI()
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Builds the whole screen. A logged-out account goes straight to finishLogout. Otherwise a
     * DrawerLayout is created in code: the main binding is added first as the content, and the
     * menu is added second with START gravity and the width returned by getDPFromPixels(250). The
     * layouts are inflated with the inflater of AppSettings' default activity.
     */
    fun initUI() {
        if (!AccountManager.getInstance().isLogged) {
            finishLogout()
            return
        }
        menuDrawer = DrawerLayout(this)
        mainMenuView = MainMenuLayoutBinding.inflate(AppSettings.getDefaultActivity().layoutInflater)
        self = ActivitySimpleMainBinding.inflate(AppSettings.getDefaultActivity().layoutInflater)

        val mainMenuParams = DrawerLayout.LayoutParams(Utilities.getDPFromPixels(250), DrawerLayout.LayoutParams.MATCH_PARENT)
        mainMenuParams.gravity = Gravity.START
        menuDrawer.addView(self?.root)
        menuDrawer.addView(mainMenuView.root, mainMenuParams)
        setContentView(menuDrawer)
        // Keeps the display on for as long as this window is shown.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        registerNotifications()

        // The bar only displays the rating; taps on the surrounding ratingsContainer open the
        // review list.
        self?.ratingBar?.isIndicator = true

        // Bundled avatar placeholder, which updateUI's loadDriverPicture can replace with the
        // driver's picture.
        val driverPicture = BitmapFactory.decodeResource(resources, R.drawable.default_avatar)
        if (driverPicture != null)
            mainMenuView.driverImage.setImageBitmap(driverPicture)

        updateAddressLabel()

        // Shared with the header callback; briefly cleared while the session details toggle
        val canAnimate = AtomicReference<Boolean?>(true)

        // The header callback and the car label listener share the same flag object, so a toggle
        // from either side is seen by the other.
        self?.dynamicJobView?.showTopHeader = SessionDetailsVisibilityUpdater(canAnimate, this)
        // A tap opens the details container when it is not visible (GONE or INVISIBLE) and closes
        // it when it is visible.
        self?.carDetailsLabel?.setOnClickListener {
            showContainer(canAnimate, self?.sessionDetailsContainer?.getVisibility() != View.VISIBLE)
        }

        // The login message is shown only when the setting is enabled and the text is not empty.
        if (AppSettings.getInstance().CSLoginMessageEnabled && AppSettings.getInstance().CSLoginMessage != "")
            GlobalNotifier.displayUserMessage(AppSettings.getInstance().CSLoginMessage)

        SNotificationManager.getInstance().handleRemoteNotifications()

        initMainMenu()

        // Reloading the logo is asked for first, then forced online.
        self?.companyLogoImage?.setOnClickListener{ view -> GlobalNotifier.displayDialog("Load Picture", "Do you want to reload the company logo?", "Ok", "Cancel", {
            loadCompanyLogo(true) }, null) }

        // Loading the profile picture is asked for first, then forced online.
        mainMenuView.driverImage.setOnClickListener{ view -> GlobalNotifier.displayDialog("Load Picture", "Do you want to load your profile picture?\nLarger images will may slow older devices and increase your data provider costs.", "Ok", "Cancel", {
            loadDriverPicture(true) }, null) }

        // The scan button appears when either the phone or the external scanner is enabled. A scan
        // that succeeds or is cancelled shows nothing; any other error is shown as a warning.
        // INVISIBLE, unlike GONE, keeps the button's space in the bar.
        if (AppSettings.getInstance().CSEnablePhoneScanner || AppSettings.getInstance().CSEnableExternalScanner) {
            self?.rightTobBarButton?.setVisibility(View.VISIBLE)
            self?.rightTobBarButton?.setOnClickListener { view ->
                showLoadingAnimation()
                CodeScanner().scanCode { errMessage ->
                    stopLoadingAnimation()
                    if (errMessage != SQError.NoErr && errMessage != SQError.CanceledError) {
                        GlobalNotifier.displayWarningMessage(errMessage)
                    }
                }
            }
        } else {
            self?.rightTobBarButton?.setVisibility(View.INVISIBLE)
        }

        self?.gpsContainer?.setOnClickListener{ view -> onShowPlotZonesClick() }
        self?.ratingsContainer?.setOnClickListener{ view -> showRatings() }
        updateColors()

        // A null reason means the login requirements are met and only the account documents are
        // checked. Otherwise logout starts with that reason, and the loading animation stays up
        // until finishLogout stops it.
        validateLoginRequirements(cachedSession) { reason ->
            if (reason == null) {
                AccountManager.getInstance().checkAccountDocuments()
            } else {
                showLoadingAnimation()
                AccountManager.getInstance().logoutWithReason(reason)
            }
        }
        // Pads the top bar and the drawer menu through ViewUtils so their content is not drawn
        // under the system bars.
        ViewUtils.applyTopPadding(self?.topContainer)
        ViewUtils.applyTopAndBottomPadding(mainMenuView.root)
    }

    /**
     * Shows or hides the session details and clears canAnimate for the next 100 ms.
     * CountDownTimer(100, 100) finishes once after 100 ms and its onTick does nothing. With two
     * toggles 50 ms apart, the first timer sets the flag back to true 50 ms after the second
     * toggle.
     */
    fun showContainer(canAnimate: AtomicReference<Boolean?>, open: Boolean) {
        if (open)
            self?.sessionDetailsContainer?.setVisibility(View.VISIBLE)
        else
            self?.sessionDetailsContainer?.setVisibility(View.GONE)

        canAnimate.set(false);
        object : CountDownTimer(100, 100) {
            override fun onTick(millisUntilFinished: Long) {

            }

            override fun onFinish() {
                canAnimate.set(true);
            }
        }.start()
    }

    /**
     * One entry in the side menu. The title is already localized, icon is a string resource
     * holding the glyph to draw, and callback runs when the entry is tapped.
     */
    class MainMenuItem(var title: String, var icon: Int, var callback: (()->Unit))

    /**
     * The order of menuItems is the on-screen order, and the click listener looks items up by that
     * position. Entries for private jobs and job offers are added only when their settings are on.
     */
    private fun initMainMenu() {
        val menuItems = ArrayList<MainMenuItem>()
        menuItems.add(MainMenuItem(Localization.capitalizeEachWord(R.string.ui_my_profile), R.string.fa_user_circle_solid) {showProfile()})
        menuItems.add(MainMenuItem(Localization.capitalizeEachWord(R.string.documents), R.string.fa_file_alt_solid) {showDocuments()})

        if (AppSettings.getInstance().CSEnableTaxiRegime)
            menuItems.add(MainMenuItem(Localization.capitalizeEachWord(R.string.private_jobs), R.string.fa_briefcase_solid) {
                // These checks run on every tap, not when the menu is built. An account that is
                // not active gets a notice first; an expired document date comes next and offers
                // to open the documents. Only when both checks pass does the job picker open.
                val expireDate = AccountManager.getInstance().hasExpiredDocuments()
                if (!AccountManager.getInstance().driver_2.status.equals(Driver.StatusActive)) {
                    SimpleMessageDialog().show(Localization.capitalizedSentence(R.string.feature_restricted), Localization.capitalizedSentence(R.string.account_pending_validation), Localization.capitalizedSentence(R.string.ok))
                } else if (expireDate != null) {
                    val message = Utilities.getExpireStringForDocument(expireDate, 4, Localization.capitalizedSentence(R.string.one_of_your_documents))
                    SimpleMessageDialog().show(Localization.capitalizedSentence(R.string.feature_restricted), message, Localization.capitalizedSentence(R.string.view), Localization.capitalizedSentence(R.string.cancel)) { viewDocuments ->
                        if (viewDocuments!!) {
                            DocumentsDialogFragment().show()
                        }
                    }
                } else {
                    showPrivateJobs()
                }
            })

        /**
         * Shown when either bidding or shared bookings are enabled.
         */
        if (AppSettings.getInstance().CSBidEnabled || AppSettings.getInstance().CSBookingsSharedEnabled)
            menuItems.add(MainMenuItem(Localization.capitalizeEachWord(R.string.job_offers), R.string.fa_search_dollar_solid) {showJobOfferts()})

        menuItems.add(MainMenuItem(Localization.capitalizeEachWord(R.string.ui_job_history), R.string.fa_backward_solid) {showJobHistory()})
        menuItems.add(MainMenuItem(Localization.capitalizeEachWord(R.string.ui_settings), R.string.fa_cogs_solid) {showSettings()})
        /**
         * Unlike the other entries, this one is given an existing function value instead of a
         * lambda.
         */
        menuItems.add(MainMenuItem(Localization.capitalizeEachWord(R.string.SOS), R.string.fa_exclamation_triangle_solid, SOSMenuAction))

        menuItems.add(MainMenuItem(Localization.capitalizeEachWord(R.string.ui_other), R.string.fa_ellipsis_h_solid) {showOtherOptions()})
        menuItems.add(MainMenuItem(Localization.capitalizeEachWord(R.string.ui_logout), R.string.fa_sign_out_alt_solid) {logout()})

        /**
         * With no toolbar, the toggle draws no icon. It is attached as a drawer listener and
         * synced, and the left top-bar button opens and closes the drawer instead.
         */
        val drawerToggle = ActionBarDrawerToggle(
                this,                 // Host activity
                menuDrawer,         // DrawerLayout object
                null,
                R.string.save,
                R.string.save
        )
        menuDrawer.addDrawerListener(drawerToggle)


        drawerToggle.syncState()

        mainMenuView.menuListView.setAdapter(MainMenuAdapter(menuItems, this))
        /**
         * The position indexes menuItems directly, so the adapter has to show the list unchanged
         * and in order. The drawer closes after the item's callback has run.
         */
        mainMenuView.menuListView.setOnItemClickListener { parent, view, position, id ->
            val menuItem = menuItems[position]
            menuItem.callback()
            menuDrawer.closeDrawer(Gravity.START)
        }

        self?.leftTopBarButton?.setOnClickListener { view ->
            if (menuDrawer.isDrawerOpen(Gravity.START)) {
                menuDrawer.closeDrawer(Gravity.START)
            } else {
                menuDrawer.openDrawer(Gravity.START)
            }
        }
    }

    /**
     * Nothing happens before a driver is loaded. refresh is passed as forceOnline to both image
     * loads: the profile-updated notification passes true, onResume the default false.
     */
    private fun updateUI(refresh: Boolean = false) {
        if (AccountManager.getInstance().driver_2 == null) {
            return
        }
        updateCarLabel()
        // Shown as first name, last name and tag separated by spaces.
        mainMenuView.driverNameLabel.setText(String.format("%s %s %s", AccountManager.getInstance().driver_2.first_name, AccountManager.getInstance().driver_2.last_name, AccountManager.getInstance().driver_2.tag))

        // Rating and reviews
        val count = AccountManager.getInstance().ratingContainer.count
        // The ratings row is hidden only when the count is exactly 0; a null count still shows it.
        // The bar gets half the average, so an average of 9 shows 4.5, and a missing average shows
        // 0. The singular label is used only when the count is 1.
        if (count == null || count != 0) {
            self?.ratingsContainer?.setVisibility(View.VISIBLE)
            self?.ratingBar?.setRating(AccountManager.getInstance().ratingContainer.average?.toFloat()?.div(2) ?: 0f)
            self?.ratingBarLabel?.setText(String.format("(%s %s)", AccountManager.getInstance().ratingContainer.count, Localization.getString(if (count == null || count != 1) R.string.reviews else R.string.review)))
        } else {
            self?.ratingsContainer?.setVisibility(View.GONE)
        }

        loadDriverPicture(refresh)
        loadCompanyLogo(refresh)
    }


    /**
     * Shows "model reg_number"; without a driver or a car the label keeps its previous text.
     */
    private fun updateCarLabel() {
        if (AccountManager.getInstance().driver_2 != null && AccountManager.getInstance().driver_2.car != null) {
            self?.carDetailsLabel?.setText(String.format("%s %s", AccountManager.getInstance().driver_2.car.model, AccountManager.getInstance().driver_2.car.reg_number))
        }
    }

    /**
     * Uses the last known device address, or the location-pending text when none exists yet. A
     * current zone is appended in parentheses, e.g. "12 High St (North)".
     */
    private fun updateAddressLabel() {
        var addressText = GPSManager.lastKnownDeviceAddress
            ?: Localization.capitalizedSentence(R.string.location_pending)

        if (AccountManager.getInstance().currentZone != null)
            addressText += " (" + AccountManager.getInstance().currentZone.name + ")"
        self?.addressLabel?.setText(addressText)
    }

    /**
     * Applies ColorManager's colours to the header, menu, labels and icons. It runs only from
     * initUI; afterwards the availability notification recolours just the LED.
     */
    private fun updateColors() {
        mainMenuView.menuHeaderContainer.setBackgroundColor(ColorManager.subviewsColor)
        self?.leftTopBarButton?.setIcon(R.string.fa_bars_solid, 25, ColorManager.controlsColor, 2)

        mainMenuView.root.setBackgroundColor(ColorManager.subviewsColor)
        mainMenuView.menuListView.setBackgroundColor(Color.TRANSPARENT)
        self?.ratingBarLabel?.setTextColor(ColorManager.textColor)

        self?.rightTobBarButton?.setIcon(R.string.fa_qrcode_solid, 25, ColorManager.controlsColor, 2)

        // The LED shows the available colour or the unavailable colour depending on
        // AccountManager's current availability.
        ColorManager.setColorForImageView(self?.availabilityLedImage, if (AccountManager.getInstance().isAvailable) ColorManager.availableColor else ColorManager.unavailableColor)

        self?.root?.setBackgroundColor(ColorManager.backgroundColor)
        self?.headerContainer?.setBackgroundColor(ColorManager.subviewsColor)
        self?.dynamicJobView?.self?.statusesLayout?.setBackgroundColor(ColorManager.backgroundColor)
        self?.topBar?.setBackgroundColor(ColorManager.subviewsColor)
        mainMenuView.driverNameLabel.setTextColor(ColorManager.textColor)
        self?.carDetailsLabel?.setTextColor(ColorManager.textColor)
        self?.addressLabel?.setTextColor(ColorManager.textColor)

        ColorManager.setColorForImageView(mainMenuView.insoftdevLogo, ColorManager.textColor)
        mainMenuView.insoftdevLabel.setTextColor(ColorManager.textColor)

        self?.ratingBar?.setBorderColor(ColorManager.labelsColor)
    }

    /**
     * Registers one handler per notification with the shared observer. The handlers recolour the
     * LED, finish logout, refresh the profile, react to GPS state, and update the car and address
     * labels.
     */
    private fun registerNotifications() {
        notificationObserver.registerNotification(NotificationCenter.CSNotificationAccountManagerAvailability) { ColorManager.setColorForImageView(self?.availabilityLedImage, if (AccountManager.getInstance().isAvailable) ColorManager.availableColor else ColorManager.unavailableColor) }
        // The service is stopped before the screen is left. A "message" extra, when present, is
        // passed on to LoginActivity as the logout reason.
        notificationObserver.registerNotification(NotificationCenter.CSAccountManagerLogout) { userInfo: JSONObject, notification: Intent? ->
            stopApplicationService()
            if (notification?.getStringExtra("message") != null)
                finishLogout(notification.getStringExtra("message"))
            else
                finishLogout()
        }
        notificationObserver.registerNotification(NotificationCenter.CSAccountManagerProfileUpdated) { updateUI(true) }
        notificationObserver.registerNotification(NotificationCenter.CSGPSStateChanged) {
            // When login requires GPS and location is off or its permission is missing, the driver
            // is logged out with a reason. Otherwise the location service is (re)started.
            if (AppSettings.getInstance().CSLoginRequiresGPS && (!Utilities.isLocationEnabled(AppSettings.getDefaultContext()) || !Utilities.isLocationPermissionGranted(AppSettings.getDefaultContext()))) {
                showLoadingAnimation()
                AccountManager.getInstance().logoutWithReason(LogoutReason(1, Localization.capitalizedSentence(R.string.location_services_for_login)))
            } else {
                startGPSSubService()
            }
        }
        notificationObserver.registerNotification(NotificationCenter.CSAccountManagerSwitchedCar) { updateCarLabel() }
        notificationObserver.registerNotification(NotificationCenter.CSGPSAddressUpdated) { updateAddressLabel() }
        notificationObserver.registerNotification(NotificationCenter.CSGPSZoneUpdated) { updateAddressLabel() }
    }

    /**
     * The profile is fetched without the false flag being explained here. The dialog opens after
     * the callback whatever err holds, so it may show data that was already cached.
     */
    private fun showProfile() {
        val self = this;
        showLoadingAnimation()
        AccountManager.getInstance().getDriverProfile(false) { err ->
            self.stopLoadingAnimation();
            ProfileDialogFragment().show()
        }
    }

    private fun showDocuments() {
        DocumentsDialogFragment().show()
    }

    private fun showJobHistory() {
        // Opens the job list with dataSource set to 1, which the history menu entry uses.
        val fragment = JobListDialogFragment()
        fragment.dataSource = 1
        fragment.show()
    }

    private fun showJobOfferts() {
        JobOffersDialogFragment().show()
    }

    /**
     * Offers two choices in a list: index 0 creates a private job, and any other index, including
     * null, calls another driver. In both flows a cancellation shows nothing and other errors show
     * a failure message. A new private job opens at once in the live job dialog; a posted booking
     * only shows a success message.
     */
    private fun showPrivateJobs() {
        SimpleListDialog().show(Localization.capitalizeEachWord(R.string.create_job), null, Arrays.asList(Localization.capitalizeEachWord(R.string.private_job), Localization.capitalizeEachWord(R.string.call_another_driver)), Arrays.asList(Localization.capitalizedSentence(R.string.private_job_description), Localization.capitalizedSentence(R.string.call_another_driver_description)), { integer ->
            if (integer == null || integer != 0) {
                LocalJobManager.getInstance().createAnotherJob{ booking, error ->
                    if (error != SQError.CanceledError) {
                        if (error != SQError.NoErr)
                            GlobalNotifier.displayFailUserMessage(error)
                        else
                            GlobalNotifier.displaySuccessUserMessage(Localization.capitalizedSentence(R.string.booking_successfully_posted))
                    }
                }
            } else {
                LocalJobManager.getInstance().createPrivateJob{ job, error ->
                    if (error != SQError.CanceledError) {
                        if (error != SQError.NoErr) {
                            GlobalNotifier.displayFailUserMessage(error)
                        } else {
                            LiveJobDialogFragment(job!!).show()
                        }
                    }
                }
            }
        })
    }

    /**
     * Loads the driver's picture into the menu header, with the default avatar as placeholder;
     * forceOnline comes from the caller.
     */
    private fun loadDriverPicture(forceOnline: Boolean) {
        val image = mainMenuView.driverImage
        val driverImageURL = AccountManager.getInstance().driver_2.picturePath

        Utilities.loadImage(driverImageURL, R.drawable.default_avatar, forceOnline, image)
    }

    /**
     * Loads the company logo from the URL in settings into the header, with the generic logo as
     * placeholder.
     */
    private fun loadCompanyLogo(forceOnline: Boolean) {
        val imageURL = AppSettings.getInstance().CSCompanyLogoURL
        Utilities.loadCompanyLogo(imageURL, R.drawable.generic_logo, forceOnline, self?.companyLogoImage)
    }

    /**
     * Starts the OBD manager on the bound service and reports the connection result. The first
     * call also shows the OBD panel and registers a receiver for live updates that writes into the
     * three value labels. Later calls only restart the manager.
     */
    private fun startOBD() {
        ApplicationService.sharedInstance.startOBDManager{ errMessage ->
            if (errMessage == SQError.NoErr) {
                GlobalNotifier.displaySuccessMessage(Localization.capitalizedSentence(R.string.connected))
            } else {
                GlobalNotifier.displayWarningMessage(errMessage)
            }
        }

        if (obdReceiver == null) {
            val obdContainer = findViewById<View>(R.id.obdContainer)
            val value1Label = findViewById<TextView>(R.id.value1)
            val value2Label = findViewById<TextView>(R.id.value2)
            val value3Label = findViewById<TextView>(R.id.value3)

            obdContainer!!.visibility = View.VISIBLE

            obdReceiver = OBDLiveValuesReceiver(value1Label!!, value2Label!!, value3Label!!)
            NotificationCenter.registerReceiver(NotificationCenter.CSOBDLiveUpdate, obdReceiver)
        }
    }

    /**
     * Asks the OBD manager for the car status and turns each key into a "key : f" line, e.g.
     * {"rpm":{"f":"800"},"fuel":{"f":"40%"}} gives "rpm : 800\nfuel : 40%". Entries that are not
     * objects with an "f" string add no text. The full response is shown and then posted through
     * AccountManager.
     */
    private fun showCarStatus() {
        ApplicationService.sharedInstance.obdManager.getCarStatus{ response, errMessage ->
            if (errMessage == SQError.NoErr) {
                val keys = response.keys()
                var out = ""
                while (keys.hasNext()) {
                    val key = keys.next() as String
                    try {
                        out += key + " : " + response.getJSONObject(key).getString("f")
                    } catch (e: Exception) {
                    }

                    if (keys.hasNext()) {
                        out += "\n"
                    }
                }

                SimpleMessageDialog().show(Localization.capitalizeEachWord(R.string.car_status), out)
                AccountManager.getInstance().postCarStatus(response)
            } else {
                GlobalNotifier.displayWarningMessage(errMessage)
            }
        }
    }

    /**
     * Works only when a support email is configured; otherwise it explains that no email can be
     * sent. After the guidance dialog closes, an email intent is built. Its body has a prompt,
     * blank lines for the description and a block of account, device, API level, company and
     * app-version details.
     */
    private fun reportBug() {
        if (AppSettings.getInstance().CSCustomSupportEmail != null && AppSettings.getInstance().CSCustomSupportEmail != "") {
            SimpleMessageDialog().show("Please avoid messages like \"App is broken\".\nTo help us fix your problem faster briefly describe the issue." ) { onOKPressed: Boolean? ->
                val i = Intent(Intent.ACTION_SEND)
                // This MIME type aims the chooser at email clients. If no app can handle it, a
                // warning asks the driver to install one.
                i.setType("message/rfc822")
                i.putExtra(Intent.EXTRA_EMAIL, arrayOf(AppSettings.getInstance().CSCustomSupportEmail))

                var content = Localization.capitalizedSentence(R.string.describe_your_problem) + " :"
                content += "\n"
                content += "\n"
                content += "\n"
                content += "\n"

                content += Localization.capitalizedSentence(R.string.do_not_edit_text) + "\n"

                content += "Account E-mail: " + AccountManager.getInstance().driver_2.email + "\n"
                content += "Device Type: " + Devices.getDeviceName() + "\n"

                // The API level is read from Build.VERSION.SDK. SDK_INT is tried only if that read
                // throws, and "N/A" is written if both fail.
                var deviceAPI = false
                try {
                    content += "Android API: " + Build.VERSION.SDK + "\n"
                    deviceAPI = true
                } catch (_: Exception) { }

                if (!deviceAPI) {
                    try {
                        content += "Android Version: " + Build.VERSION.SDK_INT + "\n"
                    } catch (_: Exception) {
                        content += "Android Version: N/A\n"
                    }
                }

                content += "Company ID: " + DefaultsManager.getCompanyID() + "\n"
                try {
                    val packageInfo = packageManager.getPackageInfo(packageName, 0)
                    val versionName = packageInfo.versionName
                    val versionCode = packageInfo.versionCode
                    // Written as "versionName (versionCode)", e.g. "2.4 (118)", or "N/A" if the
                    // package info cannot be read.
                    val appVersion = versionName + " (" + versionCode + ")"
                    content += "App Version: " + appVersion + "\n"
                } catch (_: Exception) {
                    content += "App Version: N/A\n"
                }

                // Ends the body with a single line of IDs, e.g. "DR:5 CA:9 DRCA:31 CO:2".
                content += "DR:" + AccountManager.getInstance().driver_2.id_driver + " "
                content += "CA:" + AccountManager.getInstance().driver_2.driverToCar.id_car + " "
                content += "DRCA:" + AccountManager.getInstance().driver_2.driverToCar.id_driver_to_car + " "
                content += "CO:" + AccountManager.getInstance().driver_2.id_company + " "

                i.putExtra(Intent.EXTRA_SUBJECT, "Report a technical problem")
                i.putExtra(Intent.EXTRA_TEXT, content)
                try {
                    startActivity(Intent.createChooser(i, "Report a technical problem"))
                } catch (ex: android.content.ActivityNotFoundException) {
                    GlobalNotifier.displayWarningMessage(Localization.capitalizedSentence(R.string.install_email_client_notice))
                }
            }
        } else {
            GlobalNotifier.displayUserMessage(Localization.capitalizedSentence(R.string.failed), Localization.capitalizedSentence(R.string.email_failed_to_send) + "\n" + Localization.capitalizedSentence(R.string.no_support_email), Localization.capitalizedSentence(R.string.ok), null)
        }
    }

    /**
     * Plot zones are fetched first and nearby drivers second; the dialog opens only if both
     * succeed. The loading animation is stopped as soon as the zones request returns, so none is
     * shown during the drivers request.
     */
    private fun onShowPlotZonesClick() {
        val self = this;
        showLoadingAnimation()
        AccountManager.getInstance().getPlotZones { success, errMessage ->
            if (errMessage == SQError.NoErr) {
                self.stopLoadingAnimation()
                AccountManager.getInstance().fetchNearbyDrivers(true) { vals, errMessage2 ->
                    if (errMessage2 == SQError.NoErr) {
                        PlotZonesDialogFragment().show()
                    } else {
                        GlobalNotifier.displayWarningMessage(errMessage2)
                    }
                }
            } else {
                self.stopLoadingAnimation()
                GlobalNotifier.displayWarningMessage(errMessage)
            }
        }
    }

    /**
     * Builds the list of other options from the settings: reporting a problem is always present,
     * defect reports and the two OBD entries depend on their settings. Four diagnostic entries are
     * added only for drivers whose email contains either of two fixed substrings.
     */
    private fun showOtherOptions() {
        val defactReportTitile = Localization.capitalizedSentence(R.string.defect_report)
        val reportTehnicalProblemTitle = Localization.capitalizedSentence(R.string.report_tehnical_problem)

        val startOBDTitle = Localization.capitalizedSentence(R.string.start_obd_monitoring)
        val carStatusTitle = Localization.capitalizedSentence(R.string.car_status)

        val titles = ArrayList<String>()
        titles.add(reportTehnicalProblemTitle)

        if (AppSettings.getInstance().CSEnableDefectReport)
            titles.add(defactReportTitile)

        if (AppSettings.getInstance().CSOBDEnabled) {
            titles.add(startOBDTitle)
            titles.add(carStatusTitle)
        }

        if (AccountManager.getInstance().driver_2.email.contains("qa@example", ignoreCase = true) || AccountManager.getInstance().driver_2.email.contains("ops@", ignoreCase = true)) {
            titles.add("Toggle Logging")
            titles.add("Upload Log")
            titles.add("API Request Log")
            titles.add("Socket IO Log")
        }

        // The choice is matched by title rather than index because the list changes with the
        // settings. Toggle Logging flips the setting and shows the new state.
        GlobalNotifier.displayListPicker(null, titles) { index: Int? ->
            val selection = titles[index!!]
            if (selection == reportTehnicalProblemTitle) {
                reportBug()
            } else if (selection == defactReportTitile) {
                DefectReportDialogFragment().show()
            } else if (selection == "Toggle Logging") {
                AppSettings.getInstance().loggingEnabled = !AppSettings.getInstance().loggingEnabled
                val status = if (AppSettings.getInstance().loggingEnabled) "Enabled" else "Disabled"
                GlobalNotifier.displayInfoMessage(status)
            } else if (selection == "Upload Log") {
                DefaultsManager.uploadLog()
            } else if (selection == startOBDTitle) {
                startOBD()
            } else if (selection == carStatusTitle) {
                showCarStatus()
            } else if (selection == "API Request Log") {
                showRequestLog()
            } else if (selection == "Socket IO Log") {
                showSocketLog()
            }

        }
    }

    private fun showSettings() {
        SettingsDialogFragment().show()
    }

    private fun showRequestLog() {
        RequestLogDialogFragment().show()
    }

    private fun showSocketLog() {
        SocketLogDialogFragment().show()
    }

    /**
     * Loads the ratings before the review list opens; the animation is stopped on either outcome
     * and errors are shown as failures.
     */
    private fun showRatings() {
        showLoadingAnimation()
        AccountManager.getInstance().getRatings { container, errMessage ->
            stopLoadingAnimation()
            if (errMessage == SQError.NoErr) {
                val fragment = ReviewListDialogFragment()
                fragment.ratings = container.ratings
                fragment.show()
            } else {
                GlobalNotifier.displayFailUserMessage(errMessage)
            }
        }
    }

    /**
     * Only starts the logout. The screen is left later, when the logout notification reaches its
     * handler.
     */
    private fun logout() {
        showLoadingAnimation(Localization.capitalizedSentence(R.string.logging_out_safely))
        AccountManager.getInstance().logout()
    }

    private fun finishLogout() {
        finishLogout(null)
    }

    /**
     * Stops the animation and cleans up the job view. LoginActivity is started, with the optional
     * reason as an extra, only while the app is in the foreground. This activity finishes in
     * either case.
     */
    private fun finishLogout(logoutReason: String?) {
        stopLoadingAnimation()
        self?.dynamicJobView?.cleanup()
        if (!AppSettings.appInBackground) {
            val intent = Intent(this, LoginActivity::class.java)
            if (logoutReason != null) {
                intent.putExtra("logoutReason", logoutReason)
            }
            // NEW_TASK with TASK_ON_HOME starts login in a task that returns to the home screen
            // when backed out of.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_TASK_ON_HOME)
            startActivity(intent)
        }
        finish()
    }

    /**
     * Each request code goes to the manager that started it. The card scan result is passed on, or
     * null when the data or its extra is missing; other codes are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            13 -> SpecialPermissionManager.instance.permissionRequestCompleted(requestCode)
            14 -> if (data != null && data.hasExtra("io.card.payment.scanResult")) {
                PaymentManager.cardIOActivityFinised(data.getParcelableExtra("io.card.payment.scanResult") as CreditCard?)
            } else {
                PaymentManager.cardIOActivityFinised(null)
            }
            15 -> BluetoothManager.enableRequestCompleted(resultCode)
            16 -> FilePicker.filePicked(data, resultCode, this)
        }
    }

    /**
     * Without fragments on the back stack, the task moves to the background instead of finishing.
     * super is never called, so Back never closes this activity.
     */
    override fun onBackPressed() {
        if (supportFragmentManager.backStackEntryCount == 0)
            moveTaskToBack(true)
    }

    /**
     * Intents delivered to an activity that is already running, such as later notification taps,
     * go through the same handling as the launch intent.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        processIntent(intent)
    }

    /**
     * Acts on intents that carry extras. The matching local notification is cancelled first;
     * getInt returns 0 when the ID is missing. Any exception inside is swallowed, so a malformed
     * payload does nothing.
     */
    private fun processIntent(intent: Intent?) {
        if (intent == null) {
            return
        }
        if (intent.extras == null) {
            return
        }
        try {
            val extras = intent.extras
            GlobalNotifier.cancelLocalNotification(extras!!.getInt("notificationID"), applicationContext)
            val intentType = extras.getInt("intent_type")
            when (intentType) {
                // Open the details of an allocated job
                19 -> {
                    val isShuttle = intent.getBooleanExtra("isShuttle", false)
                    // -1 is the default for a missing ID, so the job lookup only runs when an ID
                    // was actually sent.
                    val jobID = intent.getIntExtra("jobID", -1)
                    if (jobID != -1) {
                        val job = JobManager.getInstance().getAllocatedJobWithID(jobID, isShuttle)
                        if (job != null) {
                            val fragment = JobDialogFragment()
                            fragment.job = job
                            fragment.show()
                        }
                    }
                }
                21 -> showJobOfferts()
                // 17 sends the pickup ETA before opening the chat, 18 only opens the chat
                17, 18 -> {
                    // The message is rebuilt from its JSON extra, and its booking and user IDs
                    // select the conversation.
                    val message = Gson().fromJson<Message>(extras.getString("chatMessage"), Message::class.java)
                    // && binds tighter than ||, so this returns when chat is disabled, or when a
                    // chat is already showing and the type is not 17. Type 17 continues so the ETA
                    // is still sent.
                    if (!AppSettings.getInstance().CSEnableChat || ChatConversationDialogFragment.isShowing && intentType != 17)
                        return

                    showLoadingAnimation()

                    // Shared by the cached-booking path and the fetch path. A null booking only
                    // stops the animation.
                    val callback = BookingCallback { booking, errMessage ->
                        stopLoadingAnimation()
                        if (booking != null) {
                            if (intentType == 17) {
                                // The chat opens once the ETA has been sent, and only if no chat
                                // dialog appeared in the meantime.
                                SNotificationManager.getInstance().sendPickupETA(booking) {
                                    if (!ChatConversationDialogFragment.isShowing) {
                                        ChatConversationDialogFragment().show(booking, SNotificationManager.getInstance().getConversation(message.id_booking, message.id_user))
                                    }
                                }
                            } else if (intentType == 18 && !ChatConversationDialogFragment.isShowing) {
                                ChatConversationDialogFragment().show(booking, SNotificationManager.getInstance().getConversation(message.id_booking, message.id_user))
                            }
                        }
                    }

                    // A booking already among the allocated jobs is used directly. Otherwise it is
                    // fetched with false as the flag and cast to Booking_Obj before reaching the
                    // callback.
                    val bookingObj = JobManager.getInstance().getAllocatedBookingWithID(message.id_booking)
                    if (bookingObj != null) {
                        callback.onComplete(bookingObj, SQError.NoErr)
                    } else {
                        JobManager.getInstance().fetchAllocatedJob(message.id_booking, false) { job, errMessage ->
                            callback.onComplete(job as Booking_Obj?, errMessage)
                        }
                    }
                }
                else -> {}
            }
        } catch (ex: Exception) {
        }
    }

}
