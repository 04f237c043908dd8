/*
 * Shows one earning as a list row. The constructors all chain to the three-argument one, which
 * calls initUI, so the binding is inflated and coloured before update can be called. Each call to
 * update then fills the day, month, total and job-count labels from the Earning it is given.
 */
package driver.insoftdev.androiddriver.userInterface.earnings

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout

import driver.insoftdev.androiddriver.R
import driver.insoftdev.androiddriver.Utilities
import driver.insoftdev.androiddriver.databinding.EarningsListCellBinding
import driver.insoftdev.androiddriver.managers.ColorManager
import driver.insoftdev.androiddriver.managers.Localization
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings
import driver.insoftdev.androiddriver.model.Earning

import java.text.SimpleDateFormat
import java.util.Locale

class EarningsListCell : RelativeLayout {
    /**
     * Assigned only in initUI; update reads it, so it relies on initUI having run.
     */
    lateinit var self: EarningsListCellBinding

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initUI()
    }

    fun initUI() {
        // Passing true attaches the inflated layout to this RelativeLayout, so the row's views
        // become its children.
        self = EarningsListCellBinding.inflate(AppSettings.getDefaultActivity().layoutInflater, this, true)
        setBackgroundColor(ColorManager.backgroundColor)
        self.earningCellContent.setBackgroundColor(ColorManager.subviewsColor)
        self.earningValue.setTextColor(ColorManager.textColor)
        self.earningJobsCount.setTextColor(ColorManager.labelsColor)
        self.earningDayLabel.setTextColor(ColorManager.subviewsColor)
        self.earningMonthLabel.setTextColor(ColorManager.subviewsColor)
        ColorManager.setSimpleViewColor(self.dateContainer, ColorManager.textColor, 0, 0, 3)
    }

    fun update(earning: Earning) {
        // If the day parses as the 5th of March, the day label reads "05" and the month label
        // reads the abbreviation upper-cased, e.g. "MAR" under an English default locale.
        val date = Utilities.getDateFromOnlyDateString(earning.day)
        var formatter = SimpleDateFormat("dd")
        var text = formatter.format(date)
        self.earningDayLabel.text = text
        formatter = SimpleDateFormat("MMM")
        text = formatter.format(date).uppercase(Locale.getDefault())
        self.earningMonthLabel.text = text

        self.earningValue.text = Utilities.formatPrice(earning.total)
        // The localized X_jobs pattern receives jobs_count as its only format argument.
        self.earningJobsCount.text = String.format(Localization.capitalizedSentence(R.string.X_jobs), earning.jobs_count)
    }
}
