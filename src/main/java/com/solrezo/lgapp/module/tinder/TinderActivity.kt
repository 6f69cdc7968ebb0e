/*
 * Shows one fragment screen under a toolbar with a banner ad beneath it, and sends both up and
 * back navigation to the main screen. On first creation it builds a TinderHostFragment. After
 * recreation it takes the fragment back from the bundle, under the key that onSaveInstanceState
 * writes, and then puts it into the container. Activity results are passed on to that fragment.
 */
package com.solrezo.lgapp.module.tinder

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.solrezo.lgapp.R
import com.solrezo.lgapp.common.base.BaseActivity
import com.solrezo.lgapp.module.main.view.MainActivity

class TinderActivity : BaseActivity() {

    private lateinit var fragmentManager: FragmentManager
    private lateinit var currentFragment: Fragment
    private lateinit var toolbar: Toolbar
    /**
     * Set to true only when the activity is rebuilt from a bundle that onSaveInstanceState wrote
     * its "restore" flag into.
     */
    private var isRestoring: Boolean = false
    private var adsContainer: LinearLayout? = null
    private var adView: AdView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tinder_activity)
        fragmentManager = supportFragmentManager
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        if (savedInstanceState != null) {
            // The key must match the one used by putFragment in onSaveInstanceState. The !! throws
            // if the fragment is missing from the bundle.
            currentFragment = fragmentManager.getFragment(savedInstanceState, "currentFragment")!!
            isRestoring = savedInstanceState.getBoolean("restore")
        } else {
            currentFragment = TinderHostFragment()
            isRestoring = false
        }


        val transaction = fragmentManager.beginTransaction()
        // replace removes any fragment the container already holds, so the restored or new
        // fragment is the only one shown.
        transaction.replace(R.id.container, currentFragment).commit()

        // Facebook Audience Network banner
        adsContainer = findViewById(R.id.adsContainer)
        adsContainer?.setVisibility(View.VISIBLE)
        adView = AdView(this, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);

        // Only errors give feedback, as a long toast with the SDK message. The other callbacks do
        // nothing. The listener is attached before loadAd so that load errors reach it.
        adView!!.setAdListener(object : AdListener {
            override fun onError(ad: Ad, error: AdError) {
                // Ad error callback
                Toast.makeText(this@TinderActivity, "Error: " + error.errorMessage, Toast.LENGTH_LONG)
                        .show()
            }

            override fun onAdLoaded(ad: Ad) {
            }

            override fun onAdClicked(ad : Ad) {
            }

            override fun onLoggingImpression(ad: Ad) {
            }
        })

        // Add the ad view to the activity layout
        adsContainer?.addView(adView);

        adView!!.loadAd();
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("restore", true)
        // Stores a reference to the fragment so that onCreate can get the same one back after
        // recreation.
        fragmentManager.putFragment(outState, "currentFragment", currentFragment)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            navigateToMain()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Back does not return to the previous screen. It goes through navigateToMain instead.
     */
    override fun onBackPressed() {
        navigateToMain()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        currentFragment.onActivityResult(requestCode, resultCode, data)
    }

    private fun navigateToMain() {
        // Finishes this activity and the ones below it in the task with the same affinity, so
        // MainActivity starts without the old stack behind it.
        ActivityCompat.finishAffinity(this)
        val intent = Intent(applicationContext, MainActivity::class.java)
        startActivity(intent)
    }
}
