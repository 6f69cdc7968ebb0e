/*
 * Runs when the ghost-mode request fails. It clears the pending flag, redraws from the unchanged
 * account and closes the progress dialog.
 */
package com.solrezo.lgapp

import com.android.volley.Response
import com.android.volley.VolleyError

internal class GhostModeErrorListener(private val fragment: UpgradesFragment) : Response.ErrorListener {
    override fun onErrorResponse(response: VolleyError?) {
        fragment.requestPending = false
        fragment.refreshViews()
        fragment.hideProgress()
    }
}
