/*
 * Loads the room list into a tab strip sorted by position, and shows the selected room's messages
 * in a list with a send box and an emoji popup. Selecting a tab calls open, which sets roomId,
 * tells App which room is current, clears the list and loads the newest page. The header row loads
 * the next older page using the cursor msgId. Every server call goes through request, which adds
 * the session and runs its callback only for a successful reply while the view exists. onStart and
 * onStop set and clear the current room as the fragment is shown and hidden.
 */
package com.solrezo.lgapp.module.communication.fragment.rooms.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import com.android.volley.Response
import com.google.android.material.tabs.TabLayout
import com.solrezo.lgapp.R
import com.solrezo.lgapp.app.view.App
import com.solrezo.lgapp.common.base.BaseFragment
import com.solrezo.lgapp.core.customviews.AnimButton
import com.solrezo.lgapp.core.customviews.ChatInputBox
import com.solrezo.lgapp.module.communication.adapter.ChatRoomItemAdapter
import com.solrezo.lgapp.module.communication.model.ChatRoomItem
import com.solrezo.lgapp.module.communication.model.CommunicationTab
import com.solrezo.lgapp.util.ApiRequest
import com.vanniktech.emoji.EmojiManager
import com.vanniktech.emoji.EmojiPopup
import com.vanniktech.emoji.one.EmojiOneProvider
import org.json.JSONObject

/**
 * The public chat rooms, a tab each: the open room's messages (older ones from the list's
 * header) and a box to write in, where tapping a message adds an @mention of its sender. The room
 * on screen is the account's current room (App.setMode, that is chatroom_msg.setCurrent).
 */
class ChatRoomsFragment : BaseFragment() {
    private val messages = ArrayList<ChatRoomItem>()
    private lateinit var adapter: ChatRoomItemAdapter
    private lateinit var listView: ListView
    private lateinit var header: View
    private lateinit var inputBox: ChatInputBox
    private var popup: EmojiPopup? = null
    /**
     * 0 means no room is open yet; post, onStart and onStop all check it.
     */
    private var roomId = 0
    /**
     * Cursor for the next older page, taken from each reply's msgId.
     */
    private var msgId = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EmojiManager.install(EmojiOneProvider())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_chat_rooms, container, false)

    override fun initViews() {
        val root = requireView()
        val roomTabs = root.findViewById<TabLayout>(R.id.roomTabs)
        listView = root.findViewById(R.id.listView)
        inputBox = root.findViewById(R.id.chatInputBox)
        header = layoutInflater.inflate(R.layout.chat_list_header, listView, false)
        // Hidden until a reply shows that the room holds more messages than are loaded.
        header.visibility = View.GONE
        header.setOnClickListener { load(msgId) }
        // The header is row 0, so the adapter finds a tapped message's sender one row further on.
        listView.addHeaderView(header)
        adapter = ChatRoomItemAdapter(requireActivity(), messages)
        adapter.messageText = inputBox.messageText
        listView.adapter = adapter
        popup = EmojiPopup.Builder.fromRootView(root).build(inputBox.messageText!!)
        inputBox.emojiBtn!!.setOnClickListener { popup!!.toggle() }
        inputBox.animButtonSend!!.state = AnimButton.getStatePressed()
        inputBox.animButtonSend!!.setOnClickListener { post() }
        roomTabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = open((tab.tag as CommunicationTab).id)
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        request(URL_ROOMS, emptyMap()) { reply ->
            val items = reply.getJSONArray("items")
            // The first tab added is selected, which opens that room.
            for (room in (0 until items.length()).map { CommunicationTab(items.getJSONObject(it)) }.sortedBy { it.position }) {
                val count = if (room.newMessageCount > 0) " (${room.newMessageCount})" else ""
                roomTabs.addTab(roomTabs.newTab().setText(room.name + count).setTag(room))
            }
        }
    }

    override fun onStart() {
        super.onStart()
        if (roomId != 0) App.get().setMode(roomId)
    }

    override fun onStop() {
        if (roomId != 0) App.get().setMode(0)
        super.onStop()
    }

    override fun onDestroyView() {
        popup?.dismiss()
        super.onDestroyView()
    }

    private fun open(id: Int) {
        roomId = id
        App.get().setMode(id)
        messages.clear()
        adapter.notifyDataSetChanged()
        load(0)
    }

    /** A page of the room's messages below [cursor] (0: the newest); older pages go above. */
    private fun load(cursor: Int) {
        // The room is captured so that a reply arriving after a switch to another tab is dropped
        // instead of mixing rooms.
        val room = roomId
        request(URL_MESSAGES, mapOf("chatId" to room.toString(), "msgId" to cursor.toString())) { reply ->
            if (room != roomId) return@request
            val items = reply.getJSONArray("messages")
            // Each message is inserted at index 0, so a reply's items land at the top in reverse
            // order: for items A, B, C the list starts C, B, A, followed by what was already
            // there.
            for (i in 0 until items.length()) messages.add(0, ChatRoomItem(items.getJSONObject(i)))
            msgId = reply.getInt("msgId")
            // With 40 of 55 messages loaded the header stays visible, and at 55 of 55 it hides.
            header.visibility = if (messages.size < reply.getInt("messagesCount")) View.VISIBLE else View.GONE
            adapter.notifyDataSetChanged()
            // Only the first page scrolls to the bottom. The list's adapter count includes the
            // header row, so count - 1 is the last message.
            if (cursor == 0) listView.setSelection(listView.adapter.count - 1)
        }
    }

    private fun post() {
        val text = inputBox.messageText!!.text.toString().trim()
        // Text that is blank after trimming, or having no open room, sends nothing.
        if (text.isEmpty() || roomId == 0) return
        request(URL_POST, mapOf("chatId" to roomId.toString(), "message" to text)) {
            inputBox.messageText!!.setText("")
            // After posting, the box is cleared and the room reloads from its newest page so the
            // new message shows.
            open(roomId)
        }
    }

    /** Sends [params] with the session; [done] gets a successful reply while the view stands. */
    private fun request(url: String, params: Map<String, String>, done: (JSONObject) -> Unit) {
        val request = object : ApiRequest(url, Response.Listener<JSONObject> {
            // A reply without an error key counts as failed, and the empty error listener ignores
            // network errors.
            if (isViewAvailable && !it.optBoolean("error", true)) done(it)
        }, Response.ErrorListener { }) {
            // The session keys are added last, so they override any key of the same name in
            // params.
            override fun getParams(): Map<String, String> = params + mapOf(
                    "accountId" to App.get().authorizeResponse.accountId.toString(),
                    "accessToken" to App.get().authorizeResponse.accessToken)
        }
        App.get().addRequest(request)
    }

    companion object {
        private const val METHOD = "https://backend.example/api/v2019/method/"
        private const val URL_ROOMS = METHOD + "chatroom.get.inc.php"
        private const val URL_MESSAGES = METHOD + "chatroom_msg.get.inc.php"
        private const val URL_POST = METHOD + "chatroom_msg.new.inc.php"
    }
}
