/*
 * Subclass that builds the batch row's layout the first time onFinishInflate runs, copies its
 * child views into the inherited fields and then runs init. Construction registers the instance
 * with its own notifier, build forces inflation so callers get a ready view, and the inflated flag
 * keeps later onFinishInflate calls from inflating twice.
 */
package com.oblafen.mengma.host.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.daimajia.swipe.SwipeLayout;
import com.oblafen.mengma.R;
import com.oblafen.mengma.common.view.KeyValueLayout;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HostBatchItemView_ extends HostBatchItemView implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();


    public HostBatchItemView_(Context context) {
        super(context);
        init_();
    }

    public static HostBatchItemView build(Context context) {
        HostBatchItemView_ instance = new HostBatchItemView_(context);
        // A view built with new is never finished by a layout inflater, so this call does the
        // inflation before the view is returned.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.host_batch_item_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this instance's notifier just long enough to register itself, then restores the
        // previous one so other views are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends android.view.View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        kvlExpiredDate = (KeyValueLayout) hasViews.internalFindViewById(R.id.kvlExpiredDate);
        seekBar = (SeekBar) hasViews.internalFindViewById(R.id.seekBar);
        slLayout = (SwipeLayout) hasViews.internalFindViewById(R.id.slLayout);
        llSwipe = (LinearLayout) hasViews.internalFindViewById(R.id.llSwipe);
        trash = (ImageView) hasViews.internalFindViewById(R.id.trash);
        kvlNum = (KeyValueLayout) hasViews.internalFindViewById(R.id.kvlNum);
        kvlStartDate = (KeyValueLayout) hasViews.internalFindViewById(R.id.kvlStartDate);
        llTopLayer = (LinearLayout) hasViews.internalFindViewById(R.id.llTopLayer);
        // init runs last because it uses slLayout, which is only set by the lookups above.
        init();
    }

}
