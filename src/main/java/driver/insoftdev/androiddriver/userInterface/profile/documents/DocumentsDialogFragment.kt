/*
 * A dialog fragment that switches its content among three document sources, chosen from a list
 * dialog opened by the top bar's right icon. onCreateView must run first, because setDataSource
 * writes into the binding. onStart selects the personal source only while no source has been
 * chosen, so a later onStart does not reload. The personal source shows a DriverDocumentsView at
 * once. Invoices and company documents are fetched through AccountManager behind a loading
 * animation and appear in a DocumentsListView when the callback reports no error.
 */
package driver.insoftdev.androiddriver.userInterface.profile.documents

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import driver.insoftdev.androiddriver.R
import driver.insoftdev.androiddriver.databinding.DocumentsListLayoutBinding
import driver.insoftdev.androiddriver.interfaces.DocumentsCallback
import driver.insoftdev.androiddriver.managers.ColorManager
import driver.insoftdev.androiddriver.managers.GlobalNotifier
import driver.insoftdev.androiddriver.managers.Localization.capitalizeEachWord
import driver.insoftdev.androiddriver.managers.account.AccountManager
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings
import driver.insoftdev.androiddriver.serverQuery.base.SQError
import driver.insoftdev.androiddriver.userInterface.base.BaseDialogFragment
import driver.insoftdev.androiddriver.userInterface.dialogs.simple.SimpleListDialog

class DocumentsDialogFragment : BaseDialogFragment() {
    lateinit var self : DocumentsListLayoutBinding
    private var currentSource: Int? = null
    /**
     * These values double as indexes into dataSourcesArray, so they must stay in step with the
     * order of its titles.
     */
    private var PERSONAL = 0
    private var INVOICES = 1
    private var COMPANY = 2
    /**
     * The titles are resolved once, when the fragment object is created.
     */
    private var dataSourcesArray = arrayListOf(capitalizeEachWord(R.string.personal_documents), capitalizeEachWord(R.string.invoices), capitalizeEachWord(R.string.company))

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflates with the default activity's inflater and no parent, not with the inflater
        // passed in.
        this.self = DocumentsListLayoutBinding.inflate(AppSettings.getDefaultActivity().layoutInflater)

        self.root.setBackgroundColor(ColorManager.backgroundColor)
        self.topBar.setLeftIcon(R.string.fa_chevron_left_solid) { dismiss() }
        self.topBar.setRightIcon(R.string.fa_ellipsis_h_solid) {
            // The chosen index goes straight to setDataSource, where it indexes dataSourcesArray,
            // so it must fall within 0 to 2.
            SimpleListDialog().show(capitalizeEachWord(R.string.documents), null, dataSourcesArray) { setDataSource(it) }
        }

        self.contentContainer.setBackgroundColor(ColorManager.backgroundColor)
        return self.root
    }

    override fun onStart() {
        super.onStart()

        // currentSource stays null only until the first selection, so this runs the default load
        // just once.
        if (currentSource == null) {
            setDataSource(PERSONAL)
        }
    }

    private fun setDataSource(dataSource: Int) {
        currentSource = dataSource
        self.topBar.setTitle(dataSourcesArray[dataSource])
        // The container is cleared before any fetch, so a failed request leaves it empty under the
        // new title.
        self.contentContainer.removeAllViews()

        if (dataSource == PERSONAL) {
            val view = DriverDocumentsView(AppSettings.getDefaultContext())
            setContentView(view)
        } else {
            showLoadingAnimation()

            AccountManager.getInstance().run {
                // The same callback serves both remote sources. It stops the animation before
                // checking the error, so the animation ends on success and failure alike.
                val callback = DocumentsCallback { documentsList, error ->
                    stopLoadingAnimation()

                    if (error == SQError.NoErr) {
                        val view = DocumentsListView(AppSettings.getDefaultContext())
                        setContentView(view)
                        view.update(documentsList)
                    } else {
                        GlobalNotifier.displayFailUserMessage(error)
                    }
                }

                // PERSONAL was handled above, so only these two sources are expected to reach this
                // point.
                when (dataSource) {
                    INVOICES -> getInvoices(callback)
                    COMPANY -> getCompanyDocuments(callback)
                }
            }
        }
    }

    private fun setContentView(view: View) {
        // Clears again because this can run from the asynchronous callback after other content was
        // added.
        self.contentContainer.removeAllViews()
        self.contentContainer.addView(view, RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT))
    }

    override fun dismiss() {
        super.dismiss()
    }
}
