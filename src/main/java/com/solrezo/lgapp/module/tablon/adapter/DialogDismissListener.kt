/*
 * Closes the dialog whose button was clicked, whatever the button index.
 */
package com.solrezo.lgapp.module.tablon.adapter

import android.content.DialogInterface

internal object DialogDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        dialogInterface.dismiss()
    }
}
