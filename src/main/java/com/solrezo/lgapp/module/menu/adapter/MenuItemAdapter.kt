/*
 * Binds each MenuItemModel of the given list to an inflated menu_item row, drawing its icon and
 * title and marking the selected one. The adapter keeps the caller's list itself, so a change to
 * an item's selected flag appears only after the adapter is notified and the row is bound again.
 */
package com.solrezo.lgapp.module.menu.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.solrezo.lgapp.R
import com.solrezo.lgapp.module.main.menu.view.model.MenuItemModel

/**
 * The drawer's menu rows; the selected row is shown highlighted.
 */
class MenuItemAdapter(
    private val context: Context,
    private val inflater: LayoutInflater,
    private val items: ArrayList<MenuItemModel>
) : RecyclerView.Adapter<MenuItemAdapter.MenuItemViewHolder>() {

    /**
     * Looks up the icon and the title once per row view, so binding only sets values.
     */
    class MenuItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.ivMenuItemIcon)
        val title: TextView = view.findViewById(R.id.tvMenuItemTitle)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuItemViewHolder =
        MenuItemViewHolder(inflater.inflate(R.layout.menu_item, parent, false))

    override fun onBindViewHolder(holder: MenuItemViewHolder, position: Int) {
        val item = items[position]
        holder.icon.setImageResource(item.iconRes)
        holder.title.text = item.title
        // The selected flag sets two things: the view's selected state, which state-list drawables
        // can react to, and a fixed background colour. Unselected rows get colour 0, which is
        // fully transparent.
        holder.itemView.isSelected = item.selected
        holder.itemView.setBackgroundColor(
            if (item.selected) ContextCompat.getColor(context, R.color.menuItemSelected) else 0
        )
    }

    override fun getItemCount(): Int = items.size
}
