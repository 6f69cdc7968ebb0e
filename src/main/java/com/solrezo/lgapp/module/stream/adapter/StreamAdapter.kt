/*
 * Binds a list of StreamItem entries to RecyclerView rows inflated from stream_item, one
 * StreamViewHolder per row. Each row shows the sender's username, sets two marker icons from the
 * item's tinder and itemType fields, and loads an image into the avatar view. The listener chosen
 * during binding decides which views the holder updates when that image load ends.
 */
package com.solrezo.lgapp.module.stream.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.solrezo.lgapp.R
import com.solrezo.lgapp.core.ImageLoader
import com.solrezo.lgapp.module.stream.viewholder.StreamViewHolder
import com.solrezo.lgapp.network.module.feed.model.StreamItem

/**
 * Adapter ListView stream.
 * See [RecyclerView.Adapter]
 * See [StreamViewHolder]
 */
class StreamAdapter(
        private val context: Context,
        private val layoutInflater: LayoutInflater,
        private val streamItemList: List<StreamItem>
) : RecyclerView.Adapter<StreamViewHolder>() {

    init {
        // Stable ids must be enabled before the adapter is attached to a RecyclerView, so this
        // runs in init, before any attach can happen.
        setHasStableIds(true)
    }

    override fun getItemId(position: Int): Long {
        // StreamItem.id must be unique in the list, because RecyclerView uses stable ids to match
        // rows to views across data changes.
        return streamItemList[position].id
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StreamViewHolder {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is passed
        // only so the row gets the right layout params.
        val view = layoutInflater.inflate(R.layout.stream_item, parent, false)
        return StreamViewHolder(view)
    }

    override fun getItemCount(): Int = streamItemList.size

    override fun onBindViewHolder(holder: StreamViewHolder, position: Int) {
        val item = streamItemList[position]
        // The username gets an @ prefix: "user" is shown as "@user".
        holder.username?.text = "@${item.fromUserUsername}"

        // Sets the ¡Flechazos! mark both ways, so a recycled holder never keeps the last post's.
        if (item.tinder == 0) {
            holder.tinderIcon?.visibility = View.GONE
        } else {
            holder.tinderIcon?.visibility = View.VISIBLE
        }

        // itemType 1 loads imgUrl with ImageLoadListener; any other value loads previewImgUrl and
        // hides the video icon.
        if (item.itemType == 1) {
            holder.videoIcon?.visibility = View.VISIBLE
            // avatar!! throws NullPointerException if the layout has no ivImage view.
            ImageLoader.with(context).load(item.imgUrl)
                    .listener(StreamViewHolder.ImageLoadListener(holder))
                    .into(holder.avatar!!)
        } else {
            holder.videoIcon?.visibility = View.GONE
            ImageLoader.with(context).load(item.previewImgUrl)
                    .listener(StreamViewHolder.PreviewLoadListener(holder))
                    .into(holder.avatar!!)
        }
    }
}
