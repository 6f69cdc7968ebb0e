/*
 * Drives the swipe screen on page 2 of MainActivity, and its matches tab, against an in-memory
 * backend whose swipe store the tests seed and inspect. Each test gives alice and bob a gallery
 * photo marked for the swipe screen. It opens the screen through open, which signs in, destroys
 * any earlier MainActivity and returns the single TinderHostFragment. The swipe and match
 * fragments come from getInstance and are shared, so only one screen may be alive at a time.
 * Dialogs are awaited by title, and match rows need a measure and layout before their views exist.
 */
package com.solrezo.lgapp.module.tinder

import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import org.robolectric.android.controller.ActivityController
import backend.Account
import backend.Backend
import cn.pedant.SweetAlert.SweetAlertDialog
import com.mindorks.placeholderview.SwipePlaceHolderView
import com.solrezo.lgapp.ChatActivity
import com.solrezo.lgapp.GalleryActivity
import com.solrezo.lgapp.R
import com.solrezo.lgapp.module.main.view.MainActivity
import com.solrezo.lgapp.module.profile.activity.profile.view.ProfileActivity
import com.solrezo.lgapp.signInAs
import com.solrezo.lgapp.waitFor
import com.google.android.gms.ads.reward.RewardItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.time.LocalDate

/** K1-K11: the swipe screen (page 2 of MainActivity) and its matches, against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class SwipeScreenTest {
    private lateinit var backend: Backend
    private lateinit var alice: Account
    private lateinit var bob: Account
    /**
     * Every MainActivity controller created by open is kept here, so it can be destroyed before
     * the next screen opens and after the test.
     */
    private val screens = mutableListOf<ActivityController<MainActivity>>()

    @Before
    fun accounts() {
        backend = Backend.start()
        alice = backend.store.createAccount("alice", "secret1", "alice@mail.example").set("day", 1).set("month", 2).set("year", 1990)
        // bob's birth year is counted back 30 years from the current year; k2 expects his card to
        // read "Bob Brown, 30" with the verified mark.
        bob = backend.store.createAccount("bob", "secret2", "bob@mail.example")
            .set("fullname", "Bob Brown").set("city", "Madrid").set("vip", 1)
            .set("day", 15).set("month", 6).set("year", LocalDate.now().year - 30)
        mark(alice)
        mark(bob)
    }

    /** The tab fragments are shared (TinderTabs): each screen is closed before the next opens. */
    @After
    fun close() = screens.forEach { it.destroy() }

    /** A photo of the account's gallery, marked for the swipe screen. */
    private fun mark(account: Account) {
        // The photo is inserted at index 0 with id 100 plus the account id, so each account's
        // marked photo gets its own id.
        backend.store.photos.add(0, mutableMapOf("id" to 100 + account.id, "fromUserId" to account.id, "tinder" to 1,
            "imgUrl" to "https://app.example/files/${account.id}.jpg"))
    }

    private fun open(account: Account): TinderHostFragment {
        signInAs(account.username(), account.password)
        screens.forEach { it.destroy() }
        screens.clear()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().also { screens.add(it) }.get()
        // navigateTo(2) switches to the swipe page; idling lets the fragment transaction commit
        // before the host fragment is looked up.
        main.navigateTo(2)
        shadowOf(Looper.getMainLooper()).idle()
        return main.supportFragmentManager.fragments.filterIsInstance<TinderHostFragment>().single()
    }

    private val swipe get() = TinderSwipeFragment.getInstance()
    private val matches get() = TinderMatchFragment.getInstance()
    private fun sweetDialog(title: String): SweetAlertDialog {
        waitFor { (ShadowDialog.getLatestDialog() as? SweetAlertDialog)?.titleText == title }
        return ShadowDialog.getLatestDialog() as SweetAlertDialog
    }
    private fun cards() = swipe.view!!.requireViewById<SwipePlaceHolderView>(R.id.fragment_tinder_swipe_view)
    private fun rows() = matches.view!!.requireViewById<RecyclerView>(R.id.fragment_tinder_match_rv_data)
    private fun page(screen: TinderHostFragment) = screen.view!!.requireViewById<ViewPager>(R.id.fragment_tinder_viewpager).currentItem
    /**
     * Returns today's swipe count for the account, or 0 when it has not swiped today.
     */
    private fun swipedToday(account: Account) = backend.store.swipe.swipes[account.id]?.get(LocalDate.now()) ?: 0
    private fun nextStarted(fragment: TinderHostFragment): Intent = shadowOf(fragment.requireActivity()).nextStartedActivity

    @Test
    fun k1_withoutAMarkedPhotoTheGalleryOpens() {
        backend.store.photos.clear()
        val screen = open(alice)
        sweetDialog("Acceder a ¡Flechazos!").getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick()
        assertEquals(GalleryActivity::class.java.name, nextStarted(screen).component!!.className)
    }

    @Test
    fun k1_theDailyLimitOffersTheMatchesAndABanLeadsToPageZero() {
        // 40 swipes today already reach the limit, so the dialog shows at once; cancelling it
        // moves the pager to the matches page, 1.
        backend.store.swipe.addToday(alice.id, 40)
        val screen = open(alice)
        sweetDialog("Limite de ¡Flechazos! alcanzado").getButton(SweetAlertDialog.BUTTON_CANCEL).performClick()
        assertEquals(1, page(screen))

        // The ban is added after opening and takes effect when the swipe tab is selected again;
        // confirming the denial removes the host fragment.
        backend.store.swipe.banned.add(alice.id)
        val main = screen.requireActivity()
        screen.view!!.requireViewById<TabLayout>(R.id.fragment_tinder_tab_layout).getTabAt(0)!!.select()
        sweetDialog("Acceso denegado a ¡Flechazos!").getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(main.supportFragmentManager.fragments.none { it is TinderHostFragment })
    }

    @Test
    fun k2_aCardShowsTheUserAndItsAvatarOpensTheProfile() {
        val screen = open(alice)
        // Cards are added only after the backend replies, so the age label is awaited before the
        // card is read.
        waitFor { cards().findViewById<TextView>(R.id.swipable_card_view_tv_age) != null }
        val card = cards()
        assertEquals("Bob Brown, 30", card.requireViewById<TextView>(R.id.swipable_card_view_tv_age).text.toString())
        assertEquals("Madrid", card.requireViewById<TextView>(R.id.swipable_card_view_tv_location).text.toString())
        assertTrue(card.requireViewById<TextView>(R.id.swipable_card_view_tv_distance).text.endsWith("Km"))
        assertEquals(View.VISIBLE, card.requireViewById<View>(R.id.swipable_card_view_iv_verified).visibility)
        card.requireViewById<View>(R.id.imageViewProfilePhoto).performClick()
        val intent = nextStarted(screen)
        assertEquals(ProfileActivity::class.java.name, intent.component!!.className)
        assertEquals(bob.id, intent.getLongExtra("profileId", 0))
    }

    @Test
    fun k3_twoAccountsLikingEachOtherMatchAndTheDialogOpensTheChat() {
        // bob likes alice first, and the store confirms that like before alice's screen opens.
        open(bob)
        waitFor { cards().childCount > 0 }
        swipe.view!!.requireViewById<View>(R.id.fragment_tinder_btn_accept).performClick()
        waitFor { backend.store.swipe.likes[bob.id]?.contains(alice.id) == true }

        val screen = open(alice)
        waitFor { cards().childCount > 0 }
        swipe.view!!.requireViewById<View>(R.id.fragment_tinder_btn_accept).performClick()
        // alice's like completes the pair: the match dialog names bob, and the match is stored
        // under bob with alice as the only key.
        waitFor { TinderMatchDialog.instance?.dialog?.isShowing == true }
        val dialog = TinderMatchDialog.instance!!.dialog!!
        assertTrue(dialog.requireViewById<TextView>(R.id.dialog_tinder_match_lbl_subtitle).text.contains("Bob Brown"))
        assertEquals(setOf(alice.id), backend.store.swipe.matches[bob.id]!!.keys)
        dialog.requireViewById<View>(R.id.dialog_tinder_match_btn_chat).performClick()
        val chat = nextStarted(screen)
        assertEquals(ChatActivity::class.java.name, chat.component!!.className)
        assertEquals(bob.id, chat.getLongExtra("profileId", 0))
    }

    @Test
    fun k4_k5_aSwipeLeftPassesAndEverySwipeIsCounted() {
        open(alice)
        waitFor { cards().childCount > 0 }
        val view = cards()
        // A drag from x 600 to x 0 at a fixed height of 400 is a left swipe, which passes on the
        // card.
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 600f, MotionEvent.ACTION_MOVE to 300f, MotionEvent.ACTION_UP to 0f)) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 400f, 0))
        }
        // The pass counts as one swipe for today but records no like.
        waitFor { swipedToday(alice) == 1 }
        assertTrue(backend.store.swipe.likes[alice.id].isNullOrEmpty())
    }

    @Test
    fun k5_pastTheDailyLimitTheLimitDialogShows() {
        // 39 plus one reject makes 40, which brings up the limit dialog; cancelling it leaves the
        // pager on the matches page.
        backend.store.swipe.addToday(alice.id, 39)
        val screen = open(alice)
        waitFor { cards().childCount > 0 }
        swipe.view!!.requireViewById<View>(R.id.fragment_tinder_btn_reject).performClick()
        sweetDialog("Limite de ¡Flechazos! alcanzado").getButton(SweetAlertDialog.BUTTON_CANCEL).performClick()
        assertEquals(40, swipedToday(alice))
        assertEquals(1, page(screen))
    }

    @Test
    fun k6_aWatchedVideoGrantsTenMoreSwipes() {
        backend.store.swipe.addToday(alice.id, 40)
        val screen = open(alice)
        sweetDialog("Limite de ¡Flechazos! alcanzado")
        // onRewarded is called directly with 10 swipes, as if a rewarded video had finished.
        screen.onRewarded(object : RewardItem {
            override fun getType() = "swipes"
            override fun getAmount() = 10
        })
        sweetDialog("Premio para ¡Flechazos!")
        // The reward takes 10 off today's count: 40 − 10 = 30.
        assertEquals(30, swipedToday(alice))
    }

    private fun matched(vararg others: Account = arrayOf(bob)): TinderHostFragment {
        // Matches are stored per account as a map from the other account's id to 1L; a linked map
        // keeps insertion order.
        backend.store.swipe.matches[alice.id] = others.associateTo(linkedMapOf()) { it.id to 1L }
        val screen = open(alice)
        screen.view!!.requireViewById<TabLayout>(R.id.fragment_tinder_tab_layout).getTabAt(1)!!.select()
        waitFor { rows().adapter?.itemCount == others.size }
        // Off screen the RecyclerView has no size and no children; measuring and laying it out at
        // 1000 by 1000 creates the rows that getChildAt reads.
        rows().measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY))
        rows().layout(0, 0, 1000, 1000)
        return screen
    }

    private fun row(id: Int): View = rows().getChildAt(0).requireViewById<View>(id)

    @Test
    fun k7_theMatchesListShowsEachMatchOnceAndRefreshes() {
        matched(bob, backend.store.createAccount("carol", "secret3", "carol@mail.example"))
        // Extra idling gives any repeated load time to land; the list must still hold exactly one
        // row per match.
        repeat(50) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        assertEquals(2, rows().adapter!!.itemCount)
        // carol, added second, is listed first.
        assertEquals("carol", (row(R.id.item_tinder_match_tv_full_name) as TextView).text.toString())
        assertEquals(View.VISIBLE, row(R.id.item_tinder_match_iv_add).visibility)
        backend.store.swipe.matches[alice.id]!!.clear()
        // After the backend's matches are emptied, a refresh reloads the list; idleFor advances 2
        // seconds for delayed work, and the list must end empty.
        matches.onRefresh()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        waitFor { rows().adapter!!.itemCount == 0 }
    }

    @Test
    fun k8_theAddIconSendsAFriendRequest() {
        matched()
        row(R.id.item_tinder_match_iv_add).performClick()
        // The friend request is stored under bob, the receiver, with alice's id as sender.
        waitFor { backend.store.friendRequests[bob.id]?.contains(alice.id) == true }
    }

    @Test
    fun k9_k11_theChatIconOpensTheChatAndTheRowTheProfile() {
        val screen = matched()
        row(R.id.item_tinder_match_iv_chat).performClick()
        val chat = nextStarted(screen)
        assertEquals(ChatActivity::class.java.name, chat.component!!.className)
        assertEquals(bob.id, chat.getLongExtra("profileId", 0))
        rows().getChildAt(0).performClick()
        val profile = nextStarted(screen)
        assertEquals(ProfileActivity::class.java.name, profile.component!!.className)
        assertEquals(bob.id, profile.getLongExtra("profileId", 0))
    }

    @Test
    fun k10_theDeleteIconDeletesTheMatch() {
        matched()
        row(R.id.item_tinder_match_iv_delete).performClick()
        waitFor { backend.store.swipe.matches[alice.id]!!.isEmpty() }
        assertEquals(0, rows().adapter!!.itemCount)
    }

    @Test
    fun k10_twoMatchesDeletedOneAfterTheOtherBothGo() {
        matched(bob, backend.store.createAccount("carol", "secret3", "carol@mail.example"))
        // Both delete icons are pressed with no wait in between, and both matches must still leave
        // the store and the list.
        for (i in 0..1) rows().getChildAt(i).requireViewById<View>(R.id.item_tinder_match_iv_delete).performClick()
        waitFor { backend.store.swipe.matches[alice.id]!!.isEmpty() }
        assertEquals(0, rows().adapter!!.itemCount)
    }
}
