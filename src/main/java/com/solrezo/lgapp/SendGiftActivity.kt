/*
 * Shows the chosen gift's picture and cost and, when the button is pressed, posts the gift for the
 * given receiver. The extras are read once in onCreate and captured by both the click handler and
 * the request's parameters. The progress dialog opens before each request, and resetForm dismisses
 * it on every reply and on every error.
 */
package com.solrezo.lgapp

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.android.volley.Response
import com.solrezo.lgapp.app.view.App
import com.solrezo.lgapp.common.base.BaseActivity
import com.solrezo.lgapp.core.ImageLoader
import com.solrezo.lgapp.util.ApiRequest
import org.json.JSONObject

/**
 * Confirms a gift picked from the catalogue (extras giftId, giftTo, giftCost, imgUrl). The server
 * takes the cost from the balance and adds the gift to the receiver's list; the screen then returns
 * RESULT_OK with a data intent, which closes the catalogue too.
 */
class SendGiftActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_send_gift)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // A missing extra reads as 0.
        val giftId = intent.getLongExtra("giftId", 0)
        val giftTo = intent.getLongExtra("giftTo", 0)
        val giftCost = intent.getIntExtra("giftCost", 0)
        ImageLoader.with(this).load(intent.getStringExtra("imgUrl")).placeholder(R.drawable.img_loading)
                .into(findViewById<ImageView>(R.id.giftImage))
        // The cost reads as the credits label followed by the number in brackets; for example, a
        // cost of 30 gives the label plus " (30)".
        findViewById<TextView>(R.id.giftCost).text = getString(R.string.label_credits) + " (" + giftCost + ")"

        findViewById<Button>(R.id.sendGiftBtn).setOnClickListener {
            showProgress()
            val request = object : ApiRequest("https://app.example/api/v2019/method/gifts.send.inc.php",
                    Response.Listener<JSONObject> { response ->
                        resetForm()
                        // When the server sets error, the user sees the credits message and the
                        // screen stays open.
                        if (response.getBoolean("error")) {
                            Toast.makeText(this, getString(R.string.error_credits), Toast.LENGTH_SHORT).show()
                        } else {
                            // The cached balance drops by the same cost, so the shared account
                            // matches the charge without a reload; for example, a balance of 100
                            // and a cost of 30 leave 70.
                            app.authorizeResponse.account[0].balance -= giftCost
                            Toast.makeText(this, getString(R.string.msg_gift_sent), Toast.LENGTH_SHORT).show()
                            // The result intent carries no extras; only RESULT_OK tells the caller
                            // that the gift went.
                            setResult(Activity.RESULT_OK, Intent())
                            finish()
                        }
                    }, Response.ErrorListener { resetForm() }) {
                // These parameters are built when Volley asks for the body, from the ids captured
                // in onCreate.
                override fun getParams(): Map<String, String> = hashMapOf(
                        "accountId" to app.authorizeResponse.accountId.toString(),
                        "accessToken" to app.authorizeResponse.accessToken,
                        "giftId" to giftId.toString(),
                        "giftTo" to giftTo.toString())
            }
            App.applyDefaultRetryPolicy(request)
            app.addRequest(request)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
