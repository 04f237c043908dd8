package driver.insoftdev.androiddriver.broadcastReceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import driver.insoftdev.androiddriver.managers.GlobalNotifier;
import driver.insoftdev.androiddriver.managers.notification.Participant;
import driver.insoftdev.androiddriver.managers.notification.RemoteNotification;
import driver.insoftdev.androiddriver.managers.notification.SNotificationManager;
import driver.insoftdev.androiddriver.model.NotificationTemplate;
import driver.insoftdev.androiddriver.model.enums.CSUserType;

import java.util.Collections;

import org.json.JSONObject;

public class DeclineVoipCallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        GlobalNotifier.cancelLocalNotification(intent.getIntExtra("id_notification", -1), context);

        int idClient = intent.getIntExtra("id_client", 0);
        int idBooking = intent.getIntExtra("id_booking", 0);
        JSONObject data = new JSONObject();
        try {
            data.put("id_client", idClient);
            data.put("id_driver", intent.getIntExtra("id_driver", 0));
            data.put("id_booking", idBooking);
        } catch (Exception ignored) {}

        RemoteNotification notification = new RemoteNotification();
        notification.id_booking = idBooking;
        notification.receivers = Collections.singletonList(new Participant(idClient, CSUserType.Client));
        notification.name = NotificationTemplate.OutgoingCallDeclined;
        notification.data = data.toString();
        SNotificationManager.sendPushNotification(notification);
    }
}
