/*
 * Builds the form parameters for a next-page photo request from the signed-in account and the
 * tab's state. photoId is read from the tab when the parameters are built, so it carries the
 * cursor that the last response stored.
 */
package com.solrezo.lgapp.module.profile.gamerdata

import com.android.volley.Response
import com.solrezo.lgapp.app.view.App
import com.solrezo.lgapp.util.ApiRequest

class ProfilePhotosRequest(private val tab: ProfilePhotosTab, url: String, listener: Response.Listener<Any>, errorListener: Response.ErrorListener) : ApiRequest(url, listener, errorListener) {
    override fun getParams(): Map<String, String> {
        val params = HashMap<String, String>()
        params["accountId"] = App.get().authorizeResponse.accountId.toString()
        params["accessToken"] = App.get().authorizeResponse.accessToken
        // profileId must have been set through newInstance, or the non-null assertion throws.
        params["profileId"] = tab.profileId!!.toString()
        params["photoId"] = tab.photoId.toString()

        return params
    }
}
