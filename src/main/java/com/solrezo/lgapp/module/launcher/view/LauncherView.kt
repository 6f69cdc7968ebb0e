/*
 * Screen actions a presenter can invoke on the login view: loading, content, messages and
 * navigation.
 */
package com.solrezo.lgapp.module.launcher.view

import com.solrezo.lgapp.common.base.BaseView

interface LauncherView : BaseView {
    fun showContent()
    fun showLoading()
    fun showUpdateDialog()
    fun resetForm()
    fun showToast(messageId: Int)
    fun resetLoginInProgress()
    fun navigateToMain()
}
