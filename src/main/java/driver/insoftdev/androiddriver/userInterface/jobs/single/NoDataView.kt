/*
 * A placeholder view for when there is no data. It inflates its own layout while it is being built
 * and tints the label and the image with the labels colour. Callers can then replace the label
 * text.
 */
package driver.insoftdev.androiddriver.userInterface.jobs.single

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout

import driver.insoftdev.androiddriver.databinding.JobNoDataBinding
import driver.insoftdev.androiddriver.managers.ColorManager
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings

class NoDataView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(
    context,
    attrs,
    defStyleAttr
) {
    /**
     * Assigned from init through initUI, so it is ready as soon as the constructor returns.
     */
    lateinit var self: JobNoDataBinding

    init {
        initUI()
    }

    fun initUI() {
        // Inflates with the default activity's inflater and attaches the layout directly to this
        // RelativeLayout.
        self = JobNoDataBinding.inflate(AppSettings.getDefaultActivity().layoutInflater, this, true)

        ColorManager.setTextViewColor(self.label, ColorManager.labelsColor)
        ColorManager.setColorForImageView(self.image, ColorManager.labelsColor)
    }


    /**
     * Needs self, which init has already set, so it can be called right after construction.
     */
    fun setText(string: String) {
        self.label.text = string
    }
}
