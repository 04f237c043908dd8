/*
 * Shows a one-button message dialog styled as success, failure or info. The three public helpers
 * pass a style code to show, which picks the accent color and icon and hides a null title or
 * message. It then displays the layout in a new non-cancelable SimpleDialogContainer. Pressing the
 * button runs the completion and then closes that container.
 */
package driver.insoftdev.androiddriver.userInterface.dialogs

import android.view.View

import driver.insoftdev.androiddriver.R
import driver.insoftdev.androiddriver.databinding.SimpleSuccessDialogBinding
import driver.insoftdev.androiddriver.managers.ColorManager
import driver.insoftdev.androiddriver.managers.Localization
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings
import driver.insoftdev.androiddriver.serverQuery.base.SQResult
import driver.insoftdev.androiddriver.userInterface.dialogs.simple.SimpleDialogContainer

class SimpleInfoDialog : SimpleDialogContainer() {

    /**
     * Style codes for show. Its comparisons treat every value other than SUCCESS or FAIL as INFO.
     */
    private val SUCCESS = 0
    private val FAIL = 1
    private val INFO = 2

    fun showSuccess(title: String?, message: String?, completion: SQResult?) {
        show(SUCCESS, title, message, completion)
    }

    fun showFail(title: String?, message: String?, completion: SQResult?) {
        show(FAIL, title, message, completion)
    }

    fun showInfo(title: String?, message: String?, completion: SQResult?) {
        show(INFO, title, message, completion)
    }

    fun show(type: Int, title: String?, message: String?, completion: SQResult?) {
        // Returns without showing anything, and without calling completion, when this instance
        // already holds an alert.
        if (alert != null) return

        // Accent for the title, button and icon: success, fail, or controlsColor for INFO and any
        // other code, e.g. type 5.
        val successColor: Int =
            if (type == SUCCESS) ColorManager.successColor
            else {
                if (type == FAIL) ColorManager.failColor else ColorManager.controlsColor
            }

        val icon: Int =
            if (type == SUCCESS) R.string.fa_check_circle
            else {
                if (type == FAIL) R.string.fa_exclamation_circle_solid else R.string.fa_info_circle_solid
            }

        val binding = SimpleSuccessDialogBinding.inflate(AppSettings.getDefaultActivity().layoutInflater)

        ColorManager.setViewColor(binding.root, ColorManager.subviewsColor)
        ColorManager.setButtonColor(binding.button, successColor)
        binding.messageLabel.setTextColor(ColorManager.labelsColor)
        binding.titleLabel.setTextColor(successColor)

        if (title != null) binding.titleLabel.text = title
        else binding.titleLabel.visibility = View.GONE

        if (message != null) binding.messageLabel.text = message
        else binding.messageLabel.visibility = View.GONE

        binding.button.text = Localization.capitalizedSentence(R.string.ok)

        binding.icon.setIcon(icon, 90, successColor, 2)

        val container = SimpleDialogContainer()
        container.setCancelable(false)
        container.showAlertDialog(binding.root)

        // Being non-cancelable, the dialog leaves only through this button, so completion runs
        // once per display.
        binding.button.setOnClickListener {
            completion?.onComplete()
            
            container.close()
        }
    }

}
