/*
 * Keeps an estimate of network time that the rest of the app reads through getDate. A sync first
 * asks an NTP query and, if that yields null, falls back to a backend time endpoint. A successful
 * sync starts a 10-second timer that adds the elapsed interval to the stored date, so it keeps
 * moving without further requests. Network, app-activation and login notifications start syncs.
 * getDate returns device time until a sync succeeds, and it triggers a new sync when the stored
 * date has stopped advancing.
 */
package driver.insoftdev.androiddriver.ntp;

import android.os.CountDownTimer;

import driver.insoftdev.androiddriver.managers.account.AccountManager;
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings;
import driver.insoftdev.androiddriver.managers.notification.NotificationCenter;
import driver.insoftdev.androiddriver.managers.notification.NotificationObserver;
import driver.insoftdev.androiddriver.serverQuery.base.SQError;
import driver.insoftdev.androiddriver.serverQuery.base.ServerQuery;
import driver.insoftdev.androiddriver.serverQuery.external.NTPDateQuery;

import java.util.Date;

public class ServerDate {
    private static CountDownTimer updateTimer;
    /**
     * Both the timer period and the step added on each tick, in seconds.
     */
    private static int UPDATE_INTERVAL = 10; //seconds

    private static NotificationObserver notificationObserver = new NotificationObserver();
    /**
     * Null means unsynced, and getDate then returns device time.
     */
    private static Date serverDate = null;

    public static boolean didSync = false;

    /**
     * The millis of the date and the wall-clock time of the previous getDate call, used to detect
     * a stalled timer; zero until the first call.
     */
    private static long lastDate = 0;
    private static long lastCall = 0;

    /**
     * Cancels any running timer and clears didSync before registering the triggers. Login always
     * resyncs, while the other two notifications resync only for a logged-in account.
     */
    public static void init() {
        stopUpdateTimer();

        notificationObserver.registerNotification(NotificationCenter.CSNotificationNetworkConnected, () -> {
            if (AccountManager.getInstance().isLogged()) initDate();

            return null;
        });

        notificationObserver.registerNotification(NotificationCenter.CSNotificationApplicationBecameActive, () -> {
            if (AccountManager.getInstance().isLogged()) initDate();

            return null;
        });

        notificationObserver.registerNotification(NotificationCenter.CSAccountManagerLogin, () -> {
            initDate();
            return null;
        });
    }

    private static void initDate() {
        DateCallback tmpCallback = date -> {
            serverDate = date;

            if (date != null) {
                // After one success, network reconnects stop triggering syncs, but activation and
                // login still do.
                notificationObserver.unregisterNotification(NotificationCenter.CSNotificationNetworkConnected);

                didSync = true;
                startUpdateTimer();
            } else {
                // On failure the timer stops and didSync clears, so getDate falls back to the
                // device clock.
                stopUpdateTimer();
                serverDate = null;
            }
        };

        NTPDateQuery dateQuery = new NTPDateQuery();
        dateQuery.fetchGMTDate(date -> {
            if (date != null) {
                tmpCallback.onComplete(date);
            } else {
                ServerQuery serverTimeQuery = new ServerQuery(0);
                serverTimeQuery.overwriteResource(AppSettings.baseURL() + "v1/global/public/time");
                serverTimeQuery.setResultCallback(() -> {
                    // On any error the callback is not called, so the previous state stays.
                    if (serverTimeQuery.errorString.equals(SQError.NoErr)) {
                        Date serverDate = null;

                        try {
                            // The timestamp is in seconds, for example 90 becomes 90000 ms; a
                            // parse failure leaves null, which counts as a failed sync.
                            serverDate = new Date(serverTimeQuery.serverResponse.getJSONObject("records").getLong("timestamp") * 1000);
                        } catch (Exception ignore) {}

                        tmpCallback.onComplete(serverDate);
                    }
                });

                serverTimeQuery.start();
            }
        });
    }

    private static void startUpdateTimer() {
        // A second timer would advance the date twice per interval.
        if (updateTimer != null) return;

        // millisInFuture equals the interval, so onFinish fires once after 10 s and then restarts
        // the timer, giving a repeating tick.
        updateTimer = new CountDownTimer(UPDATE_INTERVAL * 1000, UPDATE_INTERVAL * 1000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                serverDate.setTime(serverDate.getTime() + (UPDATE_INTERVAL * 1000));
                // stopUpdateTimer nulls the field, so a cancelled timer is not restarted.
                if (updateTimer != null) updateTimer.start();
            }
        }.start();
    }

    private static void stopUpdateTimer() {
        if (updateTimer != null) {
            updateTimer.cancel();
            updateTimer = null;
        }

        didSync = false;
    }

    public static Date getDate() {
        if (serverDate != null) {
            if (lastCall != 0 && lastDate != 0) {
                Date now = new Date();
                long nowMillis = now.getTime();

                if (nowMillis == lastCall) return returnDateAndUpdateCache(serverDate);

                long serverDateLongValue = serverDate.getTime();
                int timePast = (int)((nowMillis - lastCall) / 1000);

                // The timer changes the date every 10 s, so an unchanged value after more than 20
                // s (for example 25 s) means ticks stopped, and a resync is started.
                if (serverDateLongValue == lastDate && timePast > UPDATE_INTERVAL * 2) {
                    initDate();
                    return returnDateAndUpdateCache(new Date());
                }

                return returnDateAndUpdateCache(serverDate);
            } else {
                return returnDateAndUpdateCache(serverDate);
            }
        }
        else return new Date();
    }

    private static Date returnDateAndUpdateCache(Date date) {
        // The same date object is returned, so lastDate holds its millis at this moment for the
        // next comparison.
        lastCall = new Date().getTime();
        lastDate = date.getTime();

        return date;
    }
}
