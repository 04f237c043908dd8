/*
 * Lays out a horizontal row of equal-width text buttons, one per option, with single selection.
 * Clicking a button stores its index in selectedIndex, calls optionSelected, and recolors every
 * button so the chosen one swaps controls and subviews colors. setOptions must run before the
 * select methods, because they index the buttons list that it fills.
 */
package driver.insoftdev.androiddriver.userInterface.custom

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import driver.insoftdev.androiddriver.R
import driver.insoftdev.androiddriver.managers.ColorManager

class CustomSegmentedControl : LinearLayout {
    private var buttons: ArrayList<AppCompatTextView> = ArrayList<AppCompatTextView>()

    var optionSelected: ((index: Int) -> Unit)? = null
    var selectedIndex = 0
        private set

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initUI()
    }

    fun initUI() {}

    /**
     * Rebuilds from scratch, and each button gets weight 1 so that three options each take a third
     * of the width. The final click selects index 0 and calls optionSelected if it is already set.
     */
    fun setOptions(options: List<String>) {
        this.removeAllViews()
        buttons.clear()
        for (option in options) {
            val button = AppCompatTextView(context)
            button.gravity = Gravity.CENTER
            button.setTypeface(null, Typeface.BOLD)
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.size_text_big))
            button.text = option
            val params = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            params.weight = 1f
            addView(button, params)
            buttons.add(button)
        }

        for (button: AppCompatTextView in buttons) {
            button.setOnClickListener {
                // The index is looked up when the click happens, so it matches the button's
                // current place in the list.
                selectedIndex = buttons.indexOf(button)
                optionSelected?.let { it(selectedIndex) }

                for (b: AppCompatTextView in buttons) {
                    if (b !== button) {
                        ColorManager.setSimpleViewColor(b, ColorManager.subviewsColor, ColorManager.subviewsColor, 0, 0)
                        b.setTextColor(ColorManager.controlsColor)
                    } else {
                        ColorManager.setSimpleViewColor(b, ColorManager.controlsColor, ColorManager.controlsColor, 0, 0)
                        b.setTextColor(ColorManager.subviewsColor)
                    }
                }
            }
        }
        buttons.get(0).callOnClick()
    }

    /**
     * Goes through the click handler, so optionSelected fires; an index at or beyond the button
     * count is ignored.
     */
    fun selectButton(index: Int) {
        if (index < buttons.size) {
            buttons.get(index).callOnClick()
        }
    }

    /**
     * For example, setSelected(2) saves the callback, clears it, clicks button 2 to update the
     * index and colors, then restores it, so the listener is not notified.
     */
    fun setSelected(index: Int) {
        if (index < buttons.size) {
            val result = optionSelected
            optionSelected = null
            buttons.get(index).callOnClick()
            optionSelected = result
        }
    }

    /**
     * An out-of-range index is ignored.
     */
    fun setTitle(title: String, index: Int) {
        if (index >= 0 && index < buttons.size) {
            buttons.get(index).text = title
        }
    }
}
