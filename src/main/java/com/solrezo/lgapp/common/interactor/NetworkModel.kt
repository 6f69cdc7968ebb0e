package com.solrezo.lgapp.common.interactor

import com.solrezo.lgapp.network.NetworkApi
import com.solrezo.lgapp.network.NetworkApiImpl

/**
 * An interactor that reaches the server through [api].
 */
open class NetworkModel : Model {
    /**
     * Each interactor makes its own NetworkImpl instance; none is shared.
     */
    protected val api: NetworkApi = NetworkApiImpl()
}
