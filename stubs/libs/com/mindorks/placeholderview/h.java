/*
 * Part of the replacement for mindorks' placeholderview (see SwipePlaceHolderView): the builder
 * as a kind of stack S hands it out (getBuilder).
 */
package com.mindorks.placeholderview;

public class h<S extends SwipePlaceHolderView> extends j {
    h(S view) {
        super(view);
    }
}
