/*
 * Volley success listener that reads and discards the "error" flag; a response without it only
 * prints a stack trace.
 */
package com.solrezo.lgapp.app.view

import com.android.volley.Response
import org.json.JSONException
import org.json.JSONObject

internal object ResponseErrorListener : Response.Listener<JSONObject> {
    override fun onResponse(response: JSONObject) {
        try {
            response.getBoolean("error")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
