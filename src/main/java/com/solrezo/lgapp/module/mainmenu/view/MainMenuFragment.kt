/*
 * Runs the main menu screen: a profile header with counters, a fixed list of seven menu entries
 * and a row of featured-user photos. onCreateView caches the child views. onViewCreated attaches
 * the presenter, and initViews starts every request through loadData before it builds the list and
 * wires the click handlers. The presenter hands each response back through the MainMenuView show
 * methods, which write into the cached views. Every tap is forwarded to the Navigation listener
 * given through setListener. The presenter is attached per view and detached in onDestroyView,
 * while the fragment instance and its menu list stay alive.
 */
package com.solrezo.lgapp.module.mainmenu.view

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.solrezo.lgapp.R
import com.solrezo.lgapp.app.view.App
import com.solrezo.lgapp.common.base.BaseFragment
import com.solrezo.lgapp.core.ImageLoader
import com.solrezo.lgapp.module.user.interactor.UserDataInteractor
import com.solrezo.lgapp.module.user.interactor.UserDataInteractorImpl
import com.solrezo.lgapp.module.user.presenter.UserDataPresenter
import com.solrezo.lgapp.module.user.presenter.UserDataPresenterImpl
import com.solrezo.lgapp.module.menu.adapter.MenuItemAdapter
import com.solrezo.lgapp.module.menu.click.MenuItemClickHelper
import com.solrezo.lgapp.module.main.menu.view.model.MenuItemModel
import com.solrezo.lgapp.network.module.authorize.model.AuthorizeResponse
import com.solrezo.lgapp.network.module.featuredusers.model.FeaturedUsersListResponse
import com.solrezo.lgapp.network.module.profile.model.ProfileResponse
import com.solrezo.lgapp.network.module.profile.model.UsersOnlineResponse
import com.solrezo.lgapp.ui.FeaturedUsersView
import com.mikhaellopez.circularimageview.CircularImageView

class MainMenuFragment : BaseFragment(), MainMenuView {
    /**
     * Callbacks to the host. Every handler below calls them with ?., so a tap before setListener,
     * or after it is given null, does nothing.
     */
    interface Navigation {
        fun onProfileClicked()

        fun onMenuItemClicked(id: Int)

        fun onFeaturedUserClicked(userId: Long?)

        fun onFriendsOnlineClicked()

        fun onGuestsClicked()

        fun onNotificationsClicked()
    }

    /**
     * The view references are filled in onCreateView and read later by the presenter callbacks,
     * which use ?. in some places and !! in others.
     */
    private var profilePhotoView: CircularImageView? = null

    private var fullNameView: TextView? = null
    private var usernameView: TextView? = null

    private var friendsOnlineCountView: TextView? = null

    private var friendsOnlineIcon: ImageView? = null
    private var guestsIcon: ImageView? = null
    private var notificationsIcon: ImageView? = null

    private var menuList: RecyclerView? = null
    private var featuredUsersView: FeaturedUsersView? = null

    /**
     * Created in initViews and notified again by selectMenuItem, which only refreshes the list
     * once this exists.
     */
    private var menuAdapter: MenuItemAdapter? = null

    private var listener: Navigation? = null

    fun setListener(listener: Navigation?) {
        this.listener = listener
    }

    /**
     * Built once per fragment instance. It lives across view recreation, bound to the current view
     * by attach and released by detach.
     */
    private val presenter: UserDataPresenter<MainMenuView, UserDataInteractor> =
        UserDataPresenterImpl(UserDataInteractorImpl())

    /**
     * The loaders assert this with !!, so setting it to null makes loadData throw a
     * NullPointerException before any request is sent. The default 0L passes the checks, and
     * loadProfile then asks for profile 0.
     */
    var userId: Long? = 0L

    /**
     * Shared by the adapter and selectMenuItem, so the selected flags set there are the ones the
     * adapter draws.
     */
    private val menuItems: ArrayList<MenuItemModel> = ArrayList()

