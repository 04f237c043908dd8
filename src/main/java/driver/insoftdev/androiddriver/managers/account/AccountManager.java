/*
 * Holds the signed-in driver's account state in one process-wide instance and runs the
 * account-related traffic with the backend: login and car choice, availability and online status,
 * GPS coordinate uploads, shifts, nearby drivers and plot zones, documents, compensations,
 * schedules, travel services and Booking.com driver events. Login is a chain of asynchronous steps
 * (settings fetch, requirement checks, location, login request, car choice, post-login data) that
 * all end in finishLoginRequestWithError, which on success sets loginCredentials and calls
 * onLogin. isLogged is just a non-null check on those credentials. Most methods read and write the
 * shared fields of INSTANCE and report back through callbacks carrying SQError.NoErr or a
 * localized message. The instance, minus transient fields, is written by Gson into per-version
 * session files and restored by loadApplicationSession, which swaps in a new instance through
 * setInstance.
 */
package driver.insoftdev.androiddriver.managers.account;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.format.DateUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.Utilities;
import driver.insoftdev.androiddriver.interfaces.CarTypesCallback;
import driver.insoftdev.androiddriver.interfaces.ChargeSetCallback;
import driver.insoftdev.androiddriver.interfaces.CompanySettingsCallback;
import driver.insoftdev.androiddriver.interfaces.DocumentTemplatesCallback;
import driver.insoftdev.androiddriver.interfaces.DocumentTemplatesValuesCallback;
import driver.insoftdev.androiddriver.interfaces.DocumentsCallback;
import driver.insoftdev.androiddriver.interfaces.DoubleStringCallback;
import driver.insoftdev.androiddriver.interfaces.DriverToCarsCallback;
import driver.insoftdev.androiddriver.interfaces.IntegerCallback;
import driver.insoftdev.androiddriver.interfaces.MapCallback;
import driver.insoftdev.androiddriver.interfaces.ObjectCallback;
import driver.insoftdev.androiddriver.interfaces.PlotZonesCallback;
import driver.insoftdev.androiddriver.interfaces.RegisterAccountCallback;
import driver.insoftdev.androiddriver.interfaces.RegisterCarCallback;
import driver.insoftdev.androiddriver.interfaces.StringCallback;
import driver.insoftdev.androiddriver.interfaces.TopUpCallback;
import driver.insoftdev.androiddriver.managers.FilePicker;
import driver.insoftdev.androiddriver.managers.GlobalNotifier;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.managers.LocationHelper;
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings;
import driver.insoftdev.androiddriver.managers.jobManagers.GPSManager;
import driver.insoftdev.androiddriver.managers.jobManagers.JobManager;
import driver.insoftdev.androiddriver.managers.jobManagers.VariableHolder;
import driver.insoftdev.androiddriver.managers.notification.NotificationCenter;
import driver.insoftdev.androiddriver.managers.notification.NotificationObserver;
import driver.insoftdev.androiddriver.managers.notification.SNotificationManager;
import driver.insoftdev.androiddriver.managers.payment.PaymentManager;
import driver.insoftdev.androiddriver.managers.service.ApplicationService;
import driver.insoftdev.androiddriver.managers.storage.DefaultsManager;
import driver.insoftdev.androiddriver.model.BookingComEvent;
import driver.insoftdev.androiddriver.model.Car;
import driver.insoftdev.androiddriver.model.ChargeRuleSet;
import driver.insoftdev.androiddriver.model.CompanyDocument;
import driver.insoftdev.androiddriver.model.CompanySetting;
import driver.insoftdev.androiddriver.model.Driver;
import driver.insoftdev.androiddriver.model.DriverCompensation;
import driver.insoftdev.androiddriver.model.DriverShift;
import driver.insoftdev.androiddriver.model.DriverToCar;
import driver.insoftdev.androiddriver.model.Earning;
import driver.insoftdev.androiddriver.model.Earnings;
import driver.insoftdev.androiddriver.model.LoginCarDetails;
import driver.insoftdev.androiddriver.model.PlotZone;
import driver.insoftdev.androiddriver.model.Schedule;
import driver.insoftdev.androiddriver.model.booking.Booking_Obj;
import driver.insoftdev.androiddriver.model.booking.CarType;
import driver.insoftdev.androiddriver.model.booking.Job;
import driver.insoftdev.androiddriver.model.booking.Shuttle;
import driver.insoftdev.androiddriver.model.booking.TravelService;
import driver.insoftdev.androiddriver.model.documents.DocumentTemplate;
import driver.insoftdev.androiddriver.model.documents.DocumentTemplateField;
import driver.insoftdev.androiddriver.model.documents.DocumentTemplateFieldCategory;
import driver.insoftdev.androiddriver.model.documents.DocumentTemplateFieldUpdateSet;
import driver.insoftdev.androiddriver.model.documents.DocumentTemplateFieldValue;
import driver.insoftdev.androiddriver.model.notenums.CSPermission;
import driver.insoftdev.androiddriver.ntp.ServerDate;
import driver.insoftdev.androiddriver.serverQuery.SQGetCarTypes;
import driver.insoftdev.androiddriver.serverQuery.SQGetDocumentTemplateValues;
import driver.insoftdev.androiddriver.serverQuery.SQGetDocuments;
import driver.insoftdev.androiddriver.serverQuery.SQGetDriverBalance;
import driver.insoftdev.androiddriver.serverQuery.SQGetDriverEarnings;
import driver.insoftdev.androiddriver.serverQuery.SQGetDriverInvoices;
import driver.insoftdev.androiddriver.serverQuery.SQGetDriverPrice;
import driver.insoftdev.androiddriver.serverQuery.SQGetMonitoringList;
import driver.insoftdev.androiddriver.serverQuery.SQGetPlotZones;
import driver.insoftdev.androiddriver.serverQuery.SQGetProfile;
import driver.insoftdev.androiddriver.serverQuery.SQGetRatings;
import driver.insoftdev.androiddriver.serverQuery.SQLoginRequest;
import driver.insoftdev.androiddriver.serverQuery.SQPostCar;
import driver.insoftdev.androiddriver.serverQuery.SQPostDriverToCar;
import driver.insoftdev.androiddriver.serverQuery.SQPostLogin;
import driver.insoftdev.androiddriver.serverQuery.SQRegisterDriver;
import driver.insoftdev.androiddriver.serverQuery.SQUpdateDriver;
import driver.insoftdev.androiddriver.serverQuery.SQUpdateDriverToCar;
import driver.insoftdev.androiddriver.serverQuery.base.LoginCredentials;
import driver.insoftdev.androiddriver.serverQuery.base.SQError;
import driver.insoftdev.androiddriver.serverQuery.base.SQResult;
import driver.insoftdev.androiddriver.serverQuery.base.ServerQuery;
import driver.insoftdev.androiddriver.serverQuery.base.gsonUtils.CustomGson;
import driver.insoftdev.androiddriver.serverQuery.documents.SQPostDocument;
import driver.insoftdev.androiddriver.userInterface.dialogs.RegisterCarDialog;
import driver.insoftdev.androiddriver.userInterface.dialogs.simple.SimpleListDialog;
import driver.insoftdev.androiddriver.userInterface.dialogs.simple.SimpleMessageDialog;
import driver.insoftdev.androiddriver.userInterface.dialogs.simple.SimpleMessageDialogFragment;
import driver.insoftdev.androiddriver.userInterface.dialogs.simple.SimpleMultiInputDialog;
import driver.insoftdev.androiddriver.userInterface.legacy.other.DocumentDialogFragment;
import driver.insoftdev.androiddriver.userInterface.profile.documents.DocumentsDialogFragment;
import driver.insoftdev.androiddriver.userInterface.schedule.ScheduleListDialogFragment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Gson serializes whole instances of this class into session files, so any field not marked
 * transient becomes part of the saved session and is restored on the next load.
 */
public class AccountManager {
    //region Properties
    public static String sessionID = "";
    /**
     * Public and mutable. loadApplicationSession replaces it with a deserialized instance through
     * setInstance, so callers should go through getInstance() instead of keeping a reference.
     */
    public static AccountManager INSTANCE = new AccountManager();
    /**
     * These keys are combined with the app version code to form file names. For example, a version
     * code of 57 gives the file "CSLoginSessionCurrent-57".
     */
    public static final String CSLoginSessionCurrent = "CSLoginSessionCurrent";
    public static final String CSLoginSessionLast = "CSLoginSessionLast";
    /**
     * Stores the id of the last driver who had a saved session. Unlike the session files, this
     * name is not versioned.
     */
    public static final String CSLoginSessionLastDriverID = "CSLoginSessionLastDriverID";

    /**
     * The current driver. Its driverToCar, car and carType are filled from the chosen login car.
     * After logout it is replaced by a placeholder driver with zero ids, so it is not null once
     * any logout has run.
     */
    public Driver driver_2;
    /**
     * Being non-null is what isLogged checks. It is set only when login succeeds and is cleared at
     * logout.
     */
    public LoginCredentials loginCredentials;
    public ArrayList<CarType> carTypes;
    /**
     * Driver availability as last confirmed by the server. It changes only after a successful
     * availability, online or car-switch request, or on logout.
     */
    public Boolean isAvailable = false;
    public Boolean isOnline = false;
    /**
     * Moment after which checkWorkingSchedule asks the server again. Because it is transient, it
     * is not saved in the session, so a restored session always rechecks.
     */
    public transient Date nextScheduleCheckDate;
    /**
     * All cars attached to the driver, as returned by login. Car selection, job-car validation and
     * document expiry updates search this list.
     */
    public ArrayList<LoginCarDetails> loginCars;
    public BookingComToken bookingComToken;

    public RatingContainer ratingContainer = new RatingContainer();
    /**
     * Cache of price rule sets filled by fetchChargeRule, which keeps at most one entry per
     * id_price_rule.
     */
    public ArrayList<ChargeRuleSet> chargeRuleSets = new ArrayList<>();

    public Boolean shiftStarted = false;

    /**
     * Guard that stops updateDriverProfile from starting a second update while one is still
     * running.
     */
    public Boolean profileUpdateInProgress = false;
    public List<TravelService> travelServices = new ArrayList<>();

