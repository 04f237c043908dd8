/*
 * A text view that switches between an on and an off state when tapped, swapping the background
 * colour, the text colour and optionally the text. callSelected changes the state and notifies the
 * listener, while setAsSelected changes it silently. Colours come from ColorManager when the view
 * is built.
 */
package driver.insoftdev.androiddriver.userInterface.custom

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

import driver.insoftdev.androiddriver.managers.ColorManager

class ToggleTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatTextView(context, attrs, defStyleAttr){

    var onStateChanged: ((Boolean) -> Unit)? = null
    var onText: String? = null
    var offText: String? = null

    var cornerRadius = 6

    var onTextColor = ColorManager.textColor
    var offTextColor = ColorManager.textColor
    var onBackgroundColor = ColorManager.controlsColor
    var offBackgroundColor = ColorManager.labelsColor

    private var highlighted = false

    init{
        initUI()
    }

    //SYSTEM

    fun initUI(){
        setOnClickListener {
            // Each tap asks for the opposite of the current state.
            callSelected(!highlighted)
        }

        updateColor()
    }

    fun callSelected(selected: Boolean){
        setAsSelected(selected)
        // The listener runs after the recolour and gets the state just applied.
        onStateChanged?.invoke(highlighted)
    }

    /**
     * Does not call onStateChanged, so code can set the state without a feedback loop.
     */
    fun setAsSelected(selected:Boolean){
        highlighted = selected
        updateColor()
    }

    fun updateColor(){
        var bgColor = offBackgroundColor
        var textColor = offTextColor
        var textValue = offText

        if(highlighted){
            bgColor = onBackgroundColor
            textColor = onTextColor
            textValue = onText
        }

        // Fill and border use the same colour, with the corner radius defaulting to 6.
        ColorManager.setSimpleViewColor(this, bgColor, bgColor, 0, cornerRadius)
        setTextColor(textColor)
        // When the current state's text is null, the shown text stays as it is. If only onText is
        // set, it stays visible after switching off.
        if(textValue != null){text = textValue}
    }
}
