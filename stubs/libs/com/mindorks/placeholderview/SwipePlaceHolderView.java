/*
 * Replacement for SwipePlaceHolderView of mindorks' placeholderview library (not on Maven),
 * written from this app's callers (TinderSwipeFragment, TinderCard, DirectionalSwipePlaceHolderView,
 * CardAnimator, SwipeDecor, ViewAnimations), under the names they use. A stack of cards: each card
 * is an object whose class carries @Layout, @View, @Resolve, @SwipeIn and @SwipeOut (see i). The
 * first card added is on top; the builder (getBuilder) sets how many show at once and their look
 * (SwipeDecor). The top card follows the finger sideways: let go past the threshold (k) it is
 * swiped in (right) or out (left) and leaves the stack, short of it it goes back.
 */
package com.mindorks.placeholderview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SwipePlaceHolderView extends FrameLayout {
    private final List<i<Object, a_2, b, SwipeDecor>> cards = new ArrayList<>();
    private final b swipeOption = new b();
    private final h<SwipePlaceHolderView> builder = new h<>(this);
    int displayViewCount = 20;
    SwipeDecor swipeDecor = new SwipeDecor();
    private float downX;
    private boolean dragging;

    public SwipePlaceHolderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public h<? extends SwipePlaceHolderView> getBuilder() {
        return builder;
    }

    protected b getSwipeOption() {
        return swipeOption;
    }

    /** The binder that ties a card object to its view in this kind of stack. */
    @SuppressWarnings("unchecked")
    protected <T, F extends a_2, P extends b, Q extends SwipeDecor, V extends i<T, F, P, Q>> V a(T resolver) {
        return (V) c.a(resolver, "$SwipeViewBinder");
    }

    /** Adds a card under those already in the stack. */
    public SwipePlaceHolderView b(Object resolver) {
        i<Object, a_2, b, SwipeDecor> card = a(resolver);
        cards.add(card);
        layoutCards();
        return this;
    }

    /** Swipes the top card in (true) or out (false), as a finger would. */
    public void a(boolean swipeIn) {
        if (!cards.isEmpty()) {
            swipe(cards.get(0), swipeIn);
        }
    }

    private void swipe(i<Object, a_2, b, SwipeDecor> card, boolean swipeIn) {
        cards.remove(card);
        // The card's view leaves at once; the library animates it off the screen first.
        removeView(card.frame);
        card.swiped(swipeIn);
        layoutCards();
    }

    /** Binds and shows the first displayViewCount cards, each one below the top a step lower and smaller. */
    void layoutCards() {
        for (int n = cards.size() - 1; n >= 0; n--) {
            i<Object, a_2, b, SwipeDecor> card = cards.get(n);
            if (n >= displayViewCount) {
                if (card.frame != null) {
                    removeView(card.frame);
                }
                continue;
            }
            if (card.frame == null) {
                card.bind(this, swipeDecor);
            }
            if (card.frame.getParent() == null) {
                addView(card.frame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
            card.frame.bringToFront();
            card.frame.setTranslationY(n * swipeDecor.paddingTop);
            card.frame.setScaleX(1 - n * swipeDecor.relativeScale);
            card.frame.setScaleY(1 - n * swipeDecor.relativeScale);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            dragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            dragging = !cards.isEmpty() && Math.abs(event.getX() - downX) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (cards.isEmpty()) {
            return false;
        }
        i<Object, a_2, b, SwipeDecor> top = cards.get(0);
        float dx = event.getX() - downX;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                top.drag(dx, k.a());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dx) > k.a()) {
                    swipe(top, dx > 0);
                } else {
                    top.drag(0, k.a());
                }
                return true;
            default:
                return false;
        }
    }

    /** The frame that holds one card's view and its swipe messages. */
    public static class a_2 extends FrameLayout {
        a_2(Context context) {
            super(context);
        }
    }

    /** How a stack swipes; DirectionalSwipePlaceHolderView adds its thresholds. */
    public static class b {
    }
}
