/*
 * Hosts a FriendsFragment with a banner ad and decides how to leave based on gcmFlag. On every
 * onCreate the flag is taken from the launching intent's "gcm" extra, and it is written to the
 * saved state. goBack then either finishes just this screen or clears the task and starts a new
 * MainActivity. Back and up both go through goBack.
 */
package com.solrezo.lgapp

import android.content.Intent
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
import com.solrezo.lgapp.module.main.view.MainActivity

class FriendsActivity : BaseActivity() {
    private var adView: AdView? = null
    private var adsContainer: LinearLayout? = null

    private var toolbar: Toolbar? = null

    private var restoreFlag: Boolean? = false
    private var currentFragment: Fragment? = null
    /**
     * True only when the launching intent carried gcm = true; the extra is read with a default of
     * false.
     */
    private var gcmFlag: Boolean? = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_friends)
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        if (savedInstanceState != null) {
            currentFragment = supportFragmentManager.getFragment(savedInstanceState, "currentFragment")
            restoreFlag = savedInstanceState.getBoolean("restore")
            gcmFlag = savedInstanceState.getBoolean("gcm")
        } else {
            currentFragment = FriendsFragment()
            // The title is set only here, on a fresh start.
            supportActionBar!!.setTitle(R.string.title_activity_friends)
            restoreFlag = false

            gcmFlag = false
        }

        // Runs after both branches, so the intent extra decides the flag. The value read from the
        // saved state just above is replaced every time.
        gcmFlag = intent.getBooleanExtra("gcm", false)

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
                Toast.makeText(this@FriendsActivity, "Error: " + adError.errorMessage, Toast.LENGTH_LONG).show()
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
        outState.putBoolean("restore", true)
        // gcmFlag is non-null here because onCreate always assigns it from getBooleanExtra, which
        // returns a plain Boolean.
        outState.putBoolean("gcm", gcmFlag!!)
        supportFragmentManager.putFragment(outState, "currentFragment", currentFragment!!)
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                goBack()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        goBack()
    }

    private fun goBack() {
        // Example: opened with gcm = true, back finishes this activity and the ones below it that
        // share its affinity, then starts MainActivity. Opened without the extra, back only
        // finishes, which returns to the previous screen.
        if (gcmFlag!!) {
            androidx.core.app.ActivityCompat.finishAffinity(this)
            startActivity(Intent(applicationContext, MainActivity::class.java))
        } else {
            finish()
        }
    }


}
