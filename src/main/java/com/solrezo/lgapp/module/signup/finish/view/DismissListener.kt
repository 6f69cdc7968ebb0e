/*
 * Stateless shared click listener that dismisses whichever sweet alert dialog was clicked, with
 * animation.
 */
package com.solrezo.lgapp.module.signup.finish.view

import cn.pedant.SweetAlert.SweetAlertDialog

object DismissListener : SweetAlertDialog.OnSweetClickListener {

	override fun onClick(sweetAlertDialog: SweetAlertDialog) {
		sweetAlertDialog.dismissWithAnimation()
	}
}
