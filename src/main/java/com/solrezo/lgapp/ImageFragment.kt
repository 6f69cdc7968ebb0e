/*
 * Shows one photo or video post whose id comes from the host activity's "itemId" extra:
 * photos.getById fills item and the comments, and sets loaded. Every action that reads item first
 * checks loaded, since item is set only by that reply. The like, comment and menu actions post
 * through request, the shared helper that adds the session and turns a failed request into an
 * error reply. Comment actions and the delete and report menu items open dialogs or call
 * ViewImageActivity, which handles their answers.
 */
package com.solrezo.lgapp

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.android.volley.Response
import com.google.gson.GsonBuilder
import com.solrezo.lgapp.app.view.App
import com.solrezo.lgapp.core.ImageLoader
import com.solrezo.lgapp.dialog.FriendActionDialog
import com.solrezo.lgapp.dialog.ReplyDialog
import com.solrezo.lgapp.network.module.feed.model.StreamItem
import com.solrezo.lgapp.util.ApiRequest
import com.vanniktech.emoji.EmojiEditText
import com.vanniktech.emoji.EmojiManager
import com.vanniktech.emoji.EmojiPopup
import com.vanniktech.emoji.one.EmojiOneProvider
import org.json.JSONObject

/**
 * The page of one photo or video post (ViewImageActivity, extra "itemId"): the picture, its
 * caption and likes, and its comments with a box to write one. A comment's row offers reply (and
 * remove, for one's own comment or on one's own photo); the menu deletes one's own photo or
 * reports another's. The dialogs answer through ViewImageActivity.
 */
class ImageFragment : Fragment() {

    /**
     * Set only by load's reply; read it only after checking loaded.
     */
    lateinit var item: StreamItem
    val commentsList = ArrayList<Comment>()
    var adapter: ArrayAdapter<Comment>? = null
    /**
     * Sent with the next comment and reset to 0 once one is posted.
     */
    var replyToUserId = 0L
    lateinit var mCommentText: EmojiEditText
    lateinit var popup: EmojiPopup

    private lateinit var header: View
    /**
     * Becomes true once item holds the post; guards each use of item.
     */
    private var loaded = false

