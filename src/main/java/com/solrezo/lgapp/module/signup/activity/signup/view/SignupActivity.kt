/*
 * Runs a three-step signup flow by swapping one fragment at a time into R.id.container. It tracks
 * the step index and the shown fragment, and keeps one SignupData that the fragments can reach
 * through the public property. On recreation the fragment, the step and the data, stored as JSON,
 * come back from the saved bundle; otherwise the flow starts at step 0 with a new SignupData. Back
 * navigation steps backwards until step 0 closes the activity, and activity and permission results
 * are passed on to the shown fragment.
 */
package com.solrezo.lgapp.module.signup.activity.signup.view

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.solrezo.lgapp.R
import com.solrezo.lgapp.common.base.BaseActivity
import com.solrezo.lgapp.module.signup.activity.signup.interactor.SignupInteractor
import com.solrezo.lgapp.module.signup.activity.signup.interactor.SignupInteractorImpl
import com.solrezo.lgapp.module.signup.activity.signup.model.SignupData
import com.solrezo.lgapp.module.signup.activity.signup.presenter.SignupPresenter
import com.solrezo.lgapp.module.signup.activity.signup.presenter.SignupPresenterImpl
import com.solrezo.lgapp.module.signup.finish.view.FinishFragment
import com.solrezo.lgapp.module.signup.fragment.start.view.SignupFragment
import com.solrezo.lgapp.module.signup.fields.view.SignupProfileFragment

class SignupActivity : BaseActivity() {
    private var currentStep: Int = 0
    /**
     * Assigned in onCreate before first use; reading it earlier throws.
     */
    lateinit var currentFragment: Fragment
    private var presenter: SignupPresenter<Any, SignupInteractor> =
        SignupPresenterImpl<Any, SignupInteractor>(
            SignupInteractorImpl()
        )

    var signupData: SignupData? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.signup_activity)
        if (savedInstanceState != null) {
            currentFragment =
                supportFragmentManager.getFragment(savedInstanceState, "currentFragment")!!
            currentStep = savedInstanceState.getInt("currentStep")
            signupData =
                gson.fromJson(savedInstanceState.getString("data"), SignupData::class.java)
        } else {
            currentFragment = SignupFragment()
            currentStep = 0
            signupData = SignupData()
        }
        // Runs after both branches, so on recreation any facebook extras in the launching intent
        // overwrite the restored values.
        val extras = intent.extras
        if (extras != null) {
            signupData?.facebookId = extras.getString("facebookId")
            signupData?.facebookEmail = extras.getString("facebookEmail")
            signupData?.facebookName = extras.getString("facebookName")
        }
        // replace leaves only the current fragment in the container. onSaveInstanceState relies on
        // this fragment being added, since putFragment needs a fragment that is attached to the
        // manager.
        supportFragmentManager.beginTransaction().replace(R.id.container, currentFragment).commit()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val fragmentManager = supportFragmentManager
        fragmentManager.putFragment(outState, "currentFragment", currentFragment)
        outState.putInt("currentStep", currentStep)
        // Stored as JSON so that onCreate can rebuild it with gson.fromJson; the !! throws if
        // signupData is null.
        val dataJson = signupData!!.gson.toJson(signupData)
        outState.putString("data", dataJson)
    }

    /**
     * From step 2 this calls showStep(1), which builds a new SignupProfileFragment instead of
     * reusing the earlier instance.
     */
    override fun onBackPressed() {
        when (currentStep) {
            0 -> {
                finish()
            }
            else -> showStep(currentStep - 1)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results reach the activity first, so they are passed on to the fragment now shown.
        currentFragment.onActivityResult(requestCode, resultCode, data)
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        currentFragment.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * A step outside 0 to 2 still updates currentStep but keeps the current fragment, which is
     * committed again. For example, after showStep(5), pressing back calls showStep(4).
     */
    fun showStep(step: Int) {
        currentStep = step
        when (step) {
            0 -> currentFragment = SignupFragment()
            1 -> currentFragment = SignupProfileFragment()
            2 -> currentFragment = FinishFragment()
            else -> {
            }
        }
        supportFragmentManager.beginTransaction().replace(R.id.container, currentFragment).commit()
    }
}
