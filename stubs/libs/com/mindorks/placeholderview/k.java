/*
 * Part of the replacement for mindorks' placeholderview (see SwipePlaceHolderView): the default
 * swipe threshold, how far (px) a card must be dragged to be swiped.
 */
package com.mindorks.placeholderview;

import android.content.res.Resources;

final class k {
    private k() {
    }

    static int a() {
        return (int) (100 * Resources.getSystem().getDisplayMetrics().density);
    }
}
