/*
 * Failure callback for comment deletion that ignores the error and leaves the list unchanged.
 */
package com.solrezo.lgapp.module.tablon.adapter

import com.android.volley.VolleyError
import com.android.volley.Response

internal object TablonDeleteErrorListener : Response.ErrorListener {
    override fun onErrorResponse(error: VolleyError) {
    }
}
