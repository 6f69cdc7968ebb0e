/*
 * Navigation presenter that passes the interactor to BasePresenter and adds nothing, so all its
 * behaviour comes from that base class.
 */
package com.solrezo.lgapp.ui.navigation.presenter

import com.solrezo.lgapp.common.presenter.BasePresenter
import com.solrezo.lgapp.ui.navigation.interactor.NavigationInteractor
import com.solrezo.lgapp.ui.navigation.view.NavigationView

class NavigationPresenterImpl<V : NavigationView, I : NavigationInteractor>(
    interactor: I
) : BasePresenter<V, I>(interactor),
    NavigationPresenter<V, I>
