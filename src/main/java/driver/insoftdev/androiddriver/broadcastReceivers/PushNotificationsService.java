/*
 * Receives Firebase push messages, converts each message's data map into a JSON object and routes
 * it by its "name" field, treating a missing name as an orphan message. Declined-call messages are
 * reposted to in-app observers, incoming-call messages become a notification with Answer and
 * Decline actions, and pickup request or response messages are queued as pending chat messages and
 * shown with an intent into MainActivity. Any other name is handled only when a driver ID is
 * stored: it is either turned into a bid notification or appended to that driver's stored
 * notification list, and it may also be shown as a system notification. All handlers draw
 * notification IDs from one static counter, and the call handler also uses that ID as its
 * PendingIntent request code.
 */
package driver.insoftdev.androiddriver.broadcastReceivers;

import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import driver.insoftdev.androiddriver.Utilities;
import driver.insoftdev.androiddriver.managers.GlobalNotifier;
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings;
import driver.insoftdev.androiddriver.managers.notification.NotificationCenter;
import driver.insoftdev.androiddriver.managers.notification.NotificationObserver;
import driver.insoftdev.androiddriver.managers.notification.chat.Message;
import driver.insoftdev.androiddriver.managers.service.ApplicationService;
import driver.insoftdev.androiddriver.managers.storage.DefaultsManager;
import driver.insoftdev.androiddriver.model.NotificationTemplate;
import driver.insoftdev.androiddriver.serverQuery.base.gsonUtils.CustomGson;
import driver.insoftdev.androiddriver.userInterface.activities.MainActivity;
import driver.insoftdev.androiddriver.userInterface.voip.CallingActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushNotificationsService extends FirebaseMessagingService {
    /**
     * Static, so it is shared by every message handled in the process; getNextNotificationID
     * increments before returning, so the first ID handed out is 202.
     */
    private static int notificationID = 201;


    /**
     * The refreshed token is neither stored nor sent anywhere here; only the superclass behaviour
     * runs.
     */
    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        JSONObject rootObject = null;
        try {
            // The data map is serialized with Gson and reparsed by org.json so the handlers can
            // use JSONObject lookups; any failure leaves rootObject null and the method returns at
            // the next check.
            rootObject = new JSONObject(new Gson().toJson(remoteMessage.getData()));
        } catch (Exception e) {

        }

        if (rootObject == null) return;

        String title = CustomGson.optString(rootObject, "title", "Notification");
        // The text comes from "message", else from "body", else the empty string.
        String message = CustomGson.optString(rootObject, "message", CustomGson.optString(rootObject, "body", ""));
        // The default is null rather than a string so that an absent name can be detected and
        // replaced below.
        String name = CustomGson.optString(rootObject, "name", null);

        Integer idUser = null;
        try {
            // The ID of the last logged-in driver keys the stored notification list; if it is
            // missing or not numeric, idUser stays null and the generic branch below stores and
            // shows nothing.
            idUser = Integer.valueOf(DefaultsManager.readStringFromFile("CSLoginSessionLastDriverID"));
        } catch (Exception e) {}

        // Missing names become the orphan-message template, which later forces a system
        // notification even while ApplicationService is running.
        if (name == null) name = NotificationTemplate.ScreenOrphanMessage;

        try {

            if (name.equals(NotificationTemplate.OutgoingCallDeclined)) {
                onIncomingCallDeclined(rootObject);
            }
            else if (name.equals(NotificationTemplate.OutgoingCall)) {
                onIncomingCall(rootObject);
            }
            else if (name.equals(NotificationTemplate.RemotePickupRequest) || name.equals(NotificationTemplate.RemotePickupResponse)) {
                onPickupStatus(rootObject);
            }
            else {
                // Call and pickup messages above do not need a driver ID, but storing a
                // notification does, because the list is kept per user.
                if (idUser != null) {
                    JSONObject notification = null;
                    try {
                        JSONObject args = new JSONObject();
                        if (message != null) args.put("message", message);
                        // "req_params" holds a JSON string; a malformed value throws here, the
                        // record is dropped at the catch below, and only the system-notification
                        // step still runs.
                        args.put("params", new JSONObject(CustomGson.optString(rootObject, "req_params", "{}")));

                        notification = new JSONObject();
                        notification.put("name", name);
                        notification.put("args", args);
                        notification.put("title", title);
                        notification.put("message", message);
                        // Stored as epoch milliseconds taken when the push arrives on the device.
                        notification.put("date", new Date().getTime());
                    } catch (Exception e) {
                        notification = null;
                    }

                    if (notification != null) {
                        // Bid added or removed messages show a bid notification instead of being
                        // stored, but only while "CSBidEnabled" is true; with bidding off they are
                        // stored like any other message.
                        if ((name.equals(NotificationTemplate.ScreenBidAdded) || name.equals(NotificationTemplate.ScreenBidRemoved))
                                &&
                                DefaultsManager.readBoolFromFile("CSBidEnabled"))
                        {
                            GlobalNotifier.showBidNotification(this);
                        }
                        else {
                            // The whole list is read, extended by one entry and written back;
                            // missing or unparsable stored text starts a new empty array instead
                            // of failing.
                            String str = DefaultsManager.readUserStringFromFile("CSStoredRemoteNotifications", idUser, true);
                            JSONArray arr = null;
                            try {
                                arr = new JSONArray(str);
                            } catch (Exception e) {
                            }
                            if (arr == null) arr = new JSONArray();
                            try {
                                arr.put(notification);
                            } catch (Exception e) {
                            }
                            DefaultsManager.writeUserStringToFile(arr.toString(), idUser, "CSStoredRemoteNotifications");
                            // Posted after the write so that listeners that reread the stored list
                            // see the new entry.
                            NotificationCenter.postNotification(NotificationCenter.CSNotificationNewRemoteNotification);
                        }
                    }

                    // A system notification appears only when ApplicationService is not running or
                    // the message is an orphan; for example, ScreenBidAdded arriving while the
                    // service runs produces no system notification.
                    if ((!Utilities.isServiceRunning(ApplicationService.class, this) || name.equals(NotificationTemplate.ScreenOrphanMessage))
                            &&
                            (title != null && message != null)
                    )
                    {
                        // This local variable shadows the static counter field of the same name.
                        Integer notificationID = getNextNotificationID();
                        NotificationCompat.Builder notificationBuilder = GlobalNotifier.createLocalNotification(title, message, this, null, null);
                        notificationBuilder.setAutoCancel(true);
                        GlobalNotifier.showLocalNotification(notificationBuilder, this, -2, notificationID);
                    }
                }
            }
        } catch (Exception e) {
            // Every exception from the handlers, including missing "data" fields, is logged and
            // swallowed, so onMessageReceived itself never throws.
            Log.w("PushNotificationsService",e.toString());
        }
    }

    /**
     * Reposts the decoded "data" object under the OutgoingCallDeclined name; getString throws if
     * "data" is absent, and a zero or missing client, driver or booking ID drops the message
     * silently.
     */
    private void onIncomingCallDeclined(JSONObject rootObject) throws Exception {
        JSONObject data = new JSONObject(rootObject.getString("data"));

        Integer idClient = data.optInt("id_client", 0);
        Integer idAgent = data.optInt("id_driver", 0);
        Integer idBooking = data.optInt("id_booking", 0);

        if (idClient == 0 || idAgent == 0 || idBooking == 0) return;

        NotificationCenter.postNotificationWithJsonObject(NotificationTemplate.OutgoingCallDeclined, data);
    }

    /**
     * Title and message defaults here are "" and "Notification", the reverse of the defaults in
     * onMessageReceived.
     */
    private void onIncomingCall(JSONObject rootObject) throws Exception {
        String title = CustomGson.optString(rootObject, "title", "");
        String message = CustomGson.optString(rootObject, "message", "Notification");

        JSONObject data = new JSONObject(rootObject.getString("data"));

        Integer idClient = data.optInt("id_client", 0);
        Integer idAgent = data.optInt("id_driver", 0);
        Integer idBooking = data.optInt("id_booking", 0);

        // optInt yields 0 for missing or non-numeric fields, so any absent ID drops the call
        // without showing anything.
        if (idClient == 0 || idAgent == 0 || idBooking == 0) return;

        // One ID serves as the notification ID, as the request code of both PendingIntents and as
        // the "id_notification" extra, so each call gets its own PendingIntents and the receivers
        // can tell which notification a tap came from.
        Integer notificationID = getNextNotificationID();

        Intent callScreenIntent = new Intent(AppSettings.getDefaultContext(), CallingActivity.class);
        callScreenIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        callScreenIntent.putExtra("id_notification", notificationID);
        callScreenIntent.putExtra("id_booking", idBooking);
        // The calling screen receives the client as "id_recipient" and the driver as "id_user",
        // while the decline broadcast below uses "id_client" and "id_driver".
        callScreenIntent.putExtra("id_recipient", idClient);
        callScreenIntent.putExtra("id_user", idAgent);
        callScreenIntent.putExtra("type", "Incoming");
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent; with a
        // fresh request code per call, earlier calls keep their own extras.
        PendingIntent screenPendingIntent = PendingIntent.getActivity(this, notificationID, callScreenIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        Intent declineIntent = new Intent(this, DeclineVoipCallReceiver.class);
        declineIntent.putExtra("id_notification", notificationID);
        declineIntent.putExtra("id_driver", idAgent);
        declineIntent.putExtra("id_client", idClient);
        declineIntent.putExtra("id_booking", idBooking);
        PendingIntent declinePendingIntent = PendingIntent.getBroadcast(this, notificationID, declineIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        NotificationCompat.Builder notificationBuilder = GlobalNotifier.createLocalNotification(title, message, this, null, null);
        notificationBuilder.setAutoCancel(true);

        notificationBuilder.addAction(new NotificationCompat.Action.Builder(android.R.drawable.sym_call_outgoing, "Answer", screenPendingIntent).build());
        notificationBuilder.addAction(new NotificationCompat.Action.Builder(android.R.drawable.sym_call_missed, "Decline", declinePendingIntent).build());

        // Tapping the notification body opens the same call screen as the Answer action.
        notificationBuilder.setContentIntent(screenPendingIntent);

        GlobalNotifier.showLocalNotification(notificationBuilder, this, -2, notificationID);
    }

    /**
     * Queues the incoming text as a pending chat message, posts CSNotificationPendingChatMessage
     * and shows a notification that opens MainActivity with that message.
     */
    private void onPickupStatus(JSONObject rootObject) throws Exception {
        String title = CustomGson.optString(rootObject, "title", "Notification");
        String message = CustomGson.optString(rootObject, "message", "");

        // Non-null in practice, since onMessageReceived calls this only after matching name
        // against the pickup templates.
        String name = CustomGson.optString(rootObject, "name", null);

        Gson gson = new Gson();

        NotificationCompat.Builder notificationBuilder = GlobalNotifier.createLocalNotification(title, message, this, null, null);
        notificationBuilder.setAutoCancel(true);

        String str = DefaultsManager.readStringFromFile("CSPendingChatMessages");
        List<Message> pendingChatMessages = null;
        if (str != null) {
            try {
                // Gson returns null for stored text such as "null", which the next line also turns
                // into an empty list.
                pendingChatMessages = gson.fromJson(str, new TypeToken<ArrayList<Message>>() {
                }.getType());
            } catch (Exception e) {
            }
        }
        if (pendingChatMessages == null) pendingChatMessages = new ArrayList<>();

        Message chatMsg = new Message();
        // getInt throws when "id_source" or "id_booking" is missing or not numeric, so nothing is
        // queued or shown for such a message.
        chatMsg.id_user = rootObject.getInt("id_source");
        chatMsg.id_booking = rootObject.getInt("id_booking");
        chatMsg.message = message;
        chatMsg.user_type = rootObject.getString("source_type");
        chatMsg.timestamp = Utilities.getServerStringFromDate(new Date());
        pendingChatMessages.add(chatMsg);

        str = gson.toJson(pendingChatMessages);
        // The queue is saved before the observers are notified, so they can read the new message
        // from storage.
        DefaultsManager.writeStringToFile(str, "CSPendingChatMessages");

        Integer notificationID = getNextNotificationID();

        Intent chatIntent = new Intent(this, MainActivity.class);
        chatIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        chatIntent.putExtra("intent_type", 17);
        // The message travels as Gson JSON so MainActivity can rebuild it without reading the
        // queue.
        chatIntent.putExtra("chatMessage", gson.toJson(chatMsg));
        chatIntent.putExtra("notificationID", notificationID);

        // The request codes 17 and 18 are fixed, so with FLAG_UPDATE_CURRENT every new pickup
        // message overwrites the extras seen by earlier notifications' Reply and tap intents.
        PendingIntent pendingIntent1 = PendingIntent.getActivity(this, 17, chatIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        PendingIntent pendingIntent2 = PendingIntent.getActivity(this,18,chatIntent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Only requests get a Reply action; responses can only be opened by tapping.
        if (name.equals(NotificationTemplate.RemotePickupRequest)) {
            notificationBuilder.addAction(new NotificationCompat.Action.Builder(android.R.drawable.sym_action_chat, "Reply", pendingIntent1).build());
        }

        notificationBuilder.setContentIntent(pendingIntent2);

        NotificationObserver.Companion.postNotification(NotificationCenter.CSNotificationPendingChatMessage);

        GlobalNotifier.showLocalNotification(notificationBuilder, this, -2, notificationID);
    }

    /**
     * Pre-increment gives 202, 203, and so on; the method is not synchronized, and the int wraps
     * around after Integer.MAX_VALUE.
     */
    private static int getNextNotificationID() {
        notificationID++;
        return notificationID;
    }
}
