package com.solrezo.lgapp.module.usersonline.model

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.solrezo.lgapp.R

/**
 * One-tab header over the pager of the friends-online screen (the tabs layout of the people
 * search).
 */
class UsersOnlineTabsView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    var tabLayout: TabLayout? = null
    var viewPager: ViewPager? = null

    init {
        // Inflating with this as the root attaches the layout's views as children, so the lookups
        // below find them. The layout is the people search one and must keep the ids tabLayout and
        // pager, or these fields stay null.
        inflate(context, R.layout.search_people_tabs_view, this)
        tabLayout = findViewById(R.id.tabLayout)
        // A single fixed tab, whose label is not taken from resources.
        tabLayout?.apply { addTab(newTab().setText("Amigos en línea")) }
        viewPager = findViewById(R.id.pager)
    }
}
