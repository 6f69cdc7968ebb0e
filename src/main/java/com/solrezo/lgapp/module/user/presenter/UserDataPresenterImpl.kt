package com.solrezo.lgapp.module.user.presenter

import com.android.volley.VolleyError
import com.solrezo.lgapp.common.presenter.BasePresenter
import com.solrezo.lgapp.module.user.interactor.UserDataInteractor
import com.solrezo.lgapp.module.mainmenu.view.MainMenuView
import com.solrezo.lgapp.network.gson.ResponseListener
import com.solrezo.lgapp.network.module.authorize.model.AuthorizeResponse
import com.solrezo.lgapp.network.module.featuredusers.model.FeaturedUsersListResponse
import com.solrezo.lgapp.network.module.profile.model.ProfileResponse
import com.solrezo.lgapp.network.module.profile.model.UsersOnlineResponse

/**
 * A [BasePresenter] implementation to connect View and Model.
 * It is responsible to fetch data from network to show it in the View.
 *
 * @param <V> a type of View to present data.
 * @param <I> a Interactor to communicate with network.
 *
 * @param interactor Interactor connected to presenter.
 * */
class UserDataPresenterImpl<V : MainMenuView, I : UserDataInteractor>(
        interactor: I
) : BasePresenter<V, I>(interactor), UserDataPresenter<V, I> {

    /**
     * If no model is attached, the call is skipped and the listener never runs.
     */
    override fun loadUsersOnline() {
        model?.fetchUsersOnline(object : ResponseListener<UsersOnlineResponse> {
            override fun onSuccess(response: UsersOnlineResponse) {
                view?.showUsersOnline(response)
            }

            override fun onError(error: VolleyError) {
                view?.showNetworkError()
            }
        })
    }

    override fun loadProfile(userId: Long) {
        model?.fetchProfile(userId, object : ResponseListener<ProfileResponse> {
            override fun onSuccess(response: ProfileResponse) {
                // A response that arrives with its error flag set is a failed load.
                if (!response.error)
                    view?.showProfile(response)
                else
                    view?.showNetworkError()
            }

            override fun onError(error: VolleyError) {
                view?.showNetworkError()
            }
        })
    }

    override fun loadFeaturedUsers() {
        model?.fetchFeaturedUsers(object : ResponseListener<FeaturedUsersListResponse> {
            override fun onSuccess(response: FeaturedUsersListResponse) {
                // The view is read when the response comes back, so a view detached by then gets
                // nothing.
                view?.showFeaturedUsers(response)
            }

            override fun onError(error: VolleyError) {
                view?.showNetworkError()
            }
        })
    }

    override fun authorize(fcmToken: String) {
        model?.authorize(fcmToken, object : ResponseListener<AuthorizeResponse> {
            override fun onSuccess(response: AuthorizeResponse) {
                // Unlike loadProfile, this hands over the response without checking any error
                // field.
                view?.showAuthorize(response)
            }

            override fun onError(error: VolleyError) {
                view?.showNetworkError()
            }
        })
    }
}
