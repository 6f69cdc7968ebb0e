package com.solrezo.lgapp.module.stream.decoration

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.solrezo.lgapp.ViewImageActivity

/**
 * Opens the stream item shown by a tapped row: its photo page, by the item id the adapter gives
 * the row (StreamAdapter's stable ids are the items' ids).
 */
object ItemClickHelper {
    fun onItemClick(view: View, position: Int) {
        // Returns without doing anything when the row is not a direct child of a RecyclerView, or
        // when that list has no adapter.
        val recyclerView = view.parent as? RecyclerView ?: return
        val itemId = recyclerView.adapter?.getItemId(position) ?: return
        // The id travels as a Long extra. Without stable ids, getItemId returns RecyclerView.NO_ID
        // (-1).
        view.context.startActivity(Intent(view.context, ViewImageActivity::class.java).putExtra("itemId", itemId))
    }
}
