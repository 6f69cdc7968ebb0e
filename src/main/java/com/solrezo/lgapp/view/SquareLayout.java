/*
 * RelativeLayout whose height follows its width.
 */
package com.solrezo.lgapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareLayout extends RelativeLayout {

    public SquareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is also passed as the height spec, so with an exact width the height is
        // measured to the same size.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
