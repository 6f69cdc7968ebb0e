/*
 * Receives the profile fetch result for the gamer-data fragment, storing each successful response
 * on it and filling the fields only when its state is 0.
 */
package com.solrezo.lgapp.module.profile.gamerdata

import com.android.volley.VolleyError
import com.solrezo.lgapp.network.gson.ResponseListener
import com.solrezo.lgapp.network.module.profile.model.ProfileResponse

class GamerDataListener(private val fragment: ProfileGamerDataFragment) : ResponseListener<ProfileResponse> {

    override fun onSuccess(response: ProfileResponse) {
        fragment.profile = response

        if (fragment.profile.state == 0) fragment.populateFields()
    }

    override fun onError(error: VolleyError) {

    }
}
