package com.solrezo.lgapp.module.user.interactor

import com.solrezo.lgapp.common.interactor.Model
import com.solrezo.lgapp.network.gson.ResponseListener
import com.solrezo.lgapp.network.module.authorize.model.AuthorizeResponse
import com.solrezo.lgapp.network.module.featuredusers.model.FeaturedUsersListResponse
import com.solrezo.lgapp.network.module.profile.model.ProfileResponse
import com.solrezo.lgapp.network.module.profile.model.UsersOnlineResponse

/**
 * An Interactor interface for user data networking.
 * See [UserDataInteractorImpl]
 */
interface UserDataInteractor : Model {

    /**
     * Fetch online users.
     * See [Api.fetchUsersOnline]
     *
     * @param gsonResponse callback interface to get serialized response and handle the result.
     */
    fun fetchUsersOnline(gsonResponse: ResponseListener<UsersOnlineResponse>)

    /**
     * Fetch profile
     * See [Api.fetchProfile]
     *
     * @param userId user id.
     * @param gsonResponse callback interface to get serialized response and handle the result.
     */
    fun fetchProfile(userId: Long, gsonResponse: ResponseListener<ProfileResponse>)

    /**
     * Authorize
     * See [Api.authorize]
     *
     * @param fcmToken Firebase token.
     * @param gsonResponse callback interface to get serialized response and handle the result.
     */
    fun authorize(
            fcmToken: String,
            gsonResponse: ResponseListener<AuthorizeResponse>
    )

    /**
     * Fetch featured users.
     * See [Api.fetchFeaturedUsers]
     *
     * @param gsonResponse callback interface to get serialized response and handle the result.
     */
    fun fetchFeaturedUsers(gsonResponse: ResponseListener<FeaturedUsersListResponse>)
}
