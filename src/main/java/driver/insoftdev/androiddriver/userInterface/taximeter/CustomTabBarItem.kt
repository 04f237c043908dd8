/*
 * A single tab for CustomTabBar that inflates an icon, a label and a bottom line, and shows
 * selection by recoloring them. setup must be called after construction to fill in the text and
 * icon, start the tab unselected and install the click listener. A click only hands the item to
 * onSelectCallback, and the owner decides which tab becomes selected.
 */
package driver.insoftdev.androiddriver.userInterface.taximeter

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.LinearLayout

import driver.insoftdev.androiddriver.databinding.CustomTabBarItemBinding
import driver.insoftdev.androiddriver.managers.ColorManager
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings

class CustomTabBarItem : LinearLayout
{
    constructor(context:Context) : super(context) {
        init()
    }

    constructor(context:Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    lateinit var self:CustomTabBarItemBinding
    var onSelectCallback: ((CustomTabBarItem) -> Unit)? = null

    fun init()
    {
        val inflater = AppSettings.getDefaultActivity().layoutInflater
        self = CustomTabBarItemBinding.inflate(inflater, this, true)

        setBackgroundColor(Color.TRANSPARENT)
    }

    fun setup(text:String, imageID:Int)
    {
        self.label.setText(text)
        self.icon.setImageResource(imageID)

        // Every tab starts unselected, which relies on self already being inflated by init.
        setSelected(false)

        val item = this
        // The listener reads onSelectCallback at click time, so the owner can assign or replace
        // the callback after setup.
        this.setOnClickListener()
        {
            onSelectCallback?.invoke(item)
        }
    }

    // Overridden so that selection drives the colors. Selected uses textColor with a controlsColor
    // underline. Unselected uses labelsColor with a transparent underline. The icon is tinted to
    // match the label.
    override fun setSelected(selected: Boolean)
    {
        val color:Int

        if(selected)
        {
            color = ColorManager.textColor
            self.bottomLine.setBackgroundColor(ColorManager.controlsColor)
        }
        else
        {
            color = ColorManager.labelsColor
            self.bottomLine.setBackgroundColor(Color.TRANSPARENT)
        }

        self.label.setTextColor(color)
        ColorManager.setColorForImageView(self.icon, color)
    }
}