    /**
     * Pending compensation reports waiting to be uploaded. It is set to null at logout and
     * recreated lazily by uploadDriverCompensation.
     */
    public List<DriverCompensation> driverCompensations = Collections.synchronizedList(new ArrayList<DriverCompensation>());
    /**
     * True while uploadDriverCompensations has requests in flight. It makes repeated triggers,
     * such as each network-connected event, return early.
     */
    private transient Boolean uploadingCompensations = false;
    /**
     * Number of schedule days the server reported for the current period. Null forces
     * checkWorkingSchedule to query again, and submitSchedule resets it to null after a successful
     * submission.
     */
    public transient Integer currentScheduleDaysNumber;
    public List<DriverShift> driverShifts = new ArrayList<>();
    /**
     * Prevents overlapping schedule checks. Logout sets it to null, which checkWorkingSchedule
     * treats the same as false.
     */
    public transient Boolean checkScheduleRequstOngoing = false;
    /**
     * Schedule reasons loaded by fetchScheduleReasons. It stays null until a successful load, so
     * failed loads are retried on the next call.
     */
    private transient List<CompanySetting> scheduleReasons = null;
    /**
     * Plot zone containing the last uploaded location, or null when none matched.
     */
    public transient PlotZone currentZone = null;
    /**
     * Callbacks from availability requests that arrived while another request was running. They
     * are all answered with that running request's result.
     */
    private transient List<StringCallback> availabilityCallbacks = Collections.synchronizedList(new ArrayList<StringCallback>());
    private transient Boolean availabilityRequestInProgress = false;
    /**
     * Plot zones, loaded once by getPlotZones. Null means they have not been loaded yet.
     */
    public transient ArrayList<PlotZone> allPlotZones;
    /**
     * Online nearby drivers. Null means they have never been fetched, and updateNearbyDrivers
     * ignores incremental updates until fetchNearbyDrivers has filled the list.
     */
    public transient List<DriverToCar> nearbyDrivers = null;
    public transient Date nearbyDriversLastUpdate = new Date();
    /**
     * Owns the listener registrations for this instance. It is unregistered whenever the instance
     * is replaced or logs out, so a stale instance stops reacting to events.
     */
    transient NotificationObserver notificationObserver = new NotificationObserver();
    /**
     * Not transient, so the time of the last session-status check survives a saved session and
     * still limits the check to once a day.
     */
    private Date lastSessionCheck = null;
    //endregion
    //region Constructors
    private AccountManager() {
        // Registers the notification listeners as soon as the singleton is built.
        init();
    }
    public static AccountManager getInstance() {
        return  INSTANCE;
    }
    /**
     * Unregisters the outgoing instance's listeners before replacing it. Otherwise both the old
     * and the new instance would answer the same network and app-activity events.
     */
    public static void setInstance(AccountManager instance) {
        if(INSTANCE != null) {
            INSTANCE.notificationObserver.unregisterNotifications();
        }
        INSTANCE = instance;
    }
    public void init() {
        setNotificationListeners();
    }
    //endregion
    //region Notification Listeners
    private void setNotificationListeners() {
        // When the network comes back for a logged-in driver, this re-marks the driver online if
        // needed and retries any compensation uploads that could not be sent while offline.
        notificationObserver.registerNotification(NotificationCenter.CSNotificationNetworkConnected, () -> {
            if(isLogged()) {
                if(!isOnline) {
                    updateOnlineStatus(true);
                }
                uploadDriverCompensations();
            }
            return null;
        });
        notificationObserver.registerNotification(NotificationCenter.CSNotificationApplicationBecameActive, () -> {
            // Checks the session at most once per 24 hours, which is 86,400,000 ms. For example, a
            // check at 10:00 one day lets the next activation run a new check only after 10:00 the
            // following day.
            if(isLogged() &&(lastSessionCheck ==null || new Date().getTime() - lastSessionCheck.getTime() > 24*60*60*1000)) {
                lastSessionCheck = new Date();
                JSONObject postJson = new JSONObject();
                try {
                    // If the driver has no driverToCar, the exception is swallowed and the status
                    // request goes out with an empty body.
                    postJson.put("id_driver_to_car", driver_2.driverToCar.id_driver_to_car);
                } catch (Exception e) { }
                ServerQuery query = new ServerQuery(1);
                query.setPath("driver/status");
                query.setPostJson(postJson);
                query.start(() -> {
                    if(query.errorString.equals(SQError.NoErr)) {
                        try {
                            // A missing "status" counts as true, so only an explicit false from
                            // the server forces the logout.
                            boolean sessionExpired = !query.serverResponse.getJSONObject("records").optBoolean("status", true);
                            if(sessionExpired) {
                                logoutWithReason(new LogoutReason(4));
                            }
                        } catch (Exception e) { }
                    }
                });
            }
            return null;
        });
    }
    //endregion
    //region Login
    public void startLoginRequest(LoginCredentials credentials, StringCallback callback) {
        Timber.i("Start login request for type %s", credentials.type);
        AppSettings.getInstance().fetchSettings(errorString -> {
            if (!errorString.equals(SQError.NoErr)) {
                finishLoginRequestWithError(errorString, callback);
                return;
            }
            AppSettings.getDefaultActivity().validateLoginRequirements(true, failureReason -> {
                if(failureReason != null) {
                    // Requirement failures with reason code 5 are reported as
                    // SQError.CanceledError rather than their message, so callers can tell a
                    // cancel from a real failure.
                    String message = failureReason.reason == 5 ? SQError.CanceledError : failureReason.message;
                    finishLoginRequestWithError(message, callback);
                    return null;
                }
                // The login request itself is wrapped in a location callback. That way the same
                // code runs whether a location was obtained or null was passed because location is
                // unavailable.
                LocationHelper.LocationResult locationResult = location -> {
                    SQLoginRequest loginRequest = new SQLoginRequest(AppSettings.getDefaultContext());
                    loginRequest.login(credentials, location, () -> {
                        if (!loginRequest.errorString.equals(SQError.NoErr)) {
                            finishLoginRequestWithError(loginRequest.errorString, callback);
                            return;
                        }

                        // The driver and cars are stored before the status and car checks. A
                        // rejected login therefore leaves driver_2 filled, but loginCredentials
                        // stays null, so isLogged remains false.
                        this.driver_2 = loginRequest.driver;
                        this.loginCars = loginRequest.loginCarDetails;

                        if (loginRequest.driver.status.equals(Driver.StatusInactive)) {
                            String accountSuspendedMessage = Localization.capitalizedSentence(R.string.account_suspended);
                            finishLoginRequestWithError(Localization.capitalizedSentence(R.string.login_failed) + "\n" +  accountSuspendedMessage, callback);
                            return;
                        }

                        // A driver with no attached cars cannot finish login. Even if the user
                        // attaches a car here, the request ends with a "wait for verification"
                        // message, so the user must log in again later.
                        if (loginRequest.loginCarDetails.size() == 0) {
                            String message = Localization.capitalizedSentence(R.string.no_car_attached);
                            String message2 = Localization.capitalizedSentence(R.string.add_car_question);
                            String title = Localization.capitalizedSentence(R.string.login_failed);

                            new SimpleMessageDialog().show(
                                    title,
                                    message + "\n" + message2,
                                    Localization.capitalizedSentence(R.string.attach_car),
                                    Localization.capitalizedSentence(R.string.no),
                                    confirmed -> {
                                        if(confirmed) {
                                            RegisterCarDialog dialog = new RegisterCarDialog();
                                            dialog.show((car, driverToCar, errorString1) -> {
                                                if(errorString1.equals(SQError.NoErr)) {
                                                    finishLoginRequestWithError(Localization.capitalizedSentence(R.string.wait_for_account_verification), callback);
                                                } else {
                                                    finishLoginRequestWithError(title + "\n" + errorString1, callback);
                                                }
                                            });
                                        } else {
                                            finishLoginRequestWithError(title + "\n" + message, callback);
                                        }
                                    }
                            );
                            return;
                        }

                        // The post-login request runs only after a valid car has been chosen,
                        // because it sends driver_2 with that car's driverToCar, car and carType.
                        selectLoginCar(statusString -> {
                            if (statusString.equals(SQError.NoErr)) {
                                SQPostLogin loginData = new SQPostLogin(AppSettings.getDefaultContext());
                                loginData.postLogin(driver_2, () -> {
                                    if (loginData.errorString.equals(SQError.NoErr)) {
                                        JSONObject loginResponse = loginData.response;
                                        // Replaces the car types with the enabled ones from the
                                        // login response and takes the rating summary. Missing
                                        // count or average default to 0.
                                        setCarTypesFromDict(loginResponse.optJSONArray("CarType"));
                                        JSONObject driverRating = loginResponse.optJSONObject("rating");
                                        if(driverRating != null) {
                                            this.ratingContainer.count = driverRating.optInt("count", 0);
                                            this.ratingContainer.average = driverRating.optDouble("average", 0d);
                                        }
                                    }

                                    if (loginData.errorString.equals(SQError.NoErr)) {
                                        SNotificationManager.getInstance().setNotificationsTemplates(loginData.response.optJSONArray("NotificationTemplate"), driver_2.id_driver);
                                    }
                                    // Called whatever the outcome, so the post-login error, or
                                    // NoErr, decides whether the login is completed.
                                    finishLoginRequestWithError(loginData.errorString, callback);
                                });
                            } else {
                                finishLoginRequestWithError(statusString, callback);
                                // Covers both an invalid car and a cancelled car picker.
                                return;
                            }
                        });
                    });
                };
                // Without location permission or with location switched off, login goes ahead with
                // a null location instead of waiting for a fix.
                if (!Utilities.isLocationPermissionGranted(AppSettings.getDefaultContext()) || !Utilities.isLocationEnabled(AppSettings.getDefaultContext())) {
                    locationResult.gotLocation(null);
                } else {
                    new LocationHelper().getLocation(AppSettings.getDefaultContext(), location -> {
                        locationResult.gotLocation(location);
                    });
                }
                return null;
            });
        });
    }
    /**
     * With exactly one car it is chosen automatically; with more, a list dialog asks the user.
     * Only a car whose validate() returns NoErr is copied onto driver_2, but the validation result
     * is passed to the callback either way.
     */
    public void selectLoginCar(StringCallback callback) {
        Timber.i("Selecting login vehicle ...");
        IntegerCallback completion = index -> {
            LoginCarDetails carDetails = this.loginCars.get(index);
            String error = carDetails.validate();

            if(error.equals(SQError.NoErr)) {
                this.driver_2.driverToCar = carDetails.driverToCar;
                this.driver_2.car = carDetails.car;
                this.driver_2.carType = carDetails.carType;
            }

            if(callback != null) {
                callback.onComplete(error);
            }
        };
        if(this.loginCars.size() == 1) {
            completion.onComplete(0);
            return;
        }

        ArrayList<String> carOptions = new ArrayList<>();
        for(LoginCarDetails car: this.loginCars) {
            // Options are labelled "reg - model" in loginCars order, so the index the dialog
            // returns can be used directly on loginCars.
            carOptions.add(car.car.reg_number +" - "+car.car.model);
        }
        SimpleListDialog dialog = new SimpleListDialog();
        // Dismissing the list reports a localized "you canceled" message instead of NoErr.
        dialog.setOnCancelCallback(() -> {
            if(callback != null) {
                callback.onComplete(Localization.capitalizedSentence(R.string.you_canceled));
            }
        });
        dialog.show(Localization.capitalizeEachWord(R.string.chose_car), null, carOptions, index -> {
            Timber.i("Selected car with reg %s, model %s", this.loginCars.get(index).car.reg_number, this.loginCars.get(index).car.model);
            completion.onComplete(index);
        });
    }
    /**
     * Switches car while keeping the current availability.
     */
    public void switchLoginCar(LoginCarDetails carDetails, StringCallback callback) {
        this.switchLoginCar(carDetails, this.isAvailable, callback);
    }
    /**
     * The car is validated locally first, and only a valid car is sent to the server. The driver's
     * car fields change only after the server accepts the switch, and the session is saved so a
     * restart keeps the new car.
     */
    public void switchLoginCar(LoginCarDetails carDetails, boolean newAvailability, StringCallback callback) {
        String statusString = carDetails.validate();
        boolean success = statusString.equals(SQError.NoErr);
        if(!success) {
            if(callback != null) {
                callback.onComplete(statusString);
            }
            return;
        }

        ServerQuery serverQuery = new ServerQuery(AppSettings.getDefaultContext(), 1);
        serverQuery.setPath("driver_to_car/change_car");

        JSONObject postJson = new JSONObject();
        try {
            postJson.put("id_driver_to_car", carDetails.driverToCar.id_driver_to_car);
            postJson.put("available", newAvailability ? 1 : 0);
        } catch (Exception e) { }
        serverQuery.setPostJson(postJson);

        serverQuery.setResultCallback(() -> {
            if(serverQuery.errorString.equals(SQError.NoErr)) {
                // An offline event is posted before the car fields change and an online event
                // after, so listeners see the switch as leaving with the old car and returning
                // with the new one.
                SNotificationManager.getInstance().postOfflineEvent();
                this.driver_2.driverToCar = carDetails.driverToCar;
                this.driver_2.car = carDetails.car;
                this.driver_2.carType = carDetails.carType;
                SNotificationManager.getInstance().postOnlineEvent();

                // The availability notification is posted only when the value actually changes.
                // The car-switch notification is posted on every successful switch.
                if(newAvailability != isAvailable) {
                    this.isAvailable = newAvailability;
                    NotificationCenter.postNotification(NotificationCenter.CSNotificationAccountManagerAvailability);
                }
                NotificationCenter.postNotification(NotificationCenter.CSAccountManagerSwitchedCar);
                saveApplicationSession(CSLoginSessionCurrent, AppSettings.getDefaultContext());
            }
            if(!serverQuery.errorString.equals(SQError.NoErr)) {
                String changeCarFailedMessage = Localization.capitalizedSentence(R.string.cannot_switch_car);
                // Failure messages are prefixed with a localized "cannot switch car" line before
                // reaching the callback.
                serverQuery.errorString = changeCarFailedMessage + "\n" +serverQuery.errorString;
            }

            if(callback != null) {
                callback.onComplete(serverQuery.errorString);
            }
        });
        serverQuery.start();
    }
    /**
     * Only a Booking_Obj or Shuttle of exactly that class carries a required car; any other job,
     * or null, needs none. When the required car differs from the current one, the user is asked
     * to switch, and the callback gets the switch result or a cancel message.
     */
    public void validateJobCar(Job job, StringCallback callback) {
        Integer requiredCar = null;
        if(job != null && job.getClass().equals(Booking_Obj.class)) {
            requiredCar = ((Booking_Obj)job).Booking.id_driver_to_car;
        } else if(job != null && job.getClass().equals(Shuttle.class)) {
            requiredCar = ((Shuttle)job).id_driver_to_car;
        }
        // Missing driver, car link or car list is reported as an unexpected error instead of
        // guessing which car the job needs.
        if( this.driver_2 == null
        || this.driver_2.driverToCar == null
        || this.loginCars == null
        ) {
            if(callback != null) {
                String couldnTUpdateJob = Localization.capitalizedSentence(R.string.couldnt_update_job);
                String unexpectedError = Localization.capitalizedSentence(R.string.unexpected_error);
                callback.onComplete(couldnTUpdateJob + "\n" + unexpectedError);
            }
            return;
        }
        if(requiredCar == null || requiredCar.equals(this.driver_2.driverToCar.id_driver_to_car)) {
            if(callback != null) {
                callback.onComplete(SQError.NoErr);
            }
            return;
        }
        LoginCarDetails details = null;
        // If several login cars share the required id, the loop keeps the last match.
        for(LoginCarDetails carDetails: getInstance().loginCars) {
            if (carDetails.driverToCar.id_driver_to_car.equals(requiredCar)) {
                details = carDetails;
            }
        }
        if(details == null) {
            if(callback != null) {
                String couldnTUpdateJob = Localization.capitalizedSentence(R.string.couldnt_update_job);
                String failedJobCarValidation = Localization.capitalizedSentence(R.string.no_matching_allocated_car);
                callback.onComplete(couldnTUpdateJob + "\n" + failedJobCarValidation);
            }
            return;
        }
        final LoginCarDetails finalCarDetails = details;
        SimpleMessageDialog dialog = new SimpleMessageDialog();
        // The car's model and registration are placed on a new line inside the localized "switch
        // to X" sentence.
        String requiredCarText = String.format(Localization.capitalizedSentence(R.string.to_update_this_job_you_need_to_switch_to_X), "\n" + details.car.model + " (" + details.car.reg_number + ")");
        dialog.show(
                null,
                requiredCarText,
                Localization.capitalizeEachWord(R.string.switch_car),
                Localization.capitalizeEachWord(R.string.cancel),
                confirmed -> {
                    if(confirmed) {
                        // Switches with the current availability, through the overload that keeps
                        // isAvailable.
                        getInstance().switchLoginCar(finalCarDetails, new StringCallback() {
                            @Override
                            public void onComplete(String errorString) {
                                if(callback != null) {
                                    callback.onComplete(errorString);
                                }
                            }
                        });
                    } else {
                        if(callback != null) {
                            callback.onComplete(Localization.capitalizedSentence(R.string.you_canceled));
                        }
                    }
                }
        );
    }
    /**
     * Returns null for a null id or when no car matches. loginCars must already be loaded, since
     * it is iterated without a null check.
     */
    public LoginCarDetails getLoginCarDetails(Integer id_driver_to_car) {
        if(id_driver_to_car == null) {
            return null;
        }
        for(LoginCarDetails loginCarDetails: this.loginCars) {
            if(loginCarDetails.driverToCar.id_driver_to_car.equals(id_driver_to_car)) {
                return loginCarDetails;
            }
        }
        return null;
    }

    /**
     * Despite its name, this also completes a successful login. On NoErr it clears notification
     * channels, creates and saves the credentials, applies the bid setting, runs onLogin, syncs
     * stored top-ups, loads travel services and posts the login notification. The callback is
     * called with the given string in every case.
     */
    public void finishLoginRequestWithError(String errorString, StringCallback callback) {
        if (errorString.equals(SQError.NoErr)) {
            try {
                NotificationManager notificationManager = (NotificationManager) AppSettings.getDefaultContext().getSystemService(Context.NOTIFICATION_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null) {
                    // On Android O and later, every existing notification channel is deleted, so
                    // channels from an earlier login do not stay behind. Failures here are ignored
                    // and do not stop the login.
                    for (NotificationChannel channel : notificationManager.getNotificationChannels()) {
                        notificationManager.deleteNotificationChannel(channel.getId());
                    }
                }
            } catch (Exception e) {}

            this.lastSessionCheck = new Date();
            // Setting loginCredentials is what makes isLogged true. It has to happen before
            // onLogin, because the listeners and requests started there check isLogged.
            this.loginCredentials = LoginCredentials.smartCar(this.driver_2.email, this.driver_2.password);
            this.loginCredentials.name = this.driver_2.first_name + " " + this.driver_2.last_name;
            DefaultsManager.setSavedCredentials(this.loginCredentials);

            // Bidding stays enabled only if the logged-in car type is in CSBidCarTypes. For
            // example, with bid types [1, 3] and car type 2, bidding is switched off, and the
            // result is persisted.
            if (AppSettings.getInstance().CSBidCarTypes == null
                    || !AppSettings.getInstance().CSBidCarTypes.contains(this.driver_2.carType.id_type))
            {
                AppSettings.getInstance().CSBidEnabled = false;
            }
            DefaultsManager.writeBoolToFile(AppSettings.getInstance().CSBidEnabled, "CSBidEnabled");
            onLogin();

            if (AppSettings.getInstance().CSEnableDriverTopUp) {
                PaymentManager.getInstance().uploadStoredTranzactionsWithCompletionBlock(updatedBalance -> {
                    // The balance is replaced and a profile update posted only when the upload
                    // returns a balance different from the current one.
                    if (updatedBalance != null && !this.driver_2.balance.equals(updatedBalance)) {
                        this.driver_2.balance = updatedBalance;
                        NotificationCenter.postNotification(NotificationCenter.CSAccountManagerProfileUpdated);
                    }
                });
            }
            // The session is saved only after travel services have loaded, so the snapshot
            // includes them. The isLogged check skips the save if a logout happened in the
            // meantime.
            this.fetchTravelServices(statusString -> {
                if(this.isLogged()) {
                    saveApplicationSession(CSLoginSessionCurrent, AppSettings.getDefaultContext());
                }
            });
            NotificationCenter.postNotification(NotificationCenter.CSAccountManagerLogin);
        }

        if(callback != null) {
            callback.onComplete(errorString);
        }
    }

