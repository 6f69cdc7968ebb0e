/*
 * Shows one picture from a URL, fitted into the layout's image view, with an up arrow that closes
 * the screen.
 */
package com.solrezo.lgapp

import android.os.Bundle
import android.view.MenuItem
import android.widget.ImageView
import com.solrezo.lgapp.common.base.BaseActivity
import com.solrezo.lgapp.core.ImageLoader

/**
 * Shows one image full-screen: the chat's and the board's pictures, given by the extra "imgUrl".
 */
class PhotoViewActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo_view)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The title is blanked, so the action bar shows only the up arrow over the picture.
        supportActionBar?.title = ""
        val photoView = findViewById<ImageView>(R.id.photoView)
        // The placeholder stays in place until the image has loaded.
        ImageLoader.with(this).load(intent.getStringExtra("imgUrl")).placeholder(R.drawable.img_loading).into(photoView)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Up finishes this activity rather than opening a parent, so the user returns to whichever
        // screen started it.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
