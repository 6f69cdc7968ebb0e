package com.solrezo.lgapp.module.signup.finish.presenter

import com.solrezo.lgapp.common.presenter.Presenter
import com.solrezo.lgapp.module.signup.finish.interactor.FinishInteractor
import com.solrezo.lgapp.module.signup.finish.view.SignupConfirmStep

/**
 * Presenter contract for the finish step, tying a SignupConfirmStep view to a FinishInteractor.
 */
interface FinishPresenter<V : SignupConfirmStep, I : FinishInteractor> : Presenter<V, I> {

}
