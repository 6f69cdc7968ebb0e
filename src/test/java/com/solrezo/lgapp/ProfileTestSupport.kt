package com.solrezo.lgapp

import backend.Account
import backend.Backend
import com.android.volley.VolleyError
import com.solrezo.lgapp.app.view.App
import com.solrezo.lgapp.network.NetworkApiImpl
import com.solrezo.lgapp.network.gson.ResponseListener
import com.solrezo.lgapp.network.module.authorize.model.AuthorizeResponse
import org.robolectric.RuntimeEnvironment

/** Starts a fresh backend with [username] (password "secret1") and signs the app in as that account. */
fun signedIn(username: String): Pair<Backend, Account> {
    val backend = Backend.start()
    val account = backend.store.createAccount(username, "secret1", "$username@mail.example")
    var reply: AuthorizeResponse? = null
    NetworkApiImpl().authorize(username, "secret1", object : ResponseListener<AuthorizeResponse> {
        override fun onSuccess(response: AuthorizeResponse) { reply = response }
        override fun onError(error: VolleyError) = throw error
    })
    waitFor { reply != null }
    (RuntimeEnvironment.getApplication() as App).applyAuthorizeResponse(reply!!)
    return backend to account
}
