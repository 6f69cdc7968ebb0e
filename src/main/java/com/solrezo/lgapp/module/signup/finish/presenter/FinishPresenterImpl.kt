/*
 * Concrete finish presenter with the same bounds; it passes the given interactor to BasePresenter
 * and inherits all of its behaviour.
 */
package com.solrezo.lgapp.module.signup.finish.presenter

import com.solrezo.lgapp.common.presenter.BasePresenter
import com.solrezo.lgapp.module.signup.finish.interactor.FinishInteractor
import com.solrezo.lgapp.module.signup.finish.view.SignupConfirmStep

class FinishPresenterImpl<V : SignupConfirmStep, I : FinishInteractor>(
	interactor: I
) : BasePresenter<V, I>(interactor), FinishPresenter<V, I> {

}
