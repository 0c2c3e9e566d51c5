/*
 * Measures with a very large AT_MOST height instead of the parent's spec, so the ListView takes
 * the height of all its rows and has nothing to scroll itself.
 */
package com.oblafen.mengma.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView that is as tall as all of its rows, for use inside another scrolling list or a dialog.
 */
public class NestedListView extends ListView {

    public NestedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A list that was off the window missed its adapter's changes (a recycled card rebound meanwhile).
     * ListView only marks its data changed here, and the card above it is not measured again unless
     * asked, so the rows are laid out anew.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size that fits the 30 size bits of a measure spec;
        // a larger value would spill into the mode bits.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
