/*
 * Binds a list of DistanceUser entries into profile_thumbnail rows of a RecyclerView, showing the
 * photo, names, online and verified badges, a gender icon and a distance label. Each bind first
 * resets the row's spinner and cancels any earlier image load. It then either starts a load whose
 * DistancePhotoListener hides the spinner when the load ends, or shows the default photo straight
 * away. The public itemBackground and lines fields are read on every bind, so a change reaches
 * only rows bound after it unless the caller makes the adapter rebind.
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
import com.solrezo.lgapp.core.ImageLoader
import com.solrezo.lgapp.model.DistanceUser

class DistanceAdapter(private val mContext: Context, private val itemList: List<DistanceUser>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

	/**
	 * The layout LayoutDialog picked: each item's background colour (0: none) and its lines of
	 * text (1: the name only).
	 */
	var itemBackground = 0
	var lines = 2

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		val view = LayoutInflater.from(parent.context).inflate(R.layout.profile_thumbnail, parent, false)
		return DistanceViewHolder(view)
	}

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		// The cast holds because onCreateViewHolder only ever creates DistanceViewHolder instances
		// under a single view type.
		val distanceViewHolder = holder as DistanceViewHolder
		val distanceUser = itemList[position]

		// Reset for recycled holders before deciding whether a load is needed; a load still
		// running for the previous row is cancelled.
		distanceViewHolder.progressBar.visibility = View.VISIBLE
		ImageLoader.with(mContext).clear(distanceViewHolder.profilePhoto)

		val photoUrl = distanceUser.normalPhotoUrl

		// A null URL and an empty URL take the same path: the default photo is shown, no request
		// starts, and the spinner set above is hidden at once.
		if (photoUrl != null) {
			if (photoUrl.isNotEmpty()) {
				val distancePhotoListener = DistancePhotoListener(distanceViewHolder.progressBar, distanceViewHolder.profilePhoto)
				ImageLoader.with(mContext)
						.load(distanceUser.normalPhotoUrl)
						.listener(distancePhotoListener)
						.into(distanceViewHolder.profilePhoto)
			} else {
				distanceViewHolder.progressBar.visibility = View.GONE
				distanceViewHolder.profilePhoto.visibility = View.VISIBLE
				distanceViewHolder.profilePhoto.setImageResource(R.drawable.profile_default_photo)
			}
		} else {
			distanceViewHolder.progressBar.visibility = View.GONE
			distanceViewHolder.profilePhoto.visibility = View.VISIBLE
			distanceViewHolder.profilePhoto.setImageResource(R.drawable.profile_default_photo)
		}

		distanceViewHolder.fullName.text = distanceUser.fullName

		distanceViewHolder.userName.text = "@${distanceUser.userName}"
		distanceViewHolder.itemView.setBackgroundColor(itemBackground)
		distanceViewHolder.userName.visibility = if (lines > 1) View.VISIBLE else View.GONE

		distanceViewHolder.onlineIcon.visibility = if (distanceUser.isOnline!!) View.VISIBLE else View.GONE

		distanceViewHolder.profileIcon.visibility = if (distanceUser.isVerified!!) View.VISIBLE else View.GONE

		distanceViewHolder.distanceText.visibility = View.VISIBLE

		val distance = distanceUser.distance

		// At 0.5 km or less the row reads "Cerca de ti"; beyond that it shows two decimals plus "
		// Km", so 3.14159 becomes "3.14 Km", with the decimal separator taken from the default
		// locale by String.format.
		val distanceTextToShow = if (distance <= 0.5) "Cerca de ti" else String.format("%.2f", distance) + " Km"
		distanceViewHolder.distanceText.text = distanceTextToShow

		// Sin ubicación conocida
		if (distanceUser.latitude == 0.0 && distanceUser.longitude == 0.0)
			// This runs after the distance text is set, so a position of exactly 0,0 replaces
			// whatever distance label was chosen above.
			distanceViewHolder.distanceText.text = "-- Km"

		// Gender 0 selects the male icon; every other value selects the female icon.
		val iconSex = if (distanceUser.gender == 0) R.drawable.ic_profile_male else R.drawable.ic_profile_female
		distanceViewHolder.sexIcon.setImageDrawable(ContextCompat.getDrawable(mContext, iconSex))
	}

	inner class DistanceViewHolder(view: View) : RecyclerView.ViewHolder(view) {
		private val ripple: MaterialRippleLayout
		val profilePhoto: ImageView
		val fullName: TextView
		val userName: TextView
		val onlineIcon: ImageView
		val profileIcon: ImageView
		val progressBar: ProgressBar
		val sexIcon: ImageView
		val distanceText: TextView

		init {
			ripple = view.findViewById(R.id.parent)
			profilePhoto = view.findViewById(R.id.profileImg)
			fullName = view.findViewById(R.id.profileFullname)
			userName = view.findViewById(R.id.profileUsername)
			onlineIcon = view.findViewById(R.id.profileOnlineIcon)
			profileIcon = view.findViewById(R.id.profileIcon)
			progressBar = view.findViewById(R.id.progressBar)
			sexIcon = view.findViewById(R.id.imageViewSex)
			distanceText = view.findViewById(R.id.textViewDistance)
		}
	}

	override fun getItemCount(): Int = itemList.size
}
