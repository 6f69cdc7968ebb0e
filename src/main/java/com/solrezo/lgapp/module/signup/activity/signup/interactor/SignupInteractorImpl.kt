package com.solrezo.lgapp.module.signup.activity.signup.interactor

import com.solrezo.lgapp.common.interactor.NetworkModel

/**
 * Signup DataModel
 */
class SignupInteractorImpl : NetworkModel(), SignupInteractor
