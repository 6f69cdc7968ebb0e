/*
 * Handles the server's reply to a disable-ads purchase. When the JSON "error" flag is false, it
 * charges 200 credits to the first cached account, sets admob to 0, shows a toast, hides the host
 * activity's ad banner and redraws. Whatever the outcome, the finally block ends the pending state
 * and closes the progress dialog, so the buttons become usable again.
 */
package com.solrezo.lgapp

import android.view.View
import android.widget.Toast
import com.android.volley.Response
import com.solrezo.lgapp.app.view.App
import com.solrezo.lgapp.module.main.view.MainActivity
import org.json.JSONException
import org.json.JSONObject

internal class DisableAdsSuccessListener(private val fragment: UpgradesFragment) : Response.Listener<Any?> {
    override fun onResponse(response: Any?) {
        val jsonObj = response as JSONObject
        try {
            // A missing "error" key throws JSONException, which skips the update. A true flag also
            // leaves the account untouched. Example: a balance of 250 becomes 50.
            if (!jsonObj.getBoolean("error")) {
                App.get().authorizeResponse.account[0].balance = App.get().authorizeResponse.account[0].balance - 200
                App.get().authorizeResponse.account[0].admob = 0
                Toast.makeText(fragment.context, fragment.getString(R.string.msg_success_disable_ads), Toast.LENGTH_SHORT).show()
                val mainActivity = fragment.context as? MainActivity
                // The as? cast yields null when the fragment is not hosted by MainActivity, and
                // the banner step is then skipped.
                if (mainActivity != null && App.get().authorizeResponse.account[0].admob == 0) {
                    val adsContainerLayout = mainActivity.containerAdmob
                    adsContainerLayout.setVisibility(View.GONE)
                }
                fragment.refreshViews()
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        } finally {
            fragment.requestPending = false
            fragment.hideProgress()
            fragment.refreshViews()
        }
    }
}
