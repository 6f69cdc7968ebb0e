/*
 * Turns RecyclerView touches into item callbacks. A lazily built GestureDetector flags tap-ups and
 * reports long presses. onInterceptTouchEvent then finds the touched item and checks the
 * configured child ids against the touch point. It sends the tap either to the subclass's
 * onChildClick or to the listener's onItemClick. Subclasses supply the touch slop and the child
 * handling, and the listener is typed T so they can reach its extra methods through
 * mClickListener.
 */
package com.solrezo.lgapp.ui

import android.graphics.Rect
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

abstract class RecyclerItemClickListener<T : RecyclerItemClickListener.OnItemClickListener>(
    private val recycleView: RecyclerView,
    private val clickableViewIds: IntArray?,
    protected val mClickListener: T

) : RecyclerView.OnItemTouchListener {
    /**
     * Built on first touch. onDown keeps its false default, so onTouchEvent returns true only for
     * the up event of a tap.
     */
    private val gestureDetector by lazy {
        GestureDetector(recycleView.context, object : GestureDetector.SimpleOnGestureListener() {
            // Long presses skip onInterceptTouchEvent's position check and child lookup and go
            // straight to the listener with the view holder.
            override fun onLongPress(event: MotionEvent) {
                val childView = recycleView.findChildViewUnder(event.x, event.y)
                if (childView != null) {
                    val viewHolder = recycleView.getChildViewHolder(childView)
                    val adapterPosition = recycleView.getChildAdapterPosition(childView)
                    mClickListener.onItemLongClick(viewHolder, childView, adapterPosition)
                }
            }

            override fun onSingleTapUp(event: MotionEvent): Boolean = true
        })
    }

    /**
     * Margin in pixels that widens each clickable child's hit box on all four sides.
     */
    protected abstract fun getTouchSlop(): Int

    protected abstract fun onChildClick(view: View, adapterPosition: Int)

    override fun onInterceptTouchEvent(recyclerView: RecyclerView, event: MotionEvent): Boolean {
        // Only a tap-up gets past here. Down and move events fall through to return false and stay
        // with the item's views.
        if (gestureDetector.onTouchEvent(event)) {
            val childView = recyclerView.findChildViewUnder(event.x, event.y)
            if (childView != null) {
                val adapterPosition = recyclerView.getChildAdapterPosition(childView)
                val clickedChildView = findClickedChildView(childView, event.rawX, event.rawY)

                // NO_POSITION, for example for an item being removed or not yet laid out, leaves
                // the tap unconsumed.
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    if (clickedChildView != null) {
                        onChildClick(clickedChildView, adapterPosition)
                    } else {
                        mClickListener.onItemClick(childView, adapterPosition)
                    }
                    // Returning true makes the RecyclerView intercept the tap-up, so the item's
                    // own views do not also treat it as a click.
                    return true
                }
            }
        }

        return false
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
        // no op
    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
        // no op
    }

    // Returns the clickable view under the touch point, the item itself if it is no ViewGroup, or null
    private fun findClickedChildView(childView: View, touchX: Float, touchY: Float): View? {
        val slop = getTouchSlop()
        // A plain View item has no children to search, so the item itself counts as the clicked
        // child and goes to onChildClick, not onItemClick.
        if (childView is ViewGroup) {
            // With no ids, a ViewGroup item returns null and the tap becomes onItemClick.
            // Otherwise the ids are tried in array order, and the first view whose widened bounds
            // hold the point wins.
            if (clickableViewIds != null && clickableViewIds.isNotEmpty()) {
                for (clickableViewId in clickableViewIds) {
                    val view = childView.findViewById<View>(clickableViewId)
                    if (view != null) {
                        val rect = Rect()
                        view.getGlobalVisibleRect(rect)
                        // Compares raw touch coordinates with the global visible rect. For
                        // example, slop 8 with left 100 and right 200 accepts x from 92 to 208.
                        if (touchX >= rect.left - slop && touchX <= rect.right + slop
                            && touchY >= rect.top - slop && touchY <= rect.bottom + slop) {
                            return view
                        }// if found Rect contains X & Y
                    }
                }
            }
        } else {
            return childView
        }

        return null
    }

    /**
     * onItemClick gets taps that hit no configured child; onItemLongClick gets every long press
     * over an item view.
     */
    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)

        fun onItemLongClick(viewHolder: RecyclerView.ViewHolder, view: View, position: Int)
    }

}
