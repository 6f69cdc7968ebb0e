package com.solrezo.lgapp

import android.view.MotionEvent
import android.view.View
import com.android.volley.VolleyError
import com.solrezo.lgapp.app.view.App
import com.solrezo.lgapp.network.NetworkApiImpl
import com.solrezo.lgapp.network.gson.ResponseListener
import com.solrezo.lgapp.network.module.authorize.model.AuthorizeResponse

/** Signs in through the app's own request and keeps the session, as the launcher does; true when it was accepted. */
fun signInAs(username: String, password: String): Boolean {
    var reply: AuthorizeResponse? = null
    NetworkApiImpl().authorize(username, password, object : ResponseListener<AuthorizeResponse> {
        override fun onSuccess(response: AuthorizeResponse) { reply = response }
        // A transport error is thrown instead of going unanswered, which would leave waitFor
        // waiting.
        override fun onError(error: VolleyError) = throw error
    })
    waitFor { reply != null }
    // Compared with true, so a null result counts as refused.
    return App.get().applyAuthorizeResponse(reply!!) == true
}

/** A finger's tap on [child], delivered to its parent [view] as the screen would. */
fun tap(view: View, child: View) {
    for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
        // The events land at the child's centre, in the parent's coordinates, since left and top
        // are relative to the parent. Down and up share time 0, so the tap cannot read as a long
        // press.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, child.left + child.width / 2f, child.top + child.height / 2f, 0))
    }
}
