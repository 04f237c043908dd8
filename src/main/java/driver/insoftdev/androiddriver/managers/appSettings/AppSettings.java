/*
 * Holds the driver app's process-wide configuration in one shared instance plus static fields, and
 * loads it in two stages. initSettings restores the last environment, API base URLs and cache
 * lifetime from local storage, creates the other managers and registers a network callback.
 * fetchSettings then downloads the endpoint file, saves the resolved live and test URLs, requests
 * the server configuration and passes its JSON through setupAPIEndpoint, readApplicationSettings
 * and readPaymentMethodsFromJson, in that order. Other code reads the public fields directly, and
 * baseURL and apiURL depend on the environment and URLs being set first. The lookup helpers at the
 * end search the lists that the parsing step rebuilds.
 */
package driver.insoftdev.androiddriver.managers.appSettings;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.Utilities;
import driver.insoftdev.androiddriver.interfaces.StringCallback;
import driver.insoftdev.androiddriver.managers.ColorManager;
import driver.insoftdev.androiddriver.managers.Foreground;
import driver.insoftdev.androiddriver.managers.GlobalNotifier;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.managers.PaymentMethod;
import driver.insoftdev.androiddriver.managers.SMTextToSpeech;
import driver.insoftdev.androiddriver.managers.account.AccountManager;
import driver.insoftdev.androiddriver.managers.account.LogoutReason;
import driver.insoftdev.androiddriver.managers.calling.CallingManager;
import driver.insoftdev.androiddriver.managers.jobManagers.JobManager;
import driver.insoftdev.androiddriver.managers.jobManagers.LocalJobManager;
import driver.insoftdev.androiddriver.managers.notification.NotificationCenter;
import driver.insoftdev.androiddriver.managers.notification.ReminderManager;
import driver.insoftdev.androiddriver.managers.notification.SNotificationManager;
import driver.insoftdev.androiddriver.managers.payment.PaymentManager;
import driver.insoftdev.androiddriver.managers.storage.DefaultsManager;
import driver.insoftdev.androiddriver.model.BookingExtraField;
import driver.insoftdev.androiddriver.model.CancelReason;
import driver.insoftdev.androiddriver.model.CustomCharge;
import driver.insoftdev.androiddriver.model.DialogOption;
import driver.insoftdev.androiddriver.model.Driver;
import driver.insoftdev.androiddriver.model.booking.Booking_Obj;
import driver.insoftdev.androiddriver.model.notenums.CSDurationUnit;
import driver.insoftdev.androiddriver.model.notenums.CSPaymentMethod;
import driver.insoftdev.androiddriver.ntp.ServerDate;
import driver.insoftdev.androiddriver.serverQuery.SQGetConfig;
import driver.insoftdev.androiddriver.serverQuery.base.SQError;
import driver.insoftdev.androiddriver.serverQuery.base.ServerQuery;
import driver.insoftdev.androiddriver.serverQuery.base.gsonUtils.CustomGson;
import driver.insoftdev.androiddriver.userInterface.base.BaseActivity;
import driver.insoftdev.androidpassenger.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

import static driver.insoftdev.androiddriver.managers.Localization.capitalizedSentence;

/**
 * Mixes static process state (context, activity, app version, cache lifetime) with per-instance
 * settings reached through INSTANCE. Instance fields that have no initializer stay null until
 * readApplicationSettings fills them, so code reading them must run after a successful fetch or
 * handle null.
 */
public class AppSettings {

    /**
     * CSEnvironment holds one of these two values. baseURL picks the test URL only when the
     * environment equals TEST, so any other value resolves to the live URL.
     */
    public static final String LIVE = "live";
    public static final String TEST = "test";

    /**
     * Set in initSettings from the isTablet boolean resource, so it is false until that call.
     */
    public static Boolean isTablet = false;
    /**
     * Flipped by the listener registered in initForegroundManager on each foreground or background
     * change.
     */
    public static Boolean appInBackground = false;
    /**
     * Filled in initSettings from the package info. It stays empty when that lookup fails, and
     * setupAPIEndpoint uses it as the key to look up this build in the server's version-control
     * list.
     */
    public static String CSAppVersion = "";
    /**
     * Also set from package info in initSettings; it stays 0 if the lookup throws.
     */
    public static int CSAppVersionCode = 0;
    public static String CSApplicationType = "Drv";
    public static String CSBookingSource = "android-driver";
    /**
     * Null until initSettings, which sets it to the saved value or to 86400 (24 × 60 × 60, one
     * day). readApplicationSettings later overwrites it from the server's minutes value and saves
     * it again.
     */
    public static Integer CSCacheTTL = null; // in seconds
    public static int CSBookingListResultsPerPage = 10;
    public static int CSMapUpdateInterval = 10;
    /**
     * Can be replaced through setInstance. Every static helper goes through getInstance, so it
     * always acts on whichever object is current at call time.
     */
    public static AppSettings INSTANCE = new AppSettings();
    /**
     * Written by both setDefaultContext and initSettings; the later call wins.
     */
    private static Context defaultContext;
    private static Bundle savedInstanceState;
    private static BaseActivity defaultActivity;
    public Boolean loggingEnabled = false;
    /**
     * Starts as LIVE, is restored from storage in initSettings, is overwritten by setupAPIEndpoint
     * after each config fetch, and is flipped by toggleAPI.
     */
    private String CSEnvironment = LIVE;
    /**
     * Both URLs stay null until initSettings restores them from storage or fetchSettings resolves
     * them; baseURL returns them unchecked.
     */
    private String CSSessionLiveURL = null;
    private String CSSessionTestURL = null;

    /**
     * Defaults in effect until readApplicationSettings runs. Most flags are read from 0/1 integers
     * in the server JSON and compared with == 1, so any other number means false.
     */
    public Boolean CSBidEnabled = false;
    public Boolean CSBidPassingEnabled = false;
    public Boolean CSBookingsSharedEnabled = true;
    public Boolean CSBookingDocumentsUploadEnabled = false;
    public String CSAutocompleteSource = "openstreet";
    public String CSPaymentAutomaticCreditStatus = "Done";
    public Boolean CSRecalculateBookingPrice = false;
    public Boolean CSDisplayCreditPrice = false;
    /**
     * After a parse this holds only api_requested or gps_run; any other server value is replaced
     * with gps_run.
     */
    public String CSRecalculateBookingDistanceSource = "api_requested";
    public Integer CSBookingGeocodeRoutePointsRadius = 0;
    /**
     * Replaced as a whole by a Gson-built list when the server sends the array, or by an empty
     * list if that conversion throws.
     */
    public List<String> CSBookingGeocodedRoutePoints = new ArrayList<>();
    public Boolean CSBookingAddVIA = false;
    public Boolean CSEnableCustomCharges = false;
    public Boolean CSCalculatePriceByMileThreshold = false;
    public Boolean CSEnableTaxiRegime = true;
    public Boolean CSEnableShift = true;
    public String CSCompanyLogoURL = "";
    public Boolean CSGDPREnabled = true;
    public Boolean CSGDPRHideHistory = true;
    public Boolean CSGDPRHideAllocated = true;
    public String CSDisplayedMapStyle = "standard";
    /**
     * Kept at its previous value when the dispatcher rule or its filter array cannot be read.
     */
    public ArrayList<Integer> CSBidCarTypes = new ArrayList<>();
    public Boolean CSHideADJobRoute = false;
    public Boolean CSEnableTwilio = true;
    public Boolean CSEnableBookingCanceling = false;
    public Boolean CSEnableMultipleDeviceLogin = false;
    public Boolean CSLoginRequiresMobileData = true;
    public Boolean CSCheckMockLocation = true;
    public Boolean CSDisableToastMessages = false;
    public Boolean CSHideBookingDistance = false;
    public Boolean CSEnableConfirmationMessages = true;
    /**
     * Driven by the server's smartAllocatedJobs key.
     */
    public Boolean CSAntiMarlaneala = false;
    public Boolean CSEnableWaitingTime = true;
    public Boolean CSAutomaticWaitingTime = true;
    /**
     * Normalised during parsing to DAP or POB only; anything else becomes POB.
     */
    public String CSMinimumStatusForRecalculatePrice = "POB";
    public Boolean CSEnableDefectReport = false;
    public Boolean CSOBDEnabled = true;
    public Boolean CSShowWrongWay = false;
    public Boolean CSDisableRegistration = false;
    public Boolean CSEnableScheduler = false;
    public Boolean CSEnableParking = true;
    /**
     * Taken from initialRegisterStatus, falling back to Driver.StatusPending.
     */
    public Integer CSRegisterStatus = Driver.StatusPending;
    public Boolean CSEnableChat = true;
    public Boolean CSAutomaticallyApproveDocuments = false;
    public Boolean CSAccountDeletionEnabled = false;
    public Integer CSLateArrivalThreshold = 0;
    public String CSDisplayBoardTextColor = "#000000";
    public String CSDisplayBoardBackgroundColor = "#FFFFFF";
    public Integer CSSpeedAlertThreshold = 0;
    public Integer CSSpeedAlertInterval = 60;
    public Boolean CSPaymentRequestEnabled = false;
    public Boolean CSHideDevCredit = false;
    public String CSAppBackgroundPortraitURL = "";
    public String CSAppBackgroundLandscapeURL = "";
    public String CSCustomSupportEmail = ""; //This is the email that will be used in the app by default and can be set in the backoffice
    /**
     * Filled with the serialized labels object. When that object is missing and no earlier value
     * exists, it becomes an empty string so that later readers get text rather than null.
     */
    public String CSLabelsJson = null;

