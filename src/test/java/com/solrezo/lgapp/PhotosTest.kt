/*
 * Exercises the photo screens: the news stream and photo grid, a single post's comments, likes and
 * reports, posting a new photo or video, the user's own gallery, and the full-screen photo and
 * video views. Before each test, a fresh backend starts, two accounts are created and the first is
 * signed in, so every test works on its own store. Tests seed posts with PhotoMethods.add or write
 * straight into the store's lists and files. They then drive the screens with Robolectric and
 * check the store, the views or the next started activity. The settle helper advances the fake
 * clock and is called around taps and dialogs so that laid-out views and posted work exist before
 * they are read.
 */
package com.solrezo.lgapp

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import backend.Account
import backend.Backend
import backend.PhotoMethods
import backend.Store
import cn.pedant.SweetAlert.SweetAlertDialog
import com.google.android.material.tabs.TabLayout
import com.solrezo.lgapp.module.tabs.view.TabsFragment
import com.theartofdev.edmodo.cropper.CropImageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PhotosTest {
    /**
     * Set by signIn before each test, so every test sees its own store and accounts.
     */
    private lateinit var store: Store
    private lateinit var me: Account
    private lateinit var bob: Account
    private val img = "https://app.example/files/none.jpg"

    @Before
    fun signIn() {
        // The order matters here: the store comes first, then the accounts, then sign-in, which
        // needs its account to exist.
        store = Backend.start().store
        me = store.createAccount("alice", "secret1", "alice@mail.example")
        bob = store.createAccount("bob", "secret2", "bob@mail.example")
        signInAs("alice", "secret1")
    }

    /** Lets the screens lay out (frames run on the idle main looper). */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

    /** A finger's tap on the row at [position] of [list]. */
    private fun tap(list: RecyclerView, position: Int) {
        // Settling first gives the list a layout, so findViewByPosition can return the row; if the
        // row is not laid out, the !! throws.
        settle()
        val row = list.layoutManager!!.findViewByPosition(position)!!
        // A row's left and top are relative to the list, which is also the frame of touch events
        // dispatched to it. For a row at left 0 and top 200 that is 100 wide and 80 high, the tap
        // lands at 50, 240.
        val x = row.left + row.width / 2f
        val y = row.top + row.height / 2f
        val t = SystemClock.uptimeMillis()
        // A DOWN at time t and an UP 50 ms later at the same point make a tap from real touch
        // events, so handlers that read touches on the list are exercised as well as click
        // listeners.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
        // Settling after the UP lets any posted click or gesture callback run before the caller
        // reads the started activity.
        settle()
    }

    /**
     * Settles so that a dialog shown from posted work exists, then returns the latest one; the
     * cast requires the screen to use android.app.AlertDialog.
     */
    private fun latestDialog(): AlertDialog {
        settle()
        return ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
    }

    /**
     * Hosts the news tabs in a plain AppCompatActivity. commitNow adds TabsFragment to the content
     * view at once, so its views exist when this returns.
     */
    private fun openNewsPage(): AppCompatActivity {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, TabsFragment()).commitNow()
        return host
    }

    /**
     * The id extra is read from the post map and must be a Long for the cast. The author field
     * being filled is taken as the sign that the post has loaded.
     */
    private fun openPost(post: Map<String, Any>): ViewImageActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), ViewImageActivity::class.java).putExtra("itemId", post["id"] as Long)
        val activity = Robolectric.buildActivity(ViewImageActivity::class.java, intent).setup().get()
        waitFor { activity.requireViewById<TextView>(R.id.author).text.isNotEmpty() }
        return activity
    }

    /**
     * Puts a comment at the head of the store's list. Its id is 900 plus the current count, so
     * successive calls differ: with two comments already stored, the next id is 902.
     */
    private fun comment(post: Map<String, Any>, from: Account, text: String) {
        store.photoComments.add(0, mutableMapOf("id" to 900L + store.photoComments.size, "itemId" to post["id"]!!,
            "fromUserId" to from.id, "replyToUserId" to 0L, "text" to text, "createAt" to 0L))
    }

    @Test
    fun e1NewsStreamShowsThePostsPageByPageAndATapOpensOne() {
        // 21 posts in all. The first page holds 20, so the oldest post appears only after
        // scrolling loads one more.
        val oldest = PhotoMethods.add(store, bob, 0, img, "first")
        repeat(20) { PhotoMethods.add(store, bob, 0, img, "more") }
        val host = openNewsPage()
        val stream = host.requireViewById<RecyclerView>(R.id.recycler_view)
        waitFor { stream.adapter!!.itemCount == 20 }
        settle()
        // Scrolling far past the end reaches the last row and triggers the next page, and the wait
        // expects exactly one more item.
        stream.scrollBy(0, 100000)
        waitFor { stream.adapter!!.itemCount == 21 }
        // Position 20 is the last row, and the assertion below shows it is the oldest post, so the
        // stream lists the newest first.
        stream.scrollToPosition(20)
        tap(stream, 20)
        val started = shadowOf(host).nextStartedActivity
        assertEquals(ViewImageActivity::class.java.name, started.component!!.className)
        // The id must be sent as a long extra, because getLongExtra returns the default 0 for an
        // extra stored with another type.
        assertEquals(oldest["id"], started.getLongExtra("itemId", 0))
    }

    @Test
    fun e2PhotoFeedTabShowsTheGridAndATapOpensThePhoto() {
        PhotoMethods.add(store, bob, 0, img, "older")
        // The second post, by the signed-in user with type 1, is the newer one, and the tap at
        // grid position 0 must open it.
        val newest = PhotoMethods.add(store, me, 1, img, "my video")
        val host = openNewsPage()
        host.requireViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        settle()
        // The news page holds several recycler_view ids, so the lookup starts at feedContainer to
        // reach the grid and not the stream.
        val grid = host.requireViewById<View>(R.id.feedContainer).requireViewById<RecyclerView>(R.id.recycler_view)
        waitFor { grid.adapter!!.itemCount == 2 }
        tap(grid, 0)
        val started = shadowOf(host).nextStartedActivity
        assertEquals(ViewImageActivity::class.java.name, started.component!!.className)
        assertEquals(newest["id"], started.getLongExtra("itemId", 0))
    }

    @Test
    fun e3OnAnotherUsersPhotoIReplyLikeAndReport() {
        val post = PhotoMethods.add(store, bob, 0, img, "hello")
        comment(post, bob, "first!")
        val activity = openPost(post)
        assertEquals("hello", activity.requireViewById<TextView>(R.id.caption).text.toString())
        val comments = activity.requireViewById<ListView>(R.id.listView)
        // The single seeded comment sits at list position 1, and clicking it opens its action
        // dialog.
        comments.performItemClick(null, 1, 0)
        // Item 0 of that dialog is reply. It fills the text box with the author's @name and a
        // comma, which the sent text keeps as its prefix.
        shadowOf(latestDialog()).clickOnItem(0)
        val text = activity.requireViewById<EditText>(R.id.commentText)
        assertEquals("@bob, ", text.text.toString())
        text.append("thanks")
        activity.requireViewById<View>(R.id.sendComment).performClick()
        // The sent reply is expected at index 0, ahead of the seeded comment, carrying the
        // replied-to author's id.
        waitFor { store.photoComments.size == 2 }
        assertEquals("@bob, thanks", store.photoComments[0]["text"])
        assertEquals(bob.id, store.photoComments[0]["replyToUserId"])

        activity.requireViewById<View>(R.id.likeButton).performClick()
        // The count text changes only after the like is stored, and the stored like must belong to
        // the signed-in user.
        waitFor { activity.requireViewById<TextView>(R.id.likesCount).text.toString() == "1 likes" }
        assertEquals(me.id, store.photoLikes[0]["fromUserId"])
        // Tapping the count opens the likers list; its class is compared by name.
        activity.requireViewById<View>(R.id.likesCount).performClick()
        assertEquals("com.solrezo.lgapp.LikersActivity", shadowOf(activity).nextStartedActivity.component!!.className)

        shadowOf(activity).clickMenuItem(R.id.action_report_photo)
        val reasons = latestDialog()
        // Row 2 of the reasons list is expected to be stored as the report's reason value.
        reasons.listView.setItemChecked(2, true)
        reasons.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { store.photoReports.size == 1 }
        assertEquals(2, store.photoReports[0]["reason"])
    }

    @Test
    fun e3OnMyPhotoIRemoveMyCommentAndThenThePhoto() {
        val post = PhotoMethods.add(store, me, 0, img, "mine")
        comment(post, me, "oops")
        val activity = openPost(post)
        // On a comment by the signed-in user, item 1 is removal, which asks for confirmation in a
        // second dialog.
        activity.requireViewById<ListView>(R.id.listView).performItemClick(null, 1, 0)
        shadowOf(latestDialog()).clickOnItem(1)
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { store.photoComments.isEmpty() }

        // Confirming the delete must empty the store's photos and finish the activity.
        shadowOf(activity).clickMenuItem(R.id.action_delete_photo)
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { store.photos.isEmpty() }
        assertTrue(activity.isFinishing)
    }

    @Test
    fun e3ReplyingIsBlockedWhereTheAuthorDisabledComments() {
        // The author turns comments off before posting. Choosing reply must then show the disabled
        // message and leave the text box empty.
        bob.set("allowPhotosComments", 0)
        val post = PhotoMethods.add(store, bob, 0, img, "no comments")
        comment(post, bob, "only mine")
        val activity = openPost(post)
        activity.requireViewById<ListView>(R.id.listView).performItemClick(null, 1, 0)
        shadowOf(latestDialog()).clickOnItem(0)
        assertEquals(activity.getString(R.string.msg_comments_disabled), ShadowToast.getTextOfLatestToast())
        assertEquals("", activity.requireViewById<EditText>(R.id.commentText).text.toString())
    }

    @Test
    fun e5IPostAPhotoPickedFromTheGalleryAndMarkItForTheSwipeScreen() {
        // Granted up front so that the image choice does not stop at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE")
        val picked = java.io.File(RuntimeEnvironment.getApplication().cacheDir, "picked.png")
        // A real 40 by 30 PNG is written to the cache dir, so the cropper has a decodable file to
        // open.
        javax.imageio.ImageIO.write(java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", picked)
        val activity = Robolectric.buildActivity(NewPhotoActivity::class.java).setup().get()
        // The caption carries surrounding spaces, and the stored comment is expected trimmed.
        activity.requireViewById<EditText>(R.id.commentEdit).setText("  at the beach ")
        activity.requireViewById<View>(R.id.choicePostImg).performClick()
        // Item 0 of the source dialog starts an ACTION_PICK intent, as the assertion below
        // requires.
        shadowOf(latestDialog()).clickOnItem(0)
        val pick = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_PICK, pick.action)
        // Returning the file's URI makes the screen start the cropper, and that intent is then fed
        // to a real CropImageActivity.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        val cropIntent = shadowOf(activity).nextStartedActivity
        val crop = Robolectric.buildActivity(CropImageActivity::class.java, cropIntent).setup().get()
        val buttons = ArrayList<View>()
        // The crop button is found by its visible text, and single() requires exactly one match.
        crop.window.decorView.findViewsWithText(buttons, "Recortar", View.FIND_VIEWS_WITH_TEXT)
        buttons.single().performClick()
        // The cropper's own result code and data are passed back to the posting screen.
        shadowOf(activity).receiveResult(cropIntent, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)

        shadowOf(activity).clickMenuItem(R.id.action_post)
        settle()
        (ShadowDialog.getLatestDialog() as SweetAlertDialog).getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick()
        // The confirm button of the SweetAlertDialog starts the upload, and the screen finishing
        // marks the end of it.
        waitFor { activity.isFinishing }
        val post = store.photos.single()
        // The stored post must belong to the signed-in user, with type 0, the trimmed caption and
        // tinder set to 1. The file name at the end of imgUrl must be a key in the store's files,
        // so the image bytes reached the store.
        assertEquals(listOf(me.id, 0, "at the beach", 1), listOf(post["fromUserId"], post["itemType"], post["comment"], post["tinder"]))
        assertTrue(store.files.containsKey((post["imgUrl"] as String).substringAfterLast('/')))
    }

    @Test
    fun e6GalleryMarksReportsAndRemovesMyPhotos() {
        // Two posts by the signed-in user and one by the other account; the gallery lists only the
        // user's two, with the newer at position 0.
        val older = PhotoMethods.add(store, me, 0, img, "a")
        PhotoMethods.add(store, me, 0, img, "b")
        PhotoMethods.add(store, bob, 0, img, "not mine")
        val activity = Robolectric.buildActivity(GalleryActivity::class.java).setup().get()
        val grid = activity.requireViewById<RecyclerView>(R.id.recycler_view)
        waitFor { grid.adapter!!.itemCount == 2 }

        // Position 1 is the older post. Item 1 of its menu marks it, which shows as tinder
        // becoming 1 in the very map that add returned.
        tap(grid, 1)
        shadowOf(latestDialog()).clickOnItem(1)
        waitFor { older["tinder"] == 1 }

        // Item 3 on the newer post files a report after confirmation.
        tap(grid, 0)
        shadowOf(latestDialog()).clickOnItem(3)
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { store.photoReports.size == 1 }

        // Item 2 removes the newer post after confirmation. The store drops to two photos, the
        // grid to one row, and the remaining photo by the user is the older one.
        tap(grid, 0)
        shadowOf(latestDialog()).clickOnItem(2)
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { store.photos.size == 2 }
        assertEquals(1, grid.adapter!!.itemCount)
        assertEquals(older, store.photos.first { it["fromUserId"] == me.id })
    }

    @Test
    fun e7PhotoViewShowsTheWholeImage() {
        // A 50 by 30 image is stored under wide.png, which the view loads from the files address
        // in its intent.
        val wide = java.awt.image.BufferedImage(50, 30, java.awt.image.BufferedImage.TYPE_INT_RGB)
        val png = java.io.ByteArrayOutputStream().also { javax.imageio.ImageIO.write(wide, "png", it) }
        store.files["wide.png"] = png.toByteArray()
        val intent = Intent(RuntimeEnvironment.getApplication(), PhotoViewActivity::class.java)
            .putExtra("imgUrl", "https://app.example/files/wide.png")
        val photo = Robolectric.buildActivity(PhotoViewActivity::class.java, intent).setup().get().requireViewById<ImageView>(R.id.photoView)
        // Each pass settles so the image load can finish. A 5:3 shape is checked as width times 3
        // equal to height times 5, and 50 by 30 gives 150 on both sides, so a drawable cropped to
        // other proportions fails.
        waitFor { settle(); photo.drawable.intrinsicWidth * 3 == photo.drawable.intrinsicHeight * 5 }
    }

    @Test
    fun e8VideoViewPlaysTheVideoOnceReady() {
        val url = "https://app.example/files/clip.mp4"
        val intent = Intent(RuntimeEnvironment.getApplication(), VideoViewActivity::class.java).putExtra("videoUrl", url)
        val activity = Robolectric.buildActivity(VideoViewActivity::class.java, intent).setup().get()
        // The shadow records the path given to the VideoView. The prepared listener is called by
        // hand, and playback must start from it.
        val video = shadowOf(activity.requireViewById<VideoView>(R.id.videoView))
        assertEquals(url, video.videoPath)
        video.onPreparedListener.onPrepared(null)
        assertTrue(activity.requireViewById<VideoView>(R.id.videoView).isPlaying)
    }

    @Test
    fun e3APostSurvivesRotation() {
        val post = PhotoMethods.add(store, me, 0, img, "a")
        val intent = Intent(RuntimeEnvironment.getApplication(), ViewImageActivity::class.java).putExtra("itemId", post["id"] as Long)
        // recreate destroys the activity and builds it again with saved state, and the new
        // instance from get must still load the post.
        val activity = Robolectric.buildActivity(ViewImageActivity::class.java, intent).setup().recreate().get()
        waitFor { activity.requireViewById<TextView>(R.id.author).text.isNotEmpty() }
    }

    /** E5: a picked video the media store no longer lists attaches nothing. */
    @Test
    fun e5AVideoWithoutItsMediaRowIsNotAttached() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE")
        val activity = Robolectric.buildActivity(NewPhotoActivity::class.java).setup().get()
        // A content URI whose query returns an empty RoboCursor, so the screen finds no media row
        // for the chosen video.
        val video = Uri.parse("content://media/external/video/media/7")
        shadowOf(activity.contentResolver).setCursor(video, org.robolectric.fakes.RoboCursor())
        // The chooser method is called directly, skipping the source dialog, and the pick result
        // is returned to the intent it started.
        activity.onVideoGallerySelected()
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(video))
        shadowOf(activity).clickMenuItem(R.id.action_post)
        // With nothing attached, posting shows the enter-photo message.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msg_enter_photo), ShadowToast.getTextOfLatestToast())
    }

    /** E5: a photo the server refuses (here, a session that has ended) is not reported as posted. */
    @Test
    fun e5ARefusedUploadKeepsTheScreenOpen() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE")
        val picked = java.io.File(RuntimeEnvironment.getApplication().cacheDir, "picked.png")
        javax.imageio.ImageIO.write(java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", picked)
        val activity = Robolectric.buildActivity(NewPhotoActivity::class.java).setup().get()
        activity.onGallerySelected()
        val pick = shadowOf(activity).nextStartedActivityForResult.intent
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        val cropIntent = shadowOf(activity).nextStartedActivity
        val crop = Robolectric.buildActivity(CropImageActivity::class.java, cropIntent).setup().get()
        val buttons = ArrayList<View>()
        crop.window.decorView.findViewsWithText(buttons, "Recortar", View.FIND_VIEWS_WITH_TEXT)
        buttons.single().performClick()
        shadowOf(activity).receiveResult(cropIntent, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)

        // The account's token is replaced after the image is ready, so only the upload request
        // meets the ended session.
        me.accessToken = "expired"
        shadowOf(activity).clickMenuItem(R.id.action_post)
        settle()
        (ShadowDialog.getLatestDialog() as SweetAlertDialog).getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick()
        // single() expects exactly one progress dialog among those shown. Once it closes, the
        // screen must still be open and the store must hold no photo.
        val progress = ShadowDialog.getShownDialogs().filterIsInstance<android.app.ProgressDialog>().single()
        waitFor { !progress.isShowing }
        settle()
        assertTrue(!activity.isFinishing && store.photos.isEmpty())
    }
}
