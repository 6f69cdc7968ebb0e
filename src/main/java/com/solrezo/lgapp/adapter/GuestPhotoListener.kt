/*
 * Closes off the loading state of one guest row once its photo request ends. Either way the
 * spinner goes away and the image view is shown, and a failed load falls back to the default
 * photo.
 */
package com.solrezo.lgapp.adapter

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.solrezo.lgapp.R

class GuestPhotoListener(private val progressBar: ProgressBar, private val imageView: ImageView) : RequestListener<Drawable> {

	override fun onLoadFailed(e: GlideException?, model: Any, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
		progressBar.visibility = View.GONE
		imageView.visibility = View.VISIBLE
		imageView.setImageResource(R.drawable.profile_default_photo)
		// Returning false does not consume the event, so Glide still runs its usual handling of
		// the target after this callback.
		return false
	}

	override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
		progressBar.visibility = View.GONE
		imageView.visibility = View.VISIBLE
		return false
	}
}
