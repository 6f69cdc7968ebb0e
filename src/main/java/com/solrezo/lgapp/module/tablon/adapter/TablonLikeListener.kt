/*
 * Applies a like-request reply to one comment and its row: when error is false, it copies
 * likesCount and myLike into the item and shows the new count. The finally block plays the button
 * animation and sets its checked state from item.isMyLike even when parsing fails, so the button
 * falls back to the item's last known state.
 */
package com.solrezo.lgapp.module.tablon.adapter

import android.widget.TextView
import com.android.volley.Response
import com.solrezo.lgapp.module.tablon.model.TablonComment
import com.varunest.sparkbutton.SparkButton
import org.json.JSONException
import org.json.JSONObject

internal class TablonLikeListener(private val item: TablonComment, private val likesView: TextView, private val button: SparkButton) : Response.Listener<Any> {
    override fun onResponse(response: Any?) {
        val jsonResponse = response as JSONObject?

        try {
            val error = jsonResponse!!.getBoolean("error")
            if (!error) {
                item.likesCount = jsonResponse.getInt("likesCount")
                item.isMyLike = jsonResponse.getBoolean("myLike")
                likesView.text = Integer.toString(jsonResponse.getInt("likesCount"))
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        } finally {
            button.playAnimation()
            button.isChecked = item.isMyLike
        }
    }
}
