/*
 * Navigation interactor type; it adds no members to Model.
 */
package com.solrezo.lgapp.ui.navigation.interactor

import com.solrezo.lgapp.common.interactor.Model

interface NavigationInteractor : Model
