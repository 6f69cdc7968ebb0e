/*
 * Shows one chat between two users. It loads the latest messages, polls for newer ones every few
 * seconds, fetches older pages when the list header is tapped, and sends text, image or voice-note
 * messages. The Volley requests are inner ApiRequest subclasses that read the fragment's shared
 * fields (chatId, msgId, fromUserId, toUserId) when their parameters are built, and the reply
 * listeners write those fields back, so each reply shapes the next request. An image or voice note
 * is first posted as a multipart upload through OkHttp, and the returned file URL then goes into
 * an ordinary send request. After a successful send, refreshChat pulls in the new message. Polling
 * is a loop: updateChat posts refreshTask, refreshChat sends the request, and the reply listener
 * calls updateChat again.
 */
package com.solrezo.lgapp

import android.content.Intent
import android.media.MediaRecorder
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.widget.Toast
import com.android.volley.VolleyError
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.request.target.Target
import com.solrezo.lgapp.app.view.App
import com.solrezo.lgapp.core.tabs.AppLogger as Logger
import com.solrezo.lgapp.model.ChatMessage
import com.solrezo.lgapp.util.ApiRequest
import com.mikhaellopez.circularimageview.CircularImageView
import cn.pedant.SweetAlert.SweetAlertDialog
import com.vanniktech.emoji.EmojiImageView
import com.vanniktech.emoji.listeners.OnEmojiBackspaceClickListener
import com.vanniktech.emoji.listeners.OnEmojiClickListener
import com.vanniktech.emoji.emoji.Emoji
import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.ListView
import androidx.core.content.ContextCompat
import com.bumptech.glide.load.engine.GlideException
import com.google.android.material.snackbar.Snackbar
import com.solrezo.lgapp.adapter.ChatAdapter
import com.solrezo.lgapp.common.base.BaseFragment
import com.solrezo.lgapp.core.ImageLoader
import com.solrezo.lgapp.core.customviews.AnimButton
import com.solrezo.lgapp.core.customviews.ChatInputBox
import com.solrezo.lgapp.core.customviews.audiorecorder.animation.ViewAlphaHelper
import com.squareup.okhttp.Callback
import com.squareup.okhttp.MediaType
import com.squareup.okhttp.MultipartBuilder
import com.squareup.okhttp.OkHttpClient
import com.squareup.okhttp.Request
import com.squareup.okhttp.RequestBody
import com.squareup.okhttp.Response
import com.vanniktech.emoji.EmojiManager
import com.vanniktech.emoji.EmojiPopup
import com.vanniktech.emoji.one.EmojiOneProvider
import java.io.File
import java.io.IOException
import java.util.Timer
import org.json.JSONException
import org.json.JSONObject

class ChatFragment : BaseFragment() {

    /** The row of this chat in the caller's list, handed back when the chat is deleted. */
    var position = 0
    /**
     * Starts from the launching intent, then is overwritten by every successful load, refresh,
     * older-page or send reply, so later requests carry the server's id.
     */
    var chatId = 0
    /**
     * Taken from the intent and sent unchanged with every request.
     */
    var profileId: Long = 0
    /** The oldest message loaded: older ones are asked for below it. */
    var msgId = 0
    /**
     * Set, along with toUserId, only from load and refresh replies, and sent back with refresh and
     * older-page requests.
     */
    var fromUserId: Long = 0
    var toUserId: Long = 0
    /**
     * Total message count reported by the load and refresh replies; the older-page listener
     * compares it with the rows shown to decide whether the header stays visible.
     */
    var messageCount = 0
    /**
     * Length of the last messages array received by either loading listener.
     */
    var loadedCount = 0
    private val resultOkCode = Activity.RESULT_OK
    /**
     * True while an older-page or delete request is pending; loadOlder ignores taps while it is
     * set.
     */
    private var loading = false
    /**
     * True while a refresh request is in flight, so a posted refreshTask does nothing instead of
     * sending a duplicate.
     */
    private var preloaded = false
    /**
     * Image attached to the next message; when it is non-null, send uploads it before sending.
     */
    private var imageFile: File? = null
    private var audioFile: File? = null
    /**
     * Non-null exactly while recording; stopRecording and the move handling in onRecordTouch use
     * it as the recording test.
     */
    private var recorder: MediaRecorder? = null
    private var popup: EmojiPopup? = null
    /**
     * Bound to the main looper, so refreshTask runs on the UI thread where the views it touches
     * live.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * A single Runnable instance, so removeCallbacks can cancel whichever post of it is still
     * pending.
     */
    private val refreshTask = Runnable { if (!preloaded) refreshChat() }
    /**
     * Kept oldest first: newer messages are appended and older pages inserted at the front; the
     * adapter shares this list and shows changes after notifyDataSetChanged.
     */
    val chatList: MutableList<ChatMessage> = ArrayList()
    var chatAdapter: ChatAdapter? = null
    lateinit var listView: ListView
    lateinit var listViewHeader: View
    lateinit var inputBox: ChatInputBox
    private lateinit var loadingScreen: View

