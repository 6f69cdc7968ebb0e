/*
 * Hosts a LocationSettingsFragment with a banner ad below it, and has no toolbar of its own. The
 * fragment instance is kept across recreation: onSaveInstanceState stores it with putFragment, and
 * onCreate either gets it back with getFragment or creates a new one, then puts it in the
 * container. Activity results are passed on to that fragment. Back and home both finish the
 * activity.
 */
package com.solrezo.lgapp

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.solrezo.lgapp.common.base.BaseActivity

class LocationActivity : BaseActivity() {

    /**
     * Keys used in both onSaveInstanceState and onCreate; they must stay in step.
     */
    private val restoreKey = "restore"
    private val currentFragmentKey = "currentFragment"

    /**
     * Assigned in onCreate on both paths; later !! calls throw if it is ever null.
     */
    private var currentFragment: Fragment? = null
    private var restored: Boolean = false

    private var adsContainer: LinearLayout? = null
    private var adView: AdView? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_location)

        if (savedInstanceState != null) {
            // Takes the instance the FragmentManager already recreated instead of making a
            // duplicate.
            currentFragment = supportFragmentManager.getFragment(savedInstanceState, currentFragmentKey)
            restored = savedInstanceState.getBoolean(restoreKey)
        } else {
            currentFragment = LocationSettingsFragment()
            restored = false
        }

        // replace first removes any fragment already in the container, so restoring does not stack
        // two copies.
        supportFragmentManager.beginTransaction()
                .replace(R.id.container, currentFragment!!)
                .commit()

        adsContainer = findViewById(R.id.adsContainer)
        adsContainer?.setVisibility(View.VISIBLE)
        adView = AdView(this, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50)
        adView?.setAdListener(object : AdListener {
            override fun onError(ad: Ad, adError: AdError) {
                // The only reaction to a failed ad load is a long Toast with the error text.
                Toast.makeText(this@LocationActivity, "Error: " + adError.errorMessage, Toast.LENGTH_LONG).show()
            }

            override fun onAdLoaded(ad: Ad) {}

            override fun onAdClicked(ad: Ad) {}

            override fun onLoggingImpression(ad: Ad) {}
        })
        adsContainer?.addView(adView)
        adView?.loadAd()
    }

    public override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(restoreKey, true)
        // putFragment only works on a fragment attached to this manager, which the commit in
        // onCreate sets up.
        supportFragmentManager.putFragment(outState, currentFragmentKey, currentFragment!!)
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes the result straight to the hosted fragment, so it sees every result that reaches
        // this activity, whatever the request code.
        currentFragment!!.onActivityResult(requestCode, resultCode, data)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Handles the up/home item by finishing and returning true; other items go to super.
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    public override fun onBackPressed() {
        // Skips super, so back closes the screen directly.
        finish()
    }
}
