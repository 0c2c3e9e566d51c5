/*
 * Pages come from a subclass's getView, which may reuse a destroyed page passed in as convertView,
 * as in a ListView. A page is added to the container when it is created, removed and kept when it
 * is destroyed, and each view serves as its own page key.
 */
package com.oblafen.mengma.common.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * PagerAdapter built on a list-style getView. Pages that are destroyed are kept and handed back as
 * convertView, and notifyDataSetChanged rebuilds the visible pages.
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {

    private final List<View> mRecycledViews = new ArrayList<View>();

    public abstract View getView(int position, View convertView, ViewGroup parent);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Takes the most recently destroyed view, or null when none is kept.
        View convertView = mRecycledViews.isEmpty() ? null : mRecycledViews.remove(mRecycledViews.size() - 1);
        View view = getView(position, convertView, container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        mRecycledViews.add(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and rebuild every page on notifyDataSetChanged,
        // and each of those pages passes through the recycled list.
        return POSITION_NONE;
    }
}
