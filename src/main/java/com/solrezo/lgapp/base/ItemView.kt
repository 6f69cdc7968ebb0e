package com.solrezo.lgapp.base

/**
 * Marker for a view that shows one item of a list on its own (outside a list adapter).
 */
interface ItemView
