/*
 * Hosts either a GiftsFragment or a GiftSelectFragment with a banner ad, chosen by the
 * "selectGift" intent extra. After recreation, the fragment instance saved under "currentFragment"
 * is reused instead, so the extra only takes effect on a fresh start. Back and up just finish the
 * activity.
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

class GiftsActivity : BaseActivity() {
    private var adView: AdView? = null
    private var adsContainer: LinearLayout? = null

    private var toolbar: Toolbar? = null

    private var restoreFlag: Boolean? = false
    private var currentFragment: Fragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gifts)
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // Restores the same fragment instance by key; a fresh start creates a new GiftsFragment
        // (or, for a profile's send-gift action, the catalogue) with restoreFlag false.
        if (savedInstanceState != null) {
            currentFragment = supportFragmentManager.getFragment(savedInstanceState, "currentFragment")
            restoreFlag = savedInstanceState.getBoolean("restore")
        } else {
            // Example: an intent with selectGift = true shows GiftSelectFragment. Without the
            // extra, getBooleanExtra returns false and GiftsFragment is shown.
            currentFragment = if (intent.getBooleanExtra("selectGift", false)) GiftSelectFragment() else GiftsFragment()
            restoreFlag = false
        }

        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction
                .replace(R.id.container, currentFragment!!)
                .commit()
        adsContainer = findViewById(R.id.adsContainer)
        adsContainer?.setVisibility(View.VISIBLE)
        // The view is built with this activity as its context and the 50-high banner size. It is
        // added to adsContainer before loadAd, so it is already in the layout when an ad arrives.
        adView = AdView(this, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50)
        adView?.setAdListener(object : AdListener {
            override fun onAdLoaded(ad: Ad) {
            }

            override fun onError(ad: Ad, adError: AdError) {
                //When an ad fails it runs this region
                Toast.makeText(this@GiftsActivity, "Error: " + adError.errorMessage, Toast.LENGTH_LONG).show()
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
        // Marks any saved state, so a recreated activity reads restore = true.
        outState.putBoolean("restore", true)
        // putFragment only accepts a fragment held by the fragment manager; the transaction from
        // onCreate has put it there by the time state is saved.
        supportFragmentManager.putFragment(outState, "currentFragment", currentFragment!!)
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
        finish()
    }

}
