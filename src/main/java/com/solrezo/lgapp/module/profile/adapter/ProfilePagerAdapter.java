/*
 * Pager adapter over a caller-kept fragment list: page i is element i, and its title is that
 * fragment's subtitle field. saveState returns null, so the adapter adds nothing to the pager's
 * saved state. After recreation, no page fragment state comes back through it.
 */
package com.solrezo.lgapp.module.profile.adapter;

import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.solrezo.lgapp.common.base.BaseFragment;

import java.util.ArrayList;

public final class ProfilePagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<BaseFragment> fragments;
    private FragmentManager fragmentManager;

    public ProfilePagerAdapter(FragmentManager fm, ArrayList<BaseFragment> fragments) {
        super(fm);
        this.fragmentManager = fm;
        this.fragments = fragments;

    }

    @Override
    public final Fragment getItem(int position) {
        return this.fragments.get(position);
    }

    @Override
    public final int getCount() {
        return this.fragments.size();
    }

    @Override
    public final Parcelable saveState() { return null; }

    @Override
    public final CharSequence getPageTitle(int position) { return this.fragments.get(position).subtitle; }

}
