/*
 * Passes each signup lookup straight to the api inherited from NetworkModel: the username goes to
 * signupByUsername and the email to signupByEmail, with the caller's listener getting the result.
 */
package com.solrezo.lgapp.module.signup.interactor

import com.solrezo.lgapp.common.interactor.NetworkModel
import com.solrezo.lgapp.network.gson.ResponseListener
import com.solrezo.lgapp.network.module.signup.model.SignupResponse

class SignupInteractorImpl : NetworkModel(), SignupInteractor {

    override fun checkUsername(username: String, gsonResponse: ResponseListener<SignupResponse>) {
        api.signupByUsername(username, gsonResponse)
    }

    override fun checkEmail(email: String, gsonResponse: ResponseListener<SignupResponse>) {
        api.signupByEmail(email, gsonResponse)
    }
}
