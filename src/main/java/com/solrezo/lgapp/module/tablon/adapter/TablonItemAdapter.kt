/*
 * Binds a mutable list of Tablon posts to list rows through a BaseAdapter, showing author, time,
 * like and comment counts, HTML text and an optional image or video thumbnail. Each row view is
 * inflated once and then recycled; its child views are cached in a ViewHolder kept as the view's
 * tag, and click handlers are attached only when the view is first inflated. Because those
 * handlers outlive any single binding, every getView call writes the current position into view
 * tags, and each handler reads a tag back to find its Tablon. Like and delete actions send Volley
 * requests through App with the signed-in account id and access token, and their responses change
 * the shared list or the Tablon objects in place.
 */
package com.solrezo.lgapp.module.tablon.adapter

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.android.volley.Response
import com.android.volley.VolleyError
import android.graphics.drawable.Drawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.solrezo.lgapp.PhotoViewActivity
import com.solrezo.lgapp.module.profile.activity.profile.view.ProfileActivity
import com.solrezo.lgapp.R
import com.solrezo.lgapp.VideoViewActivity
import com.solrezo.lgapp.app.view.App
import com.solrezo.lgapp.constants.BooleanFlags
import com.solrezo.lgapp.core.ImageLoader
import com.solrezo.lgapp.module.tablon.TablonDetailActivity
import com.solrezo.lgapp.module.tablon.dialog.PostLikersDialogFragment
import com.solrezo.lgapp.module.tablon.model.Tablon
import com.solrezo.lgapp.util.ApiRequest
import com.mikhaellopez.circularimageview.CircularImageView
import com.vanniktech.emoji.EmojiTextView
import com.varunest.sparkbutton.SparkButton
import org.json.JSONException
import org.json.JSONObject
import java.util.HashMap

/**
 * tablonItemList is the caller's own list, not a copy: the delete handler removes entries from it
 * and the like response edits its Tablon objects, so the caller sees both changes.
 */
