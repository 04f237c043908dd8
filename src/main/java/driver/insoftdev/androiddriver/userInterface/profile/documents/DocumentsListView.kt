/*
 * A list view that shows company documents as rows with a name and a formatted creation date, and
 * opens a DocumentDialogFragment for the tapped row. The adapter reads the documents field
 * directly, so update swaps that reference and then notifies the adapter to redraw. The caller's
 * list is kept as is, not copied, so later changes to it show up on the next redraw.
 */
package driver.insoftdev.androiddriver.userInterface.profile.documents

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.TextView
import driver.insoftdev.androiddriver.R
import driver.insoftdev.androiddriver.Utilities
import driver.insoftdev.androiddriver.databinding.DocumentsListViewBinding
import driver.insoftdev.androiddriver.managers.ColorManager
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings
import driver.insoftdev.androiddriver.model.CompanyDocument
import driver.insoftdev.androiddriver.userInterface.legacy.other.DocumentDialogFragment

class DocumentsListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {
    lateinit var self : DocumentsListViewBinding
    /**
     * Starts empty, so no rows are shown until update is called.
     */
    var documents = arrayListOf<CompanyDocument>()

    init {
        val inflater = AppSettings.getDefaultActivity().layoutInflater
        // Attaches the inflated layout to this view as its child.
        self = DocumentsListViewBinding.inflate(inflater, this, true)

        self.listView.setBackgroundColor(Color.TRANSPARENT)
        self.root.setBackgroundColor(Color.TRANSPARENT)

        self.listView.adapter = object : BaseAdapter() {
            override fun getCount(): Int {
                return documents.size
            }

            override fun getItem(position: Int): Any {
                return documents[position]
            }

            override fun getItemId(position: Int): Long {
                // Every row reports id 0. The click handler works by position and ignores the id.
                return 0
            }

            override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
                var view = convertView
                val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

                // A recycled convertView is reused when one is supplied. Otherwise a new row is
                // inflated without a parent. Text and colors are reset on every call, so a reused
                // row never keeps another document's data.
                if (view == null) view = inflater.inflate(R.layout.company_document_list_item, null)

                val labelTextView = view!!.findViewById<View>(R.id.title) as TextView
                val dateTextView = view!!.findViewById<View>(R.id.subtitle) as TextView

                labelTextView.setTextColor(ColorManager.textColor)
                dateTextView.setTextColor(ColorManager.labelsColor)

                labelTextView.text = documents[position].name
                // A null created_at gives an empty subtitle. Otherwise the string is parsed into a
                // date and formatted again for display.
                dateTextView.text = if (documents[position].created_at != null) Utilities.getNiceDateStringFromDate(Utilities.getDateFromString(documents[position].created_at)) else ""

                return view
            }
        }
        self.listView.setBackgroundColor(Color.TRANSPARENT)
        self.listView.setDivider(ColorDrawable(ColorManager.labelsColor))
        // Draws a 1-pixel divider in the labels color between rows.
        self.listView.setDividerHeight(1)
        // The position indexes the current documents list, which matches what the adapter
        // displayed.
        self.listView.setOnItemClickListener { adapterView: AdapterView<*>, view: View, position: Int, id: Long ->
            val dialog = DocumentDialogFragment()
            dialog.showWithDocument(documents[position])
        }
    }

    fun update(documents: ArrayList<CompanyDocument>) {
        // The adapter only sees the new list after notifyDataSetChanged, so that call must follow
        // this assignment.
        this.documents = documents
        (self.listView.adapter as BaseAdapter).notifyDataSetChanged()
    }
}
