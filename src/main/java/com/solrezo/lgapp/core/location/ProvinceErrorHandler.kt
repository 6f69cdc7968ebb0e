package com.solrezo.lgapp.core.location

import com.android.volley.Response
import com.android.volley.VolleyError

/**
 * Ignores the errors of the [ProvinceLoader] requests
 */
internal object ProvinceErrorHandler : Response.ErrorListener {
    /**
     * Network failures are dropped silently, so the province listener never fires.
     */
    override fun onErrorResponse(error: VolleyError?) {}
}
