/*
 * Adds item-click detection to a RecyclerView through RecyclerItemClickListener, passing null as
 * its second argument, and forwards each child click with its adapter position to ItemClickHelper.
 */
package com.solrezo.lgapp.module.stream.decoration

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.solrezo.lgapp.ui.RecyclerItemClickListener

class StreamItemClickListener(
    recyclerView: RecyclerView,
    clickListener: ClickListener
) : RecyclerItemClickListener<StreamItemClickListener.ClickListener>(recyclerView, null, clickListener) {

    interface ClickListener : RecyclerItemClickListener.OnItemClickListener

    /**
     * Converts 5 dp to whole pixels once, at construction, and truncates the result: a density of
     * 2.75 gives 13.75, so the value is 13.
     */
    private val touchSlop: Int = (recyclerView.resources.displayMetrics.density * 5).toInt()

    override fun getTouchSlop(): Int {
        return touchSlop
    }

    override fun onChildClick(childView: View, adapterPosition: Int) {
        // No per-view handling; every click goes to the shared helper.
        ItemClickHelper.onItemClick(childView, adapterPosition)
    }

}
