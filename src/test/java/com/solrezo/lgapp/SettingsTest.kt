/*
 * Exercises each settings screen against a backend that each test instance starts in its field
 * initializers, so every test gets its own store holding Alice. Screens are opened either
 * directly, with the "page" extra choosing which SettingsActivity page to show, or by following
 * the intent another screen started. Most tests change a setting through the UI, wait for the
 * backend to reflect it, then reopen the screen or sign in again to confirm the change stuck. The
 * last two tests cover a reply arriving after the screen is destroyed and a progress dialog
 * surviving recreation.
 */
package com.solrezo.lgapp

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.preference.CheckBoxPreference
import android.preference.PreferenceFragment
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import com.solrezo.lgapp.module.launcher.view.LauncherActivity
import com.solrezo.lgapp.module.main.view.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
class SettingsTest {
    /**
     * JUnit creates a new test class instance for each test method, so this starts a fresh backend
     * for every test; alice exists before any test signs in.
     */
    private val store = Backend.start().store
    private val alice = store.createAccount("alice", "secret1", "alice@mail.example")
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Builds and fully starts a SettingsActivity showing the given page, so callers get a resumed
     * screen ready for clicks.
     */
    private fun page(page: Int) = Robolectric.buildActivity(SettingsActivity::class.java,
            Intent().putExtra("page", page)).setup().get()

    @Test
    fun l1TheSettingsListOpensEachScreen() {
        signInAs("alice", "secret1")
        val hub = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val list = hub.findViewById<ListView>(R.id.listView)
        // Clicks each hub row in turn and pops the intent it started, turning it into the target's
        // short class name plus its "page" extra, 0 when absent; a row opening LocationActivity
        // with no extra gives ".LocationActivity0".
        val opened = (0 until list.adapter.count).map {
            list.performItemClick(null, it, 0)
            val intent = shadowOf(hub).nextStartedActivity
            intent.component!!.shortClassName + intent.getIntExtra("page", 0)
        }
        // shortClassName drops the application package, so only LauncherActivity, which lives in a
        // sub-package, keeps a longer path; the last row leads back to the launch screen.
        assertEquals(listOf(".SettingsActivity1", ".SettingsActivity2", ".LocationActivity0", ".SettingsActivity3",
                ".SettingsActivity4", ".UpgradeActivity0", ".DeactivateActivity0", ".module.launcher.view.LauncherActivity0"), opened)
    }

