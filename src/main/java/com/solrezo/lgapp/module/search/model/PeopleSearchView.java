/*
 * A LinearLayout that inflates the search_people_search_dialog layout into itself on construction
 * and keeps the context and the inflated root; its onDraw only defers to the parent.
 */
package com.solrezo.lgapp.module.search.model;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.widget.LinearLayout;

import com.solrezo.lgapp.R;

public final class PeopleSearchView extends LinearLayout {

    Context context;
    private View contentView;

    public PeopleSearchView(Context context) {
        super(context);

        this.context = context;
        contentView = inflate(getContext(), R.layout.search_people_search_dialog, this);
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

}
