/*
 * Shows one car's title and type in a card, with a toggle that fetches the car's document fields
 * from the server each time it is opened. The fetched categories go to a
 * DocumentTemplatesValuesView. Its saveChanges hook stamps each update with the car id and sends
 * it as "car" template fields. On success, the hook puts the new values at the front of the
 * matching fields and redraws that category.
 */
package driver.insoftdev.androiddriver.userInterface.profile.documents

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.LinearLayout
import driver.insoftdev.androiddriver.R
import driver.insoftdev.androiddriver.databinding.CarDocumentsViewBinding
import driver.insoftdev.androiddriver.managers.ColorManager
import driver.insoftdev.androiddriver.managers.GlobalNotifier
import driver.insoftdev.androiddriver.managers.Localization
import driver.insoftdev.androiddriver.managers.account.AccountManager
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings
import driver.insoftdev.androiddriver.model.LoginCarDetails
import driver.insoftdev.androiddriver.serverQuery.base.SQError
import driver.insoftdev.androiddriver.userInterface.dialogs.simple.SimpleProgressDialog

// One of the driver's cars with its document template values, fetched and editable on demand
class CarDocumentsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : LinearLayout(context, attrs, defStyle) {
    val self: CarDocumentsViewBinding = CarDocumentsViewBinding.inflate(AppSettings.getDefaultActivity().layoutInflater, this, true)
    private var carDetails: LoginCarDetails? = null

    init {
        setBackgroundColor(Color.TRANSPARENT)
        self.titleLabel.setTextColor(ColorManager.textColor)
        self.descriptionLabel.setTextColor(ColorManager.labelsColor)
        self.viewDetailsLabel.setTextColor(ColorManager.controlsColor)
        ColorManager.setSimpleViewColor(self.contentView, ColorManager.subviewsColor, 3)
        // The toggle reads the container's current visibility, so each open clears and refetches
        // while a close only clears.
        self.viewDetailsLabel.setOnClickListener { showDocuments(self.documentsContainer.visibility != VISIBLE) }
        showDocuments(false)
    }

    fun update(car: LoginCarDetails) {
        // Setting a car closes any open documents, dropping views fetched for a previous car.
        carDetails = car
        self.titleLabel.text = "${car.car.model} ${car.car.reg_number}"
        self.descriptionLabel.text = car.carType?.type ?: ""
        showDocuments(false)
    }

    fun showDocuments(show: Boolean) {
        // Old content is removed before the check. A hide, or a show with no car set yet, leaves
        // the container empty.
        self.documentsContainer.removeAllViews()
        self.documentsContainer.visibility = if (show) VISIBLE else GONE
        self.viewDetailsLabel.text = Localization.capitalizeEachWord(if (show) R.string.hide_details else R.string.view_documents)
        val car = carDetails?.car
        if (!show || car == null) return

        val progressDialog = SimpleProgressDialog()
        progressDialog.show()
        // The progress dialog closes before the error check, so it goes away on failure too. On
        // failure nothing is added and the container stays open and empty.
        AccountManager.getInstance().fetchCarDocuments(car.id_car, car.id_car_template) { _, fieldCategories, serverError ->
            progressDialog.close()
            if (serverError != SQError.NoErr) {
                GlobalNotifier.displayFailUserMessage(serverError)
                return@fetchCarDocuments
            }
            val valuesView = DocumentTemplatesValuesView(context)
            self.documentsContainer.addView(valuesView)
            valuesView.update(ArrayList(fieldCategories))
            valuesView.saveChanges = { fieldUpdates, category, view ->
                for (update in fieldUpdates)
                    update.fieldValue.id_entity = car.id_car

                val savingDialog = SimpleProgressDialog()
                savingDialog.show()
                AccountManager.getInstance().updateTemplateFields(fieldUpdates, "car") { error ->
                    savingDialog.close()
                    if (error == SQError.NoErr) {
                        for (fieldModel in category.fields)
                            for (update in fieldUpdates)
                                if (update.field.id_template_field == fieldModel.id_template_field)
                                    // Index 0 puts the saved value first in field_values, so each
                                    // field lists its newest value first after a save. An update
                                    // whose field id matches no field in the category is not added
                                    // locally.
                                    fieldModel.field_values.add(0, update.fieldValue)
                        view.update(category)
                    } else
                        GlobalNotifier.displayFailUserMessage(error)
                    // Editing is switched off after success and failure alike.
                    view.enableEditing(false)
                }
            }
        }
    }
}
