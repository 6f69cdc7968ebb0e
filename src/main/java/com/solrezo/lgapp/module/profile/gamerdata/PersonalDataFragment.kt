/*
 * Shows one user's profile details in a tab. onCreateView inflates the layout, looks up the
 * container and text views, makes the two link rows open a browser, and requests the profile by
 * id. ProfileLoadListener stores the response in the fragment and, when its state is 0, calls
 * populateViews, which fills in the labels and hides rows that have no value. The profile field is
 * shared by create(), the network callback and both click handlers, so it must be set before a
 * link row is tapped. create() is the entry point that sets profile, profileId and arguments
 * together.
 */
package com.solrezo.lgapp.module.profile.gamerdata

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.android.volley.VolleyError
import com.solrezo.lgapp.R
import com.solrezo.lgapp.app.view.App
import com.solrezo.lgapp.constants.BooleanFlags
import com.solrezo.lgapp.common.base.BaseFragment
import com.solrezo.lgapp.network.NetworkApiImpl
import com.solrezo.lgapp.network.gson.ResponseListener
import com.solrezo.lgapp.network.module.profile.model.ProfileResponse
import com.solrezo.lgapp.util.DeviceUtils

class PersonalDataFragment : BaseFragment(), BooleanFlags {

    /**
     * Whether this block is shown depends on allowShowMyInfo, the viewer's account id and
     * friendship; populateViews hides it first, then may show it again.
     */
    private var infoContainer: LinearLayout? = null
    private var statusContainer: LinearLayout? = null
    private var joinDateContainer: LinearLayout? = null
    private var birthDateContainer: LinearLayout? = null
    private var genderContainer: LinearLayout? = null
    private var relationshipStatusContainer: LinearLayout? = null
    private var politicalViewsContainer: LinearLayout? = null
    private var worldViewContainer: LinearLayout? = null
    private var personalPriorityContainer: LinearLayout? = null
    private var importantInOthersContainer: LinearLayout? = null
    private var smokingViewsContainer: LinearLayout? = null
    private var alcoholViewsContainer: LinearLayout? = null
    private var profileLookingContainer: LinearLayout? = null
    private var genderLikeContainer: LinearLayout? = null
    private var facebookContainer: LinearLayout? = null
    private var siteContainer: LinearLayout? = null

    /**
     * Each text view sits inside the matching container above. Hiding a row means setting the
     * container's visibility; the text view keeps its own.
     */
    private var statusText: TextView? = null
    private var joinDateText: TextView? = null
    private var birthDateText: TextView? = null
    private var genderText: TextView? = null
    private var relationshipStatusText: TextView? = null
    private var politicalViewsText: TextView? = null
    private var worldViewText: TextView? = null
    private var personalPriorityText: TextView? = null
    private var importantInOthersText: TextView? = null
    private var smokingViewsText: TextView? = null
    private var alcoholViewsText: TextView? = null
    private var profileLookingText: TextView? = null
    private var genderLikeText: TextView? = null
    private var facebookUrlText: TextView? = null
    private var siteUrlText: TextView? = null

    /**
     * This must be non-null by the time the profile is requested, or the !! there throws. It comes
     * either from create() or from the "profileId" argument.
     */
    internal var profileId: Long? = null

