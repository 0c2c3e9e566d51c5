/*
 * Extends StorageHeaderItemView so that it inflates storage_header_item_view into itself, stores
 * the child views in the parent's fields and then calls the parent's init. The calls must happen
 * in this order: each constructor registers this view with its own notifier, onFinishInflate
 * inflates the layout once and fires that notifier, and onViewChanged assigns the fields and calls
 * init. The build methods run this whole sequence for views created in code. A view made with a
 * plain constructor has no children until onFinishInflate runs, so bind would find null fields.
 */
package com.oblafen.mengma.driver.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblafen.mengma.R;
import com.oblafen.mengma.common.view.NestedListView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class StorageHeaderItemView_ extends StorageHeaderItemView
        implements HasViews, OnViewChangedListener {
    /**
     * Keeps the inflation and field lookup to a single run, even when build and the framework both
     * call onFinishInflate.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public StorageHeaderItemView_(Context context) {
        super(context);
        init_();
    }

    public StorageHeaderItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public StorageHeaderItemView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * Calls onFinishInflate itself because creating the view in code does not trigger it.
     */
    public static StorageHeaderItemView build(Context context) {
        StorageHeaderItemView_ instance_ = new StorageHeaderItemView_(context);
        instance_.onFinishInflate();
        return instance_;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Inflates into this view as parent, so the layout's views become direct children that
            // findViewById can reach.
            inflate(getContext(), R.layout.storage_header_item_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this view's notifier only for the registration call, then restores the previous
        // one so other views being built keep theirs.
        OnViewChangedNotifier previousNotifier_ =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    public static StorageHeaderItemView build(Context context, AttributeSet attrs) {
        StorageHeaderItemView_ instance_ = new StorageHeaderItemView_(context, attrs);
        instance_.onFinishInflate();
        return instance_;
    }

    public static StorageHeaderItemView build(Context context, AttributeSet attrs, int defStyle) {
        StorageHeaderItemView_ instance_ = new StorageHeaderItemView_(context, attrs, defStyle);
        instance_.onFinishInflate();
        return instance_;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends android.view.View> T internalFindViewById(int id) {
        // Returns the result of findViewById unchecked and cast to the caller's type, so a wrong
        // type only fails at the assignment cast.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id that is missing from the layout leaves the matching field null.
        tvStart = (TextView) hasViews.internalFindViewById(R.id.tvStart);
        tvEnd = (TextView) hasViews.internalFindViewById(R.id.tvEnd);
        lvSubItemList = (NestedListView) hasViews.internalFindViewById(R.id.lvSubItemList);
        llTopPlane = (LinearLayout) hasViews.internalFindViewById(R.id.llTopPlane);
        tvCompany = (TextView) hasViews.internalFindViewById(R.id.tvCompany);
        tvGoodsType = (TextView) hasViews.internalFindViewById(R.id.tvGoodsType);
        tvNewMark = (ImageView) hasViews.internalFindViewById(R.id.tvNewMark);
        tvGoodsFee = (TextView) hasViews.internalFindViewById(R.id.tvGoodsFee);
        llCompanyArea = hasViews.internalFindViewById(R.id.llCompanyArea);
        tvPath = (TextView) hasViews.internalFindViewById(R.id.tvPath);
        topDivider = hasViews.internalFindViewById(R.id.topDivider);
        // Called last because init calls setAdapter on lvSubItemList, which must already be
        // assigned.
        init();
    }
}
