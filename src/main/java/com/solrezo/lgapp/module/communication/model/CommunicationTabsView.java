/*
 * Custom layout holding a two-tab TabLayout and a ViewPager that switches page when a tab is
 * picked. The constructor inflates the layout and builds a plain "Chats" tab at position 0. It
 * adds a custom "Mesajes" tab at position 1 whose counter shows the first account's message count,
 * then registers the view as the tab listener. Tab positions index pager pages directly, so the
 * pager's adapter must order its pages the same way.
 */
package com.solrezo.lgapp.module.communication.model;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.solrezo.lgapp.R;
import com.solrezo.lgapp.app.view.App;

public class CommunicationTabsView extends LinearLayout implements TabLayout.OnTabSelectedListener{



    // Field
    LinearLayout root;
    private TabLayout tabLayout;
    private TabLayout.Tab tabMessages;
    private ViewPager viewPager;

    public TabLayout.Tab getTabMessages(){
        return tabMessages;
    }

    /**
     * Only swaps the stored reference; the tab already added to the layout stays where it is.
     */
    public void setTabMessages(TabLayout.Tab tabMessages) {
        this.tabMessages = tabMessages;
    }

    // Method
    public ViewPager getViewPager(){
        return viewPager;
    }
    /**
     * The tab callbacks read this field on each selection, so a pager set here becomes the one the
     * tabs drive.
     */
    public void setViewPager (ViewPager vp){
        this.viewPager = vp;
    }
    public TabLayout getTabLayout(){
        return tabLayout;
    }
    public void setTabLayout (TabLayout tl){
        this.tabLayout = tl;
    }

    public CommunicationTabsView(Context context, AttributeSet attrs){
        super(context, attrs);
        root = (LinearLayout) inflate(getContext(), R.layout.communication_tabs_view, this);

        tabLayout = root.findViewById(R.id.tabLayout);

        final View v = LayoutInflater.from(getContext()).inflate(R.layout.communication_tab_customview, null);
        tabMessages = tabLayout.newTab();
        tabMessages.setCustomView(v);
        LinearLayout layout = (LinearLayout) tabMessages.getCustomView();
        TextView title = layout.findViewById(R.id.tvTitle);
        TextView counter = layout.findViewById(R.id.tvCounter);
        title.setText("Mesajes");
        // Read once at construction: the app holder's authorize response must already hold at
        // least one account. This class never refreshes the counter text afterwards.
        counter.setText(String.valueOf(App.AppHolder.get().authorizeResponse.account.get(0).messagesCount));

        tabLayout.addTab(tabLayout.newTab().setText("Chats"));
        tabLayout.addTab(tabMessages);
        // Registered only after both tabs are added, so the automatic selection of the first added
        // tab reaches no listener while viewPager is still unset.
        tabLayout.setOnTabSelectedListener(this);
        viewPager = root.findViewById(R.id.pager);
    }
    @Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);
    }

    /**
     * Refreshes the adapter, if one is set, before jumping without animation to the page at the
     * tab's index.
     */
    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        if (viewPager.getAdapter() != null){
            viewPager.getAdapter().notifyDataSetChanged();
        }
        viewPager.setCurrentItem(tab.getPosition(), false); }

    @Override
    public final void onTabUnselected(TabLayout.Tab tab) { }

    /**
     * Behaves like a new selection, so tapping the current tab also refreshes the pages.
     */
    @Override
    public final void onTabReselected(TabLayout.Tab tab) {
        if (viewPager.getAdapter() != null){
            viewPager.getAdapter().notifyDataSetChanged();
        }
        viewPager.setCurrentItem(tab.getPosition(), false); }

}
