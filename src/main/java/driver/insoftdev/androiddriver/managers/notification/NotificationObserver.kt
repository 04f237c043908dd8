/*
 * Lets an owner subscribe to named NotificationCenter broadcasts with callbacks and later
 * unsubscribe. Each registration wraps its callback in a BroadcastReceiver that pulls the JSON
 * payload from each received intent through NotificationCenter. The receiver is kept in a map
 * keyed by name so unregistering can hand the same object back. Posting goes through companion
 * functions that need no instance.
 */
package driver.insoftdev.androiddriver.managers.notification

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import org.json.JSONObject

class NotificationObserver {
    /**
     * Holds one receiver per name; unregistering relies on this map to find the receiver object
     * that NotificationCenter registered.
     */
    var notifications: MutableMap<String, BroadcastReceiver> = mutableMapOf()

    interface JSONCallback {
        fun onComplete(jsonObject: JSONObject?)
    }

    // Postar notificação com payload como JSONObject
    companion object {
        fun postNotification(name: String, json: JSONObject? = null) {
            NotificationCenter.postNotificationWithJsonObject(name, null, json)
        }
        // Postar notificação com payload como String
        fun postNotification(name: String, jsonString: String? = null) {
            NotificationCenter.postNotificationWithJsonString(name, null, jsonString)
        }
        // Postar notificação sem payload
        fun postNotification(name: String) {
            NotificationCenter.postNotificationWithJsonObject(name, null, null)
        }
    }

    // Registrar observador com callback sem parâmetros
    @JvmName("registerNotification") fun registerNotificationNoPayload(name: String, callback: () -> Unit) {
        // The JVM name lets Java callers use registerNotification for this overload; both the
        // payload and the intent are dropped.
        registerNotification(name) { _, _ -> callback() }
    }

    // Registrar observador com callback de JSON
    fun registerNotification(name: String, callback: (JSONObject) -> Unit) {
        registerNotification(name) { json, _ -> callback(json) }
    }

    // Registrar observador com callback de JSON e Intent
    fun registerNotification(name: String, callback: (JSONObject, Intent?) -> Unit) {
        // A repeat registration for a name already present is ignored, so the first callback stays
        // active until that name is unregistered.
        if (!notifications.containsKey(name)) {
            val receiver = object : BroadcastReceiver() {
                override fun onReceive(contxt: Context?, intent: Intent?) {
                    val json = NotificationCenter.getPayloadJSONObjectFromIntent(intent)
                    // The intent is passed along so callers can read extras beyond the JSON
                    // payload.
                    callback(json, intent)
                }
            }
            NotificationCenter.registerReceiver(name, receiver)
            notifications[name] = receiver
        }
    }

    // Remover todas as notificações registradas
    fun unregisterNotifications() {
        for ((name, receiver) in notifications) {
            NotificationCenter.unregisterReceiver(receiver)
        }
        // The map is cleared only after the loop, so it is not modified while being iterated.
        notifications.clear()
    }

    // Remover uma notificação específica
    fun unregisterNotification(name: String) {
        NotificationCenter.unregisterReceiver(notifications[name])
        // Removing the entry lets a later registration for this name create a fresh receiver.
        notifications.remove(name)
    }
}
