/*
 * Part of the replacement for mindorks' placeholderview (see SwipePlaceHolderView): finds the
 * binder of a card for a kind of stack (kind: the binder suffix a stack asks for). No annotation
 * processor runs here, so one binder that reads the card's annotations at run time (i) serves all.
 */
package com.mindorks.placeholderview;

final class c {
    private c() {
    }

    @SuppressWarnings("rawtypes")
    static i a(Object resolver, String kind) {
        return new i<>(resolver);
    }
}
