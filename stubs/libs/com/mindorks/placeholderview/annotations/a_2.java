/*
 * Part of the replacement for mindorks' placeholderview (see SwipePlaceHolderView): the animation a
 * card class asks for when it is bound (run by b): a() the kind, b() the duration in ms, c() the
 * interpolator factor.
 */
package com.mindorks.placeholderview.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface a_2 {
    int a();

    int b();

    float c();
}
