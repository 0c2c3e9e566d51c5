/*
 * Filled from my_view_pager by the generated subclass, which binds the looping pager and a
 * CirclePageIndicator. setPageAdapter passes the adapter to the pager and then ties the indicator
 * to the pager. The pager's getAdapter returns the unwrapped adapter, so the dots count only the
 * real pages, not the loop copies.
 */
package com.oblafen.mengma.common.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.oblafen.mengma.R;
import com.oblafen.mengma.common.LoopImageViewPager;
import com.viewpagerindicator.CirclePageIndicator;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * Banner block: a looping pager with a dot indicator under it.
 */
@EViewGroup(R.layout.my_view_pager)
public class MyViewPager extends RelativeLayout {

    @ViewById
    CirclePageIndicator circlePageIndicator;
    @ViewById
    LoopImageViewPager viewPager;
    @ViewById
    RelativeLayout rlScrollImageViewer;

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Can be called again with the same adapter after its data changed. The dots are hidden for a
     * single page.
     */
    public void setPageAdapter(PagerAdapter adapter) {
        viewPager.setAdapter(adapter);
        // The indicator is tied to the pager again after setAdapter so it reads the new adapter,
        // and notifyDataSetChanged redraws the dots. The adapter must not be null, since its count
        // is read below.
        circlePageIndicator.setViewPager(viewPager);
        circlePageIndicator.notifyDataSetChanged();
        circlePageIndicator.setVisibility(adapter.getCount() > 1 ? View.VISIBLE : View.GONE);
    }
}
