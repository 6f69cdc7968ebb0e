/*
 * On a failed photo request, if the tab is still attached, ends its loading state through
 * onPhotosLoaded and shows the error text as a long toast.
 */
package com.solrezo.lgapp.module.profile.gamerdata

import android.widget.Toast
import com.android.volley.Response
import com.android.volley.VolleyError

internal class PhotosErrorListener(private val tab: ProfilePhotosTab) : Response.ErrorListener {

    override fun onErrorResponse(error: VolleyError) {
        if (!tab.isAdded || tab.activity == null) return

        tab.onPhotosLoaded()

        Toast.makeText(tab.activity, error.toString(), Toast.LENGTH_LONG).show()
    }
}
