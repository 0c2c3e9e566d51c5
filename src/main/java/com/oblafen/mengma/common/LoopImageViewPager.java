/*
 * Keeps the adapter and the listener that callers hand in, and places a wrapper adapter and an
 * internal page listener between them and the pager to translate positions. Calls on super use the
 * wrapper's raw positions, while the overridden getters and setters take and return adapter
 * positions. The scroll task is posted every four seconds while the view is attached and the
 * wrapper loops. A touch-down cancels it; touch-up, a new adapter or reattachment posts it again.
 */
package com.oblafen.mengma.common;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Banner pager that loops and turns its pages by itself. With two or more pages the adapter is
 * wrapped with a copy of the last page before the first and of the first after the last; when the
 * pager comes to rest on a copy it jumps to the real page. Positions seen from outside
 * (getCurrentItem, setCurrentItem, the page change listener) are the adapter's own. The wrapper
 * cannot observe the adapter, so after the adapter's data changes it must be set again.
 */
public class LoopImageViewPager extends ViewPager {

    /**
     * Milliseconds between automatic turns, counted from the last scheduleScroll call.
     */
    private static final long SCROLL_INTERVAL = 4000;

    private PagerAdapter mRealAdapter;
    private LoopAdapterWrapper mWrapper;
    private OnPageChangeListener mOuterListener;
    private boolean mAttached;

    /**
     * Moves one raw position forward with animation, then reschedules itself. With 3 pages there
     * are raw positions 0 to 4, and from real page 2 (raw 3) the turn lands on raw 4, the copy of
     * page 0. The idle handler then swaps that copy for raw 1.
     */
    private final Runnable mScrollTask = new Runnable() {
        @Override
        public void run() {
            if (mWrapper != null && mWrapper.isLooping()) {
                LoopImageViewPager.super.setCurrentItem(LoopImageViewPager.super.getCurrentItem() + 1, true);
            }
            scheduleScroll();
        }
    };

    private final OnPageChangeListener mInnerListener = new OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Both the last real page and its copy at raw 0 map to realCount - 1. Their offset is
            // reported as 0, because the neighbour to their right maps back to page 0 and would
            // otherwise be shown as a move past the last index.
            if (mOuterListener != null && mWrapper != null) {
                int realPosition = mWrapper.toRealPosition(position);
                if (realPosition == mWrapper.getRealCount() - 1) {
                    mOuterListener.onPageScrolled(realPosition, 0, 0);
                } else {
                    mOuterListener.onPageScrolled(realPosition, positionOffset, positionOffsetPixels);
                }
            }
        }

        @Override
        public void onPageSelected(int position) {
            if (mOuterListener != null && mWrapper != null) {
                mOuterListener.onPageSelected(mWrapper.toRealPosition(position));
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // The jump is made only at rest and without animation, so the same picture stays on
            // screen. With 3 pages, raw 0 becomes real 2 and then raw 3, and raw 4 becomes real 0
            // and then raw 1. The outer listener hears the state after the jump.
            if (state == SCROLL_STATE_IDLE && mWrapper != null && mWrapper.isLooping()) {
                int position = LoopImageViewPager.super.getCurrentItem();
                if (position == 0 || position == mWrapper.getCount() - 1) {
                    LoopImageViewPager.super.setCurrentItem(mWrapper.toInnerPosition(mWrapper.toRealPosition(position)), false);
                }
            }
            if (mOuterListener != null) {
                mOuterListener.onPageScrollStateChanged(state);
            }
        }
    };

    public LoopImageViewPager(Context context) {
        super(context);
        // The internal listener is set on super so that the override below, which only stores
        // outer listeners, cannot replace it.
        super.setOnPageChangeListener(mInnerListener);
    }

    public LoopImageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnPageChangeListener(mInnerListener);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        mRealAdapter = adapter;
        mWrapper = adapter == null ? null : new LoopAdapterWrapper(adapter);
        super.setAdapter(mWrapper);
        if (mWrapper != null) {
            // Starts on the first real page, which is raw 1 when looping, so there is a copy to
            // swipe back to.
            super.setCurrentItem(mWrapper.toInnerPosition(0), false);
        }
        scheduleScroll();
    }

    @Override
    public PagerAdapter getAdapter() {
        return mRealAdapter;
    }

    @Override
    public int getCurrentItem() {
        // Reports 0 when there is no adapter.
        return mWrapper == null ? 0 : mWrapper.toRealPosition(super.getCurrentItem());
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(mWrapper == null ? item : mWrapper.toInnerPosition(item));
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(mWrapper == null ? item : mWrapper.toInnerPosition(item), smoothScroll);
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        // Only stored; the internal listener forwards to it with adapter positions, and null stops
        // the forwarding.
        mOuterListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // Holding a finger on the pager stops automatic turns; lifting it or a cancel starts a
            // full interval again.
            removeCallbacks(mScrollTask);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            scheduleScroll();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttached = true;
        scheduleScroll();
    }

    @Override
    protected void onDetachedFromWindow() {
        mAttached = false;
        removeCallbacks(mScrollTask);
        super.onDetachedFromWindow();
    }

    /**
     * Any pending task is removed first, so at most one is ever queued. No adapter, or a single
     * page, never gets a new one.
     */
    private void scheduleScroll() {
        removeCallbacks(mScrollTask);
        if (mAttached && mWrapper != null && mWrapper.isLooping()) {
            postDelayed(mScrollTask, SCROLL_INTERVAL);
        }
    }

    /**
     * Adds the two boundary copies and maps pager positions to adapter positions.
     */
    private static class LoopAdapterWrapper extends PagerAdapter {

        private final PagerAdapter mAdapter;

        LoopAdapterWrapper(PagerAdapter adapter) {
            mAdapter = adapter;
        }

        int getRealCount() {
            return mAdapter.getCount();
        }

        boolean isLooping() {
            return getRealCount() > 1;
        }

        /**
         * With 3 pages, raw 0 gives 2, raw 1 gives 0 and raw 4 gives 0. Adding realCount keeps raw
         * 0 from going negative. Without looping, positions pass through unchanged.
         */
        int toRealPosition(int position) {
            int realCount = getRealCount();
            if (!isLooping()) {
                return position;
            }
            return (position - 1 + realCount) % realCount;
        }

        int toInnerPosition(int realPosition) {
            return isLooping() ? realPosition + 1 : realPosition;
        }

        @Override
        public int getCount() {
            // The two copies exist only when looping, so a single page is shown alone.
            return isLooping() ? getRealCount() + 2 : getRealCount();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The real adapter may be asked for the same real position more than once at a time.
            // With 2 pages, raw 0 and raw 2 are both real 1, so it has to return a new object on
            // each call.
            return mAdapter.instantiateItem(container, toRealPosition(position));
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            mAdapter.destroyItem(container, toRealPosition(position), object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return mAdapter.isViewFromObject(view, object);
        }

        @Override
        public void startUpdate(ViewGroup container) {
            mAdapter.startUpdate(container);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            mAdapter.finishUpdate(container);
        }
    }
}
