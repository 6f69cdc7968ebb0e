/*
 * Binds a list of TablonUser likers to rows that show a circular avatar and a username. getView
 * inflates tablon_liker_item only when there is no row to recycle, and keeps a ViewHolder in the
 * view's tag. Each bind writes the row position into the username TextView's tag, and the avatar
 * click handler reads it back to open ProfileActivity for that user. Avatars load through
 * ImageLoader, falling back to the default photo when the URL is empty or the load fails.
 */
package com.solrezo.lgapp.module.tablon.adapter

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.solrezo.lgapp.module.profile.activity.profile.view.ProfileActivity
import com.solrezo.lgapp.R
import com.solrezo.lgapp.constants.BooleanFlags
import com.solrezo.lgapp.core.ImageLoader
import com.solrezo.lgapp.module.tablon.model.TablonUser
import com.mikhaellopez.circularimageview.CircularImageView

class TablonLikerItemAdapter(private val activity: FragmentActivity, tablonLikerItemList: List<TablonUser>) : BaseAdapter(), BooleanFlags {

    private val likerItems: List<TablonUser> = tablonLikerItemList
    /**
     * Filled on the first getView call and reused after that.
     */
    private var inflater: LayoutInflater? = null

    override fun getCount(): Int {
        return likerItems.size
    }

    override fun getItem(position: Int): Any {
        return likerItems[position]
    }

    override fun getItemId(position: Int): Long {
        // The row id is the position, so ids are stable only while the list does not change.
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val likerItem = likerItems[position]
        val likerInflater = inflater
                ?: (activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).also {
                    inflater = it
                }
        val view: View
        val holder: ViewHolder
        // Only a fresh row gets a new holder and click listener; a recycled row reuses both
        // through its tag.
        if (convertView == null) {
            view = likerInflater.inflate(R.layout.tablon_liker_item, null)
            holder = ViewHolder()
            view.tag = holder

            holder.photo = view.findViewById<View>(R.id.circularImageViewPhotoUser) as CircularImageView?
            holder.photo!!.setOnClickListener {
                val pos = holder.userLogin!!.tag as Int
                val tablonItem = likerItems[pos]
                val showProfileIntent = Intent(activity, ProfileActivity::class.java)
                showProfileIntent.putExtra("profileId", tablonItem.userId.toLong())
                activity.startActivity(showProfileIntent)
            }

            holder.userLogin = view.findViewById<View>(R.id.textViewFromUserLogin) as TextView?
        } else {
            view = convertView
            holder = convertView.tag as ViewHolder
        }

        // This must run on every bind, fresh or recycled, because the click handler depends on it.
        holder.userLogin!!.tag = position
        // A non-empty URL loads through FallbackPhotoListener; an empty one loads the bundled
        // default photo directly.
        if (likerItem.lowPhotoUrl.isNotEmpty()) {
            ImageLoader.with(activity)
                    .load(likerItem.lowPhotoUrl)
                    .listener(FallbackPhotoListener(holder))
                    .into(holder.photo!!)
        } else {
            ImageLoader.with(activity)
                    .load(R.drawable.profile_default_photo)
                    .listener(NoOpRequestListener())
                    .into(holder.photo!!)
        }
        holder.userLogin!!.text = likerItem.username

        return view
    }

    class ViewHolder {
        var photo: CircularImageView? = null
        var userLogin: TextView? = null
    }

    /** Sin acción sobre el resultado de la carga. */
    private class NoOpRequestListener : RequestListener<Drawable> {
        override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable>?,
                isFirstResource: Boolean
        ): Boolean = false

        override fun onResourceReady(
                resource: Drawable?,
                model: Any?,
                target: Target<Drawable>?,
                dataSource: DataSource?,
                isFirstResource: Boolean
        ): Boolean = false
    }

    /** Si falla la carga del avatar, muestra la foto de perfil por defecto. */
    private class FallbackPhotoListener(private val holder: ViewHolder) : RequestListener<Drawable> {
        override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable>?,
                isFirstResource: Boolean
        ): Boolean {
            // Returning false tells Glide the failure was not consumed here, so it still notifies
            // the target as usual.
            holder.photo!!.setImageResource(R.drawable.profile_default_photo)
            return false
        }

        override fun onResourceReady(
                resource: Drawable?,
                model: Any?,
                target: Target<Drawable>?,
                dataSource: DataSource?,
                isFirstResource: Boolean
        ): Boolean = false
    }

}
