package com.solrezo.lgapp.module.main.view;

import com.solrezo.lgapp.common.base.BaseView;

/**
 * Interfaz de callback de la vista principal
 */
public interface MainViewCallback extends BaseView {}
