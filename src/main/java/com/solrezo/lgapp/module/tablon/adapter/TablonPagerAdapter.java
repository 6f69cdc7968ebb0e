/*
 * Feeds a ViewPager from a list of TablonListFragment pages through FragmentStatePagerAdapter,
 * taking both the page count and each page straight from the list the caller passes in. The caller
 * therefore owns that list and must keep it in step with the pager. finishUpdate and saveState are
 * overridden to change how update errors and state restoration behave.
 */
package com.solrezo.lgapp.module.tablon.adapter;

import android.os.Parcelable;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.solrezo.lgapp.module.tablon.fragment.TablonListFragment;

import java.util.ArrayList;

public final class TablonPagerAdapter extends FragmentStatePagerAdapter {

    FragmentManager fragmentManager;
    /**
     * Held by reference, not copied, so the caller's later changes show up on the next getCount.
     */
    ArrayList<TablonListFragment> fragments;

    public TablonPagerAdapter(FragmentManager fm, ArrayList<TablonListFragment> fragments) {
        super(fm);
        this.fragments = fragments;
        this.fragmentManager = fm;
    }

    @Override
    public final Fragment getItem(int position) {
        // position must lie in 0..size-1, or ArrayList throws IndexOutOfBoundsException.
        return fragments.get(position);
    }

    @Override
    public final int getCount() {
        return fragments.size();
    }

    // Swallows a NullPointerException that may be thrown while finishing an update
    @Override
    public final void finishUpdate(ViewGroup container) {
        try {
            super.finishUpdate(container);
        } catch (NullPointerException nullPointerException) {
            // The update is abandoned with a console line, and the pager carries on without
            // rethrowing.
            System.out.println("Catch the NullPointerException in FragmentPagerAdapter.finishUpdate");
        }
    }

    // No pager state is saved
    @Override
    public final Parcelable saveState() {
        return null;
    }
}
