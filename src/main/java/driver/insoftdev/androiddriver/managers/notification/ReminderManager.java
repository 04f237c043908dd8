/*
 * Handles two kinds of driver reminders. While the driver is logged in, a Handler loop checks
 * allocated bookings every minute. For each booking still Confirmed or DOW whose pickup time plus
 * the configured threshold has passed, it posts a one-off driver-late screen notification, and a
 * per-booking flag in DefaultsManager stops repeats. Separately, the static schedule methods set
 * AlarmManager wake-up alarms that fire JobReminderReceiver a configured number of minutes before
 * pickup. Login and logout broadcasts start and stop the loop.
 */
package driver.insoftdev.androiddriver.managers.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import driver.insoftdev.androiddriver.broadcastReceivers.JobReminderReceiver;
import driver.insoftdev.androiddriver.managers.account.AccountManager;
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings;
import driver.insoftdev.androiddriver.managers.jobManagers.JobManager;
import driver.insoftdev.androiddriver.managers.storage.DefaultsManager;
import driver.insoftdev.androiddriver.model.NotificationTemplate;
import driver.insoftdev.androiddriver.model.booking.Booking_Obj;
import driver.insoftdev.androiddriver.model.booking.Job;
import driver.insoftdev.androiddriver.model.booking.Shuttle;
import driver.insoftdev.androiddriver.model.notenums.CSShuttleStatus;
import driver.insoftdev.androiddriver.serverQuery.base.SQError;
import driver.insoftdev.androiddriver.serverQuery.base.gsonUtils.CustomGson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

public class ReminderManager {

    /**
     * Created eagerly at class load. The constructor's guard passes then because INSTANCE is still
     * null, and it throws on any later construction.
     */
    public static ReminderManager INSTANCE = new ReminderManager();
    private final Runnable lateChecker;
    private final Handler handler;

    private ReminderManager() {
        if (INSTANCE != null) throw new IllegalStateException("Already instantiated");
        // Bound to the Looper of the thread that first loads this class, so the checks run on that
        // thread.
        handler = new Handler();
        lateChecker = new Runnable() {
            @Override
            public void run() {
                checkIfLate();
                // Reposts itself after each check, giving a one-minute cadence until
                // stopReminderTimer removes it.
                handler.postDelayed(this, getInterval());
            }
        };
        registerNotifications();
    }

    public static ReminderManager getInstance() {
        return INSTANCE;
    }

    private int getInterval() {
        return 1000 * 60;
    }

    /**
     * CSLateArrivalThreshold is in minutes; for example, 5 gives 5 * 1000 * 60 = 300000 ms.
     */
    private int getThreshold() {
        return AppSettings.getInstance().CSLateArrivalThreshold.intValue() * 1000 * 60;
    }

    private void startReminderTimer() {
        // A zero or negative threshold disables late detection, so the loop is never started.
        if (getThreshold() <= 0) return;
        checkIfLate();
        handler.postDelayed(lateChecker, getInterval());
    }

    public void stopReminderTimer() {
        handler.removeCallbacks(lateChecker);
    }

    /**
     * Example: a Confirmed booking with pickup at 10:00 and a 5-minute threshold is late from
     * 10:05. The first check at or after that time posts once, and later checks skip it through
     * the stored flag.
     */
    public void checkIfLate() {
        if (!AccountManager.getInstance().isLogged()) return;
        for (Booking_Obj booking : JobManager.getInstance().allocatedBookings) {
            // Skips bookings already notified, using the flag stored through DefaultsManager under
            // keyForBooking.
            if (DefaultsManager.readBoolFromFile(keyForBooking(booking), false)) continue;

            Date pickupDate = booking.pickupDate();
            Date now = new Date();

            long thresholdTime = pickupDate.getTime() + getThreshold();
            ArrayList<String> activeStatuses = new ArrayList<>();
            activeStatuses.add("Confirmed");
            activeStatuses.add("DOW");

            if (activeStatuses.contains(booking.Booking.status) && now.getTime() >= thresholdTime) {
                Timber.d("Sending driver_late socket notification");
                notifyLate(booking);
            }
        }
    }

