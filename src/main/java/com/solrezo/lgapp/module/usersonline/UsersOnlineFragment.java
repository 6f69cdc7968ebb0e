package com.solrezo.lgapp.module.usersonline;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;

import com.google.android.material.tabs.TabLayout;
import com.solrezo.lgapp.R;
import com.solrezo.lgapp.constants.BooleanFlags;
import com.solrezo.lgapp.common.base.BaseFragment;
import com.solrezo.lgapp.module.usersonline.adapter.UsersOnlinePagerAdapter;
import com.solrezo.lgapp.module.usersonline.model.UsersOnlineTabsView;
import com.solrezo.lgapp.module.usersonline.search.SearchPeopleFragment;

import java.util.ArrayList;

public final class UsersOnlineFragment extends BaseFragment implements
        BooleanFlags {

    /**
     * Captured once in the create step and handed to the pager adapter built in the view step.
     */
    private FragmentManager fragmentManager;
    ArrayList<BaseFragment> fragments;
    UsersOnlinePagerAdapter adapter;
    UsersOnlineTabsView tabsView;

    /**
     * Runs before the view is built, so the fragment list exists when the adapter is created.
     */
    @Override
    public final void onCreate(Bundle state) {
        super.onCreate(state);

        setRetainInstance(true);

        fragmentManager = getActivity().getSupportFragmentManager();

        // Only one page is added, so the pager and tab layout hold a single entry at position 0.
        fragments = new ArrayList<>();
        fragments.add(new SearchPeopleFragment());
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                        Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.users_online_fragment, container, false);

        // The pager adapter, which provides the pages to the view pager widget.
        adapter = new UsersOnlinePagerAdapter(fragmentManager, fragments);

        // Gets the tabs from the XML.
        tabsView = view.findViewById(R.id.usersOnlineTabsView);

        // The adapter is set once here and again in the delayed task below.
        tabsView.getViewPager().setAdapter(adapter);
        // Set the current position listener on pager change.
        tabsView.getViewPager().addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabsView.getTabLayout()));


        // Re-attach the adapter shortly after the view is created and select the first tab.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                tabsView.getViewPager().setAdapter(adapter);
                tabsView.getViewPager().getAdapter().notifyDataSetChanged();
                tabsView.getViewPager().setCurrentItem(0);
                // Assumes the tab layout has at least one tab; with none, getTabAt(0) gives no tab to
                // select.
                tabsView.getTabLayout().getTabAt(0).select();
            }
        }, 75);



        return view;
    }

    @Override
    public final void initViews()
    {
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }








    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public final void onDetach() {
        super.onDetach();
    }

}
