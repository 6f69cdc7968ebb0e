/*
 * Keeps one TablonAddFragment in the content frame, finding it again after recreation or adding a
 * new one. Each MediaPickerDialog choice becomes a pick or capture intent started from that
 * fragment, so the fragment receives the result, not the activity.
 */
package com.solrezo.lgapp.module.tablon

import android.content.ContentValues
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.view.Menu
import com.solrezo.lgapp.R
import com.solrezo.lgapp.common.base.BaseActivity
import com.solrezo.lgapp.dialog.MediaPickerDialog

/**
 * Hosts TablonAddFragment and its "post" menu. The media picker's choices are started for the
 * fragment, which takes the results: 3 gallery, 5 camera (into fragment.pendingUri), 1001 video;
 * the picked image then goes to the cropper (100).
 */
class TablonAddNewTablonActivity : BaseActivity(), MediaPickerDialog.MediaPickerListener {

    private lateinit var fragment: TablonAddFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Looking the fragment up first keeps a second copy from being added when the activity is
        // recreated and the fragment manager has already restored the old one.
        fragment = supportFragmentManager.findFragmentById(android.R.id.content) as TablonAddFragment?
            ?: TablonAddFragment().also { supportFragmentManager.beginTransaction().add(android.R.id.content, it).commit() }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_new_tablon, menu)
        return true
    }

    override fun onGallerySelected() {
        fragment.startActivityForResult(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 3)
    }

    override fun onCameraSelected() {
        // An empty MediaStore image row is inserted before the camera opens, and its uri is passed
        // through EXTRA_OUTPUT. The camera writes the full-size picture there, and the fragment
        // reads it back from pendingUri.
        fragment.pendingUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues())
        val capture = Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, fragment.pendingUri)
        fragment.startActivityForResult(capture, 5)
    }

    override fun onVideoGallerySelected() {
        fragment.startActivityForResult(Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI), 1001)
    }
}
