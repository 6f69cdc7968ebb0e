package com.solrezo.lgapp.module.signup.activity.signup.presenter

import com.solrezo.lgapp.common.presenter.Presenter
import com.solrezo.lgapp.module.signup.activity.signup.interactor.SignupInteractor

/**
 * Signup Contract
 */
interface SignupPresenter<V, I : SignupInteractor> : Presenter<V, I>
