package com.solrezo.lgapp.network.module.signup

import com.android.volley.Response
import com.solrezo.lgapp.network.gson.GsonRequest
import com.solrezo.lgapp.network.gson.ResponseListener
import com.solrezo.lgapp.network.module.signup.model.SignupResponse

/**
 * Only requestUrl reaches the parent request; url and gsonResponse are kept but never read in this
 * class.
 */
class CheckUsernameRequest(
    private val username: String,
    private val url: String,
    private val gsonResponse: ResponseListener<SignupResponse>,
    requestUrl: String,
    type: Class<SignupResponse>,
    listener: Response.Listener<SignupResponse>,
    errorListener: Response.ErrorListener
) : GsonRequest<SignupResponse>(
    requestUrl, type, listener, errorListener
) {

    /**
     * Sends only the username field, and a fresh map is built on every call.
     */
    override fun getParams(): MutableMap<String, String> {
        val params = HashMap<String, String>()
        params["username"] = username
        return params
    }
}
