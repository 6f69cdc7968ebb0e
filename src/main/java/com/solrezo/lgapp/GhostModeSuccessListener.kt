/*
 * Handles the server's reply to a ghost-mode purchase. When the JSON "error" flag is false, it
 * deducts 100 credits locally, sets ghost to 1 and shows a toast. The finally block always clears
 * requestPending and closes the dialog.
 */
package com.solrezo.lgapp

import android.widget.Toast
import com.android.volley.Response
import com.solrezo.lgapp.app.view.App
import org.json.JSONException
import org.json.JSONObject

internal class GhostModeSuccessListener(private val fragment: UpgradesFragment) : Response.Listener<Any?> {
    override fun onResponse(response: Any?) {
        val jsonObj = response as JSONObject
        try {
            // A true flag or a missing key leaves the account as it was. Example: a balance of 130
            // becomes 30, and ghost 1 makes refreshViews swap the button for the status label.
            if (!jsonObj.getBoolean("error")) {
                App.get().authorizeResponse.account[0].balance = App.get().authorizeResponse.account[0].balance - 100
                App.get().authorizeResponse.account[0].ghost = 1
                Toast.makeText(fragment.context, fragment.getString(R.string.msg_success_ghost_mode), Toast.LENGTH_SHORT).show()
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
