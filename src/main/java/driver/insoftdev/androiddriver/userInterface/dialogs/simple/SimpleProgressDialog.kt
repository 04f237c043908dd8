/*
 * Shows a non-cancelable loading dialog with a spinner, an optional title and an optional message,
 * built on SimpleDialogContainer. Every show overload ends in the two-argument one, which inflates
 * the layout from the default activity, colors it and hides any null label. It then shows the
 * dialog and arms a 60-second timeout that closes it with a warning.
 */
package driver.insoftdev.androiddriver.userInterface.dialogs.simple

import android.view.View
import android.widget.TextView
import com.wang.avi.AVLoadingIndicatorView
import driver.insoftdev.androiddriver.R
import driver.insoftdev.androiddriver.managers.ColorManager
import driver.insoftdev.androiddriver.managers.Localization
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings

class SimpleProgressDialog : SimpleDialogContainer() {
    private lateinit var dialogView: View

    fun show() {
        show(Localization.capitalizeEachWord(R.string.loading), null)
    }

    fun show(title: String? = Localization.capitalizeEachWord(R.string.loading)) {
        show(title, null)
    }

    fun show(title: String? = Localization.capitalizeEachWord(R.string.loading), message: String? = null) {

        // Returns early while alert is set, so repeated calls keep the first dialog and its texts.
        if (alert != null) return  //already showing
        val inflater = AppSettings.getDefaultActivity().layoutInflater
        dialogView = inflater.inflate(R.layout.simple_progress_dialog, null)
        ColorManager.setSimpleViewColor(dialogView, ColorManager.subviewsColor)
        val titleLabel = dialogView.findViewById<TextView>(R.id.titleLabel)!!
        val messageLabel =  dialogView.findViewById<TextView>(R.id.messageLabel)!!
        val loadingIndicator = dialogView.findViewById<AVLoadingIndicatorView>(R.id.loadingIndicator)!!
        titleLabel.setTextColor(ColorManager.textColor)
        messageLabel.setTextColor(ColorManager.textColor)
        loadingIndicator.setIndicatorColor(ColorManager.controlsColor)
        if (title==null)
            titleLabel.visibility = View.GONE
        else titleLabel.text = title

        if (message==null)
            messageLabel.visibility = View.GONE
        else messageLabel.text = message

        // Without a cancel path the user cannot back out; the dialog ends through close,
        // stopLoading or the 60-second timeout.
        setCancelable(false)
        showDialog(dialogView)
        setTimeout(60)
    }
}
