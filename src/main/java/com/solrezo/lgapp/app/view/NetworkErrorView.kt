package com.solrezo.lgapp.app.view

import com.solrezo.lgapp.common.base.BaseView

/**
 * App implements this with a long Toast of msg_network_error; the screens that take it hand it
 * on to App.
 */
interface NetworkErrorView : BaseView {
    fun showNetworkError()
}
