/*
 * Robolectric tests of sign-in against the in-process test backend. A private helper sends the
 * app's authorize request, waits for the reply, and rethrows any network error so the test fails.
 * The tests check that a wrong password yields an error reply that applyAuthorizeResponse rejects,
 * and that an accepted one stores the account id and token in the settings file. They also check
 * that a reply with no server position keeps the stored one and still serializes, and that hiding
 * the keyboard with nothing focused does not throw.
 */
package com.solrezo.lgapp

import android.content.Context
import org.robolectric.RuntimeEnvironment
import backend.Backend
import com.android.volley.VolleyError
import com.solrezo.lgapp.app.view.App
import com.solrezo.lgapp.network.NetworkApiImpl
import com.solrezo.lgapp.network.gson.ResponseListener
import com.solrezo.lgapp.network.module.authorize.model.AuthorizeResponse
import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppSignInTest {
    private fun signIn(username: String, password: String): AuthorizeResponse {
        var reply: AuthorizeResponse? = null
        NetworkApiImpl().authorize(username, password, object : ResponseListener<AuthorizeResponse> {
            override fun onSuccess(response: AuthorizeResponse) { reply = response }
            override fun onError(error: VolleyError) = throw error
        })
        waitFor { reply != null }
        return reply!!
    }

    @Test
    fun signInStoresTheSessionAndAWrongPasswordReachesTheListener() {
        val alice = Backend.start().store.createAccount("alice", "secret1", "alice@mail.example")
        val app = RuntimeEnvironment.getApplication() as App

        val wrong = signIn("alice", "nope")
        assertTrue(wrong.error)
        assertEquals(false, app.applyAuthorizeResponse(wrong))

        val right = signIn("alice", "secret1")
        assertEquals(true, app.applyAuthorizeResponse(right))
        assertEquals(alice.id, App.get().authorizeResponse.accountId)
        val prefs = app.getSharedPreferences(app.getString(R.string.settings_file), Context.MODE_PRIVATE)
        // Reads the id with a default of 0, so a match shows it was written.
        assertEquals(alice.id, prefs.getLong(app.getString(R.string.settings_account_id), 0))
        assertEquals(alice.accessToken, prefs.getString(app.getString(R.string.settings_account_access_token), ""))
    }

    @Test
    fun signInWithNoServerPositionKeepsTheStoredOneAndTheReplyCanBeSerialized() {
        Backend.start().store.createAccount("alice", "secret1", "alice@mail.example")
        val app = RuntimeEnvironment.getApplication() as App
        val prefs = app.getSharedPreferences(app.getString(R.string.settings_file), Context.MODE_PRIVATE)
        prefs.edit().putString(app.getString(R.string.settings_account_lat), "40.5")
            .putString(app.getString(R.string.settings_account_lng), "-3.5").apply()
        val reply = signIn("alice", "secret1")
        assertEquals(true, app.applyAuthorizeResponse(reply))
        assertEquals("40.5", prefs.getString(app.getString(R.string.settings_account_lat), ""))
        // The reply's account record reports the stored longitude, so when the server sends no
        // position the stored one is copied into the session.
        assertEquals("-3.5", app.authorizeResponse.account[0].lng)
        // Writing to an ObjectOutputStream throws if any object reachable from the reply is not
        // serializable.
        java.io.ObjectOutputStream(java.io.ByteArrayOutputStream()).writeObject(reply)
    }

    @Test
    fun hideKeyboardWithNoFocusedViewDoesNothing() {
        App.hideKeyboard(org.robolectric.Robolectric.buildActivity(Activity::class.java).setup().get())
    }
}