class TablonItemAdapter(private val activity: FragmentActivity, private val tablonItemList: MutableList<Tablon>) :
    BaseAdapter(), BooleanFlags {
    /**
     * Selects the row layout. R.layout.tablon_item binds the full post row; any other value takes
     * the branches meant for R.layout.tablon_item_comment, which use a report button in place of
     * the category, comment-count, media and comment views.
     */
    private var layoutId: Int = R.layout.tablon_item
    /**
     * Left null until the first getView call, which fetches it from the activity and keeps it for
     * later calls.
     */
    private var inflater: LayoutInflater? = null

    override fun getCount(): Int = this.tablonItemList.size

    override fun getItem(i: Int): Any = this.tablonItemList[i]

    /**
     * The position doubles as the id, so ids shift down by one for every entry after a removed
     * one.
     */
    override fun getItemId(i: Int): Long = i.toLong()

    /**
     * A null convertView means a new row: inflate it, cache its children and attach listeners
     * once. Otherwise the holder is read back from the tag. The binding code after the branch runs
     * in both cases.
     */
    override fun getView(i: Int, convertViewLocal: View?, parent: ViewGroup): View {
        val holder: ViewHolder
        var convertView = convertViewLocal
        val tablonItem = this.tablonItemList[i]
        val inflater = this.inflater ?: (activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).also { this.inflater = it }
        if (convertView == null) {
            convertView = inflater.inflate(this.layoutId, null)
            val viewHolder = ViewHolder()
            holder = viewHolder
            viewHolder.userPhoto = convertView!!.findViewById(R.id.imageViewUserPhoto)
            viewHolder.username = convertView.findViewById(R.id.textViewUsername)
            viewHolder.timeAgo = convertView.findViewById(R.id.textViewTimeAgo)
            viewHolder.favoritesCount = convertView.findViewById(R.id.textViewFovoritesCount)
            viewHolder.deleteButton = convertView.findViewById(R.id.imageViewDelete)
            viewHolder.text = convertView.findViewById(R.id.textViewTablonText)
            viewHolder.likeButton = convertView.findViewById(R.id.sparkButtonLike)
            viewHolder.showLikeButton = convertView.findViewById(R.id.imageViewShowLike)
            // Which views exist depends on the layout, so only that layout's ViewHolder fields are
            // assigned here and the others stay uninitialised.
            if (this.layoutId == R.layout.tablon_item) {
                viewHolder.categoryName = convertView.findViewById(R.id.textViewCategoryName)
                viewHolder.commentsCount = convertView.findViewById(R.id.textViewCommenstCount)
                viewHolder.tablonImage = convertView.findViewById(R.id.imageViewTablonImg)
                viewHolder.videoPlayButton = convertView.findViewById(R.id.imageViewTablonVideoPlay)
                viewHolder.commentButton = convertView.findViewById(R.id.imageViewComment)
            } else {
                viewHolder.reportButton = convertView.findViewById(R.id.imageViewReport)
            }
            convertView.tag = viewHolder
            if (this.layoutId == R.layout.tablon_item) {
                // The row is wired once, but it can later show a different post, so the handler
                // takes the position from the username tag at click time instead of capturing i.
                convertView.setOnClickListener { v ->
                    val position = v.findViewById<View>(R.id.textViewUsername).tag as Int
                    val tablon = this@TablonItemAdapter.tablonItemList[position]
                    var allow = true
                    // A value of 0 blocks the detail screen and shows a toast. Any other value
                    // opens TablonDetailActivity and passes the raw value as allowComments, so the
                    // detail screen gets 1 and 2 unchanged.
                    if (tablon.fromUserAllowTablonComments == 0) {
                        Toast.makeText(activity, "El usuario ha desactivado los comentarios.", Toast.LENGTH_LONG).show()
                        allow = false
                    }
                    if (allow) {
                        val intent = Intent(activity, TablonDetailActivity::class.java)
                        intent.putExtra("idTablon", tablon.tablonId)
                        intent.putExtra("allowComments", tablon.fromUserAllowTablonComments)
                        activity.startActivity(intent)
                    }
                }
                // Works like the row click but reads the position from likeButton's tag; every
                // bind writes the same position into both tags.
                viewHolder.commentButton.setOnClickListener {
                    val position = viewHolder.likeButton.tag as Int
                    val tablon = this@TablonItemAdapter.tablonItemList[position]
                    var allow = true
                    if (tablon.fromUserAllowTablonComments == 0) {
                        Toast.makeText(activity, "El usuario ha desactivado los comentarios.", Toast.LENGTH_LONG).show()
                        allow = false
                    }
                    if (allow) {
                        val intent = Intent(activity, TablonDetailActivity::class.java)
                        intent.putExtra("idTablon", tablon.tablonId)
                        intent.putExtra("allowComments", tablon.fromUserAllowTablonComments)
                        activity.startActivity(intent)
                    }
                }
            }
            viewHolder.userPhoto.setOnClickListener {
                val position = viewHolder.username.tag as Int
                val tablon = this@TablonItemAdapter.tablonItemList[position]
                // Anonymous posts (isAnonym not 0) ignore the tap, so their author's profile
                // cannot be opened from the photo.
                if (tablon.isAnonym == 0) {
                    val intent = Intent(activity, ProfileActivity::class.java)
                    intent.putExtra("profileId", tablon.fromUserId.toLong())
                    activity.startActivity(intent)
                }
            }
            // Opens the likers dialog with the post id in a Bundle under idTablon.
            viewHolder.showLikeButton.setOnClickListener { v ->
                val pos = v.tag as Int
                val tablon = tablonItemList[pos]
                val args = Bundle()
                args.putInt("idTablon", tablon.tablonId)
                PostLikersDialogFragment.newInstance(args)
                    .show(activity.supportFragmentManager, "tablon_search_dialog_fragment")
            }
            viewHolder.likeButton.setOnClickListener { view ->
                val pos = view.tag as Int
                val tagTablonItem = tablonItemList[pos]
                val sparkButton = view as SparkButton
                val textView = viewHolder.favoritesCount
                // With no network, the click sends no request and neither the Tablon nor the
                // counter changes.
                if (App.get().isNetworkConnected) {
                    val request = LikeRequest(
                        tagTablonItem,
                        textView,
                        sparkButton,
                        "https://api.social-board.example/api/v2019/method/tablon.like.inc.php",
                        LikeResponseListener(tagTablonItem, textView, sparkButton),
                        LikeErrorListener
                    )
                    // The default retry policy has to be set before the request is added to App's
                    // queue, because it governs how that queued request retries.
                    App.applyDefaultRetryPolicy(request)
                    App.get().addRequest(request)
                }
            }
            viewHolder.deleteButton.setOnClickListener { view ->
                val pos = view.tag as Int
                val tagTablonItem = this@TablonItemAdapter.tablonItemList[pos]
                val confirmDialog = AlertDialog.Builder(activity)
                confirmDialog.setTitle("Eliminar Tablon")
                confirmDialog.setMessage("Estás seguro de querer borrar tu tablón?")
                confirmDialog.setIcon(android.R.drawable.ic_delete)
                // The delete request is sent only after the user confirms, and only when a network
                // connection exists.
                confirmDialog.setPositiveButton("OK") { _, _ ->
                    if (App.get().isNetworkConnected) {
                        val request = object : ApiRequest(
                            "https://api.social-board.example/api/v2019/method/tablon.delete.inc.php",
                            Response.Listener<JSONObject> { response ->
                                try {
                                    if (!response.getBoolean("error")) {
                                        // The entry is removed by object rather than by index, so
                                        // the right post is dropped even if positions changed
                                        // while the request was in flight. notifyDataSetChanged
                                        // then rebinds the rows, which rewrites their position
                                        // tags.
                                        this@TablonItemAdapter.tablonItemList.remove(tagTablonItem)
                                        this@TablonItemAdapter.notifyDataSetChanged()
                                    }
                                } catch (e: JSONException) {
                                    e.printStackTrace()
                                }
                            },
                            DeleteErrorListener
                        ) {
                            // Sends the account id, access token and post id as request
                            // parameters. The post id goes through toLong and then toString, so it
                            // is sent as plain decimal digits.
                            override fun getParams(): Map<String, String>? {
                                val params = HashMap<String, String>()
                                params["accountId"] =
                                    App.get().authorizeResponse.accountId.toString() + ""
                                params["accessToken"] = App.get().authorizeResponse.accessToken
                                params["itemId"] = (tagTablonItem.tablonId.toLong()).toString() + ""
                                return params
                            }
                        }
                        App.applyDefaultRetryPolicy(request)
                        App.get().addRequest(request)
                    }
                }
                confirmDialog.setNegativeButton("Cancelar", DismissDialogListener)
                confirmDialog.create()
                confirmDialog.show()
            }
        } else {
            holder = convertView!!.tag as ViewHolder
        }
        // Each view's tag holds the item position read back by the click handlers.
        holder.username.tag = Integer.valueOf(i)
        holder.timeAgo.tag = Integer.valueOf(i)
        holder.favoritesCount.tag = Integer.valueOf(i)
        holder.deleteButton.tag = Integer.valueOf(i)
        holder.text.tag = Integer.valueOf(i)
        holder.likeButton.tag = Integer.valueOf(i)
        holder.showLikeButton.tag = Integer.valueOf(i)
        if (this.layoutId == R.layout.tablon_item) {
            holder.categoryName.tag = Integer.valueOf(i)
            holder.commentsCount.tag = Integer.valueOf(i)
            holder.videoPlayButton.tag = Integer.valueOf(i)
        } else {
            holder.reportButton.tag = Integer.valueOf(i)
        }
        if (this.layoutId == R.layout.tablon_item) {
            // Picks the comment icon from fromUserAllowTablonComments. Example: for 2, when the
            // signed-in account's first entry has verify 1, the button is enabled and the verify
            // icon is shown; with verify 0 the restricted icon is shown and isEnabled is left
            // unchanged. Any value other than 0, 1 or 2 shows profile_default_photo.
            val id = when (tablonItem.fromUserAllowTablonComments) {
                0 -> R.drawable.ic_tablon_comment_restricted
                1 -> {
                    holder.commentButton.isEnabled = true
                    R.drawable.ic_tablon_comment
                }
                2 -> if (App.get().authorizeResponse.account[0].verify == 1) {
                    holder.commentButton.isEnabled = true
                    R.drawable.ic_tablon_comment_verify
                } else {
                    R.drawable.ic_tablon_comment_restricted
                }
                else -> R.drawable.profile_default_photo
            }
            ImageLoader.with(activity).load(id).listener(ActionIconLoadListener())
                .into(holder.commentButton)
        }
        // image holds either the author's photo URL or a drawable resource id, and both are passed
        // to ImageLoader. Anonymous posts always get the default photo. Named authors fall back to
        // it only when fromUserPhoto is empty.
        val image = if (tablonItem.isAnonym == 0) {
            holder.username.text = "@" + tablonItem.fromUserUsername
            if (tablonItem.fromUserVerify == 0) {
                holder.username.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            } else {
                holder.username.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.profile_verify_icon, 0)
            }
            if (tablonItem.fromUserPhoto.isNotEmpty()) tablonItem.fromUserPhoto else R.drawable.profile_default_photo
        } else {
            holder.username.text = "Anónimo"
            R.drawable.profile_default_photo
        }
        ImageLoader.with(activity).load(image).listener(UserPhotoLoadListener())
            .into(holder.userPhoto)
        holder.timeAgo.text = tablonItem.timeAgo
        holder.favoritesCount.text = tablonItem.likesCount.toString()
        if (this.layoutId == R.layout.tablon_item) {
            holder.commentsCount.text = tablonItem.commentsCount.toString()
            holder.categoryName.text = tablonItem.categoryName
        }
        // Ownership means the post's fromUserId matches the signed-in accountId. Owners see the
        // delete icon, and on the comment layout everyone else sees the report icon instead.
        if (tablonItem.fromUserId.toLong() == App.get().authorizeResponse.accountId) {
            holder.deleteButton.visibility = View.VISIBLE
            if (this.layoutId == R.layout.tablon_item_comment) {
                holder.reportButton.visibility = View.GONE
            }
        } else {
            holder.deleteButton.visibility = View.GONE
            if (this.layoutId == R.layout.tablon_item_comment) {
                holder.reportButton.visibility = View.VISIBLE
            }
        }
        // The post text is parsed as HTML, and LinkMovementMethod lets taps on its links open
        // them.
        holder.text.text = Html.fromHtml(tablonItem.text)
        holder.text.movementMethod = LinkMovementMethod.getInstance()
        // Example: with a non-empty previewImgUrl and an empty videoUrl, the preview is loaded,
        // tapping it opens originImgUrl in PhotoViewActivity, and the play icon is hidden.
        if (tablonItem.previewImgUrl.isNotEmpty()) {
            ImageLoader.with(activity).load(tablonItem.previewImgUrl)
                .listener(PreviewImageLoadListener(holder))
                .into(holder.tablonImage)
            holder.tablonImage.visibility = View.VISIBLE
            holder.tablonImage.setOnClickListener {
                val intent = Intent(activity, PhotoViewActivity::class.java)
                intent.putExtra("imgUrl", tablonItem.originImgUrl)
                activity.startActivity(intent)
            }
            holder.videoPlayButton.visibility = View.GONE
        }
        // This block runs after the preview block, so a post with both a preview and a video ends
        // up showing the video thumbnail from imgUrl, the VideoViewActivity click handler and the
        // visible play icon.
        if (tablonItem.videoUrl.isNotEmpty()) {
            ImageLoader.with(activity).load(tablonItem.imgUrl)
                .listener(VideoThumbLoadListener(holder))
                .into(holder.tablonImage)
            holder.tablonImage.visibility = View.VISIBLE
            holder.tablonImage.setOnClickListener {
                val intent = Intent(activity, VideoViewActivity::class.java)
                intent.putExtra("videoUrl", tablonItem.videoUrl)
                activity.startActivity(intent)
            }
            holder.videoPlayButton.visibility = View.VISIBLE
        }
        // With neither media field set, both media views are hidden. Because views are recycled,
        // this stops media from a post bound earlier to the same row from showing.
        if (tablonItem.previewImgUrl.isEmpty() && tablonItem.videoUrl.isEmpty()) {
            holder.tablonImage.visibility = View.GONE
            holder.videoPlayButton.visibility = View.GONE
        }
        // The heart follows the model's isMyLike on every bind, so a recycled row never keeps the
        // previous post's like state.
        holder.likeButton.isChecked = tablonItem.isMyLike
        return convertView
    }

    /**
     * Takes no action on a failed like request, so the Tablon and the counter keep their earlier
     * values.
     */
    private object LikeErrorListener : Response.ErrorListener {
        override fun onErrorResponse(volleyError: VolleyError) {}
    }

    /**
     * Takes no action on a failed delete request, so the post stays in the list.
     */
    private object DeleteErrorListener : Response.ErrorListener {
        override fun onErrorResponse(volleyError: VolleyError) {}
    }

    /**
     * Shared by every delete dialog; the cancel button only closes the dialog.
     */
    private object DismissDialogListener : DialogInterface.OnClickListener {
        override fun onClick(dialogInterface: DialogInterface, i: Int) {
            dialogInterface.dismiss()
        }
    }

    /**
     * Returning false from both callbacks keeps Glide's normal handling, so the target still gets
     * the drawable or the failure.
     */
    private class ActionIconLoadListener : RequestListener<Drawable> {
        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean = false

        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean = false
    }

    private class UserPhotoLoadListener : RequestListener<Drawable> {
        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean = false

        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean = false
    }

    /**
     * When the preview fails to load, the default photo is put into the post image. The holder
     * captured here belongs to the row view that made the request.
     */
    private class PreviewImageLoadListener(private val holder: ViewHolder) : RequestListener<Drawable> {
        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
            holder.tablonImage.setImageResource(R.drawable.profile_default_photo)
            return false
        }

        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean = false
    }

    /**
     * Does the same for video thumbnails loaded from imgUrl: a failed load shows the default
     * photo, and returning false still lets Glide report the failure to the target.
     */
    private class VideoThumbLoadListener(private val holder: ViewHolder) : RequestListener<Drawable> {
        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
            holder.tablonImage.setImageResource(R.drawable.profile_default_photo)
            return false
        }

        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean = false
    }

    /**
     * Holds the Tablon, counter view and button from the click that sent the request, and updates
     * all three once the server answers.
     */
    private class LikeResponseListener(private val tablon: Tablon, private val textView: TextView, private val button: SparkButton) :
        Response.Listener<JSONObject> {
        override fun onResponse(response: JSONObject?) {
            try {
                // The model and counter change only when the error flag is false. They take the
                // server's likesCount and myLike rather than adding one locally.
                if (!response!!.getBoolean("error")) {
                    tablon.likesCount = response.getInt("likesCount")
                    tablon.isMyLike = response.getBoolean("myLike")
                    textView.text = "" + response.getInt("likesCount")
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            } finally {
                button.playAnimation()
                button.isChecked = tablon.isMyLike
            }
        }
    }

    /**
     * The textView and button arguments are stored but not used in getParams; that method sends
     * only the account id, access token and post id.
     */
    private class LikeRequest(private val tablon: Tablon, private val textView: TextView, private val button: SparkButton, url: String, listener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener) :
        ApiRequest(url, listener, errorListener) {
        override fun getParams(): Map<String, String>? {
            val params = HashMap<String, String>()
            params["accountId"] = App.get().authorizeResponse.accountId.toString() + ""
            params["accessToken"] = App.get().authorizeResponse.accessToken
            params["itemId"] = (tablon.tablonId.toLong()).toString() + ""
            return params
        }
    }

    /**
     * Caches a row's child views so a recycled row skips findViewById. Reading a lateinit field
     * that was never assigned for the current layout throws, which is why the layout-specific
     * fields are touched only inside layoutId checks.
     */
    class ViewHolder {
        lateinit var userPhoto: CircularImageView
        lateinit var username: TextView
        lateinit var timeAgo: TextView
        lateinit var favoritesCount: TextView
        lateinit var commentsCount: TextView
        lateinit var categoryName: TextView
        lateinit var deleteButton: ImageView
        lateinit var reportButton: ImageView
        lateinit var text: EmojiTextView
        lateinit var tablonImage: ImageView
        lateinit var videoPlayButton: ImageView
        lateinit var likeButton: SparkButton
        lateinit var showLikeButton: ImageView
        lateinit var commentButton: ImageView
    }

    /**
     * Sets the default post layout again when the adapter is created, the same value the field
     * starts with.
     */
    init {
        this.layoutId = R.layout.tablon_item
    }
}
