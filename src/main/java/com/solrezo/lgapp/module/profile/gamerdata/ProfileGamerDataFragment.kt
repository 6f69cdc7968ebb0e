/*
 * Shows a profile's gaming-platform ids in editable fields. newInstance sets the profile and its
 * id, and also keeps the id in the arguments. onCreateView binds the seven inputs and then
 * requests the profile again by id. GamerDataListener stores the reply and calls populateFields,
 * which copies each non-empty id into its input. The inputs must be bound before that callback
 * runs.
 */
package com.solrezo.lgapp.module.profile.gamerdata

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.solrezo.lgapp.R
import com.solrezo.lgapp.constants.BooleanFlags
import com.solrezo.lgapp.common.base.BaseFragment
import com.solrezo.lgapp.network.NetworkApiImpl
import com.solrezo.lgapp.network.module.profile.model.ProfileResponse

class ProfileGamerDataFragment : BaseFragment(), BooleanFlags {

    companion object {

        /**
         * Use this instead of the constructor, since profile and profileId are set only here (the
         * id also in the arguments).
         */
        fun newInstance(profile: ProfileResponse):ProfileGamerDataFragment{
            val profileGamerDataFragment = ProfileGamerDataFragment()
            profileGamerDataFragment.profile = profile
            profileGamerDataFragment.profileId = profile.id
            // The arguments bundle survives the system recreating the fragment, unlike the two
            // fields set just above.
            profileGamerDataFragment.arguments = Bundle().apply { putLong("profileId", profile.id) }

            return profileGamerDataFragment
        }

    }

    /**
     * Set by newInstance and replaced by each successful fetch; populateFields reads it, so it
     * must be set before that call, or the lateinit read throws.
     */
    lateinit var profile: ProfileResponse
    var profileId: Long? = null

    private var steamInput: EditText? = null
    private var originInput: EditText? = null
    private var lolInput: EditText? = null
    private var  psnInput: EditText? = null
    private var  xboxInput: EditText? = null
    private var  blizzardInput: EditText? = null
    private var  nintendoInput: EditText? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val rootView = inflater.inflate(R.layout.profile_tab_gamer_data, container, false)

        steamInput = rootView.findViewById(R.id.etxtSteamId)
        originInput = rootView.findViewById(R.id.etxtOriginId)
        lolInput = rootView.findViewById(R.id.etxtLOLId)
        psnInput = rootView.findViewById(R.id.etxtPSNId)
        xboxInput = rootView.findViewById(R.id.etxtXBoxId)
        blizzardInput = rootView.findViewById(R.id.etxtBlizzardId)
        nintendoInput = rootView.findViewById(R.id.etxtNintendoId)

        // Requires profileId to be set, or the double-bang throws; an instance the system recreates
        // reads it back from the arguments newInstance keeps. The inputs must be bound above
        // first because the listener fills them.
        if (profileId == null) profileId = arguments?.getLong("profileId")
        NetworkApiImpl().getProfile(profileId!!, GamerDataListener(this))

        return rootView
    }

    /**
     * An id equal to the empty string is skipped, so its input keeps its current text instead of
     * being overwritten.
     */
    fun populateFields(){
        if (profile.steamId != ""){
            // The double-bang assumes onCreateView has already bound this input; if populateFields
            // is called before that, it throws.
            steamInput!!.setText(profile.steamId)
        }

        if (profile.originId != ""){
            originInput!!.setText(profile.originId)
        }

        if (profile.lolId != ""){
            lolInput!!.setText(profile.lolId)
        }

        if (profile.psnId != ""){
            psnInput!!.setText(profile.psnId)
        }

        if (profile.xboxId != ""){
            xboxInput!!.setText(profile.xboxId)
        }

        if (profile.blizzardId != ""){
            blizzardInput!!.setText(profile.blizzardId)
        }

        if (profile.nintendoId != ""){
            nintendoInput!!.setText(profile.nintendoId)
        }
    }

    override fun initViews() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
