/*
 * Shows the driver's documents in two tabs chosen by a segmented control: account documents
 * fetched from AccountManager, and one car document view per car in loginCars. The account tab
 * shows a blocking progress dialog through the shared progressDialog field while it loads. It then
 * builds a DocumentTemplatesValuesView whose saveChanges callback sends field updates to the
 * server and merges accepted values back into the shown category. Each tab switch empties
 * contentContainer first, so only one tab's views are present at a time.
 */
package driver.insoftdev.androiddriver.userInterface.profile.documents

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.RelativeLayout

import driver.insoftdev.androiddriver.R
import driver.insoftdev.androiddriver.databinding.DriverDocumentsListViewBinding
import driver.insoftdev.androiddriver.managers.GlobalNotifier
import driver.insoftdev.androiddriver.managers.Localization
import driver.insoftdev.androiddriver.managers.account.AccountManager
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings
import driver.insoftdev.androiddriver.serverQuery.base.SQError
import driver.insoftdev.androiddriver.userInterface.dialogs.simple.SimpleProgressDialog

class DriverDocumentsView : RelativeLayout
{
    // Non-null only while the account documents fetch is pending; showLoading and stopLoading use
    // null to mean no dialog is open.
    var progressDialog:SimpleProgressDialog? = null

    lateinit var self : DriverDocumentsListViewBinding

    constructor(context: Context)
            : this(context, null)

    constructor(context: Context, attrs: AttributeSet?)
            : this(context, attrs, 0)

    // The shorter constructors delegate here, so initUI runs exactly once per instance.
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int): super(context, attrs, defStyle)
    {
        this.initUI()
    }

    private
    fun
    initUI()
    {
        // Inflates with attachToRoot true, so the binding's root becomes a child of this layout.
        self = DriverDocumentsListViewBinding.inflate(AppSettings.getDefaultActivity().layoutInflater, this, true)

        self.root.setBackgroundColor(Color.TRANSPARENT)
        self.contentContainer.setBackgroundColor(Color.TRANSPARENT)

        self.segmentedControl.setOptions(listOf(
            Localization.capitalizeEachWord(R.string.account),
            Localization.capitalizeEachWord(R.string.car)
        ))

        self.segmentedControl.optionSelected = { index ->
            if (index == 0)
                this.showDriverDocuments()
            else
                this.showCarDocuments()
        }

        // Runs after optionSelected is assigned, so a selection callback raised here reaches
        // showDriverDocuments.
        self.segmentedControl.selectButton(0)
    }

    private
    fun
    showDriverDocuments()
    {
        // Clears the previous tab's views before the asynchronous fetch, so nothing stale shows
        // while loading or after a failure.
        self.contentContainer.removeAllViews()

        this.showLoading()

        // The dialog is closed before the error check, so it goes away on success and on failure
        // alike.
        AccountManager.getInstance().fetchDriverDocuments{ _, fieldCategories, serverError ->

            this.stopLoading()

            if (serverError == SQError.NoErr)
            {
                val documentTemplatesValuesView = DocumentTemplatesValuesView(AppSettings.getDefaultContext())
                self.contentContainer.addView(documentTemplatesValuesView)
                // Passes a new ArrayList built from the fetched categories rather than the fetched
                // collection itself.
                documentTemplatesValuesView.update(ArrayList(fieldCategories))

                // Before sending, every update is stamped with the logged-in driver's id_driver as
                // its owning entity.
                documentTemplatesValuesView.saveChanges = { fieldUpdates, category, view ->

                    for (update in fieldUpdates)
                        update.fieldValue.id_entity = AccountManager.getInstance().driver_2!!.id_driver

                    val progressDialog = SimpleProgressDialog()
                    progressDialog.show()

                    AccountManager.getInstance().updateTemplateFields(fieldUpdates, "driver"){ error ->

                        progressDialog.close()

                        if (error == SQError.NoErr)
                        {
                            // Only after the server accepts the update, each field whose
                            // id_template_field matches an update gets the new value at index 0; a
                            // field holding [A] ends up as [B, A].
                            for (fieldModel in category.fields)
                            {
                                for (update in fieldUpdates)
                                {
                                    if (update.field.id_template_field == fieldModel.id_template_field)
                                    {
                                        if (fieldModel.field_values.size > 0)
                                            fieldModel.field_values.add(0, update.fieldValue)
                                        else
                                            fieldModel.field_values.add(update.fieldValue)
                                    }
                                }
                            }

                            view.update(category)
                        }
                        else
                            GlobalNotifier.displayFailUserMessage(error)

                        // Editing is switched off whether the save succeeded or failed.
                        view.enableEditing(false)
                    }
                }
            }
            else
                GlobalNotifier.displayFailUserMessage(serverError)
        }
    }

    private
    fun
    showCarDocuments()
    {
        self.contentContainer.removeAllViews()

        // If loginCars is empty, the car tab stays blank.
        for (car in AccountManager.getInstance().loginCars)
        {
            val carDocumentsView = CarDocumentsView(this.context)
            self.contentContainer.addView(carDocumentsView)
            carDocumentsView.update(car)
        }
    }

    private
    fun
    showLoading()
    {
        // The null check keeps a second call from opening another dialog while one is already
        // shown.
        if (progressDialog == null)
        {
            progressDialog = SimpleProgressDialog()
            progressDialog!!.show()
        }
    }

    private
    fun
    stopLoading()
    {
        if (progressDialog != null)
        {
            progressDialog!!.close()
            progressDialog = null
        }
    }
}
