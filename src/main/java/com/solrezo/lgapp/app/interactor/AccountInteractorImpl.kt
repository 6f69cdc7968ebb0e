/*
 * Implements AccountInteractor by forwarding each call unchanged to the api inherited from
 * NetworkModel. The caller's listener is passed straight through, so its callbacks come from that
 * api, and this class keeps no state of its own.
 */
package com.solrezo.lgapp.app.interactor

import com.solrezo.lgapp.common.interactor.NetworkModel
import com.solrezo.lgapp.network.SimpleResponse
import com.solrezo.lgapp.network.gson.ResponseListener
import com.solrezo.lgapp.network.module.authorize.model.AuthorizeResponse
import com.solrezo.lgapp.network.module.authorize.model.SettingsResponse

class AccountInteractorImpl
    : NetworkModel(), AccountInteractor {

    override fun authorize(fcmToken: String, gsonResponse: ResponseListener<AuthorizeResponse>) {
        api.authorizeWithToken(fcmToken, gsonResponse)
    }
    override fun loadSettings(id: Long, accessToken: String, gsonResponse: ResponseListener<SettingsResponse>) {
        api.getSettings(id, accessToken, gsonResponse)
    }

    override fun updateCount(id: Long, accessToken: String, count: Int, gsonResponse: ResponseListener<SimpleResponse>) {
        api.sendUserAction(id, accessToken, count, gsonResponse)
    }

    // Despite its name, updateStatus sends no status value; it calls the api's logout with the
    // same id and token.
    override fun updateStatus(id: Long, accessToken: String, gsonResponse: ResponseListener<SimpleResponse>) {
        api.logout(id, accessToken, gsonResponse)
    }
}
