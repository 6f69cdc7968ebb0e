/*
 * Drives the signed-in user's own profile page inside MainActivity and checks that changing its
 * pictures reaches the backend. profilePage builds MainActivity and switches to the page. It then
 * waits until the username is filled in, so the fragment's data has loaded before any check runs.
 * The test follows two paths. Tapping the photo opens a chooser whose first item starts an
 * ACTION_PICK intent. Tapping the cover is followed by the camera choice. Each time, the test
 * answers the started activity itself and waits until the account's stored URL field is no longer
 * empty.
 */
package com.solrezo.lgapp

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.widget.TextView
import com.solrezo.lgapp.module.main.view.MainActivity
import com.solrezo.lgapp.module.profile.ProfileFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ProfileFragmentTest {
    /**
     * Runs every task queued on the main looper, so posted fragment transactions and callbacks
     * finish before the next step reads the UI.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** MainActivity on its profile page: one's own. */
    private fun profilePage(): Pair<MainActivity, ProfileFragment> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Page index 0 is the one whose current fragment the next lines cast to ProfileFragment;
        // the cast fails the test if navigation lands elsewhere.
        main.navigateTo(0)
        idle()
        val page = main.currentFragment as ProfileFragment
        // An empty username means the profile reply has not been shown yet, so reading other
        // fields before this would race the request.
        waitFor { page.view?.findViewById<TextView>(R.id.tvUsername)?.text?.isNotEmpty() == true }
        return main to page
    }

    @Test
    fun d1MyProfilePageAndD12ANewPhotoFromTheGalleryAndACoverFromTheCamera() {
        val (_, alice) = signedIn("alice")
        alice.set("fullname", "Alice Liddell")
        val (main, page) = profilePage()
        assertEquals("Alice Liddell", page.view!!.findViewById<TextView>(R.id.tvFullname)!!.text.toString())

        page.view!!.findViewById<android.view.View>(R.id.civProfilePhoto)!!.performClick()
        idle()
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).listView.performItemClick(null, 0, 0)
        val pick = shadowOf(main).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        val picture = File.createTempFile("photo", ".jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // Answers the pick with the URI of a small temporary file, then waits until the account's
        // lowPhotoUrl holds a value, showing the photo was stored.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        waitFor { alice.text("lowPhotoUrl").isNotEmpty() }

        page.view!!.findViewById<android.view.View>(R.id.ivCover)!!.performClick()
        idle()
        // After the cover tap, the test calls onCameraSelected directly instead of choosing from a
        // dialog; the camera reply then carries a 4x4 bitmap under the "data" extra.
        main.onCameraSelected()
        val shot = shadowOf(main).nextStartedActivityForResult
        val bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
        shadowOf(main).receiveResult(shot.intent, Activity.RESULT_OK, Intent().putExtra("data", bitmap))
        waitFor { alice.text("coverUrl").isNotEmpty() }
    }
}
