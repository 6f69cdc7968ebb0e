package com.solrezo.lgapp

/**
 * A page whose lists can be laid out anew: LayoutDialog's choice reaches it through
 * MainActivity.onLayoutChanged.
 */
interface LayoutFragment {
    /**
     * [index] is the layout's row in LayoutDialog, [itemBackground] each item's background colour,
     * [lines] the lines of text under each photo (1: the name only), [columns] the grid's columns.
     */
    fun changeLayout(index: Int, itemBackground: Int, lines: Int, columns: Int)
}