    private String keyForBooking(Booking_Obj booking) {
        return "late-for-booking-" + booking.Booking.id_booking;
    }

    /**
     * The flag is written only when the post returns NoErr, so a failed post is retried on the
     * next minute's check.
     */
    private void notifyLate(Booking_Obj booking) {
        if (SNotificationManager.getInstance().postScreenNotification(NotificationTemplate.ScreenDriverIsLate, booking).equals(SQError.NoErr)) {
            DefaultsManager.writeBoolToFile(true, keyForBooking(booking));
        }
    }

    public void onLogin() {
        startReminderTimer();
    }

    public void onLogout() {
        stopReminderTimer();
    }

    private void registerNotifications() {
        NotificationCenter.registerReceiver(NotificationCenter.CSAccountManagerLogin, new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                onLogin();
            }
        });
        NotificationCenter.registerReceiver(NotificationCenter.CSAccountManagerLogout, new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                onLogout();
            }
        });
    }

    /**
     * A null list is ignored; each job is scheduled on its own.
     */
    public static void schedule(List<Job> allocatedJobs, Context context) {
        if(allocatedJobs==null) return;
        for(Job job: allocatedJobs){
            scheduleJob(job, context);
        }
    }

    /**
     * Only the exact classes Booking_Obj and Shuttle are handled; subclasses fall through to the
     * early return. A booking needs the status Confirmed. A shuttle needs Confirmed status and a
     * next booking, whose pickup time drives the alarm while the shuttle id is sent as jobID.
     */
    public static void scheduleJob(Job job, Context context){
        Booking_Obj booking = null;
        Integer jobID = null;
        boolean isShuttle = false;
        Date date = null;
        if(job.getClass().equals(Booking_Obj.class)){
            booking = (Booking_Obj) job;
            if (booking.Booking.status.equals("Confirmed")) {
                date = booking.pickupDate();
                jobID = booking.Booking.id_booking;
            }
        }else if(job.getClass().equals(Shuttle.class)){
            Shuttle shuttle = (Shuttle) job;
            booking = shuttle.getNextBooking();
            if (booking!=null && shuttle.status.equals(CSShuttleStatus.Confirmed)) {
                date = booking.pickupDate();
                jobID = shuttle.id_shuttle;
                isShuttle =  true;
            }
        }else return;

        if(booking == null || date == null) return;

        // Minutes before pickup; -1 means reminders are off.
        int defaultsDelay = DefaultsManager.getReminderDelay();
        // Example: a pickup at 10:00 with a 15-minute delay gives an alarm at 09:45.
        Date alarmTime = new Date(date.getTime()+ - 1000*60* defaultsDelay);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, JobReminderReceiver.class);
        // The cancel path uses the same component and request code as the set path. Extras do not
        // count toward PendingIntent matching, so this reaches an alarm set earlier for this
        // booking.
        if(defaultsDelay == -1 || alarmTime.compareTo(new Date())<=0){
            // Reminder off or already due: cancel any pending alarm
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, booking.Booking.id_booking, intent,
                    PendingIntent.FLAG_IMMUTABLE);
            if (pendingIntent != null)
                alarmManager.cancel(pendingIntent);
            return;
        }

        intent.putExtra("jobID", jobID);
        intent.putExtra("driverID", AccountManager.getInstance().driver_2.id_driver);
        intent.putExtra("pickupDate", date.getTime());
        intent.putExtra("isShuttle", isShuttle);
        intent.putExtra("credentials", CustomGson.get().toJson(AccountManager.getInstance().loginCredentials));

        // The request code is the booking id, even for shuttles, so each booking has its own alarm
        // slot, and setting it again replaces the earlier alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, booking.Booking.id_booking, intent,
                PendingIntent.FLAG_IMMUTABLE);

        alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime.getTime(), pendingIntent);
    }

    /**
     * Cancels the JobReminderReceiver alarm registered under request code jobID.
     */
    public static void unscheduleJob( Integer jobID, Context context){
        Intent intent = new Intent(context, JobReminderReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, jobID, intent,
                PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (pendingIntent != null)
            alarmManager.cancel(pendingIntent);
    }
}
