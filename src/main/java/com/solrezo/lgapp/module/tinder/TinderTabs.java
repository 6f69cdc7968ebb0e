/*
 * Fixed set of the two pager tabs, each pairing a title string resource with the shared fragment
 * returned by that fragment class's getInstance. Declaration order sets the positions: TINDER at 0
 * and MATCHES at 1.
 */
package com.solrezo.lgapp.module.tinder;

import com.solrezo.lgapp.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

enum TinderTabs {

    TINDER(R.string.fragment_tinder_swipe_title, TinderSwipeFragment.getInstance()),
    MATCHES(R.string.fragment_tinder_match_title, TinderMatchFragment.getInstance());

    int resText;
    TinderFragment mFragment;

    private TinderTabs(int resText, TinderFragment fragment) {
        this.resText = resText;
        mFragment = fragment;
    }

    public static List<TinderTabs> allTabs() {
        // Arrays.asList returns a fixed-size list over the array copy that values() makes, so
        // callers cannot add or remove tabs.
        return Arrays.asList(TinderTabs.values());
    }

    public static List<TinderFragment> fragments() {

        // Builds a new modifiable list of the shared fragments in declaration order.
        List<TinderFragment> fragments = new ArrayList<>();

        for(TinderTabs tabs: Arrays.asList(TinderTabs.values())) {
            fragments.add(tabs.mFragment);
        }

        return fragments;
    }
}
