package com.solrezo.lgapp.core.tabs

import androidx.fragment.app.Fragment

/**
 * Holds the fragments, titles and icon ids of the tabs
 */
class FragmentTabs(fragment: Fragment, title: String, iconRes: Int) {

    val fragments = ArrayList<Fragment>()
    val titles = ArrayList<String>()
    val iconIds = ArrayList<Int>()

    /**
     * The constructor seeds one tab, so the lists start with exactly one entry each.
     */
    init {
        fragments.add(fragment)
        titles.add(title)
        iconIds.add(iconRes)
    }

    /**
     * Add a [Fragment] to the tabs, along with its [title] and [iconRes]
     *
     * @param fragment [Fragment] shown by the tab
     * @param title [String] is the title of the [Fragment]
     * @param iconRes [Int] is the identifier of the icon that represents the [Fragment]
     */
    fun addTab(fragment: Fragment, title: String, iconRes: Int): Boolean{
        // The three lists grow together, so an index refers to the same tab in each.
        if(fragments.contains(fragment)){
            return true
        }else{
            iconIds.add(iconRes)
            titles.add(title)
            return fragments.add(fragment)
        }
    }
}
