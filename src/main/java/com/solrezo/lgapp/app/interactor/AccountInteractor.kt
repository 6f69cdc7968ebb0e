/*
 * Declares the account operations a presenter can request. Each one delivers its result
 * asynchronously to a ResponseListener instead of returning it.
 */
package com.solrezo.lgapp.app.interactor

import com.solrezo.lgapp.common.interactor.Model
import com.solrezo.lgapp.network.SimpleResponse
import com.solrezo.lgapp.network.gson.ResponseListener
import com.solrezo.lgapp.network.module.authorize.model.AuthorizeResponse
import com.solrezo.lgapp.network.module.authorize.model.SettingsResponse

interface AccountInteractor : Model {

    /**
     * Takes only fcmToken, because the id and access token that the other calls need are not known
     * yet at this point.
     */
    fun authorize(fcmToken: String, listener: ResponseListener<AuthorizeResponse>)

    fun loadSettings(id: Long, accessToken: String, listener: ResponseListener<SettingsResponse>)

    fun updateCount(id: Long, accessToken: String, count: Int, listener: ResponseListener<SimpleResponse>)

    fun updateStatus(id: Long, accessToken: String, listener: ResponseListener<SimpleResponse>)
}
