/*
 * Checks the main screen's navigation and its drawer against an in-process backend. The shown page
 * is read as the fragment in R.id.container. After each navigation step the main looper is idled
 * so that pending fragment transactions have run before the check. Other tests seed friends and
 * counters in the store, then read the drawer header, the featured users and the menu, and check
 * the intents that taps start.
 */
package com.solrezo.lgapp

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.solrezo.lgapp.module.communication.fragment.dialogs.view.DialogsFragment
import com.solrezo.lgapp.module.main.view.MainActivity
import com.solrezo.lgapp.module.profile.activity.profile.view.ProfileActivity
import com.solrezo.lgapp.module.tablon.TablonFragment
import com.solrezo.lgapp.module.tinder.TinderHostFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Returns whichever fragment currently occupies the container, or null if none does.
     */
    private fun shown(activity: MainActivity) = activity.supportFragmentManager.findFragmentById(R.id.container)

    /** C1: the bottom navigation and navigateTo open the pages; Back walks them back to the Chats page and its tabs; page 6 is settings. */
    @Test
    fun navigatesBetweenPagesAndBack() {
        signedIn("alice")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(shown(activity) is com.solrezo.lgapp.module.communication.ChatFragment)
        assertEquals("Chats & Mensajes", activity.supportActionBar!!.title)

        activity.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.nav_discover
        // Fragment changes are posted to the main looper, so it must be idled before shown() can
        // see the new page.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(shown(activity) is TinderHostFragment)
        activity.navigateTo(4)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(shown(activity) is TablonFragment)

        // Back returns to the previous page instead of leaving the screen, and the action bar
        // title follows the page.
        activity.onBackPressed()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(shown(activity) is TinderHostFragment)
        assertEquals("¡Flechazos!", activity.supportActionBar!!.title)
        activity.onBackPressed()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val chats = shown(activity) as com.solrezo.lgapp.module.communication.ChatFragment
        assertEquals(chats, activity.currentFragment)
        assertEquals(2, chats.requireView().findViewById<TabLayout>(R.id.tabLayout).tabCount)
        // The chats page's inner tabs fill in later, so the test waits for a dialogs fragment
        // among its children.
        waitFor { chats.childFragmentManager.fragments.any { it is DialogsFragment } }

        // Page 6 does not swap a fragment; it starts the settings activity.
        activity.navigateTo(6)
        assertEquals(SettingsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    /** C2, C3, C4: the drawer header, the featured users and the "more apps" link. */
    @Test
    fun drawerHeaderFeaturedUsersAndMoreApps() {
        val (backend, alice) = signedIn("alice")
        alice.set("fullname", "Alice Liddell").set("notificationsCount", 2)
        val bob = backend.store.createAccount("bob", "secret1", "bob@mail.example")
        // A non-empty access token marks bob as signed in, and the friendship is stored both ways.
        // That makes bob alice's one friend online and the first featured user.
        bob.accessToken = "online"
        backend.store.friends.getOrPut(alice.id) { LinkedHashSet() }.add(bob.id)
        backend.store.friends.getOrPut(bob.id) { LinkedHashSet() }.add(alice.id)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        waitFor { activity.findViewById<TextView>(R.id.tvProfileFullname).text.isNotEmpty() }
        assertEquals("Alice Liddell", activity.findViewById<TextView>(R.id.tvProfileFullname).text.toString())
        assertEquals("@alice", activity.findViewById<TextView>(R.id.tvProfileUsername).text.toString())
        waitFor { activity.findViewById<TextView>(R.id.tvFriendsOnlineCount).text.toString() == "1" }
        waitFor { activity.findViewById<TextView>(R.id.tvNotificationCount).text.toString() == "2" }

        val featured = activity.findViewById<View>(R.id.civFU1)
        // The first featured slot must become visible before it can be tapped.
        waitFor { featured.visibility == View.VISIBLE }
        featured.performClick()
        val profile = shadowOf(activity).nextStartedActivity
        assertEquals(ProfileActivity::class.java.name, profile.component!!.className)
        assertEquals(bob.id, profile.getLongExtra("profileId", 0))

        activity.findViewById<View>(R.id.fabButton).performClick()
        val moreApps = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, moreApps.action)
        // The floating button opens the play_more_apps string as a view intent.
        assertEquals(activity.getString(R.string.play_more_apps), moreApps.dataString)
    }

    /** The drawer menu keeps its seven entries when its view is made again. */
    @Test
    fun drawerMenuKeepsItsEntriesWhenItsViewIsMadeAgain() {
        signedIn("alice")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val menu = activity.menuFragment!!
        // Detaching and reattaching the menu fragment destroys and recreates its view, and the
        // menu must still hold seven items afterwards.
        activity.supportFragmentManager.beginTransaction().detach(menu).commitNow()
        activity.supportFragmentManager.beginTransaction().attach(menu).commitNow()
        assertEquals(7, menu.requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
    }
}
