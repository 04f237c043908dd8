/*
 * Horizontal tab strip built at runtime. Each addMenuOption call creates a CustomTabBarItem, gives
 * it an equal share of the width and rewires every item's select callback. When an item reports a
 * tap, the bar sends that item's index to menuOptionSelected, then marks the item selected and
 * every other item unselected.
 */
package driver.insoftdev.androiddriver.userInterface.taximeter

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.LinearLayout

import driver.insoftdev.androiddriver.managers.ColorManager

class CustomTabBar : LinearLayout
{
    constructor(context:Context) : super(context)
    {
        init()
    }

    constructor(context:Context, attrs: AttributeSet) : super(context, attrs)
    {
        init()
    }

    constructor(context: Context, attrs:AttributeSet, defStyleAttr:Int) :super(context, attrs, defStyleAttr)
    {
        init()
    }

    var menuButtons:ArrayList<CustomTabBarItem> = ArrayList()
    var menuOptionSelected: ((Int) -> Unit)? = null

    fun init()
    {
        setBackgroundColor(ColorManager.lightSubviewsColor)
        setOrientation(HORIZONTAL)
    }

    fun addMenuOption(text:String, drawable:Int) : CustomTabBarItem
    {
        val item = CustomTabBarItem(getContext())
        item.setup(text, drawable)
        // Zero width with weight 1, and a weight sum equal to the item count, gives each tab an
        // equal slice: with three tabs, each takes a third of the bar.
        val layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.weight = 1.0f
        addView(item, layoutParams)

        menuButtons.add(item)

        this.setWeightSum(menuButtons.size.toFloat())
        setCallbacks()

        return item
    }

    // Runs after every add and reassigns the callback on all buttons. Each closure captures its
    // own button, so running it again is harmless.
    fun setCallbacks()
    {
        for(button in menuButtons)
        {
            button.onSelectCallback = {

                menuOptionSelected?.invoke(menuButtons.indexOf(button))

                //Deselect previously selected
                button.setSelected(true)
                for(item in menuButtons)
                {
                    if(item != button)
                        item.setSelected(false)
                }
            }
        }
    }
}
