/*
 * Covers the guests, friends-online, notifications and blacklist lists against an in-process
 * backend whose store maps each test fills directly. Alice, bob and carol are created for each
 * test instance. Each test signs one of them in, opens the list screen, waits for its rows, then
 * checks both the rows shown and the store state the screen's actions leave behind. rows() turns
 * the grid's laid-out children into a map keyed by full name, so callers wait on childCount first.
 * openBlacklist reaches the blacklist through SettingsActivity's page extra.
 */
package com.solrezo.lgapp

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import com.solrezo.lgapp.app.view.App
import com.solrezo.lgapp.module.profile.activity.profile.view.ProfileActivity
import com.solrezo.lgapp.module.usersonline.UsersOnlineActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** Jobs F1, F2, F5 and F8: the people lists of the signed-in user. */
@RunWith(RobolectricTestRunner::class)
class PeopleListsTest {
    private val store = Backend.start().store
    private val alice = store.createAccount("alice", "secret1", "alice@mail.example")
    private val bob = store.createAccount("bob", "secret1", "bob@mail.example")
    private val carol = store.createAccount("carol", "secret1", "carol@mail.example")

    /** Name -> the view with [id] in each row of the grid. */
    private fun rows(list: RecyclerView, id: Int) = (0 until list.childCount).map { list.getChildAt(it) }
        .associate { it.findViewById<TextView>(R.id.profileFullname)!!.text.toString() to it.findViewById<View>(id)!! }

    @Test
    fun f1GuestsMarksVisitorsSinceMyLastLookAndClearsTheCount() {
        // Bob's visit at 900 comes before alice's last look at 1000, so only a later visitor
        // should count as new.
        alice.set("last_guests_view", 1000L)
        store.guests[alice.id] = linkedMapOf(bob.id to 900L)
        signInAs("carol", "secret1")
        // Carol opening alice's profile records her as a guest and raises guestsCount in the store
        // to 1.
        Robolectric.buildActivity(ProfileActivity::class.java, Intent().putExtra("profileId", alice.id)).setup()
        waitFor { alice.number("guestsCount") == 1 }
        signInAs("alice", "secret1")
        val list = Robolectric.buildActivity(GuestsActivity::class.java).setup().get().findViewById<RecyclerView>(R.id.recycler_view)!!
        waitFor { list.childCount == 2 }
        // Carol, who visited after alice's last look, shows the new marker; bob, who visited
        // before it, does not.
        assertEquals(mapOf("carol" to View.VISIBLE, "bob" to View.GONE), rows(list, R.id.imageViewNew).mapValues { it.value.visibility })
        assertEquals(0, alice.number("guestsCount"))
        assertEquals(0, App.get().authorizeResponse.account[0].guestsCount)
    }

    @Test
    fun guestsNextPageIsAddedToTheFirst() {
        // Twenty-five guests with visit times 1001 to 1025 make a first page of 20 and a second
        // page of 5.
        store.guests[alice.id] = (1..25).associateTo(LinkedHashMap()) { store.createAccount("g$it", "secret1", "g$it@mail.example").id to 1000L + it }
        signInAs("alice", "secret1")
        val list = Robolectric.buildActivity(GuestsActivity::class.java).setup().get().findViewById<RecyclerView>(R.id.recycler_view)!!
        waitFor { list.adapter!!.itemCount == 20 }
        // Scrolling far past the end brings the list to its last row, so the next page can load.
        list.scrollBy(0, 100000)
        waitFor { list.adapter!!.itemCount != 20 }
        // After the count first changes, the sleep and the idle let any further replies land, so
        // the final count of 25 is checked against a settled list.
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(25, list.adapter!!.itemCount)
    }

    @Test
    fun f2FriendsOnlineShowsOnlyFriendsWhoAreSignedIn() {
        val dave = store.createAccount("dave", "secret1", "dave@mail.example")
        store.friends[alice.id] = mutableSetOf(bob.id, carol.id)
        // Dave is signed in but is not alice's friend, so bob is the only row expected.
        bob.accessToken = "bob-session"
        dave.accessToken = "dave-session"
        signInAs("alice", "secret1")
        val activity = Robolectric.buildActivity(UsersOnlineActivity::class.java).setup().get()
        waitFor { activity.findViewById<RecyclerView>(R.id.recycler_view)?.childCount == 1 }
        assertEquals(setOf("bob"), rows(activity.findViewById<RecyclerView>(R.id.recycler_view)!!, R.id.profileFullname).keys)
    }

