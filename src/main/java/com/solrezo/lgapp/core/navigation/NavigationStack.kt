package com.solrezo.lgapp.core.navigation

import androidx.fragment.app.Fragment

/**
 * The pages a screen has shown, newest last, for Back: [pop] puts a new instance of the previous
 * page, with its title, in the place of the current one ([current]); an old instance would restore
 * the saved state of child fragments that were removed with it.
 */
class NavigationStack(fragment: Fragment, title: String, page: Int) {
    private class Entry(val fragment: Fragment, val title: String, val page: Int)

    private val entries = ArrayList<Entry>()

    /**
     * Never empty: the constructor pushes the first page and pop always leaves at least one.
     */
    val current: Fragment get() = entries.last().fragment

    init {
        push(fragment, title, page)
    }

    fun push(fragment: Fragment, title: String, page: Int) {
        // Only records the page; showing it is left to the caller.
        entries.add(Entry(fragment, title, page))
    }

    /**
     * False when there is no earlier page, so the screen's own Back applies.
     */
    fun pop(): Boolean {
        if (entries.size < 2) return false
        val shown = entries.removeAt(entries.size - 1).fragment
        val previous = entries.removeAt(entries.size - 1)
        // Needs an accessible no-argument constructor. With [A, B, C], pop leaves [A, new B],
        // shown in C's container under B's title.
        push(previous.fragment.javaClass.getDeclaredConstructor().newInstance(), previous.title, previous.page)
        val activity = shown.requireActivity()
        activity.supportFragmentManager.beginTransaction().replace(shown.id, current).commit()
        activity.title = previous.title
        return true
    }
}
