/*
 * Builds the parameters for the disable-ads purchase from the cached authorization data, with a
 * fixed cost of 200 credits.
 */
package com.solrezo.lgapp

import com.solrezo.lgapp.app.view.App
import com.solrezo.lgapp.util.ApiRequest
import com.android.volley.Response
import java.util.HashMap

internal class DisableAdsRequest(
    private val fragment: UpgradesFragment,
    urlString: String,
    successListener: Response.Listener<Any?>,
    errorListener: Response.ErrorListener
) : ApiRequest(urlString, successListener, errorListener) {
    /**
     * Reads App's account id and token each time it is called. The cost of 200 must match the
     * fragment's balance check and the amount the success listener subtracts.
     */
    public override fun getParams(): Map<String, String> {
        val result = HashMap<String, String>()
        result.put("accountId", App.get().authorizeResponse.accountId.toString())
        result.put("accessToken", App.get().authorizeResponse.accessToken)
        result.put("cost", 200.toString())
        return result
    }
}
