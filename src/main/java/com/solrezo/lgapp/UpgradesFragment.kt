/*
 * Shows the credit balance and three paid upgrades, each priced in credits. A purchase click
 * checks the cached balance, sets requestPending, shows a modal progress dialog and queues a
 * request. That request's listeners call back into this fragment through requestPending,
 * hideProgress and refreshViews. refreshViews redraws everything from the first account in App's
 * authorization data, so onCreateView must bind the views before anything calls it. The credits
 * button opens BalanceActivity and redraws when it returns.
 */
package com.solrezo.lgapp

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.solrezo.lgapp.app.view.App
import com.solrezo.lgapp.constants.BooleanFlags

class UpgradesFragment : Fragment(), BooleanFlags {
    internal lateinit var creditsButton: Button
    private lateinit var progressDialog: ProgressDialog
    /**
     * True from a purchase click until that request's listener answers. It lives on the retained
     * instance, so a recreated view can show the dialog again.
     */
    internal var requestPending: Boolean = false
    internal lateinit var ghostModeButton: Button
    internal lateinit var verifiedBadgeButton: Button
    internal lateinit var disableAdsButton: Button

    internal lateinit var creditsLabel: TextView
    internal lateinit var ghostModeStatusLabel: TextView
    internal lateinit var verifiedBadgeStatusLabel: TextView
    internal lateinit var disableAdsStatusLabel: TextView

