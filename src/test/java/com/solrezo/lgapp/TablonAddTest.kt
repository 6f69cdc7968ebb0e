/*
 * Drives the board's new-post screen under Robolectric and checks what reaches the in-memory
 * backend's board. Each test signs in as alice and opens the screen through newPostScreen, which
 * waits for the category spinner to be filled. It then fills the form and posts through publish,
 * which clicks the post menu item and the confirm button of two dialogs in turn, then waits for
 * the activity to finish. Picked images and videos are answered by hand with receiveResult.
 * Assertions call single() on the board's posts, so the board must start each test empty.
 */
package com.solrezo.lgapp

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.Spinner
import androidx.fragment.app.FragmentActivity
import backend.Board
import backend.Store
import cn.pedant.SweetAlert.SweetAlertDialog
import com.solrezo.lgapp.module.tablon.TablonAddNewTablonActivity
import com.theartofdev.edmodo.cropper.CropImageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** J11: a new board post, from TablonAddNewTablonActivity (the board list's button opens it). */
@RunWith(RobolectricTestRunner::class)
class TablonAddTest {
    private lateinit var store: Store
    private lateinit var board: Board

    @Before
    fun signIn() {
        // signedIn returns a pair whose first part holds the store; the board is taken from that
        // same store, so assertions read what the screen's requests produced.
        store = signedIn("alice").first.store
        board = store.board
    }

    private fun <T : View> Activity.find(id: Int): T = findViewById<T>(id)!!

    /** The new-post screen, once its categories have arrived. */
    private fun newPostScreen(): FragmentActivity {
        val add = Robolectric.buildActivity(TablonAddNewTablonActivity::class.java).setup().get()
        // setup() returns before the categories reply, which is delivered on the main looper;
        // waitFor idles that looper until the spinner has an adapter.
        waitFor { add.find<Spinner>(R.id.spinnerCategory).adapter != null }
        return add
    }

    /** The post menu item, then "Aceptar" on the confirmation and "OK" on the notice. */
    private fun publish(add: FragmentActivity) {
        shadowOf(add).clickMenuItem(R.id.action_post)
        // The first click accepts the confirmation; the second goes to the dialog that replaced it
        // as latest, the notice shown after posting.
        repeat(2) {
            (ShadowDialog.getLatestDialog() as SweetAlertDialog).findViewById<View>(cn.pedant.SweetAlert.R.id.confirm_button)!!.performClick()
        }
        waitFor { add.isFinishing }
    }

    @Test
    fun j11CreatesAnAnonymousPostThatWaitsForApproval() {
        val add = newPostScreen()
        val spinner = add.find<Spinner>(R.id.spinnerCategory)
        // Position 0 holds a dashes placeholder, so spinner positions line up with category ids:
        // position 2, Videojuegos, is stored below as categoryId 2.
        assertEquals(listOf("----------", "General", "Videojuegos", "Quedadas"), (0 until spinner.count).map { spinner.getItemAtPosition(it) })
        add.find<EditText>(R.id.commentEdit).setText("  quien juega?  ")
        // The title is the characters-left counter, checked right after setText and before
        // anything is posted.
        assertEquals("434", add.title)
        spinner.setSelection(2)
        add.find<CheckBox>(R.id.checkBoxAnonym).isChecked = true
        // The verified option stores allowComments 2, the value TablonTest gives posts that only
        // verified users may comment on.
        add.find<RadioButton>(R.id.radioButtonVerificados).performClick()
        publish(add)
        val post = board.posts.values.single()
        // The text comes back without the spaces typed around it, and approved is false because a
        // new post waits for approval.
        assertEquals(listOf("quien juega?", 2, true, 2, false), listOf(post.text, post.categoryId, post.anonym, post.allowComments, post.approved))
    }

    @Test
    fun j11UploadsTheChosenImageBeforePosting() {
        // Robolectric reports permissions as denied until they are granted, so the grant comes
        // before the image button is pressed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val add = newPostScreen()
        add.find<View>(R.id.choicePostImg).performClick()
        // The chooser appears only after a short delay on the main looper; its first entry starts
        // the gallery pick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).listView.performItemClick(null, 0, 0)
        val gallery = shadowOf(add).nextStartedActivityForResult.intent
        // 64 bytes of arbitrary content are enough, because the test only checks that the uploaded
        // file is not empty.
        val picked = File(add.cacheDir, "picked.jpg").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        shadowOf(add).receiveResult(gallery, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        // Returning the picked file makes the screen start the cropper for a result. Its intent is
        // used twice: to build the cropper and to deliver its answer.
        val cropIntent = shadowOf(add).nextStartedActivityForResult.intent
        // The cropper runs as a real activity. Clicking the second child of its root layout ends
        // it with a result, and that result's code and intent are passed back to the new-post
        // screen.
        val crop = Robolectric.buildActivity(CropImageActivity::class.java, cropIntent).setup().get()
        (crop.find<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).getChildAt(1).performClick()
        shadowOf(add).receiveResult(cropIntent, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
        add.find<EditText>(R.id.commentEdit).setText("mira")
        add.find<Spinner>(R.id.spinnerCategory).setSelection(1)
        publish(add)
        val post = board.posts.values.single()
        // The upload finished before the post was sent: the preview URL already points at the
        // backend's files path, and the store holds non-empty bytes under the URL's last segment.
        assertTrue(post.previewImgUrl.startsWith("https://app.tablon-host.example/files/"))
        assertTrue(store.files.getValue(post.previewImgUrl.substringAfterLast('/')).isNotEmpty())
    }

    /**
     * These are the same two clicks as publish, without waiting for the screen to finish, for the
     * case where posting fails.
     */
    private fun confirmTwice() = repeat(2) {
        (ShadowDialog.getLatestDialog() as SweetAlertDialog).findViewById<View>(cn.pedant.SweetAlert.R.id.confirm_button)!!.performClick()
    }

    @Test
    fun j11WithoutCategoriesPostingAsksForOne() {
        // The token is invalid before the screen opens, so the category request fails and the
        // spinner is never filled; newPostScreen's wait cannot be used here.
        store.byUsername("alice")!!.accessToken = "expired"
        val add = Robolectric.buildActivity(TablonAddNewTablonActivity::class.java).setup().get()
        waitFor { !ShadowDialog.getLatestDialog().isShowing }
        add.find<EditText>(R.id.commentEdit).setText("hola")
        shadowOf(add).clickMenuItem(R.id.action_post)
        // With no category chosen, posting stops at a dialog with this title instead of the
        // confirmation.
        assertEquals("Debe seleccionar una categoría", (ShadowDialog.getLatestDialog() as SweetAlertDialog).titleText)
    }

    @Test
    fun j11AVideoTheGalleryCannotLocateAttachesNothing() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val add = newPostScreen()
        add.find<View>(R.id.choicePostImg).performClick()
        // After the same delay the chooser's third entry starts a video pick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).listView.performItemClick(null, 2, 2)
        val videos = shadowOf(add).nextStartedActivityForResult.intent
        // The content URI names a video absent from the media store, so the screen cannot resolve
        // a file for it.
        shadowOf(add).receiveResult(videos, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/external/video/media/7")))
        add.find<EditText>(R.id.commentEdit).setText("mira")
        add.find<Spinner>(R.id.spinnerCategory).setSelection(1)
        publish(add)
        // itemType 0 shows the post went out with nothing attached.
        assertEquals(0, board.posts.values.single().itemType)
    }

    @Test
    fun j11APostTheServerRefusesKeepsTheScreenAndItsText() {
        val add = newPostScreen()
        add.find<EditText>(R.id.commentEdit).setText("hola")
        add.find<Spinner>(R.id.spinnerCategory).setSelection(1)
        // The token is invalidated only after the categories have loaded, so only the post request
        // fails.
        store.byUsername("alice")!!.accessToken = "expired"
        shadowOf(add).clickMenuItem(R.id.action_post)
        confirmTwice()
        waitFor { ShadowToast.getTextOfLatestToast() == "Network error. Please try again." }
        // After the failure toast the screen stays open and keeps the typed text.
        assertFalse(add.isFinishing)
        assertEquals("hola", add.find<EditText>(R.id.commentEdit).text.toString())
    }
}
