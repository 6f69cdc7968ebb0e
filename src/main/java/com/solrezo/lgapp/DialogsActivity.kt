/*
 * Hosts a DialogsFragment in R.id.container_body with a banner ad, and sends the user to a new
 * MainActivity on back or up. onCreate creates the fragment or recovers the instance that
 * onSaveInstanceState stored under "currentFragment". It also reads the "restore" flag, which is
 * only ever saved as true, so it is false only on a fresh start. Activity results are passed on to
 * the hosted fragment, which relies on onCreate having set currentFragment.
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
import com.solrezo.lgapp.module.communication.fragment.dialogs.view.DialogsFragment
import com.solrezo.lgapp.module.main.view.MainActivity

class DialogsActivity : BaseActivity() {
    private var adView: AdView? = null
    private var adsContainer: LinearLayout? = null

    private var toolbar: Toolbar? = null

    private var restoreFlag: Boolean? = false
    private var currentFragment: Fragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dialogs)
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        if (savedInstanceState != null) {
            currentFragment = supportFragmentManager.getFragment(savedInstanceState, "currentFragment")
            // Any saved state written by this activity carries restore = true, so a recreated
            // activity reads true here.
            restoreFlag = savedInstanceState.getBoolean("restore")
        } else {
            currentFragment = DialogsFragment()
            restoreFlag = false
        }

        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction
                .replace(R.id.container_body, currentFragment!!)
                .commit()
        adsContainer = findViewById(R.id.adsContainer)
        adsContainer?.setVisibility(View.VISIBLE)
        adView = AdView(this, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50)
        adView?.setAdListener(object : AdListener {
            override fun onAdLoaded(ad: Ad) {
            }

            override fun onError(ad: Ad, adError: AdError) {
                //When an ad fails it runs this region
                Toast.makeText(this@DialogsActivity, "Error: " + adError.errorMessage, Toast.LENGTH_LONG).show()
            }

            override fun onAdClicked(ad: Ad) {
            }

            override fun onLoggingImpression(ad: Ad) {
            }
        })
        adsContainer?.addView(adView)
        adView?.loadAd()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes the result on to the hosted fragment as well. The !! assumes onCreate has already
        // assigned currentFragment.
        currentFragment!!.onActivityResult(requestCode, resultCode, data)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("restore", true)
        supportFragmentManager.putFragment(outState, "currentFragment", currentFragment!!)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                returnToMain()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Back does the same as the toolbar up arrow.
     */
    override fun onBackPressed() {
        returnToMain()
    }

    /**
     * finishAffinity closes this activity and the activities below it in the task that share its
     * affinity. A new MainActivity is then started, so leaving this screen lands on a newly
     * created main screen, not on whatever was underneath.
     */
    private fun returnToMain() {
        androidx.core.app.ActivityCompat.finishAffinity(this)
        startActivity(Intent(applicationContext, MainActivity::class.java))
    }
}
