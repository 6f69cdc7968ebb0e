package com.solrezo.lgapp.module.tinder;

import android.view.View;

import androidx.appcompat.app.j;

/**
 * Marks load state and keeps a root view for subclasses.
 */
public class BaseTinderActivity extends j {
    protected boolean loaded = false;
    protected View rootView;

    @Override
    public final void z() {
        super.z();
    }
}
