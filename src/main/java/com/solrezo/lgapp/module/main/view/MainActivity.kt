/*
 * Runs the app's main screen, which shows one page fragment at a time in R.id.container, with a
 * side drawer holding MainMenuFragment, a bottom navigation bar and a banner ad. Drawer entries,
 * bottom items and the first start all change pages through navigateTo. navigateTo turns a page
 * number into a new fragment and a title, swaps the container, records the pair in backStack, and
 * syncs the drawer menu and the bottom bar. Dialog results, activity results and permission
 * results are handed on to currentFragment. onSaveInstanceState and onCreate carry the showing
 * fragment and its title across recreation under the keys "restore", "title" and
 * "currentFragment".
 */
package com.solrezo.lgapp.module.main.view

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.solrezo.lgapp.GuestsActivity
import com.solrezo.lgapp.NotificationsActivity
import com.solrezo.lgapp.module.profile.activity.profile.view.ProfileActivity
import com.solrezo.lgapp.R
import com.solrezo.lgapp.SettingsActivity
import com.solrezo.lgapp.app.view.App
import com.solrezo.lgapp.dialog.BlockUserDialog
import com.solrezo.lgapp.dialog.DeleteMessageDialog
import com.solrezo.lgapp.dialog.FriendRequestDialog
import com.solrezo.lgapp.dialog.ImageSourcePickerDialog
import com.solrezo.lgapp.dialog.LayoutDialog
import com.solrezo.lgapp.dialog.NearbyDistanceDialog
import com.solrezo.lgapp.dialog.RemoveUserDialog
import com.solrezo.lgapp.dialog.ReportDialog
import com.solrezo.lgapp.common.base.BaseActivity
import com.solrezo.lgapp.core.navigation.NavigationStack
import com.solrezo.lgapp.module.main.presenter.MainPresenter
import com.solrezo.lgapp.module.main.presenter.MainPresenterImpl
import com.solrezo.lgapp.module.main.interactor.MainInteractor
import com.solrezo.lgapp.module.main.interactor.MainInteractorImpl
import com.solrezo.lgapp.module.mainmenu.view.MainMenuFragment
import com.solrezo.lgapp.module.tabs.view.TabsFragment
import com.solrezo.lgapp.module.tablon.TablonFragment
import com.solrezo.lgapp.module.tinder.TinderHostFragment
import com.solrezo.lgapp.module.communication.ChatFragment
import com.solrezo.lgapp.module.profile.ProfileFragment
import com.solrezo.lgapp.module.search.PeopleSearchFragment
import com.solrezo.lgapp.module.usersonline.UsersOnlineActivity
import com.solrezo.lgapp.PeopleNearbyFragment
import com.solrezo.lgapp.LayoutFragment
import com.solrezo.lgapp.NotificationsFragment
import com.solrezo.lgapp.GalleryFragment
import com.solrezo.lgapp.ui.navigation.view.NavigationDrawerImpl
import com.onesignal.OneSignal

/**
 * Dialogs report their results through the listener interfaces implemented here, and the activity
 * passes each result on to whichever page fragment is showing.
 */
