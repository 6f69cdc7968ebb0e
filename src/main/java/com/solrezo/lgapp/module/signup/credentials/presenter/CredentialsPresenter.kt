package com.solrezo.lgapp.module.signup.credentials.presenter

import com.solrezo.lgapp.common.presenter.Presenter
import com.solrezo.lgapp.module.signup.credentials.interactor.CredentialsInteractor
import com.solrezo.lgapp.module.signup.fields.view.SignupFieldsStep

/**
 * Presenter contract for the credentials step, tying a SignupFieldsStep view to a
 * CredentialsInteractor.
 */
interface CredentialsPresenter<V : SignupFieldsStep, I : CredentialsInteractor> : Presenter<V, I> {

}
