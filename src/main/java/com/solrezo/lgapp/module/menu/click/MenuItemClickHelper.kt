/*
 * Builds on RecyclerItemClickListener, which watches the recycler's touches. Each child click goes
 * straight to the given listener with the row's adapter position, and the touch slop comes from
 * the platform's scaled value for this context, read once at construction.
 */
package com.solrezo.lgapp.module.menu.click

import android.view.View
import android.view.ViewConfiguration
import androidx.recyclerview.widget.RecyclerView
import com.solrezo.lgapp.ui.RecyclerItemClickListener

/**
 * Reports taps on the drawer's menu rows by position.
 */
class MenuItemClickHelper(recyclerView: RecyclerView, listener: OnItemClickListener) :
    RecyclerItemClickListener<MenuItemClickHelper.OnItemClickListener>(recyclerView, null, listener) {

    interface OnItemClickListener : RecyclerItemClickListener.OnItemClickListener

    private val touchSlop = ViewConfiguration.get(recyclerView.context).scaledTouchSlop

    override fun getTouchSlop(): Int = touchSlop

    override fun onChildClick(view: View, adapterPosition: Int) {
        mClickListener.onItemClick(view, adapterPosition)
    }
}
