/*
 * Adapts Volley's error callback to the shared ResponseListener, so a failed email check reaches
 * the caller's onError with the VolleyError unchanged.
 */
package com.solrezo.lgapp.network.module.signup

import com.android.volley.Response
import com.android.volley.VolleyError
import com.solrezo.lgapp.network.gson.ResponseListener
import com.solrezo.lgapp.network.module.signup.model.SignupResponse

class EmailErrorListener(
    private val listener: ResponseListener<SignupResponse>
) : Response.ErrorListener {

    override fun onErrorResponse(e: VolleyError) {
        listener.onError(e)
    }
}
