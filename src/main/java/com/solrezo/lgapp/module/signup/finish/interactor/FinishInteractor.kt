/*
 * Interactor type for the finish package: a Model that declares no members of its own.
 */
package com.solrezo.lgapp.module.signup.finish.interactor

import com.solrezo.lgapp.common.interactor.Model

interface FinishInteractor : Model
