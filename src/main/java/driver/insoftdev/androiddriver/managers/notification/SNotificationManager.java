/*
 * Acts as the driver app's hub for real-time messaging. It reacts to socket and account events
 * from a NotificationObserver, turns incoming socket messages into job, bid, account and chat
 * actions, and builds outgoing socket and push notifications. Notification templates, loaded from
 * the server or from a per-driver file, decide which rooms initSocketIO joins and how
 * postScreenNotification fills a message and its positional params; getParam reads that same
 * layout back on incoming messages. Job offers are shown one at a time from a queue, and chat
 * conversations are kept in memory and mirrored to a file. All state lives in the single INSTANCE
 * and is reset by onLogout.
 */
package driver.insoftdev.androiddriver.managers.notification;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.Utilities;
import driver.insoftdev.androiddriver.interfaces.BoolCallback;
import driver.insoftdev.androiddriver.managers.AudioPlayer;
import driver.insoftdev.androiddriver.managers.GlobalNotifier;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.managers.account.AccountManager;
import driver.insoftdev.androiddriver.managers.account.LogoutReason;
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings;
import driver.insoftdev.androiddriver.managers.jobManagers.GPSManager;
import driver.insoftdev.androiddriver.managers.jobManagers.JobManager;
import driver.insoftdev.androiddriver.managers.jobManagers.LocalJobManager;
import driver.insoftdev.androiddriver.managers.notification.chat.Conversation;
import driver.insoftdev.androiddriver.managers.notification.chat.Message;
import driver.insoftdev.androiddriver.managers.service.ApplicationService;
import driver.insoftdev.androiddriver.managers.storage.DefaultsManager;
import driver.insoftdev.androiddriver.model.DialogOption;
import driver.insoftdev.androiddriver.model.Driver;
import driver.insoftdev.androiddriver.model.NotificationTemplate;
import driver.insoftdev.androiddriver.model.SNotification;
import driver.insoftdev.androiddriver.model.booking.Booking_Obj;
import driver.insoftdev.androiddriver.model.booking.Job;
import driver.insoftdev.androiddriver.model.booking.Shuttle;
import driver.insoftdev.androiddriver.model.booking.TrackingPoint;
import driver.insoftdev.androiddriver.model.enums.CSUserType;
import driver.insoftdev.androiddriver.model.notenums.CSDispatch;
import driver.insoftdev.androiddriver.model.notenums.CSShuttleStatus;
import driver.insoftdev.androiddriver.serverQuery.SQPostEmailNotification;
import driver.insoftdev.androiddriver.serverQuery.SQUpdateDriver;
import driver.insoftdev.androiddriver.serverQuery.base.SQError;
import driver.insoftdev.androiddriver.serverQuery.base.SQResult;
import driver.insoftdev.androiddriver.serverQuery.base.ServerQuery;
import driver.insoftdev.androiddriver.serverQuery.base.gsonUtils.CustomGson;
import driver.insoftdev.androiddriver.userInterface.activities.MainActivity;
import driver.insoftdev.androiddriver.userInterface.chat.ChatConversationDialogFragment;
import driver.insoftdev.androiddriver.userInterface.dialogs.SimpleJobNotificationDialog;
import driver.insoftdev.androiddriver.userInterface.dialogs.simple.SimpleListDialog;
import driver.insoftdev.androiddriver.userInterface.dialogs.simple.SimpleMessageDialog;
import driver.insoftdev.androiddriver.userInterface.jobs.single.JobDialogFragment;
import driver.insoftdev.androiddriver.userInterface.taximeter.LiveJobDialogFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

public class SNotificationManager {

    /**
     * Eagerly created singleton. The constructor's check passes only while this field is still
     * null, so the object is built once during static initialization.
     */
    public static SNotificationManager INSTANCE = new SNotificationManager();

    /**
     * Stays null until setNotificationsTemplates runs or initSocketIO restores the list from the
     * stored file, and onLogout sets it back to null. Lookups treat null as "no template".
     */
    public ArrayList<NotificationTemplate> notificationsTemplates = null;
    /**
     * Changed only by notificationManagerDidConnect and notificationManagerDidDisconnect.
     * postScreenNotification refuses to send while this is false, and handleRemoteNotifications
     * uses it to decide whether a stored send-job entry is replayed.
     */
    public boolean isConnected;
    public boolean isConnected() { return isConnected; }
    /**
     * The job offer now on screen. While it is non-null, showNextADNotification leaves the queue
     * alone, so at most one offer is shown at a time.
     */
    private SimpleADNotification currentAdNotification;
    /**
     * Offers waiting behind currentAdNotification, taken in arrival order from index 0.
     */
    private ArrayList<SimpleADNotification> adNotificationQueue = new ArrayList<>();
    /**
     * Operator job dialogs that are still open, kept so cancelOPDialogForBookingID can dismiss one
     * when its booking moves elsewhere. Each dialog removes itself when an option is picked.
     */
    private ArrayList<SimpleJobNotificationDialog> opJobsDialogViews = new ArrayList<>();
    private NotificationObserver notificationObserver = new NotificationObserver();
    /**
     * Chat conversations, loaded lazily by getConversation and saveConversation. onLogout sets
     * this to null so the next access reloads from the file.
     */
    private List<Conversation> conversations = null;

    /*------------------------------------
     * CONSTRUCTORS/ INITIALIZER
     *------------------------------------ */
    private SNotificationManager() {
        if (INSTANCE != null) {
            throw new IllegalStateException("Already instantiated");
        }
        // init registers the observers here, so they are active from class load onward rather than
        // from login.
        init();
    }

    public static SNotificationManager getInstance() {
        return INSTANCE;
    }

    public void init() {
        // Starts offline, so the first CSSocketIOConnected event flips this flag and posts the
        // online event.
        isConnected = false;
        setNotificationListeners();
    }

