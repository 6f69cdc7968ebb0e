/*
 * Declares the profile calls: fetching one profile by id and fetching the users currently online,
 * each reporting through a ResponseListener.
 */
package com.solrezo.lgapp.network.module.profile

import com.solrezo.lgapp.network.gson.ResponseListener
import com.solrezo.lgapp.network.module.profile.model.ProfileResponse
import com.solrezo.lgapp.network.module.profile.model.UsersOnlineResponse

interface ProfileApi {
  fun getProfile(profileId: Long, gsonResponse: ResponseListener<ProfileResponse>)

  fun getUsersOnline(gsonResponse: ResponseListener<UsersOnlineResponse>)
}
