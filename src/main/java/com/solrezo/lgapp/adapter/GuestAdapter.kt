/*
 * Binds a list of Guest entries into profile_thumbnail rows, showing the photo, full name,
 * nickname with username, online and verified badges, a gender icon and a "new" marker. Each bind
 * resets the spinner and cancels the row's earlier load. It then either starts a load watched by
 * GuestPhotoListener or shows the default photo. The marker compares each entry's lastViewTime
 * with last_guests_view of the first account in the App's stored authorize response, so that
 * response must hold at least one account before any row binds.
 */
package com.solrezo.lgapp.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.balysv.materialripple.MaterialRippleLayout
import com.solrezo.lgapp.R
import com.solrezo.lgapp.app.view.App
import com.solrezo.lgapp.core.ImageLoader
import com.solrezo.lgapp.model.Guest

class GuestAdapter(private val mContext: Context, private val itemList: List<Guest>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		val view = LayoutInflater.from(parent.context).inflate(R.layout.profile_thumbnail, parent, false)
		return GuestViewHolder(view)
	}

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		val guestViewHolder = holder as GuestViewHolder
		val guest = itemList[position]

		// The spinner is shown first on every bind because recycled holders may still carry the
		// previous row's state, and a load still running for the previous row is cancelled.
		guestViewHolder.progressBar.visibility = View.VISIBLE
		ImageLoader.with(mContext).clear(guestViewHolder.profilePhoto)

		val photoUrl = guest.guestUserPhotoUrl

		// Null and empty URLs take the same path: the default photo is shown with the spinner
		// hidden at once, and no request starts.
		if (photoUrl != null) {
			if (photoUrl.isNotEmpty()) {
				val guestPhotoListener = GuestPhotoListener(guestViewHolder.progressBar, guestViewHolder.profilePhoto)
				ImageLoader.with(mContext)
						.load(photoUrl)
						.listener(guestPhotoListener)
						.into(guestViewHolder.profilePhoto)
			} else {
				guestViewHolder.progressBar.visibility = View.GONE
				guestViewHolder.profilePhoto.visibility = View.VISIBLE
				guestViewHolder.profilePhoto.setImageResource(R.drawable.profile_default_photo)
			}
		} else {
			guestViewHolder.progressBar.visibility = View.GONE
			guestViewHolder.profilePhoto.visibility = View.VISIBLE
			guestViewHolder.profilePhoto.setImageResource(R.drawable.profile_default_photo)
		}

		guestViewHolder.fullName.text = guest.fullName
		// Nickname and username share one line, so nickname "Ace" and username "ace_9" give "Ace
		// @ace_9".
		guestViewHolder.userName.text = "${guest.nickname} @${guest.userName}"

		guestViewHolder.onlineIcon.visibility = if (guest.isOnline!!) View.VISIBLE else View.GONE

		guestViewHolder.profileIcon.visibility = if (guest.isVerified!!) View.VISIBLE else View.GONE

		// Mostrar icono "Nuevo" solo si la visita no es anterior a last_guests_view
		guestViewHolder.newIcon.visibility = if (guest.lastViewTime < App.get().authorizeResponse.account[0].last_guests_view)
			View.GONE else View.VISIBLE

		// Gender 0 gives the male icon and any other value gives the female one.
		val iconSex = if (guest.gender == 0) R.drawable.ic_profile_male else R.drawable.ic_profile_female
		guestViewHolder.sexIcon.setImageDrawable(ContextCompat.getDrawable(mContext, iconSex))
	}

	inner class GuestViewHolder(view: View) : RecyclerView.ViewHolder(view) {
		private val ripple: MaterialRippleLayout
		val profilePhoto: ImageView
		val fullName: TextView
		val userName: TextView
		val onlineIcon: ImageView
		val profileIcon: ImageView
		val progressBar: ProgressBar
		val newIcon: ImageView
		val sexIcon: ImageView

		init {
			ripple = view.findViewById(R.id.parent)
			profilePhoto = view.findViewById(R.id.profileImg)
			fullName = view.findViewById(R.id.profileFullname)
			userName = view.findViewById(R.id.profileUsername)
			onlineIcon = view.findViewById(R.id.profileOnlineIcon)
			profileIcon = view.findViewById(R.id.profileIcon)
			progressBar = view.findViewById(R.id.progressBar)
			newIcon = view.findViewById(R.id.imageViewNew)
			sexIcon = view.findViewById(R.id.imageViewSex)
		}
	}

	override fun getItemCount(): Int {
		return itemList.size
	}
}
