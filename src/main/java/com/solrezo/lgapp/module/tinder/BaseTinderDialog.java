/*
 * Dialog-fragment base that gives subclasses a loaded flag and a root view; onResume is final and
 * only calls the superclass.
 */
package com.solrezo.lgapp.module.tinder;

import android.view.View;

import androidx.appcompat.app.AppCompatDialogFragment;

public class BaseTinderDialog extends AppCompatDialogFragment {
    protected boolean loaded = false;
    protected View rootView;

    @Override
    public final void onResume() {
        super.onResume();
    }
}
