/*
 * Drives the account deactivation screen under Robolectric against an in-process backend whose
 * store the tests read directly. Each test signs alice in, enters a password and taps deactivate.
 * It then checks the toasts, the started screen and alice's stored access token.
 */
package com.solrezo.lgapp

import android.widget.Button
import android.widget.EditText
import backend.Backend
import com.solrezo.lgapp.module.launcher.view.LauncherActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DeactivateTest {
    private val store = Backend.start().store
    private val alice = store.createAccount("alice", "secret1", "alice@mail.example")

    @Test
    fun l4AWrongPasswordIsRefusedAndADeactivatedAccountCannotSignIn() {
        signInAs("alice", "secret1")
        val activity = Robolectric.buildActivity(DeactivateActivity::class.java).setup().get()
        val password = activity.findViewById<EditText>(R.id.currentPassword)
        password.setText("wrong12")
        activity.findViewById<Button>(R.id.deactivateBtn).performClick()
        // A wrong password must produce the error_password toast before the right password is
        // tried.
        waitFor { ShadowToast.getTextOfLatestToast() == RuntimeEnvironment.getApplication().getString(R.string.error_password) }

        password.setText("secret1")
        activity.findViewById<Button>(R.id.deactivateBtn).performClick()
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(LauncherActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // The emptied access token shows that the session ended, and a fresh sign-in with the old
        // password must fail.
        assertEquals("", alice.accessToken)
        assertFalse(signInAs("alice", "secret1"))
    }

    /** L4: the screen is left while the requests run; the late log-out reply finds no screen and is dropped. */
    @Test
    fun l4LeavingTheScreenDuringDeactivationEndsTheSessionWithoutACrash() {
        signInAs("alice", "secret1")
        val controller = Robolectric.buildActivity(DeactivateActivity::class.java).setup()
        controller.get().findViewById<EditText>(R.id.currentPassword).setText("secret1")
        controller.get().findViewById<Button>(R.id.deactivateBtn).performClick()
        // The activity is torn down right after the tap, while the requests are still out.
        controller.pause().stop().destroy()
        waitFor { alice.accessToken.isEmpty() }
        // The sleep and the looper idle let the late reply arrive and run; the test passes if
        // nothing throws.
        Thread.sleep(300)
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }
}
