/*
 * Answers whether the app may draw over other apps through a BoolCallback.
 * requestOverlayPermission stores the callback, then either answers true at once or asks in a
 * yes/no dialog and opens the system overlay settings with request code 13. The activity result
 * must then be forwarded to permissionRequestCompleted, which reads the permission again, answers
 * the stored callback and clears it. Only one request is tracked: a new call replaces a pending
 * callback.
 */
package driver.insoftdev.androiddriver.managers.service

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings

import driver.insoftdev.androiddriver.R
import driver.insoftdev.androiddriver.interfaces.BoolCallback
import driver.insoftdev.androiddriver.managers.Localization
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings
import driver.insoftdev.androiddriver.userInterface.dialogs.simple.SimpleListDialog

class SpecialPermissionManager {
    /**
     * Pending callback, replaced on every request and cleared in permissionRequestCompleted.
     */
    var currentRequest: BoolCallback? = null

    companion object {
        val instance = SpecialPermissionManager()
    }


    fun requestOverlayPermission(callback: BoolCallback?) {
        currentRequest = callback
        // Below API 23 canDrawOverlays is not called and the request is answered true.
        if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(AppSettings.getDefaultContext())) {
            var description = Localization.capitalizedSentence(R.string.quick_actions_button_question)
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                // The extra paragraph is added only above Android Q, with the app name formatted
                // into it.
                description += "\n\n" + String.format(Localization.capitalizedSentence(R.string.quick_actions_button_question_description), Localization.getString(R.string.app_name))
            }
            SimpleListDialog().show(Localization.capitalizedSentence(R.string.permission), description, listOf(Localization.capitalizedSentence(R.string.yes), Localization.capitalizedSentence(R.string.no))) {
                // Index 0 is the yes option, so a dismissed dialog (null) or the no option answers
                // false without opening settings.
                if (it == null || it != 0) {
                    currentRequest?.onComplete(false)
                } else {
                    val intent = Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + AppSettings.getDefaultContext().packageName))
                    // The settings screen's result is not used; the permission is read again when
                    // this code comes back.
                    AppSettings.getDefaultActivity().startActivityForResult(intent, 13)
                }
            }
        } else {
            currentRequest?.onComplete(true)
        }
    }

    fun permissionRequestCompleted(requestCode: Int) {
        if (requestCode == 13) {
            if (Build.VERSION.SDK_INT >= 23) {
                currentRequest?.onComplete(Settings.canDrawOverlays(AppSettings.getDefaultContext()))
            } else {
                currentRequest?.onComplete(true)
            }
        }
        // Cleared for any request code passed in, so each forwarded result ends the pending
        // request.
        currentRequest = null
    }
}
