/*
 * Declares the signup presenter: two calls that ask the server whether a username or email is
 * free, and three checks of the typed values that each return a Boolean.
 */
package com.solrezo.lgapp.module.signup.presenter

import com.solrezo.lgapp.common.presenter.Presenter
import com.solrezo.lgapp.module.signup.interactor.SignupInteractor
import com.solrezo.lgapp.module.signup.view.SignupView

interface SignupPresenter<V : SignupView, I : SignupInteractor> : Presenter<V, I> {
    fun checkUsername(username : String)
    fun validatePassword(password: String, rePassword: String): Boolean
    fun validateEmail(email : String, email2 : String) : Boolean
    fun checkEmail(email : String)
    fun validateUsername(username : String) : Boolean
}
