package com.solrezo.lgapp.core.navigation

import androidx.fragment.app.Fragment

/**
 * The pages a screen has shown, newest last, for Back: [pop] puts the previous page and its title
 * back in the place of the current one.
 */
class NavigationStack(fragment: Fragment, title: String, page: Int) {
    private class Entry(val fragment: Fragment, val title: String, val page: Int)

    private val entries = ArrayList<Entry>()

    init {
        push(fragment, title, page)
    }

    fun push(fragment: Fragment, title: String, page: Int) {
        entries.add(Entry(fragment, title, page))
    }

    /**
     * False when there is no earlier page, so the screen's own Back applies.
     */
    fun pop(): Boolean {
        if (entries.size < 2) return false
        val current = entries.removeAt(entries.size - 1).fragment
        val previous = entries[entries.size - 1]
        val activity = current.requireActivity()
        activity.supportFragmentManager.beginTransaction().replace(current.id, previous.fragment).commit()
        activity.title = previous.title
        return true
    }
}
