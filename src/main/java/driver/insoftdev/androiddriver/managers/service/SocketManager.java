/*
 * Owns the Socket.IO connection used for server push, driven mostly by app notifications rather
 * than direct calls. The constructor subscribes to start, register-event and unregister-event
 * notifications. startSocketIO builds one connection shared through static fields, binds lifecycle
 * handlers and the listed event names, and connects. Incoming events, connects and disconnects are
 * re-posted as app notifications on the UI thread; connection failures tear the socket down and
 * schedule a restart five seconds later while the user is logged in. sendNotification emits
 * outgoing messages into the company room, and cleanup stops the connection and drops the
 * subscriptions.
 */
package driver.insoftdev.androiddriver.managers.service;

import android.os.CountDownTimer;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.managers.GlobalNotifier;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.managers.account.AccountManager;
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings;
import driver.insoftdev.androiddriver.managers.notification.NotificationCenter;
import driver.insoftdev.androiddriver.managers.notification.NotificationObserver;
import driver.insoftdev.androiddriver.managers.notification.SocketNotification;
import driver.insoftdev.androiddriver.managers.storage.DefaultsManager;
import driver.insoftdev.androiddriver.serverQuery.base.SQError;
import driver.insoftdev.androiddriver.serverQuery.base.gsonUtils.CustomGson;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class SocketManager {
    /**
     * Static, so the connection and the pending reconnect are shared by every instance; a non-null
     * socket makes startSocketIO a no-op.
     */
    private static Socket socket;
    private static CountDownTimer reconnectTimer;

    /**
     * The same list object is reused by reconnect attempts and gains the default event on start.
     */
    private ArrayList<String> eventsToListen;

    private final NotificationObserver notificationObserver = new NotificationObserver();

    /**
     * Every socket event received through the handlers below is appended here with its arguments
     * as text.
     */
    public List<SocketLog> eventLog = new ArrayList<SocketLog>();

    public class SocketLog {
        public String event;
        public String contents;

        public SocketLog(String event, String contents) {
            this.event = event;
            this.contents = contents;
        }
    }


    public SocketManager() {
        // The payload is a JSON array of event names to bind when the socket is built.
        notificationObserver.registerNotification(NotificationCenter.CSSocketIORequestStart, (notification, intent) -> {
            String payload = NotificationCenter.getPayloadFromIntent(intent);
            Gson gson = new Gson();
            ArrayList<String> events = gson.fromJson(payload, new TypeToken<List<String>>(){}.getType());
            startSocketIO(events);
            return null;
        });

        // Register and unregister requests carry the event name under the event key; a missing
        // name is ignored.
        notificationObserver.registerNotification(NotificationCenter.CSSocketIORegisterEvent, (notification, intent) -> {
            String event = CustomGson.optString(notification, "event");
            if(event != null) {
                registerEvent(event);
            }
            return null;
        });

        notificationObserver.registerNotification(NotificationCenter.CSSocketIOUnregisterEvent, (notification, intent) -> {
            String event = CustomGson.optString(notification, "event");
            if(event != null) {
                unregisterEvent(event);
            }

            return null;
        });
    }

    /**
     * Clearing reconnectTimer without cancelling it means that a timer which fired and called this
     * method is replaced by a new one on the next failure.
     */
    public void startSocketIO(ArrayList<String> eventsToListen) {
        this.eventsToListen = eventsToListen;
        reconnectTimer = null;

        if(socket != null ) {
            return;
        }

        try {
            // A driver.backoffice.socket system property overrides the host; otherwise the live or
            // test host is picked from the environment setting.
            String endpoint = System.getProperty("driver.backoffice.socket", AppSettings.getEnvironment().equals("live") ? "https://socket-live.dispatch.example" : "https://socket-test.dispatch.example");
            IO.Options options = new IO.Options();
            // forceNew gives each socket its own manager; 20 s connect timeout and 3 s between the
            // client's own reconnection attempts. The company ID travels in the connection query.
            options.forceNew = true;
            options.timeout = 20000;
            options.reconnectionDelay = 3000;

            options.query = "companyId=" + DefaultsManager.getCompanyID();
            socket = IO.socket(endpoint, options);

            if(socket != null) {
                socket
                    .on(Socket.EVENT_CONNECT, args -> {
                        logSocketEvent(new SocketLog(Socket.EVENT_CONNECT, args != null ? Arrays.toString(args) : ""));
                        socketIODidConnect();
                        Log.w("NotificationManager", "Socket.IO EVENT_CONNECT");
                    })
                    .on(Socket.EVENT_DISCONNECT, args -> {
                        logSocketEvent(new SocketLog(Socket.EVENT_DISCONNECT, args != null ? Arrays.toString(args) : ""));
                        socketIODidDisconnect();
                        Log.w("NotificationManager", "Socket.IO EVENT_DISCONNECT");
                    })
                    .on(Socket.EVENT_ERROR, args -> {
                        logSocketEvent(new SocketLog(Socket.EVENT_ERROR, args != null ? Arrays.toString(args) : ""));
                        socketIODidDisconnect();
                        Log.w("NotificationManager", "Socket.IO EVENT_ERROR");
                    })
                    .on(Socket.EVENT_CONNECT_TIMEOUT, args -> {
                        // Timeouts and connect errors drop the socket entirely and rely on the 5 s
                        // timer, which calls startSocketIO again to build a new one.
                        logSocketEvent(new SocketLog("timeout", args != null ? Arrays.toString(args) : ""));
                        stop();
                        socketIODidDisconnect();
                        startSocketReconnectTimer();
                        Log.w("NotificationManager", "Socket.IO EVENT_CONNECT_TIMEOUT");
                    })
                    .on(Socket.EVENT_CONNECT_ERROR, args -> {
                        logSocketEvent(new SocketLog(Socket.EVENT_CONNECT_ERROR, args != null ? Arrays.toString(args) : ""));
                        stop();
                        socketIODidDisconnect();
                        startSocketReconnectTimer();
                        Log.w("NotificationManager", "Socket.IO EVENT_CONNECT_ERROR");
                    });

                // Events are bound only when the list is non-empty; a null or empty list connects
                // with lifecycle handlers only.
                if (eventsToListen != null && socket != null && eventsToListen.size() > 0) {

                    // the list is kept for reconnects, so add the default event only once
                    if (!eventsToListen.contains("new message")) {
                        eventsToListen.add("new message");
                    }

                    for (String event : eventsToListen) {
                        registerEvent(event);
                    }
                }

                // Handlers are attached before connecting so the first connect event reaches them.
                socket.connect();

            } else {
                startSocketReconnectTimer();
            }
        } catch (Exception e) {
            // Any exception while building the socket is shown to the user as a warning rather
            // than thrown.
            GlobalNotifier.displayWarningMessage(Localization.capitalizedSentence(R.string.start_notification_service_failed) + "\n" + e.getLocalizedMessage());
        }
    }

    /**
     * Each incoming event is logged, then its name and first argument become a {name, args} JSON
     * posted as CSSocketIOReceivedNotification; an event with no arguments fails on args[0] and is
     * only logged.
     */
    private void registerEvent(String event) {
        if(socket != null) {
            socket.on(event, args -> {
                logSocketEvent(new SocketLog(event, args != null ? Arrays.toString(args) : ""));
                    try {
                        JSONObject notification = new JSONObject();
                        notification.put("name", event);
                        notification.put("args", args[0]);
                        receivedNotification(notification);
                        Log.w("NotificationManager", notification.toString());

                    } catch (Exception e) {
                        Log.d("SocketManagerException", e.getLocalizedMessage());
                    }
            });
        }
    }

    /**
     * Removes every listener bound to the name, not only one added by registerEvent.
     */
    private void unregisterEvent(String event) {
        if(socket != null) {
            socket.off(event);
        }
    }

    private void logSocketEvent(SocketLog event) {
        // Null contents are stored as the text NULL.
        if(event.contents == null) {
            event.contents = "NULL";
        }
        eventLog.add(event);
    }

    private void socketIODidConnect() {
        // Socket callbacks arrive off the UI thread, so each post to observers is moved onto it.
        AppSettings.getDefaultActivity().runOnUiThread(() -> {
            NotificationCenter.postNotification(NotificationCenter.CSSocketIOConnected);
        });
    }

    private void socketIODidDisconnect() {
        AppSettings.getDefaultActivity().runOnUiThread(() -> {
            NotificationCenter.postNotification(NotificationCenter.CSSocketIODisconnected);
        });
    }

    private void receivedNotification(JSONObject notification) {
        AppSettings.getDefaultActivity().runOnUiThread(() -> {
            NotificationCenter.postNotificationWithJsonObject(NotificationCenter.CSSocketIOReceivedNotification, notification);
        });
    }

    /**
     * Only while logged in, and only if no timer is pending; the timer is made on the UI thread
     * since CountDownTimer needs a Looper. After 5 s it restarts with the stored event list, and
     * an exception on start is swallowed.
     */
    private void startSocketReconnectTimer() {
        if(AccountManager.getInstance().isLogged()) {
            AppSettings.getDefaultActivity().runOnUiThread(() -> {
                if (reconnectTimer == null) {

                    reconnectTimer = new CountDownTimer(5000, 1000) {
                        public void onTick(long millisUntilFinished) {

                        }

                        public void onFinish() {
                            startSocketIO(eventsToListen);
                        }
                    };

                    try {
                        reconnectTimer.start();
                    } catch (Exception e) {

                    }
                }
            });
        }
    }

    /**
     * Disconnects, clears the shared socket so the next startSocketIO builds a new one, and
     * cancels any pending reconnect.
     */
    public void stop() {
        if (socket != null){
            socket.disconnect();
        }

        socket = null;

        if(reconnectTimer != null) {
            reconnectTimer.cancel();
            reconnectTimer = null;
        }
    }

    /**
     * Sends only on a connected socket, as {room: companyId, name, args: {message, params,
     * source}} under the notification event, leaving out absent fields. A JSON error skips the
     * emit yet still returns SQError.NoErr; when offline, the localized offline message is
     * returned instead.
     */
    public String sendNotification(SocketNotification event) {
        if (socket != null && socket.connected()) {
            JSONObject notification = new JSONObject();
            try {
                JSONObject args = new JSONObject();
                if (event.message != null) {
                    args.put("message", event.message);
                }
                if (event.params != null) {
                    args.put("params", new JSONObject(event.params));
                }
                if(event.source != null) {
                    args.put("source", new JSONObject(event.source));
                }

                notification.put("room", DefaultsManager.getCompanyID());
                notification.put("name", event.name);
                notification.put("args", args);
            } catch (Exception e) {
                notification = null;
            }

            if (notification != null && socket != null) {
                socket.emit("notification", notification);
            }
            return SQError.NoErr;
        }

        else {
            return Localization.capitalizedSentence(R.string.notification_service_offline);
        }
    }

    /**
     * Until this runs, the constructor's observers stay registered.
     */
    public void cleanup() {
        stop();
        notificationObserver.unregisterNotifications();
    }
}
