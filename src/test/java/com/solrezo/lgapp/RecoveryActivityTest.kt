/*
 * Checks the password-recovery screen against the backend. An address no account uses leaves the
 * screen open with an error on the email field, while Alice's address closes the screen and leaves
 * a recovery entry under her account id.
 */
package com.solrezo.lgapp

import android.widget.Button
import android.widget.EditText
import backend.Backend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RecoveryActivityTest {
    @Test
    fun sendsTheRecoveryLinkOnlyForAKnownEmail() {
        val store = Backend.start().store
        val alice = store.createAccount("alice", "secret1", "alice@mail.example")
        val activity = Robolectric.buildActivity(RecoveryActivity::class.java).setup().get()
        val email = activity.findViewById<EditText>(R.id.etxtEmail)

        email.setText("nobody@mail.example")
        activity.findViewById<Button>(R.id.btnSend).performClick()
        // The address check goes through the backend, so the error appears asynchronously and must
        // be waited for rather than read at once.
        waitFor { email.error != null }
        assertEquals(activity.getString(R.string.error_recovery_email), email.error)

        email.setText("alice@mail.example")
        activity.findViewById<Button>(R.id.btnSend).performClick()
        waitFor { activity.isFinishing }
        assertTrue(store.recoveries.containsKey(alice.id))
    }

}
