/*
 * Custom layout that inflates a TabLayout and a ViewPager and adds three fixed tabs: Multimedia,
 * Perfil Personal and Zona Gamer at positions 0 to 2. Choosing a tab moves the pager to that tab's
 * position without animation. Only the tab-to-page direction is wired here, and the pager's
 * adapter must list its pages in the same order as the tabs.
 */
package com.solrezo.lgapp.module.profile.model;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.solrezo.lgapp.R;

public class ProfileTabsView extends LinearLayout{

    // Field
    // Views




    LinearLayout root;
    TabLayout tabLayout;
    ViewPager viewPager;

    // Method
    private int getLayout(){ return R.layout.profile_tabs_view; }

    public ViewPager getViewPager(){
        return viewPager;
    }
    public void setViewPager (ViewPager vp){
        this.viewPager = vp;
    }

    public TabLayout getTabLayout(){
        return tabLayout;
    }
    public void setTabLayout (TabLayout tl){
        this.tabLayout = tl;
    }


    public ProfileTabsView(Context context, AttributeSet attrs){
        super(context, attrs);
        root = (LinearLayout) inflate(getContext(), getLayout(), this);

        tabLayout = root.findViewById(R.id.tab_layout);
        // Found before the tabs are added so the field is set by the time any listener could run.
        viewPager = root.findViewById(R.id.view_pager);
        tabLayout.addTab(tabLayout.newTab().setText("Multimedia"));
        tabLayout.addTab(tabLayout.newTab().setText("Perfil Personal"));
        tabLayout.addTab(tabLayout.newTab().setText("Zona Gamer"));


        // Added after the three tabs, so the first tab's automatic selection triggers no refresh.
        // The callbacks reach viewPager through this view's field at call time, so setViewPager
        // changes which pager they drive. A reselect refreshes and jumps exactly like a new
        // selection.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public final void onTabSelected(TabLayout.Tab tab) {
                if (viewPager.getAdapter() != null){
                    viewPager.getAdapter().notifyDataSetChanged();
                }
                viewPager.setCurrentItem(tab.getPosition(), false); }

            @Override
            public final void onTabUnselected(TabLayout.Tab tab) { }

            @Override
            public final void onTabReselected(TabLayout.Tab tab) {
                if (viewPager.getAdapter() != null){
                    viewPager.getAdapter().notifyDataSetChanged();
                }
                viewPager.setCurrentItem(tab.getPosition(), false); }
        });
    }
    @Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);

    }
}
