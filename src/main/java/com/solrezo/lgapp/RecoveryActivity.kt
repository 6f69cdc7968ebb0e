/*
 * Takes an email address, checks it, and posts it to the server's password-recovery method. The
 * click handler checks the format first and the network second, so a badly formed address is
 * flagged on the field before connectivity is tested. send shows the progress dialog, and both the
 * reply path and the error path dismiss it through resetForm before reporting the result.
 */
package com.solrezo.lgapp

import android.os.Bundle
import android.widget.Toast
import com.android.volley.Response
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.solrezo.lgapp.app.view.App
import com.solrezo.lgapp.common.base.BaseActivity
import com.solrezo.lgapp.util.ApiRequest
import com.solrezo.lgapp.util.DeviceUtils
import org.json.JSONObject

/**
 * "Forgot password": asks the server to mail a link for a new password to the account's email.
 */
class RecoveryActivity : BaseActivity() {
    private lateinit var emailField: TextInputEditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recovery)
        setTitle(R.string.title_activity_recovery)
        emailField = findViewById(R.id.etxtEmail)
        findViewById<MaterialButton>(R.id.btnSend).setOnClickListener {
            // Trimming keeps spaces around a pasted address from failing the format check.
            val email = emailField.text.toString().trim()
            if (!DeviceUtils.isValidEmail(email)) {
                emailField.error = getString(R.string.error_wrong_format)
            } else if (!app.isNetworkConnected) {
                Toast.makeText(this, R.string.msg_network_error, Toast.LENGTH_SHORT).show()
            } else {
                send(email)
            }
        }
    }

    private fun send(email: String) {
        showProgress()
        val request = object : ApiRequest(
            "https://backend.example/api/v2019/method/account.recoverPassword.inc.php",
            Response.Listener<JSONObject> { response ->
                resetForm()
                // A missing "error" key counts as a failure, and the server's refusal is shown on
                // the field itself.
                if (response.optBoolean("error", true)) {
                    emailField.error = getString(R.string.error_recovery_email)
                } else {
                    Toast.makeText(this, R.string.msg_recovery_sent, Toast.LENGTH_LONG).show()
                    // On success the screen closes and the toast remains visible over the previous
                    // screen.
                    finish()
                }
            },
            Response.ErrorListener {
                // After a network failure the screen stays open, so the user can press send again.
                resetForm()
                Toast.makeText(this, R.string.error_data_loading, Toast.LENGTH_SHORT).show()
            }) {
            // Only the email is posted; no account id or token goes with this request.
            override fun getParams(): Map<String, String> = mapOf("email" to email)
        }
        App.applyDefaultRetryPolicy(request)
        app.addRequest(request)
    }
}
