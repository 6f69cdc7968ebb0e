package com.solrezo.lgapp

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.android.volley.Response
import com.solrezo.lgapp.app.view.App
import com.solrezo.lgapp.common.base.BaseActivity
import com.solrezo.lgapp.util.ApiRequest
import com.solrezo.lgapp.util.BillingHelper
import org.json.JSONObject

/**
 * The balance and the credit packs the store sells (request 1945 of the upgrades page). The server
 * adds a pack's credits only for a purchase the store was paid for and that passed the purchase
 * check; the screen then returns RESULT_OK with a data intent, so the upgrades page shows the new
 * balance.
 */
class BalanceActivity : BaseActivity() {
    private val billing = BillingHelper(STORE_KEY)
    private lateinit var balanceLabel: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_balance)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        balanceLabel = findViewById(R.id.labelBalance)
        val packs = findViewById<LinearLayout>(R.id.packs)
        // Buttons appear only for the products the query returns. PACKS[sku] supplies the credit
        // count shown on each one.
        for (sku in billing.queryProducts(PACKS.keys.toList())) {
            val button = Button(this)
            button.text = getString(R.string.action_buy_credits, PACKS[sku])
            button.setOnClickListener { buy(sku) }
            packs.addView(button)
        }
        showBalance()
    }

    private fun showBalance() {
        balanceLabel.text = getString(R.string.label_credits) + " (" + app.authorizeResponse.account[0].balance + ")"
    }

    private fun buy(sku: String) {
        val purchase = billing.purchase(sku)
        // A null purchase means nothing was bought, so no request is sent.
        if (purchase == null) {
            Toast.makeText(this, getString(R.string.error_purchase), Toast.LENGTH_SHORT).show()
            return
        }
        showProgress()
        val request = object : ApiRequest("https://app.upgradeshop.example/api/v2019/method/account.buyCredits.inc.php",
                Response.Listener<JSONObject> { response ->
                    resetForm()
                    if (!response.getBoolean("error")) {
                        // The purchase is consumed only after the server accepts it. A failed or
                        // erroring call leaves it unconsumed.
                        billing.consume(sku)
                        app.authorizeResponse.account[0].balance = response.getInt("balance")
                        showBalance()
                        // This is set on each accepted purchase. The screen stays open, so several
                        // packs can be bought in turn.
                        setResult(Activity.RESULT_OK, Intent())
                    }
                }, Response.ErrorListener { resetForm() }) {
            // The sku and token come from the completed store purchase captured above, not from
            // the tapped button.
            override fun getParams(): Map<String, String> = hashMapOf(
                    "accountId" to app.authorizeResponse.accountId.toString(),
                    "accessToken" to app.authorizeResponse.accessToken,
                    "sku" to purchase.sku,
                    "purchaseToken" to purchase.token)
        }
        App.applyDefaultRetryPolicy(request)
        app.addRequest(request)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        /** The store's key for this app, which the purchase check verifies against: the project holds none. */
        private const val STORE_KEY = ""

        /** The credit packs on sale: store product id and credits. */
        private val PACKS = linkedMapOf("credits_100" to 100, "credits_500" to 500, "credits_1000" to 1000)
    }
}
