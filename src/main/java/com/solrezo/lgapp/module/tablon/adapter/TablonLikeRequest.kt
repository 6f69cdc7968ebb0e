/*
 * Request that sends a like for one comment. It identifies the comment by its commentId, sent as
 * itemId, together with the signed-in account id and access token from App.
 */
package com.solrezo.lgapp.module.tablon.adapter

import android.widget.TextView
import com.android.volley.Response
import com.solrezo.lgapp.app.view.App
import com.solrezo.lgapp.module.tablon.model.TablonComment
import com.solrezo.lgapp.util.ApiRequest
import com.varunest.sparkbutton.SparkButton
import java.util.HashMap

class TablonLikeRequest internal constructor(private val item: TablonComment, private val likesView: TextView, private val button: SparkButton,
                        url: String, listener: Response.Listener<Any>, errorListener: Response.ErrorListener) : ApiRequest(url, listener, errorListener) {

    /**
     * Built on every call from App's current session values; a commentId of 42 goes out as itemId
     * "42", and the tablon id is not sent.
     */
    override fun getParams(): Map<String, String> {
        val params = HashMap<String, String>()
        params["accountId"] = App.get().authorizeResponse.accountId.toString()
        params["accessToken"] = App.get().authorizeResponse.accessToken
        params["itemId"] = item.commentId.toLong().toString()
        return params
    }
}
