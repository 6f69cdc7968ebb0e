package com.solrezo.lgapp.module.launcher.interactor

import com.solrezo.lgapp.network.NetworkApiImpl
import com.solrezo.lgapp.network.gson.ResponseListener
import com.solrezo.lgapp.network.module.authorize.model.AuthorizeResponse

/**
 * Signs in for the launcher: with the stored session (account.authorize) or with a username and a
 * password (account.signIn).
 */
object LauncherAuthorizer {
    /**
     * token may be null and is passed on as is. The result arrives only through gsonResponse.
     */
    fun authorizeToken(token: String?, gsonResponse: ResponseListener<AuthorizeResponse>) {
        NetworkApiImpl().authorizeWithToken(token, gsonResponse)
    }

    fun authorize(username: String, password: String, gsonResponse: ResponseListener<AuthorizeResponse>) {
        NetworkApiImpl().authorize(username, password, gsonResponse)
    }
}
