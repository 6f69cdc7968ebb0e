/*
 * Receives signup results from the presenter: availability flags for username and email, and error
 * text for each field, empty meaning no error.
 */
package com.solrezo.lgapp.module.signup.view

import com.solrezo.lgapp.common.base.BaseView

interface SignupView : BaseView {

    fun showUsernameAvailability(available: Boolean)
    fun showUsernameError(error: String)
    fun showEmailError(error: String)
    fun showPasswordError(error: String)
    fun showEmailAvailability(available: Boolean)
}
