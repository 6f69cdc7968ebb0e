/*
 * Runs both signup checks the same way: it builds a Gson-backed request with one form field, wraps
 * the caller's ResponseListener in matching success and error listeners, and passes the request to
 * App.get().addRequestWithTag under a fixed tag. Results reach the caller only through
 * gsonResponse; neither method returns a value or checks its input.
 */
package com.solrezo.lgapp.network.module.signup

import com.solrezo.lgapp.app.view.App
import com.solrezo.lgapp.network.gson.ResponseListener
import com.solrezo.lgapp.network.module.signup.model.SignupResponse

class SignupApiImpl : SignupApi {

    override fun checkUsername(username: String, gsonResponse: ResponseListener<SignupResponse>) {
        val url = "https://app.social-host.example/api/v2019/method/app.checkUsername.inc.php"
        val request = CheckUsernameRequest(
            username,
            url,
            gsonResponse,
            url,
            SignupResponse::class.java,
            UsernameResponseListener(gsonResponse),
            UsernameErrorListener(gsonResponse)
        )

        // The tag is a fixed string per check, so every pending username check carries the same
        // tag.
        App.get()
            .addRequestWithTag(
                request,
                "performCheckUsernameIsAvaible"
            )
    }

    override fun checkEmail(email: String, gsonResponse: ResponseListener<SignupResponse>) {
        val url = "https://app.social-host.example/api/v2019/method/app.checkEmail.inc.php"
        val request = CheckEmailRequest(
            email,
            url,
            gsonResponse,
            url,
            SignupResponse::class.java,
            EmailResponseListener(gsonResponse),
            EmailErrorListener(gsonResponse)
        )

        App.get()
            .addRequestWithTag(
                request,
                "performCheckEmailIsAvaible"
            )
    }

}
