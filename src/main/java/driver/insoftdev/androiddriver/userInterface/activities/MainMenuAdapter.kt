/*
 * Shows MainActivity's menu items in a list, one cell per item with an icon and a label. Cells are
 * recycled: text colour and transparent background are set only when a cell is first inflated,
 * while icon and title are rebound on every call, so per-item styling must go below the if.
 */
package driver.insoftdev.androiddriver.userInterface.activities

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import driver.insoftdev.androiddriver.R
import driver.insoftdev.androiddriver.managers.ColorManager
import driver.insoftdev.androiddriver.userInterface.custom.fontawesome.FAIcon

class MainMenuAdapter (private val menuItems: ArrayList<MainActivity.MainMenuItem>, private val activity: MainActivity) : BaseAdapter() {
    override fun getCount(): Int {
        return menuItems.size
    }

    override fun getItem(position: Int): Any {
        return menuItems[position]
    }

    /**
     * Every item reports id 0, so ids cannot tell items apart.
     */
    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getView(index: Int, someView: View?, viewGroup: ViewGroup): View {
        var view: View?
        val mainMenuOptionIcon: FAIcon
        val mainMenuOptionLabel: TextView
        if (someView == null){
            // Inflated with no parent, so the parent applies none of the cell root's layout
            // params.
            view = activity.layoutInflater.inflate(R.layout.main_menu_option_cell, null)
            mainMenuOptionIcon = view!!.findViewById<FAIcon>(R.id.icon)!!
            mainMenuOptionLabel = view.findViewById<TextView>(R.id.label)!!
            mainMenuOptionLabel.setTextColor(ColorManager.textColor)
            mainMenuOptionLabel.setBackgroundColor(Color.TRANSPARENT)
        } else {
            view = someView
            // A recycled view must contain the icon and label ids, or !! throws.
            mainMenuOptionIcon = someView.findViewById<FAIcon>(R.id.icon)!!
            mainMenuOptionLabel = someView.findViewById<TextView>(R.id.label)!!
        }
        val item = menuItems[index]
        mainMenuOptionIcon.setIcon(item.icon, 25, ColorManager.textColor, 2)
        mainMenuOptionLabel.text = item.title
        return view!!
    }
}
