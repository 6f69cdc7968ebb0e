package com.solrezo.lgapp

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.TextView
import com.mikhaellopez.circularimageview.CircularImageView
import com.solrezo.lgapp.common.base.BaseActivity
import com.solrezo.lgapp.core.ImageLoader
import com.solrezo.lgapp.module.profile.activity.profile.view.ProfileActivity

/**
 * A one-to-one chat (ChatFragment) with the other user's name and photo in the action bar; the
 * photo opens their profile. Extras: chatId (0 when not known yet), profileId, withProfile,
 * withProfilePhoto, and position (the chat's row in the caller's list).
 */
class ChatActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat)
        // This throws if the theme gives no action bar, which the custom title view below depends
        // on.
        val actionBar = supportActionBar!!
        actionBar.setDisplayHomeAsUpEnabled(true)
        actionBar.setDisplayShowTitleEnabled(false)
        actionBar.setDisplayShowCustomEnabled(true)
        actionBar.setCustomView(R.layout.chat_action_bar)
        actionBar.customView.findViewById<TextView>(R.id.chatProfileName).text = intent.getStringExtra("withProfile")
        val photo = actionBar.customView.findViewById<CircularImageView>(R.id.chatProfilePhoto)
        ImageLoader.with(this).load(intent.getStringExtra("withProfilePhoto"))
                .listener(ChatFragment.ProfilePhotoFallbackListener(photo)).into(photo)
        photo.setOnClickListener {
            // A missing profileId extra opens the profile with id 0.
            startActivity(Intent(this, ProfileActivity::class.java).putExtra("profileId", intent.getLongExtra("profileId", 0)))
        }
        // On recreation the fragment manager restores ChatFragment itself. Replacing it again
        // would discard the restored one.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.container_body, ChatFragment()).commit()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
