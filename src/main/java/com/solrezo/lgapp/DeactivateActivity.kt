/*
 * Hosts a DeactivateFragment under a toolbar with an up arrow, with a banner ad below it. onCreate
 * either creates the fragment or gets back the instance that onSaveInstanceState stored under the
 * "currentFragment" key, then places it in R.id.container, so both methods must use the same key.
 * Back and up both just finish the activity.
 */
package com.solrezo.lgapp

import android.os.Bundle
import android.view.Menu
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

class DeactivateActivity : BaseActivity() {
    private var adView: AdView? = null
    private var adsContainer: LinearLayout? = null

    private var currentFragment: Fragment? = null
    private var toolbar: Toolbar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_deactivate)
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        // The !! holds because setSupportActionBar has just installed the toolbar as the action
        // bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        if (savedInstanceState != null) {
            // On recreation the fragment manager has already restored the fragment, so getFragment
            // returns that same instance instead of a new one.
            currentFragment = supportFragmentManager.getFragment(savedInstanceState, "currentFragment")
        } else {
            currentFragment = DeactivateFragment()
        }

        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction
                .replace(R.id.container, currentFragment!!)
                .commit()
        adsContainer = findViewById(R.id.adsContainer)
        adsContainer?.setVisibility(View.VISIBLE)
        // The listener is attached before addView and loadAd so that a failed load reaches
        // onError. Only errors get a reaction, a long Toast with the library's message.
        adView = AdView(this, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50)
        adView?.setAdListener(object : AdListener {
            override fun onAdLoaded(ad: Ad) {
            }

            override fun onError(ad: Ad, adError: AdError) {
                //When an ad fails it runs this region
                Toast.makeText(this@DeactivateActivity, "Error: " + adError.errorMessage, Toast.LENGTH_LONG).show()
            }

            override fun onAdClicked(ad: Ad) {
            }

            override fun onLoggingImpression(ad: Ad) {
            }
        })
        adsContainer?.addView(adView)
        adView?.loadAd()
    }

    override fun onBackPressed() {
        finish()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // putFragment only accepts a fragment that the fragment manager currently holds; the
        // transaction committed in onCreate has put it there.
        supportFragmentManager.putFragment(outState, "currentFragment", currentFragment!!)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Returns true without inflating anything, so the options menu is allowed but adds no
        // items of its own.
        return true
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

}