    //CloudStorage service, "server" by default
    public String CSActiveCloud = "server";

    //Sound for notifications
    public String CSNotificationName;

    /**
     * Together with the two fields below, set from the api node's agora entry; all three are
     * cleared to false or empty when any part of that read fails.
     */
    public Boolean CSEnableAgora = false;
    public String CSAgoraTokenServer;
    public String CSAgoraAppId;

    /**
     * Rebuilt from an empty list on every settings parse, then filled only when extra fields are
     * enabled.
     */
    public List<BookingExtraField> CSCustomBookingFields = new ArrayList<>();



    /**
     * Private, so the only instance is the one assigned to INSTANCE, unless setInstance supplies
     * another.
     */
    private AppSettings() {
    }

    public static AppSettings getInstance() {
        return INSTANCE;
    }

    /**
     * Replaces the shared object; every later getInstance and static accessor reads the new one.
     */
    public static void setInstance(AppSettings instance) {
        INSTANCE = instance;
    }

    public static Context getDefaultContext() {
        return defaultContext;
    }

    public static BaseActivity getDefaultActivity() {
        return defaultActivity;
    }

    public static Bundle getSavedInstanceState() {
        return savedInstanceState;
    }

    /**
     * Only stores the reference; nothing here clears it when that activity ends.
     */
    public static void setDefaultActivity(BaseActivity defaultActivity) {
        AppSettings.defaultActivity = defaultActivity;
    }

    /**
     * Only stores the bundle for later retrieval through getSavedInstanceState.
     */
    public static void setDefaultSavedInstanceState(Bundle savedInstanceState) {
        AppSettings.savedInstanceState = savedInstanceState;
    }

    /**
     * Each call also passes the context to SMTextToSpeech.init, so text-to-speech is set up
     * against whichever context is stored last.
     */
    public static void setDefaultContext(Context context) {
        defaultContext = context;
        SMTextToSpeech.init(context, null);
    }

    /**
     * Foreground.init must run before Foreground.get. The listener then keeps appInBackground in
     * step with the app and logs each change to the defaults log and to logcat.
     */
    public static void initForegroundManager(Application app) {
        Foreground.init(app);
        Foreground.get().addListener(new Foreground.Listener() {
            @Override
            public void onBecameForeground() {
                // Cleared first, so code reacting to the log sees the new state.
                AppSettings.appInBackground = false;
                DefaultsManager.log("APPLICATION WENT IN FOREGROUND");
                Log.i("BackgroundState", "foreground");

            }

            @Override
            public void onBecameBackground() {
                // Set to true whenever the app loses the foreground.
                AppSettings.appInBackground = true;
                DefaultsManager.log("APPLICATION WENT IN BACKGROUND");
                Log.i("BackgroundState", "background");
            }
        });
    }

    /**
     * Restores saved state before any server contact. Callers should run it before baseURL or
     * apiURL, because until then the environment is LIVE and both URLs are null.
     */
    public static void initSettings(Context context) {
        // The company ID is fixed only for non-generic builds; generic builds leave it to be
        // chosen elsewhere.
        if (!Config.CSGeneric) {
            DefaultsManager.setCompanyID(Config.CSHCompanyID);
        }

        // Nothing has been saved on first run, so null falls back to LIVE below.
        getInstance().CSEnvironment = DefaultsManager.readStringFromFile("CSLastEnvironment");
        if (getInstance().CSEnvironment == null) {
            getInstance().CSEnvironment = LIVE;
        }
        // These stay null on first run until fetchSettings resolves and saves them.
        getInstance().CSSessionLiveURL = DefaultsManager.readStringFromFile("CSLastApiLive");
        getInstance().CSSessionTestURL = DefaultsManager.readStringFromFile("CSLastApiTest");

        // ServerDate is initialised before any manager that may need the server-aligned clock.
        ServerDate.init();
        // Needs a context that has resources, so it must come after a valid context is passed in.
        isTablet = context.getResources().getBoolean(R.bool.isTablet);
        defaultContext = context;
        // Each getInstance call here only forces the singleton to be created now; the return
        // values are discarded.
        JobManager.getInstance();
        LocalJobManager.getInstance();
        AccountManager.getInstance();
        SNotificationManager.getInstance();
        CallingManager.initialize();
        ReminderManager.getInstance();

        // Restores the lifetime saved by the last successful settings parse. For example, "1800"
        // gives 1800 seconds, while a missing or non-numeric value gives 86400.
        String lastCacheTTL = DefaultsManager.readStringFromFile("CSLastCacheTTL");
        if (lastCacheTTL == null) {
            CSCacheTTL = 86400;
        } else {
            // parseInt throws on text such as "abc", and the catch then falls back to one day.
            try {
                CSCacheTTL = Integer.parseInt(lastCacheTTL);
            } catch (Exception e) {
                CSCacheTTL = 86400;
            }
        }

        // Both values come from the same package lookup. Any failure is swallowed and leaves the
        // defaults "" and 0.
        try{
            CSAppVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            CSAppVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        }catch (Exception e){}

        // A request with both cellular and Wi‑Fi transports matches networks that use either of
        // them. Any exception while registering is swallowed, and no callback is registered in
        // that case.
        try {
            // Register network listener
            NetworkRequest networkRequest = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .build();
            // If the system service is unavailable, no callback is registered and nothing is
            // logged.
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                // The callback lives for the whole process; nothing in this class unregisters it.
                connectivityManager.registerNetworkCallback(networkRequest, new ConnectivityManager.NetworkCallback() {

                    @Override
                    public void onAvailable(Network network) {
                        // Capabilities can be null for a network that has already gone; only the
                        // type log is skipped then, and the notification is still posted.
                        NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
                        if (capabilities != null) {
                            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                                Timber.i("Network connected type: Wi-Fi");
                            } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                                Timber.i("Network connected type: Mobile Data");
                            } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                                Timber.i("Network connected type: Ethernet");
                            } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
                                Timber.i("Network connected type: Bluetooth");
                            } else {
                                Timber.i("Network connected type: Unknown");
                            }
                        }
                        // Posted on every network that becomes available, so listeners may get it
                        // more than once in a row.
                        NotificationCenter.postNotification(NotificationCenter.CSNotificationNetworkConnected);
                        // Forces logout when mobile data is off, a driver is logged in and the
                        // server requires mobile data. This also fires when only Wi‑Fi connects
                        // while mobile data is switched off.
                        if(!Utilities.isMobileDataEnabled(getDefaultContext()) && AccountManager.getInstance().isLogged() && AppSettings.getInstance().CSLoginRequiresMobileData)
                        {
                            AccountManager.getInstance().logoutWithReason(new LogoutReason(1, Localization.capitalizedSentence(R.string.must_enable_data_connection)));
                        }
                    }

