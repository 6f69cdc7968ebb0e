/*
 * Declares the profile interactor, whose fetchProfile requests a profile by id and reports the
 * result to the given listener.
 */
package com.solrezo.lgapp.module.profile.activity.profile.interactor

import com.solrezo.lgapp.common.interactor.Model
import com.solrezo.lgapp.network.gson.ResponseListener
import com.solrezo.lgapp.network.module.profile.model.ProfileResponse

interface ProfileInteractor : Model {
    fun fetchProfile(profileId: Long, gsonResponse: ResponseListener<ProfileResponse>)
}
