package com.solrezo.lgapp.module.profile.activity.profile.presenter

import com.android.volley.VolleyError
import com.solrezo.lgapp.common.presenter.BasePresenter
import com.solrezo.lgapp.module.profile.activity.profile.interactor.ProfileInteractor
import com.solrezo.lgapp.module.profile.activity.profile.view.ProfileView
import com.solrezo.lgapp.network.gson.ResponseListener
import com.solrezo.lgapp.network.module.profile.model.ProfileResponse

class ProfilePresenterImpl<V : ProfileView, I: ProfileInteractor>(interactor: I) : BasePresenter<V, I>(interactor), ProfilePresenter<V, I> {
    override fun loadProfile(profileId: Long) {
        // The safe call means nothing is requested when no model is set.
        model?.fetchProfile(profileId, object: ResponseListener<ProfileResponse> {
            override fun onSuccess(response: ProfileResponse) {
                // The view is read when the response arrives, so a view detached by then gets
                // nothing. A reply with its error flag set is a failed load.
                if (response.error) view?.showNetworkError() else view?.showProfile(response)
            }

            override fun onError(error: VolleyError) {
                view?.showNetworkError()
            }
        })
    }
}
