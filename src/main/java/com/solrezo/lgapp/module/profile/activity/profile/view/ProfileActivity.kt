/*
 * Shows one account's profile screen: a collapsing header with details and counts, friend and like
 * actions, and three tabs backed by fragments. onCreate works out which account to show from the
 * intent, wires click handlers that open the friends, likes and gifts lists according to privacy
 * flags, and asks the presenter to load the profile. The presenter answers through showProfile,
 * which replaces the shared profileResponse, builds the tab fragments and fills the header.
 * sendAction posts a follow or like request and reloads through the same presenter path, as does a
 * successful return from the account settings screen. The privacy-gated handlers read
 * profileResponse when clicked, so they use whatever was loaded last.
 */
package com.solrezo.lgapp.module.profile.activity.profile.view

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.button.MaterialButton
import com.solrezo.lgapp.AccountSettingsActivity
import com.solrezo.lgapp.FriendsActivity
import com.solrezo.lgapp.LikesActivity
import com.solrezo.lgapp.GiftsActivity
import com.solrezo.lgapp.R
import com.solrezo.lgapp.app.view.App
import com.solrezo.lgapp.common.base.BaseActivity
import com.solrezo.lgapp.core.ImageLoader
import com.solrezo.lgapp.dialog.BlockUserDialog
import com.solrezo.lgapp.dialog.ReportDialog
import com.solrezo.lgapp.module.profile.ProfileFragment
import com.solrezo.lgapp.module.profile.activity.profile.interactor.ProfileInteractor
import com.solrezo.lgapp.module.profile.activity.profile.interactor.ProfileInteractorImpl
import com.solrezo.lgapp.module.profile.activity.profile.presenter.ProfilePresenter
import com.solrezo.lgapp.module.profile.activity.profile.presenter.ProfilePresenterImpl
import com.solrezo.lgapp.module.profile.gamerdata.PersonalDataFragment
import com.solrezo.lgapp.module.profile.gamerdata.ProfileGamerDataFragment
import com.solrezo.lgapp.module.profile.gamerdata.ProfilePhotosTab
import com.solrezo.lgapp.network.module.profile.model.ProfileResponse
import com.solrezo.lgapp.util.ApiRequest
import com.android.volley.Response
import com.mikhaellopez.circularimageview.CircularImageView

/**
 * Serves as the presenter's view and as the listener for the block and report dialogs that the
 * options menu opens.
 */
class ProfileActivity : BaseActivity(), ProfileView, BlockUserDialog.BlockUserListener, ReportDialog.ReportListener {
    private var usernameView: TextView? = null
    private var toolbarUsernameView: TextView? = null
    private var fullNameView: TextView? = null
    private var locationView: TextView? = null
    private var profilePhotoView: CircularImageView? = null
    private var toolbarProfilePhotoView: CircularImageView? = null
    private var coverView: ImageView? = null
    private var birthDateView: TextView? = null
    private var registerDateView: TextView? = null
    private var bioView: TextView? = null
    private var friendsView: TextView? = null
    private var likesView: TextView? = null
    private var friendActionView: TextView? = null
    private var likeActionView: TextView? = null
    private var editProfileButton: MaterialButton? = null

    private var appBarLayout: AppBarLayout? = null
    private var toolbar: Toolbar? = null
    private var toolbarContent: LinearLayout? = null
    private var bottomNavigationView: BottomNavigationView? = null

    /**
     * Starts in onCreate as a placeholder that carries only the resolved id, and showProfile swaps
     * in the loaded response as a whole object. The click handlers dereference it with !!.
     */
    private var profileResponse: ProfileResponse? = null
    /**
     * Zero until onCreate resolves it. After that it is the id of the account on screen and is
     * sent in every extra and request this screen makes.
     */
    private var profileId: Long = 0
    /**
     * Set once in onCreate. It decides whether the edit button or the friend and like actions
     * appear, and whether the menu gets Block and Report.
     */
    private var isOwnProfile: Boolean = false

