/*
 * Presenter contract for navigation, binding the view type to NavigationView and the interactor to
 * NavigationInteractor.
 */
package com.solrezo.lgapp.ui.navigation.presenter

import com.solrezo.lgapp.common.presenter.Presenter
import com.solrezo.lgapp.ui.navigation.interactor.NavigationInteractor
import com.solrezo.lgapp.ui.navigation.view.NavigationView

interface NavigationPresenter<V : NavigationView, I : NavigationInteractor> : Presenter<V, I>