    private void setNotificationListeners() {
        // The login and logout listeners drive onLogin and onLogout, which attach the pending-chat
        // listener and reset queues and templates.
        notificationObserver.registerNotification(
            NotificationCenter.CSAccountManagerLogin,
            () -> {
                onLogin();
                return null;
            }
        );

        notificationObserver.registerNotification(
            NotificationCenter.CSAccountManagerLogout,
            () -> {
                onLogout();
                return null;
            }
        );

        // This event only prompts handleRemoteNotifications to read the pushes stored in the
        // CSStoredRemoteNotifications file and replay them.
        notificationObserver.registerNotification(
            NotificationCenter.CSNotificationNewRemoteNotification, () -> {
            handleRemoteNotifications();
            return null;
        });

        notificationObserver.registerNotification(
            NotificationCenter.CSSocketIOConnected, () -> {
            notificationManagerDidConnect();
            return null;
        });

        notificationObserver.registerNotification(
            NotificationCenter.CSSocketIODisconnected, () -> {
            notificationManagerDidDisconnect();
            return null;
        });

        notificationObserver.registerNotification(
            NotificationCenter.CSSocketIOReceivedNotification, (JSONObject message) -> {
            // Socket messages are moved onto the UI thread because handling them may show dialogs
            // and create a Handler bound to the caller's Looper. Exceptions are caught and printed
            // here rather than thrown out of the posted runnable.
            AppSettings.getDefaultActivity().runOnUiThread (() -> {
                try {
                    handleSocketMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            return null;
        });
    }

    /**
     * Replaces the in-memory templates with those in a JSON array and saves them for the given
     * driver. A null array leaves the current list untouched.
     */
    public void setNotificationsTemplates(JSONArray json, int id_driver) {
        if (json == null) {
            return;
        }

        notificationsTemplates = new ArrayList<>();
        Gson gson = new GsonBuilder().create();

        // Entries that are not objects, or that Gson cannot map, are skipped, so one bad template
        // does not drop the rest.
        for (int i = 0; i < json.length(); i++) {
            JSONObject jsonObject = json.optJSONObject(i);
            if (jsonObject == null) {
                continue;
            }
            try {
                NotificationTemplate template = gson.fromJson(jsonObject.toString(), NotificationTemplate.class);
                if (template != null) {
                    notificationsTemplates.add(template);
                }
            } catch (Exception e) { }
        }

        // Three locally built templates are appended after the server ones, so these three names
        // have a template even when the server sends none. getNotificationTemplate returns the
        // first match, so a server template with the same name and type is found before a dummy.
        notificationsTemplates.add(NotificationTemplate.generateDummy(NotificationTemplate.ScreenBidAdded));
        notificationsTemplates.add(NotificationTemplate.generateDummy(NotificationTemplate.ScreenBidRemoved));
        // The update dummy lists the Booking params in the order id_booking, id_driver_to_car,
        // id_client, pickup_time, status. getParam depends on that order: for example, status is
        // read from index 4 of params.Booking.
        notificationsTemplates.add(NotificationTemplate.generateDummy(NotificationTemplate.ScreenUpdate, "{\"Booking\":[\"id_booking\",\"id_driver_to_car\",\"id_client\",\"pickup_time\",\"status\"]}", "[{\"html\":\"Booking {{Booking.id_booking}} has been updated. Please review it.\",\"type\":\"simple\",\"$$hashKey\":\"object:4135\"}]"));

        // Saved under this key so initSocketIO can restore the list after a restart without a new
        // server fetch.
        DefaultsManager.writeUserStringToFile(Utilities.objectToJsonString(notificationsTemplates), id_driver, "CSDefaultSocketNotificationTemplates");
    }

    /*------------------------------------
     * CONNECTION HANDLING
     *------------------------------------ */
    public void notificationManagerDidConnect() {
        // The guard means repeated connect events post the online event only once per connection.
        if (!isConnected) {
            Log.w("NotificationManager", "Socket Online");
            isConnected = true;
            postOnlineEvent();
        }
    }

    public void notificationManagerDidDisconnect() {
        if (isConnected) {
            Log.w("NotificationManager", "Socket Offline");
            isConnected = false;
        }
    }

    /**
     * Builds the list of socket rooms and asks the socket layer to start with them. If there is no
     * driver or car, or no templates in memory or on disk, the session is treated as expired and
     * the driver is logged out instead.
     */
    public void initSocketIO() {
        if (AccountManager.getInstance().driver_2 == null || AccountManager.getInstance().driver_2.driverToCar == null ) {
            AccountManager.getInstance().logoutWithReason(new LogoutReason(-1, Localization.capitalizedSentence(R.string.session_expired)));
            return;
        }

        // Falls back to the copy written by setNotificationsTemplates. Unreadable JSON leaves the
        // list null, which leads to the logout below.
        if (notificationsTemplates == null) {
            String s = DefaultsManager.readUserStringFromFile("CSDefaultSocketNotificationTemplates");
            if (s != null) {
                try {
                    Gson gson = new Gson();
                    notificationsTemplates = gson.fromJson(s, new TypeToken<ArrayList<NotificationTemplate>>(){}.getType());
                } catch (Exception e) {
                    notificationsTemplates = null;
                }
            }
        }

        if (notificationsTemplates == null) {
            AccountManager.getInstance().logoutWithReason(new LogoutReason(-1, Localization.capitalizedSentence(R.string.session_expired)));
            return;
        }

        ArrayList<String> rooms = new ArrayList<>();
        if (notificationsTemplates != null) {
            // Each screen template name becomes a room once. The fixed rooms added afterwards are
            // not checked against this list.
            for (NotificationTemplate template: notificationsTemplates) {
                if (template.notification_type.equals("screen") && !rooms.contains(template.template_name))
                    rooms.add(template.template_name);
            }
        }

        rooms.add("dev_message");
        // The logout, message and online rooms are keyed by company, driver and driver-to-car IDs,
        // and handleSocketMessage compares incoming names against the same strings. Example: car
        // 45 joins dev_online_driver_to_car_45.
        rooms.add("dev_logout_all_" + DefaultsManager.getCompanyID());
        // The per-driver and per-car rooms are added only when logged in. The company-wide logout
        // room and dev_message are always joined.
        if (AccountManager.getInstance().isLogged()) {
            rooms.add("dev_logout_driver_" + AccountManager.getInstance().driver_2.id_driver);
            rooms.add("dev_logout_driver_to_car_" + AccountManager.getInstance().driver_2.driverToCar.id_driver_to_car);
            rooms.add("dev_trol_driver_"+ AccountManager.getInstance().driver_2.id_driver);
            rooms.add("dev_trol_driver_to_car_"+ AccountManager.getInstance().driver_2.driverToCar.id_driver_to_car);
            rooms.add("dev_online_driver_to_car_"+ AccountManager.getInstance().driver_2.driverToCar.id_driver_to_car);
        }
        rooms.add(NotificationTemplate.ScreenPingDriver);
        rooms.add(NotificationTemplate.ScreenSharedBookingUpdated);
        rooms.add(NotificationTemplate.ScreenClientMessage);
        rooms.add(NotificationTemplate.ScreenDriverStatusUpdated);
        rooms.add(NotificationTemplate.OutgoingCall);

        Gson gson = new Gson();
        // The room list is sent as a JSON array string, such as ["dev_message", ...].
        NotificationObserver.Companion.postNotification(NotificationCenter.CSSocketIORequestStart, gson.toJson(rooms));
    }

    /*------------------------------------
     * EVENT REGISTRATION
     *------------------------------------ */
    public void registerSocketEvent(String eventName) {
        // Subscribes to an extra named socket event by posting {"event": name} to the socket
        // layer. If the put fails, the empty object is still posted.
        JSONObject json = new JSONObject();
        try {
            json.put("event", eventName);
        } catch (Exception e) { }
        NotificationObserver.Companion.postNotification(NotificationCenter.CSSocketIORegisterEvent, json);
    }

    public void unregisterSocketEvent(String eventName) {
        JSONObject json = new JSONObject();
        try {
            json.put("event", eventName);
        } catch (Exception e) { }
        NotificationObserver.Companion.postNotification(NotificationCenter.CSSocketIOUnregisterEvent, json);
    }

    /**
     * Messages named monitoring are handled in handleSocketMessage, which passes their params to
     * AccountManager.updateNearbyDrivers.
     */
    public void registerMonitoring() {
        registerSocketEvent("monitoring");
    }

    public void unregisterMonitoring() {
        unregisterSocketEvent("monitoring");
    }

    /*------------------------------------
     * UTILITIES
     *------------------------------------ */
    public NotificationTemplate getNotificationTemplate(String template_name, String notification_type) {
        // Searches the list for the first template matching both name and type. Returns null when
        // templates are not loaded or nothing matches.
        if (notificationsTemplates == null) {
            return null;
        }
        for (NotificationTemplate temp: notificationsTemplates)
        {
            if (temp.template_name.equals(template_name) && temp.notification_type.equals(notification_type)) {
                return temp;
            }
        }
        return null;
    }

    /**
     * Publishes this device's session ID to its own car's online room. Another device logged into
     * the same car compares it in handleSocketMessage and logs out when it differs, unless
     * multiple-device login is enabled.
     */
    public void postOnlineEvent() {
        if (AccountManager.getInstance().driver_2 != null && AccountManager.getInstance().driver_2.driverToCar != null) {
            sendSocketNotification("dev_online_driver_to_car_" + AccountManager.getInstance().driver_2.driverToCar.id_driver_to_car, AccountManager.sessionID, null);
        }
    }

    public void postOfflineEvent() {
        if (AccountManager.getInstance().driver_2 == null || AccountManager.getInstance().driver_2.driverToCar == null) {
            return;
        }

        sendSocketNotification("dev_offline_driver_to_car_" + AccountManager.getInstance().driver_2.driverToCar.id_driver_to_car, AccountManager.sessionID, null);
    }

    /*------------------------------------
     * NOTIFICATIONS HANDLING
     *------------------------------------ */
    public String sendSocketNotification(String name, String message, JSONObject params) {

        // Wraps the name, the message and the optional params (serialized to a string) into a
        // SocketNotification and hands it to the overload below.
        SocketNotification notification = new SocketNotification();
        notification.name = name;
        notification.message = message;
        if (params != null) {
            notification.params = params.toString();
        }
        return sendSocketNotification(notification);
    }

    /**
     * Stamps the sender as this driver, which lets handleSocketMessage drop copies of the driver's
     * own messages. Returns the socket manager's result, or a localized offline text when the
     * service or its socket manager is absent. The source is set before that check.
     */
    public String sendSocketNotification(SocketNotification notification) {
        JSONObject source = new JSONObject();
        try {
            source.put("type", "driver");
            source.put("id", AccountManager.getInstance().driver_2.id_driver);
        } catch (Exception e) { }
        notification.source = source.toString();
        
        if (ApplicationService.sharedInstance == null) {
            return Localization.capitalizedSentence(R.string.notification_service_offline);
        }
        if (ApplicationService.sharedInstance.socketManager == null) {
            return Localization.capitalizedSentence(R.string.notification_service_offline);
        }
        
        return ApplicationService.sharedInstance.socketManager.sendNotification(notification);
    }

    /**
     * Replays the pushes saved in the CSStoredRemoteNotifications file for the last logged-in
     * driver, then clears the file. If the stored driver ID or the JSON cannot be read, the method
     * returns without clearing.
     */
    public void handleRemoteNotifications() {
        JSONArray notifications = null;
        try {
            AccountManager.getInstance();
            String s = DefaultsManager.readUserStringFromFile("CSStoredRemoteNotifications", Integer.valueOf(DefaultsManager.readStringFromFile("CSLoginSessionLastDriverID")), true);
            notifications = new JSONArray(s);
        } catch (Exception e) { }

        if (notifications == null || notifications.length() <= 0) {
            return;
        }

        // Each entry is sorted by type. A name matching a screen template is treated as a
        // socket-style message; anything else is a plain title and message shown to the user.
        for (int i = 0; i < notifications.length(); i++) {
            JSONObject notification = notifications.optJSONObject(i);
            if (notificationsTemplates == null || notification == null) {
                continue;
            }

            NotificationTemplate temp = null;
            for (NotificationTemplate t : notificationsTemplates) {
                if (t.template_name.equals(notification.optString("name", "")) && t.notification_type.equals("screen")) {
                    temp = t;
                    break;
                }
            }

            if (temp != null) {
                // An entry matching a template is replayed only when the socket is offline and the
                // name is the send-job screen. In every other case the entry is skipped.
                if (isConnected ||  !notification.optString("name", "").equals(NotificationTemplate.ScreenSendJob)) continue;
                handleSocketMessage(notification);
            }
            else if (!AccountManager.getInstance().isLogged() || AppSettings.getDefaultActivity() == null) {
                continue;
            }
            else {
                String title = notification.optString("title");
                String message = notification.optString("message");
                if (title == null || message == null || !AccountManager.getInstance().isLogged()) {
                    continue;
                }
                // Dialogs must be built on the UI thread, so each one is posted there.
                AppSettings.getDefaultActivity().runOnUiThread(() -> {
                    Log.w("gcmlog", "dialog");
                    SimpleMessageDialog dialog = new SimpleMessageDialog();
                    dialog.show(title, message);
                });
            }
        }

        // Because the file is cleared after the loop, every stored entry is handled at most once,
        // whether it was shown, replayed or skipped.
        DefaultsManager.writeUserStringToFile(null, "CSStoredRemoteNotifications");
    }

    /**
     * Dispatches one socket message of the form {name, args:{message, params, source, ...}} by its
     * lower-cased name. Fixed rooms and known template names have their own branches; any other
     * name falls through to the generic template path. Messages with no name or no args are
     * ignored.
     */
    public void handleSocketMessage(JSONObject message) {
        if (message == null) {
            return;
        }
        Timber.i("Received socket message: %s", message.toString());

        String name = message.optString("name", "").toLowerCase();
        JSONObject args = message.optJSONObject("args");
        if (name.equals("") || args == null) return;

        // A missing message falls back to a localized notice asking to contact support, and
        // missing params become an empty object, so later lookups see an object.
        String messageStr = args.optString("message", Localization.capitalizedSentence(R.string.cannot_read_notification_notifiy_support_team));
        JSONObject paramsJson = args.optJSONObject("params");
        if (paramsJson == null) {
            paramsJson = new JSONObject();
        }

        // Counterpart of postOnlineEvent. When another device announces a different session ID for
        // this driver's car, this device logs out unless CSEnableMultipleDeviceLogin is set.
        if (AccountManager.getInstance().isLogged() && name.equals("dev_online_driver_to_car_" + AccountManager.getInstance().driver_2.driverToCar.id_driver_to_car)) {
            if (!messageStr.equals(AccountManager.sessionID)) {
                if (!AppSettings.getInstance().CSEnableMultipleDeviceLogin)
                    AccountManager.getInstance().logoutWithReason(new LogoutReason(0));
            }
        }

        // Drops messages this driver sent itself, as stamped by sendSocketNotification. From here
        // on the code reads AccountManager's driver_2 directly, so a loaded driver is a
        // precondition.
        JSONObject source = args.optJSONObject("source");
        if (source != null) {
            if (CustomGson.optString(source, "type", "").equals("driver") && AccountManager.getInstance().driver_2.id_driver.equals(source.optInt("id", 0))) {
                return;
            }
        }
        else {
            source = new JSONObject();
        }
        // isMyNotif is true only when params.id_driver equals this driver's ID. A missing
        // id_driver reads as 0.
        boolean isMyNotif = Integer.valueOf(paramsJson.optInt("id_driver", 0)).equals(AccountManager.getInstance().driver_2.id_driver);

        if (name.equals(NotificationTemplate.ScreenOrphanMessage)) {
            String screenMessage = args.optString("title", Localization.capitalizedSentence(R.string.message));
            if (isMyNotif) {
                receivedOrphanMessage(screenMessage, messageStr);
            }
        }
        else if (name.equals(NotificationTemplate.ScreenClientMessage)) {
            // A chat message is stored only when it is addressed to this driver and sent by a
            // client. The client's ID from source becomes the conversation's receiver.
            if (isMyNotif && source.optString("type", "").equals("client")) {
                receivedChatMessage(messageStr, source.optInt("id"), paramsJson.optInt("id_booking"));
            }
        }
        else if (name.equals(NotificationTemplate.ScreenDriverStatusUpdated)) {
            Integer status = args.optInt("status", -1);
            if (isMyNotif && status != -1) {
                // Only the inactive, active and pending statuses are applied. Inactive logs the
                // driver out; the other two post a profile update. Any other value is ignored, and
                // -1 marks a missing status.
                if (status.equals(Driver.StatusInactive) || status.equals(Driver.StatusActive) || status.equals(Driver.StatusPending)) {
                    AccountManager.getInstance().driver_2.status = status;
                    if (status.equals(Driver.StatusInactive)) {
                        AccountManager.getInstance().logoutWithReason(new LogoutReason(6));
                    }
                    else {
                        NotificationCenter.postNotification(NotificationCenter.CSAccountManagerProfileUpdated);
                    }
                }
            }
        }
        else if (name.equals(NotificationTemplate.ScreenPingDriver)) {
            if (isMyNotif) {
                sendPingResponse();
            }
        }
        else if (name.equals("monitoring")) {
            AccountManager.getInstance().updateNearbyDrivers(paramsJson);
        }
        else if (name.equals(NotificationTemplate.ScreenBidAdded)) {
            // Bid messages are ignored unless bidding is enabled in the app settings.
            if (AppSettings.getInstance().CSBidEnabled) {
                JobManager.getInstance().bidListUpdated();
                GlobalNotifier.showBidNotification(AppSettings.getDefaultContext());
            }
        }
        else if (name.equals(NotificationTemplate.ScreenBidRemoved)) {
            if (AppSettings.getInstance().CSBidEnabled) {
                Integer id = args.optJSONObject("params").optInt("id_booking");
                JobManager.getInstance().removeBid(id);
            }
        }
        else if (name.equals(NotificationTemplate.ScreenCarStatus)) {
            // params.driver_to_car lists car IDs. For each entry equal to this driver's car, the
            // car status is read through the OBD manager and posted only when the read reports
            // NoErr.
            JSONArray json = args.optJSONObject("params").optJSONArray("driver_to_car");
            if (json == null) {
                return;
            }
            for (int i = 0; i < json.length(); i++) {
                Integer id_driver_to_car = json.optInt(i);
                if (id_driver_to_car == null || !id_driver_to_car.equals(AccountManager.getInstance().driver_2.driverToCar.id_driver_to_car)) {
                    continue;
                }

                ApplicationService.sharedInstance.getOBDManager().getCarStatus((packet, error) -> {
                    if (error.equals(SQError.NoErr)) {
                        AccountManager.getInstance().postCarStatus(packet);
                    }
                });
            }
        }
        else if (name.equals(NotificationTemplate.ScreenSharedBookingUpdated)) {
            // Unlike other messages, params here is an array of the form [id_booking, status]. An
            // array with fewer than two items is ignored.
            JSONArray params = args.optJSONArray("params");
            if (params == null || params.length() < 2) {
                return;
            }

            Integer id_booking = params.optInt(0);
            String status = params.optString(1);
            JobManager.getInstance().sharedBookingUpdated(id_booking, status);
        }

        else if (name.equals("dev_message") && messageStr != null) {
            // When the app is in the background it also gets a system notification. The in-app
            // message is displayed in every case.
            if (AppSettings.appInBackground) {
                GlobalNotifier.showLocalNotification(messageStr);
            }
            GlobalNotifier.displayUserMessage(messageStr);
        }

        else if (name.equals("dev_logout_all_" + DefaultsManager.getCompanyID()) ||
                name.equals("dev_logout_driver_" + AccountManager.getInstance().driver_2.id_driver) ||
                name.equals("dev_logout_driver_to_car_" + AccountManager.getInstance().driver_2.driverToCar.id_driver_to_car)
        ) {
            // The company-wide, per-driver and per-car logout rooms all end in a logout that
            // carries the server's message. The message is also raised as a system notification
            // when the app is in the background.
            if (messageStr != null && AppSettings.appInBackground) {
                GlobalNotifier.showLocalNotification(messageStr);
            }

            AccountManager.getInstance().logoutWithReason(new LogoutReason(3, messageStr));
        }

        else if (name.equals("dev_trol_driver_" + AccountManager.getInstance().driver_2.id_driver) ||
                name.equals("dev_trol_driver_to_car_" + AccountManager.getInstance().driver_2.driverToCar.id_driver_to_car)
        ) {
            // The dev_trol rooms show the message, then either raise a system notification (app in
            // the background) or play R.raw.trololo_song (app in the foreground).
            if (messageStr != null) {
                GlobalNotifier.displayUserMessage(messageStr);
            }

            if (AppSettings.appInBackground) {
                GlobalNotifier.showTrollNotification(messageStr);
            }
            else {
                AudioPlayer.playSound(R.raw.trololo_song);
            }
        }

        else if (name.equals(NotificationTemplate.SendJobAD))
        {
            // An offer is queued only if this car appears in the offer's driver queue. With
            // CSAntiMarlaneala on and a current booking, the offer must also pick up earlier than
            // that booking. Example: if the current job picks up at 11:00, a 10:00 offer is queued
            // and a 12:00 offer is not.
            SimpleADNotification notification = new SimpleADNotification(paramsJson);

            Booking_Obj currentBooking = JobManager.getInstance().getCurrentBooking();
            if (notification.getDriverFromQueue(AccountManager.getInstance().driver_2.driverToCar.id_driver_to_car) != null)
            {
                if (!AppSettings.getInstance().CSAntiMarlaneala || currentBooking == null || notification.booking.pickupDate().compareTo(currentBooking.pickupDate()) < 0) {
                    scheduleADNotification(notification);
                }
            }
        }

        else {
            // Generic path. The name must be a known screen template, whose req_params tell where
            // each value sits in params.
            NotificationTemplate template = getNotificationTemplate(name, "screen");
            if (template == null) {
                return;
            }
            
            JSONObject req_params = null;
            try {
                req_params = new JSONObject(template.req_params);
            } catch (Exception e) { }
            // The target car is taken from the first source that yields one, in this order: the
            // Booking, DriverToCar and Shuttle positional params, then the flat
            // params.driver_to_car, then params.id_driver_to_car. A flat value of 0 counts as
            // absent.
            Integer require_id_driver_to_car = getIntParam("id_driver_to_car", "Booking", paramsJson, req_params);
            if (require_id_driver_to_car == null) {
                require_id_driver_to_car = getIntParam("id_driver_to_car", "DriverToCar", paramsJson, req_params);
            }
            if (require_id_driver_to_car == null) {
                require_id_driver_to_car = getIntParam("id_driver_to_car", "Shuttle", paramsJson, req_params);
            }
            if (require_id_driver_to_car == null && paramsJson != null) {
                require_id_driver_to_car = paramsJson.optInt("driver_to_car", 0) == 0 ? null : paramsJson.optInt("driver_to_car");
            }
            if (require_id_driver_to_car == null && paramsJson != null) {
                require_id_driver_to_car = paramsJson.optInt("id_driver_to_car", 0) == 0 ? null : paramsJson.optInt("id_driver_to_car");
            }

            // The booking is looked up the same way: the positional Booking entry first, then a
            // flat params.id_booking, where 0 counts as absent.
            Integer id_booking = getIntParam("id_booking", "Booking", paramsJson, req_params);
            if (id_booking == null && paramsJson != null) {
                id_booking = paramsJson.optInt("id_booking", 0) == 0 ? null : paramsJson.optInt("id_booking");
            }

            // A cancel for a booking allocated here marks it Cancelled locally and tells the
            // driver: as a user message if the job is ongoing, otherwise as info, plus a system
            // notification. It then returns so no later branch runs. Bookings not allocated here
            // are ignored.
            if (name.equals(NotificationTemplate.ScreenCancelled)) {
                Booking_Obj cBooking = JobManager.getInstance().getAllocatedBookingWithID(id_booking);
                if (cBooking != null) {
                    String cancelMessage = String.format(Localization.capitalizedSentence(R.string.booking_X_has_been_canceled), cBooking.Booking.id_booking.toString());
                    if (cBooking.isOngoing()) {
                        GlobalNotifier.displayInfoUserMessage(cancelMessage);
                    }
                    else {
                        GlobalNotifier.displayInfoMessage(cancelMessage);
                    }
                    GlobalNotifier.showLocalNotification(Localization.capitalizedSentence(R.string.booking_canceled), cancelMessage);

                    cBooking.Booking.status = "Cancelled";
                    JobManager.getInstance().updateAllocatedJobs(cBooking, true, true);
                }

                return;
            }
            else if ((name.equals(NotificationTemplate.ScreenUpdate) ||
                    name.equals(NotificationTemplate.ScreenCancelled) ||
                    name.equals(NotificationTemplate.ScreenConfirm) ||
                    name.equals(NotificationTemplate.ScreenSendJob) ||
                    name.equals(NotificationTemplate.ScreenDOW) ||
                    name.equals(NotificationTemplate.ScreenDAP) ||
                    name.equals(NotificationTemplate.ScreenPOB) ||
                    name.equals(NotificationTemplate.ScreenDone))
                    && id_booking != null
                    && AccountManager.getInstance().getLoginCarDetails(require_id_driver_to_car) == null
            )
            {
                // The booking now belongs to another car or was cancelled
                String reason = require_id_driver_to_car != null && require_id_driver_to_car != 0
                        ? Localization.capitalizedSentence(R.string.someone_else_accepted_job)
                        : Localization.capitalizedSentence(R.string.the_booking_has_been_cancelled);
                // Any open operator dialog and any queued or current offer for this booking are
                // withdrawn. The reason shown says someone else took the job when a non-zero car
                // is named, and that the booking was cancelled otherwise.
                cancelOPDialogForBookingID(id_booking);
                cancelADNotification(id_booking, reason);
                // If the booking was allocated here, it is fetched again, and the driver is told
                // only when the server reports it Cancelled. The cancel text uses the booking held
                // locally.
                Booking_Obj cBooking = JobManager.getInstance().getAllocatedBookingWithID(id_booking);
                if (cBooking != null) {
                    JobManager.getInstance().fetchAllocatedJob(id_booking, false, (fetchedJob, error) -> {
                        if (fetchedJob == null) {
                            return;
                        }
                        Booking_Obj updatedBooking = (Booking_Obj) fetchedJob;
                        if (updatedBooking.Booking.status.equals("Cancelled")) {
                            JobManager.getInstance().notifyJobUpdated(updatedBooking);
                            String cancelMessage = String.format(Localization.capitalizedSentence(R.string.booking_X_has_been_canceled), cBooking.Booking.id_booking.toString());
                            if (cBooking.isOngoing()) {
                                GlobalNotifier.displayInfoUserMessage(cancelMessage);
                            }
                            else {
                                GlobalNotifier.displayInfoMessage(cancelMessage);
                            }
                            GlobalNotifier.showLocalNotification(Localization.capitalizedSentence(R.string.booking_canceled), cancelMessage);
                        }
                    });
                }
                // The bid for the booking is dropped in every case of this branch.
                JobManager.getInstance().removeBid(id_booking);
            }
            else if (name.equals(NotificationTemplate.ScreenDecline) && id_booking != null) {
                // A decline removes only the declining car from the waiting offers for that
                // booking and from the current offer. The current offer is not checked for booking
                // ID.
                for (SimpleADNotification notif: adNotificationQueue) {
                    if (notif.booking.Booking.id_booking.equals(id_booking)) {
                        notif.removeDriverFromQueue(require_id_driver_to_car);
                    }
                }
                if (currentAdNotification != null) {
                    currentAdNotification.removeDriverFromQueue(require_id_driver_to_car);
                }
            }
            else if (require_id_driver_to_car != null && AccountManager.getInstance().getLoginCarDetails(require_id_driver_to_car) != null
                    && !name.equals(NotificationTemplate.ScreenDOW) && !name.equals(NotificationTemplate.ScreenDAP) && !name.equals(NotificationTemplate.ScreenPOB)) {

                // Reached only for messages aimed at one of this login's cars, excluding DOW, DAP
                // and POB.
                if (name.equals(NotificationTemplate.ScreenUpdate) || name.equals(NotificationTemplate.ScreenCancelled)) {
                    // The status comes from the positional Booking params. A missing or
                    // PreAllocated status stops processing, including the final message.
                    String status = getStringParam("status", "Booking", paramsJson, req_params);
                    if (status == null || status.equals("PreAllocated")) {
                        return;
                    }
                    Booking_Obj booking = JobManager.getInstance().getAllocatedBookingWithID(id_booking);
                    // With CSAntiMarlaneala on, a booking not held locally triggers a full refetch
                    // of allocated jobs instead of a single fetch.
                    if (booking == null && AppSettings.getInstance().CSAntiMarlaneala) {
                        JobManager.getInstance().fetchAllocatedJobs();
                        return;
                    }
                    if (booking != null) {
                        // A status equal to the one held locally is recorded as an operator edit.
                        // A changed status gets the tracking type for the new status; for example,
                        // Confirmed changing to DOW records typeForStatus("DOW").
                        int trackingType = status.equals(booking.Booking.status) ? TrackingPoint.TypeOperatorUpdate : TrackingPoint.typeForStatus(status);
                        LocalJobManager.getInstance().addTrackingPointWithType(trackingType, booking);
                    }
                    JobManager.getInstance().fetchAllocatedJob(id_booking, false, null);
                }
                else if (name.equals(NotificationTemplate.ScreenSendJob) && id_booking != null) {
                    // Without CSAntiMarlaneala, every send-job opens a dialog. With it, the dialog
                    // opens only when a pickup time is given and either no booking is current or
                    // the current one picks up later than the new job. The branch returns before
                    // the template message is shown.
                    String pickUpTime = getStringParam("pickup_time", "Booking", paramsJson, req_params);
                    if (AppSettings.getInstance().CSAntiMarlaneala) {
                        if (pickUpTime != null) {
                            if (JobManager.getInstance().getCurrentBooking() == null) {
                                displayOperatorJobDialog(id_booking, false);
                            }
                            else {
                                Date cbDate = JobManager.getInstance().getCurrentBooking().pickupDate();
                                Date nDate = Utilities.getDateFromString(pickUpTime);
                                if (cbDate != null && nDate != null && cbDate.compareTo(nDate) > 0) {
                                    displayOperatorJobDialog(id_booking, false);
                                }
                            }
                        }
                    } else {
                        displayOperatorJobDialog(id_booking, false);
                    }
                    return;
                }
                else if (name.equals(NotificationTemplate.ScreenAllocateShuttle)) {
                    // Shuttle IDs come from the "id" slot of the Shuttle params. Allocation opens
                    // the operator dialog in shuttle mode and returns without a message.
                    Integer id_shuttle = getIntParam("id", "Shuttle", paramsJson, req_params);
                    displayOperatorJobDialog(id_shuttle, true);
                    return;
                }
                else if (name.equals(NotificationTemplate.ScreenDeallocateShuttle)) {
                    Integer id_shuttle = getIntParam("id", "Shuttle", paramsJson, req_params);
                    // Deallocation only fetches the shuttle again, then falls through to the
                    // message below.
                    JobManager.getInstance().fetchAllocatedJob(id_shuttle, true, null);
                }
                else if (name.equals(NotificationTemplate.ScreenReadyForPickup)) {
                    if (id_booking != null) {
                        JobManager.getInstance().setPassengerReady(new Date(), id_booking);
                    }
                }
                // The local notification appears only when the template lists this application
                // type among its recipients.
                if (template.to.contains(AppSettings.CSApplicationType)) {
                    displaySocketNotificationMessage(messageStr);
                }
            }
        }
    }

    public void displaySocketNotificationMessage(String messageStr) {
        GlobalNotifier.showLocalNotification(messageStr);
    }

    /**
     * Answers a ping by sending AccountManager's dump JSON as params, then pushes the current
     * coordinates together with the current booking.
     */
    public void sendPingResponse() {
        JSONObject dump = AccountManager.getInstance().generateDumpJson();
        SocketNotification notification = new SocketNotification();
        notification.params = dump.toString();
        notification.name = NotificationTemplate.ScreenPingDriverResponse;
        sendSocketNotification(notification);
        AccountManager.getInstance().updateCoordinates(GPSManager.lastKnownDeviceLocation, JobManager.getInstance().getCurrentBooking());
    }

    /**
     * Shows the operator job dialog for a booking or shuttle ID. It uses the locally allocated job
     * if there is one; otherwise it fetches the job after a 1000 ms delay. A null key is ignored.
     */
    private void displayOperatorJobDialog(Integer key, boolean isShuttle)
    {
        if (key == null) {
            return;
        }

        // Built once and used on both paths. It registers the dialog in opJobsDialogViews before
        // showing it and removes it when any option is chosen.
        JobInterface onJobReady = (Job job) -> {
            if (opJobsDialogViews == null) {
                opJobsDialogViews = new ArrayList<>();
            }

            SimpleJobNotificationDialog dialog = new SimpleJobNotificationDialog(AppSettings.getDefaultContext());
            opJobsDialogViews.add(dialog);
            dialog.show(job, AppSettings.getInstance().CSDialogOptionsOP, (DialogOption option) -> {
                opJobsDialogViews.remove(dialog);
                if (option.action.equals(DialogOption.ActionView)) {
                    // The View action opens the current-job screen when the offered job is already
                    // the current one, and a standalone JobDialogFragment otherwise.
                    if (job.isSameJobAs(JobManager.getInstance().getCurrentJob())) {
                        NotificationObserver.Companion.postNotification(NotificationCenter.CSNotificationDisplayCurrentJob);
                    }
                    else {
                        JobDialogFragment displayDialog = new JobDialogFragment();
                        displayDialog.job = job;
                        displayDialog.show();
                    }
                }
                else {
                    // Other actions map Unallocated, Confirmed and DOW to a new status. Shuttles
                    // use the CSShuttleStatus constants, with DOW mapped to Started. Unknown
                    // actions change nothing.
                    if (job.getClass().equals(Shuttle.class)) {
                        String newStatus = null;
                        if (option.action.equals("Unallocated")) {
                            newStatus = CSShuttleStatus.Unallocated;
                        }
                        else if (option.action.equals("Confirmed")) {
                            newStatus = CSShuttleStatus.Confirmed;
                        }
                        else if (option.action.equals("DOW")) {
                            newStatus = CSShuttleStatus.Started;
                        }
                        if (newStatus != null) {
                            JobManager.getInstance().updateDispatchedShuttle((Shuttle) job, newStatus, null);
                        }
                    }
                    else if (job.getClass().equals(Booking_Obj.class)) {
                        String newStatus = null;
                        if (option.action.equals("Unallocated")) {
                            newStatus = "Unallocated";
                        }
                        else if (option.action.equals("Confirmed")) {
                            newStatus = "Confirmed";
                        }
                        else if (option.action.equals("DOW")) {
                            newStatus = "DOW";
                        }

                        if (newStatus != null) {
                            String status = newStatus;
                            // Booking updates are sent as an operator dispatch. When the update
                            // succeeds and the new status equals CSAutoStartTaximeterStatus, the
                            // live job screen opens; for example, if that setting is "DOW",
                            // choosing DOW starts it.
                            JobManager.getInstance().updateDispatchedBooking((Booking_Obj) job, newStatus, CSDispatch.Operator, (updatedBooking, error) -> {
                                if (error.equals(SQError.NoErr) && status.equals(AppSettings.getInstance().CSAutoStartTaximeterStatus)) {
                                    new LiveJobDialogFragment(updatedBooking).show();
                                }
                            });
                        }
                    }
                }
                return null;
            });
        };

        Job job = JobManager.getInstance().getAllocatedJobWithID(key, isShuttle);
        if (job != null) {
            onJobReady.onComplete(job);
        }
        else {
            // new Handler() binds to the calling thread's Looper, so this path needs a Looper
            // thread such as the UI thread that socket messages are posted to. A failed fetch
            // shows nothing.
            new Handler().postDelayed(() -> {
                JobManager.getInstance().fetchAllocatedJob(key, isShuttle, (fetchedJob, error) -> {
                    if (fetchedJob != null) {
                        onJobReady.onComplete(fetchedJob);
                    }
                });
            }, 1000);
        }
    }

    /**
     * Dismisses and forgets the operator dialog showing this booking; if several match, only the
     * last one found is removed. Shuttle dialogs with the same ID are left open. Removal waits
     * until after the loop, because removing from the list while iterating it would throw
     * ConcurrentModificationException.
     */
    public void cancelOPDialogForBookingID(Integer id_booking){
        SimpleJobNotificationDialog dialogToRemove = null;
        for (SimpleJobNotificationDialog dialog : opJobsDialogViews) {
            Job displayedJob = dialog.getDisplayedJob();

            if (displayedJob == null) {
                continue;
            }

            if (displayedJob.getClass().equals(Booking_Obj.class)) {
                if (((Booking_Obj)displayedJob).Booking.id_booking.equals(id_booking)) {
                    dialogToRemove = dialog;
                }
            }
            else if (displayedJob.getClass().equals(Shuttle.class)) {
                if (((Shuttle) displayedJob).id_shuttle.equals(id_booking)) {
                    // shuttle dialogs are left open
                }
            }

        }

        if (dialogToRemove != null) {
            dialogToRemove.dismiss();
            opJobsDialogViews.remove(dialogToRemove);
        }
    }

    /**
     * Queues an offer and shows it at once if nothing else is on screen.
     */
    public void scheduleADNotification(SimpleADNotification notification) {
        if (adNotificationQueue == null) {
            adNotificationQueue = new ArrayList<>();
        }

        adNotificationQueue.add(notification);
        showNextADNotification();
    }

    /**
     * Moves the head of the queue into currentAdNotification and schedules it. The callback first
     * clears the current slot. A true result cancels every waiting offer and posts a decline
     * screen notification for each; a false result moves on to the next offer.
     */
    public void showNextADNotification() {
        if (currentAdNotification != null) {
            return;
        }
        if (adNotificationQueue.size() <= 0) {
            return;
        }
        currentAdNotification = adNotificationQueue.get(0);
        adNotificationQueue.remove(0);
        currentAdNotification.schedule(new BoolCallback()
        {
            @Override
            public void onComplete(Boolean bool)
            {
                currentAdNotification = null;
                if (bool)
                {
                    for (SimpleADNotification notification : adNotificationQueue)
                    {
                        notification.cancel();
                        postScreenNotification(NotificationTemplate.ScreenDecline, notification.booking);
                    }
                    adNotificationQueue.clear();
                }
                else
                {
                    showNextADNotification();
                }
            }
        });
    }

    /**
     * Withdraws every offer for a booking with the given message, whether waiting or current. If
     * the current offer is withdrawn, the next queued offer is shown. A null booking ID does
     * nothing.
     */
    private void cancelADNotification(Integer bookingID, String message)
    {
        if (bookingID == null)
        {
            return;
        }

        // Matches are collected first and removed afterwards, so the queue is not changed while it
        // is being iterated.
        ArrayList<SimpleADNotification> notificationsToRemove = new ArrayList<>();
        for (SimpleADNotification notification : adNotificationQueue)
        {
            if (notification.booking.Booking.id_booking.equals(bookingID))
            {
                notificationsToRemove.add(notification);
            }
        }

        for (SimpleADNotification notification : notificationsToRemove)
        {
            notification.cancel(message);
        }

        adNotificationQueue.removeAll(notificationsToRemove);

        if (currentAdNotification != null && currentAdNotification.booking.Booking.id_booking.equals(bookingID))
        {
            currentAdNotification.cancel(message);
            currentAdNotification = null;
            showNextADNotification();
        }
    }


    /*------------------------------------
     * NOTIFICATION PARAMS
     *------------------------------------ */
    private Integer getIntParam(String pKey, String dataType, JSONObject params, JSONObject req_params) {
        // Converts a positional param to an Integer. Strings are parsed and other values go
        // through their text form: "45" and 45 both give 45, while 4.5 fails and yields null. A
        // missing value also yields null.
        Object obj = getParam(pKey, dataType, params, req_params);
        if (obj != null) {
            try {
                return obj.getClass().equals(String.class) ? Integer.parseInt((String) obj) : Integer.valueOf(String.valueOf(obj));
            } catch (Exception e) {
                return null;
            }
        }
        else {
            return null;
        }
    }

    /**
     * Returns the text form of a positional param, so 12 becomes "12", or null when the param is
     * absent.
     */
    private String getStringParam(String pKey, String dataType, JSONObject params, JSONObject req_params) {
        Object obj = getParam(pKey, dataType, params, req_params);
        if (obj != null) {
            try {
                return String.valueOf(obj);
            } catch (Exception e) {
                return null;
            }
        }
        else {
            return null;
        }
    }

    /**
     * Finds pKey in req_params[dataType] and returns the item at the same index of
     * params[dataType]. Example with the update template: req Booking is [id_booking,
     * id_driver_to_car, ...] and params Booking is [101, 45, ...], so id_driver_to_car gives 45.
     * Missing arrays, keys or indexes give null.
     */
    private Object getParam(String pKey, String dataType, JSONObject params, JSONObject req_params) {
        if (params == null || req_params == null) {
            return null;
        }
        try {
            JSONArray jsonArray = req_params.getJSONArray(dataType);
            int idx = -1;
            // the value sits at the same index in params as the key in req_params
            for (int i = 0; i < jsonArray.length(); i++) {
                if (jsonArray.getString(i).equals(pKey)) {
                    idx = i;
                    break;
                }
            }
            return idx == -1 ? null : params.getJSONArray(dataType).get(idx);

        } catch (Exception e) {
            return null;
        }
    }

    /*------------------------------------
     * CHAT
     *------------------------------------ */
    public void loadConversations()
    {
        // Rebuilds conversations from the CSChatConversations file and drops any whose last
        // message is older than ten days. It saves the list only if something was dropped, then
        // merges pending messages. An unreadable file starts an empty list.
        try
        {
            String s = DefaultsManager.readStringFromFile("CSChatConversations");
            conversations = new Gson().fromJson(s, new TypeToken<ArrayList<Conversation>>(){}.getType());
        }
        catch (Exception e) { }

        if (conversations == null) {
            conversations = new ArrayList<>();
        }

        ArrayList<Conversation> conversationsToRemove = new ArrayList<>();
        for (Conversation conversation : conversations)
        {
            if (conversation.messages.size() > 0) {
                Date lastMessageDate = Utilities.getDateFromString(conversation.messages.get(conversation.messages.size() - 1).timestamp);
                // Ten days is 60*60*24*10*1000 = 864,000,000 ms, which still fits in an int.
                // Conversations with no messages, or with an unparsable last timestamp, are kept.
                if (lastMessageDate != null && lastMessageDate.compareTo(new Date(new Date().getTime() - (60*60*24*10*1000))) < 0) {
                    conversationsToRemove.add(conversation);
                }
            }
        }
        if (conversationsToRemove.size() > 0) {
            conversations.removeAll(conversationsToRemove);
            DefaultsManager.writeStringToFile(new Gson().toJson(conversations), "CSChatConversations");
        }
        loadPendingMessages();
    }

    /**
     * Merges messages parked in CSPendingChatMessages into their conversations and posts one chat
     * event per message on the UI thread. It then saves the list and clears the pending file. It
     * does nothing until conversations are loaded.
     */
    public void loadPendingMessages() {
        if (conversations == null) {
            return;
        }

        String s = DefaultsManager.readStringFromFile("CSPendingChatMessages");
        ArrayList<Message> messages = null;
        if (s != null) {
            try {
                messages = new Gson().fromJson(s, new TypeToken<ArrayList<Message>>(){}.getType());
            } catch (Exception e) {}
        }

        if (messages == null) {
            return;
        }

        for (Message message : messages) {
            // getConversation returns either the stored entry or a new detached one, so new
            // conversations are added to the list here to keep them.
            Conversation conversation = getConversation(message.id_booking, message.id_user);
            conversation.messages.add(message);
            if (!conversations.contains(conversation)) {
                conversations.add(conversation);
            }
            AppSettings.getDefaultActivity().runOnUiThread(() -> {
                NotificationObserver.Companion.postNotification(NotificationCenter.CSNotificationChatMessage, new Gson().toJson(message));
            });
        }
        DefaultsManager.writeStringToFile(new Gson().toJson(conversations), "CSChatConversations");
        DefaultsManager.writeStringToFile(null, "CSPendingChatMessages");
    }

    /**
     * Finds the conversation for a booking and receiver, loading from the file on first use. When
     * none exists, it returns a new one without adding it; saveConversation is what stores it.
     */
    public Conversation getConversation(Integer booking_id, Integer receiver_id)
    {
        if (conversations == null) {
            loadConversations();
        }

        for (Conversation conversation : conversations)
        {
            if (conversation.id_booking.equals(booking_id) && conversation.id_receiver.equals(receiver_id)) {
                return conversation;
            }
        }

        Conversation conversation = new Conversation();
        conversation.id_receiver = receiver_id;
        conversation.id_booking = booking_id;
        return conversation;
    }

    /**
     * Stores a conversation by booking and receiver. Matching entries take over its message list;
     * if there is none, it is appended. The whole list is then written to the file.
     */
    public void saveConversation(Conversation newConv)
    {
        if (conversations == null) {
            loadConversations();
        }

        Conversation conversation = null;
        for (Conversation conv : conversations) {
            if (conv.id_booking.equals(newConv.id_booking) && conv.id_receiver.equals(newConv.id_receiver)) {
                conv.messages = newConv.messages;
                conversation = conv;
            }
        }
        if (conversation == null) {
            conversations.add(newConv);
        }

        DefaultsManager.writeStringToFile(new Gson().toJson(conversations), "CSChatConversations");
    }

    public void receivedOrphanMessage(String title, String message)
    {
        GlobalNotifier.displayUserMessage(title, message);
    }

    /**
     * Records a client's chat message, saves it and posts the chat event. When the chat dialog is
     * hidden or the app is in the background, it also raises a system notification with a Reply
     * action. Any null argument drops the message.
     */
    public void receivedChatMessage(String messageStr, Integer id_receiver, Integer id_booking)
    {
        if (messageStr == null || id_booking == null || id_receiver == null) {
            return;
        }

        Message message = new Message();
        message.id_user = id_receiver;
        message.id_booking = id_booking;
        message.message = messageStr;
        message.user_type = CSUserType.Client;
        message.timestamp = Utilities.getServerStringFromDate(new Date());

        Conversation conversation = getConversation(id_booking, id_receiver);
        conversation.messages.add(message);

        saveConversation(conversation);

        NotificationObserver.Companion.postNotification(NotificationCenter.CSNotificationChatMessage, new Gson().toJson(message));

        if (!ChatConversationDialogFragment.Companion.isShowing() || AppSettings.appInBackground) {
            NotificationCompat.Builder builder = GlobalNotifier.createLocalNotification(
                String.format(Localization.capitalizedSentence(R.string.client_for_booking_X_messaged_you), id_booking.toString()) + "!",
                messageStr,
                AppSettings.getDefaultContext(),
                null,
                "channel_chat"
            );

            builder.setAutoCancel(true);

            // Both pending intents use the same request code and the same intent, so
            // PendingIntent.getActivity returns one shared intent. It opens MainActivity carrying
            // the message JSON and the notification ID.
            int requestCode = 18;
            Integer notificationID = GlobalNotifier.getNextNotificationID();

            Intent intent = new Intent(AppSettings.getDefaultContext(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("intent_type", requestCode);
            intent.putExtra("chatMessage", new Gson().toJson(message));
            intent.putExtra("notificationID", notificationID);

            // Because the PendingIntent is immutable, its extras are fixed when it is created.
            int flags = PendingIntent.FLAG_IMMUTABLE;
            PendingIntent replyIntent = PendingIntent.getActivity(
                AppSettings.getDefaultContext(), requestCode, intent, flags);
            PendingIntent contentIntent = PendingIntent.getActivity(
                AppSettings.getDefaultContext(), requestCode, intent, flags);

            NotificationCompat.Action actionReply =
                new NotificationCompat.Action.Builder(
                    android.R.drawable.sym_action_chat, "Reply", replyIntent
                ).build();

            builder.addAction(actionReply);
            builder.setContentIntent(contentIntent);

            GlobalNotifier.showLocalNotification(builder, AppSettings.getDefaultContext(), -2, notificationID);
        }
    }

    /**
     * Saves the driver's message locally first, then sends it as a driver-message socket
     * notification with id_client and id_booking as params. The send result, including an offline
     * text, is not used.
     */
    public void sendChatMessage(String messageStr, Integer id_receiver, Integer id_booking)
    {
        if (messageStr == null || id_booking == null || id_receiver == null) {
            return;
        }

        Message message = new Message();
        message.id_user = AccountManager.getInstance().driver_2.id_driver;
        message.id_booking = id_booking;
        message.message = messageStr;
        message.user_type = CSUserType.Driver;
        message.timestamp = Utilities.getServerStringFromDate(new Date());

        Conversation conversation = getConversation(id_booking, id_receiver);
        conversation.messages.add(message);
        saveConversation(conversation);

        JSONObject params = new JSONObject();
        try {
            params.put("id_client", id_receiver);
            params.put("id_booking", id_booking);
        } catch (Exception e) { }

        SocketNotification notification = new SocketNotification();
        notification.name = NotificationTemplate.ScreenDriverMessage;
        notification.message = messageStr;
        notification.params = params.toString();

        sendSocketNotification(notification);
    }

    /*------------------------------------
     * NOTIFICATIONS SEND
     *------------------------------------ */
    public String postScreenNotification(String name) {
        return postScreenNotification(name, null);
    }

    /**
     * Sends a screen notification built from a template, filling its text and params from job and
     * driver data. Returns an offline text when disconnected. A template that is missing,
     * disabled, not sent by this app type, or has neither body nor params returns NoErr without
     * sending.
     */
    public String postScreenNotification(String name, Job job) {
        if (!isConnected) {
            return Localization.capitalizedSentence(R.string.notification_service_offline);
        }

        NotificationTemplate template = getNotificationTemplate(name, "screen");
        if (template == null) {
            return SQError.NoErr;
        }

        if (!template.from.contains(AppSettings.CSApplicationType) || template.enabled == 0) {
            return SQError.NoErr;
        }

        JSONArray jsonArray = null;
        JSONObject req_params = null;
        String message = null;
        try {
            // Only the html of the first body element is used as the message text.
            jsonArray = new JSONArray(template.body);
            JSONObject obj = jsonArray.getJSONObject(0);
            message = obj.getString("html");
        } catch (Exception e) { }

        try {
            req_params = new JSONObject(template.req_params);
        } catch (Exception e) { }

        if (req_params == null && message == null) {
            return SQError.NoErr;
        }

        SocketNotification sNotification = new SocketNotification();
        sNotification.name = template.template_name;

        JSONObject dataSources = createNotificationDataSources(job);

        if (message != null) {
            sNotification.message = "";
            // Placeholders have the form {{Source.field}}. The text is split around them and the
            // pieces are interleaved with the resolved values. Example: "Booking
            // {{Booking.id_booking}} has been updated." gives static pieces ["Booking ", " has
            // been updated."] and values [101], producing "Booking 101 has been updated.". Keys
            // that cannot be resolved become empty text.
            String regex = Pattern.quote("{{") + "(.*?)" + Pattern.quote("}}");
            Matcher matcher = Pattern.compile(regex).matcher(message);

            ArrayList<Object> objects = new ArrayList<>();
            ArrayList<String> keys = new ArrayList<>();
            while (matcher.find()) {
                keys.add(matcher.group(1));
            }

            // String.split drops trailing empty pieces, so a message that ends in a placeholder
            // has one fewer static piece. The loop below still appends the remaining values in
            // order.
            List<String> staticStrings = new ArrayList<>(Arrays.asList(message.split(regex)));

            for (String key: keys) {
                String[] split = key.split("\\.");
                try {
                    JSONObject jsonObject = dataSources.getJSONObject(split[0]);
                    objects.add(jsonObject.get(split[1]));
                } catch (Exception e) {
                    objects.add("");
                }
            }

            while (staticStrings.size() > 0 || objects.size() > 0) {
                if (staticStrings.size() > 0) {
                    sNotification.message += staticStrings.remove(0);
                }
                if (objects.size() > 0) {
                    try {
                        sNotification.message += objects.remove(0);
                    } catch (Exception e) {
                        sNotification.message += "";
                    }
                }
            }
        }

        // Builds params as {Source: [values]}, in the order req_params lists the fields, which is
        // the positional layout getParam reads on incoming messages. Sources absent from the data,
        // or with no field list, are skipped.
        JSONObject notifParams = new JSONObject();
        if (req_params != null) {
            Iterator<String> keys = req_params.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONObject jsonObject = null;
                try {
                    jsonObject = dataSources.getJSONObject(key);
                } catch (Exception e) {
                    continue;
                }

                ArrayList<Object> values = new ArrayList<>();
                ArrayList<String> reqParams = new ArrayList<>();
                try {
                    for (int i = 0; i < req_params.getJSONArray(key).length(); i++) {
                        reqParams.add(req_params.getJSONArray(key).getString(i));
                    }
                } catch (Exception e) {}

                if (jsonObject == null || reqParams.size() <= 0) {
                    if (jsonObject == null) {
                        Log.w("NotificationManager", "Invalid req_param key [" + key + "]");
                    }
                    continue;
                }

                for (String reqParam: reqParams) {
                    try {
                        String value = jsonObject.getString(reqParam);
                        if (value == null) {
                            Log.w("NotificationManager", "Can't find req_param [" + reqParam + "] for key [" + key +"]");
                            // A missing id_driver_to_car is filled with this driver's car, and
                            // other missing fields become empty text, which keeps every position
                            // aligned.
                            if (reqParam.equals("id_driver_to_car")) {
                                values.add(AccountManager.getInstance().driver_2.driverToCar.id_driver_to_car);
                            }
                            else {
                                values.add("");
                            }
                        }
                        else {
                            values.add(value);
                        }
                    } catch (Exception e) {
                        Log.w("NotificationManager", "Can't find req_param [" + reqParam + "] for key [" + key +"]");
                        if (reqParam.equals("id_driver_to_car")) {
                            values.add(AccountManager.getInstance().driver_2.driverToCar.id_driver_to_car);
                        }
                        else {
                            values.add("");
                        }
                    }
                }
                try {
                    notifParams.put(key, new JSONArray(values));
                } catch (Exception e) {}
            }
        }
        sNotification.params = notifParams.toString();
        return sendSocketNotification(sNotification);
    }

    /**
     * Asks the server to email the passenger about a booking unless the client has disabled
     * notifications; a null client or a null flag counts as enabled. The recipient map has the
     * form {email: name}, and the request is started with no callback.
     */
    public void postEmailNotification(String notification_name, Booking_Obj booking)
    {
        if (booking.Client == null || booking.Client.disable_notifications == null || booking.Client.disable_notifications == 0)
        {
            SNotification snotif = new SNotification();
            try
            {
                snotif.template_name = notification_name;
                snotif.id_object = booking.Booking.id_booking;
                JSONObject to = new JSONObject();
                to.put(booking.Booking.passenger_email, booking.Booking.passenger_name);
                snotif.to = to;
            }
            catch (Exception e) { return; }
            SQPostEmailNotification notif = new SQPostEmailNotification(AppSettings.getDefaultContext());
            notif.Start(snotif, null);
        }
    }

    /**
     * Offers quick messages for a booking. Asking the client for an ETA is offered only when the
     * booking is Confirmed or DOW; sending the driver's own ETA is always offered.
     */
    public void showAvailableQuickNotifications(Booking_Obj booking)
    {
        if (booking == null || booking.Client == null)
        {
            return;
        }
        String requestParad = Localization.capitalizedSentence(R.string.request_eta_pickup);
        String setParad = Localization.capitalizeEachWord(R.string.arrive_at_pickup_in);
        ArrayList<String> options = new ArrayList<>();

        if (booking.Booking.status.equals("Confirmed") || booking.Booking.status.equals("DOW"))
        {
            options.add(requestParad);
        }
        options.add(setParad);

        SimpleListDialog dialog = new SimpleListDialog();
        dialog.show(options, (Integer bind) -> {
            String action = options.get(bind);
            if (action.equals(requestParad))
            {
                requestPickupETA(booking);
            }
            else if (action.equals(setParad))
            {
                sendPickupETA(booking);
            }
        });
    }

    /**
     * Sends an ETA request push to the booking's client and records it in that client's chat
     * conversation.
     */
    public void requestPickupETA(Booking_Obj booking)
    {
        RemoteNotification notification = new RemoteNotification();
        notification.id_booking = booking.Booking.id_booking;
        notification.title = Localization.capitalizedSentence(R.string.notification);
        notification.message = Localization.capitalizedSentence(R.string.pickup_arrival_question);

        Participant receiver = new Participant(booking.Client.id_client, CSUserType.Client);
        notification.receivers = Collections.singletonList(receiver);
        notification.name = NotificationTemplate.RemotePickupRequest;
        sendPushNotification(notification);
        storeSentRemoteNotification(notification);
    }

    public void sendPickupETA(Booking_Obj booking)
    {
        sendPickupETA(booking, null);
    }

    /**
     * Lets the driver pick an arrival time from a dialog that cannot be cancelled. Index 0 sends
     * the at-pickup text as it is; other choices are lower-cased into the minutes string, so index
     * 2 inserts "5". The optional result is called after sending.
     */
    public void sendPickupETA(Booking_Obj booking, SQResult result)
    {
        ArrayList<String> options = new ArrayList<>();
        options.add(Localization.capitalizedSentence(R.string.im_at_pickup));

        options.addAll(Arrays.asList(
            Localization.capitalizedSentence(R.string.less_than) + " 2", "5", "10", "15", "20", "25"
        ));

        SimpleListDialog dialog = new SimpleListDialog();
        dialog.setCancelable(false);
        dialog.show(Localization.capitalizedSentence(R.string.client_eta_pickup_location), null, options, (Integer index) -> {
            RemoteNotification notification = new RemoteNotification();
            notification.id_booking = booking.Booking.id_booking;
            notification.title = Localization.capitalizedSentence(R.string.notification);
            if (index == 0) {
                notification.message = options.get(0);
            }
            else {
                notification.message = String.format(
                        Localization.capitalizedSentence(R.string.arrive_at_pickup_in_X_minutes), options.get(index).toLowerCase()
                );
            }

            Participant receiver = new Participant(booking.Client.id_client, CSUserType.Client);
            notification.receivers = Collections.singletonList(receiver);
            notification.name = NotificationTemplate.RemotePickupResponse;
            sendPushNotification(notification);
            storeSentRemoteNotification(notification);

            if (result != null) {
                result.onComplete();
            }
        });
    }

    /**
     * Pushes an incoming-call notice to the client, with caller data JSON (client, booking,
     * driver, name, picture) in the data field. Unlike the ETA pushes, it is not stored in chat.
     */
    public static void sendIncomingCallNotification(int bookingID, int destinationID)
    {
        JSONObject userData = new JSONObject();
        try
        {
            userData.put("id_client", destinationID);
            userData.put("id_booking", bookingID);
            userData.put("id_driver", AccountManager.getInstance().driver_2.id_driver);
            userData.put("name", AccountManager.getInstance().driver_2.first_name + " " + AccountManager.getInstance().driver_2.last_name);
            userData.put("photo", AccountManager.getInstance().driver_2.getPicturePath());
        }
        catch (Exception ignored) {}

        RemoteNotification notification = new RemoteNotification();
        notification.id_booking = bookingID;
        notification.title = Localization.capitalizedSentence(R.string.incoming_call);
        notification.message = String.format(Localization.capitalizedSentence(R.string.incoming_call_from_X_driver), AppSettings.getInstance().CSCompanyName);

        Participant receiver = new Participant(destinationID, CSUserType.Client);
        notification.receivers = Collections.singletonList(receiver);
        notification.name = NotificationTemplate.OutgoingCall;
        notification.data = userData.toString();

        sendPushNotification(notification);
    }

    /**
     * Posts {receivers, data:{name, id_source, source_type, id_booking, title, message, data}} to
     * the server path with the notification's credentials. id_booking is omitted when null. A
     * failure while building leaves whatever was added so far, and the empty callback ignores the
     * reply.
     */
    public static void sendPushNotification(RemoteNotification notification)
    {
        JSONObject data = new JSONObject();
        try
        {
            data.put("receivers", new JSONArray(new Gson().toJson(notification.receivers)));

            JSONObject innerData = new JSONObject();
            innerData.put("name", notification.name);
            innerData.put("id_source", AccountManager.getInstance().driver_2.id_driver);
            innerData.put("source_type", CSUserType.Driver);
            if (notification.id_booking != null)
                innerData.put("id_booking", notification.id_booking);
            innerData.put("title", notification.title);
            innerData.put("message", notification.message);
            innerData.put("data", notification.data);
            data.put("data", innerData);
        }
        catch (Exception ignored) {}

        ServerQuery query = new ServerQuery(1);
        query.setCredentials(notification.credentials);
        query.setPath("notification/send_one_signal");
        query.setPostJson(data);
        query.start(() -> {

        });
    }

    /**
     * Adds a sent push to the chat as a driver message, under its first receiver, and posts the
     * chat event. Any error while storing skips the event.
     */
    public void storeSentRemoteNotification(RemoteNotification notification)
    {
        Message message;
        try
        {
            message = new Message();
            message.id_user = AccountManager.getInstance().driver_2.id_driver;
            message.id_booking = notification.id_booking;
            message.message = notification.message;
            message.user_type = CSUserType.Driver;
            message.timestamp = Utilities.getServerStringFromDate(new Date());

            Conversation conversation = getConversation(notification.id_booking, notification.receivers.get(0).id_user);
            conversation.messages.add(message);

            saveConversation(conversation);
        }
        catch (Exception e)
        {
            message = null;
        }

        if (message != null)
        {
            NotificationObserver.Companion.postNotification(NotificationCenter.CSNotificationChatMessage, new Gson().toJson(message));
        }
    }

    /*------------------------------------
    * NOTIFICATION OBSERVER
    *------------------------------------ */
    public void onLogin() {
        // Registered at login so that pending chat messages merge into the loaded conversations,
        // or trigger a full load, which merges them too.
        notificationObserver.registerNotification(
                NotificationCenter.CSNotificationPendingChatMessage,
                () -> {
                    if (conversations == null) {
                        loadConversations();
                    } else {
                        loadPendingMessages();
                    }
                    return null;
                }
        );
        setupFirebaseMessaging();
    }

    /**
     * Cancels the visible offer, drops the queued offers, conversations and templates, and stops
     * listening for pending chat. The socket state in isConnected is left unchanged.
     */
    public void onLogout() {
        if (currentAdNotification != null) {
            currentAdNotification.cancel();
        }
        conversations = null;
        currentAdNotification = null;
        adNotificationQueue.clear();
        notificationsTemplates = null;
        notificationObserver.unregisterNotification(NotificationCenter.CSNotificationPendingChatMessage);
    }

    /**
     * Sends the Firebase messaging token to the server through SQUpdateDriver. A failed token
     * request is ignored.
     */
    private void setupFirebaseMessaging()
    {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task ->
        {
            if (!task.isSuccessful())
            {
                return;
            }
            String token = task.getResult();
            Log.w("firebasse", "Firebase token received");

            JSONObject data = new JSONObject();
            try
            {
                data.put("firebase_token",token);
            }
            catch (Exception ignored) { }
            SQUpdateDriver query = new SQUpdateDriver (AppSettings.getDefaultContext());
            query.update(data, null, null);
        });
    }

    /**
     * Collects JSON sources for the job: Booking, BookingCharge, Payment and Client for a booking,
     * or Shuttle for a shuttle, plus Driver, CarType, Car and DriverToCar. These names are what
     * template placeholders and req_params keys refer to. Each source is built in its own try, so
     * one failure omits only that source.
     */
    public JSONObject createNotificationDataSources(Job job) {
        JSONObject dataSources = new JSONObject();
        Gson gson = new Gson();

        if (job != null) {
            if (job.getClass().equals(Booking_Obj.class)) {
                Booking_Obj booking = (Booking_Obj) job;
                try {
                    JSONObject bookingJson = new JSONObject(new Gson().toJson(booking.Booking));
                    dataSources.put("Booking", bookingJson);
                } catch (Exception e) { }
                try {
                    JSONObject bookingChargeJson = new JSONObject(new Gson().toJson(booking.BookingCharge));
                    dataSources.put("BookingCharge", bookingChargeJson);
                } catch (Exception e) { }
                try {
                    JSONObject paymentJson = new JSONObject(new Gson().toJson(booking.Payment));
                    dataSources.put("Payment", paymentJson);
                } catch (Exception e) { }
                try {
                    JSONObject clientJson = new JSONObject(new Gson().toJson(booking.Client));
                    clientJson.put("id_client", booking.Client.id_client);
                    dataSources.put("Client", clientJson);
                } catch (Exception e) { }
            } else if (job.getClass().equals(Shuttle.class)) {
                Shuttle shuttle = (Shuttle) job;
                try {
                    JSONObject bookingJson = new JSONObject(new Gson().toJson(shuttle));
                    bookingJson.put("id_shuttle", shuttle.id_shuttle);
                    dataSources.put("Shuttle", bookingJson);
                } catch (Exception e) { }
            }
        }
        try {
            JSONObject driverJson = new JSONObject(gson.toJson(AccountManager.getInstance().driver_2));
            driverJson.put("id_driver", AccountManager.getInstance().driver_2.id_driver);
            dataSources.put("Driver", driverJson);
        } catch (Exception e) { }
        try {
            JSONObject carTypeJson = new JSONObject(gson.toJson(AccountManager.getInstance().driver_2.carType));
            dataSources.put("CarType", carTypeJson);
        } catch (Exception e) { }
        try {
            JSONObject carJson = new JSONObject(gson.toJson(AccountManager.getInstance().driver_2.car));
            dataSources.put("Car", carJson);
        } catch (Exception e) { }
        try {
            // Writes the last geocoded location into the shared driverToCar object before
            // serializing it. If that location is missing, the exception skips the DriverToCar
            // source entirely.
            AccountManager.getInstance().driver_2.driverToCar.lat = GPSManager.lastGeocodeLocation.getLatitude();
            AccountManager.getInstance().driver_2.driverToCar.lng = GPSManager.lastGeocodeLocation.getLongitude();
            AccountManager.getInstance().driver_2.driverToCar.accuracy = (double)GPSManager.lastGeocodeLocation.getAccuracy();
            AccountManager.getInstance().driver_2.driverToCar.speed_alert = GPSManager.lastGeocodeLocation.getSpeed();

            JSONObject driverToCarJson = new JSONObject(gson.toJson(AccountManager.getInstance().driver_2.driverToCar));
            dataSources.put("DriverToCar", driverToCarJson);
        } catch (Exception e) { }
        return dataSources;
    }

    /**
     * Callback used by displayOperatorJobDialog to show the dialog once the job is found locally
     * or fetched.
     */
    private interface JobInterface
    {
        void onComplete(Job job);
    }
}