    /**
     * Listeners are unregistered before being registered again, so repeated logins on the same
     * instance do not double them. The schedule check waits one second through a single-tick
     * CountDownTimer and runs in onFinish.
     */
    public void onLogin() {
        notificationObserver.unregisterNotifications();
        setNotificationListeners();
        generateSessionID();
        loadCachedShifts();
        loadCachedDriverCompensations();
        this.updateOnlineStatus(true);
        // Loads plot zones early so that later coordinate uploads can resolve the driver's zone.
        // The result is not used here.
        this.getPlotZones((zones, errorString) -> { });
        new CountDownTimer(1000, 1000) {
            @Override
            public void onFinish() {
                checkWorkingSchedule();
            }
            @Override
            public void onTick(long l) {
            }
        }.start();
        uploadDriverCompensations();
    }
    private void generateSessionID() {
        // Builds the session id as Base64 of the email, the server time, the NTP sync flag and the
        // device time, joined with "&", so each login gets a distinct value.
        AccountManager.sessionID = Utilities.encodeBase64(driver_2.email + "&" + ServerDate.getDate().getTime() + "&" + ServerDate.didSync + "&" + (new Date()).getTime());
    }
    /**
     * Collects device and session diagnostics. Any exception stops filling the object, and
     * whatever was added before it is still returned.
     */
    public JSONObject generateDumpJson() {
        JSONObject request = new JSONObject();
        try {
            request.put("os", Build.VERSION.SDK_INT);
            request.put("device", Build.BRAND + " | " + Build.MODEL);
            request.put("ntpDate", ServerDate.getDate().getTime());
            request.put("deviceDate", (new Date()).getTime());
            request.put("ntpSync", ServerDate.didSync);

            PackageInfo info = AppSettings.getDefaultActivity().getPackageManager().getPackageInfo(AppSettings.getDefaultActivity().getPackageName(), 0);

            request.put("version", info.versionName + " (" + info.versionCode + ")");

            // "invalid" stands in for coordinates when no device location has been recorded yet.
            if (GPSManager.lastKnownDeviceLocation != null) {
                request.put("location", "" + GPSManager.lastKnownDeviceLocation.getLatitude() + "," + GPSManager.lastKnownDeviceLocation.getLongitude());
            } else {
                request.put("location", "invalid");
            }
            request.put("session", AccountManager.sessionID);
        } catch (Exception e) { }
        return request;
    }
    //endregion
    public void setCarTypesFromDict(JSONArray dict) {
        this.carTypes = new ArrayList<>();
        if(dict == null) return;
        Gson gson = CustomGson.get();
        for (int i = 0; i < dict.length(); i++) {
            try {
                CarType newCarType = gson.fromJson(dict.getJSONObject(i).toString(), CarType.class);
                if(newCarType != null && newCarType.enabled == 1) {
                    this.carTypes.add(newCarType);
                }
            } catch (Exception e) { }
        }
    }
    /**
     * Returns null when car types were never loaded or no type has the given id.
     */
    public CarType getCarType(Integer id) {
        if(this.carTypes == null) {
            return null;
        }
        for(CarType carType: this.carTypes) {
            if(carType.id_type.equals(id)) {
                return carType;
            }
        }
        return null;
    }
    /**
     * A cached list is returned at once. Otherwise car types are fetched with empty credentials,
     * and the filtered result goes to the callback without being stored in carTypes. The callback
     * always gets NoErr, with an empty list when the request failed.
     */
    public void fetchCarTypes(CarTypesCallback callback) {
        if(this.carTypes != null) {
            if(callback != null) {
                callback.onComplete(this.carTypes, SQError.NoErr);
            }
            return;
        }
        SQGetCarTypes getCarTypes = new SQGetCarTypes(AppSettings.getDefaultContext());
        getCarTypes.setCredentials(LoginCredentials.smartCar("", ""));
        getCarTypes.fetchCarTypes(() -> {
            ArrayList<CarType> enabledCarTypes = new ArrayList<>();
            if(getCarTypes.errorString.equals(SQError.NoErr)) {
                for(CarType carType: getCarTypes.carTypes) {
                    if(carType.enabled == 1) {
                        enabledCarTypes.add(carType);
                    }
                }
            }

            if(callback != null) {
                callback.onComplete(enabledCarTypes, SQError.NoErr);
            }
        });
    }
    /**
     * Looks up a rule set already cached by fetchChargeRule. It never triggers a fetch.
     */
    public ChargeRuleSet getChargeRule(Integer id) {
        if(id == null) return null;
        for(ChargeRuleSet chargeRuleSet: this.chargeRuleSets) {
            if(chargeRuleSet.id_price_rule.equals(id)) {
                return chargeRuleSet;
            }
        }
        return null;
    }
    /**
     * On success the parsed set replaces any cached set with the same id, then is handed to the
     * callback. On failure the callback gets null and the query error. A null id fails at once
     * with an unexpected-error message.
     */
    public void fetchChargeRule(Integer id, ChargeSetCallback callback) {
        if(id == null) {
            if(callback != null) {
                callback.onComplete(null, Localization.capitalizedSentence(R.string.unexpected_error));
            }
            return;
        }
        Timber.i("Fetch charge rule: %s", id);
        ServerQuery query = new ServerQuery(AppSettings.getDefaultContext(), 0);
        query.setPath("price_rule/complex/" + id);
        query.start(() -> {
            ChargeRuleSet chargeRuleSet = null;
            if(query.errorString.equals(SQError.NoErr)) {
                ChargeRuleSet processedSet = ChargeRuleSet.fromJson(query.serverResponse.optJSONObject("records"), id);
                ChargeRuleSet previousSet = null;
                for(ChargeRuleSet set: chargeRuleSets) {
                    if(set.id_price_rule.equals(id)) {
                        previousSet = set;
                        break;
                    }
                }
                if(previousSet != null) {
                    chargeRuleSets.remove(previousSet);
                }
                chargeRuleSets.add(processedSet);
                chargeRuleSet = processedSet;
            }
            if(callback != null) {
                callback.onComplete(chargeRuleSet, query.errorString);
            }
        });
    }

    /**
     * Stores AppSettings, AccountManager and PaymentManager as Gson strings inside one JSON
     * object, under a file name ending in the version code. Non-Current types are also copied to
     * the Last slot. Because the version is part of the name, a session saved by another app
     * version is never read back.
     */
    public static void saveApplicationSession(String type, Context context) {
        int versionCode = 0;
        try {
            // If the package lookup fails, versionCode stays 0 and the files are named with "-0".
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) { }

        JSONObject appSession = null;
        try {
            appSession = new JSONObject();
            Gson gson = new Gson();
            String AppSettingsString = gson.toJson(AppSettings.getInstance());
            String AccountManagerString = gson.toJson(AccountManager.getInstance());
            String PaymentManagerString = gson.toJson(PaymentManager.getInstance());

            appSession.put("AppSettings", AppSettingsString);
            appSession.put("AccountManager", AccountManagerString);
            appSession.put("PaymentManager", PaymentManagerString);
        } catch (Exception e) { appSession = null; }

        if(appSession != null) {
            if (getInstance().isLogged()) {
                DefaultsManager.writeStringToFile(String.valueOf(getInstance().driver_2.id_driver), CSLoginSessionLastDriverID);
            }

            DefaultsManager.writeStringToFile(appSession.toString(), type+"-"+versionCode);
            // Skips the extra copy when the Last slot is the one being written, so it is written
            // once.
            if(!type.equals(CSLoginSessionLast)) {
                DefaultsManager.writeStringToFile(appSession.toString(), CSLoginSessionLast+"-"+versionCode);
            }
        }
    }
    /**
     * Returns true only after all three singletons have been rebuilt and installed. A missing file
     * returns false. A corrupt file is erased through resetSession so the next start does not fail
     * on it again.
     */
    public static boolean loadApplicationSession(String fromType, Context context) {
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) { }
        String sessionString = DefaultsManager.readStringFromFile(fromType+"-"+versionCode);

