package com.solrezo.lgapp.module.profile.activity.profile.view

import com.solrezo.lgapp.app.view.NetworkErrorView
import com.solrezo.lgapp.network.module.profile.model.ProfileResponse

/** A failed load is reported through showNetworkError. */
interface ProfileView : NetworkErrorView {
    /**
     * Called with the fetched profile once a request succeeds.
     */
    fun showProfile(profile: ProfileResponse)
}
