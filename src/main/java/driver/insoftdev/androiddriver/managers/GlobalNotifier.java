/*
 * Central point for feedback to the user: toasts, modal dialogs, list pickers and system
 * notifications. The toast and dialog helpers wrap SimpleToastMessage, SimpleInfoDialog,
 * SimpleMessageDialog and SimpleListDialog, filling in localized titles, button labels and the
 * app's default context. Local notifications pass from the short showLocalNotification overloads
 * through createLocalNotification, which picks a sound and a channel for that sound. They then
 * reach the builder overload, which posts the notification and may start a timer that cancels it.
 * Notifications are posted and cancelled with the ID's decimal string as tag together with the ID
 * itself, so cancelLocalNotification matches only IDs posted the same way.
 */
package driver.insoftdev.androiddriver.managers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.View;

import androidx.core.app.NotificationCompat;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.interfaces.BoolCallback;
import driver.insoftdev.androiddriver.interfaces.IntegerCallback;
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings;
import driver.insoftdev.androiddriver.managers.storage.DefaultsManager;
import driver.insoftdev.androiddriver.serverQuery.base.SQResult;
import driver.insoftdev.androiddriver.userInterface.activities.MainActivity;
import driver.insoftdev.androiddriver.userInterface.dialogs.SimpleInfoDialog;
import driver.insoftdev.androiddriver.userInterface.dialogs.SimpleToastMessage;
import driver.insoftdev.androiddriver.userInterface.dialogs.simple.SimpleListDialog;
import driver.insoftdev.androiddriver.userInterface.dialogs.simple.SimpleMessageDialog;

import java.util.ArrayList;
import java.util.Random;

public class GlobalNotifier {
    public static final String NOTIFICATION_CHANNEL_BID = "channel_bid";
    public static final String NOTIFICATION_CHANNEL_CHAT = "channel_chat";
    public static final String NOTIFICATION_CHANNEL_FILE_UPLOAD = "channel_file_upload";
    public static final String NOTIFICATION_CHANNEL_ONESIGNAL = "channel_onesignal";

    /**
     * Fixed IDs let a new bid or upload notification replace the previous one instead of stacking;
     * random IDs from getNextNotificationID are offset by 200.
     */
    public static final int NOTIFICATION_ID_BID = 4;
    public static final int NOTIFICATION_ID_FILE_UPLOAD = 5;

    /**
     * Negative duration sentinels for showLocalNotification. PLAYBACK_INFINITE makes the
     * notification insistent and cancels it after 120 seconds; PLAYBACK_ONE_LOOP plays once and
     * auto-cancels when tapped.
     */
    public static final int PLAYBACK_INFINITE = -1;
    public static final int PLAYBACK_ONE_LOOP = -2;

    public static void displayCacheNotice() {
        // Two localized sentences joined by a newline and shown as an info toast.
        String message = Localization.capitalizedSentence(R.string.no_internet) + "\n" + Localization.capitalizedSentence(R.string.displaying_cache);
        displayInfoMessage(message);
    }

    //region Toast Annoucements
    public static void displayWarningMessage(String message) {
        displayToastMessage(0, message);
    }

    public static void displayInfoMessage(String message) {
        displayToastMessage(1, message);
    }

    public static void displaySuccessMessage(String message) {
        displayToastMessage(2, message);
    }

    /**
     * The type code goes to SimpleToastMessage.display unchanged; the warning, info and success
     * wrappers pass 0, 1 and 2.
     */
    public static void displayToastMessage(int type, String message) {
        // Every toast helper goes through here, so the CSDisableToastMessages setting silences all
        // of them.
        if (AppSettings.getInstance().CSDisableToastMessages) return;

        new SimpleToastMessage(AppSettings.getDefaultContext()).display(type, message);
    }
    //endregion

    //region Annoucement dialogs
    public static void displayDialog(String title,  String positiveButton,  String negativeButton, SQResult positiveCallback,  SQResult negativeCallback) {
        displayDialog(title, positiveButton, negativeButton, positiveCallback, negativeCallback, AppSettings.getDefaultContext());
    }
    public static void displayDialog(String title,  String message,  String positiveButton,  String negativeButton, SQResult positiveCallback,  SQResult negativeCallback) {
        displayDialog(title,message, positiveButton, negativeButton, positiveCallback, negativeCallback, AppSettings.getDefaultContext());
    }

