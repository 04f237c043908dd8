/*
 * Shows a registration form for a new driver and their car, fills a Driver and a Car from typed
 * text and from pickers, checks the form and sends both to AccountManager. onCreate loads car
 * types, driver templates and car templates one after another, and the pickers can offer them only
 * after that. A failure at any step of that chain ends the dialog through finish. onCreateView
 * builds the form, where the fields list sets both the focus order and which inputs are required;
 * the contract picker can add the contractor field to that list or remove it. register sends the
 * account first and then the car with the returned driver, while finish and dismiss share the
 * completion callback and clear it after its first use, so the caller hears back once.
 */
package driver.insoftdev.androiddriver.userInterface.dialogs

import android.graphics.Color
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import driver.insoftdev.androiddriver.R
import driver.insoftdev.androiddriver.Utilities
import driver.insoftdev.androiddriver.databinding.RegisterDriverLayoutBinding
import driver.insoftdev.androiddriver.interfaces.RegisterAccountCallback
import driver.insoftdev.androiddriver.managers.ColorManager
import driver.insoftdev.androiddriver.managers.GlobalNotifier
import driver.insoftdev.androiddriver.managers.Localization
import driver.insoftdev.androiddriver.managers.account.AccountManager
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings
import driver.insoftdev.androiddriver.model.Car
import driver.insoftdev.androiddriver.model.Contractor
import driver.insoftdev.androiddriver.model.Driver
import driver.insoftdev.androiddriver.model.booking.CarType
import driver.insoftdev.androiddriver.model.documents.DocumentTemplate
import driver.insoftdev.androiddriver.serverQuery.SQGetContractors
import driver.insoftdev.androiddriver.serverQuery.base.SQError
import driver.insoftdev.androiddriver.userInterface.base.BaseDialogFragment
import driver.insoftdev.androiddriver.userInterface.custom.TextInputView
import driver.insoftdev.androiddriver.userInterface.dialogs.simple.SimpleCalendar
import driver.insoftdev.androiddriver.userInterface.dialogs.simple.SimpleListDialog
import driver.insoftdev.androiddriver.userInterface.dialogs.simple.SimpleMessageDialog

import java.util.ArrayList
import java.util.Locale

class RegisterAccountDialog: BaseDialogFragment() {
    /**
     * Ordered inputs: TextInputView.focusNext walks this order, and register treats every entry
     * except the retype field as required, so adding or removing a view here changes both
     * navigation and validation.
     */
    var fields: ArrayList<TextInputView> = arrayListOf()
    lateinit var self: RegisterDriverLayoutBinding
    /**
     * Caller's result hook; finish and dismiss set it to null after calling it, so only the first
     * of them reports a result.
     */
    var completion: RegisterAccountCallback? = null
    /**
     * Gathers the picker choices as they are made (contract type, contractor, birth date, account
     * template), and register adds the typed text just before sending.
     */
    var registeringDriver: Driver = Driver()
    /**
     * Cached after the first successful contractor query, so choosing partner again does not query
     * again unless the cached list is empty.
     */
    var contractors: ArrayList<Contractor>? = null
    /**
     * Stays null until onCreate's chain loads it; while it is null, the matching picker shows the
     * unexpected error message instead of a list.
     */
    var availableCarTypes: ArrayList<CarType>? = null
    var availableAccountTemplates: ArrayList<DocumentTemplate>? = null
    var availableCarTemplates: ArrayList<DocumentTemplate>? = null
    /**
     * Gets its type and template ids from pickers, and its model, colour and registration number
     * only after the account is registered.
     */
    var registeringCar: Car = Car()

