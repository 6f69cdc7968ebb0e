/*
 * Declares no members of its own; it only names a BaseView subtype.
 */
package com.solrezo.lgapp.module.signup.fields.view;

import com.solrezo.lgapp.common.base.BaseView;

public interface SignupFieldsStep extends BaseView {

}
