/*
 * Measures the frame's children and then the frame itself, much as FrameLayout does. Each child
 * that isn't GONE is measured against the full space with its margins. The frame takes the size of
 * its largest child plus padding, raised to the suggested minimum and to the foreground's minimum.
 * When either incoming spec isn't EXACTLY, children with a MATCH_PARENT side are collected, and if
 * there are two or more they are measured again against the frame's final size. Any exception in
 * this pass hands measuring to FrameLayout's own onMeasure.
 */
package com.solrezo.lgapp.core.customviews.audiorecorder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * The Class FrameLayoutFixed.
 */
public class FrameLayoutFixed extends FrameLayout
{

    /** The match parent children. */
    private final ArrayList<View> matchParentChildren = new ArrayList<>(1);


    /**
     * Instantiates a new frame layout fixed.
     *
     * @param context
     *            the context
     * @param attrs
     *            the attrs
     */
    public FrameLayoutFixed(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }


    /**
     * Resolve measure spec.
     *
     * @param size
     *            the desired size
     * @param measureSpec
     *            the measure spec
     * @param childMeasuredState
     *            the child measured state
     *
     * @return the int
     */
    private static int resolveMeasureSpec(int size, int measureSpec, int childMeasuredState)
    {
        final int specMode = View.MeasureSpec.getMode(measureSpec);
        final int specSize = View.MeasureSpec.getSize(measureSpec);
        final int result;
        // AT_MOST caps the size. With a 300 limit, a wanted 400 gives 300 with bit 0x1000000 set,
        // while a wanted 200 gives 200 unchanged.
        switch (specMode)
        {
            case View.MeasureSpec.AT_MOST:
                if (specSize < size)
                {
                    result = specSize | 0x1000000;
                }
                else
                {
                    result = size;
                }
                break;
            case View.MeasureSpec.EXACTLY:
                result = specSize;
                break;
            // UNSPECIFIED and any other mode give the wanted size.
            case View.MeasureSpec.UNSPECIFIED:
            default:
                result = size;
        }
        // -0x1000000 is 0xFF000000, so only the top eight bits of the child state reach the
        // result.
        return result | (childMeasuredState & -0x1000000);
    }


    /* (non-Javadoc)
     * @see android.widget.FrameLayout#onMeasure(int, int)
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
    {

        try
        {

            int count = getChildCount();
            // Match-parent children only need a second pass when the frame's size can still differ
            // from the incoming spec in some dimension.
            final boolean measureMatchParentChildren = View.MeasureSpec.getMode(widthMeasureSpec) != View.MeasureSpec.EXACTLY
                || View.MeasureSpec.getMode(heightMeasureSpec) != View.MeasureSpec.EXACTLY;
            // The list is a field that every pass reuses, so it must start empty.
            matchParentChildren.clear();

            int maxWidth = 0;
            int maxHeight = 0;
            int childState = 0;

            for (int indx = 0; indx < count; indx++)
            {
                View child = getChildAt(indx);
                if (child.getVisibility() != View.GONE)
                {
                    // The used width and height are 0, so each child gets the whole space, as
                    // children of a frame overlap.
                    measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
                    // The cast expects FrameLayout params. Another type throws, and the catch
                    // below turns that into the FrameLayout fallback.
                    LayoutParams lp = (LayoutParams) child.getLayoutParams();
                    maxWidth = Math.max(maxWidth, child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
                    maxHeight = Math.max(maxHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
                    // The width state keeps its top byte, and the height is shifted down 16 so
                    // that both fit in one int. The height resolve below shifts it back up by 16.
                    childState = childState | (child.getMeasuredWidth() & -0x1000000)
                        | (child.getMeasuredHeight() >> 16 & (-0x1000000 >> 16));
                    if (measureMatchParentChildren)
                    {
                        if (lp.width == LayoutParams.MATCH_PARENT || lp.height == LayoutParams.MATCH_PARENT)
                        {
                            matchParentChildren.add(child);
                        }
                    }
                }
            }

            // Account for padding too
            maxWidth += getPaddingLeft() + getPaddingRight();
            maxHeight += getPaddingTop() + getPaddingBottom();

            // Check against our minimum height and width
            maxHeight = Math.max(maxHeight, getSuggestedMinimumHeight());
            // The minimums are applied after padding, so they bound the whole frame, padding
            // included.
            maxWidth = Math.max(maxWidth, getSuggestedMinimumWidth());

            Drawable drawable = getForeground();
            if (drawable != null)
            {
                maxHeight = Math.max(maxHeight, drawable.getMinimumHeight());
                maxWidth = Math.max(maxWidth, drawable.getMinimumWidth());
            }

            setMeasuredDimension(
                resolveMeasureSpec(maxWidth, widthMeasureSpec, childState),
                resolveMeasureSpec(maxHeight, heightMeasureSpec, childState << 16));

            count = matchParentChildren.size();
            // A single match-parent child keeps its first measurement. Only two or more are
            // measured again.
            if (count > 1)
            {
                for (int indx = 0; indx < count; indx++)
                {
                    final View child = matchParentChildren.get(indx);
                    final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                    int childWidthMeasureSpec;
                    int childHeightMeasureSpec;

                    if (lp.width == LayoutParams.MATCH_PARENT)
                    {
                        // For example, a measured width of 400, padding of 10 and 10 and margins
                        // of 5 and 5 give an EXACTLY spec of 370.
                        childWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                            getMeasuredWidth() - getPaddingLeft()
                                - getPaddingRight() - lp.leftMargin - lp.rightMargin,
                            View.MeasureSpec.EXACTLY);
                    }
                    else
                    {
                        // Sides that aren't MATCH_PARENT are worked out again from the parent's
                        // own spec, less padding and margins.
                        childWidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec,
                            getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin,
                            lp.width);
                    }

                    if (lp.height == LayoutParams.MATCH_PARENT)
                    {
                        childHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                            getMeasuredHeight() - getPaddingTop()
                                - getPaddingBottom() - lp.topMargin - lp.bottomMargin,
                            View.MeasureSpec.EXACTLY);
                    }
                    else
                    {
                        childHeightMeasureSpec = getChildMeasureSpec(heightMeasureSpec,
                            getPaddingTop() + getPaddingBottom() + lp.topMargin + lp.bottomMargin,
                            lp.height);
                    }

                    child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
                }
            }
        }
        catch (Exception e)
        {
            // Any failure above, such as a cast error, falls back to FrameLayout's measuring, so
            // the view still gets a size.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

}
