/*
 * Builds one row of the tablon feed as a LinearLayout by inflating tablon_item into itself, then
 * binds every widget from a Tablon inside the constructor. The init block looks up the child views
 * once into a local ViewHolder and wires click handlers for the author photo, the likers list, the
 * like button and the delete button. It then fills the texts, icons and media. Like and delete
 * both go through ApiRequest with the same accountId, accessToken and itemId parameters, and App
 * queues them only when it reports a network connection. The like response writes likesCount and
 * isMyLike back into tablonItem; apart from that, nothing rebinds the views after construction.
 */
package com.solrezo.lgapp.module.tablon.model

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.Response
import com.solrezo.lgapp.PhotoViewActivity
import com.solrezo.lgapp.module.profile.activity.profile.view.ProfileActivity
import com.solrezo.lgapp.R
import com.solrezo.lgapp.VideoViewActivity
import com.solrezo.lgapp.app.view.App
import com.solrezo.lgapp.base.ItemView
import com.solrezo.lgapp.core.ImageLoader
import com.solrezo.lgapp.module.tablon.dialog.PostLikersDialogFragment
import com.solrezo.lgapp.util.ApiRequest
import com.mikhaellopez.circularimageview.CircularImageView
import com.vanniktech.emoji.EmojiTextView
import com.varunest.sparkbutton.SparkButton
import org.json.JSONException
import org.json.JSONObject

class TablonItemView(context: Context, internal var tablonItem: Tablon): LinearLayout(context), ItemView {

