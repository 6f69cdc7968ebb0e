/*
 * Image view that sizes itself to the drawable's aspect ratio within the space its parent offers.
 */
package com.solrezo.lgapp.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class ResizableImageView extends ImageView {

    public ResizableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

            Drawable d = getDrawable();

            // Without a drawable, keep the given specs
            if (d == null) {
                super.setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
                return;
            }

            // Each ratio stays 0 when its height is 0, so that division never runs.
            int dHeight = d.getIntrinsicHeight();
            int dWidth = d.getIntrinsicWidth();
            float dratio = 0;
            if (dHeight > 0)
                dratio = (float) dWidth / (float) dHeight;

            // Get available width and height
            int swidth = View.MeasureSpec.getSize(widthMeasureSpec);
            int sheight = View.MeasureSpec.getSize(heightMeasureSpec);
            float sratio = 0;
            if (sheight > 0)
                sratio = (float) swidth / (float) sheight;

            // A wider or equal image keeps the available width and derives the height; otherwise
            // it keeps the height. A 200×100 drawable in 400×400 gives 400×200, and a 100×200
            // drawable gives 200×400. A zero available height always takes the width branch.
            if (dratio >= sratio) {
                // Image is width oriented
                sheight = dHeight * swidth / dWidth;
            } else {
                // Image is height oriented
                swidth = dWidth * sheight / dHeight;
            }

            // Set the new image width and height
            setMeasuredDimension(swidth, sheight);
    }
}
