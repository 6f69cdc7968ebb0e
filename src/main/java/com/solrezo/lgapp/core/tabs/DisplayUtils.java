package com.solrezo.lgapp.core.tabs;

import android.content.Context;

/**
 * The Class DisplayUtils.
 */
public final class DisplayUtils
{

    /**
     * Dp to px.
     *
     * @param dp
     *            the dp
     * @param context
     *            the context
     *
     * @return the float
     */
    public static float dpToPx(float dp, Context context)
    {
        float density = context.getResources().getDisplayMetrics().densityDpi;
        // 160 dpi is the baseline density. At 480 dpi, 10 dp gives 30 px.
        return dp * (density / 160f);
    }
}
