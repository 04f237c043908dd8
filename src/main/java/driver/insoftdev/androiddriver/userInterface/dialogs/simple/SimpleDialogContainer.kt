/*
 * Wraps one Android dialog at a time with shared cancel, timeout and loading behaviour. Callers
 * build a view and pass it to showDialog or showAlertDialog, and both funnel into show, which
 * applies the cancelable flag, the cancel callback and a transparent background before display.
 * setTimeout arms a countdown that calls close, and close also tears down any loading overlay
 * started by showLoading.
 */
package driver.insoftdev.androiddriver.userInterface.dialogs.simple

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.CountDownTimer
import android.view.View
import androidx.appcompat.app.AppCompatDialog
import driver.insoftdev.androiddriver.R
import driver.insoftdev.androiddriver.managers.GlobalNotifier
import driver.insoftdev.androiddriver.managers.Localization
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings
import driver.insoftdev.androiddriver.serverQuery.base.SQResult

open class SimpleDialogContainer {
    protected var alert: Dialog? = null
    private var timer: CountDownTimer? = null
    /**
     * Defaults to the app-wide context from AppSettings; assign another one before showing to
     * build the dialog against it.
     */
    var context : Context = AppSettings.getDefaultContext()
    private var progressDialog: SimpleProgressDialog? = null

    open var onCancelCallback: SQResult? = null
    private var cancelable = true
    /**
     * The setter routes through setCancelable, so a dialog that is already showing is updated too.
     */
    var isCancelable: Boolean get() = cancelable
        @JvmName("setIsCancelable") set(value) = setCancelable(value)


    /**
     * fullScreen picks a full-screen no-title theme; either way the dialog is stored in alert and
     * displayed through show.
     */
    open fun showDialog(view: View, fullScreen: Boolean = false) {
        if (fullScreen)
            alert = AppCompatDialog(
                context,
                android.R.style.Theme_Black_NoTitleBar_Fullscreen
            )
        else
            alert = AppCompatDialog(context)
        alert?.setContentView(view)

        show(alert!!)
    }

    open fun showAlertDialog(view: View) {
        val builder = AlertDialog.Builder(context)
        builder.setView(view)
        val dialog = builder.create()
        show(dialog)
    }

    open fun show(dialog: Dialog) {
        alert = dialog
        // Applying the stored flag here means a value set before the dialog existed still takes
        // effect.
        alert!!.setCancelable(cancelable)
        // Only a cancel, such as a back press, runs onCancelCallback; a dismiss through close does
        // not.
        alert?.setOnCancelListener(DialogInterface.OnCancelListener { onCancelCallback?.onComplete() })
        alert?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The dialog is displayed only when a default activity exists and is not finishing, and
        // any exception from show is swallowed.
        if (AppSettings.getDefaultActivity() != null) {
            if (!AppSettings.getDefaultActivity().isFinishing()) {
                try {
                    alert?.show()
                } catch (e: Exception) {
                    //ignored
                }
            }
        }
    }


    fun setCancelable(cancelable: Boolean) {
        this.cancelable = cancelable
        alert?.setCancelable(cancelable)
    }

    open fun close() {
        stopLoading()
        try {
            alert?.dismiss()
            timer?.cancel()
        } catch (e: Exception) {
            //ignored
        }
    }

    /**
     * A second call cancels the first countdown, so with 60 the dialog closes 60000 ms after the
     * latest call and a timeout warning is shown; onTick does nothing.
     */
    fun setTimeout(timeoutSeconds: Int) {
        timer?.cancel()
        this.timer = object : CountDownTimer(timeoutSeconds.toLong() * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() {
                close()
                GlobalNotifier.displayWarningMessage(Localization.capitalizedSentence(R.string.operation_timeout))
            }
        }

        timer!!.start()
    }

    /**
     * One progress dialog is reused across calls until stopLoading drops it, after which the next
     * call builds a new one.
     */
    fun showLoading() {
        if (progressDialog == null)
            progressDialog = SimpleProgressDialog()
        progressDialog!!.show()
    }

    fun stopLoading() {
        progressDialog?.close()
        progressDialog = null
    }
}