    public static void displayFailUserMessage(String message) {
        // The fail, success and info variants use SimpleInfoDialog with a localized title; the
        // optional SQResult is handed on to showFail.
        new SimpleInfoDialog().showFail(Localization.capitalizeEachWord(R.string.failed), message, null);
    }

    public static void displayFailUserMessage(String message, SQResult result) {
        new SimpleInfoDialog().showFail(Localization.capitalizeEachWord(R.string.failed), message, result);
    }

    public static void displayUserMessage(String title,  String message,  String positiveButton, SQResult positiveCallback) {
        // Single-button dialog: the negative label and callback are null.
        displayDialog(title, message, positiveButton, null, positiveCallback, null, AppSettings.getDefaultContext());
    }

    public static void displaySuccessUserMessage(String message) {
        new SimpleInfoDialog().showSuccess(Localization.capitalizeEachWord(R.string.info), message, null);
    }

    public static void displayInfoUserMessage(String message) {
        new SimpleInfoDialog().showInfo(Localization.capitalizeEachWord(R.string.info), message, null);
    }

    public static void displayUserMessage(String message) {
        // Title "Info" and a single localized OK button, with no callback.
        displayDialog(Localization.capitalizeEachWord(R.string.info), message, Localization.capitalizeEachWord(R.string.ok), null, null, null, AppSettings.getDefaultContext());
    }

    public static void displayUserMessage(String title,  String message) {
        displayDialog(title, message, Localization.capitalizeEachWord(R.string.ok), null, null, null, AppSettings.getDefaultContext());
    }

    public static void displayDialog(String title, String positiveButton,  String negativeButton, SQResult positiveCallback,  SQResult negativeCallback, Context context) {
        // An empty message gives a dialog with only a title.
        displayDialog(title, "", positiveButton, negativeButton, positiveCallback, negativeCallback, context);
    }

    public static void displayDialog(String title, String message, String positiveButton,  String negativeButton, SQResult positiveCallback,  SQResult negativeCallback, Context context) {
        // The dialog reports the choice as a Boolean: true runs positiveCallback and false runs
        // negativeCallback. A null callback for the chosen side does nothing.
        new SimpleMessageDialog().show(title, message, positiveButton, negativeButton, new BoolCallback() {
            @Override
            public void onComplete(Boolean success) {
                if (success) {
                    if (positiveCallback != null) {
                        positiveCallback.onComplete();
                    }
                } else {
                    if (negativeCallback != null) {
                        negativeCallback.onComplete();
                    }
                }
            }
        });
    }

    public static void displayListPicker(String title, ArrayList<String> listValues, IntegerCallback callback) {
        displayListPicker(title, null, listValues, callback);
    }

    public static void displayListPicker(String title, String message, ArrayList<String> listValues, IntegerCallback callback) {
        new SimpleListDialog().show(title, message, listValues, callback);
    }

    public static void displayPopupMenu(View view, ArrayList<String> listValues, IntegerCallback callback) {
        // Shown through the same SimpleListDialog as displayListPicker, with no title or message.
        new SimpleListDialog().show(null, null, listValues, callback);
    }
    //endregion

    //region Local notifications
    public static void showBidNotification(Context context) {
        // Fixed ID 4 makes successive bids update one notification. The bid channel ID turns on
        // setOnlyAlertOnce in createLocalNotification. Pending-intent ID 21 also becomes the
        // "intent_type" extra delivered to MainActivity.
        GlobalNotifier.showLocalNotification(Localization.capitalizeEachWord(R.string.bid_list), Localization.capitalizedSentence(R.string.a_new_booking_added_to_bid_list),
                context, PLAYBACK_ONE_LOOP, null, NOTIFICATION_ID_BID, NOTIFICATION_CHANNEL_BID, 21);
    }

    public static int showTrollNotification(String message) {
        return showLocalNotification(null, message, AppSettings.getDefaultContext(), PLAYBACK_ONE_LOOP, "trololo_song.wav");
    }

    public static int showLocalNotification(String message) {
        // Uses the default context, one-shot playback, and the stored or fallback sound.
        return showLocalNotification(null, message, AppSettings.getDefaultContext(), PLAYBACK_ONE_LOOP, null);
    }

    public static int showLocalNotification(String title, String message) {
        return showLocalNotification(title, message, AppSettings.getDefaultContext(), PLAYBACK_ONE_LOOP, null);
    }

    /**
     * Duration is in seconds: a positive value makes the notification insistent and cancels it
     * after that many seconds.
     */
    public static int showLocalNotification(String message, int duration) {
        return showLocalNotification(null, message, AppSettings.getDefaultContext(), duration, null);
    }

