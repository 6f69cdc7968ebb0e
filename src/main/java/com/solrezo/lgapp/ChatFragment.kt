package com.solrezo.lgapp

import android.content.Intent
import android.media.MediaRecorder
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.widget.Toast
import com.android.volley.VolleyError
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.request.a.h
import com.solrezo.lgapp.app.view.App
import com.solrezo.lgapp.core.tabs.AppLogger as Logger
import com.solrezo.lgapp.model.ChatMessage
import com.solrezo.lgapp.util.ApiRequest
import com.mikhaellopez.circularimageview.CircularImageView
import com.ontbee.legacyforks.cn.pedant.SweetAlert.d
import com.vanniktech.emoji.EmojiImageView
import com.vanniktech.emoji.a.a_2
import com.vanniktech.emoji.a.b
import com.vanniktech.emoji.emoji.Emoji
import org.json.JSONException
import org.json.JSONObject

class ChatFragment {

    private inner class DeleteMessageResponseListener<T> : com.android.volley.j.b<T> {

        override fun a(response: T) {
            val jsonObject = response as JSONObject
            // The reply can arrive after the fragment is detached; touching activity or views then
            // would crash, so the response is dropped.
            if (!isAdded || activity == null) return

            try {
                if (!jsonObject.getBoolean("error")) {
                    // The result carries the list position and chat id so the caller can drop this
                    // chat from its own list without reloading.
                    val data = Intent()
                    data.putExtra("action", "Delete")
                    data.putExtra("position", position)
                    data.putExtra("chatId", chatId)
                    activity!!.setResult(resultOkCode, data)
                    activity!!.finish()
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            } finally {
                // Cleared in finally so the UI leaves the loading state even when "error" is true
                // or the JSON is malformed.
                setLoading(false)
                hideProgress()
            }
        }
    }

    private inner class DeleteMessageErrorListener : com.android.volley.j.a_2 {

        override fun a(error: VolleyError?) {
            if (!isAdded || activity == null) return

            setLoading(false)
            hideProgress()
        }
    }

    private inner class StoragePermissionClickListener : View.OnClickListener {

        override fun onClick(view: View?) {
            // Opens this app's own system settings page, since storage permission has to be
            // granted there by hand; 10001 identifies the result on return.
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity!!.packageName))
            startActivityForResult(intent, 10001)
            val message = getString(R.string.label_grant_storage_permission)
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }
    }

    inner class MessageDetailsRequest(url: String, listener: com.android.volley.j.b<*>, errorListener: com.android.volley.j.a_2) : ApiRequest(url, listener, errorListener) {

        /**
         * Form parameters for the request; msgId, chatFromUserId and chatToUserId are read at send
         * time, so they reflect the latest values set by a prior reply.
         */
        override fun getParams(): Map<String, String> {
            val params = HashMap<String, String>()
            params["accountId"] = App.get().authorizeResponse.accountId.toString()
            params["accessToken"] = App.get().authorizeResponse.accessToken
            params["profileId"] = profileId.toString()
            params["chatId"] = chatId.toString()
            params["msgId"] = msgId.toString()
            params["chatFromUserId"] = fromUserId.toString()
            params["chatToUserId"] = toUserId.toString()
            return params
        }
    }

    class ProfileImageFallbackListener(private val view: CircularImageView?) : com.bumptech.glide.request.d {

        /**
         * Load failure: the default photo is set directly, and returning false still lets Glide
         * run its own failure handling.
         */
        override fun a(model: Any?, target: h?): Boolean {
            if (view != null) {
                view.setImageResource(R.drawable.profile_default_photo)
            }
            return false
        }

        /**
         * Returning false leaves display of a loaded image to Glide.
         */
        override fun a(model: Any?, resource: Any?, target: h?, source: DataSource?): Boolean {
            return false
        }
    }

    private object NoOpEmojiClickListener : b {

        override fun a(emoji: EmojiImageView, imageView: Emoji) {
        }
    }

    private object NoOpViewClickListener : a_2 {

        override fun a(rootView: View?) {
        }
    }

    private inner class NewerMessagesLoadedListener<T> : com.android.volley.j.b<T> {

        override fun a(response: T) {
            val jsonObject = response as JSONObject
            // Checked before any state is changed, so a late reply neither updates ids nor touches
            // views of a detached fragment.
            if (!isAdded || activity == null) return

            try {
                if (!jsonObject.getBoolean("error")) {
                    msgId = jsonObject.getInt("msgId")
                    chatId = jsonObject.getInt("chatId")
                    messageCount = jsonObject.getInt("messagesCount")
                    // The shared counter is set to the current chat id, keeping app-wide state in
                    // step with the conversation now open.
                    App.get().counter = chatId
                    fromUserId = jsonObject.getLong("chatFromUserId")
                    toUserId = jsonObject.getLong("chatToUserId")
                    // More than 20 messages on the server means the first page did not hold them
                    // all, so the header is shown to let the user load older ones.
                    if (messageCount > 20) {
                        listViewHeader.visibility = View.VISIBLE
                    }

                    // Only present in some replies; when sent, it overwrites the unread count on
                    // the first account entry.
                    if (jsonObject.has("newMessagesCount")) {
                        App.get().authorizeResponse.account[0].messagesCount = jsonObject.getInt("newMessagesCount")
                    }

                    if (jsonObject.has("messages")) {
                        val messagesJson = jsonObject.getJSONArray("messages")
                        loadedCount = messagesJson.length()
                        if (loadedCount > 0) {
                            // Newer messages are appended in reverse array order, so the last JSON
                            // element lands first; this assumes the server sends them newest-first
                            // and the list must read oldest-to-newest.
                            for (i in messagesJson.length() - 1 downTo 0) {
                                val messageObj = messagesJson.get(i) as JSONObject
                                val chatMessage = ChatMessage(messageObj)
                                chatList.add(chatMessage)
                            }
                        }
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            } finally {
                showContentScreen()
                chatAdapter!!.notifyDataSetChanged()
                scrollChatToBottom()
                updateChat()
            }
        }
    }

    private inner class NewerMessagesErrorListener : com.android.volley.j.a_2 {

        override fun a(error: VolleyError?) {
            // A failed refresh only clears the preloaded flag so a later attempt can run again;
            // the current list is left as is.
            if (!isAdded || activity == null) return
            setPreloaded(false)
        }
    }

    inner class MessageStatusRequest(url: String, listener: com.android.volley.j.b<*>, errorListener: com.android.volley.j.a_2) : ApiRequest(url, listener, errorListener) {

        override fun getParams(): Map<String, String> {
            val params = HashMap<String, String>()
            params["accountId"] = App.get().authorizeResponse.accountId.toString()
            params["accessToken"] = App.get().authorizeResponse.accessToken
            params["profileId"] = profileId.toString()
            params["chatId"] = chatId.toString()
            params["msgId"] = msgId.toString()
            params["chatFromUserId"] = fromUserId.toString()
            params["chatToUserId"] = toUserId.toString()
            return params
        }
    }

    private inner class OlderMessagesLoadedListener<T> : com.android.volley.j.b<T> {

        override fun a(response: T) {
            val jsonObject = response as JSONObject
            if (!isAdded || activity == null) return

            try {
                if (!jsonObject.getBoolean("error")) {
                    msgId = jsonObject.getInt("msgId")
                    chatId = jsonObject.getInt("chatId")

                    if (jsonObject.has("messages")) {
                        val messages = jsonObject.getJSONArray("messages")
                        loadedCount = messages.length()
                        if (loadedCount > 0) {
                            // Each message is inserted at index 0, so walking the array forward
                            // leaves the last element at the top; the array is expected
                            // newest-first so older history ends up above what is already shown.
                            for (i in 0 until messages.length()) {
                                val message = messages.get(i) as JSONObject
                                val msg = ChatMessage(message)
                                chatList.add(0, msg)
                            }
                        }
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            } finally {
                setLoading(false)
                hideProgress()
                chatAdapter!!.notifyDataSetChanged()
                // The header is hidden once the adapter holds at least messageCount rows plus one;
                // the extra row is the header itself, so with messageCount 25 the header hides
                // when count reaches 26.
                if (messageCount <= listView.adapter.count - 1) {
                    listViewHeader.visibility = View.GONE
                } else {
                    listViewHeader.visibility = View.VISIBLE
                }
            }
        }
    }

    private inner class OlderMessagesErrorListener : com.android.volley.j.a_2 {

        override fun a(error: VolleyError?) {
            if (!isAdded || activity == null) return
            setLoading(false)
            hideProgress()
        }
    }

    private object NoOpFocusChangeListener : View.OnFocusChangeListener {

        override fun onFocusChange(v: View?, hasFocus: Boolean) {
        }
    }

    private object RecorderErrorLogger : MediaRecorder.OnErrorListener {

        override fun onError(mr: MediaRecorder?, what: Int, extra: Int) {
            Logger.log("Error: $what, $extra")
        }
    }

    private object RecorderInfoLogger : MediaRecorder.OnInfoListener {

        override fun onInfo(mr: MediaRecorder?, what: Int, extra: Int) {
            Logger.log("Warning: $what, $extra")
        }
    }

    private object SweetAlertDismissListener : d.a_2 {

        /**
         * The dialog is closed on confirm with no further action.
         */
        override fun a(dialog: d) {
            dialog.b()
        }
    }

    inner class ChatRequest(url: String?, listener: com.android.volley.j.b<*>, errorListener: com.android.volley.j.a_2) : ApiRequest(url, listener, errorListener) {

        /**
         * Only the ids needed to fetch one chat are sent, unlike the message requests, which also
         * send msgId and both user ids.
         */
        override fun getParams(): Map<String, String> {
            val params = HashMap<String, String>()
            params["accountId"] = App.get().authorizeResponse.accountId.toString()
            params["accessToken"] = App.get().authorizeResponse.accessToken
            params["profileId"] = profileId.toString()
            params["chatId"] = chatId.toString()
            return params
        }
    }

    class ProfilePhotoFallbackListener(private val view: CircularImageView?) : com.bumptech.glide.request.d {

        override fun a(model: Any?, target: h?): Boolean {
            if (view != null) {
                view.setImageResource(R.drawable.profile_default_photo)
            }
            return false
        }

        override fun a(model: Any?, resource: Any?, target: h?, source: DataSource?): Boolean {
            return false
        }
    }
}
