package com.solrezo.lgapp.module.main.menu.view.model

/**
 * One row of the drawer's menu: its title and icon, and whether it is the page shown.
 */
class MenuItemModel(val id: Int, val title: String, val iconRes: Int) {
    /**
     * Set by the drawer. MenuItemAdapter highlights the row while this is true.
     */
    var selected: Boolean = false
}