                    @Override
                    public void onLost(Network network) {
                        // Losing a network only logs; no notification is posted and no logout is
                        // done here.
                        Timber.i("Network disconnected");

                    }
                });
            }
        } catch (Exception ignore) {

        }
    }

    /**
     * Returns the value as it is right now, which setupAPIEndpoint may change after each config
     * fetch.
     */
    public static String getEnvironment() {
        return getInstance().CSEnvironment;
    }

    /**
     * Flips between LIVE and TEST and saves the choice so initSettings restores it. It changes
     * which saved URL baseURL returns, not the URLs themselves, and the next config fetch may set
     * the environment again.
     */
    public static void toggleAPI() {
        // Throws if the environment were null; initSettings keeps it non-null by falling back to
        // LIVE.
        if (getInstance().CSEnvironment.equals(LIVE)) {
            getInstance().CSEnvironment = TEST;
            GlobalNotifier.displayInfoMessage("Switched to TEST");
        } else {
            getInstance().CSEnvironment = LIVE;
            GlobalNotifier.displayInfoMessage("Switched to LIVE");
        }

        // Written after the change so the saved value always matches the in-memory one.
        DefaultsManager.writeStringToFile(getInstance().CSEnvironment, "CSLastEnvironment");
    }

    /**
     * Returns the test URL only for TEST; every other environment gets the live URL. Either may be
     * null before the URLs are restored or fetched.
     */
    public static String baseURL() {
        if (getInstance().CSEnvironment.equals(TEST)) {
            return getInstance().CSSessionTestURL;
        } else {
            return getInstance().CSSessionLiveURL;
        }
    }

    /**
     * Appends the driver API path directly, so the base must end with a slash. For example, a base
     * "X/" yields "X/v1/driver/".
     */
    public static String apiURL() {
        return baseURL() + "v1/driver/";
    }

    public static String documentsURL() {
        return baseURL();
    }

    /**
     * Runs two asynchronous queries in a chain: the endpoint file, then the server config. The
     * callback, when given, is called once at the end with the config query's error string, which
     * on success is replaced by the result of readApplicationSettings. The payment parsing result
     * is not passed on.
     */
    public void fetchSettings(final StringCallback callback) {
        // Used only for its resource override, so the request goes to the fixed settings file
        // rather than the API base.
        ServerQuery sqAPIS = new ServerQuery(0);
        sqAPIS.overwriteResource("https://settings.example/API/driver_api_uri.json");
        sqAPIS.start(() -> {
            // Missing live or test keys in a successful response fall back to the built-in Config
            // URLs, one key at a time.
            if (sqAPIS.errorString.equals(SQError.NoErr)) {
                CSSessionLiveURL = CustomGson.optString(sqAPIS.serverResponse,"live", Config.CSServerLiveURL);
                CSSessionTestURL = CustomGson.optString(sqAPIS.serverResponse,"test", Config.CSServerTestURL);
            } else {// If API file was not loaded, use the built-in URLs.
                CSSessionLiveURL = Config.CSServerLiveURL;
                CSSessionTestURL = Config.CSServerTestURL;
            }

            // Saved on both success and fallback, so the next initSettings restores whichever URLs
            // were used last.
            DefaultsManager.writeStringToFile(CSSessionLiveURL, "CSLastApiLive");
            DefaultsManager.writeStringToFile(CSSessionTestURL, "CSLastApiTest");

            // Created only after the URLs are resolved, because the config request is built
            // against the current API base.
            SQGetConfig config = new SQGetConfig(getDefaultContext());
            config.Start("", "", () ->{
                // On failure none of the parsing runs, and the callback gets the query's own error
                // string.
                if (config.errorString.equals(SQError.NoErr)) {
                    JSONObject serverResponse = config.records;
                    // Order matters: the environment is settled first, then general settings, then
                    // payment methods. Assigning the parse result to errorString lets a parse
                    // failure reach the callback even though the request itself succeeded.
                    this.setupAPIEndpoint(serverResponse);
                    config.errorString = this.readApplicationSettings(serverResponse);
                    this.readPaymentMethodsFromJson(serverResponse);
                }

                // Called on both success and failure paths, so the caller can always stop waiting.
                if (callback != null) {
                    callback.onComplete(config.errorString);
                }
            });
        });
    }

    /**
     * Used to compute the correct Test or Live server-based on environment:
     * - the one set in the backoffice or
     * - if the android version was added to the backoffice live/test list.
     *
     * @param serverResponse - raw response recieved from the getConfig server connector
     */
    private void setupAPIEndpoint(JSONObject serverResponse) {//It can be test or live
        // Every lookup along app.mobile.versionControl throws if a node is missing, and the outer
        // catch then forces LIVE.
        try {
            JSONObject mobileAppsInfo = serverResponse.getJSONObject("app").getJSONObject("mobile");
            // getString throws when the key is absent, so a missing default also ends in the LIVE
            // fallback.
            String defaultEndpoint = mobileAppsInfo.getJSONObject("versionControl").getString("default");
            if (defaultEndpoint == null)
                defaultEndpoint = LIVE;
            // An array of small objects, each mapping an app version string to test or live.
            JSONArray versionControlArray = mobileAppsInfo.getJSONObject("versionControl").getJSONObject("android").getJSONArray("driver");
            String AndroidResult = null;

            if (versionControlArray != null) {
                // The first object holding a key equal to CSAppVersion wins. For version "2.1" and
                // the entries {"2.0":"test"} and {"2.1":"test"}, the second entry gives "test".
                for (int i = 0; i < versionControlArray.length(); i++) {
                    JSONObject object = versionControlArray.getJSONObject(i);
                    try {
                        // Throws for entries without this version key; the empty catch moves on to
                        // the next entry.
                        AndroidResult = object.getString(CSAppVersion);
                        if (AndroidResult != null) {
                            break;
                        }
                    } catch (Exception e) {

                    }
                }
            }

            // No matching entry for this build, so the server-wide default decides.
            if (AndroidResult == null) {
                AndroidResult = defaultEndpoint;
            }

            // Only an exact "test" selects TEST; "live", misspellings and any other text select
            // LIVE.
            if (AndroidResult.equals(TEST)) {
                CSEnvironment = TEST;
            } else { //includes invalid situations
                CSEnvironment = LIVE;
            }
        } catch (Exception e) {
            CSEnvironment = LIVE;
        }

    }

    /**
     * Copies the server config into the fields. It returns SQError.NoErr, or a two-line localized
     * message when a required node is missing. An exception from a required lookup stops the parse
     * at that point, so fields read earlier keep their new values and later ones keep their
     * previous values.
     */
    private String readApplicationSettings(JSONObject serverResponse) {
        String errorToReturn = SQError.NoErr;

        try {
            // When the labels node is absent, optJSONObject returns null, toString throws and the
            // catch leaves the field unchanged.
            CSLabelsJson = serverResponse.optJSONObject("labels").toString(); //Never null because it is used in Localization to decode
        }catch (Exception e){}

        try {
            // Covers a missing labels node on the first fetch. A value from an earlier fetch is
            // kept instead.
            if(CSLabelsJson == null) CSLabelsJson = "";

            //Main nodes
            JSONObject globalNode = serverResponse.getJSONObject("global");
            // Required: getJSONObject throws if the node is absent, which aborts the whole parse.
            // The node is used later for parking tickets.
            JSONObject backofficeApplicationNode = serverResponse.getJSONObject("backofficeApplication");
            JSONObject mapNode = serverResponse.optJSONObject("map");
            // Replaced with an empty object so the later chat check reads the default 0 and leaves
            // chat enabled.
            JSONObject clientApplicationNode = serverResponse.optJSONObject("clientApplication");
            if(clientApplicationNode == null) {
                clientApplicationNode = new JSONObject();
            }
            // Looked up optionally here, but the required booking lookup further down throws first
            // when the node is missing. The extra-fields code at the end therefore runs only when
            // this is non-null.
            JSONObject bookingNode = serverResponse.optJSONObject("booking");
            // Only read inside a try further down, so a missing node just turns that feature off.
            JSONObject bookingsPlatformNode = serverResponse.optJSONObject("bookingsPlatform");

            //Global node
            CSCompanyLogoURL = globalNode.getJSONObject("company").optString("logo", "");
            // Each company field falls back to the localized "unspecified" text when the server
            // omits it.
            CSCompanyName = globalNode.getJSONObject("company").optString("name", capitalizedSentence(R.string.unspecified));
            CSCompanyAddress = globalNode.getJSONObject("company").optString("address", capitalizedSentence(R.string.unspecified));
            CSCompanyPhoneNumber1 = globalNode.getJSONObject("company").optString("phoneNumber1", capitalizedSentence(R.string.unspecified));
            CSCompanyPhoneNumber2 = globalNode.getJSONObject("company").optString("phoneNumber2", capitalizedSentence(R.string.unspecified));
            CSCompanyPhoneNumber3 = globalNode.getJSONObject("company").optString("phoneNumber3", capitalizedSentence(R.string.unspecified));
            CSCompanyEmail = globalNode.getJSONObject("company").optString("email", capitalizedSentence(R.string.unspecified));
            CSCompanyWebsite = globalNode.getJSONObject("company").optString("website", capitalizedSentence(R.string.unspecified));
            // The key is read as the server spells it; without it, prices round to 2 decimals.
            CSPriceRoundingPrecision = globalNode.optInt("roundingPrecission", 2);
            // The app node is required here; its absence aborts the parse before the unit
            // settings.
            CSCompanySupportEmail = serverResponse.getJSONObject("app").optString("email", "support@helpdesk.example");

            // Only "imperial" (in any letter case) gives 2 and "mi"; "metric", a missing value or
            // any other text gives 1 and "km".
            String unitOfMeasure = globalNode.optString("unitOfMeasure", "metric");
            if (unitOfMeasure.equalsIgnoreCase("imperial")) {
                CSUnitSystem = 2;
                CSUnitSystemSymbol = "mi";
            } else {
                CSUnitSystem = 1;
                CSUnitSystemSymbol = "km";
            }

            // Left empty when the server sets no weight unit.
            CSWeightUnitSystemSymbol = globalNode.optString("weightUnitOfMeasure", "");

            // Falls back to the hour unit constant when the key is missing.
            CSDurationPriceUnit = CustomGson.optString(globalNode, "durationUnitOfMeasure", CSDurationUnit.Hour);

            //Backoffice application node
            try {
                // A missing flag counts as enabled (default 1); only an explicit non-1 value turns
                // top-up off.
                CSEnableDriverTopUp = serverResponse.getJSONObject("backofficeApplication").optInt("enableAutomatedDriverBilling", 1) == 1;
            } catch (Exception e) {
                CSEnableDriverTopUp = false;
            }

            // GDPR Node
            JSONObject gdprNode = serverResponse.optJSONObject("gdpr");
            if (gdprNode != null) {
                // With no gdpr node everything below is off. When the node is present, the hide
                // flags are honoured only if GDPR is enabled and a driver sub-node exists.
                CSGDPREnabled = gdprNode.optInt("enabled", 0) == 1;
                JSONObject gdprSettingsNode = gdprNode.optJSONObject("driver");
                // A disabled GDPR node forces both hide flags off even if the driver sub-node sets
                // them.
                if (CSGDPREnabled && gdprSettingsNode != null) {
                    CSGDPRHideAllocated = gdprSettingsNode.optInt("hideAllocated", 0) == 1;
                    CSGDPRHideHistory = gdprSettingsNode.optInt("hideHistory", 0) == 1;
                } else {
                    CSGDPRHideAllocated = false;
                    CSGDPRHideHistory = false;
                }
            } else {
                CSGDPREnabled = false;
                CSGDPRHideAllocated = false;
                CSGDPRHideHistory = false;
            }

            //Driver application node
            JSONObject driverApplicationNode = serverResponse.getJSONObject("driverApplication");
            // These flags default to 1 when missing, so a sparse response leaves taxi regime,
            // shift and the login requirements switched on.
            CSEnableTaxiRegime = driverApplicationNode.optInt("enableTaxiRegime", 1) == 1;
            CSEnableShift = driverApplicationNode.optInt("enableShift", 1) == 1;
            CSLoginRequiresGPS = driverApplicationNode.optInt("loginRequiresGPS", 1) == 1;
            CSLoginRequiresMobileData = driverApplicationNode.optInt("mobileDataRequired", 1) == 1;

            // Math.max sets a floor of 20 meters. A server value of 5 becomes 20, while 50 stays
            // 50.
            CSGPSMinimumMettersDifferenceToUpdateServerLocation = Math.max(driverApplicationNode.optDouble("gpsMinimumDistance", 20.0), 20); //in meters
            // Same flooring: intervals below 10 are raised to 10.
            CSGPSUpdateInterval = Math.max(driverApplicationNode.optDouble("gpsUpdateInterval", 10.0), 10);
            // Not floored, unlike the two values above; a missing key gives 30.
            CSGPSTrackingInterval = driverApplicationNode.optDouble("gpsTrackingInterval", 30);

            CSEnableJobsPaymentEdit = driverApplicationNode.optInt("enablePaymentEditing", 1) == 1;
            CSEnableConfirmationMessages = driverApplicationNode.optInt("enableConfirmationMessages", 1) == 1;
            // The server sends minutes. The default 1440 becomes 86400 seconds, which matches the
            // one-day fallback in initSettings.
            CSCacheTTL = driverApplicationNode.optInt("cacheExpire", 1440) * 60; //minutes to seconds
            CSFlightStatusCheckDelay = driverApplicationNode.optInt("flightStatusCheckDelay", 20);
            CSAntiMarlaneala = driverApplicationNode.optInt("smartAllocatedJobs", 1) == 1;
            CSEnableWaitingTime = driverApplicationNode.optInt("enableWaitingTimeCharging", 0) == 1;
            CSAutomaticWaitingTime = driverApplicationNode.optInt("automaticWaitingTimeCharging", 0) == 1;
            CSPaymentAutomaticCreditStatus = driverApplicationNode.optString("automatic_credit_payment_status", "Done");
            CSEnableMultipleDeviceLogin = driverApplicationNode.optInt("enableMultipleDeviceLogin", 0) == 1;
            // A missing key turns the mock-location check off, unlike the field's initial value of
            // true.
            CSCheckMockLocation = driverApplicationNode.optInt("gpsCheckMockLocations", 0) == 1;
            CSDisableToastMessages = driverApplicationNode.optInt("hideToastMessages", 0) == 1;
            CSHideBookingDistance = driverApplicationNode.optInt("hideBookingDistance", 0) == 1;
            CSGPSGeocoderSource = driverApplicationNode.optString("geocoderSource", "");
            CSRecalculateBookingPrice = driverApplicationNode.optInt("recalculateBookingPrice", 0) == 1;
            CSDisplayCreditPrice = driverApplicationNode.optInt("displayCreditPrice", 0) == 1;

            CSBookingGeocodeRoutePointsRadius = driverApplicationNode.optInt("geocodeRoutePointsRadius", 0);
            // The stored list is replaced only when the array is present; otherwise the earlier
            // list stays.
            JSONArray geocodedRoutePointsRaw = driverApplicationNode.optJSONArray("geocodedRoutePoints");
            if (geocodedRoutePointsRaw != null) {
                try {
                    // The anonymous TypeToken subclass keeps the generic element type, so Gson
                    // builds a list of strings.
                    CSBookingGeocodedRoutePoints = new Gson().fromJson(geocodedRoutePointsRaw.toString(), new TypeToken<ArrayList<String>>() {
                    }.getType());
                } catch (Exception e) {
                    CSBookingGeocodedRoutePoints = new ArrayList<>();
                }
            }

            // When the sub-object is missing, the distance source becomes gps_run and adding VIA
            // points is turned off.
            if (driverApplicationNode.optJSONObject("recalculateBookingPriceExtra") != null) {
                JSONObject priceSettings = driverApplicationNode.optJSONObject("recalculateBookingPriceExtra");
                CSRecalculateBookingDistanceSource = priceSettings.optString("distanceSource", "gps_run");
                // Any value other than the two supported sources is replaced with gps_run; for
                // example, "osrm" becomes gps_run.
                if (!CSRecalculateBookingDistanceSource.equals("api_requested") && !CSRecalculateBookingDistanceSource.equals("gps_run")) {
                    CSRecalculateBookingDistanceSource = "gps_run";
                }
                // Adding VIA points is allowed only when canAddVIA is exactly 1.
                CSBookingAddVIA = priceSettings.optInt("canAddVIA", 0) == 1;
            } else {
                CSRecalculateBookingDistanceSource = "gps_run"; //Default
                CSBookingAddVIA = false;
            }

            //automation node
            JSONObject automationNode = driverApplicationNode.optJSONObject("automation");
            // Without an automation node, the wrong-way setting keeps its previous value.
            if (automationNode != null) {
                CSShowWrongWay = automationNode.optInt("showWrongWay", 0) == 1;
            }

            //Disable registration functionality
            CSDisableRegistration = driverApplicationNode.optInt("disableRegistration", 1) == 1;

            // Notification sound
            CSNotificationName = driverApplicationNode.optString("activeNotificationSound", "rings").trim();
            // The trimmed sound name is also saved to storage, so it is available before the next
            // fetch.
            DefaultsManager.writeStringToFile(CSNotificationName, "CSDefaultsNotificationSound");

            //Booking node
            JSONObject bookingNode2 = serverResponse.getJSONObject("booking");
            // The booking node is required here; a missing node aborts the parse.
            CSCalculatePriceByMileThreshold = bookingNode2.optInt("priceByMileUsingThreshold", 0) == 1;
            // Read from driverApplication even though it sits under the booking section.
            CSMinimumStatusForRecalculatePrice = driverApplicationNode.optString("minimumStatusForRecalculatePrice", "POB");
            // properStatus normalises the name first. Only DAP or POB is then accepted, and
            // anything else, including null, falls back to POB.
            if (CSMinimumStatusForRecalculatePrice != null) {
                CSMinimumStatusForRecalculatePrice = Booking_Obj.properStatus(CSMinimumStatusForRecalculatePrice);
                if (CSMinimumStatusForRecalculatePrice == null || !(CSMinimumStatusForRecalculatePrice.equals("DAP") || CSMinimumStatusForRecalculatePrice.equals("POB"))) {
                    CSMinimumStatusForRecalculatePrice = "POB"; //only these statuses are allowed and a default one
                }
            }

            // The minimum days is capped by the period: "month" caps it at 28 and "week" at 7. For
            // example, month with 40 gives 28.
            CSRequiredSchedule = driverApplicationNode.optString("requiredSchedule", null);
            // Defaults to -1 when missing. Math.min keeps negatives unchanged, so the scheduler
            // stays disabled.
            CSRequiredScheduleMinDays = driverApplicationNode.optInt("requiredScheduleMinDays", -1);
            if (CSRequiredSchedule != null) {
                if (CSRequiredSchedule.equals("month")) {
                    CSRequiredScheduleMinDays = Math.min(28, CSRequiredScheduleMinDays);
                } else if (CSRequiredSchedule.equals("week")) {
                    CSRequiredScheduleMinDays = Math.min(7, CSRequiredScheduleMinDays);
                }
            }
            // The scheduler is on only when a positive minimum number of days remains after
            // capping.
            CSEnableScheduler = CSRequiredScheduleMinDays > 0;

            // Both status-update limits default to 0 when the server omits them.
            CSStatusUpdateMinimumMinutes = driverApplicationNode.optInt("statusUpdateMinimumMinutes", 0);
            CSStatusUpdateRadius = driverApplicationNode.optInt("statusUpdateRadius", 0);

            //Register Status node
            CSRegisterStatus = driverApplicationNode.optInt("initialRegisterStatus", Driver.StatusPending);

            //Parking ticket node
            JSONObject parkingNode = backofficeApplicationNode.optJSONObject("parkingTickets");
            if (parkingNode != null) {
                // Parking keeps its previous value when backofficeApplication has no
                // parkingTickets node.
                CSEnableParking = parkingNode.optInt("enabled", 0) == 1;
            }

            //Hide AD job route ticket node
            CSHideADJobRoute = driverApplicationNode.optInt("hideADJobRoute", 0) == 1;

            //ClientApplicationNode
            CSEnableChat = clientApplicationNode.optInt("disableMobileAppsChat", 0) == 0;

            // Fingerprint node
            String fingerPrintLogin = CustomGson.optString(driverApplicationNode, "fancyFingerprintLogin", "email");
            // Any value other than the two recognised modes becomes fingerprint. The result is
            // saved under the tutorial key, not kept in a field.
            if (!fingerPrintLogin.equals("fingerprint") && !fingerPrintLogin.equals("email")) {
                fingerPrintLogin = "fingerprint";
            }
            DefaultsManager.writeStringToFile(fingerPrintLogin, "CSTutorialKey");

            //automatically approve documents changes node
            CSAutomaticallyApproveDocuments = driverApplicationNode.optInt("enableAutomaticallyApproveDocumentChanges", 0) == 1;

            //Account deletion node
            CSAccountDeletionEnabled = driverApplicationNode.optInt("enableAccountDeletion", 0) == 1;

            // JobFlow Node
            CSAutoStartTaximeterStatus = driverApplicationNode.optString("autoStartTaximeterStatus", null);
            // Defaults to 0 when the server omits it.
            CSLateArrivalThreshold = driverApplicationNode.optInt("lateArrivalThreshold", 0);

            //DisplayBoard nodes
            CSDisplayBoardTextColor = driverApplicationNode.optString("displayNameTextColor", "#000000");//Defaulted to black color
            // Colours are taken as sent; nothing checks their format.
            CSDisplayBoardBackgroundColor = driverApplicationNode.optString("displayNameBackgroundColor", "#FFFFFF"); //Default to white color

            CSSpeedAlertThreshold = driverApplicationNode.optInt("speedAlert", 0);
            CSSpeedAlertInterval = driverApplicationNode.optInt("speedAlertInterval", 60);

            CSPaymentRequestEnabled = driverApplicationNode.optInt("paymentLinkRequestEnabled", 0) == 1;

            // The theme object may be null when the server omits it; ColorManager receives it as
            // is.
            ColorManager.setTheme(driverApplicationNode.optJSONObject("appTheme"));

            // ============ MAPS ============

            try {
                // Only these two map values are accepted; an entry with any other value is
                // skipped.
                List<String> allowedMaps = new ArrayList<>();
                allowedMaps.add("google");
                allowedMaps.add("openstreet");

                // The driver-level list takes priority. If it is missing and the map node is also
                // missing, the call throws and the catch applies the defaults.
                JSONArray displayedMaps = driverApplicationNode.optJSONArray("displayedMap");
                if (displayedMaps == null) {
                    displayedMaps = mapNode.getJSONArray("displayedMap");
                }

                // Takes the first allowed entry only. For ["other","google","openstreet"] the
                // result is google.
                for (int i = 0; i < displayedMaps.length(); i++) {
                    String mc = displayedMaps.getString(i);
                    if (allowedMaps.contains(mc)) {
                        CSDisplayedMap = mc;
                        break; //only takes the first one
                    }
                }

                // Null only when no parse so far has matched an allowed map. The field is not
                // reset before the loop, so an earlier choice survives a list with no allowed
                // entries.
                if (CSDisplayedMap == null) {
                    CSDisplayedMap = "openstreet";
                    CSDisplayedMapStyle = "standard"; //default
                } else if (CSDisplayedMap.equals("google")) {
                    // The map style comes from the server only for the google map; every other
                    // case uses standard.
                    CSDisplayedMapStyle = CustomGson.optString(mapNode, "googleMapType", "standard");
                } else { // openstreetmap
                    CSDisplayedMapStyle = "standard"; //default
                }
            } catch (Exception e) {
                // Any failure reading the map lists falls back to the openstreet map with the
                // standard style.
                CSDisplayedMap = "openstreet";
                CSDisplayedMapStyle = "standard"; //default
            }

            // Null when the map node or its tile server key is missing.
            CSLeafletTileServer = mapNode != null ? mapNode.optString("openStreetTileServerDNS", null) : null;
            //End maps node

            CSEnableCustomCharges = driverApplicationNode.optInt("enableExtraCharges", 1) == 1;
            // Custom charges need both the driver-app flag (default on) and the backoffice flag
            // (default off).
            if(CSEnableCustomCharges){ //The backoffice setting must also be enabled
                CSEnableCustomCharges = serverResponse.getJSONObject("backofficeApplication").optInt("enableChargeExtras", 0)  == 1;
            }
            // The charge list is built only while charges are still enabled; otherwise it keeps
            // its previous contents, which may be null.
            if(CSEnableCustomCharges) {
                try {
                    CSCustomCharges = new ArrayList<>();
                    // Re-parsing the node from its string gives a separate copy before iterating
                    // its keys.
                    JSONObject chargesArray = new JSONObject(serverResponse.getJSONObject("customChargesLabels").toString());
                    Gson gson = new Gson();
                    Iterator<String> keys = chargesArray.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // Keys whose value is not an object are skipped.
                        if (chargesArray.get(key) instanceof JSONObject) {
                            CustomCharge charge = gson.fromJson(chargesArray.getJSONObject(key).toString(), CustomCharge.class);
                            // The JSON key becomes the charge name, which is what getCharge
                            // searches on.
                            charge.name = key;
                            // Only charges with enabled set to 1 are kept.
                            if(charge.enabled == 1) {
                                CSCustomCharges.add(charge);
                            }
                        }
                    }
                    // If every charge was disabled or skipped, the feature is turned off rather
                    // than shown with nothing in it.
                    if(CSCustomCharges.size() == 0){
                        CSEnableCustomCharges = false;
                    }
                }catch (Exception e){
                    // A missing customChargesLabels node or a bad entry turns the whole feature
                    // off.
                    CSEnableCustomCharges = false;
                }
            }

            // The bidSystem node is required; its absence aborts the parse.
            CSBidEnabled = serverResponse.getJSONObject("bidSystem").optInt("enabled", 0) == 1;
            CSBidPassingEnabled = serverResponse.getJSONObject("bidSystem").optInt("driverCanPassJobs", 0) == 1;
            // On any failure the car-type filter keeps its previous list.
            try {
                CSBidCarTypes = CustomGson.get().fromJson(serverResponse.getJSONObject("dispatcherDefaultRule").getJSONArray("bidCarTypeFilter").toString(), new TypeToken<ArrayList<Integer>>() {
                }.getType());
            } catch (Exception e) {

            }

            try {
                // readJsonBool falls back to false, and a missing sharingNetwork node also gives
                // false.
                CSBookingsSharedEnabled = Utilities.readJsonBool(serverResponse.getJSONObject("sharingNetwork").get("enabled"),false);
            } catch (Exception e) {
                CSBookingsSharedEnabled = false;
            }

            // Not wrapped in its own try, so a missing enableUploadDocuments key aborts the rest
            // of the parse.
            CSBookingDocumentsUploadEnabled = Utilities.readJsonBool(serverResponse.getJSONObject("booking").get("enableUploadDocuments"),false);

            try {
                // A missing obd node disables the feature.
                CSOBDEnabled = Utilities.readJsonBool(serverResponse.getJSONObject("obd").get("enabled"),false);
            } catch (Exception e) {
                CSOBDEnabled = false;
            }

            // Saves the lifetime in seconds so the next initSettings can restore it before any
            // fetch.
            DefaultsManager.writeStringToFile(CSCacheTTL + "", "CSLastCacheTTL");

            //localization node
            JSONObject localizationNode = serverResponse.getJSONObject("localization");
            // The localization node itself is required; each missing key falls back to the default
            // shown, and a missing time zone gives null.
            CSLocalizationCountryLong = localizationNode.optString("countryLongName", "United Kingdom");
            CSLocalizationCountryShort = localizationNode.optString("countryShortCode", "UK");
            CSLocalizationCurrencyCode = localizationNode.optString("currencyStringCode", "GBP");
            CSLocalizationLanguage = localizationNode.optString("language", "en");
            CSLocalizationTimeZone = localizationNode.optString("timeZone", null);

            //API node
            JSONObject APINode = serverResponse.getJSONObject("api");
            // The api node and its google and flightStatus sub-nodes are required; the individual
            // keys default to empty.
            CSApiKeyGoogle = APINode.getJSONObject("google").optString("apiKeyDriverAndroid", "");
            CSFlightStatusKey = APINode.getJSONObject("flightStatus").optString("appKey", "");
            CSFlightStatusUser = APINode.getJSONObject("flightStatus").optString("appId", "");

            /*API node optional*/
            try {
                // optJSONObject returns null for a missing provider, and calling on null throws.
                // The catch then clears all three values together.
                CSApiKeyTomTom = APINode.optJSONObject("tomtom").optString("apiKey", "");
                CSAppIDHere = APINode.optJSONObject("developerHere").optString("app_id", "");
                CSAppCodeHere = APINode.optJSONObject("developerHere").optString("app_code", "");
            } catch (Exception e) {
                CSApiKeyTomTom = "";
                CSAppIDHere = "";
                CSAppCodeHere = "";
            }

            /*Agora */
            try {
                // enabled defaults to off. appId and tokenServer are required inside the node, and
                // the values are saved to storage only after all three have been read.
                CSEnableAgora = APINode.optJSONObject("agora").optInt("enabled", 0) == 1;
                CSAgoraAppId = APINode.optJSONObject("agora").getString("appId");
                CSAgoraTokenServer = APINode.optJSONObject("agora").getString("tokenServer");
                // Reached only after the required getString calls succeed, so storage never
                // receives a partial set from this read.
                DefaultsManager.setAgoraAppId(CSAgoraAppId);
                DefaultsManager.setAgoraTokenServer(CSAgoraTokenServer);
            } catch (Exception e) {
                CSEnableAgora = false;
                CSAgoraAppId = "";
                CSAgoraTokenServer = "";
            }

            //Bookings.com node
            try {
                // On failure only the enabled flag is cleared; the client id and secret keep their
                // previous values.
                CSBookingComEnabled = bookingsPlatformNode.getJSONObject("rideways").optInt("enabled", 0) == 1;
                CSBookingComClientId = bookingsPlatformNode.getJSONObject("rideways").getString("client_id");
                CSBookingComClientSecret = bookingsPlatformNode.getJSONObject("rideways").getString("client_secret");

            } catch (Exception e) {
                CSBookingComEnabled = false;
            }

            /*APIGeoapify node*/
            try {
                // A missing geoapify node gives an empty key.
                CSGeoApifyKey = APINode.optJSONObject("geoapify").optString("apiKey", "");
            } catch (Exception e) {
                CSGeoApifyKey = "";
            }

            //Node node - aka notification server data
            CSNotificationServerPort = serverResponse.getJSONObject("node").getString("port");
            // The node section is required, and each value is read as a string; any missing key
            // aborts the rest of the parse.
            CSNotificationServerHost = serverResponse.getJSONObject("node").getString("host");
            CSNotificationServerProtocol = serverResponse.getJSONObject("node").getString("protocol");

            // Map node
            try {
                // Null when the map node or driverUpdateThreshold is missing.
                CSGPSOfflineRemovalTreshold = serverResponse.getJSONObject("map").getLong("driverUpdateThreshold");
            } catch (Exception e) {
                CSGPSOfflineRemovalTreshold = null;
            }

            // Shuttle node
            JSONObject shuttleNode = serverResponse.optJSONObject("shuttle");

            // Booking cancelling reasons
            CSBookingCancelReasons = new ArrayList<>();
            // Rebuilt from empty on each parse. A bad entry stops the loop but keeps the reasons
            // collected before it.
            try {
                JSONArray cancelReasonsRaw = serverResponse.getJSONObject("booking").getJSONArray("cancelReasons");
                for (int i = 0; i < cancelReasonsRaw.length(); i++) {
                    JSONObject json = cancelReasonsRaw.getJSONObject(i);
                    CancelReason cr = new CancelReason();
                    // Short keys: k is the key, e the enabled flag and r the text, with
                    // INVALID_REASON as the fallback text.
                    cr.key = json.optInt("k", 0);
                    cr.enabled = json.optInt("e", 0) == 1;
                    cr.reason = json.optString("r", "INVALID_REASON");

                    cr.driver_invisible = json.optInt("driver_invisible", 0) == 1;
                    // Only enabled reasons that drivers may see are kept. For example, from three
                    // reasons with e=1, e=0, and e=1 plus driver_invisible=1, only the first is
                    // kept.
                    if (cr.enabled && !cr.driver_invisible) {
                        CSBookingCancelReasons.add(cr);
                    }
                }
            } catch (Exception e) {

            }
            CSEnableBookingCanceling = driverApplicationNode.optInt("canCancelBookings", 1) == 1;
            // Cancelling is turned off when no usable reason remains, even if the server allows
            // it.
            if (CSBookingCancelReasons.size() == 0) {
                CSEnableBookingCanceling = false;
            }

            // job Dialog options from node
            try {
                // Reset before reading, so a missing adJobDialogOptions node leaves an empty list
                // rather than stale options.
                CSDialogOptionsAD = new ArrayList<>(); //resets the options

                JSONObject adOptions = serverResponse.getJSONObject("driverApplication").getJSONObject("adJobDialogOptions");
                JSONArray adActions = adOptions.getJSONArray("enabled");
                // A failing entry ends the loop, but the options added before it are kept.
                for (int i = 0; i < adActions.length(); i++) {
                    JSONObject json = adActions.getJSONObject(i);
                    DialogOption newOption = CustomGson.get().fromJson(json.toString(), DialogOption.class);
                    // Gson may return null for a JSON null entry, and such entries are skipped.
                    if (newOption != null) {
                        CSDialogOptionsAD.add(newOption);
                    }
                }
            } catch (Exception e) {
            }

            // Same handling as the AD options, for the OP dialog.
            try {
                CSDialogOptionsOP = new ArrayList<>(); //resets the options

                JSONObject opOptions = serverResponse.getJSONObject("driverApplication").getJSONObject("opJobDialogOptions");
                JSONArray opActions = opOptions.getJSONArray("enabled");
                for (int i = 0; i < opActions.length(); i++) {
                    JSONObject json = opActions.getJSONObject(i);
                    DialogOption newOption = CustomGson.get().fromJson(json.toString(), DialogOption.class);
                    if (newOption != null) {
                        CSDialogOptionsOP.add(newOption);
                    }
                }
            } catch (Exception e) {
            }

            // Background images, support email and credit visibility change only when this node is
            // present.
            JSONObject advancedCustomizationNode = driverApplicationNode.optJSONObject("advancedCustomization");
            if (advancedCustomizationNode != null) {
                CSAppBackgroundPortraitURL = advancedCustomizationNode.optString("appBackgroundPortraitURL", "");
                CSAppBackgroundLandscapeURL = advancedCustomizationNode.optString("appBackgroundLandscapeURL", "");
                // The custom support email is filled from the company support email only while it
                // is still empty.
                if (CSCustomSupportEmail.equals("")) {
                    CSCustomSupportEmail = CSCompanySupportEmail;
                }
                // Defaults to 1, so the credit is hidden unless the server explicitly sends 0.
                CSHideDevCredit = advancedCustomizationNode.optInt("hideDevCredit", 1) == 1;
            }

            // Data for Autocomplete
            CSAutocompleteSource = CustomGson.optString(driverApplicationNode, "autocompleteSource", "openstreet");

            // May be null; the reads below are wrapped in try blocks, which fall back to zero or
            // empty values.
            JSONObject autocompleteNode = serverResponse.optJSONObject("autocomplete");

            // Reset on every parse, so a missing autocomplete node leaves a zero center, zero
            // radius and no countries.
            CSAutocompleteCenter = new Location("");
            CSAutocompleteRadius = 0;
            CSAutocompleteCountries = new ArrayList<>();

            try {
                JSONObject boundRegionJSON = autocompleteNode.getJSONObject("boundRegion");
                // Missing lat or lng gives 0, and a missing boundRegion falls into the catch with
                // the same result.
                CSAutocompleteCenter.setLatitude(boundRegionJSON.optDouble("lat", 0));
                CSAutocompleteCenter.setLongitude(boundRegionJSON.optDouble("lng", 0));
                CSAutocompleteRadius = boundRegionJSON.optInt("radius", 0);
            } catch (Exception e) {
                // Zeroes the center and radius even if one coordinate was set before the failure.
                CSAutocompleteCenter.setLatitude(0);
                CSAutocompleteCenter.setLongitude(0);
                CSAutocompleteRadius = 0;
            }

            try {
                Gson gson = CustomGson.get();
                // A missing node or array leaves the country list empty; a bad entry keeps the
                // countries added before it.
                JSONArray countriesTempJSON = autocompleteNode.getJSONArray("countries");
                for (int i = 0; i < countriesTempJSON.length(); i++) {
                    JSONObject temp = countriesTempJSON.getJSONObject(i);
                    Country newCountry = gson.fromJson(temp.toString(), Country.class);
                    // Null entries from Gson are skipped.
                    if (newCountry != null) {
                        CSAutocompleteCountries.add(newCountry);
                    }
                }
            } catch (Exception e) {

            }

            //Code Scanning node
            try {
                JSONObject codeScanning = shuttleNode.optJSONObject("code_scanning");
                // All three keys are required. If any is missing, or the shuttle node is null,
                // both scanners are enabled and the radius becomes 1000.
                CSEnablePhoneScanner = codeScanning.getInt("camera") == 1;
                CSEnableExternalScanner = codeScanning.getInt("external") == 1;
                CSScannedShuttleBookingPickupRadius = codeScanning.getInt("pickup_radius");
            } catch (Exception e) {
                // The fallback enables scanning rather than disabling it.
                CSEnablePhoneScanner = true;
                CSEnableExternalScanner = true;
                CSScannedShuttleBookingPickupRadius = 1000;
            }

            //Defect report
            try{
                // A missing defectReport node throws on the null and disables the feature.
                CSEnableDefectReport = serverResponse.optJSONObject("defectReport").optInt("enabled") == 1;
            }catch (Exception e){
                CSEnableDefectReport = false;
            }

            // The booking node is already known to exist here; asapMinutes defaults to 0 and
            // extraDurationPercent to 0.
            CSASAPMinutes = serverResponse.optJSONObject("booking").optInt("asapMinutes");
            CSExtraDurationPercent = serverResponse.optJSONObject("booking").optInt("extraDurationPercent", 0);

            try {
                // Falls back to server storage when the cloudStorage node or its service key is
                // missing.
                CSActiveCloud = serverResponse.getJSONObject("cloudStorage").getString("service");
            } catch (Exception e) {
                CSActiveCloud = "server";
            }

            //Production Driver Version node
            try {
                JSONObject versionNode;
                // Version info under driverApplication takes priority over the copy under
                // app.mobile; the four values keep their previous contents if neither path exists.
                if (driverApplicationNode.optJSONObject("driverProduction") == null) {
                    versionNode = serverResponse.getJSONObject("app").getJSONObject("mobile").getJSONObject("driverProduction").getJSONObject("android");
                } else {
                    versionNode = driverApplicationNode.getJSONObject("driverProduction").getJSONObject("android");
                }
                // Each of the four values comes from the chosen android node through
                // CustomGson.optString.
                CSServerAppVersion = CustomGson.optString(versionNode, "version");
                CSServerAppVersionUpdateLimit = CustomGson.optString(versionNode, "updateTimeLimit");
                CSServerAppVersionRelease = CustomGson.optString(versionNode, "releaseDate");
                CSServerAppVersionMessage = CustomGson.optString(versionNode, "message");
            } catch (Exception e) {
            }

            // When price recalculation is on, an automatic credit status outside the allowed list
            // is reset to Done; with recalculation off, the server value is kept.
            if (!Arrays.asList("Confirmed", "DOW", "DAP", "POB", "Done").contains(CSPaymentAutomaticCreditStatus) && CSRecalculateBookingPrice) {
                CSPaymentAutomaticCreditStatus = "Done";
            }

            //Login message node
            JSONObject loginMessageNode = driverApplicationNode.optJSONObject("loginMessage");
            // The login message keeps its previous values when the node is missing.
            if (loginMessageNode != null) {
                CSLoginMessageEnabled = loginMessageNode.optInt("enabled", 0) == 1;
                CSLoginMessage = loginMessageNode.optString("message", "");
            }

            //Twilio node
            JSONObject smsNode = serverResponse.optJSONObject("sms");
            try {
                // The SMS provider flag needs the whole sms, conf and provider chain; any missing
                // part turns it off.
                CSEnableTwilio = smsNode.getJSONObject("conf").getJSONObject("twilio").getInt("enabled") == 1;
            }catch (Exception e){
                CSEnableTwilio = false;
            }

            //Custom Fields Section Start
            Boolean enableExtraFields = bookingNode.optInt("enableExtraFields", 0) == 1;
            // Reset before reading, so disabling extra fields on the server removes them on the
            // next parse.
            CSCustomBookingFields = new ArrayList<>(); //Reset Extra Fields
            if(enableExtraFields){
                // A missing extraFields object leaves the list empty even when extra fields are
                // enabled.
                JSONObject extraFieldsJSON = bookingNode.optJSONObject("extraFields");
                if(extraFieldsJSON != null){
                    Iterator<String> keys = extraFieldsJSON.keys();
                    Gson gson = CustomGson.get();
                    while(keys.hasNext()){
                        try {
                            // The key is taken inside the try, so the iterator has already moved
                            // on when a field fails to parse, and the loop continues with the next
                            // key.
                            String key = keys.next();
                            BookingExtraField items = gson.fromJson(extraFieldsJSON.getJSONObject(key).toString(), BookingExtraField.class);
                            // Copies only the non-null option values. For example, ["A", null,
                            // "B"] becomes ["A", "B"].
                            List<String> optionsList = new ArrayList<>();//Drops null values from the values list
                            for(int i = 0; i < items.values.size(); i++){
                                if(items.values.get(i) != null){
                                    optionsList.add(items.values.get(i));
                                }
                            }
                            items.values = optionsList; //Reset values list
                            // The JSON key becomes the field name that getCustomBookingField
                            // searches on.
                            items.name = key; //Reset name
                            CSCustomBookingFields.add(items);
                        }catch (Exception ignore){
                            //Just skip the field that was, for some reason, not read.
                        }
                    }
                }
            }
            //Custom Fields Section Ends

        } catch (Exception e) {
            // Two localized sentences joined by a newline. The message is the same whichever node
            // was missing.
            errorToReturn = capitalizedSentence(R.string.get_app_settings_failed) + "\n" + capitalizedSentence(R.string.uderstand_server_response_failed);
        }
        // SQError.NoErr unless the outer catch ran.
        return errorToReturn;
    }

    /**
     * Returns an error only when the response or its paymentMethods node is missing; skipped
     * entries do not produce an error. On the success path it replaces all three PaymentManager
     * lists.
     */
    public String readPaymentMethodsFromJson(JSONObject serverResponse) {
        String errorToReturn = SQError.NoErr;
        // On this error path the PaymentManager lists are left untouched.
        if (serverResponse == null || serverResponse.optJSONObject("paymentMethods") == null) {
            errorToReturn = capitalizedSentence(R.string.get_payment_details_failed) + "\n" + capitalizedSentence(R.string.uderstand_server_response_failed);
        } else {
            // Stays null when activePayments is absent or unreadable, which turns off the
            // active-payments filter below.
            List<String> activePayments = null;
            try {
                activePayments = new Gson().fromJson(serverResponse.optJSONArray("activePayments").toString(), new TypeToken<ArrayList<String>>() {
                }.getType());
            } catch (Exception e) {
                //in case it is not set
            }

            // Client-facing methods, device-specific card terminals, and every parsed method, in
            // that order.
            List<PaymentMethod> paymentMethodsClient = new ArrayList<>();
            List<PaymentMethod> paymentMethodsDriver = new ArrayList<>();
            List<PaymentMethod> paymentMethods = new ArrayList<>();

            List<String> driverSideForcedTerminals = new ArrayList<>(); //Terminal paymentType's specific devices

            JSONObject paymentMethodsJSON = serverResponse.optJSONObject("paymentMethods");
            Iterator<String> keys = paymentMethodsJSON.keys();

            // Keys are visited in the order JSONObject.keys returns them; that order is what the
            // lists keep.
            while (keys.hasNext()) {
                String key = keys.next();
                // enabled and name are required, so an entry missing either is skipped entirely
                // and does not appear even in the full list.
                try {
                    JSONObject payment = paymentMethodsJSON.getJSONObject(key);
                    PaymentMethod paymentMethod = new PaymentMethod();

                    paymentMethod.enabled = payment.getInt("enabled") == 1;
                    paymentMethod.friendlyName = payment.getString("name");
                    paymentMethod.name = key;
                    paymentMethod.icon = payment.optString("icon", "");
                    paymentMethod.type = payment.optString("type", CSPaymentMethod.TypeCash);
                    paymentMethod.paymentDescription = payment.optString("description", "");
                    paymentMethod.discount_type = payment.optString("discount_type", CSPaymentMethod.DiscountNone);
                    paymentMethod.discount_value = payment.optDouble("discount_value", 0);

                    // The keys are read when the iteration reaches this payment method's own
                    // entry; a missing key skips this method, and the keys keep their previous
                    // values.
                    if (paymentMethod.name.equals(CSPaymentMethod.Stripe)) {
                        CSPaymentStripeSecretKey = paymentMethodsJSON.getJSONObject("stripe").getString("secretKey");
                        CSPaymentStripePublicKey = paymentMethodsJSON.getJSONObject("stripe").getString("publishableKey");
                        CSPaymentStripePreauthEnabled = paymentMethodsJSON.getJSONObject("stripe").optInt("preauthorization_enabled", 0) == 1;
                    }

                    // A method reaches the client list when it is enabled and either no
                    // activePayments list exists or the list names its key. For example, with
                    // ["cash"] active, an enabled "card" is left out.
                    if (paymentMethod.enabled && (activePayments == null || activePayments.contains(key))) {//null is used in case the server does not yet have the field
                        paymentMethodsClient.add(paymentMethod);

                        //Populate the list for the terminal paymentType on this device.
                        if (driverSideForcedTerminals.contains(paymentMethod.name) && paymentMethod.type.equals(CSPaymentMethod.TypeCard))
                            paymentMethodsDriver.add(paymentMethod);
                    }

                    // The full list also includes disabled and inactive methods.
                    paymentMethods.add(paymentMethod); //All payment methods from server
                } catch (Exception e) {
                }
            }

            // The three lists are replaced one after another on the same manager instance.
            PaymentManager.getInstance().paymentMethodsClient = paymentMethodsClient;
            PaymentManager.getInstance().paymentMethodsDriver = paymentMethodsDriver;
            PaymentManager.getInstance().paymentMethods = paymentMethods;
        }
        return errorToReturn;
    }

    /**
     * Linear search that returns the first charge with this exact name, or null. It expects
     * CSCustomCharges to have been built by a settings parse.
     */
    public CustomCharge getCharge(String name) {
        for (CustomCharge customCharge : CSCustomCharges) {
            if (customCharge.name.equals(name)) {
                return customCharge;
            }
        }
        // No charge has this name.
        return null;
    }

    /**
     * Same first-match search over the extra fields, by the name taken from each JSON key.
     */
    public BookingExtraField getCustomBookingField(String name) {
        for(BookingExtraField extraField: CSCustomBookingFields) {
            if(extraField.name.equals(name)) {
                return extraField;
            }
        }
        return null;
    }

    /**
     * Returns null for a null key or when no enabled, driver-visible reason matches.
     */
    public CancelReason getCancelReason(Integer reasonKey) {
        if (reasonKey == null) {
            return null;
        }
        for (CancelReason cr : CSBookingCancelReasons) {
            // equals compares the boxed Integers by value, so keys above the small-integer cache
            // still match.
            if (cr.key.equals(reasonKey)) {
                return cr;
            }
        }
        return null;
    }

    /**
     * Needs setDefaultContext or initSettings to have run first; otherwise the context is null.
     */
    public static String packageName() {
        return getDefaultContext().getApplicationContext().getPackageName();
    }


    /**
     * Saved to storage so the choice survives restarts.
     */
    public static void locationDisclaimerUpdated(boolean accepted) {
        DefaultsManager.writeBoolToFile(accepted, "CSLocationDisclaimer");
    }

    /**
     * Reads false when the driver has never answered.
     */
    public static boolean getLocationDisclaimerStatus() {
        return DefaultsManager.readBoolFromFile("CSLocationDisclaimer", false);
    }

    /**
     * True when either external calling service is enabled in the current settings.
     */
    public boolean hasExternalCallingService() {
        return CSEnableAgora || CSEnableTwilio;
    }

    // Extra API Settings
    public String CSGPSGeocoderSource;
    /**
     * Filled only by readApplicationSettings; null when the map threshold is missing.
     */
    public Long CSGPSOfflineRemovalTreshold;
    public Double CSGPSTrackingInterval;
    public Double CSGPSUpdateInterval;
    /**
     * Never below 20 after a parse, because of the Math.max floor.
     */
    public Double CSGPSMinimumMettersDifferenceToUpdateServerLocation;

    /**
     * 1 for metric and 2 for imperial, with the matching km or mi symbol.
     */
    public Integer CSUnitSystem;
    public String CSUnitSystemSymbol;
    public String CSWeightUnitSystemSymbol;
    public String CSDurationPriceUnit;

    public String CSCompanyName;
    public String CSCompanyAddress;
    public String CSCompanyPhoneNumber1;
    public String CSCompanyPhoneNumber2;
    public String CSCompanyPhoneNumber3;
    public String CSCompanyEmail;
    public String CSCompanyWebsite;
    public String CSCompanySupportEmail;
    /**
     * Decimal places used for price rounding; 2 when the server omits it.
     */
    public int CSPriceRoundingPrecision;
    /**
     * google or openstreet after a parse.
     */
    public String CSDisplayedMap;

    /**
     * Host, port and protocol are all kept as strings taken straight from the node section.
     */
    public String CSNotificationServerHost;
    public String CSNotificationServerPort;

    public String CSNotificationServerProtocol;
    public String CSLocalizationCountryShort;
    public String CSLocalizationCountryLong;
    public String CSLocalizationCurrencyCode;
    public String CSLocalizationLanguage;
    public String CSLocalizationTimeZone;
    public String CSApiKeyGoogle;
    public String CSApiKeyTomTom;
    public String CSAppIDHere;
    public String CSAppCodeHere;
    public String CSFlightStatusKey;
    public String CSFlightStatusUser;
    /**
     * Defaults to 20 when the server omits it.
     */
    public Integer CSFlightStatusCheckDelay;

    /**
     * True unless the server sends a value other than 1.
     */
    public Boolean CSEnableDriverTopUp;
    public Boolean CSEnableJobsPaymentEdit;

    /**
     * The four version fields stay null until a parse finds driverProduction data.
     */
    public String CSServerAppVersion;
    public String CSServerAppVersionUpdateLimit;
    public String CSServerAppVersionRelease;
    public String CSServerAppVersionMessage;

    public String CSBookingComClientId;
    public String CSBookingComClientSecret;
    /**
     * Cleared to false whenever the platform node cannot be read.
     */
    public Boolean CSBookingComEnabled;

    public String CSGeoApifyKey;

    public String CSRequiredSchedule;
    /**
     * Capped at 28 for a monthly schedule and 7 for a weekly one; -1 when absent.
     */
    public Integer CSRequiredScheduleMinDays;
    public Integer CSStatusUpdateMinimumMinutes;
    public Integer CSStatusUpdateRadius;

    /**
     * Defaults to true when the key is missing.
     */
    public Boolean CSLoginRequiresGPS;

    /**
     * asapMinutes defaults to 0 from optInt.
     */
    public Integer CSASAPMinutes;
    public Integer CSExtraDurationPercent;

    //Autocomplete data
    public Location CSAutocompleteCenter;
    public List<Country> CSAutocompleteCountries;
    /**
     * Zero when no bound region is configured.
     */
    public Integer CSAutocompleteRadius;

    //Booking cancel reasons
    public ArrayList<CancelReason> CSBookingCancelReasons;

    //Job dialog options
    public ArrayList<DialogOption> CSDialogOptionsAD;
    /**
     * Reset to an empty list before each read.
     */
    public ArrayList<DialogOption> CSDialogOptionsOP;

    //JobFlow Node
    public String CSAutoStartTaximeterStatus;

    /**
     * Null until a parse with charges enabled builds it; only enabled charges are stored.
     */
    public List<CustomCharge> CSCustomCharges;

    //Stripe
    public String CSPaymentStripeSecretKey;
    public String CSPaymentStripePublicKey;
    /**
     * True only when preauthorization_enabled is 1.
     */
    public Boolean CSPaymentStripePreauthEnabled;

    // Scanner Node
    public Boolean CSEnablePhoneScanner;
    /**
     * Defaults to enabled when the shuttle scanning node is missing.
     */
    public Boolean CSEnableExternalScanner;
    /**
     * 1000 when the scanning node cannot be read.
     */
    public Integer CSScannedShuttleBookingPickupRadius;

    //Server Facility
    public String CSLeafletTileServer; //can be null (disabled) or leaflet URL


    //Login message
    public Boolean CSLoginMessageEnabled = false;
    /**
     * Stays empty and disabled unless the server sends a loginMessage node.
     */
    public String CSLoginMessage = "";


}
