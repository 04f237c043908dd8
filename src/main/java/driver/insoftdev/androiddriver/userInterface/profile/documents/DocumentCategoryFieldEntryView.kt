/*
 * Displays and edits one document template field: a description label sits beside either a
 * read-only value label or an edit text, and the user's change is collected in updatedValue and,
 * for files, updatedDescription. update() fills the row from the field's first stored value and
 * picks the widgets by data_type. FILE uses a clickable label that picks or views a file, DATE
 * uses a non-focusable edit text that opens a calendar, and other types use free text tracked by a
 * shared TextWatcher. enableEditing() re-runs update() with the stored field, so update() must be
 * called at least once first. Callers read updatedValue and updatedDescription afterwards, and the
 * type of updatedValue depends on the field kind.
 */
package driver.insoftdev.androiddriver.userInterface.profile.documents

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import driver.insoftdev.androiddriver.R
import driver.insoftdev.androiddriver.Utilities
import driver.insoftdev.androiddriver.databinding.DocumentCategoryFieldEntryViewBinding
import driver.insoftdev.androiddriver.managers.ColorManager
import driver.insoftdev.androiddriver.managers.FilePicker
import driver.insoftdev.androiddriver.managers.GlobalNotifier
import driver.insoftdev.androiddriver.managers.Localization
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings
import driver.insoftdev.androiddriver.model.documents.DocumentTemplateField
import driver.insoftdev.androiddriver.model.documents.DocumentTemplateFieldValue
import driver.insoftdev.androiddriver.serverQuery.base.SQError
import driver.insoftdev.androiddriver.userInterface.dialogs.simple.SimpleCalendar
import driver.insoftdev.androiddriver.userInterface.dialogs.simple.SimpleMultiInputDialog
import driver.insoftdev.androiddriver.userInterface.legacy.other.DocumentDialogFragment
import java.util.Date

class DocumentCategoryFieldEntryView : LinearLayout {

