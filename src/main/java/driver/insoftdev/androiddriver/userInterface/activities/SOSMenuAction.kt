/*
 * Menu action that sends the SOS screen notification when invoked and tells the user the result.
 * Only SQError.NoErr counts as success; any other error is passed on to the failure message.
 */
package driver.insoftdev.androiddriver.userInterface.activities

import driver.insoftdev.androiddriver.R
import driver.insoftdev.androiddriver.managers.GlobalNotifier
import driver.insoftdev.androiddriver.managers.Localization
import driver.insoftdev.androiddriver.managers.notification.SNotificationManager
import driver.insoftdev.androiddriver.model.NotificationTemplate
import driver.insoftdev.androiddriver.serverQuery.base.SQError

internal object SOSMenuAction : Function0<Unit> {
    override fun invoke() {
        val sqError = SNotificationManager.getInstance().postScreenNotification(NotificationTemplate.ScreenSOS, null)
        if (sqError == SQError.NoErr){
            GlobalNotifier.displayUserMessage(Localization.capitalizedSentence(R.string.notification_has_been_sent))
        } else {
            GlobalNotifier.displayFailUserMessage(sqError)
        }
    }
}
