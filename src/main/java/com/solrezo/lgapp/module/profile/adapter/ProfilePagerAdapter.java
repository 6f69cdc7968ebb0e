package com.solrezo.lgapp.module.profile.adapter;

import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.i;
import androidx.fragment.app.o;

import com.solrezo.lgapp.common.base.BaseFragment;

import java.util.ArrayList;

/**
 * Profile pager adapter that also supplies page titles from each fragment's subtitle.
 */
public final class ProfilePagerAdapter extends o {

    private ArrayList<BaseFragment> fragments;
    private i fragmentManager;

    public ProfilePagerAdapter(i fm, ArrayList<BaseFragment> fragments) {
        super(fm);
        this.fragmentManager = fm;
        this.fragments = fragments;

    }

    @Override
    public final Fragment a(int position) {
        return this.fragments.get(position);
    }

    @Override
    public final int b() {
        return this.fragments.size();
    }

    @Override
    public final Parcelable a() { return null; }

    @Override
    public final CharSequence b(int position) { return this.fragments.get(position).subtitle; }

}
