/*
 * Adapts Volley's success callback to the shared ResponseListener, passing the parsed
 * SignupResponse unchanged to the caller's onSuccess after an email check.
 */
package com.solrezo.lgapp.network.module.signup

import com.android.volley.Response
import com.solrezo.lgapp.network.gson.ResponseListener
import com.solrezo.lgapp.network.module.signup.model.SignupResponse

class EmailResponseListener(
    private val listener: ResponseListener<SignupResponse>
) : Response.Listener<SignupResponse> {

    override fun onResponse(response: SignupResponse) {
        listener.onSuccess(response)
    }
}
