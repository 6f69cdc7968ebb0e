/*
 * Handles signup input for a SignupView, using the SignupInteractor given at construction as its
 * model. The check calls send a lookup and, on success, tell the view whether the value is free by
 * inverting the response's error flag. The validate calls run every rule, join each failed rule's
 * message into one newline-separated string, always pass that string to the view and return true
 * only when it is empty. View and model are nullable, so with no model a check does nothing, and
 * with no view the view update is skipped.
 */
package com.solrezo.lgapp.module.signup.presenter

import com.android.volley.VolleyError
import com.solrezo.lgapp.common.presenter.BasePresenter
import com.solrezo.lgapp.module.signup.interactor.SignupInteractor
import com.solrezo.lgapp.module.signup.view.SignupView
import com.solrezo.lgapp.network.gson.ResponseListener
import com.solrezo.lgapp.network.module.signup.model.SignupResponse
import com.solrezo.lgapp.util.DeviceUtils

class SignupPresenterImpl<V : SignupView, I : SignupInteractor> internal constructor(interactor: I) : BasePresenter<V, I>(
    interactor
), SignupPresenter<V, I> {

    /**
     * An error flag in the response means the name is taken. Request failures are dropped, so the
     * view gets no callback then.
     */
    override fun checkUsername(username: String) {
        model?.checkUsername(username, object : ResponseListener<SignupResponse> {
            override fun onSuccess(response: SignupResponse) {
                view?.showUsernameAvailability(!response.error)
            }

            override fun onError(error: VolleyError) {

            }
        })
    }

    /**
     * Mirrors checkUsername: the view hears back only on success, with availability as the inverse
     * of the error flag.
     */
    override fun checkEmail(email: String) {
        model?.checkEmail(email, object : ResponseListener<SignupResponse> {
            override fun onSuccess(response: SignupResponse) {
                view?.showEmailAvailability(!response.error)
            }

            override fun onError(error: VolleyError) {

            }
        })
    }

    override fun validateUsername(username: String): Boolean {
        var error = ""

        if (username.isEmpty())
            error = appendError(error, "Los campos obligatorios están vacíos")
        // The rules do not stop at the first failure; for example a 3-letter name gives "Mínimo 5
        // caracteres" plus a second line "Formato incorrecto" if DeviceUtils also rejects it.
        if (username.length < 5)
            error = appendError(error, "Mínimo 5 caracteres")

        if (!DeviceUtils.isValidUsername(username))
            error = appendError(error, "Formato incorrecto")

        // The string is sent even when empty, so an earlier error shown by the view is replaced
        // with an empty one.
        view?.showUsernameError(error)
        return error == ""    }

    override fun validatePassword(password: String, rePassword: String): Boolean {
        var error = ""

        if (password.isEmpty())
            error = appendError(error, "Los campos obligatorios están vacíos")
        if (password.length < 6)
            error = appendError(error, "Mínimo 6 caracteres")

        if (!DeviceUtils.isValidPassword(password))
            error = appendError(error, "Formato incorrecto")

        // The match is checked even when earlier rules failed, so all problems reach the view
        // together.
        if (password != rePassword)
            error = appendError(error, "Las contraseñas no coinciden")

        view?.showPasswordError(error)
        return error == ""
    }

    override fun validateEmail(email: String, reEmail: String): Boolean {
        var error = ""

        if (email.isEmpty())
            error = appendError(error, "Los campos obligatorios están vacíos")
        if (email.length < 6)
            error = appendError(error, "Mínimo 6 caracteres")

        if (!DeviceUtils.isValidEmail(email))
            error = appendError(error, "Formato incorrecto")

        // The comparison is exact, so a difference in letter case or spaces in the repeated email
        // counts as a mismatch.
        if (email != reEmail) {
            error = appendError(error, "El email no coincide")
        }

        view?.showEmailError(error)
        return error == ""    }

    /**
     * Joins s onto message; for example appendError("", "A") gives "A" and appendError("A", "B")
     * gives "A\nB".
     */
    private fun appendError(message: String, s: String) : String{
       return withNewLine(message) + s
    }

    private fun withNewLine(message: String): String {
        // A newline is added only after non-empty text, so the first message has no leading line
        // break.
        return if(message != "") "$message\n" else message
    }
}