    /**
     * {@inheritDoc}
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // The superclass result is ignored, and the layout inflated here is what the fragment
        // shows.
        super.onCreateView(inflater, container, savedInstanceState)

        // Passing false leaves attaching the view to the fragment machinery. Otherwise it would be
        // added to the container twice.
        val view = inflater.inflate(R.layout.main_menu_fragment, container, false)

        profilePhotoView = view.findViewById(R.id.civProfilePhoto)
        fullNameView = view.findViewById(R.id.tvProfileFullname)
        usernameView = view.findViewById(R.id.tvProfileUsername)

        friendsOnlineCountView = view.findViewById(R.id.tvFriendsOnlineCount)

        friendsOnlineIcon = view.findViewById(R.id.ivFriendsOnline)
        guestsIcon = view.findViewById(R.id.ivGuests)
        notificationsIcon = view.findViewById(R.id.ivNotifications)

        menuList = view.findViewById(R.id.recyclerView)
        featuredUsersView = view.findViewById(R.id.featuredUsersView)

        return view
    }

    /**
     * {@inheritDoc}
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Attaching before the superclass call means the presenter already holds this view for
        // whatever the superclass then runs.
        presenter.attach(this)

        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * {@inheritDoc}
     */
    override fun initViews() {
        // Requests go out before the list exists. Their answers only touch header and featured
        // views, never menuItems.
        loadData()

        // Every item gets 0 as its first argument; clicks report the list position instead, so
        // this order sets which position each entry has (0 profile, 6 settings). The list outlives
        // the view, so a view made again starts it afresh.
        menuItems.clear()
        menuItems.add(MenuItemModel(0, this.getString(R.string.label_menu_profile),
            R.mipmap.ic_nav_profile
        ))
        menuItems.add(MenuItemModel(0, this.getString(R.string.label_menu_news_feed),
            R.mipmap.ic_nav_news_feed
        ))
        menuItems.add(MenuItemModel(0, this.getString(R.string.label_menu_discover),
            R.mipmap.ic_nav_discover
        ))
        menuItems.add(MenuItemModel(0, this.getString(R.string.label_menu_people),
            R.mipmap.ic_nav_people
        ))
        menuItems.add(MenuItemModel(0, this.getString(R.string.label_menu_meet_and_play),
            R.mipmap.ic_nav_meet_and_play
        ))
        menuItems.add(MenuItemModel(0, this.getString(R.string.label_menu_communication),
            R.mipmap.ic_nav_communication
        ))
        menuItems.add(MenuItemModel(0, this.getString(R.string.label_menu_settings),
            R.mipmap.ic_nav_settings
        ))

        // The list, adapter and touch helper are set up again each time the view is created, since
        // initViews runs for each new view.
        val manager = LinearLayoutManager(context)

        menuList?.apply {
            layoutManager = manager
            setHasFixedSize(false)
            itemAnimator = DefaultItemAnimator()
            // context!! throws if the fragment is not attached to a context when this runs.
            menuAdapter = MenuItemAdapter(this@MainMenuFragment.context!!, layoutInflater, menuItems)
            adapter = menuAdapter
            menuAdapter!!.notifyDataSetChanged()

            // The helper reports the adapter position, which is passed on as the id. So
            // onMenuItemClicked(3) means the fourth entry, people. Long presses are ignored.
            addOnItemTouchListener(MenuItemClickHelper(this, object : MenuItemClickHelper.OnItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    listener?.onMenuItemClicked(position)
                }

                override fun onItemLongClick(
                    viewHolder: RecyclerView.ViewHolder,
                    view: View,
                    position: Int,
                ) {}
            }))
        }

        // Header taps are forwarded as they are. The fragment keeps no state for them.
        profilePhotoView?.setOnClickListener{
            listener?.onProfileClicked()
        }

        friendsOnlineIcon?.setOnClickListener {
            listener?.onFriendsOnlineClicked()
        }

        guestsIcon?.setOnClickListener {
            listener?.onGuestsClicked()
        }

        notificationsIcon?.setOnClickListener {
            listener?.onNotificationsClicked()
        }
    }


    /**
     * {@inheritDoc}
     */
    override fun onDestroyView() {
        // Detaching before the superclass tears down the view stops the presenter from delivering
        // into views that are going away.
        presenter.detach()

        super.onDestroyView()
    }

    /**
     * When the list is not empty, position must be 0 to 6 or menuItems[position] throws. All flags
     * are cleared first, so only one entry is selected; selectMenuItem(6) marks settings alone.
     * When the list is empty, nothing is flagged, but a refresh is still requested.
     */
    fun selectMenuItem(position: Int) {
        if (menuItems.size > 0) {
            val selectedMenuItem = menuItems[position]

            for (i in 0 until menuItems.size) {
                menuItems[i].selected = false
            }

            selectedMenuItem.selected = true
        }

        menuAdapter?.notifyDataSetChanged()
    }

    /**
     * The order is location update, token, profile, featured users, then users online. Each step
     * is a presenter request whose answer comes back through the matching show method.
     */
    fun loadData(){
        App.get().updateLocation()
        sendFcmToken()
        loadProfile()
        loadFeaturedUsers()
        loadUsersOnline()
    }

    /**
     * The bare userId!! only asserts. The token comes from the first account of the app's stored
     * authorize response, so an empty account list makes this throw.
     */
    private fun sendFcmToken(){
        // a user id is required
        userId!!
        presenter.authorize(App.get().authorizeResponse.account[0].fcmToken)
    }

    private fun loadUsersOnline() {
        // a user id is required
        userId!!
        presenter.loadUsersOnline()
    }

    private fun loadProfile() {
        // The only loader that sends the id itself. The others just check it.
        presenter.loadProfile(userId!!)
    }

    private fun loadFeaturedUsers() {
        // a user id is required
        userId!!
        presenter.loadFeaturedUsers()
    }

    /**
     * {@inheritDoc}
     */
    override fun showAuthorize(authorizeResponse: AuthorizeResponse) {
        // The app applies the response and reports whether the user is authorized. A null result
        // throws here, and false skips all the updates below.
        val isAuthorized: Boolean = App.get().applyAuthorizeResponse(
            authorizeResponse
        )!!

        if (isAuthorized) {
            // An empty low-resolution photo URL falls back to the bundled default picture. Any
            // other value is loaded as the photo URL.
            if (App.get().authorizeResponse.account[0].lowPhotoUrl == "") {
                ImageLoader.with(context!!)
                    .load(R.drawable.profile_default_photo)
                    .listener(object : RequestListener<Drawable> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any,
                            target: Target<Drawable>,
                            isFirstResource: Boolean,
                        ): Boolean {
                            // Return false, we don't handle the failure and let Glide update the target
                            return false
                        }

                        override fun onResourceReady(
                            resource: Drawable,
                            model: Any,
                            target: Target<Drawable>,
                            dataSource: DataSource,
                            isFirstResource: Boolean,
                        ): Boolean {
                            // Return false, we don't handle the resource/model and still want it to call #setImageDrawable()
                            return false
                        }
                    })
                    .into(profilePhotoView!!)
            } else {
                ImageLoader.with(context!!)
                    .load(App.get().authorizeResponse.account[0].lowPhotoUrl)
                    .listener(object : RequestListener<Drawable> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any,
                            target: Target<Drawable>,
                            isFirstResource: Boolean,
                        ): Boolean {
                            // Return false, we don't handle the failure and let Glide update the target
                            return false
                        }

                        override fun onResourceReady(
                            resource: Drawable,
                            model: Any,
                            target: Target<Drawable>,
                            dataSource: DataSource,
                            isFirstResource: Boolean,
                        ): Boolean {
                            // Return false, we don't handle the resource/model and still want it to call #setImageDrawable()
                            return false
                        }
                    })
                    .into(profilePhotoView!!)
            }

            // Looked up from the fragment's current view rather than cached. When the view is
            // already gone, view is null and the count is not written.
            val tvNotificationCount: TextView? = view?.findViewById(R.id.tvNotificationCount)

            tvNotificationCount?.text = App.get().authorizeResponse.account[0].notificationsCount.toString()
        }
    }

    /**
     * Network failures from any request are shown by the App singleton, not by this screen.
     */
    override fun showNetworkError() = App.get().showNetworkError()

    /**
     * {@inheritDoc}
     */
    override fun showProfile(profile: ProfileResponse) {
        // This uses the same photo view as showAuthorize, but with the normal-size URL. Whichever
        // of the two responses is handled later replaces the picture.
        ImageLoader.with(context!!)
            .load(profile.normalPhotoUrl)
            .into(profilePhotoView!!)

        fullNameView?.text = profile.fullname
        // The username gets an @ prefix, so "abc" shows as "@abc".
        usernameView?.text = "@${profile.username}"
    }

    /**
     * {@inheritDoc}
     */
    override fun showUsersOnline(usersOnline: UsersOnlineResponse) {
        // The friends-online number is shown as plain decimal text, for example 5 becomes "5".
        friendsOnlineCountView?.text = usersOnline.friendsOnline.toString()
    }

    /**
     * {@inheritDoc}
     */
    override fun showFeaturedUsers(featuredUsers: FeaturedUsersListResponse) {
        // A response flagged as an error leaves the featured slots exactly as they were.
        if (!featuredUsers.error) {
            // Slot i of featuredUsersView takes user i. So the response must not list more users
            // than the view has slots, or the index throws. Slots beyond the user count keep their
            // previous visibility and image.
            for (i in 0 until featuredUsers.users!!.size) {
                val user = featuredUsers.users!![i]

                val featuredUserPhotoUrl = user.lowPhotoUrl
                val featuredUserUserId = user.id

                val view = featuredUsersView!!.users!![i]

                view.visibility = View.VISIBLE

                // This uses activity!! where the other loads use context!!. It throws when the
                // fragment has no host activity.
                ImageLoader.with(activity!!)
                    .load(featuredUserPhotoUrl)
                    .listener(object : RequestListener<Drawable> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any,
                            target: Target<Drawable>,
                            isFirstResource: Boolean,
                        ): Boolean {
                            // Return false, we don't handle the failure and let Glide update the target
                            view.setImageResource(R.drawable.profile_default_photo);
                            return false
                        }

                        override fun onResourceReady(
                            resource: Drawable,
                            model: Any,
                            target: Target<Drawable>,
                            dataSource: DataSource,
                            isFirstResource: Boolean,
                        ): Boolean {
                            // Return false, we don't handle the resource/model and still want it to call #setImageDrawable()
                            return false
                        }
                    })
                    .into(view)

                // Each slot captures its own user's id from this pass. A later response replaces
                // the listener along with the photo.
                view.setOnClickListener {
                    listener?.onFeaturedUserClicked(featuredUserUserId)
                }
            }
        }
    }
}