    /** A9: the hub, opened from the drawer, logs out: the launch screen shows its form and the token is gone. */
    @Test
    fun a9LogOutFromTheHubOpensTheLaunchScreensForm() {
        signInAs("alice", "secret1")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val drawerMenu = main.findViewById<RecyclerView>(R.id.recyclerView)
        // The drawer row at position 6 must be scrolled into view and laid out by the idle before
        // findViewByPosition returns it rather than null.
        drawerMenu.scrollToPosition(6)
        shadowOf(Looper.getMainLooper()).idle()
        tap(drawerMenu, drawerMenu.layoutManager!!.findViewByPosition(6)!!)
        // Builds the hub from the intent the drawer started, so it opens exactly as it would from
        // the drawer.
        val hub = Robolectric.buildActivity(SettingsActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val list = hub.findViewById<ListView>(R.id.listView)
        // The last hub row is the one that, per the first test, starts LauncherActivity.
        list.performItemClick(null, list.adapter.count - 1, 0)
        assertEquals(LauncherActivity::class.java.name, shadowOf(hub).nextStartedActivity.component!!.className)
        // Logging out must clear Alice's token on the backend, which happens asynchronously.
        waitFor { alice.accessToken.isEmpty() }
        val launcher = launchScreen()
        waitFor { launcher.findViewById<View>(R.id.btnSignin).visibility == View.VISIBLE }
        // Drains every remaining started intent; none may open MainActivity, since a cleared
        // session must not skip past the sign-in form.
        assertTrue(generateSequence { shadowOf(launcher).nextStartedActivity }.none { it.component?.className == MainActivity::class.java.name })
    }

    @Test
    fun l2AWrongPasswordIsRefusedAndTheNewOneSignsIn() {
        signInAs("alice", "secret1")
        val activity = page(SettingsActivity.PAGE_PASSWORD)
        activity.findViewById<EditText>(R.id.currentPassword).setText("wrong12")
        activity.findViewById<EditText>(R.id.newPassword).setText("secret2")
        shadowOf(activity).clickMenuItem(R.id.action_set_password)
        waitFor { ShadowToast.getTextOfLatestToast() == app.getString(R.string.error_password) }
        // The refused change keeps the screen open so the field can be corrected.
        assertFalse(activity.isFinishing)

        activity.findViewById<EditText>(R.id.currentPassword).setText("secret1")
        shadowOf(activity).clickMenuItem(R.id.action_set_password)
        waitFor { activity.isFinishing }
        assertEquals(app.getString(R.string.msg_password_changed), ShadowToast.getTextOfLatestToast())
        // signInAs returns whether the sign-in succeeded, so the old password must now fail and
        // the new one succeed.
        assertFalse(signInAs("alice", "secret1"))
        assertTrue(signInAs("alice", "secret2"))
    }

    @Test
    fun l3ANotificationSwitchIsStoredAndShownAgain() {
        signInAs("alice", "secret1")
        // The notifications page hosts a framework PreferenceFragment in R.id.container; its
        // checkboxes are looked up by preference key.
        var fragment = page(SettingsActivity.PAGE_NOTIFICATIONS).fragmentManager.findFragmentById(R.id.container) as PreferenceFragment
        var gifts = fragment.findPreference("allowGiftsGCM") as CheckBoxPreference
        // Gift notifications start checked for a new account.
        assertTrue(gifts.isChecked)
        // Calls the change listener directly with false, the value a tap would pass, so the
        // storing path runs without a click.
        gifts.onPreferenceChangeListener.onPreferenceChange(gifts, false)
        waitFor { alice.number("allowGiftsGCM") == 0 }
        // Both the stored 0 and the unchecked box are waited for, since each follows the
        // asynchronous store.
        waitFor { !gifts.isChecked }

        // A new activity reads the state again from scratch, proving false was kept, while
        // allowLikesGCM, never touched, stays checked.
        fragment = page(SettingsActivity.PAGE_NOTIFICATIONS).fragmentManager.findFragmentById(R.id.container) as PreferenceFragment
        gifts = fragment.findPreference("allowGiftsGCM") as CheckBoxPreference
        assertFalse(gifts.isChecked)
        assertTrue((fragment.findPreference("allowLikesGCM") as CheckBoxPreference).isChecked)
    }

    @Test
    fun l5ASupportTicketIsStoredByTheBackend() {
        signInAs("alice", "secret1")
        val activity = page(SettingsActivity.PAGE_SUPPORT)
        activity.findViewById<EditText>(R.id.email).setText("alice@mail.example")
        activity.findViewById<EditText>(R.id.subject).setText("Hello")
        shadowOf(activity).clickMenuItem(R.id.action_send)
        // No waitFor here: the empty detail field is rejected at once, before any request is made.
        assertEquals(app.getString(R.string.error_field_empty), ShadowToast.getTextOfLatestToast())
        activity.findViewById<EditText>(R.id.detail).setText("A question")
        shadowOf(activity).clickMenuItem(R.id.action_send)
        waitFor { activity.isFinishing }
        // single() also fails if more than one ticket was stored, so the first, rejected send must
        // not have created one.
        assertEquals(mapOf("accountId" to alice.id, "email" to "alice@mail.example", "subject" to "Hello",
                "detail" to "A question"), store.tickets.single())
    }

    @Test
    fun l6LocationSettingsSendTheNewPositionOnReturn() {
        // Starting from 1.000000, 1.000000 makes the later change to the GPS fix observable.
        alice.set("lat", "1.000000").set("lng", "1.000000")
        signInAs("alice", "secret1")
        // Location permission, an enabled GPS provider and a last known fix are all set up before
        // the activity starts, so it has a position to send.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val here = Location(LocationManager.GPS_PROVIDER)
        here.latitude = 40.4
        here.longitude = -3.7
        here.time = 1
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here)

        val activity = Robolectric.buildActivity(LocationActivity::class.java).setup().get()
        activity.findViewById<Button>(R.id.openSettings).performClick()
        val settings = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.action)
        // Even a cancelled return from the system settings must make the screen finish with
        // RESULT_OK and push the last known fix to the backend.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null)
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // Stored values are compared as text: 40.4 and -3.7 come back as "40.4" and "-3.7", not
        // padded to six decimals like the seed.
        waitFor { alice.text("lat") == "40.4" && alice.text("lng") == "-3.7" }
    }

    /** L5: a ticket the server refuses keeps the form open with an error; a reply after the screen is left is dropped. */
    @Test
    fun l5ARefusedTicketShowsAnErrorAndALateReplyIsDropped() {
        signInAs("alice", "secret1")
        val controller = Robolectric.buildActivity(SettingsActivity::class.java, Intent().putExtra("page", SettingsActivity.PAGE_SUPPORT)).setup()
        val activity = controller.get()
        activity.findViewById<EditText>(R.id.email).setText("alice@mail.example")
        activity.findViewById<EditText>(R.id.subject).setText("Hello")
        activity.findViewById<EditText>(R.id.detail).setText("A question")
        val token = alice.accessToken
        // An unknown token makes the backend refuse the request, which the screen must report with
        // the data-loading toast while staying open.
        alice.accessToken = "expired"
        shadowOf(activity).clickMenuItem(R.id.action_send)
        waitFor { ShadowToast.getTextOfLatestToast() == app.getString(R.string.error_data_loading) }
        assertFalse(activity.isFinishing)

        alice.accessToken = token
        shadowOf(activity).clickMenuItem(R.id.action_send)
        // The second send is still in flight when the activity is paused, stopped and destroyed.
        controller.pause().stop().destroy()
        // Waits until the backend has stored the ticket, so a reply is on its way to the destroyed
        // screen.
        waitFor { store.tickets.size == 1 }
        // The sleep and final idle let that late reply be delivered on the main looper; the test
        // passes if handling it throws nothing.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** L3: rotated while a switch is being stored, the screen shows its progress in the new window. */
    @Test
    fun l3ProgressShownAfterARotationBelongsToTheNewScreen() {
        signInAs("alice", "secret1")
        val controller = Robolectric.buildActivity(SettingsActivity::class.java, Intent().putExtra("page", SettingsActivity.PAGE_NOTIFICATIONS)).setup()
        val fragment = controller.get().fragmentManager.findFragmentById(R.id.container) as PreferenceFragment
        val gifts = fragment.findPreference("allowGiftsGCM") as CheckBoxPreference
        // Starts storing the switch, which shows a progress dialog, then recreates the activity as
        // a rotation would.
        gifts.onPreferenceChangeListener.onPreferenceChange(gifts, false)
        controller.recreate()
        // The latest dialog's base context must be the new activity instance, not the destroyed
        // one.
        assertEquals(controller.get(), (ShadowDialog.getLatestDialog().context as ContextWrapper).baseContext)
    }
}
