/*
 * Declares no members beyond BaseView; it only gives a distinct view type.
 */
package com.solrezo.lgapp.module.signup.finish.view;

import com.solrezo.lgapp.common.base.BaseView;

public interface SignupConfirmStep extends BaseView {

}