@Suppress("PrivatePropertyName", "LocalVariableName", "LateinitVariableCanBeLowered")
class MainActivity : BaseActivity(), FriendRequestDialog.FriendRequestListener,
    ImageSourcePickerDialog.ImageSourceListener, RemoveUserDialog.RemoveUserListener,
    NearbyDistanceDialog.NearbyDistanceListener, DeleteMessageDialog.DeleteMessageListener,
    BlockUserDialog.BlockUserListener, ReportDialog.ReportListener, LayoutDialog.FragmentActions,
    MainViewCallback {

  /**
   * The page now in R.id.container. navigateTo and onBackPressed replace it, and every forwarded
   * callback reads it, so it has to match the page that is really on screen.
   */
  var currentFragment: Fragment? = null
  /**
   * Lives in R.id.frameLayoutMainMenu. Its highlighted item is kept equal to the page by
   * navigateTo and by the drawer toggle callback.
   */
  var menuFragment: MainMenuFragment? = null

  lateinit var containerAdmob: LinearLayout

  /**
   * Writes to the private title field, which this.title resolves to here, and also to the action
   * bar, so the stored title and the shown title stay the same.
   */
  override fun setTitle(title: CharSequence) {
    this.title = title.toString()
    supportActionBar?.title = title
  }

  /**
   * The last page title. navigateTo pushes it onto backStack together with its fragment.
   */
  private lateinit var title: String
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    OneSignal.startInit(this).init()
    setContentView(R.layout.main_activity)
    // Attaches this activity as the presenter's MainViewCallback before any page is shown.
    presenter.attach(this)

    // On recreation the saved fragment, flag and title are read back. The restored fragment is
    // pushed onto the navigation stack with page 0, whatever page it came from. A state saved
    // without the "restore" flag holds no fragment, so it is treated as a first start.
    if (savedInstanceState != null && savedInstanceState.getBoolean("restore")) {
      // onSaveInstanceState writes "restore" only together with the fragment, so the fragment is
      // expected to be present whenever the flag is.
      this.currentFragment = supportFragmentManager.getFragment(savedInstanceState, "currentFragment")!!
      this.restoreState = savedInstanceState.getBoolean("restore")
      title = savedInstanceState.getString("title", "")
      // A new activity instance starts with backStack as null, so after recreation this branch
      // builds a fresh stack that holds only the restored page.
      if (backStack == null)
        backStack = NavigationStack(this.currentFragment!!, title, 0)
      else
        backStack?.push(this.currentFragment!!, title, 0)
    } else {
      // An empty placeholder fragment. It fills the container until navigateTo(5) runs at the end
      // of onCreate.
      this.currentFragment = Fragment()
      this.restoreState = false
      title = getString(R.string.app_name)
    }

    supportFragmentManager.beginTransaction().replace(R.id.container, this.currentFragment!!).commit()

    toolbar = findViewById(R.id.toolbar)
    setSupportActionBar(toolbar)
    supportActionBar?.apply {
      this.setDisplayHomeAsUpEnabled(true)
      this.setHomeButtonEnabled(true)
      // re-apply the current title
      this.title = this.title
    }

    // The menu is given the signed-in account id from App before it is added to the drawer frame.
    menuFragment = MainMenuFragment().apply {
      this.userId = App.get().authorizeResponse.accountId
      this.setListener(object : MainMenuFragment.Navigation {
        // The page number goes straight to navigateTo. That call closes the drawer for pages 0 to
        // 5, but not when it opens settings.
        override fun onMenuItemClicked(page: Int) {
          navigateTo(page)
        }

        override fun onProfileClicked() {
          // The profile entry reuses page 0 and then closes the drawer.
          navigateTo(0)
          this@MainActivity.drawerLayout?.closeDrawers()
        }

        override fun onFriendsOnlineClicked() {
          val intent = Intent(this@MainActivity, UsersOnlineActivity::class.java)
          this@MainActivity.startActivity(intent)
        }

        override fun onGuestsClicked() {
          val intent = Intent(this@MainActivity, GuestsActivity::class.java)
          this@MainActivity.startActivity(intent)
        }

        override fun onNotificationsClicked() {
          val intent = Intent(this@MainActivity, NotificationsActivity::class.java)
          this@MainActivity.startActivity(intent)
        }

        override fun onFeaturedUserClicked(profileId: Long?) {
          val intent = Intent(this@MainActivity, ProfileActivity::class.java)
          intent.putExtra("profileId", profileId)
          this@MainActivity.startActivity(intent)
        }

      })
    }
    supportFragmentManager.beginTransaction().replace(R.id.frameLayoutMainMenu, menuFragment!!, "").commit()

    // bottom Navigation
    bottomNavigationView = findViewById(R.id.bottomNavigationView)
    bottomNavigationView.itemIconTintList = null
    // Bottom items map to pages as follows: communication to 5, discover to 2, people to 3,
    // meet-and-play to 4, and any other item to 0. Each branch returns true, so the tapped item is
    // shown as selected.
    bottomNavigationView.setOnNavigationItemSelectedListener { item ->
      when (item.itemId) {
        R.id.nav_communication -> {
          navigateTo(5)
          return@setOnNavigationItemSelectedListener true
        }
        R.id.nav_discover -> {
          navigateTo(2)
          return@setOnNavigationItemSelectedListener true
        }
        R.id.nav_people -> {
          navigateTo(3)
          return@setOnNavigationItemSelectedListener true
        }
        R.id.nav_meet_and_play -> {
          navigateTo(4)
          return@setOnNavigationItemSelectedListener true
        }
        else -> {
          navigateTo(0)
          return@setOnNavigationItemSelectedListener true
        }
      }
    }

    // Navigation Drawer
    drawerLayout = findViewById(R.id.drawerLayout)
    // navigationDrawer.init below needs both the drawer and drawerLayout to be found, because
    // drawerLayout is passed with !!.
    navigationDrawer = findViewById(R.id.navigationDrawer)

    navigationDrawer?.apply {
      init(
        this@MainActivity,
        this@MainActivity.drawerLayout!!,
        object : NavigationDrawerImpl.DrawerToggleChangeListener {
          // Each drawer toggle reloads the menu data and highlights selectedPage again, so the
          // menu reflects the page chosen last.
          override fun onDrawerToggled() {
            menuFragment?.loadData()
            menuFragment?.selectMenuItem(this@MainActivity.selectedPage)
          }
        })
    }

    // Ad

    containerAdmob = findViewById(R.id.adsContainer)
    // The ad container is made visible before the banner is added and loaded.
    containerAdmob.visibility = View.VISIBLE

    // A banner that is 50 dp high. It is added to containerAdmob, and loading starts only after
    // that.
    adView = AdView(this, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50)

    // Add the ad listener to the ad view.
    adView?.setAdListener(object : AdListener {
      override fun onAdLoaded(ad: Ad) {
      }

      override fun onError(ad: Ad, adError: AdError) {
      }

      override fun onAdClicked(ad: Ad) {

      }

      override fun onLoggingImpression(ad: Ad) {

      }
    })

    containerAdmob.addView(adView)
    adView?.loadAd()

    // This runs only on a first start. It opens the chats page and, after 1000 ms,
    // opens the drawer. The try block keeps a failure here from ending onCreate.
    if (!restoreState!!) {
      try {
        navigateTo(5)
        Handler().postDelayed({ drawerLayout?.openDrawer(GravityCompat.START) }, 1000)
      } catch (e: Exception) {
      }

    }
  }

  /**
   * Set in both branches of onCreate before it is read at the first-start check, so the !! there
   * always finds a value.
   */
  private var restoreState: Boolean? = false

  /**
   * State is saved only when currentFragment.isAdded is true. Without the "restore" flag, onCreate
   * treats the relaunch as a first start and opens the chats page again.
   */
  public override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    if (currentFragment!!.isAdded) {
      outState.putBoolean("restore", true)
      // The saved title is read from the action bar, not from the title field. Both !! calls
      // expect an action bar that has a title.
      val actionBar = supportActionBar!!
      outState.putString("title", actionBar.title!!.toString())
      supportFragmentManager.putFragment(outState, "currentFragment", currentFragment!!)
    }
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Only the showing page receives results. A request started by a page that has since been
    // replaced reaches the new page instead.
    currentFragment?.onActivityResult(requestCode, resultCode, data)
  }

  override fun onRequestPermissionsResult(
    requestCode: Int,
    permissions: Array<String>,
    grantResults: IntArray
  ) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    // Permission results follow the same rule and go only to currentFragment.
    currentFragment?.onRequestPermissionsResult(requestCode, permissions, grantResults)
  }

  /**
   * The distance goes to the nearby tab of the search page. Each dialog callback after it casts
   * currentFragment to the type that opens that dialog; if another page is showing, the cast throws
   * ClassCastException.
   */
  override fun onDistanceSelected(option: Int) {
    // Searches the showing page's child fragments and uses the first PeopleNearbyFragment it
    // finds. If there is none, first() throws NoSuchElementException.
    currentFragment!!.childFragmentManager.fragments.filterIsInstance<PeopleNearbyFragment>().first().setDistanceOption(option)
  }

  /**
   * If currentFragment is null, the nullable cast succeeds and the !! then throws
   * NullPointerException.
   */
  override fun onLayoutChanged(index: Int, itemBackground: Int, lines: Int, columns: Int) {
    (currentFragment as LayoutFragment?)!!.changeLayout(index, itemBackground, lines, columns)
  }

  override fun onAccept(id: Int) {
    (currentFragment as NotificationsFragment?)!!.acceptRequest(id)
  }

  override fun onReject(id: Int) {
    (currentFragment as NotificationsFragment?)!!.rejectRequest(id)
  }

  override fun onDeleteMessageConfirmed(id: Int) {
    (currentFragment as GalleryFragment?)!!.onDeleteMessageConfirmed(id)
  }

  override fun onUserRemoveConfirmed(id: Int) {
    (currentFragment as GalleryFragment?)!!.onUserRemoveConfirmed(id)
  }

  override fun onGallerySelected() {
    (currentFragment as ProfileFragment?)!!.openGallery()
  }

  override fun onCameraSelected() {
    (currentFragment as ProfileFragment?)!!.openCamera()
  }

  override fun onReportReasonSelected(reason: Int) {
    (currentFragment as ProfileFragment?)!!.reportWithReason(reason)
  }

  override fun onBlockConfirmed() {
    (currentFragment as ProfileFragment?)!!.blockUser()
  }

  /**
   * Pages 0 to 5 each build a new fragment, even when that page is already showing. Page 6 and any
   * other number open SettingsActivity and leave currentFragment, title, selectedPage and
   * backStack as they were. For example, navigateTo(3) shows PeopleSearchFragment, checks bottom
   * item 2, pushes (fragment, "Buscar Gente", 3) and highlights menu item 3.
   */
  fun navigateTo(page: Int) {
    // Cleared first so that a settings call does not repeat the transaction and push from the
    // previous call.
    fragmentChanged = false
    when (page) {
      5 -> {
        selectedPage = 5
        this.currentFragment = ChatFragment()
        title = "Chats & Mensajes"
        supportActionBar!!.title = title
        fragmentChanged = true
        bottomNavigationView.menu.getItem(0).isChecked = true
      }
      // Page 1 has no bottom item, so the bottom bar keeps its previous check.
      1 -> {
        selectedPage = 1
        this.currentFragment = TabsFragment()
        title = "Novedades"
        supportActionBar!!.title = title
        fragmentChanged = true
      }
      2 -> {
        selectedPage = 2
        this.currentFragment = TinderHostFragment()
        title = "¡Flechazos!"
        supportActionBar!!.title = title
        fragmentChanged = true
        bottomNavigationView.menu.getItem(1).isChecked = true
      }
      3 -> {
        selectedPage = 3
        this.currentFragment = PeopleSearchFragment()
        title = "Buscar Gente"
        supportActionBar!!.title = title
        fragmentChanged = true
        bottomNavigationView.menu.getItem(2).isChecked = true
      }
      4 -> {
        selectedPage = 4
        this.currentFragment = TablonFragment()
        title = "Tablones"
        supportActionBar!!.title = title
        fragmentChanged = true
        bottomNavigationView.menu.getItem(3).isChecked = true
      }
      // Page 0 takes its title from the page_1 string resource instead of a literal, and checks
      // the last bottom item, at index 4.
      0 -> {
        selectedPage = 0
        this.currentFragment = ProfileFragment()
        title = getString(R.string.page_1)
        supportActionBar!!.title = getString(R.string.page_1)
        fragmentChanged = true
        bottomNavigationView.menu.getItem(4).isChecked = true
      }
      6 -> {
        startActivity(Intent(this, SettingsActivity::class.java))
      }
      else -> {
        startActivity(Intent(this, SettingsActivity::class.java))
      }
    }

    // Only a real page change reaches here. The swap, the stack push, closing the drawer and the
    // menu highlight happen together, in that order.
    if (fragmentChanged!!) {
      supportFragmentManager.beginTransaction()
        .replace(R.id.container, this.currentFragment!!)
        .commit()
      // backStack is created lazily by the first page change and then grows with each push.
      if (backStack == null)
        backStack = NavigationStack(this.currentFragment!!, title, page)
      else
        backStack!!.push(this.currentFragment!!, title, page)
      drawerLayout?.closeDrawers()
      menuFragment?.selectMenuItem(page)
    }
  }

  /**
   * The home button drives the drawer. Every other item goes on to the default handling, and from
   * there to the pages' own menus.
   */
  override fun onOptionsItemSelected(item: MenuItem): Boolean =
    if (item.itemId == android.R.id.home) {
      drawerLayout?.openDrawer(GravityCompat.START)
      true
    } else {
      super.onOptionsItemSelected(item)
    }

  override fun onBackPressed() {
    // Requires navigationDrawer to be set and its drawerToggle to report a state. A null at either
    // point makes the !! throw.
    val opened = navigationDrawer?.run { this.drawerToggle?.drawerOpen }!!
    if (opened)
      drawerLayout?.closeDrawer(GravityCompat.START)
    else {
      // When pop returns false, the default back handling runs. Otherwise currentFragment is set
      // to the stack's current entry, so later callbacks are forwarded to that page.
      if (!backStack!!.pop())
        super.onBackPressed()
      else
        currentFragment = backStack!!.current
    }
  }

  private var drawerLayout: DrawerLayout? = null
  private var navigationDrawer: NavigationDrawerImpl? = null
  private lateinit var toolbar: Toolbar
  private lateinit var bottomNavigationView: BottomNavigationView

  /**
   * The page last chosen through navigateTo. It is not saved, so a recreated activity starts again
   * at 0 until navigateTo runs.
   */
  private var selectedPage: Int = 0
  private var adView: AdView? = null

  /**
   * Built together with its interactor when the activity is constructed, and attached in onCreate.
   */
  private val presenter: MainPresenter<MainViewCallback, MainInteractor> =
    MainPresenterImpl(
      MainInteractorImpl()
    )

  /**
   * Set by navigateTo for pages 0 to 5, and read only within that same call.
   */
  private var fragmentChanged: Boolean? = false

  /**
   * Holds (fragment, title, page) entries. It is pushed by navigateTo and by a restore in
   * onCreate, and popped by onBackPressed.
   */
  private var backStack: NavigationStack? = null
}