        if(sessionString != null) {
            try {
                Gson gson = new Gson();
                JSONObject appSession = new JSONObject(sessionString);
                String AppSettingsString = appSession.getString("AppSettings");
                String AccountManagerString = appSession.getString("AccountManager");
                String PaymentManagerString = appSession.getString("PaymentManager");

                AppSettings appSettings = gson.fromJson(AppSettingsString, AppSettings.class);
                AccountManager accountManager = gson.fromJson(AccountManagerString, AccountManager.class);
                PaymentManager paymentManager = gson.fromJson(PaymentManagerString, PaymentManager.class);

                // The three singletons are replaced only after every part has parsed, so a failure
                // never leaves a mix of restored and old instances.
                AppSettings.setInstance(appSettings);
                AccountManager.setInstance(accountManager);
                PaymentManager.setInstance(paymentManager);
                return true;
            } catch (Exception e) {
                AccountManager.resetSession(fromType, context);
            }
        }
        return false;
    }
    /**
     * Clears the session file of the given type for the current version by writing null to it.
     */
    public static void resetSession(String fromType, Context context) {
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) { }
        DefaultsManager.writeStringToFile(null, fromType + "-" + versionCode);
    }
    //region Document Templates
    public void fetchDriverTemplates(DocumentTemplatesCallback callback) {
        ServerQuery query = new ServerQuery(0);
        query.setCredentials(LoginCredentials.smartCar("", ""));
        query.setPath("driver_template");
        query.start(() -> {
            List<DocumentTemplate> templateValues = new ArrayList<>();
            boolean success = query.errorString.equals(SQError.NoErr);
            if(success) {
                try {
                    JSONArray records = query.serverResponse.getJSONArray("records");
                    for(int i = 0; i < records.length(); i++) {
                        try {
                            DocumentTemplate newTemplate = new DocumentTemplate(records.getJSONObject(i));
                            templateValues.add(newTemplate);
                        } catch (Exception e) { }
                    }
                } catch (Exception e) {
                    query.errorString = Localization.capitalizedSentence(R.string.uderstand_server_response_failed);
                    success = false;
                }
            }
            if(!success) {
                query.errorString = Localization.capitalizedSentence(R.string.get_templates_failed) + "\n" + query.errorString;
            }
            if(callback != null) {
                callback.onComplete(templateValues, query.errorString);
            }
        });
    }
    /**
     * Same flow as the driver template fetch, but against the car template resource.
     */
    public void fetchCarTemplates(DocumentTemplatesCallback callback) {
        ServerQuery query = new ServerQuery(0);
        query.setCredentials(LoginCredentials.smartCar("", ""));
        query.setPath("car_template");
        query.start(() -> {
            List<DocumentTemplate> templateValues = new ArrayList<>();
            boolean success = query.errorString.equals(SQError.NoErr);
            if(success) {
                try {
                    JSONArray records = query.serverResponse.getJSONArray("records");
                    for(int i = 0; i < records.length(); i++) {
                        try {
                            DocumentTemplate newTemplate = new DocumentTemplate(records.getJSONObject(i));
                            templateValues.add(newTemplate);
                        } catch (Exception e) { }
                    }
                } catch (Exception e) {
                    query.errorString = Localization.capitalizedSentence(R.string.uderstand_server_response_failed);
                    success = false;
                }
            }
            if(!success) {
                query.errorString = Localization.capitalizedSentence(R.string.get_templates_failed) + "\n" + query.errorString;
            }
            if(callback != null) {
                callback.onComplete(templateValues, query.errorString);
            }
        });
    }
    //endregion
    //region Registration
    public void registerCar(Car content, RegisterCarCallback callback) {
        this.registerCar(content, this.driver_2, callback);
    }
    /**
     * Works in two steps: post the car, then link it to the driver through a DriverToCar that is
     * unavailable and runs from now until five years later. The new car joins loginCars only when
     * car, type and link all exist, so an unloaded carTypes list keeps it out.
     */
    public void registerCar(Car content, Driver targetDriver, RegisterCarCallback callback) {
        final LoginCarDetails newLoginCar = new LoginCarDetails();
        SQPostCar postCar = new SQPostCar(AppSettings.getDefaultContext());
        postCar.setCredentials(LoginCredentials.smartCar(targetDriver.email, targetDriver.password));
        postCar.Start(content, targetDriver, () -> {
            if(postCar.errorString.equals(SQError.NoErr)) {
                newLoginCar.car = postCar.registeredCar;

                Date from_date = new Date();
                Date to_date = new Date();
                Calendar c = Calendar.getInstance();
                c.setTime(to_date);
                // For example, a car registered today gets a link ending on the same calendar day
                // five years on.
                c.add(Calendar.YEAR, 5);
                to_date = c.getTime();
                DriverToCar driverToCar = new DriverToCar();
                driverToCar.id_company = targetDriver.id_company;
                driverToCar.id_car = newLoginCar.car.id_car;
                driverToCar.id_driver = targetDriver.id_driver;
                driverToCar.status = 1;
                driverToCar.available = 0;
                // The start uses the full server date-time string and the end uses the date-only
                // string.
                driverToCar.from_date = Utilities.getServerStringFromDate(from_date);
                driverToCar.to_date = Utilities.getServerDateStringFromDate(to_date);
                SQPostDriverToCar request = new SQPostDriverToCar(AppSettings.getDefaultContext());
                request.setCredentials(LoginCredentials.smartCar(targetDriver.email, targetDriver.password));
                request.postDriverToCar(driverToCar, () -> {
                    if(request.errorString.equals(SQError.NoErr)) {
                        newLoginCar.driverToCar = request.driverToCar;
                        newLoginCar.carType = this.getCarType(newLoginCar.car.id_type);
                    }
                    if(newLoginCar.car != null && newLoginCar.carType != null && newLoginCar.driverToCar != null) {
                        this.loginCars.add(newLoginCar);
                    }
                    if(!request.errorString.equals(SQError.NoErr)) {
                        // When the link step fails, its error is replaced by a message saying the
                        // car was added but not attached. The callback still receives the
                        // registered car.
                        request.errorString = Localization.capitalizedSentence(R.string.car_added_but_not_attached);
                    }
                    if(callback != null) {
                        callback.onComplete(newLoginCar.car, request.driverToCar, request.errorString);
                    }
                });
            } else {
                if(callback != null) {
                    callback.onComplete(null, null, Localization.capitalizedSentence(R.string.post_car_failed) + "\n" + postCar.errorString);
                }
            }
        });
    }
    /**
     * Company settings are fetched first. If that fails, the callback gets null and the settings
     * error without a registration attempt.
     */
    public void registerAccount(Driver driver, RegisterAccountCallback callback) {
        AppSettings.getInstance().fetchSettings(errorString -> {
            if (errorString.equals(SQError.NoErr)) {
                SQRegisterDriver newRegisteredDriver = new SQRegisterDriver(AppSettings.getDefaultContext());
                newRegisteredDriver.registerAccount(driver, new SQResult() {
                    @Override
                    public void onComplete() {
                        if (callback != null) {
                            callback.onComplete(newRegisteredDriver.registeredDriver, newRegisteredDriver.errorString);
                        }
                    }
                });
            } else {
                if(callback != null) {
                    callback.onComplete(null, errorString);
                }
            }
        });
    }
    /**
     * Builds the name from the company id, a fixed label and the driver id, or with nothing
     * appended when there is no driver.
     */
    public String profileImageName() {
        return DefaultsManager.getCompanyID() + "driverProfileImage" + (driver_2 != null ? driver_2.id_driver : "");
    }
    /**
     * After a successful delete request the driver is logged out with reason code 8. The callback
     * receives the request error either way.
     */
    public void deleteAccount(StringCallback callback) {
        ServerQuery request = new ServerQuery(3);
        request.setPath("driver/" + driver_2.id_driver);
        request.start(() -> {
            if(request.errorString.equals(SQError.NoErr)) {
                logoutWithReason(new LogoutReason(8));
            }
            if(callback != null) {
                callback.onComplete(request.errorString);
            }
        });
    }
    //endregion
    //region Logout
    public void logout() {
        logoutWithReason(null);
    }
    /**
     * Reason code 0 skips the server call and clears local state at once. Any other reason,
     * including null, first sends the logout request with the last known location and clears state
     * when it answers, whether or not it succeeded.
     */
    public void logoutWithReason(LogoutReason reason) {
        Timber.i("Logout with reason: %s", reason != null ? reason.reason : "null");
        SQResult postLogout = () -> {
            try {
                ApplicationService.sharedInstance.socketManager.eventLog.clear();
            } catch (Exception e) { }
            // The logout notification, carrying the reason's message if there is one, is posted
            // before any field is cleared.
            NotificationCenter.postNotification(NotificationCenter.CSAccountManagerLogout, reason == null ? null : reason.message);

            // Drops pending compensations from memory only; their cache file is left as it is.
            this.driverCompensations = null;
            this.isAvailable = false;
            this.isOnline = false;
            this.nearbyDrivers = null;
            this.chargeRuleSets.clear();
            this.currentScheduleDaysNumber = null;
            this.checkScheduleRequstOngoing = null;
            this.nextScheduleCheckDate = null;
            this.travelServices.clear();

            this.loginCredentials = null;

            this.carTypes = null;
            // Removes the cached allocated and done job lists of the departing user.
            DefaultsManager.writeUserStringToFile(null, "CSDefaultAllocatedJobs");
            DefaultsManager.writeUserStringToFile(null, "CSDefaultDoneJobs");

            // Installs a placeholder driver with zero ids and empty car objects, so code that
            // reads driver_2.driverToCar or driver_2.car after logout finds objects instead of
            // null.
            this.driver_2 = new Driver();
            this.driver_2.car = new Car();
            this.driver_2.carType = new CarType();
            this.driver_2.driverToCar = new DriverToCar();
            this.driver_2.id_driver = 0;
            this.driver_2.id_company = 0;
            this.driver_2.driverToCar.id_driver_to_car = 0;
            this.driver_2.driverToCar.id_driver = 0;
            this.driver_2.driverToCar.id_company = 0;
            this.driver_2.car.id_car = 0;
            this.driver_2.car.id_company = 0;
            this.driver_2.carType.id_type = 0;
            this.driver_2.carType.id_company = 0;

            this.allPlotZones = null;
            this.ratingContainer = new RatingContainer();

            AccountManager.sessionID = null;

            this.scheduleReasons = null;

            this.notificationObserver.unregisterNotifications();
            // Erases the saved Current session; the Last copy is kept.
            resetSession(CSLoginSessionCurrent, AppSettings.getDefaultContext());
        };

        if(reason != null && reason.reason == 0) {
            postLogout.onComplete();
        } else {
            JSONObject postJson = new JSONObject();
            ServerQuery request = new ServerQuery(AppSettings.getDefaultContext(), 1);
            try {
                if(GPSManager.lastKnownDeviceLocation != null) {
                    JSONObject location = new JSONObject();
                    location.put("lat", GPSManager.lastKnownDeviceLocation.getLatitude());
                    location.put("lng", GPSManager.lastKnownDeviceLocation.getLongitude());
                    postJson.put("location", location);
                } else {
                    // Sends an explicit JSON null when no device location has been recorded.
                    postJson.put("location", JSONObject.NULL);
                }
            } catch (Exception e) { }
            request.setPath("logout");
            request.setPostJson(postJson);
            request.start(() -> {
                // The offline event is posted after the server responds, before local state is
                // cleared.
                SNotificationManager.getInstance().postOfflineEvent();
                postLogout.onComplete();
            });
        }
    }
    //endregion
    //region Driver Status
    public void updateCoordinates(Location location) {
        updateCoordinates(location, JobManager.getInstance().getCurrentBooking());
    }
    /**
     * Builds {"DriverToCar": {...}} with the rounded position, the current booking and the
     * matching plot zone, then sends it. Nothing is sent when logged out or when building the
     * payload throws. A reply flagging session_expired == 1 logs the driver out with reason code
     * 4.
     */
    public void updateCoordinates(Location location, Booking_Obj job) {
        if(!isLogged() || driver_2 == null) {
            return;
        }
        Log.i("LogRequest", "GPS Update");
        JSONObject driverToCar = null;
        try {
            if (job == null) job = JobManager.getInstance().getCurrentBooking();

            driverToCar = new JSONObject();
            driverToCar.put("id_driver_to_car", driver_2.driverToCar.id_driver_to_car);

            if (location != null) {
                driverToCar.put("accuracy", Utilities.roundDouble(location.getAccuracy(), 2));
                // Speed is clamped at 0 and rounded to 2 decimals, and coordinates are rounded to
                // 6 decimals.
                driverToCar.put("speed", Utilities.roundDouble(location.getSpeed() > 0 ? location.getSpeed() : 0, 2));

                driverToCar.put("lat", Utilities.roundDouble(location.getLatitude(), 6));
                driverToCar.put("lng", Utilities.roundDouble(location.getLongitude(), 6));

                // A bearing is sent only when it is greater than 0.
                if (location.getBearing() > 0) {
                    driverToCar.put("gps_bearing", location.getBearing());
                }

                int speedAlertThreshold = AppSettings.getInstance().CSSpeedAlertThreshold;
                // A threshold of 0 or less disables the alert. For example, with a threshold of 30
                // and a reported speed of 33.5, the payload gets speed_alert 33.5.
                if (speedAlertThreshold > 0 && location.getSpeed() > speedAlertThreshold) {
                    driverToCar.put("speed_alert", location.getSpeed());
                }
            }

            driverToCar.put("online", 1);
            // A booking whose status is "Done" is reported as no booking, with id and status both
            // sent as JSON null.
            if (job != null && !job.Booking.status.equals("Done")) {
                driverToCar.put("id_booking", job.Booking.id_booking != null ? job.Booking.id_booking : JSONObject.NULL);
                driverToCar.put("booking_status", job.Booking.status);
            } else {
                driverToCar.put("id_booking", JSONObject.NULL);
                driverToCar.put("booking_status", JSONObject.NULL);
            }

            // The zone is recomputed on every upload and the first zone containing the point wins.
            // driver_2's id_plot_zone is updated only when a zone matches, so it keeps its old
            // value when none does.
            driverToCar.put("id_plot_zone", JSONObject.NULL);
            this.currentZone = null;
            for (PlotZone pz : this.allPlotZones != null ? this.allPlotZones : new ArrayList<PlotZone>()) {
                if (pz.containsPoint(location)) {
                    this.currentZone = pz;
                    this.driver_2.driverToCar.id_plot_zone = this.currentZone.id_plot_zone;
                    driverToCar.put("id_plot_zone", this.currentZone.id_plot_zone);
                    break;
                }
            }

            // Posted even when no zone matched, so listeners can show that the driver left every
            // zone.
            NotificationObserver.Companion.postNotification(NotificationCenter.CSGPSZoneUpdated);

            JSONObject request = new JSONObject();
            request.put("DriverToCar", driverToCar);
            driverToCar = request;
        } catch (Exception e) {
            driverToCar = null;
        }


        if(driverToCar != null) {
            Log.w("Request Log", "upload gps trigger");
            JSONObject finalDriverToCar = driverToCar;
            Log.w("locationupdate", finalDriverToCar.toString());
            ServerQuery serverQuery = new ServerQuery(AppSettings.getDefaultContext(), 2);
            serverQuery.setPath("driver_to_car/coordinates/" + driver_2.driverToCar.id_driver_to_car);
            serverQuery.setPostJson(finalDriverToCar);
            serverQuery.setResultCallback(() -> {
                boolean sessionExpired = false;
                if(serverQuery.errorString.equals(SQError.NoErr)) {
                    try {
                        sessionExpired = serverQuery.serverResponse.getJSONObject("records").optInt("session_expired", 0) == 1;
                    } catch (Exception e) {
                        // An unreadable reply is ignored instead of being treated as an expired
                        // session.
                        return;
                    }
                }
                if(sessionExpired) {
                    logoutWithReason(new LogoutReason(4));
                }
            });
            serverQuery.start();
        }
    }
    /**
     * Restores shifts from the user cache, falling back to an empty list. shiftStarted is true
     * only when the last shift has no ending_time.
     */
    @SuppressWarnings("unchecked")
    public void loadCachedShifts() {
        try {
            this.driverShifts = new Gson().fromJson(DefaultsManager.readUserStringFromFile("CSDefaultDriverShifts"),
                    new TypeToken<ArrayList<DriverShift>>(){}.getType());
        } catch (Exception e) { }

        if(this.driverShifts == null) {
            this.driverShifts = new ArrayList<>();
        }

        this.shiftStarted = false;
        if(this.driverShifts.size() > 0 && this.driverShifts.get(this.driverShifts.size() - 1).ending_time == null) {
            this.shiftStarted = true;
        }
    }
    /**
     * Toggles the shift. An open last shift is closed with the current time and location;
     * otherwise a new shift is opened. With internet, the whole list is sent to the mass endpoint
     * and the reply replaces it. Without internet, the list is written to the cache file instead.
     */
    public void updateShiftStatus(SQResult callback) {
        // Runs with a location, or with null when location cannot be used, so the shift change
        // never waits for GPS.
        GPSManager.GPSCallback gpsBlock = (location, errorString) -> {
            DriverShift newDriverShift = null;
            if(this.driverShifts.size() > 0) {
                newDriverShift = this.driverShifts.get(this.driverShifts.size() - 1);
            }
            if(newDriverShift != null && newDriverShift.ending_time == null) {
                newDriverShift.ending_time = Utilities.getServerStringFromDate(new Date());
                if(location != null) {
                    newDriverShift.ending_lat = location.getLatitude();
                    newDriverShift.ending_lng = location.getLongitude();
                }
                this.shiftStarted = false;
            } else {
                newDriverShift = new DriverShift();
                newDriverShift.id_user = driver_2.id_driver;
                newDriverShift.user_type = "driver";
                newDriverShift.working_type = "shift_hours";
                newDriverShift.starting_time = Utilities.getServerStringFromDate(new Date());
                if(location != null) {
                    newDriverShift.starting_lat = location.getLatitude();
                    newDriverShift.starting_lng = location.getLongitude();
                }
                this.driverShifts.add(newDriverShift);
                this.shiftStarted = true;
            }

            if(Utilities.hasInternetConnection(AppSettings.getDefaultContext())) {
                JSONArray request = new JSONArray();
                Gson gson = CustomGson.get();
                try {
                    for (DriverShift driverShift : this.driverShifts) {
                        JSONObject singleRequest = new JSONObject();
                        singleRequest.put("UserActivity", new JSONObject(gson.toJson(driverShift)));
                        request.put(singleRequest);
                    }
                } catch (Exception e) {
                    request = null;
                }
                if(request != null) {
                    ServerQuery serverQuery = new ServerQuery(AppSettings.getDefaultContext(), 1);
                    serverQuery.setPath("user_activity/mass");
                    serverQuery.setPostJsonArray(request);
                    serverQuery.setResultCallback(() -> {
                        if(!serverQuery.errorString.equals(SQError.NoErr)) {
                            String couldNotUpdateShiftStatus = Localization.capitalizedSentence(R.string.cannot_update_shift_status);
                            GlobalNotifier.displayWarningMessage(couldNotUpdateShiftStatus + "\n" + serverQuery.errorString);
                        } else {
                            try {
                                this.driverShifts.clear();
                                JSONArray responseArray = serverQuery.serverResponse.getJSONObject("records").getJSONArray("resource");
                                for (int i = 0; i < responseArray.length(); i++) {
                                    DriverShift shift = gson.fromJson(responseArray.getJSONObject(i).getJSONObject("resource").toString(), DriverShift.class);
                                    // Only still-open shifts from the reply are kept, so closed
                                    // shifts are not uploaded again next time.
                                    if(shift.ending_time == null) this.driverShifts.add(shift);
                                }
                            } catch (Exception e) {
                                String couldNotUpdateShiftStatus = Localization.capitalizedSentence(R.string.cannot_update_shift_status);
                                String responseFailed = Localization.capitalizedSentence(R.string.uderstand_server_response_failed);
                                GlobalNotifier.displayWarningMessage(couldNotUpdateShiftStatus + "\n" + responseFailed);
                            }
                        }
                        // Called on both success and failure of the upload; failures are only
                        // shown as a warning.
                        if(callback != null) callback.onComplete();
                    });
                    serverQuery.start();
                } else {
                    if(callback != null) callback.onComplete();
                }
            } else {
                // Offline, the callback runs before the cache is written. The cache file is
                // written only on this path.
                if(callback != null) callback.onComplete();
                DefaultsManager.writeUserStringToFile(Utilities.objectToJsonString(this.driverShifts), "CSDefaultDriverShifts");
            }
        };

        if(!Utilities.isLocationEnabled(AppSettings.getDefaultContext()) || !Utilities.isLocationPermissionGranted(AppSettings.getDefaultContext())) {
            gpsBlock.onComplete(null, SQError.NoErr);
        } else {
            GPSManager.getInstance().fetchCurrentLocation(gpsBlock);
        }
    }
    /**
     * Changes availability without a callback, so failures are shown as a warning.
     */
    public void updateDriverAvailability(Boolean newAvailability) {
        this.updateDriverAvailability(newAvailability, null);
    }
    /**
     * With no driver it returns without calling back. While a request runs, callbacks are queued
     * and later given that request's result. An unchanged value answers NoErr. Going available is
     * refused during a current job or while the account is pending. Otherwise the server is asked,
     * and only on success do isAvailable (and isOnline, when becoming available) change.
     */
    public void updateDriverAvailability(Boolean newAvailability, StringCallback callback) {
        if(this.driver_2 == null) {
            return;
        }
        if(this.availabilityRequestInProgress) {
            if(callback != null) {
                this.availabilityCallbacks.add(callback);
            }
            return;
        }
        if(newAvailability == this.isAvailable) {
            if(callback != null) {
                callback.onComplete(SQError.NoErr);
            }
            return;
        }

        Job currentJob = JobManager.getInstance().getCurrentJob();
        if(currentJob != null && newAvailability) {
            String couldNotUpdateStatus = Localization.capitalizedSentence(R.string.status_update_failed);
            String pleaseFinishTheJob = Localization.capitalizedSentence(R.string.finish_current_job_notice);
            String errorMessage = couldNotUpdateStatus + "\n" + pleaseFinishTheJob;
            if(callback != null) {
                callback.onComplete(errorMessage);
            } else {
                GlobalNotifier.displayWarningMessage(errorMessage);
            }
        } else if (getInstance().driver_2.status != null && getInstance().driver_2.status.equals(Driver.StatusPending) && newAvailability) {
            String couldNotUpdateStatus = Localization.capitalizedSentence(R.string.status_update_failed);
            String accountInPendingStatus = Localization.capitalizedSentence(R.string.account_pending_validation);
            String errorMessage = couldNotUpdateStatus + "\n" + accountInPendingStatus;
            if (callback != null) {
                callback.onComplete(errorMessage);
            }
        } else {
            this.availabilityRequestInProgress = true;
            SQUpdateDriverToCar updateDTC = new SQUpdateDriverToCar(AppSettings.getDefaultContext());
            updateDTC.setAvailable(newAvailability, () -> {
                if(updateDTC.errorString.equals(SQError.NoErr)) {
                    this.isAvailable = newAvailability;
                    if(newAvailability) this.isOnline = true;
                    NotificationCenter.postNotification(NotificationCenter.CSNotificationAccountManagerAvailability);
                }
                if(callback != null) {
                    callback.onComplete(updateDTC.errorString);
                } else if(!updateDTC.errorString.equals(SQError.NoErr)) {
                    GlobalNotifier.displayWarningMessage(updateDTC.errorString);
                }

                // Queued callers are answered after the direct caller. The queue is cleared before
                // the flag is reset, so a caller arriving in between is answered by the next
                // request.
                for(Object callbackBlock: this.availabilityCallbacks) {
                    if(callbackBlock != null) {
                        ((StringCallback)callbackBlock).onComplete(updateDTC.errorString);
                    }
                }
                this.availabilityCallbacks.clear();
                this.availabilityRequestInProgress = false;
            });
        }
    }

    /**
     * Changes online status without a callback.
     */
    public void updateOnlineStatus(Boolean online) {
        this.updateOnlineStatus(online, null);
    }

    /**
     * On failure the flags stay as they were and a warning asks the driver to log in again. Going
     * offline also clears availability and posts the availability notification. Going online sets
     * only isOnline.
     */
    public void updateOnlineStatus(Boolean online, MapCallback callback) {
        SQUpdateDriverToCar request = new SQUpdateDriverToCar(AppSettings.getDefaultContext());
        request.setOnline(online, () -> {
            if(!request.errorString.equals(SQError.NoErr)) {
                GlobalNotifier.displayWarningMessage(Localization.capitalizedSentence(R.string.change_online_status_failed) + ", " + Localization.getString(R.string.relog_to_retry));
            } else if(!online) {
                this.isAvailable = false;
                this.isOnline = false;
                NotificationCenter.postNotification(NotificationCenter.CSNotificationAccountManagerAvailability);
            } else {
                this.isOnline = true;
            }

            if(callback != null) {
                callback.onComplete(null, request.errorString);
            }
        });
    }
    //endregion
    //region Nearby drivers / zones
    public void getPlotZones(PlotZonesCallback callback) {
        if(this.allPlotZones != null) {
            if(callback != null) {
                callback.onComplete(this.allPlotZones, SQError.NoErr);
            }
            return;
        }
        SQGetPlotZones getPlotZones = new SQGetPlotZones(AppSettings.getDefaultContext());
        getPlotZones.setForcedCache(true, new Date(new Date().getTime() + 604800000));
        getPlotZones.Start(() -> {
            this.allPlotZones = getPlotZones.plotZones;
            if(GPSManager.lastKnownDeviceLocation != null) {
                this.updateCoordinates(GPSManager.lastGeocodeLocation);
            }
            if(callback != null) {
                callback.onComplete(this.allPlotZones, getPlotZones.errorString);
            }
        });
    }
    /**
     * Recounts every zone from nearbyDrivers. For example, a zone holding one available and one
     * unavailable driver ends with queue 2, available_count 1 and unavailable_count 1.
     * nearbyDrivers must be non-null whenever zones are loaded.
     */
    public void updateZonesQueue() {
        if(this.allPlotZones == null) return;
        for(PlotZone plotZone: this.allPlotZones) {
            plotZone.queue = 0;
            plotZone.available_count = 0;
            plotZone.unavailable_count = 0;
            for(DriverToCar driverToCar: this.nearbyDrivers) {
                if(plotZone.id_plot_zone.equals(driverToCar.id_plot_zone)) {
                    plotZone.queue++;
                    if(driverToCar.available == 1) {
                        plotZone.available_count++;
                    } else {
                        plotZone.unavailable_count++;
                    }
                }
            }
        }
    }
    /**
     * Uses the cached list when there is one.
     */
    public void fetchNearbyDrivers(DriverToCarsCallback callback) {
        this.fetchNearbyDrivers(false, callback);
    }
    /**
     * Rebuilds the list from the monitoring query, keeping only drivers with online == 1. When
     * CSGPSOfflineRemovalTreshold is set, a driver is also dropped if updated_at plus that many
     * hours is before now. For example, with 2 hours, a driver updated 90 minutes ago stays and
     * one updated 3 hours ago is dropped.
     */
    public void fetchNearbyDrivers(boolean forceRefresh, DriverToCarsCallback callback) {
        if(this.nearbyDrivers == null || forceRefresh) {
            SQGetMonitoringList getList = new SQGetMonitoringList(AppSettings.getDefaultContext());
            getList.Start(() -> {
                // The list is replaced even when the query fails, leaving it empty. The callback
                // still reports NoErr.
                this.nearbyDrivers = new ArrayList<>();
                if(getList.errorString.equals(SQError.NoErr)) {
                    for(int i = 0; i < getList.records.length(); i++) {
                        JSONObject monitoringJSON;
                        monitoringJSON = getList.records.optJSONObject(i);
                        try {
                            Gson gson = CustomGson.get();
                            DriverToCar driverToCar = gson.fromJson(monitoringJSON.toString(), DriverToCar.class);
                            if(driverToCar.online == 1) {
                                Date updateTime = Utilities.getDateFromString(driverToCar.updated_at);
                                if(AppSettings.getInstance().CSGPSOfflineRemovalTreshold != null) {
                                    updateTime.setTime(updateTime.getTime() + AppSettings.getInstance().CSGPSOfflineRemovalTreshold * 3600000L);
                                }
                                if(AppSettings.getInstance().CSGPSOfflineRemovalTreshold == null || updateTime.compareTo(new Date()) >= 0) {
                                    this.nearbyDrivers.add(driverToCar);
                                }
                            }
                        } catch (Exception e) { }
                    }
                }
                this.updateZonesQueue();
                this.nearbyDriversLastUpdate = new Date();
                if(callback != null) {
                    callback.onComplete(this.nearbyDrivers, SQError.NoErr);
                }
            });
        } else {
            if(callback != null) {
                callback.onComplete(this.nearbyDrivers, SQError.NoErr);
            }
        }
    }
    /**
     * Applies an incremental update keyed by id_driver_to_car. Known drivers are updated, keys
     * left over become new drivers, and drivers now offline are removed. Each matched key is
     * removed from the caller's JSON object, so the records object is modified by this call.
     */
    public void updateNearbyDrivers(JSONObject records) {
        if(this.nearbyDrivers == null) return;

        List<DriverToCar> nearbyOffline = new ArrayList<>();
        JSONObject nearbyDriversJSON = records.optJSONObject("DriverToCar");
        if(nearbyDriversJSON == null) return;
        for(DriverToCar driverToCar: this.nearbyDrivers) {
            JSONObject location = nearbyDriversJSON.optJSONObject(String.valueOf(driverToCar.id_driver_to_car));
            if(location == null) continue;

            // Removing matched keys means the loop below sees only drivers not yet in the list.
            nearbyDriversJSON.remove(String.valueOf(driverToCar.id_driver_to_car));
            driverToCar.lat = location.optDouble("lat", driverToCar.lat);
            driverToCar.lng = location.optDouble("lng", driverToCar.lng);
            driverToCar.gps_bearing = location.optDouble("gps_bearing", driverToCar.gps_bearing != null ? driverToCar.gps_bearing : 0);
            driverToCar.available = location.optInt("available", driverToCar.available);
            driverToCar.online = location.optInt("online", driverToCar.online);
            driverToCar.speed = location.optDouble("speed", driverToCar.speed);
            driverToCar.id_car = location.optInt("id_car", driverToCar.id_car);
            // A zone id of 0 or a missing one clears the driver's zone.
            if(location.optInt("id_plot_zone", 0) != 0) {
                driverToCar.id_plot_zone = location.optInt("id_plot_zone");
            } else {
                driverToCar.id_plot_zone = null;
            }

            // Offline drivers are collected and removed after the loop, because removing them
            // inside the for-each loop would break its iteration.
            if(driverToCar.online == 0) {
                nearbyOffline.add(driverToCar);
            }
        }

        // Checking incoming drivers to car with no existing record, adding them as new objects
        Iterator<String> iterator = nearbyDriversJSON.keys();
        while(iterator != null && iterator.hasNext()) {
            String key = (String) iterator.next();
            JSONObject jsonDriver;
            try {
                jsonDriver = nearbyDriversJSON.getJSONObject(key);
                final DriverToCar driverToCarNew = new DriverToCar();
                // A new driver needs id_driver, id_driver_to_car, id_car, lat and lng. If any is
                // missing, getInt or getDouble throws and that entry is skipped.
                driverToCarNew.id_driver = jsonDriver.getInt("id_driver");
                driverToCarNew.id_driver_to_car = jsonDriver.getInt("id_driver_to_car");
                driverToCarNew.id_car = jsonDriver.getInt("id_car");

                driverToCarNew.lat = jsonDriver.getDouble("lat");
                driverToCarNew.lng = jsonDriver.getDouble("lng");
                driverToCarNew.gps_bearing = jsonDriver.optDouble("gps_bearing", 0f);
                // Unlike updates, a new driver without a zone gets 0 rather than null, and it
                // defaults to available and online.
                driverToCarNew.id_plot_zone = jsonDriver.optInt("id_plot_zone");
                driverToCarNew.available = jsonDriver.optInt("available", 1);
                driverToCarNew.online = jsonDriver.optInt("online", 1);
                driverToCarNew.speed = jsonDriver.optDouble("speed", 0f);
                nearbyDrivers.add(driverToCarNew);
            } catch (Exception e) { }
        }

        this.nearbyDrivers.removeAll(nearbyOffline);
        this.updateZonesQueue();
        this.nearbyDriversLastUpdate = new Date();
        NotificationCenter.postNotification(NotificationCenter.CSNotificationAccountManagerNearbyDrivers);
    }
    //endregion
    //region Driver Profile / Rating
    public void getDriverProfile(boolean forceRefresh, StringCallback callback) {
        SQResult getBalance = () -> {
            if(AppSettings.getInstance().CSEnableDriverTopUp) {
                SQGetDriverBalance getDriverBalance = new SQGetDriverBalance(AppSettings.getDefaultContext());
                getDriverBalance.StartRequest(this.driver_2.id_driver, () -> {
                    this.driver_2.balance = getDriverBalance.balance;
                    this.driver_2.topupHistory = getDriverBalance.history;
                    if(callback != null) callback.onComplete(SQError.NoErr);
                    NotificationCenter.postNotification(NotificationCenter.CSAccountManagerProfileUpdated);
                });
            } else {
                if(callback != null) callback.onComplete(SQError.NoErr);
            }
        };
        if(!forceRefresh) {
            getBalance.onComplete();
        } else {
            SQGetProfile getProfile = new SQGetProfile(AppSettings.getDefaultContext());
            getProfile.Start(getInstance().driver_2, () -> {
                if (getProfile.errorString.equals(SQError.NoErr)) {
                    Driver newDriver = getProfile.driverProfile;
                    // The profile response does not carry these fields, so the previous password,
                    // car link, car, type, balance and top-up history are kept.
                    newDriver.password = this.driver_2.password;
                    newDriver.driverToCar = this.driver_2.driverToCar;
                    newDriver.carType = this.driver_2.carType;
                    newDriver.car = this.driver_2.car;
                    newDriver.balance = this.driver_2.balance;
                    newDriver.topupHistory = this.driver_2.topupHistory;
                    this.driver_2 = newDriver;
                    getBalance.onComplete();
                } else {
                    if(callback != null) callback.onComplete(getProfile.errorString);
                }
            });
        }
    }
    /**
     * Ratings are fetched once and then served from the container. A failed fetch still reports
     * NoErr, with whatever the container already holds. In the cached case the callback must be
     * non-null.
     */
    public void getRatings(RatingContainer.Callback callback) {
        if(this.ratingContainer.ratings == null) {
            SQGetRatings ratings = new SQGetRatings(AppSettings.getDefaultContext());
            ratings.Start(this.driver_2, () -> {
                if(ratings.errorString.equals(SQError.NoErr)) {
                    this.ratingContainer.setDriverRatings(ratings.ratings);
                }
                if(callback != null) callback.onComplete(this.ratingContainer, SQError.NoErr);
            });
        } else {
            callback.onComplete(this.ratingContainer, SQError.NoErr);
        }
    }
    /**
     * Requires the user to re-enter the current password before sending the update. The upload
     * image is resized to 200 first. On success, email, mobile number and password from the
     * submitted JSON are merged into driver_2 and the saved credentials are rewritten, so the next
     * automatic login uses them.
     */
    public void updateDriverProfile(JSONObject jsonDriver, File uploadFile, ObjectCallback callback) {
        if(this.profileUpdateInProgress) {
            GlobalNotifier.displayWarningMessage(Localization.capitalizedSentence(R.string.update_pending_please_wait));
            if(callback != null) {
                callback.onComplete(this.driver_2, Localization.capitalizedSentence(R.string.update_pending_please_wait));
            }
            return;
        }

        List<String> buttonIDs = Arrays.asList(Localization.capitalizedSentence(R.string.ok), Localization.capitalizedSentence(R.string.cancel));
        List<String> entries = Arrays.asList(Localization.capitalizedSentence(R.string.password));
        SimpleMultiInputDialog dialog = new SimpleMultiInputDialog(
                Localization.capitalizedSentence(R.string.enter_your_password),
                null,
                buttonIDs,
                entries
        );
        dialog.isSecured = true;
        dialog.setOnCancelCallback(() -> {
            if (callback != null) {
                callback.onComplete(this.driver_2, Localization.capitalizedSentence(R.string.update_canceled));
            }
        });
        dialog.show((buttonIndex, inputs) -> {
            // Any button other than the first acts as cancel and returns without calling back.
            if (buttonIndex != 0) return;
            String input = (String) inputs.get(0);
            // A wrong password is both shown as a warning and returned to the callback.
            if (!input.equals(this.driver_2.password)) {
                GlobalNotifier.displayWarningMessage(Localization.capitalizedSentence(R.string.incorect_password));
                if (callback != null) {
                    callback.onComplete(this.driver_2, Localization.capitalizedSentence(R.string.incorect_password));
                }
                return;
            }
            this.profileUpdateInProgress = true;
            File resizedFile = Utilities.resizeImageFile(uploadFile, 200);
            SQUpdateDriver updateDriver = new SQUpdateDriver(AppSettings.getDefaultContext());
            updateDriver.update(jsonDriver, resizedFile, () -> {
                if (updateDriver.errorString.equals(SQError.NoErr)) {
                    GlobalNotifier.displayInfoMessage(Localization.capitalizedSentence(R.string.update_complete));

                    if(jsonDriver != null) {
                        this.driver_2.email = CustomGson.optString(jsonDriver, "email", this.driver_2.email);
                        this.driver_2.mobile_number = CustomGson.optString(jsonDriver, "mobile_number", this.driver_2.mobile_number);
                        this.driver_2.password = CustomGson.optString(jsonDriver, "password", this.driver_2.password);

                        this.loginCredentials = LoginCredentials.smartCar(this.driver_2.email, this.driver_2.password);
                        this.loginCredentials.name = this.driver_2.first_name + " " + this.driver_2.last_name;
                        DefaultsManager.setSavedCredentials(this.loginCredentials);
                    }
                    NotificationCenter.postNotification(NotificationCenter.CSAccountManagerProfileUpdated);
                } else {
                    GlobalNotifier.displayWarningMessage(updateDriver.errorString);
                }

                // The guard is cleared before the callback, so the callback may start another
                // update.
                this.profileUpdateInProgress = false;
                if (callback != null) {
                    callback.onComplete(this.driver_2, updateDriver.errorString);
                }
            });
        });
    }
    //#endregion
    //#region Driver Documents
    public void fetchDriverDocuments(DocumentTemplatesValuesCallback callback) {
        SQGetDocumentTemplateValues getTemplate = new SQGetDocumentTemplateValues();
        getTemplate.fetchTemplates("driver", this.driver_2.id_driver, this.driver_2.id_driver_template, () -> {
            if(!getTemplate.errorString.equals(SQError.NoErr)) {
                getTemplate.errorString = Localization.capitalizedSentence(R.string.coudnt_get_account_details) + "\n" + getTemplate.errorString;
            }
            if(callback != null) {
                callback.onComplete(getTemplate.template, getTemplate.fieldCategories, getTemplate.errorString);
            }
        });
    }
    /**
     * Same as the driver document fetch, for the given car and template.
     */
    public void fetchCarDocuments(Integer id_car, Integer id_template, DocumentTemplatesValuesCallback callback) {
        SQGetDocumentTemplateValues getTemplate = new SQGetDocumentTemplateValues();
        getTemplate.fetchTemplates("car", id_car, id_template, () -> {
            if(!getTemplate.errorString.equals(SQError.NoErr)) {
                getTemplate.errorString = Localization.capitalizedSentence(R.string.coudnt_get_account_details) + "\n" + getTemplate.errorString;
            }
            if(callback != null) {
                callback.onComplete(getTemplate.template, getTemplate.fieldCategories, getTemplate.errorString);
            }
        });
    }
    /**
     * Sends fields without a file in one bulk request, then uploads files in parallel, then runs
     * the recheck step. A failed bulk request skips the files. The recheck keeps the latest expiry
     * date and may set the account back to pending. The callback fires when the recheck starts,
     * not when the status update ends.
     */
    public void updateTemplateFields(List<DocumentTemplateFieldUpdateSet> updateSets, String type, StringCallback callback) {
        List<DocumentTemplateFieldUpdateSet> simpleRequests = new ArrayList<>();
        List<DocumentTemplateFieldUpdateSet> fileRequests = new ArrayList<>();
        boolean CSAutomaticallyApproveDocuments = AppSettings.getInstance().CSAutomaticallyApproveDocuments;

        for(DocumentTemplateFieldUpdateSet updateSet: updateSets) {
            // With automatic approval, each value is marked approved before it is sent.
            if(CSAutomaticallyApproveDocuments) {
                updateSet.fieldValue.is_approved = 1;
            }
            if(updateSet.file == null) {
                simpleRequests.add(updateSet);
            } else {
                fileRequests.add(updateSet);
            }
        }

        StringCallback recheckPendingCallback = errorString -> {
            if(errorString.equals(SQError.NoErr)) {
                for(DocumentTemplateFieldUpdateSet updateSet: updateSets) {
                    // Only DATE fields with expiration checking affect expiry. The stored expiry
                    // is replaced when it is missing or earlier than the new value, so it ends up
                    // holding the latest date submitted.
                    if(updateSet.field.data_type.equals("DATE") && updateSet.field.check_expiration == 1) {
                        if(type.equals("car")) {
                            for(LoginCarDetails carDetails: this.loginCars) {
                                if(carDetails.car.id_car.equals(updateSet.fieldValue.id_entity)) {
                                    Date existingExpireDate = Utilities.getDateFromString(carDetails.car.it_expires_at);
                                    if(existingExpireDate == null) {
                                        carDetails.car.it_expires_at = updateSet.fieldValue.value;
                                    } else if(existingExpireDate.compareTo(Utilities.getDateFromString(updateSet.fieldValue.value)) < 0) {
                                        carDetails.car.it_expires_at = updateSet.fieldValue.value;
                                    }
                                }
                            }
                        } else if(type.equals("driver")) {
                            Date existingExpireDate = Utilities.getDateFromString(driver_2.it_expires_at);
                            if(existingExpireDate == null) {
                                driver_2.it_expires_at = updateSet.fieldValue.value;
                            } else if(existingExpireDate.compareTo(Utilities.getDateFromString(updateSet.fieldValue.value)) < 0) {
                                driver_2.it_expires_at = updateSet.fieldValue.value;
                            }
                        }
                    }
                }
                // Marking the account pending also takes the driver out of availability and
                // empties the allocated jobs, both in memory and in the job cache.
                SQResult updateAccountStatus = () -> {
                    JSONObject driverJSON = new JSONObject();
                    try {
                        driverJSON.put("status", Driver.StatusPending);
                    } catch (Exception e) { }
                    SQUpdateDriver sqUpdateDriver = new SQUpdateDriver(AppSettings.getDefaultContext());
                    sqUpdateDriver.update(driverJSON, null, () -> {
                        if (sqUpdateDriver.errorString.equals(SQError.NoErr)) {
                            updateDriverAvailability(false, null);
                            this.driver_2.status = Driver.StatusPending;
                            JobManager.getInstance().setAllocatedJobs(new ArrayList<>());
                            JobManager.getInstance().notifyAllocatedJobsUpdated();

                            List<Job> allocatedJobs = new ArrayList<>();
                            DefaultsManager.writeUserStringToFile(Utilities.objectToJsonString(allocatedJobs), "CSDefaultAllocatedJobs");
                        }
                    });
                };
                // Without automatic approval, every successful update puts the account back to
                // pending for review.
                if(!CSAutomaticallyApproveDocuments) {
                    updateAccountStatus.onComplete();
                } else {
                    // With automatic approval, the driver's documents are re-read, whatever the
                    // type being updated, and the account goes pending only if a problem remains.
                    this.fetchDriverDocuments((template, fieldCategories, errorString1) -> {
                        if(errorString1.equals(SQError.NoErr)) {

                            boolean itFailed = false;
                            simpleRequest:
                            for(DocumentTemplateFieldUpdateSet updateSet: updateSets) {
                                if(itFailed) break;
                                for(DocumentTemplateFieldCategory templateFieldCategory: fieldCategories) {
                                    if(itFailed) break;
                                    for(DocumentTemplateField templateField: templateFieldCategory.fields) {
                                        DocumentTemplateFieldValue templateFieldValue = templateField.field_values.size() == 0 ? null : templateField.field_values.get(0);
                                        // A problem is either a checked DATE field whose first
                                        // value is already past, or a required FILE field, other
                                        // than the one being updated, whose first value is not
                                        // approved.
                                        if(
                                        (templateFieldValue != null && templateField.data_type.equals("DATE") && templateField.check_expiration == 1 && Utilities.getDateFromString(templateFieldValue.value).compareTo(new Date()) < 0)
                                        || (
                                            templateFieldValue != null
                                            && !updateSet.fieldValue.id_custom_field.equals(templateFieldValue.id_custom_field)
                                            && templateFieldValue.is_approved == 0
                                            && templateField.is_required == 1
                                            && templateField.data_type.equals("FILE")
                                        )) {
                                            itFailed = true;
                                            break simpleRequest;
                                        }
                                    }
                                }
                            }

                            // With no problem found, the account status is left unchanged.
                            if(!itFailed) {
                                return;
                            }

                            updateAccountStatus.onComplete();
                        }
                    });
                }
            }
            // Failures get two explanatory lines placed before the original error.
            if(!errorString.equals(SQError.NoErr)) {
                errorString = Localization.capitalizedSentence(R.string.update_failed) + "\n" + Localization.capitalizedSentence(R.string.some_changes_not_made_please_check_details) + "\n" + errorString;
            }
            if(callback != null) {
                callback.onComplete(errorString);
            }
        };

        // Starts every file upload at once and counts the responses. The recheck runs once, when
        // the last response arrives, with NoErr or the most recent failure. For example, with 3
        // files where only the second fails, the recheck gets the second file's error after the
        // third response.
        SQResult continueFiles = () -> {
            if(fileRequests.size() > 0) {
                int totalRequests = fileRequests.size();
                VariableHolder holder = new VariableHolder();
                holder.string = SQError.NoErr;
                holder.integer = 0;

                SQResult countFileRequest = () -> {
                    holder.integer++;
                    if(holder.integer == totalRequests) {
                        recheckPendingCallback.onComplete(holder.string);
                    }
                };
                for(DocumentTemplateFieldUpdateSet updateSet: fileRequests) {
                    SQPostDocument newPostFile = new SQPostDocument();
                    newPostFile.postDocumentTemplateValue(updateSet, type, () -> {
                        if(!newPostFile.errorString.equals(SQError.NoErr)) {
                            holder.string = newPostFile.errorString;
                        } else {
                            // A successful upload stores the returned file URL as the field's
                            // value.
                            updateSet.fieldValue.value = newPostFile.fileURL;
                        }
                        countFileRequest.onComplete();
                    });
                }
            } else {
                recheckPendingCallback.onComplete(SQError.NoErr);
            }
        };

        if(simpleRequests.size() > 0) {
            new Gson();
            JSONArray jsonArray = new JSONArray();
            // Each set becomes one object holding value, field and category parts. Driver updates
            // use Driver* keys and car updates use Car* keys, built from the same local objects.
            for(DocumentTemplateFieldUpdateSet updateSet: simpleRequests) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    JSONObject DriverCustomFieldValue = new JSONObject();
                    JSONObject DriverCustomField = new JSONObject();
                    JSONObject DriverCustomFieldCategory = new JSONObject();
                    DriverCustomFieldValue.put("value", updateSet.fieldValue.value);
                    // The approval flag follows the automatic-approval setting instead of the
                    // field's own is_approved.
                    DriverCustomFieldValue.put("is_approved", CSAutomaticallyApproveDocuments ? 1 : 0);
                    DriverCustomField.put("id", updateSet.field.id_template_field);
                    DriverCustomField.put("data_type", updateSet.field.data_type);
                    DriverCustomField.put("label", updateSet.field.label);
                    DriverCustomField.put("description", updateSet.field.field_description);
                    DriverCustomField.put("is_required", updateSet.field.is_required);
                    DriverCustomField.put("check_expiration", updateSet.field.check_expiration);
                    DriverCustomFieldCategory.put("id", updateSet.category.id_custom_field_category);
                    DriverCustomFieldCategory.put("name", updateSet.category.name);
                    DriverCustomFieldCategory.put("description", updateSet.category.category_description);
                    DriverCustomFieldCategory.put("has_multiple_field", updateSet.category.has_multiple_field);

                    if(type.equals("driver")) {
                        DriverCustomFieldValue.put("id_driver", updateSet.fieldValue.id_entity);
                        DriverCustomFieldValue.put("id_driver_custom_field", updateSet.fieldValue.id_custom_field);
                        DriverCustomField.put("id_driver_custom_field_category", updateSet.field.id_template_field);
                        jsonObject.put("DriverCustomFieldValue", DriverCustomFieldValue);
                        jsonObject.put("DriverCustomField", DriverCustomField);
                        jsonObject.put("DriverCustomFieldCategory", DriverCustomFieldCategory);
                    } else if(type.equals("car")) {
                        DriverCustomFieldValue.put("id_car", updateSet.fieldValue.id_entity);
                        DriverCustomFieldValue.put("id_car_custom_field", updateSet.fieldValue.id_custom_field);
                        DriverCustomField.put("id_car_custom_field_category", updateSet.field.id_template_field);
                        jsonObject.put("CarCustomFieldValue", DriverCustomFieldValue);
                        jsonObject.put("CarCustomField", DriverCustomField);
                        jsonObject.put("CarCustomFieldCategory", DriverCustomFieldCategory);
                    }

                    jsonArray.put(jsonObject);

                } catch (Exception e) { }
            }
            ServerQuery serverQuery = new ServerQuery(1);
            serverQuery.setPostJsonString(jsonArray.toString());
            // Any type other than "driver" or "car" leaves the request without a path.
            if(type.equals("driver")) {
                serverQuery.setPath("driver_custom_field_value/bulk");
            } else if(type.equals("car")) {
                serverQuery.setPath("car_custom_field_value/bulk");
            }
            serverQuery.start(() -> {
                if(serverQuery.errorString.equals(SQError.NoErr)) {
                    continueFiles.onComplete();
                } else {
                    recheckPendingCallback.onComplete(serverQuery.errorString);
                }
            });
        } else {
            continueFiles.onComplete();
        }
    }
    //#endregion
    //#region Company Documents
    public void getCompanyDocuments(DocumentsCallback completionBlock) {
        SQGetDocuments getDocuments = new SQGetDocuments(AppSettings.getDefaultContext());
        getDocuments.getCompanyDocuments(new SQResult() {
            @Override
            public void onComplete() {
                if(completionBlock != null) {
                    completionBlock.onComplete(getDocuments.documents, getDocuments.errorString);
                }
            }
        });
    }
    /**
     * Passes the current driver's personal documents and error straight through.
     */
    public void getPersonalDocuments(DocumentsCallback completionBlock) {
        SQGetDocuments getDocuments = new SQGetDocuments(AppSettings.getDefaultContext());
        getDocuments.getPersonalDocuments(driver_2.id_driver, new SQResult() {
            @Override
            public void onComplete() {
                if(completionBlock != null) {
                    completionBlock.onComplete(getDocuments.documents, getDocuments.errorString);
                }
            }
        });
    }
    /**
     * Passes the documents of the given booking and the error straight through.
     */
    public void getBookingDocuments(Integer id_booking, DocumentsCallback callback) {
        SQGetDocuments getDocuments = new SQGetDocuments(AppSettings.getDefaultContext());
        getDocuments.getBookingDocuments(id_booking, () -> {
            if(callback != null) callback.onComplete(getDocuments.documents, getDocuments.errorString);
        });
    }
    //#endregion
    //#region Driver Invoices
    public void getInvoices(DocumentsCallback callback) {
        SQGetDriverInvoices getDocuments = new SQGetDriverInvoices(AppSettings.getDefaultContext());
        getDocuments.Start(driver_2, () -> {
            if(callback != null) callback.onComplete(getDocuments.documents, getDocuments.errorString);
        });
    }
    //#endregion
    //#region Driver Uploads
    private static Boolean uploadingDocument = false;
    /**
     * Picks a file, asks for a description, and uploads it as a personal document. Picker errors
     * go straight to the callback. Choosing cancel in the description dialog returns without
     * calling back.
     */
    public void uploadPersonalDocument(StringCallback callback) {
        if(uploadingDocument) {
            GlobalNotifier.displayUserMessage(Localization.capitalizedSentence(R.string.another_upload_in_progress_please_wait));
            return;
        }
        FilePicker.pickStandardUploadFile((fileToUpload, errorString) -> {
            if(errorString.equals(SQError.NoErr)) {
                // Upload document
                List<String> buttonIds = new ArrayList<String>(){{ add(Localization.capitalizedSentence(R.string.ok)); add(Localization.capitalizedSentence(R.string.cancel)); }};
                List<String> fieldIds = new ArrayList<String>(){{ add(Localization.capitalizedSentence(R.string.description)); }};
                SimpleMultiInputDialog dialog = new SimpleMultiInputDialog(Localization.capitalizedSentence(R.string.upload_document), Localization.capitalizedSentence(R.string.upload_documents_example), buttonIds, fieldIds);
                dialog.show((index, input) -> {
                    if(index != 0) return;
                    // The flag is set only after the description is confirmed, so a second pick is
                    // possible while the first dialog is still open.
                    this.uploadingDocument = true;
                    SQPostDocument postDocument = new SQPostDocument();
                    postDocument.postPersonalDocument(fileToUpload, (String) input.get(0), () -> {
                        if(callback != null) callback.onComplete(postDocument.errorString);
                        this.uploadingDocument = false;
                    });
                });
            } else {
                if(callback != null) callback.onComplete(errorString);
            }
        });
    }
    /**
     * Same flow as the personal upload, but uploads a public document for the given booking.
     */
    public void uploadBookingDocument(Integer id_booking, StringCallback callback) {
        if(uploadingDocument) {
            GlobalNotifier.displayUserMessage(Localization.capitalizedSentence(R.string.another_upload_in_progress_please_wait));
            return;
        }
        FilePicker.pickStandardUploadFile((fileToUpload, errorString) -> {
            if(errorString.equals(SQError.NoErr)) {
                // Upload document
                List<String> buttonIds = new ArrayList<String>(){{ add(Localization.capitalizedSentence(R.string.ok)); add(Localization.capitalizedSentence(R.string.cancel)); }};
                List<String> fieldIds = new ArrayList<String>(){{ add(Localization.capitalizedSentence(R.string.description)); }};
                SimpleMultiInputDialog dialog = new SimpleMultiInputDialog(Localization.capitalizedSentence(R.string.upload_booking_document), String.format(Localization.capitalizedSentence(R.string.include_any_document_for_booking_X), id_booking), buttonIds, fieldIds);
                dialog.show((index, input) -> {
                    if(index != 0) return;
                    this.uploadingDocument = true;
                    SQPostDocument postDocument = new SQPostDocument();
                    postDocument.postBookingDocument(fileToUpload, (String) input.get(0), id_booking, CSPermission.Public, () -> {
                        if(callback != null) callback.onComplete(postDocument.errorString);
                        this.uploadingDocument = false;
                    });
                });
            } else {
                if(callback != null) callback.onComplete(errorString);
            }
        });
    }
    /**
     * When booking uploads are disabled it goes straight to viewing. Otherwise it offers view or
     * upload, and upload errors other than a cancel are shown.
     */
    public void bookingDocuments(Booking_Obj booking) {
        if(!AppSettings.getInstance().CSBookingDocumentsUploadEnabled) {
            this.viewBookingDocuments(booking.Booking.id_booking);
            return;
        }
        String viewString = Localization.capitalizeEachWord(R.string.view_documents);
        String uploadString = Localization.capitalizeEachWord(R.string.upload_document);
        ArrayList<String> options = new ArrayList<>();
        options.add(viewString);
        options.add(uploadString);

        SimpleListDialog dialog = new SimpleListDialog();
        dialog.show(options, index -> {
            if(index == 0) {
                this.viewBookingDocuments(booking.Booking.id_booking);
            } else if(index == 1) {
                this.uploadBookingDocument(booking.Booking.id_booking, errorString -> {
                    if(!errorString.equals(SQError.NoErr) && !errorString.equals(SQError.CanceledError)) {
                        GlobalNotifier.displayFailUserMessage(errorString);
                    }
                });
            }
        });
    }
    /**
     * Shows errors or "no documents" as warnings. Otherwise it lists document names with their
     * description, or the creation date when there is none, and opens the chosen document unless
     * it has no complete path.
     */
    public void viewBookingDocuments(Integer id_booking) {
        this.getBookingDocuments(id_booking, (documents, errorString) -> {
            if(!errorString.equals(SQError.NoErr)) {
                GlobalNotifier.displayWarningMessage(errorString);
            } else if(documents.size() == 0) {
                GlobalNotifier.displayWarningMessage(Localization.capitalizedSentence(R.string.no_documents_to_display));
            } else {
                ArrayList<String> titles = new ArrayList<>();
                ArrayList<String> descriptions = new ArrayList<>();
                for(CompanyDocument companyDocument: documents) {
                    titles.add(companyDocument.name);
                    if(companyDocument.description != null) {
                        descriptions.add(companyDocument.description);
                    } else {
                        descriptions.add(Utilities.getNiceStringFromDateString(companyDocument.created_at));
                    }
                }
                SimpleListDialog dialog = new SimpleListDialog();
                dialog.show(titles, descriptions, new IntegerCallback() {
                    @Override
                    public void onComplete(Integer index) {
                        CompanyDocument document = documents.get(index);
                        if(document.completePath() == null) {
                            String couldNotDisplayDocument = Localization.capitalizedSentence(R.string.cannot_display_document);
                            String invalidDocumentPath = Localization.capitalizedSentence(R.string.invalid_document_path);
                            GlobalNotifier.displayInfoMessage(couldNotDisplayDocument + "\n" + invalidDocumentPath);
                            return;
                        }
                        DocumentDialogFragment dialog = new DocumentDialogFragment();
                        dialog.showWithDocument(document);
                    }
                });
            }
        });
    }
    //#endregion
    //region Finance
    public void getDriverPrice(Booking_Obj job, DoubleStringCallback callback) {
        if (job.BookingCharge.override_driver_earnings != null && job.BookingCharge.override_driver_earnings.doubleValue() != 0.0) {
            if(callback != null) callback.onComplete(Utilities.formatPrice(job.BookingCharge.override_driver_earnings), SQError.NoErr);
            return;
        }
        SQGetDriverPrice getDriverPrice = new SQGetDriverPrice(AppSettings.getDefaultContext());
        getDriverPrice.startRequest(job, () -> {
            String priceString = "";
            if (getDriverPrice.errorString.equals(SQError.NoErr)) {
                String jobValue = getDriverPrice.driverPriceJson.optString("driver_earnings", null);
                if(jobValue != null) {
                    priceString = Utilities.formatPrice(jobValue);
                } else {
                    priceString = Localization.capitalizedSentence(R.string.unspecified);
                }
            } else {
                priceString = null;
            }
            if(callback != null) callback.onComplete(priceString, getDriverPrice.errorString);
        });
    }
    /**
     * Passes the driver's earnings object and error straight through.
     */
    public void getDriverEarnings(ObjectCallback callback) {
        SQGetDriverEarnings getEarnings = new SQGetDriverEarnings(AppSettings.getDefaultContext());
        getEarnings.StartRequest(driver_2.id_driver, new SQResult() {
            @Override
            public void onComplete() {
                if(callback != null) {
                    callback.onComplete(getEarnings.driverEarnings, getEarnings.errorString);
                }
            }
        });
    }
    /**
     * Restores cached compensations and drops those already marked uploaded. When nothing is
     * cached, Gson returns null, the synchronized wrapper throws, and the exception is swallowed,
     * leaving the current list unchanged.
     */
    public void loadCachedDriverCompensations() {
        try {
            List<DriverCompensation> cachedCompensations = new Gson().fromJson(DefaultsManager.readUserStringFromFile("CSDefaulDriverCompensations"),
                    new TypeToken<ArrayList<DriverCompensation>>(){}.getType());
            this.driverCompensations = Collections.synchronizedList(cachedCompensations);
            List<DriverCompensation> uploadedCompensations = new ArrayList<>();
            for(DriverCompensation compensation: this.driverCompensations) {
                if(compensation.uploaded) {
                    uploadedCompensations.add(compensation);
                }
            }
            this.driverCompensations.removeAll(uploadedCompensations);
        } catch (Exception e) { }
    }
    /**
     * Recreates the list when a logout has set it to null, then queues the compensation and tries
     * to upload.
     */
    public void uploadDriverCompensation(DriverCompensation compensation) {
        if(this.driverCompensations == null) {
            this.driverCompensations = Collections.synchronizedList(new ArrayList<DriverCompensation>());
        }
        this.driverCompensations.add(compensation);
        uploadDriverCompensations();
    }
    /**
     * Persists the pending list before any network check, so reports survive a restart or an
     * offline period. Each compensation is sent in its own request, with any attached file posted
     * as a private booking document without waiting for it. When every request has answered, the
     * uploaded entries are removed and the remainder is persisted. For example, with 3 pending and
     * 2 accepted, 1 stays on disk for the next network-connected retry.
     */
    public void uploadDriverCompensations() {
        if(this.driverCompensations == null || this.driverCompensations.size() == 0 || this.uploadingCompensations) {
            return;
        }
        DefaultsManager.writeUserStringToFile(Utilities.objectToJsonString(this.driverCompensations), "CSDefaulDriverCompensations");
        if(!Utilities.hasInternetConnection()) {
            return;
        }
        this.uploadingCompensations = true;
        VariableHolder holder = new VariableHolder();
        holder.integer = 0;
        List<DriverCompensation> uploadedCompensations = new ArrayList<>();
        int totalUploads = this.driverCompensations.size();
        // Once every compensation got a response, drop the uploaded ones and persist the rest
        IntegerCallback countUpload = index -> {
            // A logout during the upload empties the list reference. The guard then just releases
            // the upload flag.
            if(this.driverCompensations == null) {
                this.uploadingCompensations = false;
                return;
            }
            if(this.driverCompensations.get(index).uploaded) {
                uploadedCompensations.add(this.driverCompensations.get(index));
            }
            holder.integer++;
            if(holder.integer == totalUploads) {
                this.driverCompensations.removeAll(uploadedCompensations);
                DefaultsManager.writeUserStringToFile(Utilities.objectToJsonString(this.driverCompensations), "CSDefaulDriverCompensations");
                this.uploadingCompensations = false;
            }
        };
        for(int i = 0; i < this.driverCompensations.size(); i++) {
            // Indexes are captured per request and read back in countUpload, so the list must not
            // be reordered while uploads are in flight.
            Integer index = i;
            DriverCompensation compensation = this.driverCompensations.get(i);
            if(compensation.hasValidFile()) {
                new SQPostDocument().postBookingDocument(new File(compensation.filePath), compensation.description(), compensation.id_booking, CSPermission.Private, null);
            }
            JSONObject request = new JSONObject();
            try {
                JSONObject reportCompensation = new JSONObject();
                reportCompensation.put("id_driver", driver_2.id_driver);
                reportCompensation.put("id_user", driver_2.id_driver);
                reportCompensation.put("id_booking", compensation.id_booking);
                reportCompensation.put("type", compensation.type);
                reportCompensation.put("value", compensation.value);
                reportCompensation.put("observation", compensation.id_booking);
                request.put("ReportCompensationService", reportCompensation);
            } catch (Exception e) { }
            ServerQuery serverQuery = new ServerQuery(1);
            serverQuery.setPath("report_compensation_service");
            serverQuery.setPostJson(request);
            serverQuery.start(() -> {
                if(serverQuery.errorString.equals(SQError.NoErr)) {
                    compensation.uploaded = true;
                }
                countUpload.onComplete(index);
            });
        }
    }
    /**
     * Callback for fetchEarnings, carrying the collected earnings and the error string.
     */
    public interface EarningsCallback { void onComplete(Earnings earnings, String errorString); }
    /**
     * Sums the raw totals before rounding each item, then rounds the sum once, so the rounded
     * items may not add up exactly to the rounded total. A parse failure replaces the error with
     * the exception message, and the callback gets whatever was collected.
     */
    public void fetchEarnings(Date fromDate, Date toDate, EarningsCallback callback) {
        JSONObject request = new JSONObject();
        try {
            request.put("from_date", Utilities.getServerStringFromDate(fromDate));
            request.put("to_date", Utilities.getServerStringFromDate(toDate));
        } catch (Exception e) { }
        ServerQuery query = new ServerQuery(1);
        query.setPath("booking/driver_earning/date_interval");
        query.setPostJson(request);
        query.start(() -> {
            Earnings earnings = new Earnings();
            if(query.errorString.equals(SQError.NoErr)) {
                try {
                    Gson gson = new Gson();
                    JSONArray results = query.serverResponse.getJSONObject("records").getJSONArray("driver_earnings");
                    for(int i = 0; i < results.length(); i++ ) {
                        Earning earning = gson.fromJson(results.getJSONObject(i).toString(), Earning.class);
                        earnings.total += earning.total;
                        earning.total = Utilities.roundDouble(earning.total, AppSettings.getInstance().CSPriceRoundingPrecision);
                        earnings.earnings.add(earning);
                    }
                    earnings.total = Utilities.roundDouble(earnings.total, AppSettings.getInstance().CSPriceRoundingPrecision);
                } catch (Exception e) {
                    query.errorString = e.getLocalizedMessage();
                }

            }
            if(callback != null) callback.onComplete(earnings, query.errorString);
        });
    }
    /**
     * Shows either a failure dialog or a success dialog with the amount and new balance. On
     * success it also stores the new balance and posts a profile update. The completion block runs
     * in both cases.
     */
    public void topUpAccount(SQResult completionBlock) {
        PaymentManager.getInstance().updateDriverAccountBalance(driver_2, new TopUpCallback() {
            @Override
            public void onComplete(String errorString, Double amount, Double newBalance) {
                if(!errorString.equals(SQError.NoErr)) {
                    GlobalNotifier.displayUserMessage(Localization.capitalizedSentence(R.string.failed), errorString, Localization.capitalizedSentence(R.string.ok), null);
                } else {
                    String successMessage = "";
                    successMessage += Localization.capitalizedSentence(R.string.your_account_has_been_topped_by);
                    successMessage += ":\n" + Utilities.formatPrice(amount);
                    successMessage += "\n\n";
                    successMessage += Localization.capitalizedSentence(R.string.new_account_balance);
                    successMessage += ":\n" + Utilities.formatPrice(newBalance);
                    GlobalNotifier.displayUserMessage(Localization.capitalizedSentence(R.string.success), successMessage, Localization.capitalizedSentence(R.string.ok), null);
                    driver_2.balance = newBalance;
                    NotificationCenter.postNotification(NotificationCenter.CSAccountManagerProfileUpdated);
                }
                if(completionBlock != null) {
                    completionBlock.onComplete();
                }
            }
        });
    }
    /**
     * Does nothing without a driver or expiry date, or when the expiry helper returns no warning
     * for the window of 4. Pending accounts get the documents dialog at once. Others get a warning
     * with update or later, and update refreshes the balance before opening the documents dialog.
     */
    public void checkAccountDocuments() {
        if(getInstance().driver_2 == null) return;
        if(getInstance().driver_2.it_expires_at == null) return;

        String documentsExpireString = Utilities.getExpireStringForDocument(Utilities.getDateFromString(driver_2.it_expires_at), 4, Localization.capitalizedSentence(R.string.one_of_your_documents));
        if(documentsExpireString != null) {
            if(getInstance().driver_2.status.equals(Driver.StatusPending)) {
                DocumentsDialogFragment dialog = new DocumentsDialogFragment();
                dialog.show();
            } else {
                SimpleMessageDialogFragment dialog = new SimpleMessageDialogFragment();
                dialog.show(Localization.getString(R.string.warning).toUpperCase(), documentsExpireString, Localization.capitalizeEachWord(R.string.update), Localization.capitalizeEachWord(R.string.later), confirmed -> {
                    if(confirmed) {
                        getInstance().getDriverProfile(false, statusCode -> {
                            DocumentsDialogFragment dialog2 = new DocumentsDialogFragment();
                            dialog2.show();
                        });
                    }
                });
            }
        }
    }
    /**
     * Checks the driver's expiry first, then the car's, and returns the first date that is already
     * past. It returns null when neither has expired, and also when the driver has no expiry date,
     * in which case the car is not checked.
     */
    public Date hasExpiredDocuments() {
        if(getInstance().driver_2 == null) return null;
        if(getInstance().driver_2.it_expires_at == null) return null;

        Date driverExpiryDate = Utilities.getDateFromString(getInstance().driver_2.it_expires_at);
        if(driverExpiryDate.compareTo(new Date()) < 0) {
            return driverExpiryDate;
        }
        if(getInstance().driver_2.car.it_expires_at == null) return null;
        Date carExpiryDate = Utilities.getDateFromString(getInstance().driver_2.car.it_expires_at);
        if(carExpiryDate.compareTo(new Date()) < 0) {
            return carExpiryDate;
        }
        return null;
    }
    //endregion
    //region Vehicle implementation
    public void postCarStatus(JSONObject carStatus) {
        ServerQuery postCarStatus = new ServerQuery(AppSettings.getDefaultContext(), 1);
        postCarStatus.setPath("obd2");

        JSONObject request = new JSONObject();
        try {
            JSONObject OBD2 = new JSONObject();
            OBD2.put("id_driver_to_car", AccountManager.getInstance().driver_2.driverToCar.id_driver_to_car);
            OBD2.put("id_driver", AccountManager.getInstance().driver_2.id_driver);
            OBD2.put("text", carStatus.toString());
            request.put("OBD2", OBD2);
        } catch (Exception e) { }
        postCarStatus.setPostJson(request);
        postCarStatus.start();
    }
    //endregion
    //#region Drivers Schedule
    public void checkWorkingSchedule() {
        if(this.checkScheduleRequstOngoing != null && this.checkScheduleRequstOngoing) {
            return;
        }
        List<String> requiredTypes = Arrays.asList("week", "month");
        if(AppSettings.getInstance().CSRequiredSchedule == null || !requiredTypes.contains(AppSettings.getInstance().CSRequiredSchedule)) {
            return;
        }

        String CSRequiredScheduleName;
        Date now = new Date();
        Date startDate;
        Date endDate;
        if(AppSettings.getInstance().CSRequiredSchedule.equals("week")) {
            startDate = Utilities.weekStart(new Date());
            endDate = Utilities.weekEnd(new Date());
            CSRequiredScheduleName = Localization.getString(R.string.week);
        } else if(AppSettings.getInstance().CSRequiredSchedule.equals("month")) {
            startDate = Utilities.monthStart(new Date());
            endDate = Utilities.monthEnd(new Date());
            CSRequiredScheduleName = Localization.getString(R.string.month);
        } else {
            return; //Unknown required schedule type
        }
        final Date finalStartDate  = startDate;
        final Date finalEndDate  = endDate;
        SQResult postCheck = () -> {
            // requireDays = floor(requireInterval × remainingDays / periodDays). For example, if
            // daysBetween gives 30 for the period and 10 for what remains, no minimum gives
            // floor(30×10/30) = 10, and a minimum of 12 gives floor(12×10/30) = 4.
            int intervalDays = Utilities.daysBetween(finalStartDate, finalEndDate);
            int currentDays = Utilities.daysBetween(now, finalEndDate);

            int requireInterval = AppSettings.getInstance().CSRequiredScheduleMinDays != -1 ? AppSettings.getInstance().CSRequiredScheduleMinDays : intervalDays;
            int requireDays = (int) Math.floor(1.0 * requireInterval * currentDays / intervalDays);

            // When this runs, currentScheduleDaysNumber is non-null: it was either just fetched or
            // the cached branch required it.
            if (getInstance().isLogged() && requireDays > 0 && this.currentScheduleDaysNumber < requireDays) {
                String todayString = "";
                String scheduleRequirementString = "";
                // On the period's last day the message asks only about today. Otherwise it states
                // the requirement and the date range from now to the period end.
                if (DateUtils.isToday(finalEndDate.getTime())) {
                    todayString = Localization.capitalizedSentence(R.string.define_schedule_for_today);
                } else {
                    scheduleRequirementString = Localization.capitalizedSentence(R.string.define_schedule_for_all_days);
                    if (AppSettings.getInstance().CSRequiredScheduleMinDays != -1) {
                        scheduleRequirementString = String.format(Localization.capitalizedSentence(R.string.define_schedule_for_X_days), AppSettings.getInstance().CSRequiredScheduleMinDays);
                    }
                    scheduleRequirementString += "\n\n" + Utilities.getNiceDateStringFromDate(now) + " - " + Utilities.getNiceDateStringFromDate(finalEndDate);
                    todayString = scheduleRequirementString;
                }
                String requriedScheduleMessage = String.format(Localization.capitalizedSentence(R.string.require_schedule_for_current_X), CSRequiredScheduleName) + "\n" + todayString;
                String CSRequiredScheduleTitle = Localization.capitalizeEachWord(R.string.schedule);
                String setNow = Localization.capitalizeEachWord(R.string.set);
                String setLater = Localization.capitalizeEachWord(R.string.later);

                SimpleMessageDialog dialog = new SimpleMessageDialog();
                dialog.show(
                        CSRequiredScheduleTitle,
                        requriedScheduleMessage,
                        setNow,
                        setLater,
                        confirmed -> {
                            if (confirmed && getInstance().isLogged()) {
                                ScheduleListDialogFragment dialog2 = new ScheduleListDialogFragment();
                                dialog2.show();
                            }
                        }
                );
            }
        };

        // The count is refetched when it is unknown, when no check time is set, or once the check
        // time has passed.
        if(this.currentScheduleDaysNumber == null || this.nextScheduleCheckDate == null || now.compareTo(nextScheduleCheckDate) >= 0) {
            this.checkScheduleRequstOngoing = true;

            JSONObject postData = new JSONObject();
            try {
                postData.put("date_from", Utilities.getServerDateStringFromDate(now));
                postData.put("date_to", Utilities.getServerDateStringFromDate(endDate));
            } catch (Exception e) { }
            ServerQuery serverQuery = new ServerQuery(1);
            serverQuery.setPostJson(postData);
            serverQuery.setPath("schedule_driver/has_schedule");
            serverQuery.start(() -> {
                try {
                    this.currentScheduleDaysNumber = serverQuery.serverResponse.getJSONObject("records").getInt("schedule_days_count");
                } catch (Exception e) {
                    // An unreadable reply counts as zero scheduled days, so the prompt still
                    // appears.
                    this.currentScheduleDaysNumber = 0;
                }
                this.checkScheduleRequstOngoing = false;
                this.nextScheduleCheckDate = new Date(new Date().getTime() + 24 * 60 * 60 * 1000);

                postCheck.onComplete();
            });
        } else {
            postCheck.onComplete();
        }
    }
    /**
     * Serves cached reasons when loaded. Otherwise it keeps only reasons that have a value,
     * id_setting and id_value. A failed request leaves the cache null, so the callback gets null
     * and the next call retries.
     */
    public void fetchScheduleReasons(CompanySettingsCallback callback) {
        if(this.scheduleReasons != null) {
            if(callback != null) callback.onComplete(this.scheduleReasons, SQError.NoErr);
            return;
        }
        ServerQuery serverQuery = new ServerQuery(0);
        serverQuery.setPath("company_settings_key/values/schedule_reason");
        serverQuery.setResultCallback(() -> {
            if(serverQuery.errorString.equals(SQError.NoErr)) {
                this.scheduleReasons = new ArrayList<>();
                JSONArray records = serverQuery.serverResponse.optJSONArray("records");
                Gson gson = CustomGson.get();
                for(int i = 0; i < records.length(); i++) {
                    try {
                        CompanySetting setting = gson.fromJson(records.getJSONObject(i).toString(), CompanySetting.class);
                        if(setting.value != null && setting.id_setting != null && setting.id_value != null) {
                            this.scheduleReasons.add(setting);
                        }
                    } catch (Exception e) { }
                }
            }
            if(!serverQuery.errorString.equals(SQError.NoErr)) {
                String couldNotGetScheduleReasons = Localization.capitalizedSentence(R.string.cannot_get_schedule_reasons);
                serverQuery.errorString = couldNotGetScheduleReasons + "\n" + serverQuery.errorString;
            }
            if(callback != null) callback.onComplete(this.scheduleReasons, serverQuery.errorString);
        });
        serverQuery.start();
    }
    /**
     * Validates in a fixed order and reports only the first rule broken. Times and dates must be
     * present, at least one weekday chosen, dates in order and not before today, and times in
     * order. A reason is required when reasons exist and status is 0. A successful submit resets
     * the day count so the next schedule check refetches it.
     */
    public void submitSchedule(Schedule schedule, StringCallback callback) {
        String errorString = SQError.NoErr;
        // Round-trips today through the date-only string format so the time of day is dropped
        // before comparing with date_from.
        Date today = Utilities.getDateFromOnlyDateString(Utilities.getServerDateStringFromDate(new Date()));
        schedule.created_at = null;

        if(schedule.time_from == null || schedule.time_to == null) {
            errorString = Localization.capitalizedSentence(R.string.time_interval_required);
        } else if(schedule.date_from == null || schedule.date_to == null) {
            errorString = Localization.capitalizedSentence(R.string.date_interval_required);
        } else if(schedule.week_days.size() == 0) {
            errorString = Localization.capitalizedSentence(R.string.specify_at_least_one_week_day);
        } else if(schedule.date_from.compareTo(schedule.date_to) > 0) {
            errorString = Localization.capitalizedSentence(R.string.invalid_date_interval);
        } else if(schedule.date_from.compareTo(today) < 0) {
            errorString = Localization.capitalizedSentence(R.string.cannot_create_earlier_than_current_date);
        } else if(schedule.time_from.compareTo(schedule.time_to) > 0) {
            errorString = Localization.capitalizedSentence(R.string.invalid_time_interval);
            errorString += "\n" + Localization.capitalizedSentence(R.string.schedule_time_interval_note);
        } else if(schedule.id_company_settings_value == null && scheduleReasons != null && scheduleReasons.size() > 0 && schedule.status == 0) {
            errorString = Localization.capitalizedSentence(R.string.reason_required);
        }

        if(!errorString.equals(SQError.NoErr)) {
            if(callback != null) callback.onComplete(errorString);
            return;
        }

        schedule.id_driver = this.driver_2.id_driver;
        JSONObject scheduleJSON = new JSONObject();
        try {
            // The schedule is serialized whole, then its dates and times are overwritten with the
            // server's date and time string formats.
            JSONObject scheduleDriver = new JSONObject(CustomGson.get().toJson(schedule));
            scheduleDriver.put("date_from", Utilities.getServerDateStringFromDate(schedule.date_from));
            scheduleDriver.put("date_to", Utilities.getServerDateStringFromDate(schedule.date_to));
            scheduleDriver.put("time_from", Utilities.getTimeStringFromDate(schedule.time_from));
            scheduleDriver.put("time_to", Utilities.getTimeStringFromDate(schedule.time_to));

            scheduleJSON.put("ScheduleDriver", scheduleDriver);
        } catch (Exception e) { }
        ServerQuery serverQuery = new ServerQuery(1);
        serverQuery.setPath("schedule_driver");
        serverQuery.setPostJson(scheduleJSON);
        serverQuery.setResultCallback(() -> {
            if(!serverQuery.errorString.equals(SQError.NoErr)) {
                String couldNotSubmitSchedule = Localization.capitalizedSentence(R.string.cannot_submit_schedule);
                serverQuery.errorString = couldNotSubmitSchedule + "\n" + serverQuery.errorString;
            } else {
                this.currentScheduleDaysNumber = null;
            }
            if(callback != null) callback.onComplete(serverQuery.errorString);
        });
        serverQuery.start();
    }
    public interface SchedulesCallback { void onComplete(List<Schedule> schedules, String errorString); }
    /**
     * Returns the schedules for the given date. Records are read only when _meta.count is above 0
     * and records exist, and entries Schedule.fromJson cannot build are skipped. Failures,
     * including parse errors, get a "get schedule failed" prefix.
     */
    public void fetchSchedules(Date date, SchedulesCallback callback) {
        ServerQuery serverQuery = new ServerQuery(0);
        serverQuery.setPath("schedule_driver");
        serverQuery.addURLParam("date", Utilities.getServerDateStringFromDate(date));
        serverQuery.setResultCallback(() -> {
            List<Schedule> schedules = new ArrayList<>();
            if(serverQuery.errorString.equals(SQError.NoErr)) {
                try {
                    if(serverQuery.serverResponse.getJSONObject("_meta").optInt("count", 0) > 0 && serverQuery.serverResponse.has("records")) {
                        for(int i = 0; i < serverQuery.serverResponse.getJSONArray("records").length(); i++) {
                            Schedule newSchedule = Schedule.fromJson(serverQuery.serverResponse.getJSONArray("records").getJSONObject(i));
                            if(newSchedule != null) {
                                schedules.add(newSchedule);
                            }
                        }
                    }
                } catch (Exception e) {
                    serverQuery.errorString = e.getLocalizedMessage();
                }
            }
            if(!serverQuery.errorString.equals(SQError.NoErr)) {
                String getScheduleFailed = Localization.capitalizedSentence(R.string.get_schedule_request_failed);
                serverQuery.errorString = getScheduleFailed + "\n" + serverQuery.errorString;
            }
            if(callback != null) callback.onComplete(schedules, serverQuery.errorString);
        });
        serverQuery.start();
    }
    /**
     * A null id fails at once with an unexpected-error message. Otherwise the callback gets the
     * delete request's error.
     */
    public void deleteSchedule(Integer id_schedule, StringCallback callback) {
        if(id_schedule == null) {
            if(callback != null) callback.onComplete(Localization.capitalizedSentence(R.string.unexpected_error));
            return;
        }

        ServerQuery serverQuery = new ServerQuery(3);
        serverQuery.setPath("schedule_driver/" + id_schedule);
        serverQuery.setResultCallback(() -> {
            if(callback != null) callback.onComplete(serverQuery.errorString);
        });
        serverQuery.start();
    }
    //#endregion
    //#region Travel Services
    public void fetchTravelServices(StringCallback callback) {
        if(this.travelServices.size() == 0) {
            ServerQuery serverQuery = new ServerQuery(0);
            serverQuery.setPath("service");
            serverQuery.setAllowCache(true);
            serverQuery.start(() -> {
                if(serverQuery.errorString.equals(SQError.NoErr)) {
                    // The list is replaced only on a successful request, and entries that fail to
                    // parse are skipped.
                    this.travelServices = new ArrayList<>();
                    try {
                        JSONArray listJSON = serverQuery.serverResponse.getJSONArray("records");
                        for (int i = 0; i < listJSON.length(); i++) {
                            try {
                                TravelService newTravelService = new TravelService(listJSON.getJSONObject(i));
                                this.travelServices.add(newTravelService);
                            } catch (Exception e) { }
                        }
                    } catch (Exception e) {
                        serverQuery.errorString = Localization.capitalizedSentence(R.string.uderstand_server_response_failed);
                    }
                }
                NotificationObserver.Companion.postNotification(NotificationCenter.CSAccountManagerTravelServicesUpdated);
                if (callback != null) {
                    callback.onComplete(serverQuery.errorString);
                }
            });
        } else {
            if(callback != null) {
                callback.onComplete(SQError.NoErr);
            }
        }
    }
    /**
     * Returns null for a null id, a missing list or no match.
     */
    public TravelService getTravelService(Integer id) {
        if(id == null) return null;
        if(this.travelServices == null) return null;
        for(TravelService travelService: this.travelServices) {
            if(travelService.id_travel_service.equals(id)) {
                return travelService;
            }
        }
        return null;
    }
    //#endregion
    //region Booking.com
    public void ensureBookingComToken(SQResult callback) {
        if(!AppSettings.getInstance().CSBookingComEnabled) {
            if(callback != null) {
                callback.onComplete();
            }
            return;
        }
        if(this.bookingComToken != null && !this.bookingComToken.expired()) {
            if(callback != null) {
                callback.onComplete();
            }
            return;
        }
        this.bookingComToken = null;

        String urlPath;
        String CSBookingComClientId = AppSettings.getInstance().CSBookingComClientId;
        String CSBookingComClientSecret = AppSettings.getInstance().CSBookingComClientSecret;
        // The "live" environment uses the production token endpoint; every other environment uses
        // the sandbox one.
        if(AppSettings.getEnvironment().equals("live")) {
            urlPath = "https://auth.dispatchapi.taxi.booking.com/oauth2/token?grant_type=client_credentials";
        } else {
            urlPath = "https://dispatchapi-sandbox-qa.auth.eu-west-1.amazoncognito.com/oauth2/token?grant_type=client_credentials";
        }
        ServerQuery serverQuery = new ServerQuery(1);
        serverQuery.overwriteResource(urlPath);
        serverQuery.setCredentials(LoginCredentials.basic(CSBookingComClientId, CSBookingComClientSecret));
        serverQuery.setAllowCache(false);
        serverQuery.start(() -> {
            if(serverQuery.errorString.equals(SQError.NoErr)) {
                try {
                    JSONObject response = serverQuery.serverResponse;
                    Date timestamp = new Date();
                    this.bookingComToken = new BookingComToken();
                    this.bookingComToken.token = response.getString("access_token");
                    // Expiry is stored in epoch milliseconds. For example, expires_in 3600 gives
                    // the request time plus 3,600,000 ms.
                    this.bookingComToken.expiry = timestamp.getTime() + response.getLong("expires_in") * 1000;
                    this.bookingComToken.type = response.getString("token_type");
                } catch (Exception e) {
                    // A malformed token reply leaves no token, so callers see null and abandon
                    // their request.
                    this.bookingComToken = null;
                    try {
                        Timber.i("Failed to generate booking.com token %s", e.toString());
                    } catch (Exception ignore) { }
                }
            }
            callback.onComplete();
        });
    }
    /**
     * Nothing is sent without a booking. The location must be non-null, since its coordinates are
     * read directly.
     */
    public void updateBookingComCoordinates(Location location, Booking_Obj booking_obj) {
        if(booking_obj == null) return;
        BookingComEvent event = BookingComEvent.create(booking_obj, BookingComEvent.Location, location.getLatitude(), location.getLongitude());
        sendBookingComEvent(event, null);
    }
    /**
     * Skipped sends report NoErr: integration disabled, invalid event, no usable token, or an
     * unbuildable payload. A sent event calls back only when the server accepts it; a failed send
     * never invokes the callback.
     */
    public void sendBookingComEvent(BookingComEvent event, StringCallback callback) {
        if(!AppSettings.getInstance().CSBookingComEnabled) {
            Timber.i("Booking.com disabled");
            if(callback != null) callback.onComplete(SQError.NoErr);
            return;
        }
        if(event == null || !event.isValid()) {
            Timber.i("Skip sending BookingComEvent: %s", event != null ? new Gson().toJson(event) : "it's null");
            if(callback != null) callback.onComplete(SQError.NoErr);
            return;
        }
        Timber.i("Send booking.com event: %s", new Gson().toJson(event));
        ensureBookingComToken(() -> {
            if(this.bookingComToken == null || this.bookingComToken.expired()) {
                if(callback != null) callback.onComplete(SQError.NoErr);
                if(this.bookingComToken == null) {
                    Timber.i("Booking.com token is null, abandoning request");
                } else if(this.bookingComToken.expired()) {
                    Timber.i("Booking.com token is expired, abandoning request");
                }
                return;
            }

            String urlPath;
            if(AppSettings.getEnvironment().equals("live")) {
                urlPath = "https://dispatchapi.taxi.booking.com/v1/bookings/%s/%s/driver/events";
            } else {
                urlPath = "https://dispatch-api-sandbox.qa.someonedrive.me/v1/bookings/%s/%s/driver/events";
            }
            // Fills the customer reference and booking reference into the path.
            urlPath = String.format(urlPath, event.customer_reference, event.booking_reference);

            JSONObject postData = null;
            try {
                // The format writes a literal Z, so the UTC time zone must be set for that suffix
                // to be correct.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                format.setTimeZone(TimeZone.getTimeZone("UTC"));

                postData = new JSONObject();
                postData.put("event_type", event.type);
                postData.put("latitude", event.lat);
                postData.put("longitude", event.lng);
                postData.put("occurred_at", format.format(new Date(event.timestamp)));
            } catch (Exception e) {
                try {
                    Timber.i("Booking.com invalid payload, abandoning request - %s", e.toString());
                } catch (Exception ignore) { }
                postData = null;
            }
            if(postData == null) {
                if(callback != null) callback.onComplete(SQError.NoErr);
                return;
            }

            ServerQuery serverQuery = new ServerQuery(1);
            serverQuery.overwriteResource(urlPath);
            serverQuery.setPostJson(postData);
            // Authenticates with the token obtained by ensureBookingComToken and sends an explicit
            // JSON content type.
            serverQuery.setCredentials(LoginCredentials.OAuth(this.bookingComToken.token));
            serverQuery.headerMap.put("Content-Type", "application/json");
            serverQuery.start(() -> {
                if(serverQuery.errorString.equals(SQError.NoErr)) {
                    if(callback != null) callback.onComplete(serverQuery.errorString);
                }
            });
        });
    }
    //endregion
    public Boolean isLogged() {
        return this.loginCredentials != null;
    }
}
