/*
 * Handles a report reply by reading its error flag without acting on it; a missing or malformed
 * flag only prints the stack trace.
 */
package com.solrezo.lgapp.module.tablon.adapter

import com.android.volley.Response
import org.json.JSONException
import org.json.JSONObject

internal object TablonReportListener : Response.Listener<Any> {
    override fun onResponse(response: Any?) {
        val jsonResponse = response as JSONObject?

        try {
            jsonResponse!!.getBoolean("error")
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }
}
