/*
 * Supplies a view pager with pages taken one by one, in order, from a list of fragments passed to
 * the constructor. It keeps a reference to that list rather than a copy, and the page count is the
 * list size. saveState returns null, so the adapter hands back no saved state for the pager to
 * restore.
 */
package com.solrezo.lgapp.module.search.adapter;

import android.os.Parcelable;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.solrezo.lgapp.common.base.BaseFragment;

import java.util.ArrayList;

public final class SearchPagerAdapter extends FragmentStatePagerAdapter {

    FragmentManager fragmentManager;
    ArrayList<BaseFragment> fragments;

    // Finishing an update can throw a NullPointerException inside the base adapter; it is logged and ignored
    @Override
    public final void finishUpdate(ViewGroup container) {
        try {
            super.finishUpdate(container);
        } catch (NullPointerException nullPointerException) {
            System.out.println("Catch the NullPointerException in FragmentPagerAdapter.finishUpdate");
        }
    }

    public SearchPagerAdapter(FragmentManager fm, ArrayList<BaseFragment> fragments) {
        super(fm);
        this.fragments = fragments;
        this.fragmentManager = fm;
    }

    @Override
    public final Fragment getItem(int position) {
        // The position goes straight to the list, so it must lie between 0 and getCount() minus
        // one.
        return this.fragments.get(position);
    }

    @Override
    public final int getCount() {
        return this.fragments.size();
    }

    @Override
    public final Parcelable saveState() {
        return null;
    }
}
