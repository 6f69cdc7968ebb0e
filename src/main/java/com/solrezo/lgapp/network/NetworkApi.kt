/*
 * Declares the app's server calls in callback style. Each method takes its inputs plus a
 * ResponseListener typed to the response model it delivers, and returns nothing. The calls cover
 * sign-in, token sign-in, logout and settings, username and email signup checks, a user action,
 * profiles and online users, featured users and a feed page.
 */
package com.solrezo.lgapp.network

import com.solrezo.lgapp.network.gson.ResponseListener
import com.solrezo.lgapp.network.module.authorize.model.AuthorizeResponse
import com.solrezo.lgapp.network.module.authorize.model.SettingsResponse
import com.solrezo.lgapp.network.module.featuredusers.model.FeaturedUsersListResponse
import com.solrezo.lgapp.network.module.feed.model.StreamItemListResponse
import com.solrezo.lgapp.network.module.profile.model.ProfileResponse
import com.solrezo.lgapp.network.module.profile.model.UsersOnlineResponse
import com.solrezo.lgapp.network.module.signup.model.SignupResponse

interface NetworkApi {

    // Authorize
    fun authorize(
        username: String,
        password: String,
        gsonResponse: ResponseListener<AuthorizeResponse>
    )

    /**
     * clientId is nullable, unlike the other inputs.
     */
    fun authorizeWithToken(
        clientId: String?,
        gsonResponse: ResponseListener<AuthorizeResponse>
    )

    /**
     * logout and getSettings both need the account id together with its access token.
     */
    fun logout(accountId: Long, accessToken: String, gsonResponse: ResponseListener<SimpleResponse>)
    fun getSettings(
        accountId: Long,
        accessToken: String,
        gsonResponse: ResponseListener<SettingsResponse>
    )

    // Signup
    fun signupByUsername(
        username: String,
        gsonResponse: ResponseListener<SignupResponse>
    )

    fun signupByEmail(
        email: String,
        gsonResponse: ResponseListener<SignupResponse>
    )

    fun sendUserAction(accountId: Long, accessToken: String, userId: Int, gsonResponse: ResponseListener<SimpleResponse>)

    // Profile
    fun getProfile(userId: Long, gsonResponse: ResponseListener<ProfileResponse>)
    /**
     * Takes no input other than the listener.
     */
    fun getUsersOnline(gsonResponse: ResponseListener<UsersOnlineResponse>)

    // Featured
    fun getFeaturedUsers(gsonResponse: ResponseListener<FeaturedUsersListResponse>)

    // FEED
    fun getStreamItems(lastId: Int, gsonResponse: ResponseListener<StreamItemListResponse>)
}
