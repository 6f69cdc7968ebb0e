/*
 * Implements profile fetching by handing the id and listener straight to the api inherited from
 * NetworkModel; the result arrives through the listener.
 */
package com.solrezo.lgapp.module.profile.activity.profile.interactor

import com.solrezo.lgapp.common.interactor.NetworkModel
import com.solrezo.lgapp.network.gson.ResponseListener
import com.solrezo.lgapp.network.module.profile.model.ProfileResponse

class ProfileInteractorImpl : NetworkModel(), ProfileInteractor {
    override fun fetchProfile(profileId: Long, gsonResponse: ResponseListener<ProfileResponse>) {
        api.getProfile(profileId, gsonResponse)
    }

}
