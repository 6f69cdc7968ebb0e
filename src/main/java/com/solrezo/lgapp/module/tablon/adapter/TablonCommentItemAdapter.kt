/*
 * Binds a list of tablon comments to list-view rows and wires each row's buttons to server calls.
 * getView inflates a row once, caches its child views in a ViewHolder stored as the row's tag, and
 * attaches the click listeners at that moment. On every bind it writes the row's current position
 * into the child views' tags, and that is how those listeners find the item they act on. Like,
 * delete and report clicks each build a request, apply the app's default retry policy and queue it
 * through App, and a successful delete removes the comment from the shared list and redraws.
 * Avatar taps open ProfileActivity, and tapping the like icon opens a dialog listing the comment's
 * likers.
 */
package com.solrezo.lgapp.module.tablon.adapter

import android.content.Context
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
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.android.volley.Response
import com.solrezo.lgapp.module.profile.activity.profile.view.ProfileActivity
import com.solrezo.lgapp.R
import com.solrezo.lgapp.app.view.App
import com.solrezo.lgapp.constants.BooleanFlags
import com.solrezo.lgapp.core.ImageLoader
import com.solrezo.lgapp.module.tablon.dialog.CommentLikersDialogFragment
import com.solrezo.lgapp.module.tablon.model.TablonComment
import com.solrezo.lgapp.util.ApiRequest
import com.mikhaellopez.circularimageview.CircularImageView
import com.vanniktech.emoji.EmojiTextView
import com.varunest.sparkbutton.SparkButton
import org.json.JSONException
import org.json.JSONObject
import java.util.HashMap

/**
 * tablonItems is held by reference, so a successful delete also shrinks the caller's list.
 */
class TablonCommentItemAdapter(private val activity: FragmentActivity, private val tablonItems: MutableList<TablonComment>) : BaseAdapter(), BooleanFlags {

    /**
     * Looked up from the activity on the first getView and reused for every later row.
     */
    private var inflater: LayoutInflater? = null
    /**
     * Row layout to inflate, set once in init; getView checks it to decide which optional views to
     * look up and tag.
     */
    private var layoutResId: Int = 0

    init {

        this.layoutResId = R.layout.tablon_item_comment

    }

    /**
     * One row per comment; getItem and getItemId index the same list.
     */
    override fun getCount(): Int {
        return tablonItems.size
    }

    /**
     * Throws IndexOutOfBoundsException for a location outside 0 until getCount().
     */
    override fun getItem(location: Int): Any {
        return tablonItems[location]
    }

