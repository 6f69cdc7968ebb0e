/*
 * Starts each account request through the model and handles the reply in an inline listener. Only
 * authorize shows an error on the view; the other calls pass failures to ErrorMapper and nothing
 * else. On success, loadSettings updates the account cached on app. If no model is attached, the
 * ?. call skips the request, and if no view is attached, errors show nothing.
 */
package com.solrezo.lgapp.app.presenter

import com.android.volley.VolleyError
import com.solrezo.lgapp.app.interactor.AccountInteractor
import com.solrezo.lgapp.app.view.NetworkErrorView
import com.solrezo.lgapp.common.presenter.BasePresenter
import com.solrezo.lgapp.network.SimpleResponse
import com.solrezo.lgapp.network.gson.ErrorMapper
import com.solrezo.lgapp.network.gson.ResponseListener
import com.solrezo.lgapp.network.module.authorize.model.AuthorizeResponse
import com.solrezo.lgapp.network.module.authorize.model.SettingsResponse

class AccountPresenterImpl<V : NetworkErrorView, I : AccountInteractor>(interactor: I) : BasePresenter<V, I>(interactor),
        AccountPresenter<V, I> {

    override fun authorize(fcmToken: String) {
        model?.authorize(fcmToken,
                object : ResponseListener<AuthorizeResponse> {
                    override fun onSuccess(response: AuthorizeResponse) {
                        // The result of applyAuthorizeResponse is asserted non-null, so a null
                        // here throws. A false result counts as a failed authorization and shows
                        // the same error as a network failure.
                        if (!app.applyAuthorizeResponse(response)!!) {
                            view?.showNetworkError()
                        }
                    }

                    override fun onError(error: VolleyError) {
                        // The mapped message is discarded, so the view only gets the generic
                        // network error.
                        ErrorMapper.errorMessage(error)
                        view?.showNetworkError()
                    }
                }
        )
    }

    override fun loadSettings(id: Long, accessToken: String) {
        model?.loadSettings(id, accessToken,
                object : ResponseListener<SettingsResponse> {
                    override fun onSuccess(response: SettingsResponse) {
                        // Keep the cached message counter of the first account in sync
                        if (!response.error) {
                            // Assumes at least one cached account; an empty account list would
                            // throw an index-out-of-bounds exception here.
                            app.authorizeResponse.account[0].messagesCount = response.messagesCount
                        }
                    }

                    override fun onError(error: VolleyError) {
                        ErrorMapper.errorMessage(error)
                    }
                }
        )
    }

    override fun updateCount(id: Long, accessToken: String, count: Int) {
        model?.updateCount(id, accessToken, count,
                object : ResponseListener<SimpleResponse> {
                    // Success needs no handling; only failures reach ErrorMapper.
                    override fun onSuccess(response: SimpleResponse) {
                    }

                    override fun onError(error: VolleyError) {
                        ErrorMapper.errorMessage(error)
                    }
                }
        )
    }

    override fun updateStatus(id: Long, accessToken: String) {
        // This goes through the interactor's updateStatus, which sends the api logout request.
        model?.updateStatus(id, accessToken,
                object : ResponseListener<SimpleResponse> {
                    override fun onSuccess(response: SimpleResponse) {
                    }

                    override fun onError(error: VolleyError) {
                        ErrorMapper.errorMessage(error)
                    }
                }
        )
    }
}
