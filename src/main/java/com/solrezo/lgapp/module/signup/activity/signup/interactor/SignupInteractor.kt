package com.solrezo.lgapp.module.signup.activity.signup.interactor

import com.solrezo.lgapp.common.interactor.Model

/**
 * Signup DataModel
 */
interface SignupInteractor : Model
