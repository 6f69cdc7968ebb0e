/*
 * Shows a user's profile. The presenter loads it by id and calls showProfile, which fills the
 * header and, the first time it can, builds the three tab pages. On one's own profile, a tap on
 * the photo or the cover records which upload method to use and opens the source picker. The
 * chosen picture comes back through onActivityResult, is written to a cache file and posted with
 * the session's account id and token, and the page reloads afterwards. For another user, the
 * companion's block and report queue form requests and show a toast when the server reports no
 * error.
 */
package com.solrezo.lgapp.module.profile

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentManager
import com.android.volley.Response
import com.google.android.material.tabs.TabLayout
import com.mikhaellopez.circularimageview.CircularImageView
import com.solrezo.lgapp.R
import com.solrezo.lgapp.app.view.App
import com.solrezo.lgapp.common.base.BaseFragment
import com.solrezo.lgapp.core.ImageLoader
import com.solrezo.lgapp.dialog.BlockUserDialog
import com.solrezo.lgapp.dialog.ImageSourcePickerDialog
import com.solrezo.lgapp.dialog.ReportDialog
import com.solrezo.lgapp.module.profile.activity.profile.interactor.ProfileInteractor
import com.solrezo.lgapp.module.profile.activity.profile.interactor.ProfileInteractorImpl
import com.solrezo.lgapp.module.profile.activity.profile.presenter.ProfilePresenter
import com.solrezo.lgapp.module.profile.activity.profile.presenter.ProfilePresenterImpl
import com.solrezo.lgapp.module.profile.activity.profile.view.ProfileView
import com.solrezo.lgapp.module.profile.adapter.ProfilePagerAdapter
import com.solrezo.lgapp.module.profile.gamerdata.PersonalDataFragment
import com.solrezo.lgapp.module.profile.gamerdata.ProfileGamerDataFragment
import com.solrezo.lgapp.module.profile.gamerdata.ProfilePhotosTab
import com.solrezo.lgapp.module.profile.model.ProfileTabsView
import com.solrezo.lgapp.network.module.profile.model.ProfileResponse
import com.solrezo.lgapp.util.ApiRequest
import com.squareup.okhttp.Callback
import com.squareup.okhttp.MediaType
import com.squareup.okhttp.MultipartBuilder
import com.squareup.okhttp.OkHttpClient
import com.squareup.okhttp.Request
import com.squareup.okhttp.RequestBody
import java.io.File
import java.io.IOException

/**
 * The profile page of MainActivity (page 0): one's own profile, or the one the "profileId"
 * argument names, with the tabs Multimedia, Perfil Personal and Zona Gamer. On one's own profile
 * the photo and the cover open ImageSourcePickerDialog and the picture taken or picked is uploaded;
 * on another's the menu blocks (BlockUserDialog) or reports (ReportDialog) the user. The dialogs
 * answer MainActivity, which calls back openGallery, openCamera, blockUser and reportWithReason;
 * ProfileActivity offers the same menu and requests through the companion's functions.
 */
class ProfileFragment : BaseFragment(), ProfileView {
    /**
     * Attached in initViews and detached in onDestroyView; showProfile still checks
     * isViewAvailable itself before touching views.
     */
    private val presenter: ProfilePresenter<ProfileView, ProfileInteractor> =
        ProfilePresenterImpl(ProfileInteractorImpl())

    /**
     * Set in onCreate, where a missing or zero argument is replaced by the signed-in account's id,
     * so by the time views exist it names the profile to show.
     */
    private var profileId: Long = 0
    /**
     * The last profile answered with state 0. The menu reads its username for the block dialog,
     * and it stays null until the first good answer.
     */
    private var profile: ProfileResponse? = null
    private var tabsView: ProfileTabsView? = null

    /** The picture the next pick replaces, by its upload method: profile.uploadPhoto or profile.uploadCover. */
    private var uploadMethod = "profile.uploadPhoto"

