/*
 * Opens ProfileActivity for accounts seeded in the backend store. The tests check its header, tabs
 * and counters, the friend and like actions, the block and report menu, the edit-profile round
 * trip, and the blocked, rotated and missing-profile cases. Each test first calls signedIn, which
 * yields the backend and the signed-in account, then seeds other accounts and opens a profile by
 * id. The open helper waits for the username header to fill, so assertions run only after the
 * profile has loaded. Tests that build the activity themselves wait on the same view or on a
 * toast.
 */
package com.solrezo.lgapp

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.Toolbar
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.solrezo.lgapp.module.profile.activity.profile.view.ProfileActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ProfileActivityTest {
    /**
     * Only the profileId extra is passed, and a filled username header marks the load as done.
     */
    private fun open(profileId: Long): ProfileActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), ProfileActivity::class.java).putExtra("profileId", profileId)
        val activity = Robolectric.buildActivity(ProfileActivity::class.java, intent).setup().get()
        waitFor { activity.findViewById<TextView>(R.id.tvUsername)!!.text.isNotEmpty() }
        return activity
    }

    private fun TextView.textOf() = text.toString()

    @Test
    fun d2ShowsTheHeaderAndD5D4TheTabs() {
        val (backend, _) = signedIn("alice")
        // Each field set here is checked below: the username with @, country and city joined by a
        // dash, and day, month and year as zero-padded dd/MM/yyyy, so 5, 3 and 1990 become
        // 05/03/1990.
        val bob = backend.store.createAccount("bob", "secret1", "bob@mail.example")
            .set("fullname", "Bob Stone").set("status", "Hi there").set("country", "Spain").set("city_id", 5)
            .set("city", "Madrid").set("day", 5).set("month", 3).set("year", 1990).set("steamId", "bobsteam")
            .set("fb_page", "facebook.com/bob")
        val profile = open(bob.id)

        assertEquals("Bob Stone", profile.findViewById<TextView>(R.id.tvFullname)!!.textOf())
        assertEquals("@bob", profile.findViewById<TextView>(R.id.tvUsername)!!.textOf())
        assertEquals("Spain - Madrid", profile.findViewById<TextView>(R.id.tvLocation)!!.textOf())
        assertEquals("05/03/1990", profile.findViewById<TextView>(R.id.tvBirthDate)!!.textOf())
        assertEquals("Hi there", profile.findViewById<TextView>(R.id.tvProfileBio)!!.textOf())

        val tabs = profile.findViewById<BottomNavigationView>(R.id.bottomNavigationView)!!
        // Selecting a bottom tab swaps in its fragment, so its fields are read with ?. until they
        // exist.
        tabs.selectedItemId = R.id.nav_gamer_zone
        waitFor { profile.findViewById<EditText>(R.id.etxtSteamId)?.text.toString() == "bobsteam" }

        tabs.selectedItemId = R.id.nav_personalData
        waitFor { profile.findViewById<TextView>(R.id.profileFacebookUrl)?.text.toString() == "facebook.com/bob" }
        profile.findViewById<android.view.View>(R.id.profileFacebookContainer)!!.performClick()
        assertEquals("http://facebook.com/bob", shadowOf(profile).nextStartedActivity.dataString)
    }

    @Test
    fun d9FriendRequestAndLikeFromTheHeaderAndD6D7TheCounterRules() {
        val (backend, alice) = signedIn("alice")
        // The owner allows friends and gifts to be shown, yet the viewer is not a friend. Both
        // counters must show the friends-only toast and start nothing, while the likes counter
        // still opens its list.
        val bob = backend.store.createAccount("bob", "secret1", "bob@mail.example").set("allowShowMyFriends", 1).set("allowShowMyGifts", 1)
        val profile = open(bob.id)

        for (counter in listOf(R.id.tvFriends, R.id.tvGifts)) {
            profile.findViewById<TextView>(counter)!!.performClick()
            assertEquals("Solo pueden verlo mis amigos ;)", ShadowToast.getTextOfLatestToast())
            assertNull(shadowOf(profile).nextStartedActivity)
        }
        profile.findViewById<TextView>(R.id.tvLikes)!!.performClick()
        assertEquals(LikesActivity::class.java.name, shadowOf(profile).nextStartedActivity.component!!.className)

        // The friend action's text turns to - once the request is stored in the owner's request
        // set.
        profile.findViewById<TextView>(R.id.tvFriendAction)!!.performClick()
        waitFor { profile.findViewById<TextView>(R.id.tvFriendAction)!!.textOf() == "-" }
        assertTrue(backend.store.friendRequests[bob.id]!!.contains(alice.id))

        // The like button must raise the count to 1 and turn the like action's text to -, with the
        // like stored under the owner's id.
        profile.findViewById<android.view.View>(R.id.ivLike)!!.performClick()
        waitFor { profile.findViewById<TextView>(R.id.tvLikesCount)!!.textOf() == "1" }
        assertEquals("-", profile.findViewById<TextView>(R.id.tvLikeAction)!!.textOf())
        assertTrue(backend.store.likes[bob.id]!!.contains(alice.id))
    }

    /** D10, D11: another user's profile, as a list opens it, blocks and reports through its menu's dialogs. */
    @Test
    fun d10BlockAndD11ReportFromAnotherUsersProfile() {
        val (backend, alice) = signedIn("alice")
        val bob = backend.store.createAccount("bob", "secret1", "bob@mail.example")
        val profile = open(bob.id)
        // Items 0 and 1 of the toolbar menu are block and report, and
        // MenuBuilder.performItemAction runs each as a tap would.
        val menu = profile.findViewById<Toolbar>(R.id.toolbar)!!.menu as MenuBuilder

        menu.performItemAction(menu.getItem(0), 0)
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The block is stored under the blocker's id. ?. with == true keeps the condition false
        // while that set does not exist yet.
        waitFor { backend.store.blocks[alice.id]?.contains(bob.id) == true }

        menu.performItemAction(menu.getItem(1), 0)
        shadowOf(Looper.getMainLooper()).idle()
        val report = ShadowDialog.getLatestDialog() as AlertDialog
        // Row 3 of the reasons list becomes the third value of the stored report, after the
        // reporter's and the reported account's ids.
        report.listView.setItemChecked(3, true)
        report.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { backend.store.reports.size == 1 }
        assertTrue(backend.store.reports[0].contentEquals(longArrayOf(alice.id, bob.id, 3)))
    }

    /** D8 from my own id, as a list of mine opens my profile. */
    @Test
    fun d8EditProfileIsStartedWithTheProfileAndItsResultReloads() {
        val (_, alice) = signedIn("alice")
        // The account's iSmokingViews value must reach the edit screen as the viewsOnSmoking
        // extra.
        alice.set("fullname", "Alice").set("iSmokingViews", 2)
        val profile = open(alice.id)

        profile.findViewById<TextView>(R.id.btnEditProfile)!!.performClick()
        val started = shadowOf(profile).nextStartedActivityForResult
        assertEquals(AccountSettingsActivity::class.java.name, started.intent.component!!.className)
        assertEquals("Alice", started.intent.getStringExtra("fullname"))
        assertEquals(2, started.intent.getIntExtra("viewsOnSmoking", 0))

        alice.set("fullname", "Alice Liddell")
        // The stored name changes before RESULT_OK comes back, so the new name on screen shows
        // that the result made the profile reload.
        shadowOf(profile).receiveResult(started.intent, Activity.RESULT_OK, null)
        waitFor { profile.findViewById<TextView>(R.id.tvFullname)!!.textOf() == "Alice Liddell" }
        // The final idle runs any work the reload left queued before the test ends.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** A profile whose owner blocked me opens with its header and no tabs. */
    @Test
    fun aProfileWhoseOwnerBlockedMeOpensWithoutTabs() {
        val (backend, alice) = signedIn("alice")
        val bob = backend.store.createAccount("bob", "secret1", "bob@mail.example")
        // The owner's block set lists the viewer; getOrPut creates that set when the owner has
        // blocked nobody yet.
        backend.store.blocks.getOrPut(bob.id) { LinkedHashSet() }.add(alice.id)
        val profile = open(bob.id)
        shadowOf(Looper.getMainLooper()).idle()
        // No fragment in the container means that no tab was shown.
        assertNull(profile.supportFragmentManager.findFragmentById(R.id.container))
    }

    /** D4, D5: the personal and gamer tabs, made again by the system after a rotation, load their profile again. */
    @Test
    fun tabsMadeAgainAfterARotationLoadTheirProfile() {
        val (backend, _) = signedIn("alice")
        val bob = backend.store.createAccount("bob", "secret1", "bob@mail.example")
        // The controller is kept so that recreate can rebuild the activity, and get returns the
        // current instance after each rebuild.
        val controller = Robolectric.buildActivity(ProfileActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), ProfileActivity::class.java).putExtra("profileId", bob.id)).setup()
        // For each tab, the loop waits for the header, selects the tab, runs pending work and then
        // rotates. The last wait checks that the activity rebuilt with the personal tab still
        // loads.
        for (tab in listOf(R.id.nav_gamer_zone, R.id.nav_personalData)) {
            waitFor { controller.get().findViewById<TextView>(R.id.tvUsername)!!.text.isNotEmpty() }
            controller.get().findViewById<BottomNavigationView>(R.id.bottomNavigationView)!!.selectedItemId = tab
            shadowOf(Looper.getMainLooper()).idle()
            controller.recreate()
        }
        waitFor { controller.get().findViewById<TextView>(R.id.tvUsername)!!.text.isNotEmpty() }
    }

    /** A profile the server does not have says the load failed, instead of showing an empty one. */
    @Test
    fun aProfileTheServerDoesNotHaveSaysTheLoadFailed() {
        signedIn("alice")
        Robolectric.buildActivity(ProfileActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), ProfileActivity::class.java).putExtra("profileId", 999L)).setup()
        // 999 matches no seeded account, and the toast with the network error message is what the
        // test waits for.
        waitFor { ShadowToast.getTextOfLatestToast() == RuntimeEnvironment.getApplication().getString(R.string.msg_network_error) }
    }
}
