/*
 * Shows live OBD readings when a broadcast arrives: the intent payload is parsed as JSON and its
 * speed, rpm and load strings go into value1, value2 and value3.
 */
package driver.insoftdev.androiddriver.userInterface.activities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.widget.TextView
import driver.insoftdev.androiddriver.managers.notification.NotificationCenter
import org.json.JSONObject

class OBDLiveValuesReceiver (private val value1: TextView, private val value2: TextView, private val value3: TextView) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        try {
            val someValues = JSONObject(NotificationCenter.getPayloadFromIntent(intent))
            value1.text = someValues.getString("speed")
            value2.text = someValues.getString("rpm")
            value3.text = someValues.getString("load")
        } catch (e: Exception) {
            value1.text = "N/A"
            value2.text = "N/A"
            value3.text = "N/A"
        }
    }
}
