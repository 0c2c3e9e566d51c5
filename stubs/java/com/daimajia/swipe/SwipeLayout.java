// Stand-in for daimajia's SwipeLayout (not served): a FrameLayout whose last child (the surface) is dragged sideways to reveal the bottom view added for that edge.
package com.daimajia.swipe;

import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.EnumMap;
import java.util.Map;

public class SwipeLayout extends FrameLayout {
    private final ViewDragHelper mDragHelper = ViewDragHelper.create(this, 1.0f, new DragCallback());
    private final Map<DragEdge, View> mBottomViews = new EnumMap<>(DragEdge.class);
    private ShowMode mShowMode = ShowMode.PullOut;
    private boolean mSwipeEnabled = true;

    public SwipeLayout(Context context) {
        super(context);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addDrag(DragEdge dragEdge, View child) {
        mBottomViews.put(dragEdge, child);
        requestLayout();
    }

    public void setShowMode(ShowMode mode) {
        mShowMode = mode;
        requestLayout();
    }

    public void setSwipeEnabled(boolean enabled) {
        mSwipeEnabled = enabled;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        layoutBottomViews();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mSwipeEnabled && mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mSwipeEnabled) {
            return super.onTouchEvent(event);
        }
        mDragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        if (mDragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }

    private View getSurfaceView() {
        return getChildAt(getChildCount() - 1);
    }

    private int bottomWidth(DragEdge edge) {
        View view = mBottomViews.get(edge);
        return view == null ? 0 : view.getMeasuredWidth();
    }

    /**
     * LayDown: the bottom views stay at their edge under the surface. PullOut: they move with it.
     */
    private void layoutBottomViews() {
        View surface = getSurfaceView();
        for (Map.Entry<DragEdge, View> entry : mBottomViews.entrySet()) {
            View view = entry.getValue();
            if (view == null) {
                continue;
            }
            int width = view.getMeasuredWidth();
            int top = getPaddingTop();
            int bottom = top + view.getMeasuredHeight();
            // Only Left and Right are handled: Top and Bottom views added with addDrag are never
            // laid out and no vertical drag exists, unlike the library's SwipeLayout, which swipes
            // in all four directions.
            if (entry.getKey() == DragEdge.Right) {
                int right = mShowMode == ShowMode.PullOut ? surface.getRight() + width : getWidth() - getPaddingRight();
                view.layout(right - width, top, right, bottom);
            } else if (entry.getKey() == DragEdge.Left) {
                int l = mShowMode == ShowMode.PullOut ? surface.getLeft() - width : getPaddingLeft();
                view.layout(l, top, l + width, bottom);
            }
        }
    }

    public enum DragEdge {
        Left,
        Right,
        Top,
        Bottom
    }

    public enum ShowMode {
        LayDown,
        PullOut
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == getSurfaceView();
        }

        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return bottomWidth(DragEdge.Left) + bottomWidth(DragEdge.Right);
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            int min = getPaddingLeft() - bottomWidth(DragEdge.Right);
            int max = getPaddingLeft() + bottomWidth(DragEdge.Left);
            return Math.max(min, Math.min(max, left));
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            if (mShowMode == ShowMode.PullOut) {
                layoutBottomViews();
            }
            invalidate();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int offset = releasedChild.getLeft() - getPaddingLeft();
            int target = getPaddingLeft();
            if (offset < 0 && (xvel < 0 || xvel == 0 && -offset > bottomWidth(DragEdge.Right) / 2)) {
                target -= bottomWidth(DragEdge.Right);
            } else if (offset > 0 && (xvel > 0 || xvel == 0 && offset > bottomWidth(DragEdge.Left) / 2)) {
                target += bottomWidth(DragEdge.Left);
            }
            mDragHelper.settleCapturedViewAt(target, releasedChild.getTop());
            invalidate();
        }
    }
}
