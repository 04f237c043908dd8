/*
 * Custom row view that inflates the charge-detail binding into itself and tints its label, its
 * value text and its right-hand line with the shared labels color. Each constructor calls init, so
 * the view is built and colored the same way in code or from XML.
 */
package driver.insoftdev.androiddriver.userInterface.taximeter

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import driver.insoftdev.androiddriver.databinding.ChargeDetailLayoutBinding
import driver.insoftdev.androiddriver.managers.ColorManager
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings

class ChargeDetail : LinearLayout
{
    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context:Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    lateinit var self:ChargeDetailLayoutBinding

    fun init() {
        // The inflater comes from the app's default activity, not the constructor's context, so
        // building this view relies on AppSettings having that activity available.
        val inflater = AppSettings.getDefaultActivity().layoutInflater
        self = ChargeDetailLayoutBinding.inflate(inflater, this, true)

        self.label.setTextColor(ColorManager.labelsColor)
        self.value.setTextColor(ColorManager.labelsColor)
        self.rightLine.setBackgroundColor(ColorManager.labelsColor)
    }
}
