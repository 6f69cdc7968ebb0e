/*
 * Shows a list of blocked users in a recycled list and lets the user unblock them. Each row keeps
 * a ViewHolder in its view tag, and every bind writes the row position into the tags of its child
 * views. The click handlers read that position back. Tapping the avatar or the name opens
 * ProfileActivity with the blocked user's id. Tapping the action button sends an unblock request
 * through the App request queue. When the server accepts it, the row is removed through the
 * Refreshable responder and the list is redrawn.
 */
package com.solrezo.lgapp.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.ImageLoader
import com.solrezo.lgapp.module.profile.activity.profile.view.ProfileActivity
import com.solrezo.lgapp.R
import com.solrezo.lgapp.app.view.App
import com.solrezo.lgapp.constants.BooleanFlags
import com.solrezo.lgapp.model.BlackListItem
import com.solrezo.lgapp.util.ApiRequest
import com.solrezo.lgapp.util.Refreshable
import com.mikhaellopez.circularimageview.CircularImageView
import org.json.JSONException
import org.json.JSONObject

/**
 * The list is read-only here, so rows leave it only through responder; the adapter itself just
 * redraws.
 */
class BlackListAdapter(private val activity: Activity, private val blackList: List<BlackListItem>, private val responder: Refreshable) : BaseAdapter(), BooleanFlags {
    /**
     * Created on the first getView from the activity's system service and reused on every later
     * call.
     */
    private var inflater: LayoutInflater? = null
    private var imageLoader: ImageLoader? = App.get().getImageLoader()

    override fun getItem(location: Int): Any {
        return blackList[location]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var viewHolder: ViewHolder
        var view = convertView
        if (inflater == null) {
            inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        }
        // A new row is inflated only when there is no view to recycle. Its child views are looked
        // up once and kept in the ViewHolder stored as the view's tag, so recycled rows skip the
        // lookups.
        if (view == null) {
            view = inflater!!.inflate(R.layout.blacklist_row, null)
            viewHolder = ViewHolder()
            viewHolder.avatar = view.findViewById(R.id.blockedUser)
            viewHolder.fullName = view.findViewById(R.id.blockedUserFullname)
            viewHolder.reason = view.findViewById(R.id.blockedReason)
            viewHolder.timeAgo = view.findViewById(R.id.blockedTimeAgo)
            viewHolder.action = view.findViewById(R.id.blockedAction)
            view.tag = viewHolder
            // This handler is set once per row but reads the position from the tag, which each
            // bind rewrites. After recycling it therefore opens the profile of the user now shown,
            // not the one the row was first made for.
            viewHolder.avatar.setOnClickListener { v ->
                val i  = v.tag as Int
                val item = blackList[i]
                val profileIntent = Intent(activity, ProfileActivity::class.java)
                profileIntent.putExtra("profileId", item.blockedUserId)
                activity.startActivity(profileIntent)
            }
            viewHolder.fullName.setOnClickListener { v ->
                val i = v.tag as Int
                val item = blackList[i]
                val profileIntent = Intent(activity, ProfileActivity::class.java)
                profileIntent.putExtra("profileId", item.blockedUserId)
                activity.startActivity(profileIntent)
            }
        } else {
            viewHolder = view.tag as ViewHolder
        }
        // If construction got a null loader, it is asked for again on each bind until App returns
        // one.
        if (imageLoader == null) {
            imageLoader = App.get().getImageLoader()
        }
        // Every child gets the current position on each bind; the click handlers depend on these
        // tags being fresh.
        viewHolder.timeAgo.tag = position
        viewHolder.reason.tag = position
        viewHolder.fullName.tag = position
        viewHolder.action.tag = position
        viewHolder.avatar.tag = position
        viewHolder.avatar.setTag(R.id.notifyAuthor, viewHolder)
        val blockedUser = blackList[position]
        viewHolder.fullName.text = blockedUser.fullName
        // Only verifiedState 1 puts the badge at the end of the name. Any other value clears all
        // compound drawables, which also removes a badge left over from a recycled row.
        if (blockedUser.verifiedState != 1) {
            viewHolder.fullName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        } else {
            viewHolder.fullName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.profile_verify_icon, 0)
        }
        // An empty URL skips the network load and shows the default photo. A failed load falls
        // back to the same drawable through the image listener.
        if (blockedUser.avatarUrl.isNotEmpty()) {
            imageLoader!!.get(blockedUser.avatarUrl, ImageLoader.getImageListener(viewHolder.avatar, R.drawable.profile_default_photo, R.drawable.profile_default_photo))
        } else {
            viewHolder.avatar.setImageResource(R.drawable.profile_default_photo)
        }
        viewHolder.reason.visibility = View.GONE
        viewHolder.timeAgo.text = blockedUser.timeAgo
        // A new listener is set on every bind so it carries the item now shown in this row.
        viewHolder.action.setOnClickListener(RemoveClickListener(blockedUser))
        return view!!
    }

    override fun getCount(): Int {
        return blackList.size
    }

    class ViewHolder {
        lateinit var  avatar: CircularImageView
        lateinit var  fullName: TextView
        lateinit var  reason: TextView
        lateinit var  timeAgo: TextView
        lateinit var  action: Button
    }

    private inner class RemoveClickListener(private val item: BlackListItem) : View.OnClickListener {

        override fun onClick(view: View) {
            val position = view.tag as Int
            // When offline, nothing is sent and only a toast is shown.
            if (App.get().isNetworkConnected) {
                // This only asks the server; the row stays on screen until a response arrives.
                val request = RemoveBlockRequest(position, "https://app.example/api/v2019/method/blacklist.remove.inc.php", RemoveResponseListener(position), RemoveErrorListener())
                App.applyDefaultRetryPolicy(request)
                App.get().addRequest(request)
            } else {
                Toast.makeText(activity.applicationContext, activity.getText(R.string.msg_network_error), Toast.LENGTH_SHORT).show()
            }
        }

        private inner class RemoveBlockRequest internal constructor(private val position: Int, url: String, listener: Response.Listener<Any>, errorListener: Response.ErrorListener) : ApiRequest(url, listener, errorListener) {

            /**
             * The profile id comes from the item captured by the listener, as does the row that is
             * removed.
             */
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                params["accountId"] = App.get().authorizeResponse.accountId.toString()
                params["accessToken"] = App.get().authorizeResponse.accessToken
                params["profileId"] = item.blockedUserId.toString()
                return params
            }
        }

        private inner class RemoveResponseListener internal constructor(private val position: Int) : Response.Listener<Any> {

            override fun onResponse(response: Any) {
                val root = response as JSONObject
                // Stays false when the response has no readable error flag, so such a response
                // counts as success and removes the row.
                var error = false
                try {
                    // An unblock the server refused keeps its row.
                    error = root.getBoolean("error")
                } catch (e: JSONException) {
                    e.printStackTrace()
                } finally {
                    // The row is found by its item, as rows removed meanwhile shift the position
                    // it was tapped at; a row already removed by an earlier tap is not looked for
                    // again.
                    if (!error && blackList.contains(item)) responder.removeItem(blackList.indexOf(item))
                    // Runs whether or not a row was removed.
                    notifyDataSetChanged()
                }
            }
        }

        private inner class RemoveErrorListener : Response.ErrorListener {

            override fun onErrorResponse(error: VolleyError) {
                // On a transport or HTTP failure only Volley's message is shown, and the row is
                // kept.
                Toast.makeText(activity.applicationContext, error.message, Toast.LENGTH_LONG).show()
            }
        }

    }

}
