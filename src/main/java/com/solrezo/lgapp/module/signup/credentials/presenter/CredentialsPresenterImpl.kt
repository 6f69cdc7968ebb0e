package com.solrezo.lgapp.module.signup.credentials.presenter

import com.solrezo.lgapp.common.presenter.BasePresenter
import com.solrezo.lgapp.module.signup.credentials.interactor.CredentialsInteractor
import com.solrezo.lgapp.module.signup.fields.view.SignupFieldsStep

/**
 * Takes the interactor through the constructor and passes it straight to BasePresenter; it adds no
 * behaviour of its own.
 */
class CredentialsPresenterImpl<V : SignupFieldsStep, I : CredentialsInteractor>(
	interactor: I
) : BasePresenter<V, I>(interactor), CredentialsPresenter<V, I> {

}
