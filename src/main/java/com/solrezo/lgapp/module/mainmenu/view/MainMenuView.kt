package com.solrezo.lgapp.module.mainmenu.view

import com.solrezo.lgapp.app.view.NetworkErrorView
import com.solrezo.lgapp.network.module.authorize.model.AuthorizeResponse
import com.solrezo.lgapp.network.module.featuredusers.model.FeaturedUsersListResponse
import com.solrezo.lgapp.network.module.profile.model.ProfileResponse
import com.solrezo.lgapp.network.module.profile.model.UsersOnlineResponse

/**
 * Callbacks the presenter uses to hand each network response to the screen; each show method covers
 * exactly one request type, and a failed request is reported through showNetworkError.
 */
interface MainMenuView : NetworkErrorView {
    fun showAuthorize(authorizeResponse: AuthorizeResponse)

    fun showProfile(profile: ProfileResponse)

    fun showUsersOnline(usersOnline: UsersOnlineResponse)

    fun showFeaturedUsers(featuredUsers: FeaturedUsersListResponse)
}