    /**
     * One row of the comment list, read with opt getters so a missing key gives the getter's
     * default rather than an exception.
     */
    class Comment(json: JSONObject) {
        val id = json.optLong("id")
        val userId = json.optLong("fromUserId")
        val userName: String = json.optString("fromUserUsername")
        val text: String = json.optString("text")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The emoji provider must be installed before onCreateView inflates the EmojiEditText.
        EmojiManager.install(EmojiOneProvider())
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_image, container, false)
        header = inflater.inflate(R.layout.image_header, null, false)
        val listView = view.findViewById<ListView>(R.id.listView)
        // The header scrolls with the comments and is not selectable, so row 0 of the ListView is
        // the header.
        listView.addHeaderView(header, null, false)
        adapter = object : ArrayAdapter<Comment>(requireActivity(), android.R.layout.simple_list_item_2, android.R.id.text1, commentsList) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val row = super.getView(position, convertView, parent)
                // Both lines are set here, overriding the adapter's default text for text1.
                row.findViewById<TextView>(android.R.id.text1).text = "@" + commentsList[position].userName
                row.findViewById<TextView>(android.R.id.text2).text = commentsList[position].text
                return row
            }
        }
        listView.adapter = adapter
        // Takes away the header rows: with one header, ListView row 1 is comment 0.
        listView.setOnItemClickListener { _, _, row, _ -> showCommentActions(row - listView.headerViewsCount) }
        mCommentText = view.findViewById(R.id.commentText)
        popup = EmojiPopup.Builder.fromRootView(view).build(mCommentText)
        view.findViewById<View>(R.id.emojiBtn).setOnClickListener { popup.toggle() }
        view.findViewById<View>(R.id.sendComment).setOnClickListener { sendComment() }
        header.findViewById<View>(R.id.likeButton).setOnClickListener { like() }
        header.findViewById<View>(R.id.likesCount).setOnClickListener {
            startActivity(Intent(requireContext(), LikersActivity::class.java).putExtra("itemId", item.id))
        }
        header.findViewById<View>(R.id.photo).setOnClickListener { openMedia() }
        // Posts photos.getById; item is not usable until the reply sets loaded.
        load()
        return view
    }

    private fun myId() = App.get().authorizeResponse.accountId

    /**
     * A missing extra sends itemId 0.
     */
    private fun load() {
        request("photos.getById", hashMapOf("itemId" to requireActivity().intent.getLongExtra("itemId", 0).toString())) { response ->
            if (!isAdded || response.optBoolean("error")) return@request
            // Only fields marked with Gson's Expose annotation are read into StreamItem.
            item = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
                .fromJson(response.getJSONObject("item").toString(), StreamItem::class.java)
            loaded = true
            val comments = response.getJSONArray("comments")
            for (i in 0 until comments.length()) commentsList.add(Comment(comments.getJSONObject(i)))
            adapter!!.notifyDataSetChanged()
            header.findViewById<TextView>(R.id.author).text = "@" + item.fromUserUsername
            header.findViewById<TextView>(R.id.caption).text = item.comment
            // itemType 1 marks a video; any other value hides the mark.
            header.findViewById<View>(R.id.videoMark).visibility = if (item.itemType == 1) View.VISIBLE else View.GONE
            showLikes()
            ImageLoader.with(this).load(item.imgUrl).placeholder(R.drawable.img_loading).into(header.findViewById<ImageView>(R.id.photo))
            // Rebuilds the menu, which now knows whether the post is the user's own.
            requireActivity().invalidateOptionsMenu()
        }
    }

    private fun showLikes() {
        header.findViewById<TextView>(R.id.likesCount).text = getString(R.string.label_likes_count, item.likesCount)
        // Only "1" counts as liked, the same encoding like writes back.
        header.findViewById<TextView>(R.id.likeButton).setText(if (item.myLike == "1") R.string.action_unlike else R.string.action_like)
    }

    private fun openMedia() {
        if (!loaded) return
        // A video opens its videoUrl in the player; anything else opens the full-size image.
        val intent = if (item.itemType == 1) Intent(activity, VideoViewActivity::class.java).putExtra("videoUrl", item.videoUrl)
        else Intent(activity, PhotoViewActivity::class.java).putExtra("imgUrl", item.originImgUrl)
        startActivity(intent)
    }

    private fun like() {
        if (!loaded) return
        request("images.like", hashMapOf("itemId" to item.id.toString())) { response ->
            if (!isAdded || response.optBoolean("error")) return@request
            // The server's count and state replace the local ones, so repeated taps stay in step
            // with it.
            item.likesCount = response.getInt("likesCount")
            item.myLike = if (response.getBoolean("myLike")) "1" else "0"
            showLikes()
        }
    }

    private fun sendComment() {
        val text = mCommentText.text.toString().trim()
        // Nothing is sent before the post is loaded or for blank text.
        if (!loaded || text.isEmpty()) return
        val params = hashMapOf("itemId" to item.id.toString(), "comment" to text, "replyToUserId" to replyToUserId.toString())
        request("comments.new", params) { response ->
            if (!isAdded) return@request
            // Any error, including a failed request, is shown as comments being disabled, and the
            // typed text is kept.
            if (response.optBoolean("error")) {
                Toast.makeText(activity, R.string.msg_comments_disabled, Toast.LENGTH_SHORT).show()
                return@request
            }
            // The reply's own comment is appended, so the list needs no reload.
            commentsList.add(Comment(response.getJSONObject("comment")))
            adapter!!.notifyDataSetChanged()
            mCommentText.setText("")
            // The next comment is no longer a reply.
            replyToUserId = 0
        }
    }

    /** Reply for any comment; reply or remove for one's own comment or on one's own photo. */
    private fun showCommentActions(position: Int) {
        if (position < 0 || position >= commentsList.size) return
        // The comment's author or the photo's owner gets the dialog with remove; anyone else gets
        // reply only.
        val mine = commentsList[position].userId == myId() || item.fromUserId == myId()
        val dialog = if (mine) FriendActionDialog() else ReplyDialog()
        dialog.arguments = Bundle().apply { putInt("position", position) }
        // Shown on the activity's manager, so its answer goes to the host activity.
        dialog.show(requireActivity().supportFragmentManager, "alert_dialog_comment_action")
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Nothing is added until the post is loaded; then its owner gets delete and anyone else
        // gets report.
        if (loaded && item.fromUserId == myId()) {
            menu.add(Menu.NONE, R.id.action_delete_photo, Menu.NONE, R.string.label_delete)
        } else if (loaded) {
            menu.add(Menu.NONE, R.id.action_report_photo, Menu.NONE, R.string.action_report)
        }
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        // The fragment must be hosted by ViewImageActivity, which handles both items; position 0
        // is passed.
        val host = activity as ViewImageActivity
        when (menuItem.itemId) {
            R.id.action_delete_photo -> host.onDeletePhoto(0)
            R.id.action_report_photo -> host.onReport(0)
            else -> return super.onOptionsItemSelected(menuItem)
        }
        return true
    }

    /**
     * Also used by GalleryFragment, so any caller can rely on the same error shape.
     */
    companion object {
        /**
         * Posts [params] and the session to the backend method [method] (photos.*, comments.*,
         * images.*); [onReply] gets the reply, or {"error": true} when the request fails.
         */
        fun request(method: String, params: Map<String, String>, onReply: (JSONObject) -> Unit) {
            // The backend method name becomes the endpoint's file name.
            val request = object : ApiRequest("https://app.example/api/v2019/method/$method.inc.php",
                Response.Listener<JSONObject> { onReply(it) },
                Response.ErrorListener { onReply(JSONObject().put("error", true)) }) {
                // The session keys are added last, so they win over same-named keys in params.
                override fun getParams(): Map<String, String> = params + mapOf(
                    "accountId" to App.get().authorizeResponse.accountId.toString(),
                    "accessToken" to App.get().authorizeResponse.accessToken)
            }
            App.applyDefaultRetryPolicy(request)
            App.get().addRequest(request)
        }
    }
}