    /**
     * These stay null unless showProfile sees a profile that is not blacklisted. The tab listener
     * uses a null fragment to refuse the selection.
     */
    private var albumsFragment: ProfilePhotosTab? = null
    private var personalDataFragment: PersonalDataFragment? = null
    private var gamerZoneFragment: ProfileGamerDataFragment? = null

    /**
     * The presenter is built when the activity is constructed. It gets its view only in onCreate,
     * before any load is requested.
     */
    private val presenter: ProfilePresenter<ProfileView, ProfileInteractor> =
        ProfilePresenterImpl(ProfileInteractorImpl())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.profile_activity)

        // Attaching before presenter.loadProfile is called later in onCreate means the presenter
        // already has a view to call back with the result.
        presenter.attach(this)

        appBarLayout = findViewById(R.id.appBarLayout)
        toolbarContent = findViewById(R.id.toolbarContent)
        toolbar = findViewById(R.id.toolbar)

        // Installing the toolbar as the action bar makes the up arrow arrive as android.R.id.home
        // in onOptionsItemSelected.
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setDisplayShowTitleEnabled(false)
            setDisplayHomeAsUpEnabled(true)
        }

        // Show the toolbar content only once the app bar is fully collapsed
        appBarLayout?.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            val maxScroll = appBarLayout.totalScrollRange
            // The distance left before full collapse; it is zero only when the app bar is
            // scrolled all the way up. For example, with a scroll range of 300 and an offset of
            // -300 it gives 0, and with -120 it gives -180.
            val collapseDistance = Math.abs(verticalOffset) - maxScroll

            // When fully collapsed, the compact toolbar row appears half a second later through a
            // new Handler on each such callback. Any other offset hides it at once.
            if (collapseDistance == 0) {
                Handler().postDelayed({
                    toolbarContent?.visibility = View.VISIBLE
                }, 500)
            } else {
                toolbarContent?.visibility = View.GONE
            }
        })

        // A missing or zero "profileId" extra, or the signed-in account's own id, means the
        // signed-in account's own profile. Zero is treated as "no id" and never as a real profile.
        profileId = intent.getLongExtra("profileId", 0)
        if (profileId == 0L || profileId == App.get().authorizeResponse.accountId) {
            profileId = App.get().authorizeResponse.accountId
            isOwnProfile = true
        }

        // The fresh object carries only the resolved id, so the owner checks in the click handlers
        // compare against the right id even before the load finishes.
        profileResponse = ProfileResponse()
        profileResponse!!.id = profileId

        usernameView = findViewById(R.id.tvUsername)
        toolbarUsernameView = findViewById(R.id.tvToolbarUsername)
        fullNameView = findViewById(R.id.tvFullname)
        locationView = findViewById(R.id.tvLocation)
        profilePhotoView = findViewById(R.id.civProfilePhoto)
        toolbarProfilePhotoView = findViewById(R.id.civToolbarProfilePhoto)
        coverView = findViewById(R.id.ivCover)
        birthDateView = findViewById(R.id.tvBirthDate)
        registerDateView = findViewById(R.id.tvRegisterDate)
        bioView = findViewById(R.id.tvProfileBio)
        editProfileButton = findViewById(R.id.btnEditProfile)
        friendsView = findViewById(R.id.tvFriends)
        likesView = findViewById(R.id.tvLikes)
        friendActionView = findViewById(R.id.tvFriendAction)
        likeActionView = findViewById(R.id.tvLikeAction)

        friendsView?.setOnClickListener {
            // Friends list rule: allowShowMyFriends 0 opens it for anyone, the owner always gets
            // in, and 1 lets in only friends. For example, a non-owner with the value 2 gets the
            // toast even if isFriend is true.
            if (profileResponse != null && profileResponse!!.allowShowMyFriends == 0) {
                // Si los amigos son publicos osea variable = 0
                val intent = Intent(this@ProfileActivity, FriendsActivity::class.java)
                intent.putExtra("profileId", profileId)
                this@ProfileActivity.startActivity(intent)
            } else {
                // Si Si no lo son..
                val accountId = App.get().authorizeResponse.accountId
                if (profileResponse != null && accountId == profileResponse!!.id) {
                    val intent = Intent(this@ProfileActivity, FriendsActivity::class.java)
                    intent.putExtra("profileId", profileId)
                    this@ProfileActivity.startActivity(intent)
                } else {
                    // A null profileResponse also falls through to the toast here, instead of
                    // opening the list.
                    if (profileResponse == null || profileResponse!!.allowShowMyFriends != 1 || !profileResponse!!.isFriend!!) {
                        Toast.makeText(this@ProfileActivity, "Solo pueden verlo mis amigos ;)", Toast.LENGTH_SHORT).show()
                    } else {
                        val intent = Intent(this@ProfileActivity, FriendsActivity::class.java)
                        intent.putExtra("profileId", profileId)
                        this@ProfileActivity.startActivity(intent)
                    }
                }
            }
        }

        likesView?.setOnClickListener {
            // Likes use the same codes as friends, but the test is inverted: any nonzero value
            // goes through the owner and friends checks, while 0 opens the list directly. For
            // example, a friend viewing a profile with allowShowMyLikes 2 gets the toast.
            if (profileResponse!!.allowShowMyLikes != 0) {
                val accountId = App.get().authorizeResponse.accountId
                if (accountId == profileResponse!!.id) {
                    val intent = Intent(this@ProfileActivity, LikesActivity::class.java)
                    intent.putExtra("profileId", profileId)
                    this@ProfileActivity.startActivity(intent)
                } else {
                    if (profileResponse!!.allowShowMyLikes == 1 && profileResponse!!.isFriend!!) {
                        val intent = Intent(this@ProfileActivity, LikesActivity::class.java)
                        intent.putExtra("profileId", profileId)
                        this@ProfileActivity.startActivity(intent)
                    } else {
                        Toast.makeText(this@ProfileActivity, "Solo pueden verlo mis amigos ;)", Toast.LENGTH_SHORT).show()
                    }
                }
            } else {
                val intent = Intent(this@ProfileActivity, LikesActivity::class.java)
                intent.putExtra("profileId", profileId)
                this@ProfileActivity.startActivity(intent)
            }
        }

        // The gifts follow the likes rule: 0 means public, 1 friends only, and the owner always passes.
        findViewById<View>(R.id.tvGifts)?.setOnClickListener {
            if (profileResponse!!.allowShowMyGifts == 0 || App.get().authorizeResponse.accountId == profileResponse!!.id
                    || (profileResponse!!.allowShowMyGifts == 1 && profileResponse!!.isFriend!!)) {
                startActivity(Intent(this@ProfileActivity, GiftsActivity::class.java).putExtra("profileId", profileId))
            } else {
                Toast.makeText(this@ProfileActivity, "Solo pueden verlo mis amigos ;)", Toast.LENGTH_SHORT).show()
            }
        }
        // Opens the gifts screen in its choosing mode through the selectGift extra. The button
        // itself is made visible only on other users' profiles.
        findViewById<View>(R.id.tvSendGift)?.setOnClickListener {
            startActivity(Intent(this@ProfileActivity, GiftsActivity::class.java).putExtra("profileId", profileId).putExtra("selectGift", true))
        }

        if (isOwnProfile) {
            editProfileButton?.visibility = View.VISIBLE

            editProfileButton?.setOnClickListener {
                // Ownership is checked again at click time against the id in profileResponse,
                // which the load may have replaced.
                if (App.get().authorizeResponse.accountId == profileResponse!!.id) {
                    val intent = Intent(this@ProfileActivity, AccountSettingsActivity::class.java)
                    // Hands the current profile values to the settings screen as extras. The extra
                    // named provinceId carries cityId, so the receiver must read it under that
                    // key.
                    intent.putExtra("profileId", App.get().authorizeResponse.accountId)
                    intent.putExtra("sex", profileResponse!!.sex)
                    intent.putExtra("year", profileResponse!!.year)
                    intent.putExtra("month", profileResponse!!.month)
                    intent.putExtra("day", profileResponse!!.day)
                    intent.putExtra("relationshipStatus", profileResponse!!.relationshipStatus)
                    intent.putExtra("politicalViews", profileResponse!!.politicalViews)
                    intent.putExtra("worldView", profileResponse!!.worldView)
                    intent.putExtra("personalPriority", profileResponse!!.personalPriority)
                    intent.putExtra("importantInOthers", profileResponse!!.importantInOthers)
                    intent.putExtra("viewsOnSmoking", profileResponse!!.viewsOnSmoking)
                    intent.putExtra("viewsOnAlcohol", profileResponse!!.viewsOnAlcohol)
                    intent.putExtra("youLooking", profileResponse!!.youLooking)
                    intent.putExtra("youLike", profileResponse!!.youLike)
                    intent.putExtra("allowShowMyBirthday", profileResponse!!.allowShowMyBirthday)
                    intent.putExtra("fullname", profileResponse!!.fullname)
                    intent.putExtra("location", profileResponse!!.location)
                    intent.putExtra("facebookPage", profileResponse!!.facebookPage)
                    intent.putExtra("instagramPage", profileResponse!!.instagramPage)
                    intent.putExtra("bio", profileResponse!!.bio)
                    intent.putExtra("countryId", profileResponse!!.countryId)
                    intent.putExtra("provinceId", profileResponse!!.cityId)
                    intent.putExtra("steamId", profileResponse!!.steamId)
                    intent.putExtra("originId", profileResponse!!.originId)
                    intent.putExtra("lOLId", profileResponse!!.lolId)
                    intent.putExtra("pSNId", profileResponse!!.psnId)
                    intent.putExtra("xBoxId", profileResponse!!.xboxId)
                    intent.putExtra("blizzardId", profileResponse!!.blizzardId)
                    intent.putExtra("nintendoId", profileResponse!!.nintendoId)

                    // Request code 3 is the value onActivityResult waits for to reload the profile
                    // after the settings screen saves.
                    startActivityForResult(intent, 3)
                }
            }

            // Your own profile shows no friend or like action.
            likeActionView?.visibility = View.GONE
            friendActionView?.visibility = View.GONE
        } else {
            editProfileButton?.visibility = View.GONE
            findViewById<View>(R.id.tvSendGift)?.visibility = View.VISIBLE
        }

        // The initial symbols come from the placeholder's flags. The follow and like listeners go
        // on different views in each branch: ivFriend and likeActionView when already friends,
        // friendActionView and ivLike otherwise. showActions later changes only the text and
        // colour, not these listeners.
        if (profileResponse!!.isFriend!!) {
            friendActionView?.text = "-"
            friendActionView?.setTextColor(Color.parseColor("#FF0000"))
            findViewById<ImageView>(R.id.ivFriend)?.setOnClickListener { v ->
                sendAction("profile.follow")

            }

            likeActionView?.text = "-"
            likeActionView?.setTextColor(Color.parseColor("#FF0000"))
            likeActionView?.setOnClickListener { v ->
                sendAction("profile.like")

            }
        } else {
            friendActionView?.text = "+"
            friendActionView?.setTextColor(Color.parseColor("#00FF00"))
            friendActionView?.setOnClickListener { v ->
                sendAction("profile.follow")

            }
            likeActionView?.text = "+"
            likeActionView?.setTextColor(Color.parseColor("#00FF00"))
            findViewById<ImageView>(R.id.ivLike)?.setOnClickListener { v ->
                sendAction("profile.like")

            }
        }

        // A load is requested only while username is null or empty, which marks the placeholder as
        // not yet filled.
        if (profileResponse != null && (profileResponse!!.username == null || profileResponse!!.username!!.isEmpty())) {
            presenter.loadProfile(profileId)
        }

    }

    /**
     * Used for both the header photo and the toolbar photo. It loads lowPhotoUrl with the default
     * placeholder and colours the border by online state: green when isOnline is true, red
     * otherwise.
     */
    private fun loadProfilePhoto(profilePhotoView: CircularImageView) {
        ImageLoader.with(this)
                .load(profileResponse!!.lowPhotoUrl)
                .placeholder(R.drawable.profile_default_photo)
                .into(profilePhotoView)

        profilePhotoView.setBorderColor(if (profileResponse!!.isOnline!!) Color.GREEN else Color.RED)
    }

    /** Another user's profile offers Block and Report, as the profile page does. */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The username is passed as a lambda, so the value is read from profileResponse whenever
        // the helper calls it, not when the menu is built.
        if (!isOwnProfile) ProfileFragment.addBlockAndReport(menu, supportFragmentManager) { profileResponse?.username }
        return true
    }

    /**
     * Blocking and reporting are delegated to the shared ProfileFragment helpers, keyed by the id
     * of the profile on screen.
     */
    override fun onBlockConfirmed() = ProfileFragment.block(this, profileId)

    /**
     * position is the index of the reason the user picked in the report dialog, passed through
     * unchanged.
     */
    override fun onReportReasonSelected(position: Int) = ProfileFragment.report(this, profileId, position)

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The up arrow closes the screen, and the item still goes on to the superclass.
            android.R.id.home -> finish()
        }

        return super.onOptionsItemSelected(item)
    }

    override fun showNetworkError() = App.get().showNetworkError()

    /**
     * The response is stored before the state check. A nonzero state therefore leaves the UI
     * untouched, but the click handlers from then on read this new object.
     */
    override fun showProfile(response: ProfileResponse) {
        profileResponse = response
        if (profileResponse!!.state != 0) {
            return
        }
        // For blacklisted profiles no tab fragments are created. Selecting a tab then yields null,
        // and the tab is not selected.
        if (!profileResponse!!.isInBlackList!!) {

            albumsFragment = ProfilePhotosTab.newInstance(profileId)
            personalDataFragment = PersonalDataFragment.Factory.create(profileResponse!!)
            gamerZoneFragment = ProfileGamerDataFragment.newInstance(profileResponse!!)
        }

        bottomNavigationView = findViewById(R.id.bottomNavigationView)
        // Returning false for a missing fragment keeps that tab unselected, as the comment above
        // describes for blacklisted profiles.
        bottomNavigationView?.setOnNavigationItemSelectedListener { item ->

            val selectedFragment = when (item.itemId) {
                R.id.nav_albums -> { albumsFragment}
                R.id.nav_personalData -> {personalDataFragment}
                R.id.nav_gamer_zone -> {gamerZoneFragment }
                else -> {null}
            } ?: return@setOnNavigationItemSelectedListener false

            supportFragmentManager.beginTransaction()
                    .replace(R.id.container, selectedFragment)
                    .commit()

            true
        }
        // Setting the selected item fires the listener above. Each call to showProfile therefore
        // shows the albums tab, with the newly created fragments replacing the container.
        bottomNavigationView?.selectedItemId = R.id.nav_albums

        if (profileResponse == null) {
            return
        }

        if (fullNameView != null) {
            // Falls back to the username when fullname is empty.
            fullNameView?.text = if (profileResponse!!.fullname!!.isEmpty())
                profileResponse!!.username
            else
                profileResponse!!.fullname
        }

        // The handle gets an "@" in front, so a username of player1 shows as "@player1" in both
        // the header and the toolbar.
        val username = "@" + profileResponse!!.username
        usernameView?.text = username

        toolbarUsernameView?.text = username

        var location: String? = profileResponse!!.countryName
        // cityId 0 means no city, and the country name is shown alone. Any other cityId appends "
        // - " and the city name after the country.
        if (profileResponse!!.cityId != 0) {
            location += " - " + profileResponse!!.cityName
        }
        locationView?.text = location


        if (profilePhotoView != null) {
            loadProfilePhoto(profilePhotoView!!)
        }
        if (toolbarProfilePhotoView != null) {
            loadProfilePhoto(toolbarProfilePhotoView!!)
        }

        if (coverView != null) {
            // The cover image is loaded only for a non-blank URL. Otherwise the view keeps
            // whatever the layout gave it.
            if (!profileResponse!!.normalCoverUrl.isNullOrBlank()) {
                ImageLoader.with(this)
                        .load(profileResponse!!.normalCoverUrl)
                        .placeholder(R.drawable.profile_default_cover)
                        .into(coverView!!)
            }
        }

        // The verified badge is drawn at the end of both username views. Nothing removes it here
        // when isVerified is false.
        val verifyIconRes = if (profileResponse!!.isVerified) R.drawable.profile_verify_icon else null
        if (verifyIconRes != null) {
            usernameView?.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    ContextCompat.getDrawable(this, verifyIconRes), null)
            toolbarUsernameView?.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    ContextCompat.getDrawable(this, verifyIconRes), null)
        }

        birthDateView?.text = profileResponse!!.formattedBirthDate
        registerDateView?.text = profileResponse!!.createDate

        bioView?.text = profileResponse!!.bio

        // Prefixing an empty string turns each count into text, which avoids setText treating an
        // int as a resource id.
        findViewById<TextView>(R.id.tvFriendsCount)?.text = "" + profileResponse!!.friendsCount
        findViewById<TextView>(R.id.tvLikesCount)?.text = "" + profileResponse!!.likesCount
        findViewById<TextView>(R.id.tvGiftsCount)?.text = "" + profileResponse!!.giftsCount
        // Runs after every successful load, including the reloads that sendAction and the settings
        // result trigger.
        showActions()
    }

    /**
     * The header's actions after a load: "-" takes back the friend request, friendship or like,
     * "+" sends one.
     */
    private fun showActions() {
        // A pending request also counts through isFollow, so both an existing friendship and an
        // outgoing request show "-" in red.
        val friend = profileResponse!!.isFriend!! || profileResponse!!.isFollow!!
        friendActionView?.text = if (friend) "-" else "+"
        friendActionView?.setTextColor(Color.parseColor(if (friend) "#FF0000" else "#00FF00"))
        val liked = profileResponse!!.isMyLike!!
        likeActionView?.text = if (liked) "-" else "+"
        likeActionView?.setTextColor(Color.parseColor(if (liked) "#FF0000" else "#00FF00"))
    }

    /** Sends the friend request (profile.follow) or the like (profile.like), then reloads the header. */
    private fun sendAction(method: String) {
        // The method name picks the endpoint. On success the profile is reloaded so showActions
        // flips the symbols; on error nothing happens and the header stays as it was.
        val request = object : ApiRequest("https://app.example/api/v2019/method/$method.inc.php",
                Response.Listener<Any> { presenter.loadProfile(profileId) }, Response.ErrorListener { }) {
            // The form parameters identify the caller by account id and access token, and the
            // target by the profile id on screen.
            override fun getParams(): Map<String, String> = hashMapOf(
                    "accountId" to App.get().authorizeResponse.accountId.toString(),
                    "accessToken" to App.get().authorizeResponse.accessToken,
                    "profileId" to profileId.toString())
        }
        // The app's shared retry policy is applied before the request is queued through the app's
        // request queue.
        App.applyDefaultRetryPolicy(request)
        App.get().addRequest(request)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reload after the account settings screen saved changes
        if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            presenter.loadProfile(profileId)
        }
    }

    override fun onBackPressed() {
        // Back closes this screen directly, without the superclass handling.
        finish()
    }
}
