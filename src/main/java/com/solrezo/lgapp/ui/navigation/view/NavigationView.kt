/*
 * Navigation view contract; it adds no members to BaseView.
 */
package com.solrezo.lgapp.ui.navigation.view

import com.solrezo.lgapp.common.base.BaseView

interface NavigationView : BaseView
