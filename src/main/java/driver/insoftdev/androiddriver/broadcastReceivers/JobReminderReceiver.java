/*
 * Turns a job reminder broadcast into a status-bar notification. onReceive reads the job and
 * driver ids, the expected pickup time and saved login credentials from the intent extras. It then
 * fetches the job again from the server as a booking or a shuttle, and calls createNotification
 * only for a job that still comes back planned. createNotification either reschedules the reminder
 * through ReminderManager when the reminder's pickup time is later than the booking's current one.
 * Otherwise it builds a notification saying how soon or how long ago pickup is, which opens
 * MainActivity with the job's details.
 */
package driver.insoftdev.androiddriver.broadcastReceivers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import driver.insoftdev.androiddriver.ApiCompatHelper;
import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.Utilities;
import driver.insoftdev.androiddriver.managers.ColorManager;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings;
import driver.insoftdev.androiddriver.managers.jobManagers.JobManager;
import driver.insoftdev.androiddriver.managers.notification.ReminderManager;
import driver.insoftdev.androiddriver.managers.storage.DefaultsManager;
import driver.insoftdev.androiddriver.model.booking.Booking_Obj;
import driver.insoftdev.androiddriver.model.booking.Job;
import driver.insoftdev.androiddriver.model.booking.Shuttle;
import driver.insoftdev.androiddriver.serverQuery.SQGetBookings;
import driver.insoftdev.androiddriver.serverQuery.SQGetJobs;
import driver.insoftdev.androiddriver.serverQuery.base.LoginCredentials;
import driver.insoftdev.androiddriver.serverQuery.base.gsonUtils.CustomGson;
import driver.insoftdev.androiddriver.userInterface.activities.MainActivity;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

public class JobReminderReceiver extends BroadcastReceiver {

    /**
     * Channel id shared by the notification builder and the channel created on Android O and
     * later.
     */
    public static String JOB_REMINDER_CHANNEL = "JOB_REMINDER_CHANNEL";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Without extras there is nothing to look up, so the broadcast is dropped.
        if (intent.getExtras() == null || intent.getExtras().keySet() == null)
            return;

        // -1 marks a missing id; pickupDate falls back to the epoch (0 ms) when the extra is
        // absent.
        Integer jobID = intent.getIntExtra("jobID", -1);
        Integer driverID = intent.getIntExtra("driverID", -1);
        Date pickupDate = new Date(intent.getLongExtra("pickupDate", 0));
        boolean isShuttle = intent.getBooleanExtra("isShuttle", false);
        LoginCredentials credentials = null;
        // Credentials arrive as a JSON string; a parse failure leaves credentials null, which
        // skips the lookup below.
        try {
            String credentialsStr = intent.getStringExtra("credentials");
            credentials = CustomGson.get().fromJson(credentialsStr, LoginCredentials.class);
        }catch (Exception e){}

