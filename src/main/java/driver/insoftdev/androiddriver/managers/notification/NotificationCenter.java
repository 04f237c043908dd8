/*
 * Wraps the app-local broadcast bus so that components exchange named events as Intents whose
 * action is the event name. Receivers subscribe by name through registerReceiver. Posters call one
 * of the post methods, which build an Intent carrying 'name', 'jsonObject' and usually 'message'
 * extras and dispatch it through sendBroadcast. Receivers then read those extras back with
 * getPayloadFromIntent, getPayloadJSONObjectFromIntent or getMessage. Every operation goes through
 * AppSettings' default context and quietly does nothing while that context is null.
 */
package driver.insoftdev.androiddriver.managers.notification;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import driver.insoftdev.androiddriver.managers.GlobalNotifier;
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings;

import org.json.JSONObject;

public class NotificationCenter {
    public static final String INTENT_TYPE = "intent_type";
    /**
     * Event names. Each value doubles as the Intent action, so a receiver registered for one name
     * gets only the Intents posted with that same string.
     */
    public static String CSNotificationChatMessage = "CSNotificationChatMessage",
            CSNotificationOutgoingCallEnded = "CSNotificationOutgoingCallEnded",
            CSNotificationIncomingCallEnded = "CSNotificationIncomingCallEnded",
            CSNotificationIncomingCallStarted = "CSNotificationIncomingCallStarted",
            CSNotificationOutgoingCallStarted = "CSNotificationOutgoingCallStarted",
            CSNotificationNewRemoteNotification = "CSNotificationNewRemoteNotification",
            CSNotificationApplicationBecameActive = "CSNotificationApplicationBecameActive",
            CSNotificationApplicationDidEnterBackground = "CSNotificationApplicationDidEnterBackground",
            CSGPSZoneUpdated = "CSGPSZoneUpdated",
            CSGPSLocationUpdated = "CSGPSLocationUpdated",
            CSGPSStateChanged = "CSGPSStateChanged",
            CSBookingWidgetStarted = "CSBookingWidgetStarted",
            CSBookingWidgetStopped = "CSBookingWidgetStopped",
            CSBookingWidgetUpdate = "CSBookingWidgetUpdate",
            CSNotificationDisplayCurrentJob = "CSNotificationDisplayCurrentJob",
            CSNotificationNetworkConnected = "CSNotificationNetworkConnected",
            CSSocketIOConnected = "CSSocketIOConnected",
            CSSocketIOUnregisterEvent = "CSSocketIOUnregisterEvent",
            CSSocketIOReceivedNotification = "CSSocketIOReceivedNotification",
            CSSocketIOSendNotification = "CSSocketIOSendNotification",
            CSSocketIORegisterEvent = "CSSocketIORegisterEvent",
            CSSocketIORequestStart = "CSSocketIORequestStart",
            CSSocketIODisconnected = "CSSocketIODisconnected",
            CSNotificationNetworkDisconnected = "CSNotificationNetworkDisconnected",
            CSNotificationJobManagerAllocatedJobsUpdateFailed = "CSNotificationJobManagerAllocatedJobsUpdateFailed",
            CSJobManagerBookingJourneyUpdated = "CSJobManagerBookingJourneyUpdated",
            CSJobManagerAllocatedJobsUpdated = "CSJobManagerAllocatedJobsUpdated",
            CSJobManagerReloadBids = "CSJobManagerReloadBids",
            CSAccountManagerTravelServicesUpdated = "CSAccountManagerTravelServicesUpdated",
            CSNotificationJobManagerNewSharedBooking = "CSNotificationJobManagerNewSharedBooking",
            CSJobManagerNewBid = "CSNotificationJobManagerNewBid",
            CSOBDLiveUpdate = "CSOBDLiveUpdate",
            CSGPSCarMoving = "CSGPSCarMoving",
            CSGPSCarSopped = "CSGPSCarSopped",
            CSGPSAddressUpdated = "CSGPSAddressUpdated",
            CSNotificationPendingChatMessage = "CSNotificationPendingChatMessage",
            CSAccountManagerLogin = "CSAccountManagerLogin",
            CSAccountManagerLogout = "CSAccountManagerLogout",
            CSAccountManagerProfileUpdated = "CSAccountManagerProfileUpdated",
            CSAccountManagerSwitchedCar = "CSAccountManagerSwitchedCar",
            CSJobManagerJobUpdated = "CSJobManagerJobUpdated",
            CSJobManagerOngoingJobUpdated = "CSJobManagerOngoingJobUpdated",
            CSJobManagerSharedBookingUpdate = "CSJobManagerSharedBookingUpdate",
            CSJobManagerLocalJobsUpdated = "CSJobManagerLocalJobsUpdated",
            CSLocationServiceUpdate = "CSLocationServiceUpdate",
            CSNotificationAccountManagerNearbyDrivers = "CSNotificationAccountManagerNearbyDrivers",
            CSNotificationAccountManagerAvailability = "CSNotificationAccountManagerAvailability",
            CSLocalNotificationTypeBookingScheduled = "CSLocalNotificationTypeBookingScheduled",
            CSNotificationAction = "CSNotificationAction";


