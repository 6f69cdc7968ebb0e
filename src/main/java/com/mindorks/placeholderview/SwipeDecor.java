package com.mindorks.placeholderview;

import android.view.Gravity;
import android.widget.RelativeLayout;

/**
 * Public fields swipeInMsgLayoutId and swipeOutMsgLayoutId start at MATCH_PARENT. k, l and m start
 * centred on both axes.
 */
public final class SwipeDecor {
    int a = 0;
    int b = 0;
    public int paddingTop = 0;
    int d = 0;
    int e = 0;
    int f = 0;
    public float relativeScale = 0.05f;
    boolean h = true;
    /**
     * MATCH_PARENT is -1, so these fields hold a size constant until a layout id is assigned.
     */
    public int swipeInMsgLayoutId = RelativeLayout.LayoutParams.MATCH_PARENT;
    public int swipeOutMsgLayoutId = RelativeLayout.LayoutParams.MATCH_PARENT;
    int k = Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL;
    int l = Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL;
    int m = Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL;
    int n = 30;
    int o = 200;
    float p = 0.75f;
    int q = 15;
    float r = 2f;
}
