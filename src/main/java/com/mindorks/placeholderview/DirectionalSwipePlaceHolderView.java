package com.mindorks.placeholderview;

public final class DirectionalSwipePlaceHolderView extends SwipePlaceHolderView {

    protected DirectionalSwipePlaceHolderView() {
        super(null, null);
    }

    // Sets the horizontal threshold on the current swipe option.
    protected final void setSwipeHorizontalThreshold(int swipeHorizontalThreshold) {
        // Throws ClassCastException unless the current swipe option is a DirectionalSwipeOption.
        DirectionalSwipeOption swipeOption = (DirectionalSwipeOption) getSwipeOption();
        swipeOption.swipeHorizontalThreshold = swipeHorizontalThreshold;
    }

    // Sets the vertical threshold on the current swipe option.
    protected final void setSwipeVerticalThreshold(int swipeVerticalThreshold) {
        // Uses the same cast as setSwipeHorizontalThreshold, so the same ClassCastException
        // applies.
        DirectionalSwipeOption swipeOption = (DirectionalSwipeOption) getSwipeOption();
        swipeOption.swipeVerticalThreshold = swipeVerticalThreshold;
    }


    @Override
    protected final <T, F extends SwipePlaceHolderView.a_2, P extends SwipePlaceHolderView.b, Q extends SwipeDecor, V extends i<T, F, P, Q>> V
    a(T resolver) {
        // The suffix string goes along unchanged with the resolver. The result is cast to V
        // without a check.
        return (V) c.a(resolver,"$DirectionalViewBinder");
    }

    @Override
    public final h<DirectionalSwipePlaceHolderView> getBuilder() {
        // Narrows the return type. Only the raw type h is checked at runtime.
        return (h<DirectionalSwipePlaceHolderView>) super.getBuilder();
    }


    /**
     * The option type both threshold setters cast to. A different option in place makes those
     * setters throw.
     */
    public final static class DirectionalSwipeOption extends SwipePlaceHolderView.b {
        /**
         * Each field calls k.a() separately when the option is constructed.
         */
        int swipeHorizontalThreshold =k.a();
        int swipeVerticalThreshold =k.a();
    }
}
