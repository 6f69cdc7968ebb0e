/*
 * Serves a ViewPager from a fragment list the caller keeps. Page i is list element i, and the
 * count is the list size, read live from that same list. Adding or removing entries there
 * therefore needs notifyDataSetChanged on the pager.
 */
package com.solrezo.lgapp.module.communication.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.solrezo.lgapp.common.base.BaseFragment;

import java.util.ArrayList;

public final class CommunicationPagerAdapter extends FragmentStatePagerAdapter {

    ArrayList<BaseFragment> fragments;
    FragmentManager fragmentManager;

    public CommunicationPagerAdapter(FragmentManager fm, ArrayList<BaseFragment> fragments) {
        super(fm);
        this.fragments = fragments;
        this.fragmentManager = fm;
    }

    @Override
    public final Fragment getItem(int position) {
        return this.fragments.get(position);
    }

    @Override
    public final int getCount() {
        return this.fragments.size();
    }

}
