/*
 * Shows one tablon post with its comments and lets the user add a comment of their own. onCreate
 * reads the post id and comment permission, then builds the progress dialog and an adapter over a
 * comment list that the network listeners later refill. onCreateView wires up the list, the
 * comment form and the emoji popup, then calls loadTablon. TablonLoadListener clears and refills
 * that list, adds the post as a list header on the first load, and records its author as the reply
 * target. submitComment sends the trimmed text through CreateCommentRequest; its listeners append
 * the new comment or just clear the sending state, and they skip this work once the fragment has
 * left its activity.
 */
package com.solrezo.lgapp.module.tablon

import android.app.ProgressDialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.Toast
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.android.volley.VolleyError
import com.solrezo.lgapp.R
import com.solrezo.lgapp.app.view.App
import com.solrezo.lgapp.common.base.BaseActivity
import com.solrezo.lgapp.common.base.BaseFragment
import com.solrezo.lgapp.constants.BooleanFlags
import com.solrezo.lgapp.module.tablon.adapter.TablonCommentItemAdapter
import com.solrezo.lgapp.module.tablon.model.Tablon
import com.solrezo.lgapp.module.tablon.model.TablonComment
import com.solrezo.lgapp.module.tablon.model.TablonItemView
import com.solrezo.lgapp.util.ApiRequest
import com.vanniktech.emoji.EmojiEditText
import com.vanniktech.emoji.EmojiImageView
import com.vanniktech.emoji.EmojiManager
import com.vanniktech.emoji.EmojiPopup
import com.vanniktech.emoji.emoji.Emoji
import com.vanniktech.emoji.listeners.OnEmojiBackspaceClickListener
import com.vanniktech.emoji.listeners.OnEmojiClickListener
import com.vanniktech.emoji.listeners.OnEmojiPopupDismissListener
import com.vanniktech.emoji.listeners.OnSoftKeyboardCloseListener
import com.vanniktech.emoji.one.EmojiOneProvider
import org.json.JSONException
import org.json.JSONObject

class TablonDetailFragment : BaseFragment(), BooleanFlags {

    lateinit var swipeRefreshLayout: SwipeRefreshLayout

    lateinit var mEmojiBtn: ImageView

    private var progressDialog: ProgressDialog? = null
    private var idTablon: Int = 0
    /**
     * Comment permission read from arguments or intent extras; onCreateView maps 2, 1 and 0 to the
     * comment form's visibility.
     */
    private var allowComments: Int = 0
    /**
     * Author id of the loaded tablon, sent with every new comment; it stays 0 until the first
     * successful load sets it.
     */
    private var replyToUserId: Int = 0
    private var adapter: TablonCommentItemAdapter? = null
    /**
     * Backing list for adapter, created in onCreate. The listeners clear, fill and append to this
     * same list, so the list view is refreshed by calling notifyDataSetChanged on the adapter.
     */
    private var tablonCommentItemList: ArrayList<TablonComment>? = null
    lateinit var listView: ListView
    lateinit var linearLayoutAddCommentContainer: LinearLayout
    lateinit var mCommentEdit: EmojiEditText
    lateinit var emojiPopup: EmojiPopup
    /**
     * Trimmed text saved by submitComment. CreateCommentRequest reads it later in getParams, so
     * this must be set before the request is queued.
     */
    var commentText: String = ""

    lateinit var mSendComment: ImageView
    /**
     * True from the moment a comment is queued until its success or error listener runs;
     * onCreateView uses it to show the dialog again on a rebuilt view.
     */
    private var isSending: Boolean = false

    override fun setArguments(bundle: Bundle?) {
        super.setArguments(bundle)

        // Each key is read only if present, so a missing key leaves the field at its previous
        // value, which starts at 0.
        if (bundle!!.containsKey("idTablon")) {
            idTablon = bundle.getInt("idTablon")
        }
        if (bundle.containsKey("allowComments")) {
            allowComments = bundle.getInt("allowComments")
        }
    }

