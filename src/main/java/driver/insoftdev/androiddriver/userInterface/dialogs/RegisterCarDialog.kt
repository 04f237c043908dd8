/*
 * Collects a new car's template, type, model, color and registration number in a non-cancelable
 * dialog and registers the car for a driver through AccountManager. show builds and themes the
 * form and wires the picker fields and buttons. It then shows the dialog with a loading indicator
 * while car types and then templates are fetched in sequence. Those lists feed pickers that set
 * ids on registeringCar by index. Confirm validates every field, copies the typed values and
 * passes the server result to the completion. Decline and either failed fetch close the dialog and
 * report an error instead.
 */
package driver.insoftdev.androiddriver.userInterface.dialogs

import android.text.InputType

import driver.insoftdev.androiddriver.R
import driver.insoftdev.androiddriver.databinding.RegisterCarLayoutBinding
import driver.insoftdev.androiddriver.interfaces.RegisterCarCallback
import driver.insoftdev.androiddriver.managers.ColorManager
import driver.insoftdev.androiddriver.managers.GlobalNotifier
import driver.insoftdev.androiddriver.managers.Localization
import driver.insoftdev.androiddriver.managers.account.AccountManager
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings
import driver.insoftdev.androiddriver.model.Car
import driver.insoftdev.androiddriver.model.Driver
import driver.insoftdev.androiddriver.model.booking.CarType
import driver.insoftdev.androiddriver.model.documents.DocumentTemplate
import driver.insoftdev.androiddriver.serverQuery.base.SQError
import driver.insoftdev.androiddriver.userInterface.custom.TextInputView
import driver.insoftdev.androiddriver.userInterface.dialogs.simple.SimpleDialogContainer
import driver.insoftdev.androiddriver.userInterface.dialogs.simple.SimpleListDialog

import java.util.ArrayList

class RegisterCarDialog : SimpleDialogContainer() {

    lateinit var self: RegisterCarLayoutBinding

    /**
     * Receives (car, driverToCar, error), and on cancel or fetch failure the first two are null.
     */
    var completion: RegisterCarCallback? = null

    var availableCarTypes = ArrayList<CarType>()
    var availableCarTemplates = ArrayList<DocumentTemplate>()
    /**
     * Filled piecemeal: the pickers set id_type and id_car_template, and confirm sets the text
     * values and record_status.
     */
    var registeringCar = Car()

    fun show(completion: RegisterCarCallback?) {
        val driver = AccountManager.getInstance().driver_2
        show(driver, completion)
    }