    /**
     * Builds and styles the form, records the inputs in focus order and wires each picker field to
     * open its chooser when it gains focus.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Inflated with the layout inflater of AppSettings' default activity and without the
        // container, so the passed inflater and parent are unused here.
        self = RegisterDriverLayoutBinding.inflate(AppSettings.getDefaultActivity().layoutInflater)
        self.root.setBackgroundColor(ColorManager.subviewsColor)
        // The back chevron goes through dismiss, which reports CanceledError to the callback.
        self.topBar.setLeftIcon(R.string.fa_chevron_left_solid) { dismiss() }
        self.topBar.setTitle(Localization.getString(R.string.register).uppercase(Locale.getDefault()))
        self.registerButton.setOnClickListener { register() }

        ColorManager.setSimpleViewColor(self.accountContainer, Color.TRANSPARENT, ColorManager.textColor, 1 , 3)
        ColorManager.setSimpleViewColor(self.carContainer, Color.TRANSPARENT, ColorManager.textColor, 1 , 3)
        ColorManager.setSimpleViewColor(self.securityContainer, Color.TRANSPARENT, ColorManager.textColor, 1 , 3)
        self.accountLabel.setTextColor(ColorManager.textColor)
        self.carLabel.setTextColor(ColorManager.textColor)
        self.securityLabel.setTextColor(ColorManager.textColor)
        ColorManager.setSimpleViewColor(self.registerButton, ColorManager.controlsColor)
        self.accountLabel.text  = Localization.capitalizedSentence(R.string.account)
        self.carLabel.text      = Localization.capitalizedSentence(R.string.car)
        self.securityLabel.text = Localization.capitalizedSentence(R.string.security)
        self.registerButton.text = Localization.capitalizeEachWord(R.string.register_account)
        self.firstNameFiend.hint = Localization.capitalizeEachWord(R.string.ui_first_name)
        self.lastNameField.hint = Localization.capitalizeEachWord(R.string.ui_last_name)
        self.phoneNumberField.hint = Localization.capitalizeEachWord(R.string.ui_phone)
        self.emailField.hint = Localization.capitalizeEachWord(R.string.ui_email)
        self.addressField.hint = Localization.capitalizeEachWord(R.string.ui_full_address)
        self.postCodeField.hint = Localization.capitalizeEachWord(R.string.ui_post_code)
        self.birthDateField.hint = Localization.capitalizeEachWord(R.string.ui_birth_date)
        self.nationalityField.hint = Localization.capitalizeEachWord(R.string.ui_nationality)
        self.contractField.hint = Localization.capitalizeEachWord(R.string.ui_contract_type)
        self.contractorField.hint = Localization.capitalizeEachWord(R.string.contractor)
        self.accountTypeField.hint = Localization.capitalizeEachWord(R.string.account_type)
        self.carModelField.hint = Localization.capitalizeEachWord(R.string.ui_car_model)
        self.carTemplateField.hint = Localization.capitalizeEachWord(R.string.car_template)
        self.carColorField.hint = Localization.capitalizeEachWord(R.string.ui_car_color)
        self.carTypeField.hint = Localization.capitalizeEachWord(R.string.ui_car_type)
        self.carRegNumberField.hint = Localization.capitalizeEachWord(R.string.ui_registration_number)
        self.passwordField.hint = Localization.capitalizeEachWord(R.string.ui_password)
        self.retypePasswordField.hint = Localization.capitalizeEachWord(R.string.ui_retype_password)

        // The order here is the focus order; contractorField sits right after contractField, which
        // is the same slot the partner branch later reinserts it into.
        fields.add(self.firstNameFiend)
        fields.add(self.lastNameField)
        fields.add(self.phoneNumberField)
        fields.add(self.emailField)
        fields.add(self.addressField)
        fields.add(self.postCodeField)
        fields.add(self.birthDateField)
        fields.add(self.nationalityField)
        fields.add(self.contractField)
        fields.add(self.contractorField)
        fields.add(self.accountTypeField)
        fields.add(self.carTemplateField)
        fields.add(self.carTypeField)
        fields.add(self.carModelField)
        fields.add(self.carColorField)
        fields.add(self.carRegNumberField)
        fields.add(self.passwordField)
        fields.add(self.retypePasswordField)

        for (view in fields) {
            // Password fields keep maxLines of one rather than setSingleLine; their password input
            // type is set after the loop.
            if (view == self.passwordField || view == self.retypePasswordField)
                view.editText.maxLines = 1
            else
                view.editText.setSingleLine()
            // Typing in any field clears the error mark that register may have put on it.
            view.onEdit = {
                view.editText.error = null
            }
        }
        TextInputView.setupLinearInputs(fields)

        self.passwordField.editText.inputType = (InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT)
        self.retypePasswordField.editText.inputType = (InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT)

        //CONTRACT TYPE
        self.contractField.editText.inputType = (InputType.TYPE_NULL)
        // With TYPE_NULL the field takes no typed text; gaining focus opens a list picker instead,
        // and the chosen index maps the shown label to the stored value.
        self.contractField.editText.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                val typesDisplayed: ArrayList<String> = arrayListOf()
                typesDisplayed.add(Localization.capitalizeEachWord(R.string.partner))
                typesDisplayed.add(Localization.capitalizeEachWord(R.string.part_time))
                typesDisplayed.add(Localization.capitalizeEachWord(R.string.full_time))

                // Server values are kept in the same order as the shown labels so one index picks
                // both; for example, index 1 shows the part time label and stores part_time.
                val originals: ArrayList<String> = arrayListOf()
                originals.add("partner")
                originals.add("part_time")
                originals.add("full_time")

                GlobalNotifier.displayListPicker(Localization.capitalizeEachWord(R.string.contract_type), typesDisplayed) { index ->
                    registeringDriver.contract_type = originals[index]
                    self.contractField.editText.setText(typesDisplayed[index])

                    // Only partner contracts need a contractor: the field is shown and put back
                    // right after contractField, so with contractField at index 8 of the initial
                    // list it goes in at 9.
                    if (registeringDriver.contract_type == "partner") {
                        // Contractors are fetched when none are cached, and an empty cache also
                        // triggers a fetch.
                        if ((contractors == null) || (contractors?.size == 0)) {
                            showLoadingAnimation()
                            SQGetContractors().apply {
                                getContractors {
                                    stopLoadingAnimation()
                                    // Inside apply, contractors and errorString are the query's
                                    // own properties, which is why the qualified this is needed to
                                    // store the list in the dialog.
                                    if ((errorString == SQError.NoErr) && (contractors.size > 0)) {
                                        this@RegisterAccountDialog.contractors = contractors
                                        if (!fields.contains(self.contractorField)) fields.add(fields.indexOf(self.contractField) + 1, self.contractorField)
                                        self.contractorField.visibility = View.VISIBLE
                                        TextInputView.focusNext(self.contractField, fields)
                                    } else {
                                        // A failed or empty lookup undoes the partner choice, so
                                        // the form is not left with a partner contract and no
                                        // contractor to choose from.
                                        registeringDriver.contract_type = null
                                        self.contractField.editText.setText("")
                                        self.contractField.clearFocus()
                                        // A query error is shown as received; a successful but
                                        // empty result gets the no contractors message.
                                        if (errorString != SQError.NoErr)
                                            GlobalNotifier.displayFailUserMessage(errorString)
                                        else
                                            GlobalNotifier.displayFailUserMessage(Localization.capitalizedSentence(R.string.no_contractors_defined))
                                    }
                                }
                            }
                        } else {
                            if (!fields.contains(self.contractorField)) fields.add(fields.indexOf(self.contractField) + 1, self.contractorField)
                            self.contractorField.visibility = View.VISIBLE
                            TextInputView.focusNext(self.contractField, fields)
                        }
                    } else {
                        // Other contract types drop any earlier contractor choice and take the
                        // field out of fields, so register no longer requires it while it is
                        // hidden.
                        registeringDriver.id_contractor = null
                        self.contractorField.editText.setText("")
                        if (fields.contains(self.contractorField)) fields.remove(self.contractorField)
                        self.contractorField.visibility = View.GONE
                        TextInputView.focusNext(self.contractField, fields)
                    }
                }
            }
        }

        //CONTRACTOR ID
        self.contractorField.visibility = View.GONE
        // Hidden at start but still in fields; it leaves the list only when a non-partner contract
        // is picked.
        self.contractorField.editText.inputType = (InputType.TYPE_NULL)
        self.contractorField.editText.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                val names: ArrayList<String> = arrayListOf()
                // Depends on contractors having been cached by the partner branch; if they were
                // not, the error message is shown instead.
                contractors?.let { list ->
                    for (q in list) {
                        names.add(q.name ?: Localization.capitalizedSentence(R.string.undefined))
                    }
                    SimpleListDialog().show(Localization.capitalizeEachWord(R.string.contractor), null, names) { index ->
                        registeringDriver.id_contractor = list[index].id_contractor
                        self.contractorField.editText.setText(list[index].name)
                        TextInputView.focusNext(self.contractorField, fields)
                    }
                }
                    ?: GlobalNotifier.displayFailUserMessage(Localization.capitalizedSentence(R.string.unexpected_error))
            }
        }

        //BIRTHDATE
        self.birthDateField.editText.inputType = (InputType.TYPE_NULL)
        self.birthDateField.editText.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                // Cancelling, or a null date, leaves both the stored value and the shown value
                // unchanged.
                SimpleCalendar().showDatePicker { date, cancelled ->
                    if (!cancelled && date != null) {
                        // The driver gets the server date format, while the field shows the
                        // display format of the same date.
                        registeringDriver.date_of_birth = Utilities.getServerDateStringFromDate(date)
                        self.birthDateField.editText.setText(Utilities.getNiceDateStringFromDate(date))
                        TextInputView.focusNext(self.birthDateField, fields)
                    }
                }
            }
        }

        // The car type choice stores only id_type on the car; register's required check looks at
        // the name shown in the field.
        self.carTypeField.editText.inputType = (InputType.TYPE_NULL)
        self.carTypeField.editText.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                val names: ArrayList<String> = arrayListOf()
                availableCarTypes?.let { list ->
                    for (q in list) {
                        names.add(q.type ?: Localization.capitalizedSentence(R.string.undefined))
                    }
                    SimpleListDialog().show(Localization.capitalizeEachWord(R.string.car_type), null, names) { index ->
                        registeringCar.id_type = list[index].id_type
                        self.carTypeField.editText.setText(list[index].type)
                        TextInputView.focusNext(self.carTypeField, fields)
                    }
                }
                    ?: GlobalNotifier.displayFailUserMessage(Localization.capitalizedSentence(R.string.unexpected_error))
            }
        }

        // The account type picker stores the chosen driver template's id_template as the driver's
        // id_driver_template.
        self.accountTypeField.editText.inputType = (InputType.TYPE_NULL)
        self.accountTypeField.editText.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                val names: ArrayList<String> = arrayListOf()
                availableAccountTemplates?.let { list ->
                    for (q in list) {
                        names.add(q.name ?: Localization.capitalizedSentence(R.string.undefined))
                    }
                    SimpleListDialog().show(Localization.capitalizeEachWord(R.string.account_type), null, names) { index ->
                        registeringDriver.id_driver_template = list[index].id_template
                        self.accountTypeField.editText.setText(list[index].name)
                        TextInputView.focusNext(self.accountTypeField, fields)
                    }
                }
                    ?: GlobalNotifier.displayFailUserMessage(Localization.capitalizedSentence(R.string.unexpected_error))
            }
        }

        // The car template list is the last one loaded in onCreate, so this picker works only
        // after the whole chain has finished.
        self.carTemplateField.editText.inputType = (InputType.TYPE_NULL)
        self.carTemplateField.editText.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                val names: ArrayList<String> = arrayListOf()
                availableCarTemplates?.let { list ->
                    for (q in list) {
                        names.add(q.name ?: Localization.capitalizedSentence(R.string.undefined))
                    }
                    SimpleListDialog().show(Localization.capitalizeEachWord(R.string.car_template), null, names) { index ->
                        registeringCar.id_car_template = list[index].id_template
                        self.carTemplateField.editText.setText(list[index].name)
                        TextInputView.focusNext(self.carTemplateField, fields)
                    }
                }
                    ?: GlobalNotifier.displayFailUserMessage(Localization.capitalizedSentence(R.string.unexpected_error))
            }
        }

        return self.root
    }

    /**
     * Loads car types, then driver templates, then car templates, each request started from the
     * previous one's callback. Any error or empty result calls finish, which reports the message
     * and closes the dialog. The load is skipped when availableCarTypes was set before onCreate.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (availableCarTypes == null) {
            showLoadingAnimation()
            AccountManager.getInstance().fetchCarTypes { carTypes, errorString ->
                stopLoadingAnimation()
                // An empty car type list is treated as a failure, the same as a null one.
                if ((carTypes != null) && (carTypes.size != 0)) {
                    availableCarTypes = carTypes
                    AccountManager.getInstance().fetchDriverTemplates { accountTemplates, error ->
                        if (error != SQError.NoErr) finish(null, error)
                        else if (accountTemplates.size == 0)
                            finish(null, Localization.capitalizedSentence(R.string.get_templates_failed))
                        else {
                            // Car templates are fetched only after the driver templates are
                            // stored.
                            this.availableAccountTemplates = accountTemplates as ArrayList<DocumentTemplate>
                            AccountManager.getInstance().fetchCarTemplates { carTemplates, err ->
                                if (err != SQError.NoErr) finish(null, err)
                                else if (carTemplates.size == 0)
                                    finish(null, Localization.capitalizedSentence(R.string.get_templates_failed))
                                else {
                                    stopLoadingAnimation()
                                    this.availableCarTemplates = carTemplates as ArrayList<DocumentTemplate>
                                }
                            }
                        }
                    }
                } else {
                    finish(null, Localization.capitalizedSentence(R.string.fetch_car_types_error))
                }
            }
        }
    }

    /**
     * Copies the typed values into registeringDriver and marks every empty required field. It then
     * checks the password and email, and only when nothing failed does it send the account and
     * then the car.
     */
    private fun register() {
        registeringDriver.status = AppSettings.getInstance().CSRegisterStatus
        registeringDriver.first_name = self.firstNameFiend.text
        registeringDriver.last_name = self.lastNameField.text
        registeringDriver.email = self.emailField.text
        registeringDriver.mobile_number = self.phoneNumberField.text
        registeringDriver.full_address = self.addressField.text
        registeringDriver.postcode = self.postCodeField.text
        registeringDriver.nationality = self.nationalityField.text
        registeringDriver.password = self.passwordField.text

        // Despite its name, empty becomes true for any validation failure, not only blank fields.
        var empty = false
        for (v in fields) {
            // The retype field is never required; it is compared only when it has been filled in.
            if (v != self.retypePasswordField)
                if (v.text == "") {
                    v.editText.error = Localization.capitalizedSentence(R.string.required)
                    empty = true
                }
        }
        // Password and email checks run only when no field is blank, and they stop at the first
        // failure; for example, a five-character password gets the length error and the email is
        // not checked.
        if (!empty) {
            if (self.passwordField.text.length < 6) {
                // Length and space errors are shown on the retype field, not on the password
                // field.
                self.retypePasswordField.editText.error = Localization.capitalizedSentence(R.string.password_lenght_error)
                empty = true
            } else if (self.passwordField.text.contains(" ")) {
                self.retypePasswordField.editText.error = Localization.capitalizedSentence(R.string.password_white_space_error)
                empty = true
            } else if ((self.retypePasswordField.text != "") && (self.retypePasswordField.text != self.passwordField.text)) {
                self.retypePasswordField.editText.error = Localization.capitalizedSentence(R.string.passwords_dont_match)
                empty = true
            } else {
                if (!Utilities.validateEmail(self.emailField.text)) {
                    self.emailField.editText.error = Localization.capitalizedSentence(R.string.email_invalid)
                    empty = true
                }
            }
        }

        if (!empty) {
            showLoadingAnimation()
            // The car is registered only after the account succeeds, using the driver returned by
            // the account call.
            AccountManager.getInstance().registerAccount(registeringDriver) { driver, err ->
                if (err == SQError.NoErr) {
                    registeringCar.record_status = "1" //hardcoded
                    // Car text fields are read now, while the type and template ids were set
                    // earlier by the pickers.
                    registeringCar.model = self.carModelField.text
                    registeringCar.color = self.carColorField.text
                    registeringCar.reg_number = self.carRegNumberField.text
                    // Whatever the car step returns, a non-cancelable message is shown, and
                    // closing it passes the driver and the car step's error to finish; the loading
                    // animation keeps running until finish.
                    AccountManager.getInstance().registerCar(registeringCar, driver) { car, driverToCar, errr ->
                        val dialog = SimpleMessageDialog()
                        dialog.isCancelable = false
                        dialog.show(Localization.capitalizeEachWord(R.string.account_registered), Localization.capitalizedSentence(R.string.you_will_be_logged_to_complete_papers))
                        { _ -> finish(driver, errr) }
                    }
                } else {
                    // On account failure the dialog stays open with the form as filled, so the
                    // user can correct it and send again.
                    stopLoadingAnimation()
                    GlobalNotifier.displayFailUserMessage(err)
                }
            }
        }
    }

    /**
     * Reports the result, clears completion and dismisses; because completion is null by then, the
     * cancel report in dismiss does nothing.
     */
    private fun finish(d: Driver?, err: String) {
        stopLoadingAnimation()
        completion?.onComplete(d, err)
        completion = null
        dismiss()
    }

    /**
     * Called by the back chevron and by finish; it reports CanceledError only when finish has not
     * already used the callback.
     */
    override fun dismiss() {
        super.dismiss()
        stopLoadingAnimation()
        completion?.onComplete(null, SQError.CanceledError)
        completion = null
    }
}
