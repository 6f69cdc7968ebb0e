/*
 * Concrete navigation interactor that takes all its behaviour from NetworkModel.
 */
package com.solrezo.lgapp.ui.navigation.interactor

import com.solrezo.lgapp.common.interactor.NetworkModel

class NavigationInteractorImpl : NetworkModel(), NavigationInteractor
