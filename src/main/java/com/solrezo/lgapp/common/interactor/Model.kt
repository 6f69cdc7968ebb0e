package com.solrezo.lgapp.common.interactor

/**
 * Marker for the data side (interactor) of a module.
 */
interface Model
