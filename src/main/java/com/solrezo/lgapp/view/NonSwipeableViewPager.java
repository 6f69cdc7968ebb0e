package com.solrezo.lgapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that a finger does not turn: its pages change only through the tabs or
 * setCurrentItem, so a sideways drag inside a page (the swipe cards) stays with the page.
 */
public class NonSwipeableViewPager extends ViewPager {

    public NonSwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Never intercepting leaves every touch to the page.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Never consuming one means the pager itself never starts a drag.
        return false;
    }
}