    /**
     * Host activity, used to launch other screens, show the likers dialog, scope image loads and
     * be finished after a successful delete.
     */
    internal lateinit var activity: AppCompatActivity
    internal lateinit var rootView: LinearLayout
    /**
     * Plain holder for child lookups; it exists only inside init, so the click lambdas capture the
     * local instance rather than a field.
     */
    class ViewHolder() {
        lateinit var userPhoto: CircularImageView
        lateinit var username: TextView
        lateinit var timeAgo: TextView
        lateinit var favoritesCount: TextView
        lateinit var deleteIcon: ImageView
        lateinit var text: EmojiTextView
        lateinit var likeIcon: ImageView
        lateinit var categoryName: TextView
        lateinit var commentsCount: TextView
        lateinit var image: ImageView
        lateinit var videoPlayIcon: ImageView
        lateinit var commentIcon: ImageView
        lateinit var likeButton: SparkButton
    }
    init {
        // The context must be an AppCompatActivity; otherwise this cast throws ClassCastException
        // and the view is never built.
        activity = context as AppCompatActivity
        // With this view as root, View.inflate attaches the layout to it and returns the root
        // itself, so rootView is this item view and the cast holds.
        rootView = View.inflate(context, R.layout.tablon_item, this) as LinearLayout
        val viewHolder = ViewHolder().apply {
            userPhoto = rootView.findViewById(R.id.imageViewUserPhoto)
            username = rootView.findViewById(R.id.textViewUsername)
            timeAgo = rootView.findViewById(R.id.textViewTimeAgo)
            favoritesCount = rootView.findViewById(R.id.textViewFovoritesCount)
            deleteIcon = rootView.findViewById(R.id.imageViewDelete)
            text = rootView.findViewById(R.id.textViewTablonText)
            likeButton = rootView.findViewById(R.id.sparkButtonLike)
            likeIcon = rootView.findViewById(R.id.imageViewShowLike)
            categoryName = rootView.findViewById(R.id.textViewCategoryName)
            commentsCount = rootView.findViewById(R.id.textViewCommenstCount)
            image = rootView.findViewById(R.id.imageViewTablonImg)
            videoPlayIcon = rootView.findViewById(R.id.imageViewTablonVideoPlay)
            commentIcon = rootView.findViewById(R.id.imageViewComment)
        }
        // Only a named author (isAnonym 0) opens ProfileActivity, with the id passed as a Long
        // under profileId; for anonymous posts the tap does nothing.
        viewHolder.userPhoto.setOnClickListener {
            if (tablonItem.isAnonym == 0) {
                val intent = Intent(activity, ProfileActivity::class.java).apply {
                    putExtra("profileId", tablonItem.fromUserId.toLong())
                }
                activity.startActivity(intent)
            }
        }
        // Opens the likers dialog for this tablon, passing its id as an Int under idTablon.
        viewHolder.likeIcon.setOnClickListener {
            val bundle = Bundle().apply {
                putInt("idTablon", tablonItem.tablonId)
            }
            val fm = activity.supportFragmentManager
            val fragment = PostLikersDialogFragment.newInstance(bundle)
            fragment.show(fm, "tablon_search_dialog_fragment")
        }
        viewHolder.likeButton.setOnClickListener {
            val sparkButton = it as SparkButton
            val likesCountTextView = viewHolder.favoritesCount
            // Without a reported connection nothing is sent and the user gets no message.
            if (App.get().isNetworkConnected) {
                val apiRequest = object: ApiRequest("https://app.service.example/api/v2019/method/tablon.like.inc.php", object: Response.Listener<JSONObject> {
                    override fun onResponse(response: JSONObject) {
                        val responseObject = response
                        try {
                            val error: Boolean = responseObject.getBoolean("error")
                            // A response with error true leaves the model and the counter
                            // untouched. Example: {error:false, likesCount:5, myLike:true} stores
                            // 5 and true in tablonItem and shows "5".
                            if (!error) {
                                tablonItem.likesCount = responseObject.getInt("likesCount")
                                tablonItem.isMyLike = responseObject.getBoolean("myLike")
                                likesCountTextView.text = responseObject.getInt("likesCount").toString()
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        } finally {
                            sparkButton.playAnimation()
                            sparkButton.isChecked = tablonItem.isMyLike
                        }
                    }
                }, LikeErrorListener) {
                    // Form parameters posted with the request; itemId is the tablon id as decimal
                    // text, so 42 becomes "42".
                    override fun getParams(): MutableMap<String, String> {
                        val params = HashMap<String, String>()
                        params["accountId"] = App.get().authorizeResponse.accountId.toString()
                        params["accessToken"] = App.get().authorizeResponse.accessToken
                        params["itemId"] = tablonItem.tablonId.toLong().toString()
                        return params
                    }
                }
                // Applied before addRequest so the queued request carries App's default retry
                // settings.
                App.applyDefaultRetryPolicy(apiRequest)
                App.get().addRequest(apiRequest)
            }
        }
        // Asks for confirmation first; only the OK button sends the delete request, and Cancelar
        // just dismisses the dialog.
        viewHolder.deleteIcon.setOnClickListener {
            val dialogBuilder = AlertDialog.Builder(activity)
            dialogBuilder.setTitle("Eliminar Tablon")
            dialogBuilder.setMessage("Estás seguro de querer borrar tu tablón?")
            dialogBuilder.setIcon(android.R.drawable.ic_delete)
            dialogBuilder.setPositiveButton("OK", DialogInterface.OnClickListener { _, _ ->
                if (App.get().isNetworkConnected) {
                    val apiRequest = object: ApiRequest("https://app.service.example/api/v2019/method/tablon.delete.inc.php", object: Response.Listener<JSONObject> {
                        override fun onResponse(response: JSONObject) {
                            val responseObject = response
                            try {
                                val error = responseObject.getBoolean("error")
                                // A successful delete closes the whole hosting activity, not just
                                // this row; an error flag or a JSON failure leaves everything as
                                // it is.
                                if (!error) {
                                    activity.finish()
                                }
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }
                        }
                    }, DeleteErrorListener) {
                        // Same parameter set as the like request: the session's accountId and
                        // accessToken plus this tablon's id.
                        override fun getParams(): MutableMap<String, String> {
                            val params = HashMap<String, String>()
                            params["accountId"] = App.get().authorizeResponse.accountId.toString()
                            params["accessToken"] = App.get().authorizeResponse.accessToken
                            params["itemId"] = tablonItem.tablonId.toLong().toString()
                            return params
                        }
                    }
                    App.applyDefaultRetryPolicy(apiRequest)
                    App.get().addRequest(apiRequest)
                }
            })
            dialogBuilder.setNegativeButton("Cancelar", DismissDialogListener)
            dialogBuilder.create()
            dialogBuilder.show()
        }

        // Picks the comment icon from the author's comment setting. 0 gives the restricted icon, 1
        // the open icon, 2 an open icon only for verified viewers, and any other value the default
        // profile photo drawable. Only case 1, and case 2 with a verified viewer, set isEnabled to
        // true; the other cases leave the enabled state from the layout.
        when (tablonItem.fromUserAllowTablonComments) {
            0 -> {
                val commentIconResId = R.drawable.ic_tablon_comment_restricted
                ImageLoader.with(activity)
                    .load(commentIconResId)
                    .listener(CommentIconLoadListener())
                    .into(viewHolder.commentIcon)
            }
            1 -> {
                viewHolder.commentIcon.isEnabled = true
                val commentIconResId = R.drawable.ic_tablon_comment

                ImageLoader.with(activity)
                    .load(commentIconResId)
                    .listener(CommentIconLoadListener())
                    .into(viewHolder.commentIcon)
            }
            2 -> {
                // Checks the signed-in user's first account entry, not the author; only a verify
                // value of exactly 1 gets the verified-comment icon.
                if (App.get().authorizeResponse.account[0].verify == 1) {
                    viewHolder.commentIcon.isEnabled = true
                    val commentIconResId = R.drawable.ic_tablon_comment_verify
                    ImageLoader.with(activity)
                        .load(commentIconResId)
                        .listener(CommentIconLoadListener())
                        .into(viewHolder.commentIcon)
                } else {
                    val commentIconResId = R.drawable.ic_tablon_comment_restricted
                    ImageLoader.with(activity)
                        .load(commentIconResId)
                        .listener(CommentIconLoadListener())
                        .into(viewHolder.commentIcon)
                }
            }
            else -> {
                val commentIconResId = R.drawable.profile_default_photo
                ImageLoader.with(activity)
                    .load(commentIconResId)
                    .listener(CommentIconLoadListener())
                    .into(viewHolder.commentIcon)
            }
        }

        // Typed Any because the source is either the author's photo URL string or a drawable
        // resource id, and ImageLoader accepts both. Example: isAnonym 0 with an empty
        // fromUserPhoto yields profile_default_photo. Each branch also sets the username text.
        val userPhotoSource: Any = when (tablonItem.isAnonym) {
            0 -> {
                viewHolder.username.text = "@${tablonItem.fromUserUsername}"

                // Any nonzero fromUserVerify shows the verify badge as the right compound
                // drawable; 0 clears all four.
                if (tablonItem.fromUserVerify == 0) {
                    viewHolder.username.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                } else {
                    viewHolder.username.setCompoundDrawablesWithIntrinsicBounds(
                        0, 0,
                        R.drawable.profile_verify_icon, 0
                    )
                }

                if (tablonItem.fromUserPhoto.isNotEmpty()) {
                    tablonItem.fromUserPhoto
                } else {
                    R.drawable.profile_default_photo
                }
            }
            else -> {
                // Any isAnonym value other than 0 hides both the name and the photo.
                viewHolder.username.text = "Anónimo"
                R.drawable.profile_default_photo
            }
        }
        ImageLoader.with(activity)
            .load(userPhotoSource)
            .listener(UserPhotoLoadListener())
            .into(viewHolder.userPhoto)

        viewHolder.timeAgo.text = tablonItem.timeAgo
        viewHolder.favoritesCount.text = tablonItem.likesCount.toString()
        viewHolder.commentsCount.text = tablonItem.commentsCount.toString()
        viewHolder.categoryName.text = tablonItem.categoryName
        // The delete icon shows only on the signed-in user's own posts, compared as a Long against
        // the session accountId.
        if (tablonItem.fromUserId.toLong() == App.get().authorizeResponse.accountId) {
            viewHolder.deleteIcon.visibility = View.VISIBLE
        } else {
            viewHolder.deleteIcon.visibility = View.GONE
        }
        val tablonText = tablonItem.text
        // The text is parsed as HTML, and LinkMovementMethod makes its links tappable.
        viewHolder.text.text = Html.fromHtml(tablonText)
        viewHolder.text.movementMethod = LinkMovementMethod.getInstance()

        // Preview handling runs before video handling. When both URLs are set, the video block
        // runs last, so its thumbnail, click target and visible play icon win.
        if (tablonItem.previewImgUrl.isNotEmpty()) {
            ImageLoader.with(activity)
                .load(tablonItem.previewImgUrl)
                .listener(PreviewImageLoadListener())
                .into(viewHolder.image)

            viewHolder.image.visibility = View.VISIBLE
            viewHolder.image.setOnClickListener {
                val intent = Intent(activity, PhotoViewActivity::class.java).apply {
                    putExtra("imgUrl", tablonItem.previewImgUrl)
                }
                activity.startActivity(intent)
            }
            viewHolder.videoPlayIcon.visibility = View.GONE
        }
        // The thumbnail is loaded from imgUrl, not videoUrl; tapping opens VideoViewActivity with
        // the video URL.
        if (tablonItem.videoUrl.isNotEmpty()) {
            ImageLoader.with(activity)
                .load(tablonItem.imgUrl)
                .listener(VideoThumbLoadListener())
                .into(viewHolder.image)

            viewHolder.image.visibility = View.VISIBLE
            viewHolder.image.setOnClickListener {
                val intent = Intent(activity, VideoViewActivity::class.java).apply {
                    putExtra("videoUrl", tablonItem.videoUrl)
                }
                activity.startActivity(intent)
            }
            viewHolder.videoPlayIcon.visibility = View.VISIBLE
        }
        // With neither a preview nor a video, the image and the play icon are removed from the
        // layout.
        if (tablonItem.previewImgUrl.isEmpty() && tablonItem.videoUrl.isEmpty()) {
            viewHolder.image.visibility = View.GONE
            viewHolder.videoPlayIcon.visibility = View.GONE
        }
        // Initial like state comes from the model; later taps update it through the like response.
        viewHolder.likeButton.isChecked = tablonItem.isMyLike
    }
}
