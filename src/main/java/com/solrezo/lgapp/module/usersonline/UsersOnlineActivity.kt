/*
 * Hosts one users-online fragment under a toolbar with an up arrow, and loads a banner ad beneath
 * it. On first creation it makes a new UsersOnlineFragment. After recreation it takes back the
 * fragment that onSaveInstanceState stored under "currentFragment". Either way it places that
 * fragment in R.id.container. Both the up arrow and the back key finish the activity.
 */
package com.solrezo.lgapp.module.usersonline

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
import com.solrezo.lgapp.R
import com.solrezo.lgapp.common.base.BaseActivity

class UsersOnlineActivity : BaseActivity() {
    private var toolbar: Toolbar? = null
    private var currentFragment: Fragment? = null
    /**
     * Becomes true after recreation, taken from the "restore" flag that onSaveInstanceState always
     * writes.
     */
    private var restored: Boolean? = false

    private var adsContainer: LinearLayout? = null
    private var adView: AdView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.users_online_activity)
        toolbar = findViewById(R.id.toolbar)

        setSupportActionBar(toolbar)
        // A missing action bar ends onCreate with a NullPointerException before the up arrow is
        // enabled.
        if (getSupportActionBar() == null) {
            throw NullPointerException()
        }
        getSupportActionBar()!!.setDisplayHomeAsUpEnabled(true)
        if (getSupportActionBar() == null) {
            throw NullPointerException()
        }

        if (savedInstanceState != null) {
            currentFragment = supportFragmentManager.getFragment(savedInstanceState, "currentFragment")
            restored = savedInstanceState.getBoolean("restore")
        } else {
            currentFragment = UsersOnlineFragment()
            restored = false
        }
        val fragmentManager = supportFragmentManager
        fragmentManager.beginTransaction()
                .replace(R.id.container, if (currentFragment == null) throw NullPointerException() else currentFragment!!)
                .commit()

        // facebook ad
        this.adsContainer = findViewById(R.id.adsContainer)
        adsContainer?.visibility = View.VISIBLE
        // The 50dp banner is added to adsContainer and then loaded. Load errors are shown as a
        // long toast containing the ad library's message.
        adView = AdView(this@UsersOnlineActivity, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50)
        adView?.setAdListener(object : AdListener {
            override fun onError(ad: Ad, adError: AdError) {
                Toast.makeText(this@UsersOnlineActivity, "Error: " + adError.errorMessage, Toast.LENGTH_LONG).show()
            }

            override fun onAdLoaded(ad: Ad) {

            }

            override fun onAdClicked(ad: Ad) {

            }

            override fun onLoggingImpression(ad: Ad) {

            }
        })

        adsContainer?.addView(adView)
        adView?.loadAd()

    }


    /**
     * putFragment needs currentFragment to be attached to this fragment manager, which the replace
     * in onCreate ensures. The saved reference lets onCreate reuse the same fragment.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("restore", true)
        if (currentFragment == null) throw NullPointerException()
        supportFragmentManager.putFragment(outState, "currentFragment", currentFragment as Fragment)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
    }

    /**
     * Skips the default back handling, so the back key acts exactly like the up arrow.
     */
    override fun onBackPressed() {
        finish()
    }
}
