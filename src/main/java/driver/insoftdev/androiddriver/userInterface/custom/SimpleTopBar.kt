/*
 * Builds a top bar with a title and a left and a right slot, each of which shows a clickable icon
 * or text. Construction inflates the binding, hides both slots and applies the theme colors.
 * Setting an icon or text first clears both views in that slot, so each slot shows only the last
 * one set. A click calls the given SQResult's onComplete, and a null callback makes the click do
 * nothing.
 */
package driver.insoftdev.androiddriver.userInterface.custom

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import driver.insoftdev.androiddriver.databinding.SimpleTopBarBinding
import driver.insoftdev.androiddriver.managers.ColorManager
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings
import driver.insoftdev.androiddriver.serverQuery.base.SQResult
import driver.insoftdev.androiddriver.userInterface.custom.fontawesome.FAIcon

class SimpleTopBar : RelativeLayout {
    /**
     * Guards updateColors so the colors are applied once per instance.
     */
    private var didInit = false
    lateinit var self: SimpleTopBarBinding

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initUI()
    }

    private fun initUI() {
        // Inflate the layout into this view
        self = SimpleTopBarBinding.inflate(AppSettings.getDefaultActivity().layoutInflater, this, true)

        removeLeft()
        removeRight()

        updateColors()
    }

    private fun updateColors() {
        if (!didInit) {
            didInit = true
            self.label.setTextColor(ColorManager.textColor)
            self.leftText.setTextColor(ColorManager.controlsColor)
            self.rightText.setTextColor(ColorManager.controlsColor)
            this.setBackgroundColor(ColorManager.subviewsColor)
            self.topBarLine.setBackgroundColor(ColorManager.backgroundColor)
        }
    }

    /**
     * INVISIBLE keeps the views' space in the layout, and clearing the listeners stops hidden
     * views from reacting to clicks.
     */
    fun removeLeft()
    {
        self.leftIcon.visibility = View.INVISIBLE
        self.leftText.visibility = View.INVISIBLE
        self.leftIcon.setOnClickListener(null)
        self.leftText.setOnClickListener(null)
    }

    fun removeRight()
    {
        self.rightIcon.visibility = View.INVISIBLE
        self.rightText.visibility = View.INVISIBLE
        self.rightIcon.setOnClickListener(null)
        self.rightText.setOnClickListener(null)
    }

    /**
     * Uses icon type 2 by default and passes it on unchanged to FAIcon.setIcon.
     */
    fun setLeftIcon(resource: Int, callback: SQResult) {
        setLeftIcon(resource, 2, callback)
    }

    fun setLeftIcon(resource: Int, type: Int, callback: SQResult) {
        removeLeft()
        updateIcon(self.leftIcon, resource, type, callback)
    }

    fun setRightIcon(resource: Int, callback: SQResult) {
        setRightIcon(resource, 2, callback)
    }

    fun setRightIcon(resource: Int, type: Int, callback: SQResult) {
        removeRight()
        updateIcon(self.rightIcon, resource, type, callback)
    }

    /**
     * Draws the icon at size 25 in the controls color.
     */
    private fun updateIcon(icon: FAIcon, resource: Int, type: Int, callback: SQResult?) {
        icon.visibility = View.VISIBLE
        icon.setIcon(resource, 25, ColorManager.controlsColor, type)
        icon.setOnClickListener {
            callback?.onComplete()
        }
    }

    fun setLeftText(text: String, callback: SQResult?) {
        removeLeft()
        updateText(self.leftText, text, ColorManager.controlsColor, callback)
    }

    fun setRightText(text: String, callback: SQResult?) {
        removeRight()
        updateText(self.rightText, text, ColorManager.controlsColor, callback)
    }

    /**
     * Sets the color on each call because it is passed in, unlike the one-time setup in
     * updateColors.
     */
    private fun updateText(textView: TextView, text: String, color: Int, callback: SQResult?) {
        textView.visibility = View.VISIBLE
        textView.text = text
        textView.setTextColor(color)
        textView.setOnClickListener {
            callback?.onComplete()
        }
    }

    /**
     * A null title clears the label to an empty string.
     */
    fun setTitle(title: String?) {
        if (title != null) {
            self.label.text = title
        } else {
            self.label.text = ""
        }
    }
}
