/*
 * Implements the main interactor through NetworkModel, adding no members of its own.
 */
package com.solrezo.lgapp.module.main.interactor

import com.solrezo.lgapp.common.interactor.NetworkModel

class MainInteractorImpl : NetworkModel(), MainInteractor
