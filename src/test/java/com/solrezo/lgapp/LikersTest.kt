/*
 * Seeds one of alice's photos with 25 likes. It checks that the likers screen shows them 20 at a
 * time, reaches all 25, and opens the first liker's profile on a tap.
 */
package com.solrezo.lgapp

import android.content.Intent
import android.widget.ListView
import backend.Backend
import backend.PhotoMethods
import com.solrezo.lgapp.module.profile.activity.profile.view.ProfileActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** E4: who liked a photo, page by page. */
@RunWith(RobolectricTestRunner::class)
class LikersTest {
    @Test
    fun e4TheLikersOfAPhotoAreListedPageByPageAndOpenTheirProfiles() {
        val store = Backend.start().store
        val me = store.createAccount("alice", "secret1", "alice@mail.example")
        val bob = store.createAccount("bob", "secret2", "bob@mail.example")
        signInAs("alice", "secret1")
        val post = PhotoMethods.add(store, me, 0, "https://app.example/files/none.jpg", "liked")
        // Bob's like has id 500 and the fans get 499 down to 476, and the test expects bob in row
        // 0.
        store.photoLikes.add(mutableMapOf("id" to 500L, "itemId" to post["id"]!!, "fromUserId" to bob.id))
        for (n in 1..24L) {
            val fan = store.createAccount("fan$n", "secret1", "fan$n@mail.example")
            store.photoLikes.add(mutableMapOf("id" to 500L - n, "itemId" to post["id"]!!, "fromUserId" to fan.id))
        }

        val intent = Intent(RuntimeEnvironment.getApplication(), LikersActivity::class.java).putExtra("itemId", post["id"] as Long)
        val activity = Robolectric.buildActivity(LikersActivity::class.java, intent).setup().get()
        val list = activity.requireViewById<ListView>(R.id.listView)
        waitFor { list.adapter.count == 20 }
        pagesTo(list, 25)
        // A null view at position 0 simulates a tap on the first row without needing a laid-out
        // child.
        list.performItemClick(null, 0, 0)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(ProfileActivity::class.java.name, started.component!!.className)
        assertEquals(bob.id, started.getLongExtra("profileId", 0))
    }
}