    /**
     * Set by create() and overwritten by each successful load. Reading it before either has
     * happened throws UninitializedPropertyAccessException, for example in a click handler.
     */
    lateinit var profile: ProfileResponse


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.profile_tab_personal_data, container, false)

        // The casts are to nullable types, so a missing id yields null here. The !! uses further
        // down would then throw.
        infoContainer = rootView.findViewById(R.id.profileInfoContainer) as LinearLayout?
        statusContainer = rootView.findViewById(R.id.profileStatusContainer) as LinearLayout?
        joinDateContainer = rootView.findViewById(R.id.profileJoinDateContainer) as LinearLayout?
        birthDateContainer = rootView.findViewById(R.id.profileBirthDateContainer) as LinearLayout?
        genderContainer = rootView.findViewById(R.id.profileGenderContainer) as LinearLayout?
        relationshipStatusContainer = rootView.findViewById(R.id.profileRelationshipStatusContainer) as LinearLayout?
        politicalViewsContainer = rootView.findViewById(R.id.profilePoliticalViewsContainer) as LinearLayout?
        worldViewContainer = rootView.findViewById(R.id.profileWorldViewContainer) as LinearLayout?
        personalPriorityContainer = rootView.findViewById(R.id.profilePersonalPriorityContainer) as LinearLayout?
        importantInOthersContainer = rootView.findViewById(R.id.profileImportantInOthersContainer) as LinearLayout?
        smokingViewsContainer = rootView.findViewById(R.id.profileSmokingViewsContainer) as LinearLayout?
        alcoholViewsContainer = rootView.findViewById(R.id.profileAlcoholViewsContainer) as LinearLayout?
        profileLookingContainer = rootView.findViewById(R.id.profileProfileLookingContainer) as LinearLayout?
        genderLikeContainer = rootView.findViewById(R.id.profileGenderLikeContainer) as LinearLayout?
        facebookContainer = rootView.findViewById(R.id.profileFacebookContainer) as LinearLayout?
        siteContainer = rootView.findViewById(R.id.profileSiteContainer) as LinearLayout?


        statusText = rootView.findViewById(R.id.profileStatus) as TextView?
        joinDateText = rootView.findViewById(R.id.profileJoinDate) as TextView?
        birthDateText = rootView.findViewById(R.id.profileBirthDate) as TextView?
        genderText = rootView.findViewById(R.id.profileGender) as TextView?
        relationshipStatusText = rootView.findViewById(R.id.profileRelationshipStatus) as TextView?
        politicalViewsText = rootView.findViewById(R.id.profilePoliticalViews) as TextView?
        worldViewText = rootView.findViewById(R.id.profileWorldView) as TextView?
        personalPriorityText = rootView.findViewById(R.id.profilePersonalPriority) as TextView?
        importantInOthersText = rootView.findViewById(R.id.profileImportantInOthers) as TextView?
        smokingViewsText = rootView.findViewById(R.id.profileSmokingViews) as TextView?
        alcoholViewsText = rootView.findViewById(R.id.profileAlcoholViews) as TextView?
        profileLookingText = rootView.findViewById(R.id.profileProfileLooking) as TextView?
        genderLikeText = rootView.findViewById(R.id.profileGenderLike) as TextView?
        facebookUrlText = rootView.findViewById(R.id.profileFacebookUrl) as TextView?
        siteUrlText = rootView.findViewById(R.id.profileSiteUrl) as TextView?


        facebookContainer!!.setOnClickListener {
            // populateViews hides this row when the page is null or empty. Before that runs, the
            // row has whatever visibility the layout gives it, and url!! throws on null.
            val url = profile.facebookPage

            if (!url!!.startsWith("https://") && !url.startsWith("http://")) {
                profile.facebookPage = "http://$url"
            }

            // ACTION_VIEW with an http(s) Uri lets the system choose an app that handles web
            // links.
            val intentBrowser = Intent(Intent.ACTION_VIEW)
            intentBrowser.data = Uri.parse(profile.facebookPage)

           startActivity(intentBrowser)
        }

        siteContainer!!.setOnClickListener {
            // Same steps as the Facebook row, but for instagramPage, which fills the row called
            // "site".
            val url = profile.instagramPage

            if (!url!!.startsWith("https://") && !url.startsWith("http://")) {
                profile.instagramPage = "http://$url"
            }

            val intentBrowser = Intent(Intent.ACTION_VIEW)
            intentBrowser.data = Uri.parse(profile.instagramPage)

            startActivity(intentBrowser)
        }




        // A new NetworkApiImpl is built every time the view is created, so each view creation
        // starts its own request.
        val networkApi = NetworkApiImpl()
        // profileId is set by create(), which also keeps it in the arguments for an instance the
        // system recreates. The profile is fetched again even though create() already supplied
        // one, and the fresh copy replaces it on success.
        if (profileId == null) profileId = arguments?.getLong("profileId")
        // The result comes back through ProfileLoadListener. The fragment itself does nothing more
        // with the request after this call.
        networkApi.getProfile(profileId!!, ProfileLoadListener(this))

        return rootView
    }

    override fun initViews() {

    }

    /**
     * A nested class, not an inner one, so it reaches the fragment only through the constructor
     * parameter.
     */
    class ProfileLoadListener(private val fragment: PersonalDataFragment) : ResponseListener<ProfileResponse> {
        override fun onSuccess(response: ProfileResponse) {
            // The response can arrive after the view is gone. In that case it is dropped, and the
            // stored profile stays as it was.
            if (fragment.isViewAvailable) {
                fragment.profile = response

                // Any other state still replaces the stored profile, but the views keep the values
                // they were inflated with.
                if (fragment.profile.state == 0) {
                    fragment.populateViews()
                }
            }

        }

        /**
         * Errors are ignored, so the tab keeps its layout defaults and the profile passed to
         * create().
         */
        override fun onError(error: VolleyError) {

        }
    }

    companion object Factory {

        /**
         * The arguments bundle survives when the system recreates the fragment, but the profile
         * field does not. A recreated instance therefore has a profileId and only gets a profile
         * once the load succeeds.
         */
        fun create(profile: ProfileResponse): PersonalDataFragment {
            val fragment = PersonalDataFragment()
            fragment.profile = profile
            fragment.profileId = profile.id
            fragment.arguments = Bundle().apply { putLong("profileId", profile.id) }

            return fragment
        }
    }

    /**
     * Called only from ProfileLoadListener after the view check. getString and activity both need
     * the fragment to be attached.
     */
    private fun populateViews() {
        // Null and empty are treated the same, so a blank page hides the whole row.
        if (profile.facebookPage == null || profile.facebookPage!!.length == 0) {
            facebookContainer!!.visibility = View.GONE
        } else {
            facebookContainer!!.visibility = View.VISIBLE
            facebookUrlText!!.text = profile.facebookPage
        }

        if (profile.instagramPage == null || profile.instagramPage!!.length == 0) {
            siteContainer!!.visibility = View.GONE
        } else {
            siteContainer!!.visibility = View.VISIBLE
            siteUrlText!!.text = profile.instagramPage
        }

        if (profile.bio == null || profile.bio!!.length == 0) {
            statusContainer!!.visibility = View.GONE
        } else {
            statusContainer!!.visibility = View.VISIBLE
            statusText!!.text = profile.bio
        }

        // Only 0 gives the male label; any other value, such as 1 or 2, shows female.
        if (profile.sex == 0) {
            genderText!!.text = getString(R.string.label_sex) + ": " + getString(R.string.label_male)
        } else {
            genderText!!.text = getString(R.string.label_sex) + ": " + getString(R.string.label_female)
        }

        // activity is cast to a non-null Activity, so this throws if the fragment has no activity.
        // DeviceUtils turns each numeric code into display text.
        val deviceUtils = DeviceUtils(activity as Activity)

        // The labels below are always set, even for code 0. The checks further down then hide
        // those rows.
        relationshipStatusText!!.text = getString(R.string.account_relationship_status) + ": " + deviceUtils.formatRelationshipStatus(profile.relationshipStatus)

        politicalViewsText!!.text = getString(R.string.account_political_views) + ": " + deviceUtils.formatPoliticalViews(profile.politicalViews)

        worldViewText!!.text = getString(R.string.account_world_view) + ": " + deviceUtils.formatWorldView(profile.worldView)

        personalPriorityText!!.text = getString(R.string.account_personal_priority) + ": " + deviceUtils.formatPersonalPriority(profile.personalPriority)

        importantInOthersText!!.text = getString(R.string.account_important_in_others) + ": " + deviceUtils.formatImportantInOthers(profile.importantInOthers)

        smokingViewsText!!.text = getString(R.string.account_smoking_views) + ": " + deviceUtils.formatViewsOnSmoking(profile.viewsOnSmoking)

        alcoholViewsText!!.text = getString(R.string.account_alcohol_views) + ": " + deviceUtils.formatViewsOnAlcohol(profile.viewsOnAlcohol)

        profileLookingText!!.text = getString(R.string.account_profile_looking) + ": " + deviceUtils.formatYouLooking(profile.youLooking)

        genderLikeText!!.text = getString(R.string.account_profile_like) + ": " + deviceUtils.formatYouLike(profile.youLike)

        // createDate is shown exactly as the server sends it, with no formatting.
        joinDateText!!.text = getString(R.string.label_profile_join) + ": " + profile.createDate


        // Only the exact value 1 shows the birthday; 0, 2 and any other value hide it. Both the
        // text and its container are toggled.
        if (profile.allowShowMyBirthday == 1) {
            birthDateText!!.visibility = View.VISIBLE
            birthDateContainer!!.visibility = View.VISIBLE
            birthDateText!!.text = getString(R.string.label_profile_birth) + ": " + profile.formattedBirthDate
        } else {
            birthDateText!!.visibility = View.GONE
            birthDateContainer!!.visibility = View.GONE
        }

        // A code of 0 hides the row. Nothing in this method sets these rows back to VISIBLE, so
        // for non-zero codes they keep their layout visibility.
        if (profile.relationshipStatus == 0) {
            relationshipStatusContainer!!.visibility = View.GONE
        }

        if (profile.politicalViews == 0) {
            politicalViewsContainer!!.visibility = View.GONE
        }


        if (profile.worldView == 0) {
            worldViewContainer!!.visibility = View.GONE
        }

        if (profile.personalPriority == 0) {
            personalPriorityContainer!!.visibility = View.GONE
        }

        if (profile.importantInOthers == 0) {
            importantInOthersContainer!!.visibility = View.GONE
        }

        if (profile.viewsOnSmoking == 0) {
            smokingViewsContainer!!.visibility = View.GONE
        }

        if (profile.viewsOnAlcohol == 0) {
            alcoholViewsContainer!!.visibility = View.GONE
        }

        if (profile.youLooking == 0) {
            profileLookingContainer!!.visibility = View.GONE
        }

        if (profile.youLike == 0) {
            genderLikeContainer!!.visibility = View.GONE
        }

        // It is hidden first so that the early return below leaves it hidden unless the friend
        // check shows it.
        infoContainer!!.visibility = View.GONE

        // Info is shown when allowShowMyInfo is 0 or the profile is the user's own;
        // with allowShowMyInfo == 1 only friends see it.
        if (profile.allowShowMyInfo != 0) {
            // The viewer's own account id comes from App. On their own profile the viewer skips
            // this branch and reaches the final line, whatever the setting.
            if (App.get().authorizeResponse.accountId != profile.id) {
                // For example, allowShowMyInfo 2 viewed by someone else stays hidden; 1 viewed by
                // a friend is shown; 1 viewed by a non-friend stays hidden. isFriend!! throws if
                // it is null when the value is 1.
                if (profile.allowShowMyInfo == 1) {
                    if (profile.isFriend!!) {
                        infoContainer!!.visibility = View.VISIBLE
                    }
                }
                // Returning here skips the unconditional VISIBLE on the last line.
                return
            }
        }
        infoContainer!!.visibility = View.VISIBLE
    }
}