        // All four conditions must hold: a job id, credentials, a driver id, and a reminder delay
        // from DefaultsManager other than -1.
        if (jobID != -1 && credentials != null && DefaultsManager.getReminderDelay() != -1 && driverID != -1) {
            // Shared completion for both lookups; a job that could not be fetched or is no longer
            // planned produces no notification.
            JobManager.JobCallback callback = (job, error) -> {
                if (job == null || !job.isPlanned())
                    return;

                createNotification(job, pickupDate, context);
            };

            if (!isShuttle) {
                SQGetBookings sqGetBookings = new SQGetBookings(AppSettings.getDefaultContext());
                sqGetBookings.setCredentials(credentials);
                // Only the first returned booking is used; an empty result passes null, which the
                // callback ignores.
                sqGetBookings.getBookings(driverID, Collections.singletonList(jobID), () -> callback.onComplete(sqGetBookings.bookings.size() > 0 ? sqGetBookings.bookings.get(0) : null, sqGetBookings.errorString));
            } else {
                // Shuttle reminders are fetched through SQGetJobs.getShuttles instead of the
                // bookings query.
                SQGetJobs sqGetJobs = new SQGetJobs(AppSettings.getDefaultContext());
                sqGetJobs.setCredentials(credentials);
                sqGetJobs.getShuttles(driverID, Collections.singletonList(jobID), () -> callback.onComplete(sqGetJobs.jobs.size() > 0 ? sqGetJobs.jobs.get(0) : null, sqGetJobs.errorString));
            }
        }
    }

    /**
     * Picks the booking to describe, its color and the status to pass on, then either reschedules
     * the reminder or posts the notification.
     */
    private void createNotification(Job job, Date pickupDate, Context context){
        int associatedColor = ColorManager.availableColor;
        String status = null;
        Booking_Obj booking = null;
        Shuttle shuttle = null;

        // Exact class comparison: a subclass of Shuttle or Booking_Obj matches neither branch,
        // leaves booking null and returns with no notification.
        if(job.getClass().equals(Shuttle.class)){
            shuttle = (Shuttle)job;
            // A shuttle is described through its next booking; with none left, nothing is shown.
            booking = shuttle.getNextBooking();
            if(booking != null) {
                associatedColor = ColorManager.getColorForShuttleStatus(shuttle.status);
                // Shuttles always carry the localized update label as status, while bookings use
                // nextStatus().
                status = Localization.capitalizedSentence(R.string.update, context);
            }
        }
        else if(job.getClass().equals(Booking_Obj.class)){
            booking = (Booking_Obj)job;
            associatedColor = ColorManager.getColorForBookingStatus(booking.Booking.status);
            status = booking.nextStatus();
        }

        if(booking == null)
            return;

        Date now = new Date();
        Date bookingPickupDate = booking.pickupDate();
        Calendar c = Calendar.getInstance();
        c.setTime(now);
        Calendar cl = Calendar.getInstance();
        cl.setTime(bookingPickupDate);

        if (pickupDate.getTime() - bookingPickupDate.getTime() > 0) { // the scheduled pickup date is later than the booking's current one
            // recreate notification
            ReminderManager.scheduleJob(job, context);
        } else {
            // late is true once the current time has passed the booking's current pickup time.
            boolean late = now.compareTo(bookingPickupDate) > 0;
            String startTime = null;

            // Whole minutes either side of pickup, truncated: 90 s gives 1. A 45 min gap shows the
            // clock time, 10 min shows "in" or "ago" 10 minutes, under 1 min shows now, and 1440
            // min or more shows a date.
            int diffMinutes = (int)(Math.abs(now.getTime() - bookingPickupDate.getTime())/1000/60);
            if(diffMinutes < 24*60){ //less than 1 day
                if(diffMinutes > 30) //more than 30 minutes
                    startTime = Utilities.getTimeStringFromDate(bookingPickupDate);
                else if(diffMinutes < 1)
                    startTime = Localization.getString(R.string.now, context);
                else
                    startTime = late ? String.format(Localization.getString(R.string.X_minutes_ago, context), diffMinutes) : String.format(Localization.getString(R.string.in_X_minutes, context), diffMinutes);
            } else {
                startTime = Utilities.getNiceStringFromDate(bookingPickupDate);
            }

            // Late and upcoming reminders use different templates with three placeholders: the job
            // kind, the booking id or shuttle name, and the start time text.
            String notificationMessage = late ? Localization.capitalizedSentence(R.string.your_X_X_was_scheduled_to_start_X, context) : Localization.capitalizedSentence(R.string.your_X_X_is_scheduled_to_start_X, context);
            notificationMessage = String.format(notificationMessage, Localization.getString(shuttle == null ? R.string.booking : R.string.shuttle, context), shuttle == null ? booking.Booking.id_booking : shuttle.name, startTime);

            // Build the notification
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, JOB_REMINDER_CHANNEL);
            Intent notificationIntent = new Intent(context, MainActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity instead of stacking a new
            // one on top of it.
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            notificationIntent.putExtra("intent_type", 19);
            notificationIntent.putExtra("status", status);
            notificationIntent.putExtra("isShuttle", shuttle != null);
            notificationIntent.putExtra("jobID", job.jobID());

            // The request code is the booking id, so each booking gets its own PendingIntent, and
            // FLAG_UPDATE_CURRENT refreshes the extras of an earlier one for the same booking.
            PendingIntent notificationPendingIntent = PendingIntent.getActivity(context, booking.Booking.id_booking, notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.setContentTitle(notificationMessage)
                .setContentIntent(notificationPendingIntent)
                .setAutoCancel(true)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(R.drawable.driving_wheel_icon_orange)
                .setColor(associatedColor);

            Notification notification = notificationBuilder.build();
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // The channel is created only when missing, so the settings below apply only on first
            // creation and do not change an existing channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null) {
                // enable notification on oreo
                NotificationChannel notificationChannel = notificationManager.getNotificationChannel(JOB_REMINDER_CHANNEL);
                if (notificationChannel == null) {
                    ApiCompatHelper.prepare();
                    notificationChannel = ApiCompatHelper.createNotificationChannel(JOB_REMINDER_CHANNEL, "Job reminder channel", NotificationManager.IMPORTANCE_HIGH);
                    notificationChannel.enableLights(true);
                    notificationChannel.setLightColor(Color.BLUE);
                    notificationChannel.setShowBadge(true);
                    notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                    notificationManager.createNotificationChannel(notificationChannel);
                }
            }
            // The notification id is the booking id, so a newer reminder for the same booking
            // replaces the one already shown.
            if (notificationManager != null)
                notificationManager.notify(booking.Booking.id_booking, notification);
        }
    }
}
