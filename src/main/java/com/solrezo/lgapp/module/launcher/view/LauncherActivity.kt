/*
 * Runs the login screen. It reads and checks credentials locally, then passes them to a presenter
 * that answers through the LauncherView callbacks: showLoading, showContent, showToast,
 * resetLoginInProgress, navigateToMain and showUpdateDialog. The presenter is attached in onCreate
 * and detached in onDestroy. Every onStart requests missing permissions and then tries a token
 * login. The form is hidden on restart and shown again by showContent once the logo animation
 * ends.
 */
package com.solrezo.lgapp.module.launcher.view

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.widget.NestedScrollView
import com.facebook.AccessToken
import com.facebook.login.LoginManager
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.solrezo.lgapp.R
import com.solrezo.lgapp.RecoveryActivity
import com.solrezo.lgapp.WebViewActivity
import com.solrezo.lgapp.common.base.BaseActivity
import com.solrezo.lgapp.core.PermissionHelper
import com.solrezo.lgapp.module.launcher.interactor.LauncherInteractor
import com.solrezo.lgapp.module.launcher.interactor.LauncherInteractorImpl
import com.solrezo.lgapp.module.launcher.presenter.LauncherPresenter
import com.solrezo.lgapp.module.launcher.presenter.LauncherPresenterImpl
import com.solrezo.lgapp.module.main.view.MainActivity
import com.solrezo.lgapp.module.signup.activity.signup.view.SignupActivity
import com.solrezo.lgapp.util.DeviceUtils

class LauncherActivity : BaseActivity(), LauncherView {

    /**
     * The presenter is built with its interactor when the activity is constructed, but it has no
     * view until attach runs in onCreate.
     */
    private val presenter: LauncherPresenter<LauncherView, LauncherInteractor> = LauncherPresenterImpl(LauncherInteractorImpl())

    private lateinit var usernameField: TextInputEditText
    private lateinit var passwordField: TextInputEditText
    private lateinit var signInButton: MaterialButton
    private lateinit var signUpLinkText: TextView
    private lateinit var termsText: TextView
    private lateinit var signUpButton: MaterialButton
    private lateinit var forgotPasswordText: TextView
    private lateinit var logoImage: ImageView
    /**
     * Set to true when a credential login starts and cleared only when the presenter calls
     * resetLoginInProgress.
     */
    private var loginInProgress: Boolean = false
    private lateinit var loadingScreen: RelativeLayout
    private lateinit var header: LinearLayout
    private lateinit var moreLayout:LinearLayout
    private lateinit var contentScreen: NestedScrollView

    /**
     * Copied from the field on each sign-in tap; the validators read this copy, so it must be
     * assigned before they run or lateinit access throws.
     */
    lateinit var username : String

    lateinit var password : String

    /**
     * Passed unchanged as extras to SignupActivity when sign-up is tapped.
     */
    var facebookId = ""
    var facebookName = ""
    var facebookEmail = ""


