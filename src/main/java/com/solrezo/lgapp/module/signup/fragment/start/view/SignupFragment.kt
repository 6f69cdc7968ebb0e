/*
 * Drives the first sign-up step. Text watchers re-run the presenter's checks on every edit and,
 * when the format passes, ask the server whether the username or the email is free. The answers
 * come back through showUsernameAvailability and showEmailAvailability and are cached. Next
 * re-runs every check and replays the cached answers. Only when all checks pass and both answers
 * are true does it copy the fields into the activity's SignupData and show step 1.
 */
package com.solrezo.lgapp.module.signup.fragment.start.view

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton
import com.google.android.material.textfield.TextInputLayout
import com.solrezo.lgapp.R
import com.solrezo.lgapp.common.base.BaseFragment
import com.solrezo.lgapp.module.signup.activity.signup.view.SignupActivity
import com.solrezo.lgapp.module.signup.interactor.SignupInteractor
import com.solrezo.lgapp.module.signup.interactor.SignupInteractorImpl
import com.solrezo.lgapp.module.signup.presenter.SignupPresenter
import com.solrezo.lgapp.module.signup.presenter.SignupPresenterImpl
import com.solrezo.lgapp.module.signup.view.SignupView
import java.util.Locale

/**
 * Step 0 of the sign-up: username, email and password (both typed twice) and sex. Each field is
 * checked as it is typed, and the server is asked whether the username and the email are free.
 * Next fills the SignupData of the activity and moves to step 1.
 */
class SignupFragment : BaseFragment(), SignupView {

    private val presenter: SignupPresenter<SignupView, SignupInteractor> = SignupPresenterImpl(SignupInteractorImpl())

    /**
     * The server's answer for the username and the email typed last; null until it arrives.
     */
    private var usernameFree: Boolean? = null
    private var emailFree: Boolean? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.signup_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        presenter.attach(this)
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onDestroyView() {
        presenter.detach()
        super.onDestroyView()
    }

    override fun initViews() {
        onChange(R.id.etUsername) {
            // Any edit clears the cached answer, so Next waits for a fresh reply. The server is
            // asked only when the format check passes.
            usernameFree = null
            if (presenter.validateUsername(text(R.id.etUsername))) presenter.checkUsername(text(R.id.etUsername))
        }
        // Shared by both email fields, so editing either one re-runs the match check and, if the
        // pair is valid, asks about the first field's address.
        val emailListener = {
            emailFree = null
            if (presenter.validateEmail(text(R.id.etEmail), text(R.id.etEmail2))) presenter.checkEmail(text(R.id.etEmail))
        }
        onChange(R.id.etEmail, emailListener)
        onChange(R.id.etEmail2, emailListener)
        // The trailing Unit gives the lambda the type () -> Unit that onChange expects, since
        // validatePassword returns a Boolean.
        val passwordListener = { presenter.validatePassword(text(R.id.etPassword), text(R.id.etPassword2)); Unit }
        onChange(R.id.etPassword, passwordListener)
        onChange(R.id.etPassword2, passwordListener)

        view!!.findViewById<View>(R.id.btnNext).setOnClickListener {
            // Every rule runs, so that each field shows its own error at once.
            val valid = presenter.validateUsername(text(R.id.etUsername)) and
                    // Boolean's infix and does not short-circuit, which is what makes every rule
                    // run even after one fails.
                    presenter.validateEmail(text(R.id.etEmail), text(R.id.etEmail2)) and
                    presenter.validatePassword(text(R.id.etPassword), text(R.id.etPassword2))
            // Replays the cached server answers so a taken username or email shows its error
            // again. A null answer, meaning no reply yet, shows nothing and also keeps Next from
            // passing.
            usernameFree?.let { showUsernameAvailability(it) }
            emailFree?.let { showEmailAvailability(it) }
            if (valid && usernameFree == true && emailFree == true) {
                val activity = baseActivity as SignupActivity
                activity.signupData?.username = text(R.id.etUsername)
                activity.signupData?.email = text(R.id.etEmail)
                activity.signupData?.password = text(R.id.etPassword)
                // Sex is stored as 1 when the female button is checked and 0 otherwise. The
                // language is the device locale's code, e.g. "es".
                activity.signupData?.sex = if (view!!.findViewById<RadioButton>(R.id.rbFemale).isChecked) 1 else 0
                activity.signupData?.language = Locale.getDefault().language
                activity.showStep(1)
            }
        }
    }

    override fun showUsernameAvailability(available: Boolean) {
        // Every answer is cached, but only a taken result writes an error; a free result leaves
        // the field's current error as it is.
        usernameFree = available
        if (!available) showError(R.id.tilUsername, getString(R.string.signup_username_taken))
    }

    override fun showEmailAvailability(available: Boolean) {
        emailFree = available
        if (!available) showError(R.id.tilEmail, getString(R.string.signup_email_taken))
    }

    override fun showUsernameError(error: String) = showError(R.id.tilUsername, error)

    override fun showEmailError(error: String) = showError(R.id.tilEmail, error)

    override fun showPasswordError(error: String) = showError(R.id.tilPassword, error)

    private fun showError(layoutId: Int, error: String) {
        // An empty message becomes null, which clears the layout's error. Calls after the view is
        // gone are ignored.
        if (isViewAvailable) view!!.findViewById<TextInputLayout>(layoutId).error = error.ifEmpty { null }
    }

    /**
     * Reads the current text; only valid while the view exists, since view!! throws otherwise.
     */
    private fun text(id: Int): String = view!!.findViewById<EditText>(id).text.toString()

    private fun onChange(id: Int, listener: () -> Unit) {
        view!!.findViewById<EditText>(id).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Only afterTextChanged calls the listener, once per edit.
            override fun afterTextChanged(s: Editable?) = listener()
        })
    }
}
