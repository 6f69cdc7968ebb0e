package com.solrezo.lgapp.module.tablon

import android.os.Bundle
import com.solrezo.lgapp.common.base.BaseActivity

/**
 * One post with its comments. Extras: "idTablon" (Int) and "allowComments" (the author's setting,
 * 0 nobody, 1 all, 2 verified only); TablonDetailFragment reads them from this intent.
 */
class TablonDetailActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "Detalle del Tablón"
        // Only on first creation. After recreation the restored fragment is already there, and
        // adding another would stack two.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(android.R.id.content, TablonDetailFragment()).commit()
        }
    }
}
