/*
 * Extends BaseView and declares no methods of its own.
 */
package com.solrezo.lgapp.module.communication.fragment.dialogs.view;

import com.solrezo.lgapp.common.base.BaseView;

public interface CommunicationDialogListener extends BaseView {

}
