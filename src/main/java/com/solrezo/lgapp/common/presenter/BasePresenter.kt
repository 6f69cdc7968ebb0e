package com.solrezo.lgapp.common.presenter

import com.solrezo.lgapp.app.view.App

/**
 * Holds the interactor it is built with and the view attached to it; results reach the view only
 * while it is attached.
 */
open class BasePresenter<V, I>(interactor: I) : Presenter<V, I> {
    protected var model: I? = interactor
    protected var view: V? = null
    protected val app: App
        get() = App.get()

    override fun attach(view: V) {
        this.view = view
    }

    override fun detach() {
        // Later results must check view for null, since it is cleared here.
        view = null
    }
}
