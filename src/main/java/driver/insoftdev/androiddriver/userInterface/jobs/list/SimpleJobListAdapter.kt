/*
 * Adapter that binds the inherited jobs list to SimpleJobListCell rows, reusing a recycled row
 * when it is one. It fires onLastItemLoaded when the last row is bound.
 */
package driver.insoftdev.androiddriver.userInterface.jobs.list

import android.content.Context
import android.view.View
import android.view.ViewGroup

import driver.insoftdev.androiddriver.managers.appSettings.AppSettings
import driver.insoftdev.androiddriver.model.booking.Job

class SimpleJobListAdapter(context: Context) : JobListAdapter() {
    override fun getCount(): Int {
        // A null list counts as empty, so no rows are requested.
        if (this.jobs == null) return 0
        return this.jobs!!.size
    }

    override fun getItem(position: Int): Job {
        return this.jobs!![position]
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view: SimpleJobListCell? = convertView as? SimpleJobListCell
        if (view == null) {
            view = SimpleJobListCell(AppSettings.getDefaultContext())
        }

        view.update(getItem(position))

        // With 10 jobs, binding position 9 fires the callback, and it fires again every time that
        // row is rebound.
        val loadMore = (position == this.getCount() - 1)
        if (loadMore && this.onLastItemLoaded != null) {
            this.onLastItemLoaded!!.onComplete()
        }

        return view
    }
}
