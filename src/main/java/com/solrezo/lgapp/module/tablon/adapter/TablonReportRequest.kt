/*
 * Request that reports one comment, sending the signed-in account id, access token and the
 * comment's id as itemId.
 */
package com.solrezo.lgapp.module.tablon.adapter

import com.android.volley.Response
import com.solrezo.lgapp.app.view.App
import com.solrezo.lgapp.module.tablon.model.TablonComment
import com.solrezo.lgapp.util.ApiRequest
import java.util.HashMap

class TablonReportRequest internal constructor(private val item: TablonComment, url: String, listener: Response.Listener<Any>,
                          errorListener: Response.ErrorListener) : ApiRequest(url, listener, errorListener) {

    /**
     * Uses the same parameter set as the like request: a commentId of 42 is sent as itemId "42",
     * and no tablon id is included.
     */
    override fun getParams(): Map<String, String> {
        val params = HashMap<String, String>()
        params["accountId"] = App.get().authorizeResponse.accountId.toString()
        params["accessToken"] = App.get().authorizeResponse.accessToken
        params["itemId"] = item.commentId.toLong().toString()
        return params
    }
}
