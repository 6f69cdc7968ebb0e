package com.solrezo.lgapp.core.location

import com.android.volley.Response
import com.android.volley.VolleyError

/**
 * Ignores the errors of the [CountryLoader] requests
 */
internal object CountryErrorHandler : Response.ErrorListener {
    /**
     * Network failures are dropped silently, so the listener never fires and the list stays empty.
     */
    override fun onErrorResponse(error: VolleyError?) {}
}
