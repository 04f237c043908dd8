/*
 * Builds a vertical stack with one DocumentCategoryFieldView per field category and wires each
 * category's edit, save and cancel labels. Edit enables editing at once, or first shows a warning
 * dialog when the category has required fields and automatic document approval is off. Save turns
 * every field view holding a pending value into an update set and passes the sets to saveChanges,
 * which the owner must assign beforehand. Cancel and a save with no changes both just leave
 * editing mode. The view keeps no list of its categories, so each call to update appends more
 * category views.
 */
package driver.insoftdev.androiddriver.userInterface.profile.documents

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.LinearLayout
import driver.insoftdev.androiddriver.R
import driver.insoftdev.androiddriver.Utilities
import driver.insoftdev.androiddriver.managers.Localization.capitalizedSentence
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings
import driver.insoftdev.androiddriver.model.documents.DocumentTemplateField
import driver.insoftdev.androiddriver.model.documents.DocumentTemplateFieldCategory
import driver.insoftdev.androiddriver.model.documents.DocumentTemplateFieldUpdateSet
import driver.insoftdev.androiddriver.model.documents.DocumentTemplateFieldValue
import driver.insoftdev.androiddriver.userInterface.dialogs.simple.SimpleMessageDialog
import java.io.File
import java.util.Date

class DocumentTemplatesValuesView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : LinearLayout(context, attrs, defStyle) {
    /**
     * Receives the collected update sets together with the category and its view. While this is
     * null, a save with changes does nothing, and this view does not end editing mode on that
     * path.
     */
    var saveChanges: ((updateSet: ArrayList<DocumentTemplateFieldUpdateSet>,
                        category: DocumentTemplateFieldCategory, categoryView: DocumentCategoryFieldView,
                    ) -> Unit) ?= null

    init {
        initUI()
    }

    private fun initUI() {
        orientation = VERTICAL
        setBackgroundColor(Color.TRANSPARENT)
    }

    /**
     * Categories are added in list order below any existing children, and an empty list adds
     * nothing.
     */
    fun update(fields: ArrayList<DocumentTemplateFieldCategory>) {
        fields.forEach {
            insertCategory(it)
        }
    }

    private fun insertCategory(category: DocumentTemplateFieldCategory) {
        val categoryView = DocumentCategoryFieldView(AppSettings.getDefaultContext())
        categoryView.update(category)

        categoryView.self.editLabel.setOnClickListener {
            // A field counts as required only when is_required equals 1. Any other value is
            // treated as optional.
            val requiredFields = arrayListOf<DocumentTemplateField>()
            category.fields.forEach {
                if (it.is_required == 1) {
                    requiredFields.add(it)
                }
            }

            // The warning is skipped when no field is required or when the
            // CSAutomaticallyApproveDocuments setting is on.
            if (requiredFields.size > 0 && !AppSettings.getInstance().CSAutomaticallyApproveDocuments) {
                var warningMessage = capitalizedSentence(if (requiredFields.size == 1) R.string.field_X_is_required else R.string.fields_X_are_required)
                // Each required field is quoted as category-label, and the quoted names are joined
                // with commas into the localized template. For example, category ID with fields
                // Front and Back yields "ID-Front", "ID-Back".
                warningMessage = String.format(warningMessage, requiredFields.map { "\"" + category.name + "-" + it.label + "\"" }.joinToString(", "))
                warningMessage += "\n" + capitalizedSentence(R.string.account_suspended_until_operator_verification)

                SimpleMessageDialog().show(capitalizedSentence(R.string.warning),
                        warningMessage, capitalizedSentence(R.string.ok), capitalizedSentence(R.string.cancel)) {
                    // Editing starts only when the dialog callback receives true, so any other
                    // choice leaves the category read-only.
                    if (it) {
                        categoryView.enableEditing(true)
                    }
                }
            } else {
                categoryView.enableEditing(true)
            }
        }

        categoryView.self.saveLabel.setOnClickListener {
            val updateSet = arrayListOf<DocumentTemplateFieldUpdateSet>()
            // Only field views with a non-null updatedValue produce an update set, and the runtime
            // type of that value decides which parts are filled in.
            categoryView.fieldViews.forEach {
                if (it.updatedValue != null) {
                    val fieldUpdateSet = DocumentTemplateFieldUpdateSet()
                    fieldUpdateSet.category = category
                    fieldUpdateSet.field = it.currentField
                    fieldUpdateSet.fieldValue = DocumentTemplateFieldValue(it.currentField)

                    // A File travels in the update set's file slot along with its description. The
                    // field value's own value is not set here.
                    if (it.updatedValue is File) {
                        val file = it.updatedValue as File
                        fieldUpdateSet.file = file
                        fieldUpdateSet.fieldValue.field_value_description = it.updatedDescription
                    } else if (it.updatedValue is Date) {
                        val date = it.updatedValue as Date
                        fieldUpdateSet.fieldValue.value = Utilities.getServerDateStringFromDate(date)
                    } else if (it.updatedValue is String) {
                        val value = it.updatedValue as String
                        fieldUpdateSet.fieldValue.value = value
                        fieldUpdateSet.fieldValue.field_value_description = it.updatedDescription
                    }

                    // A value of any other type still yields an update set, holding only the
                    // category, the field and the freshly built field value.
                    updateSet.add(fieldUpdateSet)
                }
            }

            // When nothing changed, saving closes editing without calling saveChanges.
            if (updateSet.size > 0) {
                saveChanges?.invoke(updateSet, category, categoryView)
            } else {
                categoryView.enableEditing(false)
            }
        }

        categoryView.self.cancelLabel.setOnClickListener {
            categoryView.enableEditing(false)
        }

        addView(categoryView)
    }
}
