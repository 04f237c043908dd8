/*
 * Opens with a back button and no right action, finds the car currently attached to the driver,
 * and shows its CarDocumentsView inside a scroll view. The documents are already expanded, so the
 * server fetch starts as soon as the view is created.
 */
package driver.insoftdev.androiddriver.userInterface.profile.documents

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.ScrollView
import driver.insoftdev.androiddriver.R
import driver.insoftdev.androiddriver.databinding.DocumentsListLayoutBinding
import driver.insoftdev.androiddriver.managers.ColorManager
import driver.insoftdev.androiddriver.managers.GlobalNotifier
import driver.insoftdev.androiddriver.managers.Localization
import driver.insoftdev.androiddriver.managers.account.AccountManager
import driver.insoftdev.androiddriver.model.LoginCarDetails
import driver.insoftdev.androiddriver.userInterface.base.BaseDialogFragment

// The defect report of the car in use: its document template fields, open for editing
class DefectReportDialogFragment : BaseDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val self = DocumentsListLayoutBinding.inflate(inflater)
        self.root.setBackgroundColor(ColorManager.backgroundColor)
        self.contentContainer.setBackgroundColor(ColorManager.backgroundColor)
        self.topBar.setTitle(Localization.capitalizeEachWord(R.string.defect_report))
        self.topBar.setLeftIcon(R.string.fa_chevron_left_solid) { dismiss() }
        self.topBar.removeRight()

        val driver = AccountManager.getInstance().driver_2
        // Without a driver or an attached car, a warning is shown and the layout is returned with
        // an empty content area; the dialog stays open with only its top bar.
        if (driver?.car == null) {
            GlobalNotifier.displayWarningMessage(Localization.capitalizedSentence(R.string.no_car_attached))
            return self.root
        }
        // Prefers the login car entry with the same car id. If none matches, it builds one from
        // the driver's car, carType and driverToCar.
        val carDetails = AccountManager.getInstance().loginCars?.firstOrNull { it.car?.id_car == driver.car.id_car }
            ?: LoginCarDetails().apply { car = driver.car; carType = driver.carType; driverToCar = driver.driverToCar }

        val carView = CarDocumentsView(requireContext())
        val scrollView = ScrollView(requireContext())
        scrollView.addView(carView)
        self.contentContainer.addView(scrollView, RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT))
        // update must come before showDocuments(true), because update closes the documents and the
        // fetch needs the car it sets.
        carView.update(carDetails)
        carView.showDocuments(true)
        return self.root
    }
}
