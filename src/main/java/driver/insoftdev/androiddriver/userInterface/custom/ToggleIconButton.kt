/*
 * A round toggle button: its layout is inflated from a view binding, and a tap on the root flips
 * the active flag, passes the new value to the onChange callback, then repaints. Repainting
 * chooses background and icon colours from the active flag, using ColorManager colours read once
 * at construction. Nothing is drawn until setIcon has supplied both an icon and a size.
 */
package driver.insoftdev.androiddriver.userInterface.custom

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.LinearLayout

import driver.insoftdev.androiddriver.databinding.ToggleIconButtonBinding
import driver.insoftdev.androiddriver.interfaces.BoolCallback
import driver.insoftdev.androiddriver.managers.ColorManager
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings

class ToggleIconButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr){
    var self: ToggleIconButtonBinding? = null

    private var icon: Int? = null
    private var size: Int? = null
    var active:Boolean = false
    var onChange : BoolCallback? = null
    fun setOnChange(change: (Boolean?) -> Unit) { onChange = BoolCallback(change) }

    var backgroundActiveColor = ColorManager.textColor
    /**
     * The inactive background keeps the RGB of labelsColor but at 30% alpha.
     */
    var backgroundInactiveColor = Color.argb(0.3F, Color.valueOf(ColorManager.labelsColor).red(), Color.valueOf(ColorManager.labelsColor).green(), Color.valueOf(ColorManager.labelsColor).blue())
    var iconActiveColor = ColorManager.backgroundColor
    var iconInactiveColor = ColorManager.backgroundColor

    init{
        initUI()
    }

    fun initUI(){
        // Inflates with the default activity's inflater and attaches to this layout, so the
        // binding root is a child of this view and takes the click listener.
        self = ToggleIconButtonBinding.inflate(AppSettings.getDefaultActivity().layoutInflater,this, true)
        self?.root?.setOnClickListener {
            toggle()
        }
    }

    fun toggle(){
        active = !active
        // The callback gets the new state before the view is repainted.
        onChange?.onComplete(active)

        updateUI()
    }

    fun setIcon(icon:Int, size:Int){
        this.icon = icon
        this.size = size

        updateUI()
    }

    fun updateUI(){
        // Before setIcon is called, a toggle still changes state and fires the callback but leaves
        // the view unpainted.
        if(icon == null || size == null){return}
        // corner radius of half the size makes the button round
        ColorManager.setSimpleViewColor(self?.root,if(active){backgroundActiveColor}else{backgroundInactiveColor},if(active){backgroundActiveColor}else{backgroundInactiveColor},0,size!!/2)
        // The icon is half the button size, so a size of 40 gives a 20 icon.
        self?.icon?.setIcon(icon!!,size!!/2, if(active) iconActiveColor else iconInactiveColor,2)
    }
}
