/*
 * Custom LinearLayout that inflates featured_users_view into itself and gathers its five circular
 * image views in a fixed order for callers to fill. Its floating button opens the play_more_apps
 * string as a URI with ACTION_VIEW.
 */
package com.solrezo.lgapp.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.solrezo.lgapp.R
import com.mikhaellopez.circularimageview.CircularImageView

class FeaturedUsersView(context: Context, attrs: AttributeSet): LinearLayout(context, attrs) {

    /**
     * Index 0 to 4 follow civFU1 to civFU5 and is filled once, in init.
     */
    val users = ArrayList<CircularImageView>()

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Passing this as the root attaches the inflated children to this layout, and inflate then
        // returns this layout, so view is this.
        val view = inflater.inflate(R.layout.featured_users_view, this)

        users.add(view.findViewById(R.id.civFU1))
        users.add(view.findViewById(R.id.civFU2))
        users.add(view.findViewById(R.id.civFU3))
        users.add(view.findViewById(R.id.civFU4))
        users.add(view.findViewById(R.id.civFU5))

        val fabButton = view.findViewById<FloatingActionButton>(R.id.fabButton)
        fabButton.setOnClickListener {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.play_more_apps))))
        }

    }
}
