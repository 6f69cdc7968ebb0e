package com.solrezo.lgapp.module.launcher.interactor

import com.solrezo.lgapp.common.interactor.NetworkModel
import com.solrezo.lgapp.network.gson.ResponseListener
import com.solrezo.lgapp.network.module.authorize.model.AuthorizeResponse

/**
 * The implementation of the interactor of the launcher module
 */
class LauncherInteractorImpl : NetworkModel(), LauncherInteractor {

    /**
     * Authorizes the user with a [token]
     */
    override fun authorizeToken(token: String?, gsonResponse: ResponseListener<AuthorizeResponse>) {
        // The call is passed straight to LauncherAuthorizer; the token may be null.
        LauncherAuthorizer.authorizeToken(token, gsonResponse)
    }

    /**
     * Authorizes the user with a [username] and a [password]
     */
    override fun authorize(username: String, password: String, gsonResponse: ResponseListener<AuthorizeResponse>) {
        LauncherAuthorizer.authorize(username, password, gsonResponse)
    }
}
