/*
 * Implements NetworkApi by handing each call to a per-feature class. Sign-in, token sign-in,
 * logout and settings go to AuthorizeApiImpl. Signup checks go to SignupApiImpl and sendUserAction
 * goes to ChatRoomApiImpl. Profile and online users go to ProfileApiImpl, while featured users and
 * the feed go to their own classes. It keeps no state: every call creates a fresh object and
 * passes the listener through unchanged.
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
import com.solrezo.lgapp.network.module.authorize.AuthorizeApiImpl
import com.solrezo.lgapp.network.module.chatroom.ChatRoomApiImpl
import com.solrezo.lgapp.network.module.featuredusers.FeaturedUsersApiImpl
import com.solrezo.lgapp.network.module.feed.FeedApiImpl
import com.solrezo.lgapp.network.module.profile.ProfileApiImpl
import com.solrezo.lgapp.network.module.signup.SignupApiImpl

class NetworkApiImpl : NetworkApi {
    /**
     * The interface's nullable clientId arrives here under the name accessToken and is passed to
     * AuthorizeApiImpl.authorize.
     */
    override fun authorizeWithToken(
        accessToken: String?,
        gsonResponse: ResponseListener<AuthorizeResponse>
    ) {
        AuthorizeApiImpl().authorize(accessToken, gsonResponse)
    }

    /**
     * authorize maps to signIn, not to AuthorizeApiImpl.authorize, which serves the token call
     * above.
     */
    override fun authorize(
        username: String,
        password: String,
        gsonResponse: ResponseListener<AuthorizeResponse>
    ) {
        AuthorizeApiImpl().signIn(username, password, gsonResponse)
    }

    override fun logout(
        accountId: Long,
        accessToken: String,
        gsonResponse: ResponseListener<SimpleResponse>
    ) {
        AuthorizeApiImpl().logOut(accountId, accessToken, gsonResponse)
    }

    override fun getSettings(accountId: Long, accessToken: String, gsonResponse: ResponseListener<SettingsResponse>) {
        AuthorizeApiImpl().getSettings(accountId, accessToken, gsonResponse)
    }

    /**
     * Both signup methods only call the check methods, checkUsername and checkEmail.
     */
    override fun signupByUsername(
        username: String,
        gsonResponse: ResponseListener<SignupResponse>
    ) {
        SignupApiImpl().checkUsername(username, gsonResponse)
    }

    override fun signupByEmail(
        email: String,
        gsonResponse: ResponseListener<SignupResponse>
    ) {
        SignupApiImpl().checkEmail(email, gsonResponse)
    }

    /**
     * sendUserAction is carried out by setCurrentChatRoom, with userId passed on as given.
     */
    override fun sendUserAction(accountId: Long, accessToken: String, userId: Int, gsonResponse: ResponseListener<SimpleResponse>) {
        ChatRoomApiImpl().setCurrentChatRoom(accountId, accessToken, userId, gsonResponse)
    }

    override fun getProfile(userId: Long, gsonResponse: ResponseListener<ProfileResponse>) {
        ProfileApiImpl().getProfile(userId, gsonResponse)
    }

    override fun getUsersOnline(gsonResponse: ResponseListener<UsersOnlineResponse>) {
        ProfileApiImpl().getUsersOnline(gsonResponse)
    }

    override fun getFeaturedUsers(gsonResponse: ResponseListener<FeaturedUsersListResponse>) {
        FeaturedUsersApiImpl().getFeaturedUsers(gsonResponse)
    }

    override fun getStreamItems(lastId: Int, gsonResponse: ResponseListener<StreamItemListResponse>) {
        FeedApiImpl().getStreamItems(lastId, gsonResponse)
    }
}
