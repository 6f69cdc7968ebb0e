/*
 * Contract for the account calls: authorizing with a push registration id, signing in, logging out
 * and reading settings. Each reports its outcome asynchronously through the supplied
 * ResponseListener instead of returning a value.
 */
package com.solrezo.lgapp.network.module.authorize

import com.solrezo.lgapp.network.SimpleResponse
import com.solrezo.lgapp.network.gson.ResponseListener
import com.solrezo.lgapp.network.module.authorize.model.AuthorizeResponse
import com.solrezo.lgapp.network.module.authorize.model.SettingsResponse

/**
 * Relationship between user and his authorization contract
 */
interface AuthorizeApi {

    fun authorize(gcmRegId: String?, gsonResponse: ResponseListener<AuthorizeResponse>)

    fun signIn(username: String, password: String, gsonResponse: ResponseListener<AuthorizeResponse>)

    fun logOut(accountId: Long, accessToken: String, gsonResponse: ResponseListener<SimpleResponse>)

    fun getSettings(accountId: Long, accessToken: String, gsonResponse: ResponseListener<SettingsResponse>)
}
