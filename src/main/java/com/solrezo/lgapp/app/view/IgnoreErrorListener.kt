/*
 * Volley error listener that does nothing, so request failures pass unhandled.
 */
package com.solrezo.lgapp.app.view

import com.android.volley.Response
import com.android.volley.VolleyError

internal object IgnoreErrorListener : Response.ErrorListener {
    override fun onErrorResponse(error: VolleyError) {
    }
}
