/*
 * Serves view pager pages from a caller-owned list of fragments, one page per entry in list order,
 * with FragmentStatePagerAdapter handling attach and detach.
 */
package com.solrezo.lgapp.module.usersonline.adapter;

import android.os.Parcelable;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.solrezo.lgapp.common.base.BaseFragment;

import java.util.ArrayList;

public final class UsersOnlinePagerAdapter extends FragmentStatePagerAdapter {

	ArrayList<BaseFragment> fragments;
	FragmentManager fragmentManager;


	public UsersOnlinePagerAdapter(FragmentManager fm, ArrayList<BaseFragment> fragments) {
		super(fm);
		// The caller's list object itself is kept, not a copy, so entries the caller adds show up
		// after notifyDataSetChanged.
		this.fragments = fragments;
		this.fragmentManager = fm;
	}

	/**
	 * Return the fragment
	 */
	@Override
	public final Fragment getItem(int position) {
		// Returns the same stored fragment every time rather than building a new one; an index
		// outside the list throws.
		return fragments.get(position);
	}

	@Override
	public final int getCount() {
		return fragments.size();
	}

	@Override
	public final Parcelable saveState() {
		// Returning null gives the pager no saved page state to restore.
		return null;
	}

	@Override
	public final void finishUpdate(ViewGroup container) {
		// A NullPointerException from committing the page transaction is printed to standard
		// output instead of being thrown.
		try {
			super.finishUpdate(container);
		} catch (NullPointerException nullPointerException) {
			System.out.println("Catch the NullPointerException in FragmentPagerAdapter.finishUpdate");
		}
	}

}
