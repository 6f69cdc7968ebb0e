/*
 * Drives the main screen's people page under Robolectric against an in-process backend store. It
 * checks the nearby list filtered by distance, the search tab's dialog filters, the grid layout
 * choice, the permission and location-settings paths, and taps on rows while the data changes.
 * Each test seeds accounts in the store and then calls openPeoplePage, which signs in, grants
 * fine-location permission unless told not to, builds MainActivity, moves to page 3 and waits
 * until the nearby tab has a view. Tests then act through menu items and dialogs. They idle the
 * main looper so that posted dialog and list work has run before they read views.
 */
package com.solrezo.lgapp

import android.Manifest
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import com.google.android.material.tabs.TabLayout
import com.solrezo.lgapp.module.main.view.MainActivity
import com.solrezo.lgapp.module.usersonline.search.SearchPeopleFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** Jobs F3, F4 and F7 on the people page of the main screen (page 3: tabs "Gente Cerca" and "Personas"). */
@RunWith(RobolectricTestRunner::class)
class PeopleSearchTest {
    /**
     * JUnit builds a new instance for each test method, so every test gets a freshly started
     * backend, and all accounts created below live in this store.
     */
    private val store = Backend.start().store
    /**
     * The account every test signs in as. Tests that need a position set its lat and lng
     * afterwards, and the location-settings test leaves them unset.
     */
    private val alice = store.createAccount("alice", "secret1", "alice@mail.example")

    /**
     * Stores the coordinates as strings on a new account with the same password as the signed-in
     * one; the result accepts further set calls, as the sex and country_id fields in the F4 tests
     * show.
     */
    private fun at(name: String, lat: String, lng: String) =
        store.createAccount(name, "secret1", "$name@mail.example").set("lat", lat).set("lng", lng)

    /** The people page's tabs, kept by the page shown. */
    private fun pages(activity: MainActivity) = activity.currentFragment!!.let { if (it.isAdded) it.childFragmentManager.fragments else emptyList() }

    /** Signs alice in, with location permission unless not [granted], and opens the people page; returns the nearby tab. */
    private fun openPeoplePage(granted: Boolean = true): Pair<MainActivity, PeopleNearbyFragment> {
        // Sign-in and the permission grant come before the activity is built, so both are in place
        // when setup runs it through its lifecycle.
        signInAs("alice", "secret1")
        if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The people page's tabs are child fragments of the current fragment and may be added
        // after this call returns, hence the wait below.
        activity.navigateTo(3)
        var nearby: PeopleNearbyFragment? = null
        // The lambda both keeps the fragment it found and reports whether that fragment has a
        // view, so on return nearby is non-null and the callers' nearby.view!! holds.
        waitFor { nearby = pages(activity).filterIsInstance<PeopleNearbyFragment>().firstOrNull(); nearby?.view != null }
        return activity to nearby!!
    }

