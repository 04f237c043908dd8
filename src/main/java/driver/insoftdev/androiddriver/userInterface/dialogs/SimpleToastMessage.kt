/*
 * Builds a custom toast whose layout is inflated into this view when it is constructed, using the
 * default activity's inflater. display() then styles the view for one of three message types and
 * shows it near the top of the screen. All of display()'s view work runs inside runOnUiThread on
 * the default activity. display() returns without doing anything when no default activity is set.
 */
package driver.insoftdev.androiddriver.userInterface.dialogs

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast

import driver.insoftdev.androiddriver.R
import driver.insoftdev.androiddriver.Utilities
import driver.insoftdev.androiddriver.databinding.SimpleToastMessageBinding
import driver.insoftdev.androiddriver.managers.ColorManager
import driver.insoftdev.androiddriver.managers.Localization
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings

class SimpleToastMessage : LinearLayout {

    /**
     * Type codes for display(). Any other value, including null, takes the info branch.
     */
    companion object {
        const val MESSAGE_INFO = 1
        const val MESSAGE_SUCCESS = 2
        const val MESSAGE_WARNING = 0
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr)
    {
        initUI()
    }

    /**
     * Binding to the layout that initUI() inflates into this view. Every constructor chain reaches
     * initUI(), so display() can read it.
     */
    lateinit var self: SimpleToastMessageBinding

    fun initUI() {

        // attachToRoot is true, so the inflated layout becomes a child of this LinearLayout. The
        // default activity must be set when the view is created, or the !! throws.
        this.self = SimpleToastMessageBinding.inflate(AppSettings.getDefaultActivity()!!.layoutInflater, this, true)

    }

    /**
     * type defaults to 1, the info style. message is optional.
     */
    fun display(type : Int? = 1, message: String? = null) {

        if(AppSettings.getDefaultActivity() == null)
            return

        AppSettings.getDefaultActivity()!!.runOnUiThread {

            ColorManager.setSimpleViewColor(this, ColorManager.backgroundColor, 3)

            self.titleLabel.setTextColor(ColorManager.textColor)
            self.messageLabel.setTextColor(ColorManager.textColor)

            // Each branch sets an icon and a localized title. Only the warning and success
            // branches tint the icon, red and green respectively.
            when (type) {
                0 -> {
                    self.notificationIcon.setImageResource(R.drawable.simple_delete_icon)
                    ColorManager.setColorForImageView(self.notificationIcon, Color.RED)

                    self.titleLabel.text = Localization.capitalizeEachWord(R.string.warning)
                }
                2 -> {
                    self.notificationIcon.setImageResource(R.drawable.simple_ok_icon)

                    ColorManager.setColorForImageView(self.notificationIcon, Color.GREEN)

                    self.titleLabel.text = Localization.capitalizeEachWord(R.string.success)
                }
                else -> {
                    self.notificationIcon.setImageResource(R.drawable.info_icon)

                    self.titleLabel.text = Localization.capitalizeEachWord(R.string.info)
                }
            }

            if (message != null) {
                self.messageLabel.text = message
            }
            else {
                // With no message text, the message line is removed from the layout and only the
                // title shows.
                self.messageLabel.visibility = View.GONE
            }

            val toast = Toast(context)
            // Anchors the toast at the top centre, pushed down by the value that
            // Utilities.getDPFromPixels returns for 20.
            toast.setGravity(Gravity.TOP or Gravity.CENTER_HORIZONTAL, 0, Utilities.getDPFromPixels(20))
            // This whole styled layout becomes the toast's content.
            toast.view = this
            toast.duration = Toast.LENGTH_LONG
            toast.show()

        }
    }
}
