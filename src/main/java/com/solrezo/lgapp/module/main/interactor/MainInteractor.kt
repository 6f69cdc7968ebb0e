/*
 * Declares the main module's interactor contract, adding nothing beyond Model.
 */
package com.solrezo.lgapp.module.main.interactor

import com.solrezo.lgapp.common.interactor.Model

interface MainInteractor : Model
