/*
 * Hosts PostPhotoFragment and answers its media picker by starting the gallery, camera or
 * video-gallery activity. Those results arrive at this activity, which passes each one on to the
 * fragment. The fragment is kept across recreation through the saved state, so these callbacks
 * always reach the one on screen.
 */
package com.solrezo.lgapp

import android.content.ContentValues
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.view.Menu
import android.view.MenuItem
import com.solrezo.lgapp.common.base.BaseActivity
import com.solrezo.lgapp.dialog.MediaPickerDialog

/**
 * Hosts PostPhotoFragment (a new photo or video post). The fragment's MediaPickerDialog answers
 * here: the gallery (request 3), the camera (5, into the fragment's cropImageUri) or the video
 * gallery (1001); every result, and the cropper's (100), is handed on to the fragment.
 */
class NewPhotoActivity : BaseActivity(), MediaPickerDialog.MediaPickerListener {

    /**
     * Must be set in onCreate before any picker callback or result arrives.
     */
    private lateinit var fragment: PostPhotoFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_photo)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        if (savedInstanceState == null) {
            fragment = PostPhotoFragment()
            supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit()
        } else {
            // After recreation the fragment already exists; this gets it back rather than adding
            // another.
            fragment = supportFragmentManager.getFragment(savedInstanceState, "currentFragment") as PostPhotoFragment
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores the fragment so onCreate can find it after recreation.
        supportFragmentManager.putFragment(outState, "currentFragment", fragment)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_new_photo, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onGallerySelected() {
        startActivityForResult(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 3)
    }

    override fun onCameraSelected() {
        // An empty MediaStore row gives the camera a Uri to write into; the fragment keeps it in
        // cropImageUri to read the picture later.
        fragment.cropImageUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues())
        startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, fragment.cropImageUri), 5)
    }

    override fun onVideoGallerySelected() {
        startActivityForResult(Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI), 1001)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is passed on, whatever its request code, since the requests were started by
        // the activity and their results come back here.
        fragment.onActivityResult(requestCode, resultCode, data)
    }
}
