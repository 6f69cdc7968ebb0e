package com.mindorks.placeholderview;

public final class f extends SwipePlaceHolderView {

    protected f() {
        super(null, null);
    }

    // Sets the horizontal threshold on the current swipe option.
    protected final void setSwipeHorizontalThreshold(int swipeHorizontalThreshold) {
        // Throws ClassCastException unless the current swipe option is an f.a_2.
        f.a_2 swipeOption = (f.a_2) getSwipeOption();
        swipeOption.a = swipeHorizontalThreshold;
    }

    // Sets the vertical threshold on the current swipe option.
    protected final void setSwipeVerticalThreshold(int swipeVerticalThreshold) {
        f.a_2 swipeOption = (f.a_2) getSwipeOption();
        swipeOption.b = swipeVerticalThreshold;
    }


    @Override
    protected final <T, F extends SwipePlaceHolderView.a_2, P extends SwipePlaceHolderView.b, Q extends SwipeDecor, V extends i<T, F, P, Q>> V
    a(T resolver) {
        // The suffix string goes along unchanged with the resolver. The result is cast to V
        // without a check.
        return (V) c.a(resolver,"$DirectionalViewBinder");
    }

    @Override
    public final h<f> getBuilder() {
        // Narrows the return type. Only the raw type h is checked at runtime.
        return (h<f>) super.getBuilder();
    }


    public final static class a_2 extends SwipePlaceHolderView.b {
        /**
         * Each field calls k.a() separately when the option is constructed.
         */
        int a =k.a();
        int b =k.a();
    }
}
