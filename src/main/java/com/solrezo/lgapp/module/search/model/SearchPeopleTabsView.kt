/*
 * Inflates a layout holding a tab strip and a pager, adds two tabs and listens to its own tab
 * strip so that picking a tab moves the pager to the same index, without animation. When an
 * adapter is set, it is told its data changed before the page switch. The owning fragment, set
 * from outside through parentFragment, is cast to PeopleSearchFragment so that its search item is
 * hidden on the first tab and shown on any other.
 */
package com.solrezo.lgapp.module.search.model

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.solrezo.lgapp.R
import com.solrezo.lgapp.common.base.BaseFragment
import com.solrezo.lgapp.module.search.PeopleSearchFragment

class SearchPeopleTabsView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs),
    TabLayout.OnTabSelectedListener {

    /**
     * Must be a PeopleSearchFragment or null, because the tab callbacks cast it to that type.
     */
    var parentFragment: BaseFragment? = null

    internal lateinit var rootView: LinearLayout

    var tabLayout: TabLayout? = null
    var viewPager: ViewPager? =null

    init {
        rootView = inflate(context, R.layout.search_people_tabs_view, this) as LinearLayout
        tabLayout = rootView.findViewById(R.id.tabLayout)
        tabLayout?.apply {
            addTab(tabLayout!!.newTab().setText("Gente Cerca"))
            addTab(tabLayout!!.newTab().setText("Personas"))
            addOnTabSelectedListener(this@SearchPeopleTabsView)
        }
        viewPager = rootView.findViewById(R.id.pager)
    }

    override fun onTabSelected(tab: TabLayout.Tab) {
        // The pager may have no adapter yet when a tab is picked, so the notify step is skipped
        // then.
        if(viewPager!!.adapter != null){
            viewPager!!.adapter!!.notifyDataSetChanged()
        }
        // Tab position maps straight to the page index, so the second tab (position 1) shows page
        // 1.
        viewPager!!.setCurrentItem(tab.position, false)
        (parentFragment as PeopleSearchFragment?)?.searchItem?.apply {
            // Position 0 hides the search item, and any other position shows it.
            isVisible = when(tab.position){
                0 -> {
                    false
                }
                else -> true
            }
        }
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {

    }

    /**
     * Reselecting repeats every selection step, so the pager page and the search item visibility
     * are set again for the current tab.
     */
    override fun onTabReselected(tab: TabLayout.Tab) {
        if(viewPager!!.adapter != null){
            viewPager!!.adapter!!.notifyDataSetChanged()
        }
        viewPager!!.setCurrentItem(tab.position, false)
        (parentFragment as PeopleSearchFragment?)?.searchItem?.apply {
            isVisible = when(tab.position){
                0 -> {
                    false
                }
                else -> true
            }
        }
    }
}
