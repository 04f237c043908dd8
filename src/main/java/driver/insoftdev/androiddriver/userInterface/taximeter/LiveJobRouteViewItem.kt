/*
 * Shows one route row: init inflates the binding and colours its three labels and its line, while
 * updateIcon and updateButton set the icon and button images and click handlers. Both of those
 * methods hide their view when given a null image id. Callers fill the label texts directly
 * through self.
 */
package driver.insoftdev.androiddriver.userInterface.taximeter

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import driver.insoftdev.androiddriver.databinding.LiveJobRouteItemBinding
import driver.insoftdev.androiddriver.managers.ColorManager
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings

class LiveJobRouteViewItem : RelativeLayout {
    /**
     * Set by init, which every constructor calls.
     */
    lateinit var self: LiveJobRouteItemBinding

    constructor(context: Context) : super(context) {
	init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
	init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
	init()
    }

    fun init() {
        self = LiveJobRouteItemBinding.inflate(AppSettings.getDefaultActivity().layoutInflater, this, true)
        self.smallLabel.setTextColor(ColorManager.labelsColor)
        self.mediumLabel.setTextColor(ColorManager.textColor)
        self.bigLabel.setTextColor(ColorManager.textColor)
        self.line.setBackgroundColor(ColorManager.labelsColor)
    }

    /**
     * Draws imageID at size 40 in the given colour. The click listener is replaced on every call,
     * so a null callback leaves an icon whose taps do nothing.
     */
    fun updateIcon(imageID: Int?, color: Int = ColorManager.labelsColor, callback: (()->Unit)? = null) {
        if(imageID != null) {
            self.icon.visibility = View.VISIBLE
            self.icon.setIcon(imageID, 40, color, 2)
        } else {
            self.icon.visibility = View.GONE
        }

        self.icon.setOnClickListener {
            callback?.invoke()
        }
    }

    /**
     * Works like updateIcon but at size 30 and always in the controls colour. Passing null hides
     * the button and also swaps any earlier click handler for one that does nothing.
     */
    fun updateButton(imageID: Int?, callback: (()->Unit)? = null) {
        if(imageID != null) {
            self.button.visibility = View.VISIBLE
            self.button.setIcon(imageID, 30, ColorManager.controlsColor, 2)
        } else {
            self.button.visibility = View.GONE
        }

        self.button.setOnClickListener {
            callback?.invoke()
        }
    }
}
