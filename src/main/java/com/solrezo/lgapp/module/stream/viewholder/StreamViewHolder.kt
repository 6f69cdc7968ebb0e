/*
 * Caches the child views of one stream row so the adapter can set them without repeated lookups.
 * It also supplies two image request listeners that update those views when a load ends. Each view
 * is looked up once at construction and held as nullable, so a layout missing that id leaves the
 * field null and the safe calls skip it. ImageLoadListener serves itemType 1 rows and shows the
 * video icon after the load; PreviewLoadListener only hides the progress bar.
 */
package com.solrezo.lgapp.module.stream.viewholder

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.solrezo.lgapp.R
import com.mikhaellopez.circularimageview.CircularImageView

/**
 * ViewHolder for ListView stream.
 * See [RecyclerView.ViewHolder]
 * See [StreamAdapter]
 */
class StreamViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val relativeLayout: RelativeLayout? = itemView.findViewById(R.id.relativeLayout)
    val avatar: CircularImageView? = itemView.findViewById(R.id.ivImage)
    val videoIcon: ImageView? = itemView.findViewById(R.id.ivVideo)
    val progressBar: ProgressBar? = itemView.findViewById(R.id.progressBar)
    val tinderIcon: ImageView? = itemView.findViewById(R.id.ivTinder)
    val username: TextView? = itemView.findViewById(R.id.tvUsername)

    /**
     * Each callback returns false, so Glide still does its default target handling: it sets the
     * drawable on success and the error drawable, if one is set, on failure.
     */
    class ImageLoadListener(private val holder: StreamViewHolder) : RequestListener<Drawable> {
        override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
            holder.progressBar?.visibility = View.GONE
            holder.videoIcon?.visibility = View.VISIBLE
            return false
        }

        // A failed load clears the spinner and shows the icon, just as a successful load does, so
        // the row does not stay in its loading state.
        override fun onLoadFailed(e: GlideException?, model: Any, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
            holder.progressBar?.visibility = View.GONE
            holder.videoIcon?.visibility = View.VISIBLE
            return false
        }
    }

    /**
     * Leaves videoIcon alone; the adapter has already hidden it for these rows.
     */
    class PreviewLoadListener(private val holder: StreamViewHolder) : RequestListener<Drawable> {
        override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
            holder.progressBar?.visibility = View.GONE
            return false
        }

        override fun onLoadFailed(e: GlideException?, model: Any, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
            holder.progressBar?.visibility = View.GONE
            return false
        }
    }

}
