package com.solrezo.lgapp.util

/**
 * A list screen that drops the row at a position once its item is removed.
 */
interface Refreshable {
    /**
     * The index of the row in the screen's own list.
     */
    fun removeItem(position: Int)
}
