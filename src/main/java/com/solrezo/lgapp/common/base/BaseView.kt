package com.solrezo.lgapp.common.base

/**
 * Marker for every view that a presenter drives.
 */
interface BaseView
