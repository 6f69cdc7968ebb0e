/*
 * Pager adapter over a list of TinderTabs. Page titles come from each tab's string resource,
 * resolved with the stored context. Pages are the fragments the tabs already hold, so getItem
 * creates nothing. The list's size and order set the page count and positions.
 */
package com.solrezo.lgapp.module.tinder;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

final class TinderPagerAdapter extends FragmentPagerAdapter {
    private Context context;
    private List<TinderTabs> tabs;
    private TinderTabs currentTab;

    public TinderPagerAdapter(FragmentManager fragmentManager, Context context, List<TinderTabs> tabs) {
        super(fragmentManager);
        this.tabs = tabs;
        this.context = context;
    }

    @Override
    public final Fragment getItem(int position) {
        // currentTab records the last tab whose fragment was handed out here, which need not be
        // the page on screen.
        currentTab = tabs.get(position);
        return currentTab.mFragment;
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        return context.getString(tabs.get(position).resText);
    }

    @Override
    public final int getCount() {
        return tabs.size();
    }
}
