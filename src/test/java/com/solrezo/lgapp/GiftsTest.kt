/*
 * Exercises the gift screens and the credit purchase screen against an in-process backend whose
 * store the tests fill and inspect directly. Gifts, catalogue entries and balances are written
 * straight into the store. The screens are opened either directly or with the intent that a tap on
 * a profile link starts, which fromProfile captures. Assertions read list rows, toasts, started
 * intents and the balances held both by the store and by the app's cached account.
 */
package com.solrezo.lgapp

import android.app.Activity
import android.content.Intent
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import com.android.vending.billing.InAppBillingService
import com.solrezo.lgapp.app.view.App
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
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class GiftsTest {
    private val store = Backend.start().store
    private val alice = store.createAccount("alice", "secret1", "alice@mail.example")
    private val bob = store.createAccount("bob", "secret1", "bob@mail.example")

    private fun giveAlice(count: Int) {
        // Ids run from 1 to count and each gift is inserted at index 0, so the highest id ends up
        // first. giveAlice(21) gives one gift more than a 20-row page.
        for (id in 1L..count) {
            store.gifts.add(0, mapOf("id" to id, "giftTo" to alice.id, "fromUserFullname" to "bob", "imgUrl" to ""))
        }
    }

    private fun string(id: Int) = RuntimeEnvironment.getApplication().getString(id)

    /** Opens [id]'s profile and taps [link] there; the intent that the tap starts. */
    private fun fromProfile(id: Long, link: Int): Intent {
        // The link is tapped only once the username text has been filled, so the tap acts on a
        // loaded profile.
        val profile = Robolectric.buildActivity(ProfileActivity::class.java, Intent().putExtra("profileId", id)).setup().get()
        waitFor { profile.findViewById<TextView>(R.id.tvUsername)!!.text.isNotEmpty() }
        profile.findViewById<android.view.View>(link)!!.performClick()
        // The link starts its screen for a result, and the intent is returned so the caller can
        // build that screen with the same extras.
        return shadowOf(profile).nextStartedActivityForResult.intent
    }

    @Test
    fun h1ReceivedGiftsArePagedAndShown() {
        giveAlice(21)
        signInAs("bob", "secret1")
        val activity = Robolectric.buildActivity(GiftsActivity::class.java, fromProfile(alice.id, R.id.tvGifts)).setup().get()
        val list = activity.findViewById<ListView>(R.id.listView)
        waitFor { list.adapter.count == 20 && list.childCount > 0 }
        // Moving to row 19, the last of the first 20, is expected to make the list load the
        // remaining gift.
        list.setSelection(19)
        waitFor { list.adapter.count == 21 }
        assertEquals("bob", list.getChildAt(0).findViewById<TextView>(R.id.giftFrom).text.toString())
        // Bob is viewing alice's gifts, so the remove button is gone; h2 shows the button for the
        // receiver.
        assertEquals(android.view.View.GONE, list.getChildAt(0).findViewById<Button>(R.id.giftRemove).visibility)
    }

    @Test
    fun h2TheReceiverRemovesAGift() {
        giveAlice(1)
        signInAs("alice", "secret1")
        val activity = Robolectric.buildActivity(GiftsActivity::class.java).setup().get()
        val list = activity.findViewById<ListView>(R.id.listView)
        waitFor { list.childCount == 1 }
        list.getChildAt(0).findViewById<Button>(R.id.giftRemove).performClick()
        // The row leaves the adapter at once, before the store changes, which the final waitFor
        // checks.
        assertEquals(0, list.adapter.count)
        assertEquals(string(R.string.label_empty_list), activity.findViewById<TextView>(R.id.message).text.toString())
        waitFor { store.gifts.isEmpty() }
    }

    @Test
    fun h3AGiftFromTheCatalogueIsSentAndRefusedWhenTheBalanceIsShort() {
        store.giftCatalogue.add(mapOf("id" to 1L, "cost" to 30, "imgUrl" to ""))
        // With 40 credits and a gift costing 30, the first send leaves 10. That is less than 30,
        // so the second attempt must be refused.
        bob.set("balance", 40)
        signInAs("bob", "secret1")
        val select = fromProfile(alice.id, R.id.tvSendGift)
        val host = Robolectric.buildActivity(GiftsActivity::class.java, select).setup().get()
        val grid = host.findViewById<RecyclerView>(R.id.recycler_view)
        waitFor { grid.childCount == 1 }
        tap(grid, grid.getChildAt(0))
        val send = shadowOf(host).nextStartedActivityForResult
        val sender = Robolectric.buildActivity(SendGiftActivity::class.java, send.intent).setup().get()
        sender.findViewById<Button>(R.id.sendGiftBtn).performClick()
        waitFor { sender.isFinishing }
        assertEquals(10, bob.number("balance"))
        assertEquals(10, App.get().authorizeResponse.account[0].balance)
        assertEquals(alice.id, store.gifts[0]["giftTo"])
        // Handing the sender's result back to the host is expected to finish the host.
        shadowOf(host).receiveResult(send.intent, Activity.RESULT_OK, shadowOf(sender).resultIntent)
        assertTrue(host.isFinishing)

        val again = Robolectric.buildActivity(GiftsActivity::class.java, select).setup().get()
        val grid2 = again.findViewById<RecyclerView>(R.id.recycler_view)
        waitFor { grid2.childCount == 1 }
        tap(grid2, grid2.getChildAt(0))
        // No send screen is started, and the refusal shows only as the error_credits toast.
        assertNull(shadowOf(again).nextStartedActivityForResult)
        assertEquals(string(R.string.error_credits), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun h4ACreditPurchaseLeftUnpaidByTheStoreAddsNothing() {
        signInAs("alice", "secret1")
        val activity = Robolectric.buildActivity(BalanceActivity::class.java).setup().get()
        val pack = activity.findViewById<LinearLayout>(R.id.packs).getChildAt(0)
        pack.performClick()
        assertEquals(string(R.string.error_purchase), ShadowToast.getTextOfLatestToast())
        // paid, but the store's data carries no signature the app's purchase check accepts
        InAppBillingService.setPaid(true)
        try {
            ShadowToast.reset()
            pack.performClick()
        } finally {
            InAppBillingService.setPaid(false)
        }
        assertEquals(string(R.string.error_purchase), ShadowToast.getTextOfLatestToast())
        // Neither the store balance nor the cached balance grows, and the activity sets no result.
        assertEquals(0, alice.number("balance"))
        assertEquals(0, App.get().authorizeResponse.account[0].balance)
        assertNull(shadowOf(activity).resultIntent)
    }

    /** A tap that lands while the grid is being rebuilt has no gift under it and opens nothing. */
    @Test
    fun h3ATapWhileTheGridChangesOpensNothing() {
        store.giftCatalogue.add(mapOf("id" to 1L, "cost" to 30, "imgUrl" to ""))
        bob.set("balance", 40)
        signInAs("bob", "secret1")
        val host = Robolectric.buildActivity(GiftsActivity::class.java, fromProfile(alice.id, R.id.tvSendGift)).setup().get()
        val grid = host.findViewById<RecyclerView>(R.id.recycler_view)
        waitFor { grid.childCount == 1 }
        // The grid's data is marked as changed just before the tap, so the tap lands while the
        // grid is due to be rebuilt.
        grid.adapter!!.notifyDataSetChanged()
        tap(grid, grid.getChildAt(0))
        assertNull(shadowOf(host).nextStartedActivityForResult)
    }
}
