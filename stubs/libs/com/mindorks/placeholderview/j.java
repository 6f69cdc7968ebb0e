/*
 * Part of the replacement for mindorks' placeholderview (see SwipePlaceHolderView): the stack's
 * builder: how many cards show at once, and how they look (SwipeDecor).
 */
package com.mindorks.placeholderview;

public class j {
    private final SwipePlaceHolderView view;

    j(SwipePlaceHolderView view) {
        this.view = view;
    }

    public j a(int displayViewCount) {
        view.displayViewCount = displayViewCount;
        view.layoutCards();
        return this;
    }

    public j a(SwipeDecor swipeDecor) {
        view.swipeDecor = swipeDecor;
        view.layoutCards();
        return this;
    }
}
