/*
 * Shows a full-screen dialog announcing a match, with both users' photos, a subtitle naming the
 * other profile, a close button and a chat button. profile must be set before the dialog is
 * created, because onCreateDialog reads it with no null check. Both photos load through
 * ImageLoader and fall back to the default photo if a load fails. A chat tap passes profile to
 * listener, if one is set, and then dismisses; a close tap only dismisses.
 */
package com.solrezo.lgapp.module.tinder

import android.app.Dialog
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.load.DataSource
import com.google.android.material.button.MaterialButton
import com.solrezo.lgapp.R
import com.solrezo.lgapp.app.view.App
import com.solrezo.lgapp.core.ImageLoader
import com.mikhaellopez.circularimageview.CircularImageView

class TinderMatchDialog : BaseTinderDialog(), View.OnClickListener {
    lateinit var closeButton: ImageView
    lateinit var titleLayout: LinearLayout
    lateinit var subtitleText: TextView
    lateinit var meImage: CircularImageView
    lateinit var matchImage: CircularImageView
    lateinit var chatButton: MaterialButton

    var listener: MatchDialogListener? = null
    var profile: TinderProfile? = null

    /**
     * Inflates with no parent because the AlertDialog supplies its own container, then binds every
     * child view before it is used.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireActivity())
        val rootView: View = requireActivity().getLayoutInflater().inflate(R.layout.dialog_tinder_match, null)
        closeButton = rootView.findViewById(R.id.dialog_tinder_match_iv_close)
        titleLayout = rootView.findViewById(R.id.dialog_tinder_match_ll_title)
        subtitleText = rootView.findViewById(R.id.dialog_tinder_match_lbl_subtitle)
        meImage = rootView.findViewById(R.id.dialog_tinder_match_iv_me)
        matchImage = rootView.findViewById(R.id.dialog_tinder_match_iv_match)
        chatButton = rootView.findViewById(R.id.dialog_tinder_match_btn_chat)

        // The subtitle resource is a format pattern, and the profile's name fills its placeholder.
        val subtitle: String = getString(R.string.dialog_tinder_match_lbl_subtitle).format(profile!!.name)
        subtitleText.setText(subtitle)

        this.rootView = rootView
        builder.setView(rootView)
        val dialog = builder.create()
        // Window changes are made after create(), once the window exists, and the layout is
        // stretched to full screen in both directions.
        dialog.getWindow()!!.getAttributes().windowAnimations = R.style.CustomDialog
        dialog.getWindow()!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        chatButton.setOnClickListener(this)
        closeButton.setOnClickListener(this)

        loadImage(profile!!.imageUrl!!, matchImage)
        // The current user's photo comes from the first account in the stored authorize response.
        loadImage(App.get().authorizeResponse.account.get(0).lowPhotoUrl, meImage)

        return dialog
    }

    /**
     * Loads s into view, setting the default photo if the load fails; returning false leaves the
     * rest to Glide.
     */
    private fun loadImage(s: String, view: ImageView) {
        ImageLoader.with(requireActivity())
            .load(s)
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                    view.setImageResource(R.drawable.profile_default_photo)
                    return false
                }

                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    return false
                }
            })
            .into(view)
    }

    /**
     * This dialog is the click listener for both buttons, so it dispatches on the view id.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.dialog_tinder_match_btn_chat -> {
                if (listener != null) {
                    // profile is unwrapped here too, so it must still be set when chat is tapped.
                    listener!!.onStartChat(profile!!)
                }
                dismiss()
            }

            R.id.dialog_tinder_match_iv_close -> {
                dismiss()
            }
        }
    }

    companion object {
        /**
         * Shared slot for one dialog instance; this class never assigns it.
         */
        var instance: TinderMatchDialog? = null
    }

    /**
     * Receives the matched profile when the user chooses to start a chat.
     */
    interface MatchDialogListener {
        fun onStartChat(profile: TinderProfile)
    }
}
