/*
 * Base fragment for the pager tabs, holding a hosting activity and a typed item set through
 * setItem; subclasses supply loadData.
 */
package com.solrezo.lgapp.module.tinder;

import androidx.fragment.app.Fragment;

import com.solrezo.lgapp.common.base.BaseActivity;

public abstract class TinderFragment<T> extends Fragment {

    protected BaseActivity listener;
    protected T item;

    protected abstract void loadData();

    public final void setItem(T object) {
        item = object;
    }
}
