package com.solrezo.lgapp.module.tablon.adapter;

import android.os.Parcelable;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.i;
import androidx.fragment.app.o;

import com.solrezo.lgapp.module.tablon.fragment.TablonListFragment;

import java.util.ArrayList;

/**
 * Pages over a fixed list of TablonListFragment instances held by the caller; each position maps
 * straight to the list index.
 */
public final class TablonPagerAdapter extends o {

    i fragmentManager;
    ArrayList<TablonListFragment> fragments;

    public TablonPagerAdapter(i fm, ArrayList<TablonListFragment> fragments) {
        super(fm);
        this.fragments = fragments;
        this.fragmentManager = fm;
    }

    @Override
    public final Fragment a(int position) {
        // Position must be within the list; an out-of-range index throws from ArrayList.get.
        return fragments.get(position);
    }

    @Override
    public final int b() {
        // The page count follows the list size, so the list must not change without the pager
        // being told.
        return fragments.size();
    }

    // Swallows a NullPointerException that may be thrown while finishing an update
    @Override
    public final void b(ViewGroup container) {
        try {
            super.b(container);
        } catch (NullPointerException nullPointerException) {
            // Only NullPointerException is swallowed and logged; any other exception still
            // propagates.
            System.out.println("Catch the NullPointerException in FragmentPagerAdapter.finishUpdate");
        }
    }

    // No pager state is saved
    @Override
    public final Parcelable a() {
        return null;
    }
}
