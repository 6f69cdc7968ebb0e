package com.solrezo.lgapp.common.base

import android.app.ProgressDialog
import androidx.appcompat.app.AppCompatActivity
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.google.gson.Gson
import com.solrezo.lgapp.R
import com.solrezo.lgapp.app.view.App

/**
 * Base of every screen: the App, a Gson, a progress dialog, and the interstitial ad that some
 * actions are followed by.
 */
open class BaseActivity : AppCompatActivity() {
    val app: App
        get() = App.get()
    val gson = Gson()
    private var progressDialog: ProgressDialog? = null

    fun showProgress() {
        if (progressDialog == null) {
            progressDialog = ProgressDialog(this)
            progressDialog!!.setMessage(getString(R.string.msg_loading))
            progressDialog!!.setCancelable(false)
        }
        // One dialog is made on the first call and shown again on later calls; the user cannot
        // cancel it.
        progressDialog!!.show()
    }

    /**
     * Ends whatever showProgress started.
     */
    open fun resetForm() {
        progressDialog?.dismiss()
    }

    /**
     * Shows an interstitial ad once it loads, unless [show] is false or the account has removed
     * ads (admob 0).
     */
    fun maybeShowAd(show: Boolean) {
        // Needs at least one entry in the account list. Each call loads a new ad.
        if (!show || app.authorizeResponse.account[0].admob == 0) return
        val interstitialAd = InterstitialAd(this, getString(R.string.interstitial_placement_id))
        interstitialAd.setAdListener(object : InterstitialAdListener {
            override fun onAdLoaded(ad: Ad) {
                // Shown only once loaded, so a load that fails shows nothing.
                interstitialAd.show()
            }

            override fun onError(ad: Ad, error: AdError) {}
            override fun onInterstitialDisplayed(ad: Ad) {}
            override fun onInterstitialDismissed(ad: Ad) {
                // Released once the user closes it.
                interstitialAd.destroy()
            }

            override fun onAdClicked(ad: Ad) {}
            override fun onLoggingImpression(ad: Ad) {}
        })
        interstitialAd.loadAd()
    }

    override fun onDestroy() {
        // Dismissed before the window goes away, so the dialog does not leak it.
        progressDialog?.dismiss()
        super.onDestroy()
    }
}