    /**
     * Compared with the session's account id each time it is read, so it follows whatever account
     * App holds at that moment.
     */
    private val isOwnProfile: Boolean
        get() = profileId == App.get().authorizeResponse.accountId

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        profileId = arguments?.getLong("profileId") ?: 0
        if (profileId == 0L) profileId = App.get().authorizeResponse.accountId
        // Block and Report only apply to someone else, so the options menu is requested only for
        // another user's profile.
        setHasOptionsMenu(!isOwnProfile)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.profile_fragment, container, false)
    }

    override fun initViews() {
        presenter.attach(this)
        tabsView = view!!.findViewById(R.id.profileTabsView)
        if (isOwnProfile) {
            // Only one's own photo and cover are tappable. Each tap stores its own upload method
            // before the picker opens, so the picture that comes back is sent to the matching
            // method.
            view!!.findViewById<View>(R.id.civProfilePhoto).setOnClickListener { pickPicture("profile.uploadPhoto") }
            view!!.findViewById<View>(R.id.ivCover).setOnClickListener { pickPicture("profile.uploadCover") }
        }
        reload()
    }

    override fun onDestroyView() {
        presenter.detach()
        super.onDestroyView()
    }

    /** Loads the profile again, as after a new photo or cover. */
    fun reload() {
        presenter.loadProfile(profileId)
    }

    override fun showNetworkError() = App.get().showNetworkError()

    override fun showProfile(profile: ProfileResponse) {
        // Answers with a non-zero state, and answers that arrive after the view is gone, are
        // dropped, and whatever was shown before stays on screen.
        if (!isViewAvailable || profile.state != 0) return
        this.profile = profile
        val root = view!!
        // Falls back to the username when no full name is set, e.g. fullname "" and username "neo"
        // show "neo".
        root.findViewById<TextView>(R.id.tvFullname).text =
            if (profile.fullname.isNullOrEmpty()) profile.username else profile.fullname
        root.findViewById<TextView>(R.id.tvUsername).text = "@" + profile.username
        // The city is appended only when cityId is not 0, giving "country - city"; with cityId 0
        // only the country name shows.
        root.findViewById<TextView>(R.id.tvLocation).text =
            if (profile.cityId != 0) profile.countryName + " - " + profile.cityName else profile.countryName
        root.findViewById<TextView>(R.id.tvProfileBio).text = profile.bio
        root.findViewById<TextView>(R.id.tvFriendsCount).text = "" + profile.friendsCount
        root.findViewById<TextView>(R.id.tvLikesCount).text = "" + profile.likesCount

        val photoView = root.findViewById<CircularImageView>(R.id.civProfilePhoto)
        ImageLoader.with(this).load(profile.lowPhotoUrl).placeholder(R.drawable.profile_default_photo).into(photoView)
        // Green border when the profile is online, red otherwise.
        photoView.setBorderColor(if (profile.isOnline!!) Color.GREEN else Color.RED)
        // Without a cover URL the layout's own cover image stays, and no load is started.
        if (!profile.normalCoverUrl.isNullOrBlank()) {
            ImageLoader.with(this).load(profile.normalCoverUrl).placeholder(R.drawable.profile_default_cover)
                .into(root.findViewById<ImageView>(R.id.ivCover))
        }

        // The tabs are built once, from the first profile; they load their own data.
        if (tabsView!!.viewPager.adapter == null && !profile.isInBlackList!!) {
            // A blacklisted profile gets no tabs. Because this check runs on every answer, the
            // tabs appear on a later reload once that flag is false. The personal and gamer pages
            // get the profile as it was at this build, and this code does not hand them later
            // ones.
            tabsView!!.viewPager.adapter = ProfilePagerAdapter(childFragmentManager, arrayListOf(
                ProfilePhotosTab.newInstance(profileId),
                PersonalDataFragment.Factory.create(profile),
                ProfileGamerDataFragment.newInstance(profile)))
            // Keeps the tab strip's selection in step with swipes of the pager.
            tabsView!!.viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabsView!!.tabLayout))
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The username is read when Block is tapped, so it comes from the latest loaded profile,
        // or is null if none has loaded yet.
        addBlockAndReport(menu, parentFragmentManager) { profile?.username }
    }

    /**
     * The target is stored before the dialog shows. The dialog's choice comes back as a call to
     * openGallery or openCamera.
     */
    private fun pickPicture(method: String) {
        uploadMethod = method
        ImageSourcePickerDialog().show(parentFragmentManager, "imageSource")
    }

    fun openGallery() {
        // Started on the activity, so MainActivity receives the result under the plain GALLERY
        // code (3).
        activity?.startActivityForResult(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), GALLERY)
    }

    fun openCamera() {
        // No EXTRA_OUTPUT is given, so the camera returns only a small bitmap in the "data" extra,
        // which onActivityResult compresses.
        activity?.startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA)
    }

    /** MainActivity hands on the gallery's picture (a content address) or the camera's (a small bitmap). */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks, empty results and other request codes end here without an upload.
        if (resultCode != Activity.RESULT_OK || data == null || (requestCode != GALLERY && requestCode != CAMERA)) return
        // Both sources write to one fixed cache file, which each pick overwrites.
        val file = File(requireContext().cacheDir, "profile_picture.jpg")
        if (requestCode == GALLERY) {
            // A null stream from the resolver ends the handling without an upload. The use blocks
            // close both streams even when the copy throws.
            val input = requireContext().contentResolver.openInputStream(data.data!!) ?: return
            input.use { source -> file.outputStream().use { source.copyTo(it) } }
        } else {
            val bitmap = data.extras?.get("data") as? Bitmap ?: return
            // The thumbnail is written as JPEG at quality 90 out of 100.
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        }
        upload(file)
    }

    /** Uploads the picture as sign-up uploads its photo, then reloads the page. */
    private fun upload(image: File) {
        showProgressDialog()
        // Multipart form fields: the file under uploaded_file, plus the session's accountId and
        // accessToken. uploadMethod selects the server method, so a photo pick posts to
        // profile.uploadPhoto and a cover pick to profile.uploadCover.
        val requestBody = MultipartBuilder().type(MultipartBuilder.FORM)
            .addFormDataPart("uploaded_file", image.name, RequestBody.create(MediaType.parse("image/jpg"), image))
            .addFormDataPart("accountId", App.get().authorizeResponse.accountId.toString())
            .addFormDataPart("accessToken", App.get().authorizeResponse.accessToken)
            .build()
        val request = Request.Builder().url("https://app.sample.example/api/v2019/method/$uploadMethod.inc.php")
            .addHeader("Accept", "application/json;").post(requestBody).build()
        // OkHttp calls back on a background thread, so UI work is posted to the activity's UI
        // thread. If the fragment has no activity by then, nothing is posted.
        OkHttpClient().newCall(request).enqueue(object : Callback {
            override fun onFailure(request: Request, e: IOException) {
                activity?.runOnUiThread { hideProgressDialog() }
            }

            override fun onResponse(response: com.squareup.okhttp.Response) {
                // The body is closed unread, and any response, whatever its status, ends the
                // progress dialog and triggers a reload.
                response.body().close()
                activity?.runOnUiThread {
                    hideProgressDialog()
                    if (isViewAvailable) reload()
                }
            }
        })
    }

    fun blockUser() {
        // Acts on this page's profileId; the username shown in the dialog is only for display.
        block(requireActivity(), profileId)
    }

    fun reportWithReason(reason: Int) {
        report(requireActivity(), profileId, reason)
    }

    companion object {
        /**
         * Request codes of the two picture sources; onActivityResult acts only on these two.
         */
        const val GALLERY = 3
        const val CAMERA = 5

        /**
         * Another user's menu, on this page and on ProfileActivity: Block and Report open
         * BlockUserDialog and ReportDialog, which answer the host activity.
         */
        fun addBlockAndReport(menu: Menu, fragmentManager: FragmentManager, username: () -> String?) {
            menu.add(R.string.action_block).setOnMenuItemClickListener {
                val dialog = BlockUserDialog()
                // Read at tap time and possibly null when no profile has loaded.
                dialog.arguments = Bundle().apply { putString("blockUsername", username()) }
                dialog.show(fragmentManager, "block")
                true
            }
            menu.add(R.string.action_report).setOnMenuItemClickListener {
                val dialog = ReportDialog()
                dialog.arguments = Bundle().apply { putInt("position", 0) }
                dialog.show(fragmentManager, "report")
                true
            }
        }

        fun block(activity: Activity, profileId: Long) {
            // Block sends no parameters beyond the ones send adds.
            send(activity, profileId, "profile.block", R.string.msg_user_blocked, HashMap())
        }

        /** [reason] is the report dialog's row, 0 to 3; -1 (no row checked) reports nothing. */
        fun report(activity: Activity, profileId: Long, reason: Int) {
            if (reason >= 0) send(activity, profileId, "profile.report", R.string.msg_user_reported, hashMapOf("reason" to reason.toString()))
        }

        /**
         * Adds the session's accountId and accessToken and the target profileId to the caller's
         * map, then queues a request whose form parameters are that map.
         */
        private fun send(activity: Activity, profileId: Long, method: String, doneMessage: Int, params: HashMap<String, String>) {
            params["accountId"] = App.get().authorizeResponse.accountId.toString()
            params["accessToken"] = App.get().authorizeResponse.accessToken
            params["profileId"] = profileId.toString()
            val request = object : ApiRequest("https://app.example/api/v2019/method/$method.inc.php",
                Response.Listener<Any> { response ->
                    if (!activity.isFinishing && !(response as org.json.JSONObject).getBoolean("error")) {
                        Toast.makeText(activity, doneMessage, Toast.LENGTH_SHORT).show()
                    }
                }, Response.ErrorListener { }) {
                override fun getParams(): Map<String, String> = params
            }
            // Gets the app-wide retry policy before it joins the app's shared request queue.
            App.applyDefaultRetryPolicy(request)
            App.get().addRequest(request)
        }
    }
}