    @Test
    fun f5NotificationsAcceptOneFriendRequestAndRejectAnother() {
        store.friendRequests[alice.id] = linkedSetOf(bob.id, carol.id)
        signInAs("alice", "secret1")
        val list = Robolectric.buildActivity(NotificationsActivity::class.java).setup().get().findViewById<ListView>(R.id.listView)!!
        waitFor { list.adapter.count == 2 }
        // The first round picks dialog item 0 and leaves one request; the second picks item 1 and
        // leaves none. Together the rounds must end with carol as a friend both ways and no
        // requests left.
        for ((left, choice) in listOf(1 to 0, 0 to 1)) {
            shadowOf(list).performItemClick(0)
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice)
            waitFor { list.adapter.count == left }
        }
        assertEquals(setOf(carol.id), store.friends[alice.id])
        assertEquals(setOf(alice.id), store.friends[carol.id])
        assertEquals(emptySet<Long>(), store.friendRequests[alice.id])
    }

    /** Signs alice in and opens her blacklist; returns the screen and its list once it shows [rows]. */
    private fun openBlacklist(rows: Int): Pair<SettingsActivity, ListView> {
        signInAs("alice", "secret1")
        val activity = Robolectric.buildActivity(SettingsActivity::class.java, Intent().putExtra("page", SettingsActivity.PAGE_BLACKLIST)).setup().get()
        var found: ListView? = null
        waitFor {
            // The fragment and its list exist only after the settings page is built, so both are
            // looked up again on every check.
            found = activity.supportFragmentManager.fragments.filterIsInstance<BlackListFragment>().firstOrNull()?.view?.findViewById(R.id.listView)
            found?.adapter?.count == rows
        }
        return activity to found!!
    }

    @Test
    fun f8BlacklistUnblocksAUserAndOpensAProfile() {
        store.blocks[alice.id] = linkedSetOf(bob.id, carol.id)
        val (activity, list) = openBlacklist(2)
        // getView builds a fresh row for position 0 instead of reading a laid-out child. The
        // remaining block on bob shows that this row was carol.
        list.adapter.getView(0, null, list).findViewById<Button>(R.id.blockedAction)!!.performClick()
        waitFor { list.adapter.count == 1 }
        assertEquals(setOf(bob.id), store.blocks[alice.id])
        list.adapter.getView(0, null, list).findViewById<View>(R.id.blockedUserFullname)!!.performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(ProfileActivity::class.java.name, opened.component!!.className)
        assertEquals(bob.id, opened.getLongExtra("profileId", 0))
    }

    @Test
    fun blacklistTwoQuickUnblocksDropTheirOwnRows() {
        val dave = store.createAccount("dave", "secret1", "dave@mail.example")
        store.blocks[alice.id] = linkedSetOf(bob.id, carol.id, dave.id)
        val (_, list) = openBlacklist(3)
        // Both taps go out before any reply is handed to the screen, the first reply first.
        for ((row, left) in listOf(0 to 2, 1 to 1)) {
            list.adapter.getView(row, null, list).findViewById<Button>(R.id.blockedAction)!!.performClick()
            // Polls up to 500 times, 10 ms apart, for the store to drop one block before the next
            // tap, then pauses 200 ms.
            for (i in 1..500) if (store.blocks[alice.id]!!.size != left) Thread.sleep(10)
            Thread.sleep(200)
        }
        waitFor { list.adapter.count == 1 }
        // Each reply must remove its own user's row, so after rows 0 and 1 are unblocked in turn,
        // only bob remains.
        assertEquals(listOf("bob"), (0 until list.adapter.count).map { list.adapter.getView(it, null, list).findViewById<TextView>(R.id.blockedUserFullname)!!.text.toString() })
    }

    @Test
    fun blacklistAnUnblockTheServerRefusesKeepsTheRow() {
        store.blocks[alice.id] = linkedSetOf(bob.id)
        val (_, list) = openBlacklist(1)
        // Replacing alice's token ends her session in the store, so the unblock request is refused
        // and the row must stay.
        alice.accessToken = "ended-session"
        list.adapter.getView(0, null, list).findViewById<Button>(R.id.blockedAction)!!.performClick()
        Thread.sleep(1000)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, list.adapter.count)
    }

    @Test
    fun guestsRowReboundToAGuestWithoutPhotoKeepsTheDefaultPhoto() {
        // A 50 by 30 PNG is stored for bob, so his row has a real photo to load.
        val png = java.io.ByteArrayOutputStream().also { javax.imageio.ImageIO.write(java.awt.image.BufferedImage(50, 30, 1), "png", it) }
        store.files["b.png"] = png.toByteArray()
        bob.set("lowPhotoUrl", "https://app.example/files/b.png")
        store.guests[alice.id] = linkedMapOf(carol.id to 900L, bob.id to 1000L)
        signInAs("alice", "secret1")
        val list = Robolectric.buildActivity(GuestsActivity::class.java).setup().get().findViewById<RecyclerView>(R.id.recycler_view)!!
        waitFor { list.childCount == 2 }
        // bob's row, its photo still loading, now shows carol, who has none
        val row = rows(list, R.id.profileImg).getValue("bob") as ImageView
        (list.adapter as com.solrezo.lgapp.adapter.GuestAdapter).onBindViewHolder(list.findContainingViewHolder(row)!!, 1)
        // Idling the looper about a hundred times over a second lets bob's pending photo arrive
        // after the row was rebound; the default photo must still be shown.
        for (i in 1..100) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle() }
        assertEquals(R.drawable.profile_default_photo, shadowOf(row.drawable).createdFromResId)
    }
}

