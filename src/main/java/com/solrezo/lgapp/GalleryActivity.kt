/*
 * Hosts a GalleryFragment with a banner ad and acts as the listener for four dialogs: delete
 * message, profile report, remove user and report user. Each dialog callback arrives at the
 * activity and is handed unchanged to the hosted fragment, so the fragment does the work while the
 * dialogs only need to reach the activity. The fragment is created on a fresh start or recovered
 * by the "currentFragment" key that onSaveInstanceState writes. Back and up simply finish.
 */
package com.solrezo.lgapp

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.solrezo.lgapp.common.base.BaseActivity
import com.solrezo.lgapp.dialog.DeleteMessageDialog.DeleteMessageListener
import com.solrezo.lgapp.dialog.ProfileReportDialog.ProfileReportListener
import com.solrezo.lgapp.dialog.RemoveUserDialog.RemoveUserListener
import com.solrezo.lgapp.dialog.ReportUserDialog.ReportUserListener

/**
 * Dialogs report to this activity through these interfaces. Each handler below needs
 * currentFragment to be the GalleryFragment that onCreate set.
 */
class GalleryActivity : BaseActivity(), RemoveUserListener, ReportUserListener,
        DeleteMessageListener, ProfileReportListener {

    private var adView: AdView? = null
    private var adsContainer: LinearLayout? = null

    private var toolbar: Toolbar? = null

    private var restoreFlag: Boolean? = false
    private var currentFragment: Fragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gallery)
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        if (savedInstanceState != null) {
            currentFragment = supportFragmentManager.getFragment(savedInstanceState, "currentFragment")
            restoreFlag = savedInstanceState.getBoolean("restore")
        } else {
            currentFragment = GalleryFragment()
            restoreFlag = false
        }

        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction
                .replace(R.id.container, currentFragment!!)
                .commit()
        adsContainer = findViewById(R.id.adsContainer)
        adsContainer?.setVisibility(View.VISIBLE)
        adView = AdView(this, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50)
        adView?.setAdListener(object : AdListener {
            override fun onAdLoaded(ad: Ad) {
            }

            override fun onError(ad: Ad, adError: AdError) {
                //When an ad fails it runs this region
                Toast.makeText(this@GalleryActivity, "Error: " + adError.errorMessage, Toast.LENGTH_LONG).show()
            }

            override fun onAdClicked(ad: Ad) {
            }

            override fun onLoggingImpression(ad: Ad) {
            }
        })
        adsContainer?.addView(adView)
        adView?.loadAd()

    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // restore is saved as true, so a recreated activity reads true and a fresh start leaves
        // restoreFlag false.
        outState.putBoolean("restore", true)
        supportFragmentManager.putFragment(outState, "currentFragment", currentFragment!!)
    }

    /*
     * Dialog event handling
     */

    override fun onDeleteMessageConfirmed(position: Int) {
        // The cast throws if currentFragment is null or is not a GalleryFragment. onCreate here
        // only ever creates a GalleryFragment or restores the one it saved.
        val fragment = currentFragment as GalleryFragment
        fragment.onDeleteMessageConfirmed(position)
    }

    /**
     * Passes position and reason through unchanged to the fragment.
     */
    override fun onReportReasonSelected(position: Int, reason: Int) {
        val fragment = currentFragment as GalleryFragment
        fragment.onReportReasonSelected(position, reason)
    }

    override fun onUserRemoveConfirmed(position: Int) {
        // Same forwarding, for the remove-user confirmation.
        val fragment = currentFragment as GalleryFragment
        fragment.onUserRemoveConfirmed(position)
    }

    override fun onReport(position: Int) {
        val fragment = currentFragment as GalleryFragment
        // Same forwarding, for the profile report action; only the position is passed.
        fragment.onReport(position)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // Finishes directly instead of using the default back handling.
        finish()
    }

}