    fun show(driver: Driver, completion: RegisterCarCallback?) {
        // An alert already on screen means this instance is showing, so a second call is ignored
        // and its completion never runs.
        if (alert != null) return

        this.completion = completion

        val layoutInflater= AppSettings.getDefaultActivity().layoutInflater
        self = RegisterCarLayoutBinding.inflate(layoutInflater)

        ColorManager.setSimpleViewColor(self.root, ColorManager.subviewsColor)
        self.titleLabel.setTextColor(ColorManager.textColor)
        self.declineTextView.setTextColor(ColorManager.labelsColor)
        ColorManager.setSimpleButtonColor(self.confirmTextView, ColorManager.controlsColor)

        self.titleLabel.text = Localization.capitalizeEachWord(R.string.add_car)
        self.confirmTextView.text = Localization.capitalizeEachWord(R.string.confirm)
        self.declineTextView.text = Localization.capitalizeEachWord(R.string.cancel)

        self.templateField.setHint(Localization.capitalizedSentence(R.string.car_template))
        self.modelField.setHint(Localization.capitalizedSentence(R.string.ui_car_model))
        self.colorField.setHint(Localization.capitalizedSentence(R.string.ui_car_color))
        self.typeField.setHint(Localization.capitalizedSentence(R.string.ui_car_type))
        self.regNumberField.setHint(Localization.capitalizedSentence(R.string.ui_registration_number))

        // The list order is the order in which focus moves between fields, both for
        // setupLinearInputs and for focusNext after a picker choice.
        val fields = listOf(self.templateField, self.typeField, self.modelField, self.colorField, self.regNumberField)
        fields.forEach { field ->
            field.editText.setSingleLine()
            // Typing clears the required-field error that confirm may have set.
            field.onEdit = {
                field.editText.error = null
            }
        }
        TextInputView.setupLinearInputs(fields)

        // With no input type the field opens no keyboard. Gaining focus opens a list of car types
        // instead, and the chosen index picks both the id stored on registeringCar and the name
        // shown.
        self.typeField.editText.inputType = InputType.TYPE_NULL
        self.typeField.editText.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                val typeNames = ArrayList<String>()
                // A type with no name is listed under the localized undefined label, so indexes
                // still line up with availableCarTypes.
                availableCarTypes.forEach { typeNames.add(it.type ?: Localization.capitalizedSentence(R.string.undefined)) }
                if (typeNames.size > 0) {
                    val simpleList = SimpleListDialog()
                    simpleList.show(Localization.capitalizeEachWord(R.string.car_type), null, typeNames) { value ->
                        registeringCar.id_type = availableCarTypes[value].id_type
                        self.typeField.editText.setText(availableCarTypes[value].type)
                        TextInputView.focusNext(self.typeField, fields)
                    }
                } else {
                    // The list is empty only until fetchCarTypes stores a non-empty result.
                    GlobalNotifier.displayFailUserMessage(Localization.capitalizedSentence(R.string.unexpected_error))
                }
            }
        }

        // Works like the type field, but picks from availableCarTemplates and sets
        // id_car_template.
        self.templateField.editText.inputType = InputType.TYPE_NULL
        self.templateField.editText.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                val templateNames = ArrayList<String>()
                availableCarTemplates.forEach { templateNames.add(it.name ?: Localization.capitalizedSentence(R.string.undefined)) }
                if (templateNames.size > 0) {
                    val simpleList = SimpleListDialog()
                    simpleList.show(Localization.capitalizeEachWord(R.string.car_template), null, templateNames) { value ->
                        registeringCar.id_car_template = availableCarTemplates[value].id_template
                        self.templateField.editText.setText(availableCarTemplates[value].name)
                        TextInputView.focusNext(self.templateField, fields)
                    }
                } else {
                    GlobalNotifier.displayFailUserMessage(Localization.capitalizedSentence(R.string.unexpected_error))
                }
            }
        }

        self.confirmTextView.setOnClickListener {
            var required = false
            // Every field is checked before returning, so all empty fields are flagged at once:
            // e.g. with model and color empty, both show the required error.
            fields.forEach {
                if (it.text == "") {
                    it.editText.error = Localization.capitalizedSentence(R.string.required)
                    required = true
                }
            }
            if (required) return@setOnClickListener

            registeringCar.reg_number = self.regNumberField.text
            registeringCar.color = self.colorField.text
            registeringCar.model = self.modelField.text
            registeringCar.record_status = "1"

            showLoading()
            // The callback stops the loading indicator and closes the dialog before forwarding the
            // server's car, driverToCar and error unchanged.
            AccountManager.getInstance().registerCar(registeringCar, driver) { car, driverToCar, error ->
                stopLoading()
                close()
                completion?.onComplete(car, driverToCar, error)
            }
        }

        self.declineTextView.setOnClickListener {
            close()
            completion?.onComplete(null, null, SQError.CanceledError)
        }

        setCancelable(false)
        this.showDialog(self.root)
        // Loading stays on until both fetches end, and on success the template callback is the one
        // that stops it.
        showLoading()

        AccountManager.getInstance().fetchCarTypes { carTypes, _ ->
            if (carTypes == null || carTypes.size == 0) {
                stopLoading()
                close()
                completion?.onComplete(null, null, Localization.capitalizedSentence(R.string.fetch_car_types_error))
                return@fetchCarTypes
            }
            availableCarTypes = carTypes

            AccountManager.getInstance().fetchCarTemplates { templates, _ ->
                stopLoading()
                if (templates == null || templates.size == 0) {
                    close()
                    completion?.onComplete(null, null, Localization.capitalizedSentence(R.string.get_templates_failed))
                    return@fetchCarTemplates
                }
                availableCarTemplates = templates as ArrayList<DocumentTemplate>
            }
        }
    }
}
