package com.solrezo.lgapp.common.base

import android.app.ProgressDialog
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.solrezo.lgapp.R

/**
 * Base of the app's fragments: [initViews] runs once the view exists, and a progress dialog is at
 * hand.
 */
abstract class BaseFragment : Fragment() {
    var baseActivity: BaseActivity? = null

    /**
     * The title a pager shows for this fragment.
     */
    @JvmField
    var subtitle: CharSequence? = null
    private var progressDialog: ProgressDialog? = null

    /**
     * Check this before touching views from a result that may arrive after the view is gone.
     */
    val isViewAvailable: Boolean
        get() = isAdded && view != null

    abstract fun initViews()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Set before initViews so that initViews can use it; null when the host is not a
        // BaseActivity.
        baseActivity = activity as? BaseActivity
        initViews()
    }

    fun showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = ProgressDialog(requireContext())
            progressDialog!!.setMessage(getString(R.string.msg_loading))
            progressDialog!!.setCancelable(false)
        }
        progressDialog!!.show()
    }

    fun hideProgressDialog() {
        progressDialog?.dismiss()
    }

    override fun onDestroyView() {
        // The dialog must not outlive the view it was shown for.
        hideProgressDialog()
        super.onDestroyView()
    }
}