    /**
     * The id is just the position, so the row at position 3 reports id 3, and ids shift when a
     * comment before it is deleted.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Inflates a new row only when the list view offers no recycled convertView; a recycled row
     * keeps its listeners, and only its data and position tags are rebound.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        val item = tablonItems[position]

        val holder: ViewHolder
        if (inflater == null)
            inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        var rowView = convertView

        if (rowView == null) {

            // With a null parent the row is not attached here; the list view attaches the returned
            // view itself.
            rowView = inflater!!.inflate(layoutResId, null)
            holder = ViewHolder()
            // Each cast throws ClassCastException if the layout declares a different view type
            // under that id.
            holder.userPhoto = rowView!!.findViewById<View>(R.id.imageViewUserPhoto) as CircularImageView
            holder.username = rowView.findViewById<View>(R.id.textViewUsername) as TextView
            holder.timeAgo = rowView.findViewById<View>(R.id.textViewTimeAgo) as TextView
            holder.favoritesCount = rowView.findViewById<View>(R.id.textViewFovoritesCount) as TextView
            holder.deleteButton = rowView.findViewById<View>(R.id.imageViewDelete) as ImageView
            holder.commentText = rowView.findViewById<View>(R.id.textViewTablonText) as EmojiTextView
            holder.likeButton = rowView.findViewById<View>(R.id.sparkButtonLike) as SparkButton
            holder.likeIcon = rowView.findViewById<View>(R.id.imageViewShowLike) as ImageView

            if (layoutResId == R.layout.tablon_item) {
                holder.categoryName = rowView.findViewById<View>(R.id.textViewCategoryName) as TextView
                holder.commentsCount = rowView.findViewById<View>(R.id.textViewCommenstCount) as TextView
                holder.tablonImage = rowView.findViewById<View>(R.id.imageViewTablonImg) as ImageView
                holder.commentIcon = rowView.findViewById<View>(R.id.imageViewComment) as ImageView
            } else {
                holder.reportButton = rowView.findViewById<View>(R.id.imageViewReport) as ImageView
            }
            // Storing the holder as the tag lets a recycled row skip the findViewById lookups
            // above.
            rowView.tag = holder

            // Listeners are attached once per inflated row, so each one reads the position from a
            // tag at click time rather than capturing it; the tags are rewritten on every bind
            // below, and username's tag holds the same position as the photo's row.
            holder.userPhoto.setOnClickListener { v ->
                val itemPos = holder.username.tag as Int
                val `object` = tablonItems[itemPos]

                // Example: tablonFromUserId 7, commentFromUserId 7 and tablonIsAnonym 1 opens
                // nothing; any other combination opens the commenter's profile, with profileId set
                // to commentFromUserId as a Long.
                if (`object`.commentFromUserId != `object`.tablonFromUserId) {
                    val i = Intent(activity, ProfileActivity::class.java)
                    i.putExtra("profileId", `object`.commentFromUserId.toLong())
                    activity.startActivity(i)
                } else {
                    if (`object`.tablonIsAnonym != 1) {
                        val i = Intent(activity, ProfileActivity::class.java)
                        i.putExtra("profileId", `object`.commentFromUserId.toLong())
                        activity.startActivity(i)
                    }
                }
            }

            // Passes the comment id under idComment; the tag string names the dialog fragment in
            // the activity's fragment manager.
            holder.likeIcon.setOnClickListener { v ->
                val itemPos = v.tag as Int
                val `object` = tablonItems[itemPos]
                val bundle = Bundle()
                bundle.putInt("idComment", `object`.commentId)
                val f = CommentLikersDialogFragment.newInstance(bundle)
                val fm = activity.supportFragmentManager
                f.show(fm, "tablon_search_dialog_fragment")
            }

            // The SparkButton and count view belong to this row, and TablonLikeListener updates
            // both, plus the item, when the server replies.
            holder.likeButton.setOnClickListener { v ->
                val itemPos = v.tag as Int
                val `object` = tablonItems[itemPos]
                // Send like API.
                val button = v as SparkButton
                val likesView = holder.favoritesCount
                // When offline the tap sends nothing and shows no message.
                if (App.get().isNetworkConnected) {
                    val myReq = TablonLikeRequest(`object`, likesView, button, "https://app.community.example/api/v2019/method/tablon.commentLike.inc.php",
                            TablonLikeListener(`object`, likesView, button),
                            TablonLikeErrorListener)
                    App.applyDefaultRetryPolicy(myReq)
                    App.get().addRequest(myReq)
                }
            }

            // Deletion needs confirmation: only OK sends the request, while Cancel just closes the
            // dialog through DialogDismissListener.
            holder.deleteButton.setOnClickListener { v ->
                val itemPos = v.tag as Int
                val `object` = tablonItems[itemPos]
                val builder = AlertDialog.Builder(activity)
                builder.setTitle("Eliminar Tablon")
                        .setMessage("Estás seguro de querer borrar tu tablón?")
                        .setIcon(android.R.drawable.ic_delete)
                        .setPositiveButton("OK") { dialog, which ->
                                if (App.get().isNetworkConnected) {
                                    // The anonymous subclass supplies the form parameters: account
                                    // id, access token, tablonId and the comment id as itemId.
                                    val myReq = object : ApiRequest("https://app.community.example/api/v2019/method/tablon.commentDelete.inc.php",
                                            Response.Listener<Any> { response ->
                                                val jsonResponse = response as JSONObject
                                                try {
                                                    val error = jsonResponse.getBoolean("error")
                                                    // Only an explicit error=false removes the comment.
                                                    // A true flag leaves the list as it is, and so does
                                                    // a missing key, which also prints the stack trace.
                                                    if (!error) {
                                                        // remove matches by equals, and notifyDataSetChanged
                                                        // makes the list view rebind its rows, so the
                                                        // position tags are renumbered.
                                                        tablonItems.remove(`object`)
                                                        notifyDataSetChanged()
                                                    }
                                                } catch (e: JSONException) {
                                                    e.printStackTrace()
                                                }
                                            }, TablonDeleteErrorListener) {
                                        override fun getParams(): Map<String, String> {
                                            val params = HashMap<String, String>()
                                            params["accountId"] = App.get().authorizeResponse.accountId.toString()
                                            params["accessToken"] = App.get().authorizeResponse.accessToken
                                            // Ids go through toLong and then toString, so a
                                            // tablonId of 42 is sent as "42".
                                            params["tablonId"] = `object`.tablonId.toLong().toString()
                                            params["itemId"] = `object`.commentId.toLong().toString()
                                            return params
                                        }
                                    }
                                    App.applyDefaultRetryPolicy(myReq)
                                    App.get().addRequest(myReq)
                                }
                            }
                        .setNegativeButton("Cancelar", DialogDismissListener)
                builder.create()
                builder.show()
            }

            // Reports go out without confirmation, and TablonReportListener changes nothing in the
            // row when the reply arrives.
            holder.reportButton.setOnClickListener { v ->
                val itemPos = v.tag as Int
                val `object` = tablonItems[itemPos]
                if (App.get().isNetworkConnected) {
                    val myReq = TablonReportRequest(`object`, "https://app.community.example/api/v2019/method/tablon.commentReport.inc.php",
                            TablonReportListener, TablonReportErrorListener)
                    App.applyDefaultRetryPolicy(myReq)
                    App.get().addRequest(myReq)
                }
            }

        } else {
            // Recycled row: reuse the cached holder and the listeners already attached to its
            // views.
            holder = rowView.tag as ViewHolder
        }

        // Rewriting the tags on every bind makes a click on a recycled row act on the item it now
        // shows, not the item it was inflated for.
        holder.username.tag = position
        holder.timeAgo.tag = position
        holder.favoritesCount.tag = position
        holder.deleteButton.tag = position
        holder.commentText.tag = position
        holder.likeButton.tag = position
        holder.likeIcon.tag = position
        if (layoutResId == R.layout.tablon_item) {
            holder.categoryName.tag = position
            holder.commentsCount.tag = position
            holder.tablonImage.tag = position
            holder.commentIcon.tag = position
        } else {
            holder.reportButton.tag = position
        }

        // An anonymous tablon author commenting on their own tablon keeps the default photo and no username.
        if (item.commentFromUserId == item.tablonFromUserId) {
            if (item.tablonIsAnonym == 1) {

                ImageLoader
                        .with(activity)
                        .load(R.drawable.profile_default_photo)
                        .listener(ProfileDefaultPhotoListener())
                        .into(holder.userPhoto)

                holder.username.text = ""
            } else {
                ImageLoader
                        .with(activity)
                        .load(item.commentFromUserPhoto)
                        .listener(UserPhotoRequestListener())
                        .into(holder.userPhoto)

                holder.username.text = "@" + item.commentFromUserUsername
            }
        } else {
            // Comments from anyone other than the tablon author always show the commenter's photo
            // and handle; username user1 is shown as @user1.
            ImageLoader
                    .with(activity)
                    .load(item.commentFromUserPhoto)
                    .listener(UserPhotoRequestListener())
                    .into(holder.userPhoto)

            holder.username.text = "@" + item.commentFromUserUsername
        }
        // Both texts are overwritten on each bind, so a recycled row never keeps the previous
        // item's values.
        holder.timeAgo.text = item.commentTimeAgo
        holder.favoritesCount.text = item.likesCount.toString()

        // The viewer's own comments show delete and hide report, and everyone else's do the
        // reverse; commentFromUserId 15 matches an accountId of 15L.
        if (item.commentFromUserId.toLong() == App.get().authorizeResponse.accountId) {
            holder.deleteButton.visibility = View.VISIBLE
            holder.reportButton.visibility = View.GONE
        } else {
            holder.deleteButton.visibility = View.GONE
            holder.reportButton.visibility = View.VISIBLE
        }

        val html = item.commentText
        // The comment text is parsed as HTML, and LinkMovementMethod makes the links in it
        // tappable.
        holder.commentText.text = Html.fromHtml(html)
        holder.commentText.movementMethod = LinkMovementMethod.getInstance()

        // The checked state is set from isMyLike on every bind, so a recycled button does not keep
        // the previous item's like state.
        holder.likeButton.isChecked = item.isMyLike

        return rowView
    }

    /**
     * Holds one row's child views. Any lateinit field not looked up for the inflated layout throws
     * UninitializedPropertyAccessException if read, so reads must follow the same layout check as
     * the lookups.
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
        lateinit var commentText: EmojiTextView
        lateinit var tablonImage: ImageView
        lateinit var likeIcon: ImageView
        lateinit var commentIcon: ImageView
        lateinit var likeButton: SparkButton
    }

}
