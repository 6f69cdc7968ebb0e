/*
 * Drives the launcher screen's sign-in: it asks the interactor to authorize, by token or by
 * username and password, and turns the answer into view calls. Both callbacks hand the response to
 * app.applyAuthorizeResponse first, then branch on the first account's state. When that returns
 * false, error code 103 shows the update dialog. requestFirebaseToken registers TokenListener,
 * which writes the token into the first account of the app's stored response.
 */
package com.solrezo.lgapp.module.launcher.presenter

import android.app.Activity
import com.android.volley.VolleyError
import com.google.firebase.iid.FirebaseInstanceId
import com.solrezo.lgapp.R
import com.solrezo.lgapp.app.view.App
import com.solrezo.lgapp.common.presenter.BasePresenter
import com.solrezo.lgapp.module.launcher.interactor.LauncherInteractor
import com.solrezo.lgapp.module.launcher.view.LauncherView
import com.solrezo.lgapp.network.gson.ResponseListener
import com.solrezo.lgapp.network.module.authorize.model.AuthorizeResponse

/**
 * The implementation of the presenter of the launcher module
 */
class LauncherPresenterImpl<V: LauncherView, I: LauncherInteractor>(interactor: I ): BasePresenter<V, I>(interactor), LauncherPresenter<V, I> {

    /**
     * Passing the activity ties the listener to it, so Play services drops the listener when the
     * activity stops.
     */
    override fun requestFirebaseToken(activity : Activity){
        FirebaseInstanceId.getInstance().instanceId.addOnSuccessListener(activity, TokenListener)
    }

    /**
     * Signs in with a token
     */
    override fun loginWithToken(token: String?) {
        // Token sign-in is skipped when offline or when the stored accountId is 0, e.g. no saved
        // account, so no loading view appears.
        if (!app.isNetworkConnected || app.authorizeResponse.accountId == 0.toLong()) {
            view?.showContent()
            return
        }
        view?.showLoading()
        model?.authorizeToken(token, object: ResponseListener<AuthorizeResponse> {
            override fun onSuccess(response: AuthorizeResponse) {
                // State 0 opens main; any other state stays on the launcher and calls
                // refreshAccount.
                if (app.applyAuthorizeResponse(response)!!) {
                    when(App.get().authorizeResponse.account[0].state){

                        0 -> {
                            //navigate to main
                            view?.navigateToMain()
                        }
                        else -> {
                            view?.showContent()
                            app.refreshAccount()
                        }
                    }


                } else {
                    if (app.errorCode == 103) {
                        view?.showUpdateDialog()
                    } else {
                        view?.showContent()
                    }
                }
            }

            // A network error falls back to the launcher content without any message.
            override fun onError(error: VolleyError) {
                view?.showContent()
            }
        })
    }

    /**
     * Signs in with a [username] and a [password]
     */
    override fun login(username: String, password: String) {
        // Unlike loginWithToken, this runs with no connectivity check and shows no loading view.
        model?.authorize(username, password, object: ResponseListener<AuthorizeResponse> {
            override fun onSuccess(response: AuthorizeResponse) {
                if (app.applyAuthorizeResponse(response)!!) {
                    when(App.get().authorizeResponse.account[0].state){
                        0 -> {
                            //navigate to main
                            view?.navigateToMain()
                        }

                        // State 2 refreshes the account and shows a toast; state 0 and every other
                        // state open main.
                        2 -> {
                            //account is blocked
                            app.refreshAccount()
                            view?.showToast(R.string.msg_account_blocked)
                        }

                        else -> {
                            //navigate to main
                            view?.navigateToMain()
                        }
                    }

                } else {
                    if (app.errorCode == 103) {
                        view?.showUpdateDialog()
                    } else {
                        view?.showToast(R.string.error_signin)
                    }
                }
                // Runs after every successful response, including a rejected sign-in, so the form
                // can be used again.
                view?.resetLoginInProgress()
                view?.resetForm()
            }

            // Resets the form the same way as the success path.
            override fun onError(error: VolleyError) {
                view?.showToast(R.string.error_data_loading)
                view?.resetLoginInProgress()
                view?.resetForm()
            }
        })
    }
}
