/*
 * Declares the profile presenter contract, where loadProfile starts loading a profile by id for a
 * ProfileView.
 */
package com.solrezo.lgapp.module.profile.activity.profile.presenter

import com.solrezo.lgapp.common.presenter.Presenter
import com.solrezo.lgapp.module.profile.activity.profile.interactor.ProfileInteractor
import com.solrezo.lgapp.module.profile.activity.profile.view.ProfileView

interface ProfilePresenter<V : ProfileView, I: ProfileInteractor> : Presenter<V, I> {
    fun loadProfile(profileId: Long)
}
