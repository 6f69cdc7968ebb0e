/*
 * Declares the two launcher sign-in calls, by token or by username and password, each answering
 * with an AuthorizeResponse through a ResponseListener.
 */
package com.solrezo.lgapp.module.launcher.interactor

import com.solrezo.lgapp.common.interactor.Model
import com.solrezo.lgapp.network.gson.ResponseListener
import com.solrezo.lgapp.network.module.authorize.model.AuthorizeResponse

interface LauncherInteractor: Model {
    fun authorizeToken(token: String?, gsonResponse: ResponseListener<AuthorizeResponse>)
    fun authorize(username: String, password: String, gsonResponse: ResponseListener<AuthorizeResponse>)
}
