/*
 * Declares the main presenter contract, tying a MainViewCallback view to a MainInteractor, with no
 * added methods.
 */
package com.solrezo.lgapp.module.main.presenter

import com.solrezo.lgapp.common.presenter.Presenter
import com.solrezo.lgapp.module.main.interactor.MainInteractor
import com.solrezo.lgapp.module.main.view.MainViewCallback

interface MainPresenter<V : MainViewCallback, I : MainInteractor> : Presenter<V, I>
