package com.solrezo.lgapp.module.launcher.presenter

import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.iid.InstanceIdResult
import com.solrezo.lgapp.app.view.App

/**
 * Stores the received Firebase token on the current account
 */
internal object TokenListener : OnSuccessListener<InstanceIdResult> {
    override fun onSuccess(result: InstanceIdResult) {
        // Writes to the first account of the current response, so it needs at least one account
        // there.
        App.get().authorizeResponse.account[0].fcmToken = result.token
    }
}