    /**
     * The emoji provider is installed here, before initViews builds the EmojiPopup. The chat to
     * show is read from the activity's intent, and missing extras leave 0.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EmojiManager.install(EmojiOneProvider())
        setHasOptionsMenu(true)
        val intent = requireActivity().intent
        position = intent.getIntExtra("position", 0)
        chatId = intent.getIntExtra("chatId", 0)
        profileId = intent.getLongExtra("profileId", 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_chat, container, false)

    /**
     * Wires the list with its hidden header and the adapter, hooks the input box, then sends the
     * first load request. Its reply shows the content and starts polling.
     */
    override fun initViews() {
        val root = requireView()
        loadingScreen = root.findViewById(R.id.loadingScreen)
        listView = root.findViewById(R.id.listView)
        // Inflated against listView for layout params but not attached; it stays hidden until a
        // reply reports more than 20 messages.
        listViewHeader = layoutInflater.inflate(R.layout.chat_list_header, listView, false)
        listViewHeader.visibility = View.GONE
        listViewHeader.setOnClickListener { loadOlder() }
        // As a header view it becomes row 0, so the adapter's count is one more than the number of
        // messages.
        listView.addHeaderView(listViewHeader)
        chatAdapter = ChatAdapter(requireActivity(), chatList)
        listView.adapter = chatAdapter

        inputBox = root.findViewById(R.id.chatInputBox)
        val text = inputBox.messageText!!
        // Both popup listeners are no-ops; the popup itself types emoji into the message field.
        popup = EmojiPopup.Builder.fromRootView(root).setOnEmojiClickListener(NoOpEmojiClickListener)
                .setOnEmojiBackspaceClickListener(NoOpViewClickListener).build(text)
        inputBox.emojiBtn!!.setOnClickListener { popup!!.toggle() }
        text.onFocusChangeListener = NoOpFocusChangeListener
        text.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Every edit re-evaluates whether the send button is in its send or record state.
            override fun afterTextChanged(s: Editable?) = updateSendButton()
        })
        inputBox.deleteImg!!.setOnClickListener { setImage(null) }
        // With something to send the button sends on a tap; otherwise holding it records a voice note.
        inputBox.animButtonSend!!.setOnClickListener { send() }
        inputBox.animButtonSend!!.setOnTouchListener { _, event -> onRecordTouch(event) }

        // The first page carries only the account, profile and chat ids, and is handled by the
        // same listener as each later refresh.
        App.get().addRequest(ChatRequest(URL_GET, NewerMessagesLoadedListener<JSONObject>(), NewerMessagesErrorListener()))
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_chat, menu)
    }

    /**
     * Image picking starts directly, while delete first asks for confirmation. Handled items
     * return true, and others go to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_chat_image -> pickImage()
            R.id.action_chat_delete -> AlertDialog.Builder(requireContext())
                    .setMessage(R.string.chat_delete_confirm)
                    .setPositiveButton(R.string.label_delete) { _, _ -> deleteChat() }
                    .setNegativeButton(R.string.action_cancel, null)
                    .show()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun onDestroyView() {
        // The pending refresh is cancelled so it cannot touch views that are being destroyed, and
        // any recording is stopped without sending.
        handler.removeCallbacks(refreshTask)
        stopRecording(false)
        popup?.dismiss()
        super.onDestroyView()
    }

    fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    fun setPreloaded(preloaded: Boolean) {
        this.preloaded = preloaded
    }

    fun hideProgress() = hideProgressDialog()

    /**
     * Called after every newer-messages reply; on the first reply it swaps the loading screen for
     * the list.
     */
    fun showContentScreen() {
        loadingScreen.visibility = View.GONE
        listView.visibility = View.VISIBLE
    }

    /**
     * count - 1 is the last row including the header; with no messages the count is 1, so row 0,
     * the header, is selected.
     */
    fun scrollChatToBottom() = listView.setSelection(listView.adapter.count - 1)

    /** Asks for newer messages again after a while. */
    fun updateChat() {
        // Clearing preloaded lets the task run, and removing first keeps at most one pending post.
        setPreloaded(false)
        handler.removeCallbacks(refreshTask)
        handler.postDelayed(refreshTask, REFRESH_MILLIS)
    }

    /**
     * Cancels any pending post and marks a refresh in flight before sending, so a scheduled
     * refreshTask cannot duplicate this request. Its reply goes to NewerMessagesLoadedListener,
     * which calls updateChat to schedule the next round.
     */
    private fun refreshChat() {
        handler.removeCallbacks(refreshTask)
        setPreloaded(true)
        App.get().addRequest(MessageStatusRequest(URL_UPDATE, NewerMessagesLoadedListener<JSONObject>(), NewerMessagesErrorListener()))
    }

    /**
     * Sends msgId with the request so the server can return the page before the oldest loaded
     * message. Returns at once while another load or delete is pending.
     */
    private fun loadOlder() {
        if (loading) return
        setLoading(true)
        showProgressDialog()
        App.get().addRequest(MessageDetailsRequest(URL_PREVIOUS, OlderMessagesLoadedListener<JSONObject>(), OlderMessagesErrorListener()))
    }

    /**
     * On success the reply listener finishes the activity with a result naming this chat; either
     * outcome clears loading and the progress dialog.
     */
    private fun deleteChat() {
        setLoading(true)
        showProgressDialog()
        App.get().addRequest(ChatRequest(URL_REMOVE, DeleteMessageResponseListener<JSONObject>(), DeleteMessageErrorListener()))
    }

    /**
     * Pressed state means a tap sends, and onRecordTouch then passes the touch on to the click
     * listener. In normal state a hold records. For example, "  " with no image is blank, so the
     * button stays normal.
     */
    private fun updateSendButton() {
        val ready = inputBox.messageText!!.text.toString().isNotBlank() || imageFile != null
        inputBox.animButtonSend!!.state = if (ready) AnimButton.getStatePressed() else AnimButton.getStateNormal()
    }

    /**
     * Passing null clears the attachment and hides its preview; either way the send button is
     * re-evaluated.
     */
    private fun setImage(file: File?) {
        imageFile = file
        inputBox.imageContainer!!.visibility = if (file == null) View.GONE else View.VISIBLE
        if (file != null) ImageLoader.with(this).load(file).into(inputBox.previewImg!!)
        updateSendButton()
    }

    /**
     * The trimmed text is captured at tap time, so edits made during an image upload do not change
     * the message. An image is sent with the text; text alone is sent directly; if both are empty,
     * nothing happens.
     */
    private fun send() {
        val text = inputBox.messageText!!.text.toString().trim()
        val image = imageFile
        if (image != null) {
            upload(URL_UPLOAD_IMAGE, image) { sendMessage(text, it, "") }
        } else if (text.isNotEmpty()) {
            sendMessage(text, "", "")
        }
    }

    /**
     * Absent parts are sent as empty strings, and both the success and the error path end in
     * onMessageSent, which gets null on a Volley error.
     */
    private fun sendMessage(text: String, imageUrl: String, audioUrl: String) {
        showProgressDialog()
        val request = object : ApiRequest(URL_SEND, com.android.volley.Response.Listener<JSONObject> { onMessageSent(it) },
                com.android.volley.Response.ErrorListener { onMessageSent(null) }) {
            override fun getParams(): Map<String, String> = hashMapOf(
                    "accountId" to App.get().authorizeResponse.accountId.toString(),
                    "accessToken" to App.get().authorizeResponse.accessToken,
                    "profileId" to profileId.toString(),
                    "chatId" to chatId.toString(),
                    "messageText" to text,
                    "messageImg" to imageUrl,
                    "messageAudio" to audioUrl)
        }
        App.get().addRequest(request)
    }

    /**
     * Skips everything if the fragment has left its activity. A reply without an error field
     * counts as failure because optBoolean defaults to true. On success it adopts the returned
     * chatId, clears the input and refreshes at once to show the sent message.
     */
    private fun onMessageSent(reply: JSONObject?) {
        if (!isAdded || activity == null) return
        hideProgress()
        if (reply == null || reply.optBoolean("error", true)) {
            showSendError()
            return
        }
        chatId = reply.getInt("chatId")
        inputBox.messageText!!.setText("")
        setImage(null)
        refreshChat()
    }

    private fun showSendError() {
        SweetAlertDialog(requireContext(), SweetAlertDialog.ERROR_TYPE)
                .setTitleText(getString(R.string.chat_send_error))
                .setConfirmClickListener(SweetAlertDismissListener)
                .show()
    }

    /** Sends the file as the multipart field uploaded_file; [sent] gets the stored file's URL. */
    private fun upload(url: String, file: File, sent: (String) -> Unit) {
        showProgressDialog()
        val body = MultipartBuilder().type(MultipartBuilder.FORM)
                .addFormDataPart("uploaded_file", file.name, RequestBody.create(MediaType.parse("text/csv"), file))
                .addFormDataPart("accountId", App.get().authorizeResponse.accountId.toString())
                .addFormDataPart("accessToken", App.get().authorizeResponse.accessToken)
                .build()
        val request = Request.Builder().url(url).addHeader("Accept", "application/json;").post(body).build()
        val host = requireActivity()
        OkHttpClient().newCall(request).enqueue(object : Callback {
            override fun onFailure(request: Request, e: IOException) {
                host.runOnUiThread { onUploaded(null, sent) }
            }

            override fun onResponse(response: Response) {
                // A body that is not JSON becomes null, which onUploaded treats as a failure.
                val reply = try { JSONObject(response.body().string()) } catch (e: JSONException) { null }
                host.runOnUiThread { onUploaded(reply, sent) }
            }
        })
    }

    /**
     * A detached fragment drops the result. A null reply or an error field that is true or missing
     * shows the send error; otherwise sent receives fileUrl.
     */
    private fun onUploaded(reply: JSONObject?, sent: (String) -> Unit) {
        if (!isAdded) return
        hideProgress()
        if (reply == null || reply.optBoolean("error", true)) showSendError() else sent(reply.getString("fileUrl"))
    }

    /**
     * Without read permission it asks and returns; a grant comes back through
     * onRequestPermissionsResult, which calls this again.
     */
    private fun pickImage() {
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), REQUEST_STORAGE)
            return
        }
        startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_IMAGE)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // An empty result array, as when the request is interrupted, counts as a denial. Results
        // for REQUEST_AUDIO are not acted on; the next hold of the button records.
        val granted = grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
        if (requestCode == REQUEST_STORAGE && granted) {
            pickImage()
        } else if (requestCode == REQUEST_STORAGE) {
            Snackbar.make(requireView(), R.string.label_no_storage_permission, Snackbar.LENGTH_LONG)
                    .setAction(R.string.action_settings, StoragePermissionClickListener()).show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // A cancelled pick, another request code or a result with no URI leaves the attachment
        // unchanged.
        if (requestCode != REQUEST_IMAGE || resultCode != resultOkCode || uri == null) return
        // The picked image is copied, so it can be sent as a file whatever holds it.
        val file = File(requireContext().cacheDir, "chat_image.jpg")
        requireContext().contentResolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } }
        setImage(file)
    }

    /**
     * Holding the button records; sliding left past the box's limit cancels, letting go sends.
     */
    private fun onRecordTouch(event: MotionEvent): Boolean {
        // Returning false in the send state leaves the touch to the click listener registered in
        // initViews.
        if (inputBox.animButtonSend!!.state == AnimButton.getStatePressed()) return false
        when (event.action) {
            MotionEvent.ACTION_DOWN -> startRecording()
            MotionEvent.ACTION_MOVE -> if (recorder != null) {
                // -1 marks that no drag origin is set yet; the first move after the press becomes
                // the origin.
                if (inputBox.startedDraggingX == -1f) inputBox.startedDraggingX = event.x
                // Movement to the right is clamped to 0. For example, origin 300 and x 240 give
                // shift -60; with distCanMove 100 the hint moves 60 left at alpha 0.4, and at x
                // 190 the slide exceeds 100 and cancels.
                val shift = Math.min(0f, event.x - inputBox.startedDraggingX)
                if (-shift > inputBox.distCanMove) {
                    stopRecording(false)
                } else {
                    inputBox.slideText!!.translationX = shift
                    ViewAlphaHelper.setViewAlpha(inputBox.slideText, 1 + shift / inputBox.distCanMove)
                }
            }
            // A cancelled gesture sends just as a release does.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> stopRecording(true)
        }
        // Consuming the touch keeps the move and up events coming to this listener.
        return true
    }

    /**
     * Without microphone permission it only asks, so recorder stays null and later move and up
     * events do nothing. Otherwise it records to a fixed cache file and switches the input box to
     * its recording panel.
     */
    private fun startRecording() {
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), REQUEST_AUDIO)
            return
        }
        val file = File(requireContext().cacheDir, "voice_note.3gp")
        // Removes the previous note so the new recording starts from an empty file.
        file.delete()
        audioFile = file
        // MediaRecorder needs this order: source, then format, then encoder and output file, then
        // prepare before start.
        recorder = MediaRecorder().apply {
            setAudioSource(MediaRecorder.AudioSource.MIC)
            setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP)
            setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)
            setOutputFile(file.absolutePath)
            setOnErrorListener(RecorderErrorLogger)
            setOnInfoListener(RecorderInfoLogger)
            prepare()
            start()
        }
        inputBox.startedDraggingX = -1f
        inputBox.recordPanel!!.visibility = View.VISIBLE
        inputBox.chatContainer!!.visibility = View.INVISIBLE
        inputBox.startTime = SystemClock.uptimeMillis()
        // The box's timer task runs once a second, starting now, measured from startTime.
        inputBox.timer = Timer().apply { scheduleAtFixedRate(inputBox.RecordTimerTask(), 0, 1000) }
        inputBox.vibrate()
    }

    private fun stopRecording(send: Boolean) {
        // With no active recorder this returns at once, so a release after a slide cancel, or
        // onDestroyView, does nothing more.
        val current = recorder ?: return
        // Cleared before stopping, so move events arriving during teardown see no recording.
        recorder = null
        // stop() throws when nothing was recorded yet; such a note is dropped.
        val recorded = try { current.stop(); true } catch (e: RuntimeException) { false }
        current.release()
        inputBox.clearRecording()
        inputBox.recordPanel!!.visibility = View.GONE
        inputBox.chatContainer!!.visibility = View.VISIBLE
        inputBox.slideText!!.translationX = 0f
        ViewAlphaHelper.setViewAlpha(inputBox.slideText, 1f)
        val file = audioFile
        // Uploads only when a send was asked for, stop succeeded and the file holds data; the
        // returned URL goes out as the audio part.
        if (send && recorded && file != null && file.length() > 0) {
            upload(URL_UPLOAD_AUDIO, file) { sendMessage("", "", it) }
        }
    }

    /**
     * Server endpoints share one base path, and the request codes tell apart the permission and
     * activity results handled above.
     */
    companion object {
        private const val METHOD = "https://backend.example/api/v2019/method/"
        private const val URL_GET = METHOD + "chat.get.inc.php"
        private const val URL_PREVIOUS = METHOD + "chat.getPrevious.inc.php"
        private const val URL_UPDATE = METHOD + "chat.update.inc.php"
        private const val URL_SEND = METHOD + "chat.send.inc.php"
        private const val URL_REMOVE = METHOD + "chat.remove.inc.php"
        private const val URL_UPLOAD_IMAGE = METHOD + "chat.uploadImg.inc.php"
        private const val URL_UPLOAD_AUDIO = METHOD + "chat.uploadAudio.inc.php"
        /**
         * Delay in milliseconds between a reply and the next refresh request.
         */
        private const val REFRESH_MILLIS = 5000L
        private const val REQUEST_IMAGE = 1
        private const val REQUEST_STORAGE = 2
        private const val REQUEST_AUDIO = 3
    }

    /**
     * When the reply's error field is false, it returns the row position and chatId to the caller
     * with action Delete and finishes the activity. The finally block clears loading and the
     * dialog even when the reply cannot be parsed.
     */
    private inner class DeleteMessageResponseListener<T> : com.android.volley.Response.Listener<T> {

        override fun onResponse(response: T) {
            val jsonObject = response as JSONObject
            if (!isAdded || activity == null) return

            try {
                if (!jsonObject.getBoolean("error")) {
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
                setLoading(false)
                hideProgress()
            }
        }
    }

    /**
     * A failed delete leaves the chat open and only resets the loading state and dialog.
     */
    private inner class DeleteMessageErrorListener : com.android.volley.Response.ErrorListener {

        override fun onErrorResponse(error: VolleyError?) {
            if (!isAdded || activity == null) return

            setLoading(false)
            hideProgress()
        }
    }

    /**
     * Opens this app's system settings page so the user can grant storage access, with a toast
     * telling them what to do; the result of that screen is not used on return.
     */
    private inner class StoragePermissionClickListener : View.OnClickListener {

        override fun onClick(view: View?) {
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity!!.packageName))
            startActivityForResult(intent, 10001)
            val message = getString(R.string.label_grant_storage_permission)
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Used for older pages: besides the account, profile and chat ids it sends msgId and both user
     * ids, read from the fragment's fields when Volley builds the body.
     */
    inner class MessageDetailsRequest(url: String, listener: com.android.volley.Response.Listener<*>, errorListener: com.android.volley.Response.ErrorListener) : ApiRequest(url, listener, errorListener) {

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

    /**
     * Glide listener that puts the default profile photo on the view when a load fails. Returning
     * false leaves Glide's normal failure and success handling in place.
     */
    class ProfileImageFallbackListener(private val view: CircularImageView?) : com.bumptech.glide.request.RequestListener<Drawable> {

        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
            if (view != null) {
                view.setImageResource(R.drawable.profile_default_photo)
            }
            return false
        }

        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, source: DataSource?, isFirstResource: Boolean): Boolean {
            return false
        }
    }

    /**
     * The emoji popup builder takes a click listener; this one does nothing.
     */
    private object NoOpEmojiClickListener : OnEmojiClickListener {

        override fun onEmojiClick(emojiImageView: EmojiImageView, emoji: Emoji) {
        }
    }

    /**
     * Backspace listener for the emoji popup that does nothing.
     */
    private object NoOpViewClickListener : OnEmojiBackspaceClickListener {

        override fun onEmojiBackspaceClick(rootView: View?) {
        }
    }

    /**
     * Handles both the first load and every refresh. On success it updates the ids and counts from
     * the reply and appends the returned messages. The finally block always shows the list,
     * scrolls to the bottom and schedules the next refresh.
     */
    private inner class NewerMessagesLoadedListener<T> : com.android.volley.Response.Listener<T> {

        override fun onResponse(response: T) {
            val jsonObject = response as JSONObject
            if (!isAdded || activity == null) return

            try {
                if (!jsonObject.getBoolean("error")) {
                    msgId = jsonObject.getInt("msgId")
                    chatId = jsonObject.getInt("chatId")
                    messageCount = jsonObject.getInt("messagesCount")
                    // Stores the current chat id in the application's shared counter.
                    App.get().counter = chatId
                    fromUserId = jsonObject.getLong("chatFromUserId")
                    toUserId = jsonObject.getLong("chatToUserId")
                    // The header is shown here but never hidden; for example, 25 messages shows
                    // it.
                    if (messageCount > 20) {
                        listViewHeader.visibility = View.VISIBLE
                    }

                    if (jsonObject.has("newMessagesCount")) {
                        // Updates the account's new-message count only when the reply includes it.
                        App.get().authorizeResponse.account[0].messagesCount = jsonObject.getInt("newMessagesCount")
                    }

                    if (jsonObject.has("messages")) {
                        val messagesJson = jsonObject.getJSONArray("messages")
                        loadedCount = messagesJson.length()
                        if (loadedCount > 0) {
                            // Walks the array from its end, so [c, b, a] in the reply appends a,
                            // then b, then c.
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

    /**
     * Clears the in-flight flag so the next posted refreshTask is not skipped; no new refresh is
     * posted here.
     */
    private inner class NewerMessagesErrorListener : com.android.volley.Response.ErrorListener {

        override fun onErrorResponse(error: VolleyError?) {
            if (!isAdded || activity == null) return
            setPreloaded(false)
        }
    }

    /**
     * Used for polling; it sends the same fields as MessageDetailsRequest, so the server can use
     * msgId to find what to return.
     */
    inner class MessageStatusRequest(url: String, listener: com.android.volley.Response.Listener<*>, errorListener: com.android.volley.Response.ErrorListener) : ApiRequest(url, listener, errorListener) {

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

    /**
     * Handles an older page: on success it updates msgId and chatId and inserts each message at
     * the front. The finally block always clears loading, hides the dialog and updates the header.
     */
    private inner class OlderMessagesLoadedListener<T> : com.android.volley.Response.Listener<T> {

        override fun onResponse(response: T) {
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
                            // Inserting each element at index 0 reverses the array: [x, y, z] ends
                            // up at the front as z, y, x.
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
                // count - 1 leaves out the header row. With messageCount 30, 30 messages shown
                // hide the header, while 28 keep it visible.
                if (messageCount <= listView.adapter.count - 1) {
                    listViewHeader.visibility = View.GONE
                } else {
                    listViewHeader.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * A failed older-page request only re-enables loading and hides the dialog; the header stays
     * visible for another try.
     */
    private inner class OlderMessagesErrorListener : com.android.volley.Response.ErrorListener {

        override fun onErrorResponse(error: VolleyError?) {
            if (!isAdded || activity == null) return
            setLoading(false)
            hideProgress()
        }
    }

    /**
     * Focus listener set on the message field that does nothing.
     */
    private object NoOpFocusChangeListener : View.OnFocusChangeListener {

        override fun onFocusChange(v: View?, hasFocus: Boolean) {
        }
    }

    /**
     * Logs recorder error codes; recording itself is not stopped here.
     */
    private object RecorderErrorLogger : MediaRecorder.OnErrorListener {

        override fun onError(mr: MediaRecorder?, what: Int, extra: Int) {
            Logger.log("Error: $what, $extra")
        }
    }

    /**
     * Logs recorder info events.
     */
    private object RecorderInfoLogger : MediaRecorder.OnInfoListener {

        override fun onInfo(mr: MediaRecorder?, what: Int, extra: Int) {
            Logger.log("Warning: $what, $extra")
        }
    }

    /**
     * Closes the send-error dialog with its animation.
     */
    private object SweetAlertDismissListener : SweetAlertDialog.OnSweetClickListener {

        override fun onClick(dialog: SweetAlertDialog) {
            dialog.dismissWithAnimation()
        }
    }

    /**
     * Carries only the account, profile and chat ids; used for the first load and for deleting the
     * chat.
     */
    inner class ChatRequest(url: String?, listener: com.android.volley.Response.Listener<*>, errorListener: com.android.volley.Response.ErrorListener) : ApiRequest(url, listener, errorListener) {

        override fun getParams(): Map<String, String> {
            val params = HashMap<String, String>()
            params["accountId"] = App.get().authorizeResponse.accountId.toString()
            params["accessToken"] = App.get().authorizeResponse.accessToken
            params["profileId"] = profileId.toString()
            params["chatId"] = chatId.toString()
            return params
        }
    }

    /**
     * Same behaviour as ProfileImageFallbackListener: shows the default photo on failure and
     * returns false, so Glide carries on as usual.
     */
    class ProfilePhotoFallbackListener(private val view: CircularImageView?) : com.bumptech.glide.request.RequestListener<Drawable> {

        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
            if (view != null) {
                view.setImageResource(R.drawable.profile_default_photo)
            }
            return false
        }

        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, source: DataSource?, isFirstResource: Boolean): Boolean {
            return false
        }
    }
}
