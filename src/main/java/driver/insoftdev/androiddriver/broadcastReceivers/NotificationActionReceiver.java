/*
 * Forwards a notification action broadcast to the app's observers. Each intent extra is copied
 * into a JSONObject under its own key, and the map is posted as CSNotificationAction through
 * NotificationObserver.
 */
package driver.insoftdev.androiddriver.broadcastReceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import driver.insoftdev.androiddriver.managers.notification.NotificationCenter;
import driver.insoftdev.androiddriver.managers.notification.NotificationObserver;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationActionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getExtras() == null || intent.getExtras().keySet() == null)
            return;

        JSONObject map = new JSONObject();
        for(String key:intent.getExtras().keySet()){
            try {
                // JSONObject.wrap converts bundle values to JSON-compatible ones; a key that
                // throws is skipped so the remaining extras still go through.
                map.put(key, JSONObject.wrap(intent.getExtras().get(key)));
            }catch (JSONException ignore){}
        }

        NotificationObserver.Companion.postNotification(NotificationCenter.CSNotificationAction, map);
    }
}