    public override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is applied before super.onCreate so that the views inflated below use it.
        setTheme(R.style.Theme_LG)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.launcher_activity)
        // Attached before the first presenter call below, so the presenter has a view to report
        // to.
        presenter.attach(this)
        moreLayout = findViewById(R.id.llMore)
        header = findViewById(R.id.header)
        usernameField = findViewById(R.id.etxtUsername)
        passwordField = findViewById(R.id.etxtPassword)
        signInButton = findViewById(R.id.btnSignin)
        signUpLinkText = findViewById(R.id.txtLinkSingUp)
        termsText = findViewById(R.id.txtTerms)
        signUpButton = findViewById(R.id.btnSignUp)
        forgotPasswordText = findViewById(R.id.txtForgotPassword)
        logoImage = findViewById(R.id.imgLogo)
        loadingScreen = findViewById(R.id.loadingScreen)
        contentScreen = findViewById(R.id.contentScreen)

        presenter.requestFirebaseToken(this)
        if (loginInProgress) showProgress()
        signInButton.setOnClickListener {
            username = usernameField.text!!.toString()
            password = passwordField.text!!.toString()
            // When offline, the tap only shows a short toast: nothing is validated and no progress
            // is shown.
            if (!app.isNetworkConnected) {
               Toast.makeText(applicationContext, R.string.msg_network_error, Toast.LENGTH_SHORT).show()
            }else{
                // The && short-circuits: if the username fails, for example "abc" giving
                // error_small_username, the password is not validated and keeps any earlier error.
                if (validateUsername() && validatePassword()) {
                    loginInProgress = true
                    showProgress()
                    presenter.login(this.username, this.password)
                }
            }
        }
        signUpButton.setOnClickListener {
            val i = Intent(this@LauncherActivity, SignupActivity::class.java)
            i.putExtra("facebookId",facebookId)
            i.putExtra("facebookName",facebookName)
            i.putExtra("facebookEmail",facebookEmail)
            startActivity(i)
        }

        forgotPasswordText.setOnClickListener{
            val intent = Intent(this@LauncherActivity, RecoveryActivity::class.java)
            startActivity(intent)
        }

        termsText.setOnClickListener{
            val i = Intent(this@LauncherActivity, WebViewActivity::class.java)
            // The terms page opens inside WebViewActivity, which receives the URL and the screen
            // title as extras.
            i.putExtra("url","https://app.example/api/v2019/method/app.terms.inc.php")
            i.putExtra("title",getText(R.string.settings_terms))
            startActivity(i)
        }

        usernameField.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (!hasFocus && usernameField.text != null) {
                // The trim removes spaces and control characters at both ends when focus leaves,
                // so "  user1 " becomes "user1" before any length check.
                usernameField.setText(usernameField.text!!.toString().trim { it <= ' ' })
            }
        }

        // Any Facebook session left over is logged out every time this screen is created.
        if(AccessToken.getCurrentAccessToken() != null){
            LoginManager.getInstance().logOut()
        }
    }

    override fun onDestroy() {
        // Detached before super.onDestroy so the presenter stops calling into a view that is going
        // away.
        presenter.detach()
        super.onDestroy()
    }

    override fun onRestart(){
        super.onRestart()
        // After a restart the form stays hidden until showContent reveals it again.
        setFormVisible(false)
    }

    override fun onStart() {
        super.onStart()

        var firstUse = app.getSharedPreferences(getString(R.string.settings_file), Context.MODE_PRIVATE).getInt("firstUse", 1)

        // Each permission is checked separately on every start, and only the missing ones are
        // requested, in this order.
        if (!PermissionHelper.hasFineLocation(this)) {
            PermissionHelper.requestFineLocation(this)
        }
        if (!PermissionHelper.hasStoragePermission(this)) {
            PermissionHelper.requestStoragePermission(this)
        }
        if (!PermissionHelper.hasCamera(this)) {
            PermissionHelper.requestCamera(this)
        }
        if (!PermissionHelper.hasRecordAudio(this)) {
            PermissionHelper.requestRecordAudio(this)
        }
        if (!PermissionHelper.hasCoarseLocation(this)) {
            PermissionHelper.requestCoarseLocation(this)
        }
        if (!PermissionHelper.hasContacts(this)) {
            PermissionHelper.requestContacts(this)
        }
        if (!PermissionHelper.hasPhoneState(this)) {
            PermissionHelper.requestPhoneState(this)
        }

        // The token login runs on every start, including after onRestart, using the fcmToken of
        // the first account in app.authorizeResponse.
        presenter.loginWithToken(app.authorizeResponse.account[0].fcmToken)
    }

    /**
     * Changes only the form widgets; the loading screen, content container, logo and
     * forgot-password text keep their visibility.
     */
    private fun setFormVisible(visible: Boolean) {
        val visibility = if (visible) View.VISIBLE else View.GONE
        moreLayout.visibility = visibility
        header.visibility = visibility
        usernameField.visibility = visibility
        passwordField.visibility = visibility
        signInButton.visibility = visibility
        signUpLinkText.visibility = visibility
        termsText.visibility = visibility
        signUpButton.visibility = visibility
    }

    /**
     * Switches from the loading screen to the content and keeps the form hidden while the logo
     * plays the translate animation. When it ends, the form is shown and six widgets fade in using
     * one shared animation. moreLayout and header appear without fading.
     */
    override fun showContent() {
        setFormVisible(false)
        loadingScreen.visibility = View.GONE
        contentScreen.visibility = View.VISIBLE
        setFormVisible(false)
        val animation = AnimationUtils.loadAnimation(this, R.anim.translate)
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationRepeat(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                setFormVisible(true)
                val fadeAnimation = AnimationUtils.loadAnimation(this@LauncherActivity, R.anim.fade)
                usernameField.startAnimation(fadeAnimation)
                passwordField.startAnimation(fadeAnimation)
                signInButton.startAnimation(fadeAnimation)
                signUpLinkText.startAnimation(fadeAnimation)
                termsText.startAnimation(fadeAnimation)
                signUpButton.startAnimation(fadeAnimation)
            }
        })
        logoImage.startAnimation(animation)
    }


    /**
     * The opposite screen switch to showContent; form visibility is left as it is.
     */
    override fun showLoading() {
        contentScreen.visibility = View.GONE
        loadingScreen.visibility = View.VISIBLE
    }

    override fun showUpdateDialog() {
        // The dialog cannot be cancelled with back or an outside touch. Its only button opens the
        // store listing through ACTION_VIEW.
        AlertDialog.Builder(this)
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Nueva versión")
                .setMessage("¡Nueva actualización obligatoria disponible!\n\n" +
                        "Pulsa ACEPTAR para descargarla.")
                .setPositiveButton("Aceptar") { _, _ ->
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.solrezo.lgapp"))
                    startActivity(intent)
                }
                .create().show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun showToast(messageId: Int) {
        // Uses LENGTH_LONG, unlike the short network toast used on sign-in.
        Toast.makeText(this, getText(messageId), Toast.LENGTH_LONG).show()
    }

    override fun resetLoginInProgress() {
        // Only clears the flag; nothing on screen changes here.
        loginInProgress = false
    }

    override fun navigateToMain() {
        val intent = Intent(this, MainActivity::class.java)
        // CLEAR_TASK combined with NEW_TASK removes this screen from the task, so pressing back in
        // MainActivity does not return here.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }
    /**
     * Clears the old error, then checks in order: empty, shorter than 5, then format. The format
     * check passes if either isValidUsername or isValidLoginName accepts the value. For example,
     * "ab" stops at error_small_username. Only the first failure is shown.
     */
    private fun validateUsername(): Boolean {
        usernameField.error = null
        if (this.username.length == 0) {
            usernameField.error = getString(R.string.error_field_empty)
            return false
        } else if (this.username.length < 5) {
            usernameField.error = getString(R.string.error_small_username)
            return false
        } else if (!DeviceUtils.isValidUsername(this.username) && !DeviceUtils.isValidLoginName(this.username)) {
            usernameField.error = getString(R.string.error_wrong_format)
            return false
        }

        return true
    }

    /**
     * Same order as the username check, with a minimum length of 6. For example, "12345" gives
     * error_small_password and is never format-checked.
     */
    private fun validatePassword(): Boolean {
        passwordField.error = null
        if (this.password.length == 0) {
            passwordField.error = getString(R.string.error_field_empty)
            return false
        } else if (this.password.length < 6) {
            passwordField.error = getString(R.string.error_small_password)
            return false
        } else if (!DeviceUtils.isValidPassword(this.password)) {
            passwordField.error = getString(R.string.error_wrong_format)
            return false
        }

        return true
    }
}
