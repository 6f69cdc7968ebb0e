package com.solrezo.lgapp.module.launcher.presenter

import android.app.Activity
import com.solrezo.lgapp.common.presenter.Presenter
import com.solrezo.lgapp.module.launcher.interactor.LauncherInteractor
import com.solrezo.lgapp.module.launcher.view.LauncherView

/**
 * The presenter of the launcher module
 */
interface LauncherPresenter<V: LauncherView, I: LauncherInteractor>: Presenter<V, I> {

    /**
     * Requests the Firebase instance token and stores it on the current account
     */
    fun requestFirebaseToken(activity: Activity)
    /**
     * Signs in with a token
     */
    fun loginWithToken(token: String?)
    /**
     * Signs in with a [username] and a [password]
     */
    fun login(username: String, password: String)
}
