/*
 * Starts BackWidgetService from the activity that AppSettings reports as default, reached through
 * the shared companion instance.
 */
package driver.insoftdev.androiddriver.managers.service

import android.content.Intent

import driver.insoftdev.androiddriver.managers.appSettings.AppSettings

class OverlayManager {

    companion object {
        val instance = OverlayManager()
    }

    fun showOverlay() {
        AppSettings.getDefaultActivity().startService(Intent(AppSettings.getDefaultActivity(), BackWidgetService::class.java))
    }
}
