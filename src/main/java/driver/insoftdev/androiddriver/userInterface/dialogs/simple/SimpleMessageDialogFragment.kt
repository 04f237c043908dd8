/*
 * Shows a message dialog with up to two buttons and reports the user's choice through a
 * BoolCallback. show stores the texts and the callback in fields and then displays the fragment,
 * and onCreateView later reads those fields, so they must be set before the view is created. A
 * null title or message hides that label, a null confirm text falls back to the localized OK
 * string, and a null decline text hides the second button.
 */
package driver.insoftdev.androiddriver.userInterface.dialogs.simple

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import driver.insoftdev.androiddriver.R
import driver.insoftdev.androiddriver.databinding.SimpleMessageDialogFragmentBinding
import driver.insoftdev.androiddriver.interfaces.BoolCallback
import driver.insoftdev.androiddriver.managers.ColorManager
import driver.insoftdev.androiddriver.managers.Localization
import driver.insoftdev.androiddriver.userInterface.base.BaseDialogFragment

class SimpleMessageDialogFragment: BaseDialogFragment() {
    lateinit var self: SimpleMessageDialogFragmentBinding
    var messageString: String? = null
    var titleString: String? = null
    var confirmButtonString: String? = null
    var declineButtonString: String? = null
    var callback: BoolCallback? = null

    /**
     * Assigns every field before calling the parameterless show, because the view built in
     * onCreateView reads them.
     */
    fun show(title: String?, message: String?, confirmButton:String?, declineButton: String?, callback: BoolCallback?){
        this.titleString = title
        this.messageString = message
        this.confirmButtonString = confirmButton
        this.declineButtonString = declineButton
        this.callback = callback
        show()
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        self = SimpleMessageDialogFragmentBinding.inflate(inflater)
        self.root.setBackgroundColor(ColorManager.subviewsColor)

        self.title.setTextColor(ColorManager.textColor)
        self.message.setTextColor(ColorManager.labelsColor)
        ColorManager.setButtonColor(self.button1, ColorManager.controlsColor)
        ColorManager.setButtonColor(self.button2, ColorManager.failColor)

        if (titleString==null)
            self.title.visibility = View.GONE
        else
            self.title.text = titleString

        if (messageString==null)
            self.message.visibility = View.GONE
        else  self.message.text = messageString

        if (confirmButtonString==null)
            self.button1.text = Localization.capitalizedSentence(R.string.ok)
        else self.button1.text = confirmButtonString

        if (declineButtonString==null)
            self.button2.visibility = View.GONE
        else self.button2.text = declineButtonString

        // Confirm reports true and decline reports false; both dismiss after the callback, and
        // with a null callback they only dismiss.
        self.button1.setOnClickListener {
            callback?.onComplete(true)
            dismiss()
        }
        self.button2.setOnClickListener {
            callback?.onComplete(false)
            dismiss()
        }

        return self.root
    }
}