    override fun onCreate(persistedInstanceState: Bundle?) {
        super.onCreate(persistedInstanceState)
        // Keeps this fragment object, and with it requestPending, across activity recreation,
        // which lets onCreateView restore the progress dialog.
        retainInstance = true
        progressDialog = ProgressDialog(this.context)
        progressDialog.setMessage(getString(R.string.msg_loading))
        // The dialog is not cancelable, so the user cannot close it while a purchase is in flight.
        // Only hideProgress dismisses it.
        progressDialog.setCancelable(false)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        persistedInstanceState: Bundle?
    ): View {

        val rootView = inflater.inflate(R.layout.fragment_upgrades, container, false)

        // A request started under an earlier view may still be running, so the dialog stays up
        // until its listener calls hideProgress.
        if (requestPending) {
            showProgress()
        }

        creditsLabel = rootView.findViewById(R.id.labelCredits)
        ghostModeStatusLabel = rootView.findViewById(R.id.labelGhostModeStatus)
        verifiedBadgeStatusLabel = rootView.findViewById(R.id.labelVerifiedBadgeStatus)
        disableAdsStatusLabel = rootView.findViewById(R.id.labelDisableAdsStatus)

        ghostModeButton = rootView.findViewById(R.id.ghostModeBtn)
        verifiedBadgeButton = rootView.findViewById(R.id.verifiedBadgeBtn)
        disableAdsButton = rootView.findViewById(R.id.disableAdsBtn)
        creditsButton = rootView.findViewById(R.id.getCreditsBtn)

        creditsButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // 1945 is the request code checked in onActivityResult
                val intent = Intent(this@UpgradesFragment.context, BalanceActivity::class.java)
                startActivityForResult(intent, 1945)
            }
        })

        ghostModeButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // This is a client-side price check. With a balance of 99, no request is sent and
                // only the credits error toast appears. With 100 or more, the server is asked to
                // charge 100.
                if (App.get().authorizeResponse.account[0].balance >= 100) {
                    requestPending = true
                    showProgress()
                    val request = GhostModeRequest(this@UpgradesFragment, "https://app.upgradeshop.example/api/v2019/method/account.setGhostMode.inc.php", GhostModeSuccessListener(this@UpgradesFragment), GhostModeErrorListener(this@UpgradesFragment))
                    App.get()
                    // The retry policy is set before the request enters the queue, so it applies
                    // from the first attempt.
                    App.applyDefaultRetryPolicy(request)
                    App.get().addRequest(request)
                } else {
                    Toast.makeText(this@UpgradesFragment.context, getString(R.string.error_credits), Toast.LENGTH_SHORT).show()
                }
            }
        })

        verifiedBadgeButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Same flow as ghost mode at a price of 150, matching VerifiedBadgeRequest and
                // VerifiedBadgeSuccessListener.
                if (App.get().authorizeResponse.account[0].balance >= 150) {
                    requestPending = true
                    showProgress()
                    val request = VerifiedBadgeRequest(this@UpgradesFragment, "https://app.upgradeshop.example/api/v2019/method/account.setVerifiedBadge.inc.php", VerifiedBadgeSuccessListener(this@UpgradesFragment), VerifiedBadgeErrorListener(this@UpgradesFragment))
                    App.get()
                    App.applyDefaultRetryPolicy(request)
                    App.get().addRequest(request)
                } else {
                    Toast.makeText(this@UpgradesFragment.context, getString(R.string.error_credits), Toast.LENGTH_SHORT).show()
                }
            }
        })

        disableAdsButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Same flow at a price of 200. On success, DisableAdsSuccessListener also hides
                // the host activity's ad banner.
                if (App.get().authorizeResponse.account[0].balance >= 200) {
                    requestPending = true
                    showProgress()
                    val request = DisableAdsRequest(this@UpgradesFragment, "https://app.upgradeshop.example/api/v2019/method/account.disableAds.inc.php", DisableAdsSuccessListener(this@UpgradesFragment), DisableAdsErrorListener(this@UpgradesFragment))
                    App.get()
                    App.applyDefaultRetryPolicy(request)
                    App.get().addRequest(request)
                } else {
                    Toast.makeText(this@UpgradesFragment.context, getString(R.string.error_credits), Toast.LENGTH_SHORT).show()
                }
            }
        })

        // Every view field is assigned by this point. Calling refreshViews earlier would hit
        // uninitialized lateinit fields.
        refreshViews()
        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Redraws only for the credits screen's request code with RESULT_OK and a non-null intent.
        // Any other result leaves the views unchanged until the next onResume.
        if (requestCode == 1945) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    refreshViews()
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onPause() {
        super.onPause()
        // Dismisses the dialog while paused. Only a recreated view shows it again, and only while
        // requestPending is true.
        hideProgress()
    }

    override fun onResume() {
        super.onResume()
        // Redraws on each return, so balance or upgrade changes made elsewhere, such as on the
        // credits screen, appear here.
        refreshViews()
    }

    /**
     * Reads the balance and the ghost, verify and admob values of account[0], so the account list
     * must not be empty. Each upgrade shows either its enabled buy button or its status label,
     * never both. Example: ghost 1, verify 0 and admob 1 show the ghost status label plus the
     * badge and ad buttons.
     */
    fun refreshViews() {
        creditsLabel.setText(getString(R.string.label_credits) + " (" + App.get().authorizeResponse.account[0].balance.toString() + ")")
        // The prices on these buttons are fixed. They must stay equal to the click checks, the
        // request cost parameters and the amounts the success listeners subtract.
        ghostModeButton.setText(getString(R.string.action_enable) + " (" + 100.toString() + ")")
        verifiedBadgeButton.setText(getString(R.string.action_enable) + " (" + 150.toString() + ")")
        disableAdsButton.setText(getString(R.string.action_enable) + " (" + 200.toString() + ")")
        if (App.get().authorizeResponse.account[0].ghost == 0) {
            ghostModeStatusLabel.setVisibility(View.GONE)
            ghostModeButton.isEnabled = true
            ghostModeButton.setVisibility(View.VISIBLE)
        } else {
            ghostModeStatusLabel.setVisibility(View.VISIBLE)
            ghostModeButton.isEnabled = false
            ghostModeButton.setVisibility(View.GONE)
        }
        if (App.get().authorizeResponse.account[0].verify == 0) {
            verifiedBadgeStatusLabel.setVisibility(View.GONE)
            verifiedBadgeButton.isEnabled = true
            verifiedBadgeButton.setVisibility(View.VISIBLE)
        } else {
            verifiedBadgeStatusLabel.setVisibility(View.VISIBLE)
            verifiedBadgeButton.isEnabled = false
            verifiedBadgeButton.setVisibility(View.GONE)
        }
        // admob == 1 means ads are still shown, so the upgrade can be bought
        if (App.get().authorizeResponse.account[0].admob == 1) {
            disableAdsStatusLabel.setVisibility(View.GONE)
            disableAdsButton.isEnabled = true
            disableAdsButton.setVisibility(View.VISIBLE)
        } else {
            disableAdsStatusLabel.setVisibility(View.VISIBLE)
            disableAdsButton.isEnabled = false
            disableAdsButton.setVisibility(View.GONE)
        }
    }

    /**
     * The isShowing checks let listeners and lifecycle callbacks call showProgress and
     * hideProgress in any order without showing or dismissing the dialog twice.
     */
    internal fun showProgress() {
        if (!progressDialog.isShowing) {
            progressDialog.show()
        }
    }

    internal fun hideProgress() {
        if (progressDialog.isShowing) {
            progressDialog.dismiss()
        }
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
    }

    override fun onDetach() {
        super.onDetach()
    }
}
