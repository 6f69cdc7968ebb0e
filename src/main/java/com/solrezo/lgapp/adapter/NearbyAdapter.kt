/*
 * Binds a list of FanItem entries into profile_thumbnail rows, showing the photo, full name, a
 * distance-and-username line, and online and verified badges. Each bind resets the spinner and
 * cancels the row's earlier load. It then either starts a load that NearbyPhotoListener closes off
 * or shows the default photo. itemBackground and lines are applied on each bind, so changes reach
 * only rows bound after them.
 */
package com.solrezo.lgapp.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.balysv.materialripple.MaterialRippleLayout
import com.solrezo.lgapp.R
import com.solrezo.lgapp.core.ImageLoader
import com.solrezo.lgapp.model.FanItem

class NearbyAdapter(private val mContext: Context, private val itemList: List<FanItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

	/**
	 * The layout LayoutDialog picked: each item's background colour (0: none) and its lines of
	 * text (1: the name only).
	 */
	var itemBackground = 0
	var lines = 2

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		val view = LayoutInflater.from(parent.context).inflate(R.layout.profile_thumbnail, parent, false)
		return NearbyViewHolder(view)
	}

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		val nearbyViewHolder = holder as NearbyViewHolder
		val fanItem = itemList[position]

		// Reset on every bind so a recycled holder does not keep the last row's spinner state
		// nor its load still running.
		nearbyViewHolder.progressBar.visibility = View.VISIBLE
		ImageLoader.with(mContext).clear(nearbyViewHolder.profilePhoto)

		val photoUrl = fanItem.photoUrl

		// Null and empty URLs both skip the request and show the default photo with the spinner
		// hidden.
		if (photoUrl != null) {
			if (photoUrl.isNotEmpty()) {
				val nearbyPhotoListener = NearbyPhotoListener(nearbyViewHolder.progressBar, nearbyViewHolder.profilePhoto)
				ImageLoader.with(mContext).load(fanItem.photoUrl).listener(nearbyPhotoListener).into(nearbyViewHolder.profilePhoto)
			} else {
				nearbyViewHolder.progressBar.visibility = View.GONE
				nearbyViewHolder.profilePhoto.visibility = View.VISIBLE
				nearbyViewHolder.profilePhoto.setImageResource(R.drawable.profile_default_photo)
			}
		} else {
			nearbyViewHolder.progressBar.visibility = View.GONE
			nearbyViewHolder.profilePhoto.visibility = View.VISIBLE
			nearbyViewHolder.profilePhoto.setImageResource(R.drawable.profile_default_photo)
		}

		nearbyViewHolder.fullName.text = fanItem.fullName

		// The distance's toString is joined with "km @" and the username, so a distance of 2.5 and
		// username "ace" give "2.5km @ace". No rounding is applied here, unlike the two-decimal
		// format in DistanceAdapter.
		val userName = fanItem.distance.toString() + "km @" + fanItem.userName
		nearbyViewHolder.userName.text = userName
		nearbyViewHolder.itemView.setBackgroundColor(itemBackground)
		nearbyViewHolder.userName.visibility = if (lines > 1) View.VISIBLE else View.GONE

		// Visibility is set in both branches, so a recycled row never keeps the previous entry's
		// badge.
		if (fanItem.isOnline!!)
			nearbyViewHolder.onlineIcon.visibility = View.VISIBLE
		else
			nearbyViewHolder.onlineIcon.visibility = View.GONE

		if (fanItem.isVerified!!)
			nearbyViewHolder.profileIcon.visibility = View.VISIBLE
		else
			nearbyViewHolder.profileIcon.visibility = View.GONE
	}

	/**
	 * Finds each child view once per holder, so every later bind reuses the same references.
	 */
	inner class NearbyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
		private val ripple: MaterialRippleLayout
		val profilePhoto: ImageView
		val fullName: TextView
		val userName: TextView
		val onlineIcon: ImageView
		val profileIcon: ImageView
		val progressBar: ProgressBar

		init {
			ripple = view.findViewById(R.id.parent)
			profilePhoto = view.findViewById(R.id.profileImg)
			fullName = view.findViewById(R.id.profileFullname)
			userName = view.findViewById(R.id.profileUsername)
			onlineIcon = view.findViewById(R.id.profileOnlineIcon)
			profileIcon = view.findViewById(R.id.profileIcon)
			progressBar = view.findViewById(R.id.progressBar)
		}
	}

	override fun getItemCount(): Int {
		return itemList.size
	}
}
