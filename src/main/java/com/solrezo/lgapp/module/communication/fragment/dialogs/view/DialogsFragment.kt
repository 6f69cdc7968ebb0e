/*
 * Lists the account's conversations as raw JSON objects, loads them page by page from the server
 * and opens a chat activity for a tapped row. load sends the session and the cursor itemId.
 * onLoaded then appends the items, stores the next cursor, uses the page size to decide whether
 * more remain, updates the account's unread count and asks the parent ChatFragment to redraw its
 * counter. The scroll listener calls load again once the last row is visible, guarded by loading
 * and hasMore. A result from the chat activity, handed on by the parent, can remove a row by its
 * position.
 */
package com.solrezo.lgapp.module.communication.fragment.dialogs.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.android.volley.Response
import com.solrezo.lgapp.ChatActivity
import com.solrezo.lgapp.R
import com.solrezo.lgapp.app.view.App
import com.solrezo.lgapp.common.base.BaseFragment
import com.solrezo.lgapp.module.communication.ChatFragment
import com.solrezo.lgapp.core.ImageLoader
import com.solrezo.lgapp.util.ApiRequest
import org.json.JSONObject

/**
 * My conversations, the latest first, 20 a page (more load at the end of the list). A row opens
 * the chat; a chat deleted there is dropped from the list.
 */
class DialogsFragment : BaseFragment(), CommunicationDialogListener {
    private val dialogs = ArrayList<JSONObject>()
    private lateinit var adapter: ArrayAdapter<JSONObject>
    private lateinit var message: TextView
    /**
     * Paging cursor sent as itemId: 0 for the first page, then the value each reply returns.
     */
    private var itemId = 0L
    /**
     * Set while a request is in flight so that scrolling does not start a second one, and cleared
     * on both a reply and an error.
     */
    private var loading = false
    /**
     * Stays false until a page arrives, so the scroll listener cannot load before the first reply.
     */
    private var hasMore = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_dialogs, container, false)

    override fun initViews() {
        val listView = requireView().findViewById<ListView>(R.id.listView)
        message = requireView().findViewById(R.id.message)
        adapter = object : ArrayAdapter<JSONObject>(requireContext(), 0, dialogs) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val row = convertView ?: layoutInflater.inflate(R.layout.dialogs_list_row, parent, false)
                val dialog = dialogs[position]
                val unread = dialog.getInt("newMessagesCount")
                row.findViewById<TextView>(R.id.fullname).text = dialog.getString("withUserFullname")
                row.findViewById<TextView>(R.id.lastMessage).text = dialog.getString("lastMessage")
                row.findViewById<TextView>(R.id.timeAgo).text = dialog.getString("lastMessageAgo")
                row.findViewById<TextView>(R.id.counter).text = unread.toString()
                // The badge hides at zero unread: a newMessagesCount of 0 gives GONE, and 3 shows
                // "3".
                row.findViewById<TextView>(R.id.counter).visibility = if (unread > 0) View.VISIBLE else View.GONE
                val photo = row.findViewById<ImageView>(R.id.photo)
                ImageLoader.with(this@DialogsFragment).load(dialog.getString("withUserPhotoUrl"))
                        .placeholder(R.drawable.profile_default_photo).error(R.drawable.profile_default_photo).into(photo)
                return row
            }
        }
        listView.adapter = adapter
        listView.setOnItemClickListener { _, _, position, _ -> openChat(position) }
        listView.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {}
            override fun onScroll(view: AbsListView, first: Int, visible: Int, total: Int) {
                // Fires when the last row comes into view; for example, with first 15, visible 5
                // and total 20, 15 + 5 >= 20 starts the next page.
                if (hasMore && !loading && first + visible >= total) load()
            }
        })
        load()
    }

    private fun load() {
        loading = true
        val request = object : ApiRequest(URL_DIALOGS, Response.Listener<JSONObject> { onLoaded(it) }, Response.ErrorListener { loading = false }) {
            override fun getParams(): Map<String, String> = hashMapOf(
                    "accountId" to App.get().authorizeResponse.accountId.toString(),
                    "accessToken" to App.get().authorizeResponse.accessToken,
                    "itemId" to itemId.toString())
        }
        App.get().addRequest(request)
    }

    private fun onLoaded(reply: JSONObject) {
        loading = false
        // A reply with no error key counts as failed. A reply that lands after the view is gone is
        // dropped, but loading is reset first so a later scroll can retry.
        if (!isViewAvailable || reply.optBoolean("error", true)) return
        val items = reply.getJSONArray("items")
        for (i in 0 until items.length()) dialogs.add(items.getJSONObject(i))
        itemId = reply.getLong("itemId")
        // A full page of 20 means more may remain, and 19 or fewer ends paging; a last page of
        // exactly 20 leads to one more request.
        hasMore = items.length() == 20
        App.get().authorizeResponse.account[0].messagesCount = reply.getInt("messagesCount")
        (parentFragment as? ChatFragment)?.showUnreadCount()
        adapter.notifyDataSetChanged()
        message.visibility = if (dialogs.isEmpty()) View.VISIBLE else View.GONE
    }

    /** Started from the activity, whose onActivityResult hands the result on to this fragment. */
    private fun openChat(position: Int) {
        val dialog = dialogs[position]
        val intent = Intent(activity, ChatActivity::class.java)
        // The row position goes to the chat and comes back in its result, so onActivityResult
        // removes the same index.
        intent.putExtra("position", position)
        intent.putExtra("chatId", dialog.getInt("id"))
        intent.putExtra("profileId", dialog.getLong("withUserId"))
        intent.putExtra("withProfile", dialog.getString("withUserFullname"))
        intent.putExtra("withProfilePhoto", dialog.getString("withUserPhotoUrl"))
        requireActivity().startActivityForResult(intent, REQUEST_CHAT)
        // Opening the chat reads it.
        dialog.put("newMessagesCount", 0)
        adapter.notifyDataSetChanged()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CHAT && resultCode == Activity.RESULT_OK && data?.getStringExtra("action") == "Delete") {
            // A missing position extra falls back to 0, the first row.
            dialogs.removeAt(data.getIntExtra("position", 0))
            adapter.notifyDataSetChanged()
            message.visibility = if (dialogs.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    companion object {
        private const val URL_DIALOGS = "https://backend.example/api/v2019/method/chat.getDialogs.inc.php"
        /**
         * Request code that onActivityResult matches to tell chat results apart from others.
         */
        private const val REQUEST_CHAT = 1001
    }
}