    public static final int ACTIVITY_REQUEST_PAYPAL = 13, ACTIVITY_REQUEST_OVERLAY_PERMISSION = 13, ACTIVITY_REQUEST_CARD_IO = 14,
            ACTIVITY_REQUEST_PERMISSION_ACCESS_LOCATION = 15,
            ACTIVITY_REQUEST_FILE_PICKER = 16,
            INTENT_PICKUP_ETA = 17, INTENT_SHOW_CHAT = 18,
            INTENT_UPDATE_JOB = 19, ACTIVITY_REQUEST_PERMISSION_ACCESS_NOTIFICATIONS = 19,
            ACTIVITY_REQUEST_PERMISSION_STORAGE = 20;

    public static final int INTENT_SHOW_BID = 21;

    /**
     * Subscribes the receiver to one event name on the LocalBroadcastManager of the default
     * context. A null receiver or a missing context makes this a no-op, so a registration made
     * before the context exists is lost silently.
     */
    public static void registerReceiver(String notification, BroadcastReceiver onReceive) {
        if (onReceive == null) return;
        if (AppSettings.getDefaultContext() != null)
            LocalBroadcastManager.getInstance(AppSettings.getDefaultContext()).registerReceiver(onReceive,
                    new IntentFilter(notification));
    }

    /**
     * Removes the receiver from every event name it was registered for. A null receiver or a
     * missing context does nothing.
     */
    public static void unregisterReceiver(BroadcastReceiver onReceive) {
        if (onReceive == null ) return;
        if (AppSettings.getDefaultContext() != null)
            LocalBroadcastManager.getInstance(AppSettings.getDefaultContext()).unregisterReceiver(onReceive);
    }

    // Post
    public static void postNotification(String notification) {
        postNotificationWithJsonString(notification, null, null);
    }

    public static void postNotification(String notification, String message) {
        postNotificationWithJsonString(notification, message, null);
    }

    /**
     * The broadcast goes out without the message; the text is only shown to the user through
     * GlobalNotifier.
     */
    public static void postWarningNotification(String notification, String message) {
        postNotificationWithJsonString(notification, null, null);
        GlobalNotifier.displayWarningMessage(message);
    }

    /**
     * Serialises the object to its string form before posting; a null object becomes an empty
     * payload downstream.
     */
    public static void postNotificationWithJsonObject(String notification, String message, JSONObject jsonObject) {
        postNotificationWithJsonString(notification, message, jsonObject != null ? jsonObject.toString() : null);
    }

    public static void postNotificationWithJsonObject(String notification, JSONObject jsonObject) {
        postNotificationWithJsonObject(notification, null, jsonObject);
    }

    /**
     * This is the central post path. A null name is ignored, and a null message or payload is
     * stored as an empty string, so receivers never find those extras missing. Example:
     * postNotification(CSGPSStateChanged) yields message "" and jsonObject "" with name
     * "CSGPSStateChanged".
     */
    public static void postNotificationWithJsonString(String notification, String message, String jsonObject) {
        if (notification == null) return;
        Intent intent = new Intent(notification);
        if (message == null) intent.putExtra("message", "");
        else intent.putExtra("message", message);
        if (jsonObject != null) intent.putExtra("jsonObject", jsonObject);
        else intent.putExtra("jsonObject", "");
        intent.putExtra("name", notification);
        // Logged after dispatch, so the log line appears only once all synchronous receivers have
        // returned.
        sendBroadcast(intent);
        Log.w("NotificationTest", notification);
    }

    /**
     * Works like the string post but carries a Location extra instead of a message, so getMessage
     * returns null for these Intents. A null location is simply left out.
     */
    public static void postNotificationWithLocation(String notification, Location location, JSONObject jsonObject) {
        if (notification == null) return;
        Intent intent = new Intent(notification);
        if (location != null) intent.putExtra("location", location);
        if (jsonObject != null) intent.putExtra("jsonObject", jsonObject.toString());
        else intent.putExtra("jsonObject", "");
        intent.putExtra("name", notification);
        sendBroadcast(intent);
        Log.w("NotificationTest", notification);
    }

    // Send
    public static void sendBroadcast(Intent intent) {
        try {
            if (AppSettings.getDefaultContext() != null)
                LocalBroadcastManager.getInstance(AppSettings.getDefaultContext()).sendBroadcastSync(intent);
        } catch (Exception ignored) {
        }
    }

    // Payload
    public static String getPayloadFromIntent(Intent intent) {
        return intent.getStringExtra("jsonObject");
    }

    /**
     * Never returns null. A missing, empty or malformed payload falls back to an empty JSONObject
     * because the parse exception is caught.
     */
    public static JSONObject getPayloadJSONObjectFromIntent(Intent intent) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = new JSONObject(getPayloadFromIntent(intent));
        } catch (Exception ignored) {
        }
        return jsonObject;
    }

    // Message
    public static String getMessage(Intent intent) {
        return intent.getStringExtra("message");
    }

}
