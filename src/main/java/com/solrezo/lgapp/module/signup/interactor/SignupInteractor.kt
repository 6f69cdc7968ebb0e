/*
 * Declares the two signup lookups, one for a username and one for an email, each handing its
 * answer to the given listener.
 */
package com.solrezo.lgapp.module.signup.interactor

import com.solrezo.lgapp.common.interactor.Model
import com.solrezo.lgapp.network.gson.ResponseListener
import com.solrezo.lgapp.network.module.signup.model.SignupResponse

interface SignupInteractor : Model {

    fun checkUsername(username : String, gsonResponse: ResponseListener<SignupResponse>)
    fun checkEmail(email : String, gsonResponse: ResponseListener<SignupResponse>)
}
