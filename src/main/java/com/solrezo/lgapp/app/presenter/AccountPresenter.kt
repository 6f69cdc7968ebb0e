/*
 * Defines the account requests a presenter starts; each takes only request arguments, and failures
 * reach the bound NetworkErrorView.
 */
package com.solrezo.lgapp.app.presenter

import com.solrezo.lgapp.app.interactor.AccountInteractor
import com.solrezo.lgapp.app.view.NetworkErrorView
import com.solrezo.lgapp.common.presenter.Presenter

interface AccountPresenter<in V : NetworkErrorView, in I : AccountInteractor> : Presenter<V, I> {

    fun authorize(fcmToken: String)

    fun loadSettings(id: Long, accessToken: String)

    fun updateCount(id: Long, accessToken: String, count: Int)

    fun updateStatus(id: Long, accessToken: String)
}
