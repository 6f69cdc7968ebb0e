package com.solrezo.lgapp.module.profile.activity.profile.view

import com.solrezo.lgapp.common.base.BaseView
import com.solrezo.lgapp.network.module.profile.model.ProfileResponse

interface ProfileView : BaseView {
    /**
     * Called with the fetched profile once a request succeeds.
     */
    fun showProfile(profile: ProfileResponse)
}
