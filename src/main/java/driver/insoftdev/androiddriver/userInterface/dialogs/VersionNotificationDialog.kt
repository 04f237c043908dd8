/*
 * Offers an app update when the server's version is newer than the installed one and its release
 * date has passed; otherwise it completes at once. show() compares versions, then builds a
 * non-cancelable dialog whose skip button exists only until the update limit date. finish() is the
 * exit used by both buttons and the no-update path: it reports to the stored callback, then closes
 * the shared alert container. The callback gets true when the user may continue and false after
 * the Play Store has been opened.
 */
package driver.insoftdev.androiddriver.userInterface.dialogs

import android.graphics.Color
import android.view.View

import driver.insoftdev.androiddriver.R
import driver.insoftdev.androiddriver.Utilities
import driver.insoftdev.androiddriver.databinding.VersionNotificationDialogBinding
import driver.insoftdev.androiddriver.interfaces.BoolCallback
import driver.insoftdev.androiddriver.managers.ColorManager
import driver.insoftdev.androiddriver.managers.Localization
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings
import driver.insoftdev.androiddriver.userInterface.dialogs.simple.SimpleDialogContainer

import java.util.Date

class VersionNotificationDialog {

    lateinit var self: VersionNotificationDialogBinding


    /**
     * Kept so that finish() can report from the button listeners.
     */
    var callback: BoolCallback? = null

    fun show(version: String, releaseDate: String?, updateLimit: String?, callback: BoolCallback) {

        self = VersionNotificationDialogBinding.inflate(AppSettings.getDefaultActivity()!!.layoutInflater)

        this.callback = callback

        self.root.setBackgroundColor(ColorManager.subviewsColor)
        // setup fields
        self.titleLabel.setTextColor(ColorManager.textColor)
        self.messageLabel.setTextColor(ColorManager.labelsColor)

        ColorManager.setSimpleViewColor(self.skipButton, Color.TRANSPARENT, ColorManager.controlsColor, 2, 3)
        ColorManager.setSimpleViewColor(self.updateButton, ColorManager.controlsColor,ColorManager.controlsColor, 2, 3)

        self.skipButtonTitle.text = Localization.capitalizedSentence(R.string.skip)
        self.updateButton.text = Localization.capitalizedSentence(R.string.update)

        self.messageLabel.text = java.lang.String.format(Localization.capitalizedSentence(R.string.generic_update_app_message_update_to_X), version)

        // A server-provided message replaces the generic update text.
        if(AppSettings.getInstance().CSServerAppVersionMessage != null) {
            self.messageLabel.text = AppSettings.getInstance().CSServerAppVersionMessage
        }

        self.titleLabel.text = Localization.capitalizeEachWord(R.string.update_available)


        val today = Date()

        // limitDate holds the parsed releaseDate and gates whether the dialog appears.
        // expirationDate holds the parsed updateLimit and gates the skip button.
        var limitDate = Utilities.getDateFromString(releaseDate)

        var expirationDate = Utilities.getDateFromString(updateLimit)

        var currentAppVersion = ""

        try {

            currentAppVersion = AppSettings.getDefaultContext().packageManager.getPackageInfo(AppSettings.getDefaultContext().packageName, 0).versionName!!
        }
        catch (e: Exception) {
            // If the installed version name cannot be read, the check below ends up comparing the
            // server version with itself.
            currentAppVersion = version
        }

        // Example: installed "1.2.0", server "1.3.0" and a past or absent releaseDate shows the
        // dialog.
        if(Utilities.compareVersions(currentAppVersion, version) < 0 &&
            (releaseDate == null || limitDate.compareTo(today) < 0)) // show the dialog only if the server's app version is newer than the installed one and the release date is passed
        {
            // Skip is offered only while the update limit is absent or still in the future. After
            // it passes, only the update button remains.
            if(expirationDate == null || expirationDate.compareTo(today) > 0) // update date is not reached
            {
                ColorManager.setSimpleViewColor(self.skipButton, Color.TRANSPARENT, ColorManager.controlsColor, 2, 3)
                self.skipButtonTitle.setTextColor(ColorManager.controlsColor)
                self.skipButtonSubtitle.setTextColor(ColorManager.controlsColor)

                if(updateLimit != null) {
                    self.skipButtonSubtitle.visibility = View.VISIBLE
                    // The subtitle tells the user the date after which skipping ends.
                    self.skipButtonSubtitle.text = Localization.capitalizedSentence(R.string.login_version_notice) + " " + Utilities.getNiceDateStringFromDate(expirationDate)
                }
                else {
                    self.skipButtonSubtitle.visibility = View.GONE
                }

                self.skipButton.setOnClickListener {
                    // true lets the caller carry on without updating.
                    finish(true)
                }
            }
            else {
                self.skipButton.visibility = View.GONE
            }

            self.updateButton.setOnClickListener {
                Utilities.openPlayStore()
                // false after opening the store.
                finish(false)
            }

            alert.isCancelable = false
            alert.showDialog(self.root, true)
        }
        else {
            // No newer released version means nothing is shown and the caller gets true.
            finish(true)
        }
    }

    /**
     * A single container is created with this object, so finish() closes the same dialog that
     * show() opened.
     */
    val alert = SimpleDialogContainer()

    fun finish(success: Boolean) {

        callback?.onComplete(success)
        // The callback runs before the dialog is closed.
        this.alert.close()
    }
}