    public static int showLocalNotification(String title, String message, Context context, int duration, String audioName) {
        return showLocalNotification(title, message, context, duration, audioName, null, null);
    }

    public static int showLocalNotification(String title, String message, Context context, int duration, String audioName, Integer notificationID, String notificationChannelID) {
        return showLocalNotification(title, message, context, duration, audioName, notificationID, notificationChannelID, 0);
    }

    public static int showLocalNotification(String title, String message, Context context, int duration, String audioName, Integer notificationID, String notificationChannelID, int pendingIntentID) {
        // A null context falls back to the default context before the builder is created, because
        // createLocalNotification dereferences it.
        if (context == null) {
            context = AppSettings.getDefaultContext();
        }

        // The notification ID may still be null here; the builder overload then picks a random
        // one.
        return showLocalNotification(createLocalNotification(title, message, context, audioName, notificationChannelID, pendingIntentID), context, duration, notificationID);
    }

    public static int showLocalNotification(NotificationCompat.Builder builder, Context context) {
        return showLocalNotification(builder, context, PLAYBACK_ONE_LOOP, null);
    }

    public static int showLocalNotification(NotificationCompat.Builder builder, Context context, int duration, Integer notificationID) {
        if (context == null) {
            context = AppSettings.getDefaultContext();
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = builder.build();
        // A random ID is used when none was given; the chosen ID is returned so the caller can
        // cancel it later.
        if (notificationID == null) {
            notificationID = GlobalNotifier.getNextNotificationID();
        }

        // Positive durations and PLAYBACK_INFINITE make the sound repeat (FLAG_INSISTENT) until
        // the timer below cancels it. Every other value, including PLAYBACK_ONE_LOOP and zero,
        // gets FLAG_AUTO_CANCEL, so a tap dismisses it.
        if (duration == PLAYBACK_INFINITE || duration > 0) {
            notification.flags |= Notification.FLAG_INSISTENT;
        } else {
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
        }

        if (notificationManager != null) {
            // The ID's decimal string also serves as the tag, and cancelLocalNotification passes
            // the same pair.
            notificationManager.notify("" + notificationID, notificationID, notification);
        }

        // Seconds until automatic cancel: PLAYBACK_INFINITE becomes 120, PLAYBACK_ONE_LOOP becomes
        // 0 (no timer), and other values pass through. For example, a duration of 30 gives a 30000
        // ms timer that cancels the notification, while -5 starts no timer.
        int finalDuration = (duration == PLAYBACK_INFINITE) ? 2 * 60 : (duration == PLAYBACK_ONE_LOOP) ? 0 : duration;

        int finalNotificationID = notificationID;
        Context finalContext = context;
        if (finalDuration > 0) {
            // The timer is created on the UI thread so CountDownTimer has a looper for its
            // callbacks; this requires a default activity to be available.
            AppSettings.getDefaultActivity().runOnUiThread(() -> {
                CountDownTimer countDownTimer = new CountDownTimer(finalDuration * 1000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        GlobalNotifier.cancelLocalNotification(finalNotificationID, finalContext);
                    }
                };
                countDownTimer.start();
            });
        }

        return notificationID;
    }

    public static NotificationCompat.Builder createLocalNotification(String title, String message, Context context, String audioName, String notificationChannelID) {
        return createLocalNotification(title, message, context, audioName, notificationChannelID, 0);
    }

