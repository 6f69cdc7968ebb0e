/*
 * Implements the main presenter by passing the interactor to BasePresenter; it defines no members
 * of its own.
 */
package com.solrezo.lgapp.module.main.presenter

import com.solrezo.lgapp.common.presenter.BasePresenter
import com.solrezo.lgapp.module.main.interactor.MainInteractor
import com.solrezo.lgapp.module.main.view.MainViewCallback

class MainPresenterImpl<V : MainViewCallback, I : MainInteractor>(interactor: I) : BasePresenter<V, I>(interactor), MainPresenter<V, I>
