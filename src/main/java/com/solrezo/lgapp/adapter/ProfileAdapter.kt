/*
 * Binds a list of friends into profile thumbnail cards in a RecyclerView: photo, full name,
 * @username, online and verified badges, and a gender icon. A holder looks up its child views
 * once, and each bind only fills them in. The photo is loaded through ImageLoader while a spinner
 * shows. ImageLoadListener hides the spinner when the load finishes. On failure it shows the
 * default photo, and a missing URL leads to the same result without any load.
 */
package com.solrezo.lgapp.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.balysv.materialripple.MaterialRippleLayout
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.solrezo.lgapp.R
import com.solrezo.lgapp.core.ImageLoader
import com.solrezo.lgapp.model.Friend

class ProfileAdapter(private val mContext: Context, private val itemList: List<Friend>) : androidx.recyclerview.widget.RecyclerView.Adapter<ProfileAdapter.ProfileViewHolder>() {

    override fun onBindViewHolder(holder: ProfileViewHolder, position: Int) {
        val item = itemList[position]
        // The spinner is shown first on every bind, because a recycled holder may still have it
        // hidden. Each path below hides it again. A load still running for the previous row is
        // cancelled.
        holder.progressBar.visibility = View.VISIBLE
        ImageLoader.with(mContext).clear(holder.photo)
        // A null URL and an empty URL end the same way: no load starts, the spinner is hidden and
        // the default photo is shown.
        if (item.friendUserPhotoUrl != null) {
            if (item.friendUserPhotoUrl!!.isNotEmpty()) {
                // ImageLoadListener is given this holder's spinner and photo, so it can hide the
                // spinner once Glide succeeds or fails.
                ImageLoader.with(mContext).load(item.friendUserPhotoUrl!!).listener(ImageLoadListener(holder.progressBar, holder.photo)).into(holder.photo)
            } else {
                holder.progressBar.visibility = View.GONE
                holder.photo.visibility = View.VISIBLE
                holder.photo.setImageResource(R.drawable.profile_default_photo)
            }
        } else {
            holder.progressBar.visibility = View.GONE
            holder.photo.visibility = View.VISIBLE
            holder.photo.setImageResource(R.drawable.profile_default_photo)
        }
        holder.fullName.text = item.fullName
        // A username of user1 is shown as @user1.
        holder.username.text = "@" + item.username
        // isOnline and isVerified must not be null here; the !! throws NullPointerException on a
        // null value.
        holder.onlineIcon.visibility = if (item.isOnline!!) View.VISIBLE else View.GONE
        holder.icon.visibility = if (item.isVerified!!) View.VISIBLE else View.GONE
        // Gender 0 picks the male icon; every other value picks the female one.
        val sex = if (item.gender == 0) R.drawable.ic_profile_male else R.drawable.ic_profile_female
        // The drawable is resolved against mContext, the adapter's context, not the parent view's.
        val sexIcon = ContextCompat.getDrawable(mContext, sex)
        holder.sexIcon.setImageDrawable(sexIcon)
    }

    override fun onCreateViewHolder(parent: ViewGroup, position: Int): ProfileViewHolder {
        // attachToRoot is false because RecyclerView adds the row itself; the parent still
        // supplies the layout params.
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.profile_thumbnail, parent, false)
        return ProfileViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    /**
     * All child views are looked up once per holder, so each bind only sets values.
     */
    inner class ProfileViewHolder(view: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(view) {
        val rippleView: MaterialRippleLayout = view.findViewById(R.id.parent)
        val photo: ImageView              = view.findViewById(R.id.profileImg)
        val fullName: TextView            = view.findViewById(R.id.profileFullname)
        val username: TextView            = view.findViewById(R.id.profileUsername)
        val onlineIcon: ImageView         = view.findViewById(R.id.profileOnlineIcon)
        val icon: ImageView               = view.findViewById(R.id.profileIcon)
        val progressBar: ProgressBar      = view.findViewById(R.id.progressBar)
        val sexIcon: ImageView            = view.findViewById(R.id.imageViewSex)
    }

    /**
     * Both callbacks leave the same visible state, with the spinner gone and the photo shown. Only
     * a failure also sets the default photo.
     */
    class ImageLoadListener(private val progressBar: ProgressBar, private val photo: ImageView) : RequestListener<Drawable> {

        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
            progressBar.visibility = View.GONE
            photo.visibility = View.VISIBLE
            photo.setImageResource(R.drawable.profile_default_photo)
            return false
        }
        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
            progressBar.visibility = View.GONE
            photo.visibility = View.VISIBLE
            // Returning false lets Glide carry on and place the loaded drawable into the photo
            // view.
            return false
        }
    }

}
