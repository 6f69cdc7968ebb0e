/*
 * Checks the friends and fans lists against an in-process backend that is seeded directly through
 * its store maps. Each test signs a user in, fills friends, friend requests or likes for that
 * account, opens the list activity and compares its rows with the seeded data. One test also
 * checks that opening the friends list resets the new-friends counter both on the server account
 * and in the app's cached sign-in response.
 */
package com.solrezo.lgapp

import android.content.Intent
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solrezo.lgapp.app.view.App
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FriendsAndFansTest {
    @Test
    fun d6FriendsListsOnlyAcceptedFriendsAndClearsTheNewFriendsCount() {
        val (backend, alice) = signedIn("alice")
        val bob = backend.store.createAccount("bob", "secret1", "bob@mail.example")
        val carol = backend.store.createAccount("carol", "secret1", "carol@mail.example")
        // The friendship is stored in both directions. Carol only has a pending request, so she
        // must not appear among the friends.
        backend.store.friends[alice.id] = mutableSetOf(bob.id)
        backend.store.friends[bob.id] = mutableSetOf(alice.id)
        backend.store.friendRequests[alice.id] = mutableSetOf(carol.id)
        alice.set("newFriendsCount", 1)
        // The counter is set both in the store and in the app's cached account, so that both
        // resets can be checked.
        App.get().authorizeResponse.account[0].newFriendsCount = 1

        val intent = Intent(RuntimeEnvironment.getApplication(), FriendsActivity::class.java)
        val activity = Robolectric.buildActivity(FriendsActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)!!
        // Both the adapter count and the laid-out child count must be 1 before row 0 can be read.
        waitFor { list.adapter!!.itemCount == 1 && list.childCount == 1 }
        assertEquals("@bob", list.getChildAt(0).findViewById<TextView>(R.id.profileUsername)!!.text.toString())
        assertEquals(0, alice.number("newFriendsCount"))
        assertEquals(0, App.get().authorizeResponse.account[0].newFriendsCount)
    }

    @Test
    fun d7FansListsWhoLikedTheProfile() {
        val (backend, alice) = signedIn("alice")
        val bob = backend.store.createAccount("bob", "secret1", "bob@mail.example")
        backend.store.likes[alice.id] = mutableSetOf(bob.id)

        val intent = Intent(RuntimeEnvironment.getApplication(), LikesActivity::class.java)
        val activity = Robolectric.buildActivity(LikesActivity::class.java, intent).setup().get()
        val list = activity.findViewById<ListView>(R.id.listView)!!
        waitFor { list.adapter.count == 1 }
        assertEquals("@bob", (list.adapter.getView(0, null, list).findViewById<TextView>(R.id.fanUsername)!!).text.toString())
    }

    /** D7: after a rotation the fans list still pages on past its first 20. */
    @Test
    fun d7FansPageOnAfterRotation() {
        val (backend, alice) = signedIn("alice")
        // Twenty-five fans fill a first page of 20 and leave 5 for a second page.
        backend.store.likes[alice.id] = (1..25).mapTo(mutableSetOf()) { backend.store.createAccount("f$it", "secret1", "f$it@mail.example").id }
        val controller = Robolectric.buildActivity(LikesActivity::class.java).setup()
        waitFor { controller.get().findViewById<ListView>(R.id.listView)!!.adapter.count == 20 }
        // recreate() rebuilds the activity as a rotation would, and pagesTo must then reach all 25
        // rows from the new list.
        controller.recreate()
        pagesTo(controller.get().findViewById(R.id.listView)!!, 25)
    }
}
