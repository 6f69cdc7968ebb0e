/*
 * Part of the replacement for mindorks' placeholderview (see SwipePlaceHolderView): binds one card
 * object T to its view by the card's annotations, read at run time: the @Layout is inflated into a
 * frame F, each @View field gets the view of that id, the @Resolve methods run once it is bound,
 * the @SwipeIn or @SwipeOut methods when it is swiped; an @a_2 animation, if any, runs through
 * CardAnimator.
 */
package com.mindorks.placeholderview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.mindorks.placeholderview.annotations.Layout;
import com.mindorks.placeholderview.annotations.Resolve;
import com.mindorks.placeholderview.annotations.swipe.SwipeIn;
import com.mindorks.placeholderview.annotations.swipe.SwipeOut;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class i<T, F extends SwipePlaceHolderView.a_2, P extends SwipePlaceHolderView.b, Q extends SwipeDecor> {
    private final T resolver;
    F frame;
    private View swipeInMessage;
    private View swipeOutMessage;

    i(T resolver) {
        this.resolver = resolver;
    }

    @SuppressWarnings("unchecked")
    void bind(SwipePlaceHolderView stack, Q decor) {
        Context context = stack.getContext();
        frame = (F) new SwipePlaceHolderView.a_2(context);
        View card = LayoutInflater.from(context).inflate(resolver.getClass().getAnnotation(Layout.class).value(), frame, false);
        frame.addView(card);
        swipeInMessage = message(decor.swipeInMsgLayoutId);
        swipeOutMessage = message(decor.swipeOutMsgLayoutId);
        try {
            for (Field field : resolver.getClass().getDeclaredFields()) {
                com.mindorks.placeholderview.annotations.View id = field.getAnnotation(com.mindorks.placeholderview.annotations.View.class);
                if (id != null) {
                    field.setAccessible(true);
                    field.set(resolver, card.findViewById(id.value()));
                }
            }
        } catch (IllegalAccessException ex) {
            throw new IllegalStateException(ex);
        }
        call(Resolve.class);
        CardAnimator.animate(k.a(), k.a(), resolver, frame);
    }

    /**
     * A swipe message layout (SwipeDecor.swipeInMsgLayoutId, swipeOutMsgLayoutId) over the card,
     * hidden until a drag leans its way.
     */
    private View message(int layoutId) {
        if (layoutId <= 0) {
            return null;
        }
        View message = LayoutInflater.from(frame.getContext()).inflate(layoutId, frame, false);
        message.setAlpha(0);
        frame.addView(message);
        return message;
    }

    /** Moves the card dx sideways; the message of that side shows as the drag nears the threshold. */
    void drag(float dx, int threshold) {
        frame.setTranslationX(dx);
        frame.setRotation(dx / threshold * 5);
        if (swipeInMessage != null) {
            swipeInMessage.setAlpha(Math.max(0, Math.min(1, dx / threshold)));
        }
        if (swipeOutMessage != null) {
            swipeOutMessage.setAlpha(Math.max(0, Math.min(1, -dx / threshold)));
        }
    }

    void swiped(boolean in) {
        call(in ? SwipeIn.class : SwipeOut.class);
    }

    private void call(Class<? extends Annotation> kind) {
        for (Method method : resolver.getClass().getDeclaredMethods()) {
            if (method.isAnnotationPresent(kind)) {
                try {
                    method.setAccessible(true);
                    method.invoke(resolver);
                } catch (IllegalAccessException ex) {
                    throw new IllegalStateException(ex);
                } catch (InvocationTargetException ex) {
                    throw ex.getCause() instanceof RuntimeException ? (RuntimeException) ex.getCause() : new IllegalStateException(ex.getCause());
                }
            }
        }
    }
}
