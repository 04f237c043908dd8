/*
 * Shows one document category as a titled card whose detail container holds one
 * DocumentCategoryFieldEntryView per template field, with edit, save and cancel labels toggled by
 * the editing mode. update() rebuilds the container and fieldViews from the category, marks
 * expired categories in the title and picks the starting mode from whether any field already has
 * values. enableEditing() flips the label visibility and passes the mode to every entry view, and
 * each entry view re-renders itself. When initUI calls it, no fields exist yet, so it only sets
 * the labels to the read-only state.
 */
package driver.insoftdev.androiddriver.userInterface.profile.documents

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import driver.insoftdev.androiddriver.R
import driver.insoftdev.androiddriver.databinding.DocumentCategoryFieldViewBinding
import driver.insoftdev.androiddriver.managers.ColorManager
import driver.insoftdev.androiddriver.managers.Localization
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings
import driver.insoftdev.androiddriver.model.documents.DocumentTemplateFieldCategory
import java.util.Locale

class DocumentCategoryFieldView : LinearLayout {

    lateinit var self: DocumentCategoryFieldViewBinding
    /**
     * Mirrors the children of detailsContainer so enableEditing() can reach every entry; update()
     * empties both together before rebuilding.
     */
    var fieldViews = ArrayList<DocumentCategoryFieldEntryView>()

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initUI()
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    private fun initUI() {

        val binding = DocumentCategoryFieldViewBinding.inflate(AppSettings.getDefaultActivity().layoutInflater,this,true)
        self = binding

        setBackgroundColor(Color.TRANSPARENT)

        self.titleLabel.setTextColor(ColorManager.textColor)
        self.descriptionLabel.setTextColor(ColorManager.textColor)
        self.editLabel.setTextColor(ColorManager.labelsColor)
        self.saveLabel.setTextColor(ColorManager.controlsColor)
        self.cancelLabel.setTextColor(ColorManager.controlsColor)

        self.editLabel.text = Localization.capitalizeEachWord(R.string.edit)
        self.saveLabel.text = Localization.capitalizeEachWord(R.string.save).uppercase(Locale.getDefault())
        self.cancelLabel.text = Localization.capitalizeEachWord(R.string.cancel).uppercase(Locale.getDefault())

        ColorManager.setSimpleViewColor(self.contentView, ColorManager.subviewsColor, 3)

        enableEditing(false)
    }

    fun update(templateFieldCategory: DocumentTemplateFieldCategory) {

        // Clearing first lets update() be called repeatedly without stacking duplicate rows.
        self.detailsContainer.removeAllViews()
        fieldViews.clear()

        // An expired category gets a localized "expired" suffix and the fail color; otherwise the
        // plain name and text color are restored.
        if (templateFieldCategory.isExpired()) {

            self.titleLabel.text = "${templateFieldCategory.name} - ${Localization.capitalizeEachWord(R.string.expired)}"
            self.titleLabel.setTextColor(ColorManager.failColor)

        } else {
            self.titleLabel.text = templateFieldCategory.name
            self.titleLabel.setTextColor(ColorManager.textColor)
        }

        self.descriptionLabel.text = templateFieldCategory.category_description

        // The description label is hidden when the description is null or empty.
        if (templateFieldCategory.category_description == null || templateFieldCategory.category_description == "") {
            self.descriptionLabel.visibility = View.GONE
        }

        // Editing starts enabled only when no field has a value yet
        var canEdit = true

        for (field in templateFieldCategory.fields) {

            val detailView = DocumentCategoryFieldEntryView(context)

            self.detailsContainer.addView(detailView)

            fieldViews.add(detailView)

            // Each row is first rendered read-only; the final enableEditing() call re-renders it
            // in the chosen mode.
            detailView.update(field, false)

            // With a single field, its own label and colon are hidden, leaving only the value
            // under the category title.
            if (templateFieldCategory.fields.count() == 1) {

                detailView.self.descriptionLabel.visibility = View.GONE
                detailView.self.separatorLabel.visibility = View.GONE

            } else {

                detailView.self.descriptionLabel.visibility = View.VISIBLE
                detailView.self.separatorLabel.visibility = View.VISIBLE
            }

            // Example: three fields where only one has a stored value still give canEdit false, so
            // the card opens with Edit shown.
            if (field.field_values.isNotEmpty()) {
                canEdit = false
            }
        }

        enableEditing(canEdit)

        // This runs after enableEditing(), so a category with no stored values opens with Save
        // visible but Cancel hidden.
        self.cancelLabel.visibility = View.GONE
    }

    fun enableEditing(editable: Boolean) {

        if (editable) {

            self.saveLabel.visibility = View.VISIBLE
            self.cancelLabel.visibility = View.VISIBLE
            self.editLabel.visibility = View.GONE

        } else {
            self.saveLabel.visibility = View.GONE
            self.cancelLabel.visibility = View.GONE
            self.editLabel.visibility = View.VISIBLE
        }

        // Each entry view re-runs its update(), which also discards its pending edit.
        fieldViews.forEach {
            it.enableEditing(editable)
        }
    }
}
