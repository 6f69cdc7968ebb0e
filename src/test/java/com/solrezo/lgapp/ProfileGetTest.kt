/*
 * Checks that fetching another account's profile reports how that account relates to the signed-in
 * viewer. Bob is created directly in the store with a birth date, a mutual friendship with Alice,
 * a like from Alice and a block entry that lists Alice. getProfile is then called through
 * NetworkApiImpl, and the test waits for its asynchronous reply before comparing fields.
 */
package com.solrezo.lgapp

import com.android.volley.VolleyError
import com.solrezo.lgapp.network.NetworkApiImpl
import com.solrezo.lgapp.network.gson.ResponseListener
import com.solrezo.lgapp.network.module.profile.model.ProfileResponse
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProfileGetTest {
    @Test
    fun profileGetGivesTheViewersFriendshipLikeAndBlockStateAndA0BasedMonth() {
        val (backend, alice) = signedIn("alice")
        val store = backend.store
        val bob = store.createAccount("bob", "secret1", "bob@mail.example").set("day", 5).set("month", 3).set("year", 1990)
        // Each one-element set gives the matching count of 1 checked below.
        store.friends[alice.id] = mutableSetOf(bob.id)
        store.friends[bob.id] = mutableSetOf(alice.id)
        store.likes[bob.id] = mutableSetOf(alice.id)
        store.blocks[bob.id] = mutableSetOf(alice.id)

        var profile: ProfileResponse? = null
        NetworkApiImpl().getProfile(bob.id, object : ResponseListener<ProfileResponse> {
            override fun onSuccess(response: ProfileResponse) { profile = response }
            // Rethrows any error reply rather than leaving profile null.
            override fun onError(error: VolleyError) = throw error
        })
        waitFor { profile != null }
        assertEquals("bob", profile!!.username)
        assertEquals(true, profile!!.isFriend)
        assertEquals(1, profile!!.friendsCount)
        assertEquals(true, profile!!.isMyLike)
        assertEquals(1, profile!!.likesCount)
        assertEquals(true, profile!!.isInBlackList)
        // Day 5, month 3 and year 1990 stored on Bob come back as "05/03/1990", with day and month
        // padded to two digits.
        assertEquals("05/03/1990", profile!!.formattedBirthDate)
    }
}
