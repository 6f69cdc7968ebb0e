package com.solrezo.lgapp

import android.content.Context
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.app.AlertDialog
import android.app.ProgressDialog
import backend.Backend
import com.solrezo.lgapp.app.view.App
import com.solrezo.lgapp.module.launcher.view.LauncherActivity
import com.solrezo.lgapp.module.main.view.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LauncherActivityTest {
    /**
     * A getter, so every use reads the current application.
     */
    private val app get() = RuntimeEnvironment.getApplication() as App

    private fun signIn(activity: LauncherActivity, username: String, password: String) {
        activity.findViewById<EditText>(R.id.etxtUsername).setText(username)
        activity.findViewById<EditText>(R.id.etxtPassword).setText(password)
        activity.findViewById<Button>(R.id.btnSignin).performClick()
    }

    /**
     * Each call removes the intent it returns, so a later call only sees starts made after it.
     */
    private fun started(activity: LauncherActivity) = shadowOf(activity).nextStartedActivity?.component?.className

    /** A2: local checks, a wrong password, then a right one, with the email as login name, opens the main screen and stores the session. */
    @Test
    fun signInWithUsernameAndPassword() {
        val alice = Backend.start().store.createAccount("alice", "secret1", "alice@mail.example")
        val activity = launchScreen()
        // "ali" is too short and "123" is too short; both are refused locally, with no request
        // made.
        signIn(activity, "ali", "secret1")
        assertEquals(activity.getString(R.string.error_small_username), activity.findViewById<EditText>(R.id.etxtUsername).error)
        signIn(activity, "alice", "123")
        assertEquals(activity.getString(R.string.error_small_password), activity.findViewById<EditText>(R.id.etxtPassword).error)

        // "wrong12" passes the local length checks, so this refusal comes from the backend.
        signIn(activity, "alice", "wrong12")
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(activity.getString(R.string.error_signin), ShadowToast.getTextOfLatestToast())

        signIn(activity, "alice@mail.example", "secret1")
        waitFor { started(activity) != null }
        val prefs = app.getSharedPreferences(app.getString(R.string.settings_file), Context.MODE_PRIVATE)
        // The default of 0 makes a missing stored id fail the assertion.
        assertEquals(alice.id, prefs.getLong(app.getString(R.string.settings_account_id), 0))
    }

    /** A2, A9: a blocked account shows its message and its session is cleared. */
    @Test
    fun blockedAccountIsSignedOut() {
        Backend.start().store.createAccount("bobby", "secret1", "bob@mail.example").set("state", 2)
        val activity = launchScreen()
        signIn(activity, "bobby", "secret1")
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(activity.getString(R.string.msg_account_blocked), ShadowToast.getTextOfLatestToast())
        // An accountId of 0 shows that the client dropped the session.
        assertEquals(0L, app.authorizeResponse.accountId)
        assertNull(started(activity))
    }

    /** A1: a stored session signs in by token at start; an account whose state is not 0 stays on the form. */
    @Test
    fun storedSessionSignsInByToken() {
        val (backend, alice) = signedIn("alice")
        var activity = launchScreen()
        waitFor { started(activity) == MainActivity::class.java.name }

        alice.set("state", 1)
        // Reloading the stored session makes the next launch try the token again, now against a
        // changed account.
        app.loadSessionFromPrefs()
        activity = launchScreen()
        waitFor { app.authorizeResponse.accountId == 0L }
        assertNull(started(activity))
        // Only the client session is dropped; the account stays on the backend.
        assertEquals(true, backend.store.accounts.containsKey(alice.id))
    }

    /** A3: error_code 103 shows the update dialog. */
    @Test
    fun outdatedClientIsAskedToUpdate() {
        val backend = Backend.start()
        backend.store.createAccount("alice", "secret1", "alice@mail.example")
        // Setting the client id the backend requires makes it answer this sign-in as one from an
        // outdated client.
        backend.store.requiredClientId = 2020
        val activity = launchScreen()
        signIn(activity, "alice", "secret1")
        // The sign-in progress dialog comes first; the update dialog is the one after it.
        waitFor { ShadowAlertDialog.getLatestDialog().let { it is AlertDialog && it !is ProgressDialog } }
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing)
    }

    /** A4, A5: "forgot password" opens RecoveryActivity; the terms link opens the terms page. */
    @Test
    fun linksOpenRecoveryAndTerms() {
        Backend.start()
        val activity = launchScreen()
        activity.findViewById<TextView>(R.id.txtForgotPassword).performClick()
        assertEquals(RecoveryActivity::class.java.name, started(activity))
        activity.findViewById<TextView>(R.id.txtTerms).performClick()
        val terms: Intent = shadowOf(activity).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, terms.component!!.className)
        // The terms page address is fixed; the test compares it in full.
        assertEquals("https://app.example/api/v2019/method/app.terms.inc.php", terms.getStringExtra("url"))
    }

    /** A6, A8: the push token reaches account.setGcmToken; the unread count comes from account.getSettings. */
    @Test
    fun pushTokenAndUnreadCountAfterSignIn() {
        val backend = Backend.start()
        backend.store.createAccount("alice", "secret1", "alice@mail.example").set("messagesCount", 3)
        val activity = launchScreen()
        signIn(activity, "alice", "secret1")
        // Waiting for the count shows that sign-in and the settings load have finished before the
        // token is set.
        waitFor { app.authorizeResponse.account[0].messagesCount == 3 }
        app.authorizeResponse.account[0].fcmToken = "push-token-1"
        // Setting the token on the client account has to send it to the backend, which is polled
        // here.
        waitFor { backend.store.byUsername("alice").text("fcmToken") == "push-token-1" }
    }
}
