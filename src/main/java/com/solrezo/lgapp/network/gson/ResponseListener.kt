package com.solrezo.lgapp.network.gson

import com.android.volley.VolleyError

/**
 * Response listener for processing responses from server extracted from Gson format
 */
interface ResponseListener <T> {

    /**
     * Called with the parsed object when the request succeeds.
     */
    fun onSuccess(response: T)

    /**
     * Called with the Volley error, including parse failures from GsonRequest.
     */
    fun onError(error: VolleyError)
}
