/*
 * Binds a list of chat messages to ListView rows. A message whose sender id equals the signed-in
 * account id is shown in the right-hand bubble; any other message is shown in the left-hand bubble
 * with avatar, username and verify badge. getView reuses rows through a ViewHolder kept in the
 * row's tag, and writes the current position into the child views' tags on every bind so that
 * listeners created once per inflated row can find the message the row now shows. Message text is
 * rendered as HTML, and a long press copies it to the clipboard. Tapping the avatar opens the
 * sender's profile, and tapping an incoming message appends an @mention to messageText once that
 * field has been set.
 */
package com.solrezo.lgapp.module.communication.adapter

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.android.volley.toolbox.ImageLoader
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.RequestListener
import com.solrezo.lgapp.module.profile.activity.profile.view.ProfileActivity
import com.solrezo.lgapp.R
import com.solrezo.lgapp.app.view.App
import com.solrezo.lgapp.constants.BooleanFlags
import com.solrezo.lgapp.module.communication.model.ChatRoomItem
import com.mikhaellopez.circularimageview.CircularImageView
import com.vanniktech.emoji.EmojiEditText
import com.vanniktech.emoji.EmojiTextView

class ChatRoomItemAdapter(private val activity: Activity, private val messages: List<ChatRoomItem>) : BaseAdapter(),
    BooleanFlags {
    /**
     * Created lazily on the first getView call from the activity's layout inflater service, then
     * reused for every row.
     */
    private var inflater: LayoutInflater? = null
    private val imageLoader: ImageLoader = App.get().getImageLoader()

    /**
     * Input field that mention taps append to; while it stays null, tapping an incoming message
     * does nothing.
     */
    var messageText: EmojiEditText? = null

    override fun getCount(): Int {
        return messages.size
    }

    override fun getItem(position: Int): Any {
        return this.messages[position]
    }

    /**
     * The id is just the position, so it follows the row's place in the list rather than the
     * message itself.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * The whole bind runs inside one try, so a failing step is printed and the row is returned
     * only partly updated.
     */
    override fun getView(position: Int, v: View?, parent: ViewGroup): View {
        var convertView = v
        try {
            if (this.inflater == null) {
                this.inflater =
                    this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            }
            lateinit var holder: ViewHolder
            if (convertView != null) {
                holder = convertView.tag as ViewHolder
            } else {
                // A new row is inflated and its views are looked up once here; recycled rows reach
                // the branch above and get these views back from the tag.
                convertView = this.inflater!!.inflate(R.layout.communication_chat_room_item_view, null)!!

                holder = ViewHolder()

                holder.leftItem =
                    convertView.findViewById<LinearLayout>(R.id.leftItem)
                holder.leftFromUserPhoto =
                    convertView.findViewById<CircularImageView>(R.id.left_fromUser)
                holder.leftUsername =
                    convertView.findViewById<EmojiTextView>(R.id.left_username)
                holder.leftMessage =
                    convertView.findViewById<EmojiTextView>(R.id.left_message)
                holder.leftTimeAgo =
                    convertView.findViewById<TextView>(R.id.left_timeAgo)
                holder.leftBocadillo = convertView.findViewById(R.id.left_bocadillo)

                holder.rightItem =
                    convertView.findViewById<LinearLayout>(R.id.rightItem)
                holder.rightMessage =
                    convertView.findViewById<EmojiTextView>(R.id.right_message)
                holder.rightTimeAgo =
                    convertView.findViewById<TextView>(R.id.right_timeAgo)
                holder.rightBocadillo = convertView.findViewById(R.id.right_bocadillo)

                convertView.tag = holder

                // This listener is made once per inflated row and then outlives many binds, so it
                // reads the position from leftItem.tag at click time; a captured position would
                // keep pointing at the first message the row showed.
                holder.leftFromUserPhoto.setOnClickListener {
                    val pos = holder.leftItem.tag as Int
                    val chatItem = this@ChatRoomItemAdapter.messages[pos]
                    val i = Intent(this@ChatRoomItemAdapter.activity, ProfileActivity::class.java)
                    i.putExtra("profileId", chatItem.fromUserId)
                    this@ChatRoomItemAdapter.activity.startActivity(i)
                }
            }

            // The tags are refreshed on every bind, including for recycled rows, which keeps the
            // position-based lookups above current.
            holder.leftItem.tag = position
            holder.leftUsername.tag = position
            holder.leftMessage.tag = position
            holder.leftTimeAgo.tag = position
            holder.leftBocadillo.tag = position

            holder.rightItem.tag = position
            holder.rightMessage.tag = position
            holder.rightTimeAgo.tag = position
            holder.rightBocadillo.tag = position

            val chatItem = messages[position]
            val myProfileId = App.get().authorizeResponse.accountId
            val accountId = chatItem.fromUserId

            if (myProfileId == accountId) {
                holder.leftItem.visibility = View.GONE
                holder.rightItem.visibility = View.VISIBLE

                // An empty message hides its bubble, but the text is still assigned.
                holder.rightMessage.visibility = if (chatItem.message.isNotEmpty()) View.VISIBLE else View.GONE
                // API 24 and later need the flags overload of fromHtml; older releases only have
                // the single-argument form.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    holder.rightMessage.text = Html.fromHtml(chatItem.message, Html.FROM_HTML_MODE_COMPACT)
                } else {
                    @Suppress("DEPRECATION")
                    holder.rightMessage.text = Html.fromHtml(chatItem.message)
                }

                holder.rightTimeAgo.text = chatItem.timeAgo

                // Set again on each bind, this listener replaces the old one and captures this
                // bind's chatItem. Returning false leaves the long click unconsumed.
                holder.rightMessage.setOnLongClickListener {
                    val clipboard = this@ChatRoomItemAdapter.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    // The raw message is copied with only "<br>" turned into a newline, so
                    // "hi<br>there" becomes "hi\nthere" and any other markup stays as literal
                    // text.
                    val clip = ClipData.newPlainText("msg", chatItem.message.replace(Regex("<br>"), "\n"))
                    clipboard.setPrimaryClip(clip)
                    Toast.makeText(
                        this@ChatRoomItemAdapter.activity,
                        this@ChatRoomItemAdapter.activity.getString(R.string.msg_copied_to_clipboard),
                        Toast.LENGTH_SHORT
                    ).show()
                    false
                }
            } else {
                var username = chatItem.fromUserUsername

                // Names over 15 characters are cut to their first 10 plus "...". A 16-character
                // name becomes 13 characters, while names of 11 to 15 characters are shown whole.
                if (username != null && username.length > 15) {
                    username = username.substring(0, 10) + "..."
                    holder.leftUsername.text = username
                } else {
                    holder.leftUsername.text = chatItem.fromUserUsername
                }

                // A value of 0 clears the end drawable. Any other value shows the verify badge at
                // the end. The badge is cleared explicitly because a recycled row may still carry
                // it from an earlier message.
                if (chatItem.fromUserVerify == 0) {
                    holder.leftUsername.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                } else {
                    holder.leftUsername.setCompoundDrawablesWithIntrinsicBounds(
                        null, null, ContextCompat.getDrawable(
                            activity,
                            R.drawable.profile_verify_icon
                        ), null
                    )
                }

                holder.rightItem.visibility = View.GONE
                holder.leftItem.visibility = View.VISIBLE

                val photoUrl = chatItem.fromUserPhotoUrl

                // A null or empty URL goes straight to the default photo; otherwise the load's
                // listener sets that photo if the load fails.
                if (photoUrl != null && photoUrl.isNotEmpty()) {
                    com.solrezo.lgapp.core.ImageLoader.with(activity)
                        .load(photoUrl)
                        .listener(FallbackImageListener(holder))
                        .into(holder.leftFromUserPhoto)
                } else {
                    holder.leftFromUserPhoto.setImageResource(R.drawable.profile_default_photo)
                }

                holder.leftMessage.visibility = if (chatItem.message.isNotEmpty()) View.VISIBLE else View.GONE

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    holder.leftMessage.text = Html.fromHtml(chatItem.message, Html.FROM_HTML_MODE_COMPACT)
                } else {
                    @Suppress("DEPRECATION")
                    holder.leftMessage.text = Html.fromHtml(chatItem.message)
                }

                holder.leftTimeAgo.text = chatItem.timeAgo

                holder.leftMessage.setOnLongClickListener {
                    val clipboard = this@ChatRoomItemAdapter.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    val clip = ClipData.newPlainText("msg", chatItem.message.replace(Regex("<br>"), "\n"))
                    clipboard.setPrimaryClip(clip)
                    Toast.makeText(
                        this@ChatRoomItemAdapter.activity,
                        this@ChatRoomItemAdapter.activity.getString(R.string.msg_copied_to_clipboard),
                        Toast.LENGTH_SHORT
                    ).show()
                    false
                }

                // The mention is built from the item at position + 1 in the list's adapter, that
                // is, the message after the tapped one, and uses its sender's username.
                holder.leftMessage.setOnClickListener {
                    if (messageText != null) {
                        val list = (parent as ListView)
                        val c = list.adapter.getItem(position + 1) as ChatRoomItem
                        val prevUTag = c.fromUserUsername

                        val msg = messageText!!.text!!
                        // Nothing is appended if the text already contains "@name". If the text
                        // ends in a space, "@name " is appended, so "hi " becomes "hi @bob ".
                        // Otherwise " @name " is appended, so "hi" becomes "hi @bob " and empty
                        // text becomes " @bob ".
                        if (!msg.toString().contains("@$prevUTag")) {
                            if (msg.isNotEmpty()) {
                                if (messageText!!.text!!.toString().substring(messageText!!.text!!.length - 1) == " ") {
                                    messageText!!.append("@$prevUTag ")
                                    return@setOnClickListener
                                }
                            }

                            messageText!!.append(" @$prevUTag ")
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // If inflation itself threw, convertView is still null here and this assertion throws.
        return convertView!!
    }

    /**
     * Glide listener for avatar loads that sets the default photo on failure. Both callbacks
     * return false, so Glide still goes on with its own handling of the target.
     */
    private class FallbackImageListener internal constructor(private val holder: ViewHolder) : RequestListener<Drawable> {
        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
            this.holder.leftFromUserPhoto.setImageResource(R.drawable.profile_default_photo)
            return false
        }

        override fun onResourceReady(
            resource: Drawable?,
            model: Any?,
            target: Target<Drawable>?,
            dataSource: DataSource?,
            isFirstResource: Boolean
        ): Boolean {
            return false
        }
    }

    /**
     * Holds both bubble halves of one row; each bind shows one half and hides the other. Its
     * fields are assigned only in the inflation branch of getView, and reading one before that
     * throws.
     */
    internal class ViewHolder {
        lateinit var leftItem: LinearLayout
        lateinit var leftFromUserPhoto: CircularImageView
        lateinit var leftUsername: EmojiTextView
        lateinit var leftMessage: EmojiTextView
        lateinit var leftTimeAgo: TextView
        lateinit var leftBocadillo: View

        lateinit var rightItem: LinearLayout
        lateinit var rightMessage: EmojiTextView
        lateinit var rightTimeAgo: TextView
        lateinit var rightBocadillo: View
    }
}
