/*
 * Routes clicks on one view to TinderCard.onClick through a debouncing listener, and unbind
 * detaches it; a second unbind throws IllegalStateException.
 */
package com.solrezo.lgapp.module.tinder;

import android.view.View;

import butterknife.Unbinder;

public final class TinderCard_ViewBinding implements Unbinder {
  private TinderCard target;

  private View view;

  public TinderCard_ViewBinding(TinderCard target, View view) {
    this.target = target;
    this.view = view;
    // The listener captures the constructor's target parameter rather than the field, so nulling
    // the field alone would not stop clicks; unbind therefore also removes the listener.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view.setOnClickListener(null);
    view = null;
  }
}