    /**
     * View binding for the inflated layout; every constructor reaches initUI, which assigns it, so
     * it is set before update() can run.
     */
    lateinit var self: DocumentCategoryFieldEntryViewBinding
    var textWatcher: TextWatcher? = null
    var currentFieldValue: DocumentTemplateFieldValue? = null
    var currentField: DocumentTemplateField? = null
    /**
     * Pending edit: a non-empty String from the text watcher, a Date from the calendar, or the
     * picked file; null means nothing changed since the last update().
     */
    var updatedValue: Any? = null
    /**
     * Set only when a file is picked and its description dialog is confirmed with OK; update()
     * does not reset it.
     */
    var updatedDescription: String? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        initUI()
    }

    private fun initUI() {

        // Inflates through the default activity's inflater and attaches the layout directly to
        // this view (the true argument).
        val binding = DocumentCategoryFieldEntryViewBinding.inflate(AppSettings.getDefaultActivity().layoutInflater,this,true)
        self = binding

        self.descriptionLabel.setTextColor(ColorManager.textColor)
        self.separatorLabel.setTextColor(ColorManager.textColor)
        self.valueEditText.setTextColor(ColorManager.failColor)
        self.valueLabel.setTextColor(ColorManager.textColor)

        setBackgroundColor(Color.TRANSPARENT)
        self.valueEditText.setPadding(0, 0, 0, Utilities.getDPFromPixels(10))

        textWatcher = object : TextWatcher {

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {


            }

            // Empty text is stored as null, so clearing the field reads the same as no change:
            // typing "abc" gives updatedValue "abc", and deleting it all gives null.
            override fun afterTextChanged(s: Editable) {

                val value = s.toString()

                if (value != "") {
                    updatedValue = value
                } else {
                    updatedValue = null
                }
            }
        }

        self.separatorLabel.text = ":"
    }

    fun update(templateField: DocumentTemplateField, editable: Boolean) {

        currentField = templateField

        // Every refresh discards any pending edit, including the refresh that enableEditing()
        // triggers when toggling the mode.
        updatedValue = null

        val newline = "%s".format("*")

        // Required fields are marked with a leading asterisk
        if (templateField.is_required != null && templateField.is_required == 1) {

            self.descriptionLabel.text = "$newline${templateField.label.capitalize()}"

        } else {
            self.descriptionLabel.text = templateField.label.capitalize()
        }

        self.valueLabel.setTextColor(ColorManager.textColor)

        // Only the first stored value is used. For FILE the shown text is the localized "view"
        // word rather than the stored value, and for DATE the stored date-only string is
        // reformatted for display.
        val value: String? = if (templateField.field_values.size > 0) {

            currentFieldValue = templateField.field_values[0]

            if (templateField.data_type == "FILE") {

                self.valueLabel.setTextColor(ColorManager.controlsColor)

                Localization.capitalizeEachWord(R.string.view)

            } else if (templateField.data_type == "DATE") {

                Utilities.getNiceDateStringFromDate(Utilities.getDateFromOnlyDateString(currentFieldValue?.value))
            } else {
                currentFieldValue?.value
            }
        } else {
            null
        }

        // A null or empty result falls back to the localized "not defined" text.
        if (value?.isNotEmpty() == true) {
            self.valueLabel.text = value
        } else {
            self.valueLabel.text = Localization.capitalizedSentence(R.string.not_defined)
        }

        // The watcher is detached before setText so this programmatic text does not land in
        // updatedValue, which was just reset to null.
        self.valueEditText.removeTextChangedListener(textWatcher)
        self.valueEditText.setText(value)

        // FILE rows always show the label and never the edit text, whether or not editing is on.
        if (templateField.data_type == "FILE") {

            self.valueEditText.visibility = View.GONE
            self.valueLabel.visibility = View.VISIBLE

            // In editing mode the label acts as a button, reading "select file" when there is no
            // stored value and "replace" when there is.
            if (editable) {

                self.valueLabel.setTextColor(ColorManager.failColor)

                if (currentFieldValue == null) {
                    self.valueLabel.text = Localization.capitalizeEachWord(R.string.select_file)
                } else {
                    self.valueLabel.text = Localization.capitalizeEachWord(R.string.replace)
                }

                self.valueLabel.setOnClickListener { selectFile() }

            } else {

                self.valueLabel.setTextColor(ColorManager.controlsColor)

                // Read-only with nothing stored: the label is greyed and not clickable.
                if (currentFieldValue == null) {
                    self.valueLabel.setTextColor(ColorManager.labelsColor)
                    self.valueLabel.text = Localization.capitalizeEachWord(R.string.not_defined)
                    self.valueLabel.setOnClickListener(null)
                } else {
                    self.valueLabel.text = Localization.capitalizeEachWord(R.string.view)
                    self.valueLabel.setOnClickListener {
                        viewDocument(currentFieldValue!!)
                    }
                }
            }
        } else {
            // Clears any file click handler left from an earlier FILE render of this same row.
            self.valueLabel.setOnClickListener(null)

            if (editable) {
                self.valueEditText.visibility = View.VISIBLE
                self.valueLabel.visibility = View.GONE
            } else {
                self.valueEditText.visibility = View.GONE
                self.valueLabel.visibility = View.VISIBLE
            }

            if (templateField.data_type == "DATE") {

                // Non-focusable so a tap opens the calendar instead of the keyboard; the chosen
                // date is kept as a Date in updatedValue rather than as text.
                self.valueEditText.isFocusable = false
                self.valueEditText.setOnClickListener {

                    val calendar = SimpleCalendar()

                    // When check_expiration equals 1, dates before today cannot be picked.
                    if (templateField.check_expiration == 1){
                        calendar.minimumDate = Date()
                    }

                    calendar.showDatePicker { date, cancelled ->

                        if (!cancelled && date != null) {
                            updatedValue = date
                            self.valueEditText.setText(Utilities.getNiceDateStringFromDate(date))
                        }
                    }
                }

                // Keeps the watcher off so the formatted date written by the calendar callback
                // does not replace the Date in updatedValue with a String.
                self.valueEditText.removeTextChangedListener(textWatcher)

            } else {

                self.valueEditText.isFocusable = true
                self.valueEditText.setOnClickListener(null)
                // Re-attached on every text render; the removal earlier in update() keeps it from
                // being added twice.
                self.valueEditText.addTextChangedListener(textWatcher)
            }
        }
    }

    fun enableEditing(editable: Boolean) {

        if (currentField != null) {
            update(currentField!!, editable)
        }

    }

    private fun selectFile() {

        // A canceled pick is ignored silently; any other error is shown to the user.
        FilePicker.pickStandardUploadFile({ file, error ->

            if (error != SQError.NoErr && error != SQError.CanceledError) {

                GlobalNotifier.displayFailUserMessage(error)

            } else {

                if (error == SQError.NoErr) {

                    val descriptionDialog = SimpleMultiInputDialog(
                        Localization.capitalizedSentence(R.string.description),
                        null,
                        listOf(
                            Localization.capitalizedSentence(R.string.ok),
                            Localization.capitalizedSentence(R.string.cancel)
                        ),
                        listOf(Localization.capitalizedSentence(R.string.description))
                    )

                    // Non-cancelable, so the user must press OK or Cancel to close it.
                    descriptionDialog.isCancelable = false

                    descriptionDialog.show { index, textFields ->

                        if (index == 0) {

                            updatedValue = file
                            updatedDescription = textFields[0]

                            self.valueLabel.text = file.name
                        }
                    }
                }
            }
        })
    }

    private fun viewDocument(value: DocumentTemplateFieldValue) {
        // Opens the stored value as a URL in a document dialog.
        DocumentDialogFragment().showWithURL(value.value)
    }
}