    public static NotificationCompat.Builder createLocalNotification(String title, String message, Context context, String audioName, String notificationChannelID, int pendingIntentID) {
        // The sound name falls back from the argument to the stored "CSDefaultsNotificationSound"
        // setting, and then to "rings".
        if (audioName == null) {
            audioName = DefaultsManager.readStringFromFile("CSDefaultsNotificationSound");
        }

        if (audioName == null) {
            audioName = "rings";
        }

        // Resolves the name against the app's raw resources. getIdentifier returns 0 when no such
        // resource exists, and the URI is built from whatever ID comes back.
        Integer resourceId = context.getResources().getIdentifier(audioName, "raw", context.getPackageName());
        Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + resourceId);

        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.putExtra("intent_type", pendingIntentID);
        // pendingIntentID serves as both the request code and the "intent_type" extra. With
        // FLAG_UPDATE_CURRENT, a later notification using the same request code replaces the
        // extras of the earlier PendingIntent.
        PendingIntent contentIntent = PendingIntent.getActivity(context, pendingIntentID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String channelID = (notificationChannelID == null) ? "not_channel" : notificationChannelID;
        // Appending the sound name gives each sound its own channel: a null channel with "rings"
        // becomes "not_channel_rings", and the bid channel becomes "channel_bid_rings". On Android
        // 8+ a channel's sound is fixed once the channel exists, so a different sound needs a
        // different channel.
        channelID += "_" + audioName;
        String cn = Localization.capitalizedSentence(R.string.notification);
        if (channelID.contains(NOTIFICATION_CHANNEL_BID)) {
            cn = Localization.capitalizedSentence(R.string.bid_list);
        }
        // Name shown in system settings, e.g. "RINGS " followed by the localized bid-list title.
        String channelName = audioName.toUpperCase() + " " + cn;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelID).setContentIntent(contentIntent).setAutoCancel(true).
                setContentTitle((title == null) ? Localization.capitalizedSentence(R.string.notification) : title).setContentText(message).
                setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher)).
                setSmallIcon(R.drawable.notification_icon).
				setSound(soundUri).
                setPriority(NotificationCompat.PRIORITY_HIGH)
                .setDefaults(-1);
        if (channelID.contains(NOTIFICATION_CHANNEL_BID)) {
            // Bid notifications reuse the fixed ID 4, so only the first post alerts and later
            // updates stay quiet.
            builder = builder.setOnlyAlertOnce(true);
        }

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is created only if missing, so an existing channel with this ID keeps its
        // original name and sound. Its sound is tagged with alarm usage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && nm != null && nm.getNotificationChannel(channelID) == null) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .build();
            NotificationChannel nc = new NotificationChannel(channelID, channelName, NotificationManager.IMPORTANCE_HIGH);
            nc.setSound(soundUri, audioAttributes);
            nm.createNotificationChannel(nc);
        }
        return builder;
    }

    public static void cancelLocalNotification(int notificationID, Context context) {
        // Any exception, for example from a null context, is swallowed, so a timer firing late
        // cannot crash.
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.cancel("" + notificationID, notificationID);
            }
        } catch (Exception e) {

        }
    }

    public static void showFileUploadingNotification(Context context) {
        Intent notificationIntent = new Intent(context, MainActivity.class);
        // Request code 0 and no extras; tapping opens MainActivity.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        String channelID = GlobalNotifier.NOTIFICATION_CHANNEL_FILE_UPLOAD;
        // setProgress(100, 100, true) shows an indeterminate bar, and the null sound keeps the
        // upload notice silent.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelID).
                setProgress(100, 100, true).
                setContentIntent(contentIntent).setAutoCancel(true).
                setSound(null).
                setContentTitle(Localization.capitalizedSentence(R.string.uploading_file)).
                setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher)).
                setSmallIcon(R.drawable.notification_icon)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setDefaults(-1);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A silent channel named after its own ID, created once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null && notificationManager.getNotificationChannel(channelID) == null) {
            NotificationChannel nc = new NotificationChannel(channelID, channelID, NotificationManager.IMPORTANCE_HIGH);
            nc.setSound(null, null);
            notificationManager.createNotificationChannel(nc);
        }

        Notification notification = builder.build();
        // FLAG_ONGOING_EVENT keeps the user from swiping it away, so it stays until
        // cancelFileUploadingNotification or finishFileUploadingNotification removes ID 5.
        notification.flags |= notification.FLAG_ONGOING_EVENT;
        if (notificationManager != null) {
            notificationManager.notify("" + NOTIFICATION_ID_FILE_UPLOAD, NOTIFICATION_ID_FILE_UPLOAD, notification);
        }
    }

    public static void cancelFileUploadingNotification(Context context) {
        GlobalNotifier.cancelLocalNotification(NOTIFICATION_ID_FILE_UPLOAD, context);;
    }

    public static void finishFileUploadingNotification(Context context) {
        // Shows the success toast first, then removes the ongoing upload notification.
        GlobalNotifier.displayInfoMessage(Localization.capitalizedSentence(R.string.file_uploaded_successfully));
        GlobalNotifier.cancelLocalNotification(NOTIFICATION_ID_FILE_UPLOAD, context);
    }
    //endregion

    public static int getNextNotificationID() {
        Random rnd = new Random();
        // Math.abs of a random int plus 200, so ordinary draws land well above the fixed IDs 4 and
        // 5. Uniqueness rests on chance; issued IDs are not tracked.
        int result = Math.abs(rnd.nextInt()) + 200;
        return result;
    }
}