    /** Picks row [row] of the latest list dialog and presses OK. */
    private fun choose(row: Int) {
        // Idling first lets the click that opens the dialog finish showing it, so
        // getLatestAlertDialog returns that dialog and not an older one.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // Checking the row on the list view fires no item click listener; the choice reaches the
        // screen only through the OK press on the next line.
        dialog.listView.setItemChecked(row, true)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun f3PeopleNearbyWithinTheChosenDistance() {
        // Four accounts at distinct coordinates. The first wait expects one row under the default
        // setting, and the second expects two rows after row 1 of the distance dialog is chosen,
        // with bob's row first.
        alice.set("lat", "40.416800").set("lng", "-3.703800")
        at("bob", "40.305700", "-3.732900")
        at("carol", "39.862800", "-4.027300")
        at("dave", "41.385000", "2.173400")
        val (activity, nearby) = openPeoplePage()
        val list = nearby.view!!.findViewById<RecyclerView>(R.id.recycler_view)!!
        // childCount counts laid-out rows, so this waits until the first load has rendered exactly
        // one row.
        waitFor { list.childCount == 1 }
        // clickMenuItem goes through the activity's options menu, so the nearby fragment's
        // settings item must be part of that menu.
        shadowOf(activity).clickMenuItem(R.id.action_nearby_settings)
        choose(1)
        waitFor { list.childCount == 2 }
        assertEquals("bob", list.getChildAt(0).findViewById<TextView>(R.id.profileFullname)!!.text.toString())
    }

    @Test
    fun f3WithoutALocationTheScreenOffersLocationSettings() {
        // No coordinates are set for the signed-in account here, so the nearby tab shows its
        // location prompt and no list.
        val (activity, nearby) = openPeoplePage()
        nearby.view!!.findViewById<View>(R.id.openLocationSettings)!!.performClick()
        // The check reads the started-for-result queue, so the prompt has to start
        // LocationActivity with startActivityForResult and an explicit component.
        assertEquals(LocationActivity::class.java.name, shadowOf(activity).nextStartedActivityForResult.intent.component!!.className)
    }

    @Test
    fun f4SearchPeopleWithTheDialogsFilters() {
        // Three accounts: carol and carlos both contain the text car, carol and dave both have sex
        // set to 1, and only carol has both, so a single row proves that the query and the
        // checkbox filter were combined.
        at("carol", "0.000000", "0.000000").set("sex", 1)
        at("carlos", "0.000000", "0.000000")
        at("dave", "0.000000", "0.000000").set("sex", 1)
        val (activity, _) = openPeoplePage()
        // Tab 1 is the search tab. Idling lets the tab switch and the new fragment's toolbar items
        // settle before the search action is triggered.
        activity.findViewById<TabLayout>(R.id.tabLayout)!!.getTabAt(1)!!.select()
        shadowOf(Looper.getMainLooper()).idle()
        // performIdentifierAction runs the menu item as a tap would. The idle then lets the dialog
        // fragment commit, so it can be found by its tag.
        activity.findViewById<Toolbar>(R.id.toolbar)!!.menu.performIdentifierAction(R.id.options_menu_search, 0)
        shadowOf(Looper.getMainLooper()).idle()
        // The dialog fragment lives in the current page's child fragment manager. Its dialog is
        // cast to the AppCompat AlertDialog to reach the custom views and the buttons.
        val dialog = (activity.currentFragment!!.childFragmentManager.findFragmentByTag("tablon_search_dialog_fragment") as DialogFragment).dialog as AlertDialog
        // Each filter in this dialog has its own checkbox, so the query checkbox is switched on as
        // well as the text being entered.
        dialog.findViewById<CheckBox>(R.id.chkQueryEnable)!!.isChecked = true
        dialog.findViewById<EditText>(R.id.etxtQuery)!!.setText("car")
        dialog.findViewById<CheckBox>(R.id.chkFemale)!!.isChecked = true
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // single() fails if the page holds no search fragment or more than one, so this also
        // checks that the tabs were set up once.
        val list = pages(activity).filterIsInstance<SearchPeopleFragment>().single().view!!
            .findViewById<RecyclerView>(R.id.recycler_view)!!
        waitFor { list.childCount == 1 }
        assertEquals("carol", list.getChildAt(0).findViewById<TextView>(R.id.profileFullname)!!.text.toString())
    }

    @Test
    fun f7LayoutDialogRelaysThePeopleGrids() {
        // One other account is in range, so the grid has exactly one row to inspect after the
        // layout change.
        alice.set("lat", "40.416800").set("lng", "-3.703800")
        at("bob", "40.305700", "-3.732900")
        val (activity, nearby) = openPeoplePage()
        val list = nearby.view!!.findViewById<RecyclerView>(R.id.recycler_view)!!
        waitFor { list.childCount == 1 }
        shadowOf(activity).clickMenuItem(R.id.action_layout)
        // Row 2 of the layout dialog is expected to give four columns and hide usernames. The idle
        // lets the new layout manager and the rebound rows apply before the asserts.
        choose(2)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(4, (list.layoutManager as GridLayoutManager).spanCount)
        // The same first child is read after the change, and the !! requires the username view to
        // still exist, only hidden.
        assertEquals(View.GONE, list.getChildAt(0).findViewById<View>(R.id.profileUsername)!!.visibility)
    }

    @Test
    fun f3ATapWhileTheListChangesOpensNoProfile() {
        alice.set("lat", "40.416800").set("lng", "-3.703800")
        at("bob", "40.305700", "-3.732900")
        val (activity, nearby) = openPeoplePage()
        val list = nearby.view!!.findViewById<RecyclerView>(R.id.recycler_view)!!
        waitFor { list.childCount == 1 }
        // notifyDataSetChanged without a following layout pass leaves the row holder with no
        // adapter position, so the tap arrives while the position is unknown. Opening no profile
        // is the expected outcome.
        list.adapter!!.notifyDataSetChanged()
        tap(list, list.getChildAt(0))
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    /** F3: permission refused, then granted in the app's settings: back on the page, the list loads. */
    @Test
    fun f3PermissionGrantedFromTheAppSettingsLoadsTheList() {
        alice.set("lat", "40.416800").set("lng", "-3.703800")
        at("bob", "40.305700", "-3.732900")
        // granted = false keeps location permission off, so the tab shows the grant button and no
        // list.
        val (activity, nearby) = openPeoplePage(granted = false)
        nearby.view!!.findViewById<View>(R.id.grantPermissionBtn)!!.performClick()
        // The request the button made is read back, and its request code is returned so that the
        // activity routes the answer to the same handler.
        val asked = shadowOf(activity).lastRequestedPermission
        // Every requested permission is answered with -1, the value of
        // PackageManager.PERMISSION_DENIED.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size) { -1 })
        shadowOf(Looper.getMainLooper()).idle()
        // The snackbar action id comes from the Material library. The denial has to show a
        // snackbar whose action starts the settings screen for a result.
        activity.findViewById<View>(com.google.android.material.R.id.snackbar_action)!!.performClick()
        val settings = shadowOf(activity).nextStartedActivityForResult
        // Permission is granted while settings is open. Settings then returns RESULT_CANCELED, so
        // the list must load on coming back, whatever the result code.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(activity).receiveResult(settings.intent, android.app.Activity.RESULT_CANCELED, null)
        val list = nearby.view!!.findViewById<RecyclerView>(R.id.recycler_view)!!
        // The single row appearing is the whole check of this test.
        waitFor { list.childCount == 1 }
    }

    /** F3 on the people page opened again: the distance reaches the tab shown, not one of the page left before. */
    @Test
    fun f3TheDistanceReachesThePeoplePageOpenedAgain() {
        alice.set("lat", "40.416800").set("lng", "-3.703800")
        at("bob", "40.305700", "-3.732900")
        at("carol", "39.862800", "-4.027300")
        val (activity, _) = openPeoplePage()
        // Leaving page 3 for page 5 and returning can bring a new people page, so the list is
        // looked up again from the current fragment and the first nearby tab is not reused.
        activity.navigateTo(5)
        activity.navigateTo(3)
        var list: RecyclerView? = null
        // view?. tolerates a page whose view is not made yet, and the lambda keeps the found list
        // so later steps act on the page now shown.
        waitFor { list = activity.currentFragment!!.view?.findViewById(R.id.recycler_view); list?.childCount == 1 }
        shadowOf(activity).clickMenuItem(R.id.action_nearby_settings)
        choose(1)
        // Two rows in this list show that the chosen distance reached the page on screen.
        waitFor { list!!.childCount == 2 }
    }

    /** F4 while lists change: OK before the new country's provinces arrive searches the country alone; a tap on a row being refreshed does nothing. */
    @Test
    fun f4SearchWhileTheProvincesAndTheListChange() {
        // The only other account has country_id 2, and the search below, with country spinner
        // position 2, must return it.
        at("carol", "0.000000", "0.000000").set("country_id", 2)
        val (activity, _) = openPeoplePage()
        activity.findViewById<TabLayout>(R.id.tabLayout)!!.getTabAt(1)!!.select()
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<Toolbar>(R.id.toolbar)!!.menu.performIdentifierAction(R.id.options_menu_search, 0)
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = (activity.currentFragment!!.childFragmentManager.findFragmentByTag("tablon_search_dialog_fragment") as DialogFragment).dialog as AlertDialog
        val province = dialog.findViewById<android.widget.Spinner>(R.id.spProvince)!!
        // The province spinner first fills for the starting country; waiting for it makes the
        // later country change a real change of provinces.
        waitFor { province.count > 0 }
        dialog.findViewById<CheckBox>(R.id.chkCountryEnable)!!.isChecked = true
        // The selection listener runs during the one idle that follows, and OK is pressed right
        // after it. The province list may still hold the earlier country's entries, and the single
        // carol row shows that the search used the country alone.
        dialog.findViewById<android.widget.Spinner>(R.id.spCountry)!!.setSelection(2, false)
        shadowOf(Looper.getMainLooper()).idle()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val list = pages(activity).filterIsInstance<SearchPeopleFragment>().single().view!!.findViewById<RecyclerView>(R.id.recycler_view)!!
        waitFor { list.childCount == 1 }
        assertEquals("carol", list.getChildAt(0).findViewById<TextView>(R.id.profileFullname)!!.text.toString())

        // As in the F3 tap test, the change notice leaves the row without an adapter position, so
        // the tap must start no activity.
        list.adapter!!.notifyDataSetChanged()
        tap(list, list.getChildAt(0))
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }
}
