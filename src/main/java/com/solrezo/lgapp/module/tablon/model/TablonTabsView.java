/*
 * Compound view that inflates a tab strip with a pager. Selecting or reselecting a tab highlights
 * its title, moves the pager and starts a first-page load for that tab's category in the owning
 * TablonFragment. Tab positions index both tablonFragment.tablonCategoryList and
 * tablonFragment.tabs, so tabs, categories and tab fragments must be in the same order.
 * setTablonFragment has to be called before any tab is selected; until then the listener hits the
 * null fragment after moving the pager, and the catch only prints the stack trace.
 */
package com.solrezo.lgapp.module.tablon.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.solrezo.lgapp.R;
import com.solrezo.lgapp.module.tablon.TablonFragment;

public class TablonTabsView extends LinearLayout {
    private TablonFragment tablonFragment;

    /**
     * Field initializers run after the LinearLayout constructor and before the constructor body,
     * in declaration order; inflate with this as root attaches the layout and returns this view
     * itself.
     */
    LinearLayout tabsLayout = (LinearLayout) inflate(getContext(), R.layout.tablon_tabs_view, this);
    private ViewPager viewPager;

    public ViewPager getViewPager() {
        return viewPager;
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    public TabLayout getTabLayout() {
        return tabLayout;
    }

    public void setTabLayout(TabLayout tabLayout) {
        this.tabLayout = tabLayout;
    }

    /**
     * Must stay declared after tabsLayout, whose initializer has already inflated the layout this
     * lookup searches.
     */
    private TabLayout tabLayout = tabsLayout.findViewById(R.id.tabLayout);
    private TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            try {
                // Titles live in each tab's custom view; a tab without one throws here and the
                // catch skips the rest.
                TextView tv = (TextView) tab.getCustomView().findViewById(R.id.title);
                tv.setTypeface(null, Typeface.BOLD);
                tv.setTextColor(ContextCompat.getColor(getContext(), R.color.secondaryColor));
                if(viewPager.getAdapter() != null) {
                    viewPager.getAdapter().notifyDataSetChanged();
                }
                // false jumps to the page without a smooth scroll.
                viewPager.setCurrentItem(tab.getPosition(), false);
                int categoryId = tablonFragment.tablonCategoryList.get(tab.getPosition()).getCategoryId();
                tablonFragment.currentTab = tablonFragment.tabs.get(tab.getPosition());
                // Offset 0 asks for the first page; that fragment replaces its list unless one of
                // its page loads is pending.
                tablonFragment.currentTab.loadTablons(categoryId, 0);
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            try {
                TextView tv = (TextView) tab.getCustomView().findViewById(R.id.title);
                // Unselected titles go back to normal weight in white, undoing the selected style.
                tv.setTypeface(null, Typeface.NORMAL);
                tv.setTextColor(Color.WHITE);
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            // Repeats the select steps, so tapping the current tab reloads its first page.
            try {
                TextView tv = (TextView) tab.getCustomView().findViewById(R.id.title);
                tv.setTypeface(null, Typeface.BOLD);
                tv.setTextColor(ContextCompat.getColor(getContext(), R.color.secondaryColor));
                if(viewPager.getAdapter() != null) {
                    viewPager.getAdapter().notifyDataSetChanged();
                }
                viewPager.setCurrentItem(tab.getPosition(), false);
                int categoryId = tablonFragment.tablonCategoryList.get(tab.getPosition()).getCategoryId();
                tablonFragment.currentTab = tablonFragment.tabs.get(tab.getPosition());
                tablonFragment.currentTab.loadTablons(categoryId, 0);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    };


    public TablonTabsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The listener is registered on the tab strip found during field initialization.
        tabLayout.setOnTabSelectedListener(tabSelectedListener);
        viewPager = tabsLayout.findViewById(R.id.pager);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public TabLayout.OnTabSelectedListener getOnTabSelectedListener() {
        return tabSelectedListener;
    }

    public TablonFragment getTablonFragment() {
        return tablonFragment;
    }

    public void setTablonFragment(TablonFragment tablonFragment) {
        this.tablonFragment = tablonFragment;
    }
}