    override fun initViews() {

    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        // The emoji provider is installed here, before onCreateView inflates the EmojiEditText
        // that depends on it.
        EmojiManager.install(EmojiOneProvider())

        progressDialog = ProgressDialog(activity)
        progressDialog!!.setMessage(getString(R.string.msg_loading))
        // The dialog cannot be dismissed by the user, so it closes only when hideProgress is
        // called.
        progressDialog!!.setCancelable(false)

        val intent = activity!!.intent

        // Intent extras, when present, overwrite whatever setArguments() read from the argument bundle, and a
        // missing key falls back to 0. With allowComments at 0 the comment form stays hidden.
        if (intent.extras != null) {
            idTablon = intent.getIntExtra("idTablon", 0)
            allowComments = intent.getIntExtra("allowComments", 0)
        }

        tablonCommentItemList = ArrayList()
        // The adapter keeps using this list instance; replacing tablonCommentItemList later would
        // detach the adapter from the data.
        adapter = TablonCommentItemAdapter(activity!!, tablonCommentItemList!!)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.tablon_detail_fragment, container, false)

        swipeRefreshLayout = rootView.findViewById(R.id.srl_container) as SwipeRefreshLayout
        linearLayoutAddCommentContainer = rootView.findViewById(R.id.linearLayoutAddCommentContainer) as LinearLayout

        // allowComments: 2 = only verified accounts may comment, 1 = everyone, 0 = nobody
        if (allowComments == 2) {
            // Only the first account's verify flag is checked, and any value other than 1 hides
            // the form. Values of allowComments other than 0, 1 and 2 leave the layout's own
            // visibility.
            if (App.get().authorizeResponse.account[0].verify == 1) {
                setCommentFormHidden(false)
            } else {
                setCommentFormHidden(true)
            }
        } else if (allowComments == 1) {
            setCommentFormHidden(false)
        } else if (allowComments == 0) {
            setCommentFormHidden(true)
        }

        swipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {

                // When offline, the spinner is stopped at once. Otherwise it is stopped by
                // onTablonLoaded or by the load request's error listener.
                if (App.get().isNetworkConnected) {
                    loadTablon()
                } else {
                    swipeRefreshLayout.isRefreshing = false
                }
            }
        })

        listView = rootView.findViewById(R.id.listView) as ListView

        listView.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                // position 0 is the header view, so the comment index is shifted by one
                val commentFromUserId = tablonCommentItemList!![position - 1].commentFromUserId

                // No mention is added when the commenter is the tablon's author or when the tablon
                // is anonymous.
                if (commentFromUserId != tablonCommentItemList!![position - 1].tablonFromUserId) {
                    if (tablonCommentItemList!![position - 1].tablonIsAnonym != 1) {
                        val s = tablonCommentItemList!![position - 1].commentFromUserUsername

                        // A name already in the text is not added twice. Otherwise a leading space
                        // is added unless the text ends with one, so "hola" becomes "hola @ana "
                        // and "hola " becomes "hola @ana ".
                        if (!mCommentEdit.text!!.toString().contains("@" + s)) {
                            if (mCommentEdit.text!!.length > 0) {
                                if (mCommentEdit.text!!.toString().substring(mCommentEdit.text!!.length - 1) == " ") {
                                    mCommentEdit.append("@" + s + " ")
                                } else {
                                    mCommentEdit.append(" @" + s + " ")
                                }
                            } else {
                                // With empty text the mention still starts with a space, giving "
                                // @ana "; submitComment trims it before sending.
                                mCommentEdit.append(" @" + s + " ")
                            }
                        }
                    }
                }
            }
        }

        listView.setOnScrollListener(EmptyScrollListener())

        // The flag lives on the fragment instance, so a view rebuilt during a send shows the
        // dialog again until the send's listener hides it.
        if (isSending) {
            showProgress()
        }

        mCommentEdit = rootView.findViewById(R.id.commentEdit) as EmojiEditText
        mEmojiBtn = rootView.findViewById(R.id.emojiBtn) as ImageView
        mSendComment = rootView.findViewById(R.id.sendCommentImg) as ImageView

        mSendComment.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                submitComment()
            }
        })

        // The popup is bound to mCommentEdit. When the soft keyboard closes, the popup is closed
        // too, and every dismissal puts back the emoji icon.
        emojiPopup = EmojiPopup.Builder.fromRootView(rootView).setOnEmojiClickListener(NoOpEmojiClickListener).setOnEmojiBackspaceClickListener(NoOpBackspaceListener).setOnSoftKeyboardCloseListener(object : OnSoftKeyboardCloseListener {
            override fun onKeyboardClose() {
                emojiPopup.dismiss()
            }
        }).setOnEmojiPopupDismissListener(object : OnEmojiPopupDismissListener {
            override fun onEmojiPopupDismiss() {
                resetEmojiButton()
            }
        }).build(mCommentEdit)

        mCommentEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val length = s.length
                // Empty text restores the fixed title; for example, 25 characters set the title to
                // "375".
                if (length == 0) {
                    activity!!.title = "Detalle del Tablón"
                } else {
                    // Title shows how many of the 400 characters are left
                    activity!!.title = Integer.toString(400 - length)
                }
            }

            override fun afterTextChanged(s: Editable) {

            }
        })

        mEmojiBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The icon is set for the state after the toggle: an open popup is about to close,
                // so the emoji icon returns, and a closed one is about to open, so the keyboard
                // icon shows.
                if (emojiPopup.isShowing) {
                    resetEmojiButton()
                } else {
                    mEmojiBtn.setBackgroundResource(R.drawable.ic_keyboard)
                }

                emojiPopup.toggle()
            }
        })

        mCommentEdit.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
                // Back on key-down is consumed, so a press first closes the popup and only a later
                // one reaches the activity. Other keys return false so that normal typing still
                // works.
                if (event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_BACK) {
                    if (emojiPopup.isShowing) {
                        emojiPopup.dismiss()
                    } else {
                        activity!!.onBackPressed()
                    }

                    return true
                }

                return false
            }
        })

        // The load is started last, because its listener uses listView, mCommentEdit and
        // swipeRefreshLayout, which must all be assigned first.
        loadTablon()

        return rootView
    }

    private object NoOpEmojiClickListener : OnEmojiClickListener {
        override fun onEmojiClick(emojiImageView: EmojiImageView, emoji: Emoji) {}
    }

    private object NoOpBackspaceListener : OnEmojiBackspaceClickListener {
        override fun onEmojiBackspaceClick(v: View) {}
    }

    fun resetEmojiButton() {
        mEmojiBtn.setBackgroundResource(R.drawable.ic_emoji)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Closing the dialog here keeps it from staying on screen after the view is gone; a later
        // send or load shows it again.
        hideProgress()
    }

    private fun showProgress() {
        // Both helpers check isShowing, so repeated calls do nothing. Both need progressDialog,
        // which onCreate creates.
        if (!progressDialog!!.isShowing) {
            progressDialog!!.show()
        }
    }

    protected fun hideProgress() {
        if (progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
        }
    }

    private fun setCommentFormHidden(hidden: Boolean) {
        if (hidden) {
            linearLayoutAddCommentContainer.visibility = View.GONE
        } else {
            linearLayoutAddCommentContainer.visibility = View.VISIBLE
        }
    }

    fun loadTablon() {
        showProgress()

        // On a network error the dialog is hidden and the refresh spinner stopped; the list keeps
        // its current comments.
        val request = object : ApiRequest("https://app.example/api/v2019/method/tablon.getById.inc.php", TablonLoadListener(this), Response.ErrorListener { error ->
            hideProgress()

            swipeRefreshLayout.isRefreshing = false
        }) {
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                params["accountId"] = App.get().authorizeResponse.accountId.toString()
                params["accessToken"] = App.get().authorizeResponse.accessToken
                params["tablonId"] = idTablon.toString()
                // withComments is always "1", so the reply is expected to hold the tablon's
                // comments under "tablon" and then "comments".
                params["withComments"] = "1"

                return params
            }
        }

        App.applyDefaultRetryPolicy(request)
        App.get().addRequest(request)
    }

    /**
     * Nested class that keeps a reference to the fragment and reaches its private fields through
     * it.
     */
    private class TablonLoadListener(tablonDetailFragment: TablonDetailFragment) : Response.Listener<Any> {
        private val fragment: TablonDetailFragment

        init {
            this.fragment = tablonDetailFragment
        }

        override fun onResponse(response: Any) {
            val responseObject = response as JSONObject

            // A reply that arrives after the fragment has left its activity is dropped.
            if (!fragment.isAdded || fragment.activity == null) return

            try {
                val isError = responseObject.getBoolean("error")

                if (!isError) {
                    // The list is cleared only on a reply without an error flag, so a refresh
                    // replaces the comments instead of doubling them, while an error reply keeps
                    // the old ones.
                    fragment.tablonCommentItemList!!.clear()

                    if (responseObject.has("tablon")) {
                        val tablonObject = responseObject.getJSONObject("tablon")

                        // The tablon itself is shown once as the list header
                        if (fragment.listView.headerViewsCount == 0) {
                            val tablon = Tablon(tablonObject)
                            val headerView = TablonItemView(fragment.activity!!, tablon)
                            headerView.setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View) {
                                    if (tablon.isAnonym != 1) {
                                        val s = tablon.fromUserUsername

                                        if (!fragment.mCommentEdit.text!!.toString().contains("@" + s)) {
                                            if (fragment.mCommentEdit.text!!.length > 0) {
                                                if (fragment.mCommentEdit.text!!.toString().substring(fragment.mCommentEdit.text!!.length - 1) == " ") {
                                                    fragment.mCommentEdit.append("@" + s + " ")
                                                } else {
                                                    fragment.mCommentEdit.append(" @" + s + " ")
                                                }
                                            } else {
                                                fragment.mCommentEdit.append(" @" + s + " ")
                                            }
                                        }
                                    }
                                }
                            })

                            fragment.listView.addHeaderView(headerView)
                            fragment.listView.adapter = fragment.adapter
                            fragment.replyToUserId = tablon.fromUserId
                        }

                        if (tablonObject.has("comments")) {
                            val comments = tablonObject.getJSONObject("comments")
                            val commentsArray = comments.getJSONArray("comments")

                            // The range is empty when the array has no entries, so zero comments
                            // leaves the list empty.
                            for (i in 0..commentsArray.length() - 1) {
                                val commentObject = commentsArray.get(i) as JSONObject

                                val comment = TablonComment(commentObject)
                                fragment.tablonCommentItemList!!.add(comment)
                            }
                        }
                    }
                }
            } catch (e: JSONException) {
            } finally {
                fragment.hideProgress()
                // Runs on every handled reply, including error replies and parse failures, so the
                // spinner and the dialog always stop and the adapter is refreshed with whatever
                // the list holds.
                fragment.onTablonLoaded()
            }
        }
    }

    /**
     * Passed to setOnScrollListener; both callbacks do nothing.
     */
    private class EmptyScrollListener : AbsListView.OnScrollListener {
        override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {

        }

        override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {}
    }

    private fun submitComment() {
        // Characters up to and including the space, control characters among them, are trimmed
        // from both ends of the text.
        commentText = mCommentEdit.text!!.toString().trim({ it <= ' ' })

        if (App.get().isNetworkConnected) {
            // Nothing is sent, and no message is shown, when offline, when no account id is set or
            // when the trimmed text is empty.
            if (App.get().authorizeResponse.accountId != 0L && commentText.length > 0) {
                isSending = true
                showProgress()

                // The request and its listeners each hold the fragment; the request reads
                // commentText, idTablon and replyToUserId only when its parameters are built.
                val request = CreateCommentRequest(this, "https://app.example/api/v2019/method/tablon.createComment.inc.php", CommentAddedListener(this), CommentErrorListener(this))
                request.setRetryPolicy(DefaultRetryPolicy(0, 0, 1f))

                App.applyDefaultRetryPolicy(request)
                App.get().addRequest(request)
            }
        }
    }

    private class CreateCommentRequest internal constructor(private val fragment: TablonDetailFragment, url: String, listener: Response.Listener<Any>, errorListener: Response.ErrorListener) : ApiRequest(url, listener, errorListener) {

        override fun getParams(): Map<String, String> {
            val map = HashMap<String, String>()
            map.put("accountId", App.get().authorizeResponse.accountId.toString())
            map.put("accessToken", App.get().authorizeResponse.accessToken)
            map.put("itemId", fragment.idTablon.toString())
            map.put("commentText", fragment.commentText)
            map.put("replyToUserId", fragment.replyToUserId.toString())

            // Splits on runs of whitespace. For example, "hola @ana y @luis" gives the tags ana
            // and luis and sends usersArray as ["ana","luis"].
            val words = fragment.commentText.split("\\s+".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

            // Mentioned users (words starting with "@") are sent as a JSON-like array of names
            val commentTags = ArrayList<String>()
            // Non-empty text always yields at least one word, so usersArray is sent every time, as
            // "[]" when no word starts with "@". A lone "@" adds an empty name.
            if (words.size > 0) {
                for (word in words) {
                    if (word.startsWith("@")) {
                        commentTags.add(word.substring(1))
                    }
                }

                var arrayString = "["
                for (i in commentTags.indices) {
                    // Names are placed between quotes exactly as typed, and a comma goes between
                    // entries but not after the last one.
                    arrayString += "\"" + commentTags[i] + "\""

                    if (i < commentTags.size - 1) {
                        arrayString += ","
                    }
                }

                arrayString += "]"

                map.put("usersArray", arrayString)
            }

            return map
        }
    }

    private class CommentAddedListener internal constructor(private val fragment: TablonDetailFragment) : Response.Listener<Any> {

        override fun onResponse(response: Any) {
            val responseObject = response as JSONObject

            // The response is handled only when fragment.isAdded holds and the fragment is still
            // attached to an activity. Otherwise it is dropped, and isSending stays as it was.
            if (fragment.isAdded && fragment.activity != null) {
                try {
                    val isError = responseObject.getBoolean("error")

                    if (!isError) {
                        // The returned comment is appended to the shared list and the view is
                        // refreshed. The input is cleared only when the reply holds a comment.
                        if (responseObject.has("comment")) {
                            val commentObject = responseObject.getJSONObject("comment")

                            val comment = TablonComment(commentObject)
                            fragment.tablonCommentItemList!!.add(comment)
                            fragment.adapter!!.notifyDataSetChanged()
                            fragment.listView.setSelection(fragment.adapter!!.count - 1)

                            fragment.mCommentEdit.setText("")
                        }

                        // The toast and the maybeShowAd call run on any reply without an error
                        // flag, even one with no comment object. The host activity must be a
                        // BaseActivity for this cast.
                        Toast.makeText(fragment.activity, fragment.getString(R.string.msg_comment_has_been_added), Toast.LENGTH_SHORT).show()
                        (fragment.activity as BaseActivity).maybeShowAd(true)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                } finally {
                    // The finally block resets the sending state even when the reply cannot be
                    // parsed.
                    fragment.isSending = false
                    fragment.hideProgress()
                }
            }
        }
    }

    private class CommentErrorListener internal constructor(private val fragment: TablonDetailFragment) : Response.ErrorListener {
        override fun onErrorResponse(error: VolleyError) {
            // On a failed send, the sending state is reset and the dialog hidden without any
            // message to the user, and the typed text stays in the input.
            if (fragment.isAdded && fragment.activity != null) {
                fragment.isSending = false
                fragment.hideProgress()
            }
        }
    }

    private fun onTablonLoaded() {
        // The caller has already called hideProgress, so calling it again here does nothing thanks
        // to the isShowing check.
        adapter!!.notifyDataSetChanged()

        swipeRefreshLayout.isRefreshing = false
        hideProgress()
    }
}
