/*
 * Shows a location-services disclaimer dialog with an agreement switch and a continue button,
 * themed from ColorManager and worded from Localization. Callers use show(callback), which stores
 * the callback before showing, and onCreateView then builds the view from the binding. Every
 * switch change is written straight to AppSettings. When the dialog is dismissed, by the button or
 * otherwise, the callback receives the switch's final checked state.
 */
package driver.insoftdev.androiddriver.userInterface.dialogs

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import driver.insoftdev.androiddriver.R
import driver.insoftdev.androiddriver.databinding.LocationDisclaimerBinding
import driver.insoftdev.androiddriver.interfaces.BoolCallback
import driver.insoftdev.androiddriver.managers.ColorManager
import driver.insoftdev.androiddriver.managers.Localization
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings
import driver.insoftdev.androiddriver.userInterface.base.BaseDialogFragment

class LocationDisclaimerDialog : BaseDialogFragment() {

    lateinit var self: LocationDisclaimerBinding
    /**
     * Null when the dialog is shown through the inherited show() without a callback, and onDismiss
     * then reports nothing.
     */
    private var callback: BoolCallback? = null
    fun show(callback: BoolCallback) {
        this.callback = callback
        this.show()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        self = LocationDisclaimerBinding.inflate(inflater)

        self.root.setBackgroundColor(ColorManager.subviewsColor)
        self.title.setTextColor(ColorManager.labelsColor)
        self.message.setTextColor(ColorManager.textColor)

        self.continueButton.text = Localization.capitalizeEachWord(R.string.continue_word)
        ColorManager.setButtonColor(self.continueButton, ColorManager.controlsColor)

        self.icon.setIcon(R.string.fa_map_marked_alt_solid, 130, ColorManager.controlsColor, 2)

        self.agreeSwitch.setTextColor(ColorManager.controlsColor)
        self.agreeSwitch.highlightColor = ColorManager.controlsColor
        self.agreeSwitch.text = Localization.capitalizedSentence(R.string.understand_and_agree)

        self.message.text = "${Localization.capitalizedSentence(R.string.location_permission_request_message_one)}\n\n${Localization.capitalizedSentence(R.string.location_permission_request_message_two)}"

        self.title.text = Localization.capitalizeEachWord(R.string.location_services_disclaimer)

        // The setting is updated on each toggle, so it matches the switch even if the dialog is
        // dismissed without pressing continue.
        self.agreeSwitch.setOnCheckedChangeListener { _, isChecked -> AppSettings.locationDisclaimerUpdated(isChecked)}
        self.continueButton.setOnClickListener { dismiss() }

        return self.root
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        // Reads the binding, so this relies on onCreateView having run before dismissal.
        callback?.onComplete(self.agreeSwitch.isChecked)
    }
}
