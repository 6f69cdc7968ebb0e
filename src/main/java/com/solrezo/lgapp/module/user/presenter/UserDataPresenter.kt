package com.solrezo.lgapp.module.user.presenter

import com.solrezo.lgapp.common.presenter.Presenter
import com.solrezo.lgapp.module.user.interactor.UserDataInteractor
import com.solrezo.lgapp.module.mainmenu.view.MainMenuView

/**
 * A Presenter interface for user data.
 * It is responsible to fetch data from network to show it in the View.
 *
 * @param <V> a View to present data.
 * @param <I> an Interactor to communicate with network.
 *
 * See [UserDataPresenterImpl]
 */
interface UserDataPresenter<V : MainMenuView, I : UserDataInteractor> : Presenter<V, I> {

    /**
     * Load online users from server.
     */
    fun loadUsersOnline()

    /**
     * Load profile info from server.
     */
    fun loadProfile(userId: Long)

    /**
     * Load featured users from the server.
     */
    fun loadFeaturedUsers()

    /**
     * Authorize to server.
     */
    fun authorize(fcmToken: String)
}
