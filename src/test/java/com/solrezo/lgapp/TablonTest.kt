/*
 * Exercises the board's list, post detail and likers dialog under Robolectric, against an
 * in-memory backend whose store the tests seed directly. The post helper creates posts through
 * board.add and approves them at once. openBoard starts MainActivity, switches to the board page,
 * and waits in turn for the TablonFragment, its category tabs and the first page of rows. Each row
 * is built fresh from the adapter and clicked, and the intent it starts is read back from the
 * shadow activity; detail builds the post screen from that intent. Replies arrive on the main
 * looper, so every step that depends on the server goes through waitFor or later.
 */
package com.solrezo.lgapp

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import backend.Account
import backend.Board
import backend.Store
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.solrezo.lgapp.module.main.view.MainActivity
import com.solrezo.lgapp.module.profile.activity.profile.view.ProfileActivity
import com.solrezo.lgapp.module.tablon.TablonAddNewTablonActivity
import com.solrezo.lgapp.module.tablon.TablonDetailActivity
import com.solrezo.lgapp.module.tablon.TablonFragment
import com.solrezo.lgapp.module.tablon.fragment.TablonListFragment
import com.solrezo.lgapp.module.tablon.model.TablonCategory
import com.solrezo.lgapp.module.tablon.model.TablonUser
import com.varunest.sparkbutton.SparkButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.json.JSONObject
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TablonTest {
    private lateinit var store: Store
    private lateinit var board: Board
    private lateinit var me: Account
    private lateinit var bob: Account

    @Before
    fun signIn() {
        val (backend, alice) = signedIn("alice")
        store = backend.store
        board = store.board
        me = alice
        // bob is a second account, so posts can belong to someone other than the signed-in alice.
        bob = store.createAccount("bob", "secret1", "bob@mail.example")
    }

    private fun <T : View> View.find(id: Int): T = findViewById<T>(id)!!

    private fun <T : View> Activity.find(id: Int): T = findViewById<T>(id)!!

    /**
     * board.add leaves a post unapproved; approving it by id makes it visible to the list, and the
     * approved post is what the helper returns.
     */
    private fun post(author: Account, category: Int, text: String) = board.approve(board.add(author, category, text).id)

    /** 24 likes by other users, so that the likers run past one page of 20. */
    private fun likedByFans(likes: List<Board.Like>) = repeat(24) { board.like(likes, store.createAccount("fan$it", "secret1", "fan$it@mail.example")) }

    /**
     * idleFor advances the main looper's clock as well as running due work, so anything posted
     * with a delay of up to millis runs.
     */
    private fun later(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** The board page of the main screen, once its categories and first page have arrived. */
    private fun openBoard(): FragmentActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.find<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.nav_meet_and_play
        waitFor { main.supportFragmentManager.fragments.any { it is TablonFragment } }
        waitFor { boardFragment(main).tabLayout.tabCount > 0 }
        // Moves the clock 600 ms forward so that work the board posts with a delay runs before the
        // rows are awaited.
        later(600)
        waitFor { list(main).count > 0 }
        return main
    }

    private fun boardFragment(activity: FragmentActivity) =
        activity.supportFragmentManager.fragments.first { it is TablonFragment } as TablonFragment

    /**
     * Reads the list of whichever category tab is current, so the result changes once another tab
     * is selected.
     */
    private fun list(activity: FragmentActivity): ListView = boardFragment(activity).currentTab.view!!.find(R.id.listView)

    /**
     * A null convertView makes the adapter inflate and bind a new row on each call, so two calls
     * for one position give two distinct views.
     */
    private fun row(list: ListView, position: Int): View = list.adapter.getView(position, null, list)

    private fun detail(activity: Activity): FragmentActivity {
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(TablonDetailActivity::class.java.name, opened.component!!.className)
        val detail = Robolectric.buildActivity(TablonDetailActivity::class.java, opened).setup().get()
        // The post itself is the list's only header. It marks the detail as loaded, and every
        // comment count that follows includes it.
        waitFor { detail.find<ListView>(R.id.listView).headerViewsCount == 1 }
        return detail
    }

    private fun dialogList(activity: FragmentActivity): ListView {
        // The dialog fragment is added by a transaction on the main looper, so it can only be
        // found after idling.
        later(10)
        val dialog = activity.supportFragmentManager.findFragmentByTag("tablon_search_dialog_fragment") as DialogFragment
        val list = dialog.dialog!!.findViewById<ListView>(R.id.listView)!!
        waitFor { list.adapter.count > 0 }
        return list
    }

    /**
     * Clicks the positive button of the latest AppCompat alert, the confirmation that a delete
     * asks for.
     */
    private fun confirm() {
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun j1BrowsesPublishedPostsByCategoryPageByPage() {
        // 22 approved posts overflow the first page of 20 by two; the unapproved post must appear
        // nowhere.
        repeat(21) { post(bob, 1, "general $it") }
        post(bob, 2, "juegos")
        board.add(bob, 2, "waiting for approval")
        val activity = openBoard()
        val tabs = boardFragment(activity).tabLayout
        assertEquals(listOf("Todos", "General", "Videojuegos", "Quedadas"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
        val all = list(activity)
        assertEquals(20, all.count)
        assertEquals("juegos", row(all, 0).find<TextView>(R.id.textViewTablonText).text.toString())
        // Selecting row 19, the last of the page, loads the next page: 20 + 2 = 22, with the
        // unapproved post left out.
        all.setSelection(19)
        waitFor { all.count == 22 }

        tabs.getTabAt(2)!!.select()
        waitFor { list(activity).count == 1 }
        assertEquals("Videojuegos", row(list(activity), 0).find<TextView>(R.id.textViewCategoryName).text)

        boardFragment(activity).currentTab.view!!.find<View>(R.id.fabButtonAddTablon).performClick()
        assertEquals(TablonAddNewTablonActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun j2LikesAndUnlikesAPost() {
        val post = post(bob, 1, "hola")
        val row = row(list(openBoard()), 0)
        val like = row.find<SparkButton>(R.id.sparkButtonLike)
        like.performClick()
        waitFor { like.isChecked }
        // The like reply updates the count inside this same row view.
        assertEquals("1", row.find<TextView>(R.id.textViewFovoritesCount).text.toString())
        assertEquals(me, post.likes.single().who)
        like.performClick()
        waitFor { !like.isChecked }
        assertTrue(post.likes.isEmpty())
    }

    @Test
    fun j3ShowsWhoLikedAPostPageByPage() {
        // The post is alice's own; 24 fans like it and bob likes it last, 25 likes in all.
        val post = post(me, 1, "hola")
        likedByFans(post.likes)
        board.like(post.likes, bob)
        val activity = openBoard()
        row(list(activity), 0).find<View>(R.id.imageViewShowLike).performClick()
        val likers = dialogList(activity)
        // The first page holds 20 of the 25 likers, most recent first, so bob leads.
        assertEquals(20, likers.adapter.count)
        assertEquals("bob", row(likers, 0).find<TextView>(R.id.textViewFromUserLogin).text)
        pagesTo(likers, 25)
    }

    @Test
    fun j4DeletesOnlyMyOwnPost() {
        post(bob, 1, "theirs")
        // alice's post is newer, so it is row 0 and bob's is row 1.
        val mine = post(me, 1, "mine")
        val list = list(openBoard())
        // Only the author's own row offers the delete icon.
        assertEquals(View.GONE, row(list, 1).find<View>(R.id.imageViewDelete).visibility)
        row(list, 0).find<View>(R.id.imageViewDelete).performClick()
        confirm()
        waitFor { list.count == 1 }
        assertFalse(board.posts.containsKey(mine.id))
    }

    @Test
    fun j5OpensAPostWithItsCommentsUnlessTheAuthorDisabledThem() {
        val closed = post(bob, 1, "no comments here")
        // allowComments 0 turns comments off. This post was added first, so it ends up as row 1.
        closed.allowComments = 0
        val post = post(bob, 1, "hola")
        board.comment(post, bob, "first")
        board.comment(post, me, "second")
        val activity = openBoard()
        row(list(activity), 1).performClick()
        assertEquals("El usuario ha desactivado los comentarios.", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)

        row(list(activity), 0).performClick()
        val comments = detail(activity).find<ListView>(R.id.listView)
        // 3 rows: the post as header, then bob's and alice's comments, oldest first.
        waitFor { comments.count == 3 }
        assertEquals("hola", comments.adapter.getView(0, null, comments).find<TextView>(R.id.textViewTablonText).text.toString())
        assertEquals("@alice", row(comments, 2).find<TextView>(R.id.textViewUsername).text)
    }

    @Test
    fun j6CommentsWithAMentionAndCountsTheCharactersLeft() {
        val post = post(bob, 1, "hola")
        val activity = openBoard()
        row(list(activity), 0).performClick()
        val detail = detail(activity)
        val edit = detail.find<EditText>(R.id.commentEdit)
        // The title counter reads 391 right after these 9 characters are typed.
        edit.setText("hola @bob")
        assertEquals("391", detail.title)
        detail.find<View>(R.id.sendCommentImg).performClick()
        waitFor { post.comments.size == 1 }
        // The @bob in the text is stored as a mention of bob's account.
        assertEquals(listOf(bob), post.comments[0].mentions)
        // The header plus the new comment makes 2 rows, and the box is emptied after sending.
        waitFor { detail.find<ListView>(R.id.listView).count == 2 }
        assertEquals("", edit.text.toString())
    }

    @Test
    fun j6HidesTheFormWhenOnlyVerifiedUsersMayComment() {
        post(bob, 1, "verified only").allowComments = 2
        val activity = openBoard()
        row(list(activity), 0).performClick()
        assertEquals(View.GONE, detail(activity).find<View>(R.id.linearLayoutAddCommentContainer).visibility)
    }

    /** J7 to J10: on a comment, like it, see who liked it, delete mine and report another's. */
    @Test
    fun j7to10LikesShowsLikersDeletesAndReportsComments() {
        val post = post(bob, 1, "hola")
        val theirs = board.comment(post, bob, "theirs")
        val mine = board.comment(post, me, "mine")
        // Only bob's comment gets the 24 fan likes, so its likers span two pages once alice adds
        // hers.
        likedByFans(theirs.likes)
        val activity = openBoard()
        row(list(activity), 0).performClick()
        val detail = detail(activity)
        val comments = detail.find<ListView>(R.id.listView)
        // Row 0 is the post, row 1 bob's comment and row 2 alice's.
        waitFor { comments.count == 3 }

        val like = row(comments, 1).find<SparkButton>(R.id.sparkButtonLike)
        like.performClick()
        waitFor { like.isChecked }
        assertEquals(me, theirs.likes.last().who)

        row(comments, 1).find<View>(R.id.imageViewShowLike).performClick()
        val likers = dialogList(detail)
        // Likers run most recent first, so alice, who liked last, leads.
        assertEquals("alice", row(likers, 0).find<TextView>(R.id.textViewFromUserLogin).text)
        pagesTo(likers, 25)

        row(comments, 1).find<View>(R.id.imageViewReport).performClick()
        // Reporting needs no confirmation; it records alice's id on bob's comment.
        waitFor { theirs.reportedBy.contains(me.id) }

        assertEquals(View.GONE, row(comments, 2).find<View>(R.id.imageViewReport).visibility)
        row(comments, 2).find<View>(R.id.imageViewDelete).performClick()
        confirm()
        // Deleting goes through the confirmation, after which the header and bob's comment remain.
        waitFor { comments.count == 2 }
        assertFalse(post.comments.contains(mine))
    }

    @Test
    fun j12OpensAPostsImageOrVideoFullScreen() {
        // The photo post is added first, so it is row 1, and it carries distinct preview and
        // original URLs.
        post(bob, 1, "photo").apply { previewImgUrl = "https://app.tablon-host.example/files/p.jpg"; originImgUrl = "https://app.tablon-host.example/files/o.jpg" }
        post(bob, 1, "video").apply { imgUrl = "https://app.tablon-host.example/files/t.jpg"; videoUrl = "https://app.tablon-host.example/files/v.mp4" }
        val activity = openBoard()
        row(list(activity), 1).find<View>(R.id.imageViewTablonImg).performClick()
        // The full-screen viewer receives the original URL, not the preview.
        assertEquals("https://app.tablon-host.example/files/o.jpg", shadowOf(activity).nextStartedActivity.getStringExtra("imgUrl"))
        val video = row(list(activity), 0)
        assertEquals(View.VISIBLE, video.find<View>(R.id.imageViewTablonVideoPlay).visibility)
        video.find<View>(R.id.imageViewTablonImg).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(VideoViewActivity::class.java.name, started.component!!.className)
        assertEquals("https://app.tablon-host.example/files/v.mp4", started.getStringExtra("videoUrl"))
    }

    @Test
    fun j13OpensThePostersProfileAndMentionsACommenter() {
        val post = post(bob, 1, "hola")
        board.comment(post, store.createAccount("carol", "secret1", "carol@mail.example"), "yo")
        // The anonymous post is newest, so it is row 0, and it is also bob's.
        post(bob, 1, "secret").anonym = true
        val activity = openBoard()
        row(list(activity), 0).find<View>(R.id.imageViewUserPhoto).performClick()
        // Tapping the anonymous author's photo opens nothing, while bob's named post in row 1
        // opens his profile.
        assertNull(shadowOf(activity).nextStartedActivity)
        row(list(activity), 1).find<View>(R.id.imageViewUserPhoto).performClick()
        val profile = shadowOf(activity).nextStartedActivity
        assertEquals(ProfileActivity::class.java.name, profile.component!!.className)
        assertEquals(bob.id, profile.getLongExtra("profileId", 0))

        row(list(activity), 1).performClick()
        val detail = detail(activity)
        val comments = detail.find<ListView>(R.id.listView)
        waitFor { comments.count == 2 }
        // Clicking carol's comment row puts a space-padded mention of her into the comment box.
        comments.performItemClick(row(comments, 1), 1, 1)
        assertEquals(" @carol ", detail.find<EditText>(R.id.commentEdit).text.toString())
    }

    /** J1, J5: leaving the board, or a post, before its first reply arrives (the server holds its replies till then). */
    @Test
    fun j1j5LeavingBeforeTheFirstReplyArrives() {
        val post = post(bob, 1, "hola")
        // Both screens are built and destroyed while the store's monitor is held, so no reply
        // reaches them while they are alive.
        synchronized(store) {
            val main = Robolectric.buildActivity(MainActivity::class.java).setup()
            main.get().find<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.nav_meet_and_play
            waitFor { main.get().supportFragmentManager.fragments.any { it is TablonFragment && it.view != null } }
            main.destroy()
            // The detail screen takes the post id as an Int extra named idTablon.
            val open = Intent(RuntimeEnvironment.getApplication(), TablonDetailActivity::class.java).putExtra("idTablon", post.id.toInt())
            Robolectric.buildActivity(TablonDetailActivity::class.java, open).setup().destroy()
        }
        // About a second of real and looper time lets the held replies land after both screens are
        // gone; the test passes if nothing throws.
        repeat(100) { later(10); Thread.sleep(10) }
    }

    /** J1: the category pages belong to the board and go with it when another page opens. */
    @Test
    fun j1TheCategoryPagesGoWithTheBoard() {
        post(bob, 1, "hola")
        val main = openBoard()
        main.find<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.nav_discover
        later(10)
        // Once another page opens, none of the per-category list fragments remain.
        assertTrue(main.supportFragmentManager.fragments.none { it is TablonListFragment })
    }

    /** J1: a text post, whose reply carries no video keys, still shows its author. */
    @Test
    fun j1APostWithoutAVideoShowsItsAuthor() {
        post(bob, 1, "hola")
        assertEquals("@bob", row(list(openBoard()), 0).find<TextView>(R.id.textViewUsername).text.toString())
    }

    /** J5: a recycled row names no one for the anonymous author's comment on their own post. */
    @Test
    fun j5ARecycledRowDoesNotNameTheAnonymousAuthor() {
        // bob posts anonymously, then comments on his own post after alice does.
        val post = post(bob, 1, "secret").apply { anonym = true }
        board.comment(post, me, "first")
        board.comment(post, bob, "mine")
        val activity = openBoard()
        row(list(activity), 0).performClick()
        val comments = detail(activity).find<ListView>(R.id.listView)
        waitFor { comments.count == 3 }
        // Rebinds the row made for alice's comment, which showed @alice, to bob's comment at
        // position 2; the old name must be cleared, not kept.
        val recycled = comments.adapter.getView(2, row(comments, 1), comments)
        assertEquals("", recycled.find<TextView>(R.id.textViewUsername).text.toString())
    }

    /** A category and a liker put in a Bundle come back whole from its parcel. */
    @Test
    fun categoriesAndLikersComeBackFromAParcel() {
        val parcel = Parcel.obtain()
        Bundle().apply {
            putParcelable("category", TablonCategory(JSONObject("""{"id":2,"name":"Videojuegos","urlIcon":""}""")))
            putParcelable("liker", TablonUser(JSONObject("""{"id":7,"username":"bob","lowPhotoUrl":""}""")))
        }.writeToParcel(parcel, 0)
        // Rewinds the parcel so reading starts where writing began.
        parcel.setDataPosition(0)
        // Passing the test's class loader lets the bundle find the Parcelable classes when it
        // reads them back.
        val back = parcel.readBundle(javaClass.classLoader)!!
        assertEquals("Videojuegos", back.getParcelable<TablonCategory>("category")!!.name)
        assertEquals("bob", back.getParcelable<TablonUser>("liker")!!.username)
    }
}
