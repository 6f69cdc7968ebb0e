/*
 * Implements UserDataInteractor by passing each call straight to the api object inherited from
 * NetworkModel, with the caller's ResponseListener unchanged. Results and errors go from the api
 * layer directly to that listener; nothing is cached or transformed here.
 */
package com.solrezo.lgapp.module.user.interactor

import com.solrezo.lgapp.common.interactor.NetworkModel
import com.solrezo.lgapp.network.gson.ResponseListener
import com.solrezo.lgapp.network.module.authorize.model.AuthorizeResponse
import com.solrezo.lgapp.network.module.featuredusers.model.FeaturedUsersListResponse
import com.solrezo.lgapp.network.module.profile.model.ProfileResponse
import com.solrezo.lgapp.network.module.profile.model.UsersOnlineResponse

/**
 * [NetworkModel] to work with user data network.
 * See [UserDataInteractor]
 * See [Api]
 */
class UserDataInteractorImpl : NetworkModel(), UserDataInteractor {

    /**
     * The interface and api method names differ: fetchProfile calls getProfile, and authorize
     * calls authorizeWithToken.
     */
    override fun fetchProfile(
            userId: Long,
            gsonResponse: ResponseListener<ProfileResponse>
    ) = api.getProfile(userId, gsonResponse)

    override fun fetchUsersOnline(
            gsonResponse: ResponseListener<UsersOnlineResponse>
    ) = api.getUsersOnline(gsonResponse)

    override fun fetchFeaturedUsers(gsonResponse: ResponseListener<FeaturedUsersListResponse>): Unit =
            api.getFeaturedUsers(gsonResponse)

    /**
     * fcmToken is not checked here; whatever the caller passes goes on to authorizeWithToken.
     */
    override fun authorize(fcmToken: String,
                           gsonResponse: ResponseListener<AuthorizeResponse>
    ) = api.authorizeWithToken(fcmToken, gsonResponse)
}
