package com.solrezo.lgapp.module.signup.activity.signup.presenter

import com.solrezo.lgapp.common.presenter.BasePresenter
import com.solrezo.lgapp.module.signup.activity.signup.interactor.SignupInteractor

/**
 * Signup Presenter
 */
class SignupPresenterImpl<V, I : SignupInteractor>(interactor: I) : BasePresenter<V, I>(interactor), SignupPresenter<V, I>
