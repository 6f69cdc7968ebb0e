/*
 * Checks the upgrade screen against an in-memory backend. It covers buying upgrades with the
 * account's credits, the refusal when credits run short, and the credits label after returning
 * from the balance screen. Balances are set on the backend account before signInAs. Outcomes are
 * read from that account's numbers and from the app's cached session account.
 */
package com.solrezo.lgapp

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import backend.Backend
import com.solrezo.lgapp.app.view.App
import com.solrezo.lgapp.module.profile.activity.profile.view.ProfileActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UpgradesTest {
    /**
     * JUnit makes a new instance for every test, so each test gets a fresh backend and its own
     * alice.
     */
    private val store = Backend.start().store
    private val alice = store.createAccount("alice", "secret1", "alice@mail.example")
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun i1ToI4AnUpgradeIsBoughtWithEnoughCreditsAndRefusedWithoutAndAGhostVisitsUnseen() {
        // The balance is set before signing in, so the session starts with these 250 credits.
        alice.set("balance", 250)
        signInAs("alice", "secret1")
        val activity = Robolectric.buildActivity(UpgradeActivity::class.java).setup().get()
        val credits = activity.findViewById<TextView>(R.id.labelCredits)
        assertEquals(app.getString(R.string.label_credits) + " (250)", credits.text.toString())

        activity.findViewById<Button>(R.id.ghostModeBtn).performClick()
        waitFor { activity.findViewById<TextView>(R.id.labelGhostModeStatus).visibility == View.VISIBLE }
        activity.findViewById<Button>(R.id.verifiedBadgeBtn).performClick()
        waitFor { activity.findViewById<TextView>(R.id.labelVerifiedBadgeStatus).visibility == View.VISIBLE }
        // The two purchases together use up all 250 credits.
        assertEquals(app.getString(R.string.label_credits) + " (0)", credits.text.toString())
        assertEquals(listOf(0, 1, 1), listOf(alice.number("balance"), alice.number("ghost"), alice.number("verify")))
        val bob = store.createAccount("bob", "secret1", "bob@mail.example")
        val visit = Intent(app, ProfileActivity::class.java).putExtra("profileId", bob.id)
        val profile = Robolectric.buildActivity(ProfileActivity::class.java, visit).setup().get()
        waitFor { profile.findViewById<TextView>(R.id.tvUsername).text.isNotEmpty() }
        // alice visits bob's profile as a ghost, so his guest count stays 0.
        assertEquals(0, bob.number("guestsCount"))

        activity.findViewById<Button>(R.id.disableAdsBtn).performClick()
        // With no credits left, the no-ads purchase is refused with a toast, its button stays
        // visible and admob keeps its value of 1.
        assertEquals(app.getString(R.string.error_credits), ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, activity.findViewById<Button>(R.id.disableAdsBtn).visibility)
        assertEquals(1, alice.number("admob"))
    }

    @Test
    fun i3NoAdsIsBoughtWithItsCredits() {
        alice.set("balance", 200)
        signInAs("alice", "secret1")
        val activity = Robolectric.buildActivity(UpgradeActivity::class.java).setup().get()
        activity.findViewById<Button>(R.id.disableAdsBtn).performClick()
        // Waits until the app's own copy of the account shows admob 0, then checks the backend's
        // numbers as well.
        waitFor { App.get().authorizeResponse.account[0].admob == 0 }
        assertEquals(listOf(0, 0), listOf(alice.number("balance"), alice.number("admob")))
        assertEquals(app.getString(R.string.msg_success_disable_ads), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun i4GetCreditsOpensTheBalanceAndShowsItOnReturn() {
        signInAs("alice", "secret1")
        val activity = Robolectric.buildActivity(UpgradeActivity::class.java).setup().get()
        activity.findViewById<Button>(R.id.getCreditsBtn).performClick()
        val balance = shadowOf(activity).nextStartedActivityForResult
        assertEquals(BalanceActivity::class.java.name, balance.intent.component!!.className)
        // On return, the label is refreshed from the app's cached account, so setting that copy to
        // 100 is all the test needs.
        com.solrezo.lgapp.app.view.App.get().authorizeResponse.account[0].balance = 100
        shadowOf(activity).receiveResult(balance.intent, Activity.RESULT_OK, Intent())
        assertEquals(app.getString(R.string.label_credits) + " (100)",
                activity.findViewById<TextView>(R.id.labelCredits).text.toString())
    }
}
