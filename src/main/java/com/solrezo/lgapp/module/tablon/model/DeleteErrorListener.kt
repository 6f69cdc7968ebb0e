/*
 * Volley error callback for the delete request; on failure the hosting activity stays open and
 * nothing is shown.
 */
package com.solrezo.lgapp.module.tablon.model

import com.android.volley.Response
import com.android.volley.VolleyError

object DeleteErrorListener: Response.ErrorListener {
    override fun onErrorResponse(error: VolleyError) {
        // Request errors are ignored.
    }
}
