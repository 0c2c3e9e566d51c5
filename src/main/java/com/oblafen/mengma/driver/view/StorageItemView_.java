/*
 * Extends StorageItemView so that it inflates storage_item_view into itself and stores its child
 * views in the parent's annotated fields. Each constructor registers this view with its own
 * notifier, and onFinishInflate then inflates the layout once and fires that notifier, which calls
 * onViewChanged to assign the fields. The build methods create the view and call onFinishInflate
 * straight away, so the fields are ready before bind is called. Unlike the header and sub-item
 * views, onViewChanged here makes no follow-up init call, because the parent declares no method
 * that runs after its views are bound.
 */
package com.oblafen.mengma.driver.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.oblafen.mengma.R;
import com.oblafen.mengma.common.view.KeyValueLayout;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class StorageItemView_ extends StorageItemView
        implements HasViews, OnViewChangedListener {
    /**
     * Set on the first onFinishInflate call so a second call, from the framework after build, does
     * not inflate the layout again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public StorageItemView_(Context context) {
        super(context);
        init_();
    }

    public StorageItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public StorageItemView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * Creating the view in code does not trigger onFinishInflate, so build calls it to inflate and
     * bind the fields.
     */
    public static StorageItemView build(Context context) {
        StorageItemView_ instance_ = new StorageItemView_(context);
        instance_.onFinishInflate();
        return instance_;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Adds the layout's views as children of this view, which lets findViewById locate
            // them.
            inflate(getContext(), R.layout.storage_item_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // This view's notifier is made current only for the registration, then the previous one is
        // put back so nested construction is not affected.
        OnViewChangedNotifier previousNotifier_ =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    public static StorageItemView build(Context context, AttributeSet attrs) {
        StorageItemView_ instance_ = new StorageItemView_(context, attrs);
        instance_.onFinishInflate();
        return instance_;
    }

    public static StorageItemView build(Context context, AttributeSet attrs, int defStyle) {
        StorageItemView_ instance_ = new StorageItemView_(context, attrs, defStyle);
        instance_.onFinishInflate();
        return instance_;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends android.view.View> T internalFindViewById(int id) {
        // Cast without a check; a type mismatch surfaces at the cast in onViewChanged.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields whose ids are missing from the layout stay null, and bind would then fail on
        // first use.
        tvTo = (TextView) hasViews.internalFindViewById(R.id.tvTo);
        kvlRadio = (KeyValueLayout) hasViews.internalFindViewById(R.id.kvlRadio);
        tvType = (TextView) hasViews.internalFindViewById(R.id.tvType);
        tvPeople = (TextView) hasViews.internalFindViewById(R.id.tvPeople);
        tvDate = (TextView) hasViews.internalFindViewById(R.id.tvDate);
        pbProgress = (ProgressBar) hasViews.internalFindViewById(R.id.pbProgress);
        btnRush = (ImageView) hasViews.internalFindViewById(R.id.btnRush);
        tvDistance = (TextView) hasViews.internalFindViewById(R.id.tvDistance);
        tvFrom = (TextView) hasViews.internalFindViewById(R.id.tvFrom);
        tvPrice = (TextView) hasViews.internalFindViewById(R.id.tvPrice);
    }
}
