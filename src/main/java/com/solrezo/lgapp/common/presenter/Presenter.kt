package com.solrezo.lgapp.common.presenter

/**
 * A presenter drives a view of type [V] with the data of an interactor of type [I].
 */
interface Presenter<in V, in I> {
    /**
     * V is declared in, so a presenter for a supertype view accepts any subtype.
     */
    fun attach(view: V)
    fun detach()
}
