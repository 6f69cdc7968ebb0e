/*
 * Declares the two signup checks; each takes the value to check and a ResponseListener that gets
 * the SignupResponse or error.
 */
package com.solrezo.lgapp.network.module.signup

import com.solrezo.lgapp.network.gson.ResponseListener
import com.solrezo.lgapp.network.module.signup.model.SignupResponse

interface SignupApi {

    fun checkUsername(username: String, gsonResponse: ResponseListener<SignupResponse>)

    fun checkEmail(email: String, gsonResponse: ResponseListener<SignupResponse>)
}
