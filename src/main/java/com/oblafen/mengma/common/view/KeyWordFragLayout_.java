/*
 * Subclass that inflates keyword_frag_layout into the view and binds llHistroy once inflation
 * finishes. Each constructor registers the instance on its own OnViewChangedNotifier, and
 * onFinishInflate inflates once and fires it, which leads to onViewChanged. No init step follows
 * binding, so rows are built only when setKeyWords is called. The build factories call
 * onFinishInflate themselves because views created with new never receive it from the framework.
 */
package com.oblafen.mengma.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.oblafen.mengma.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class KeyWordFragLayout_ extends KeyWordFragLayout
        implements HasViews, OnViewChangedListener {

    /**
     * Stops a second onFinishInflate call from inflating the layout again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public KeyWordFragLayout_(Context context) {
        super(context);
        init_();
    }

    public KeyWordFragLayout_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public KeyWordFragLayout_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static KeyWordFragLayout build(Context context) {
        KeyWordFragLayout_ instance = new KeyWordFragLayout_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.keyword_frag_layout, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this instance's notifier the current one only while registering, then restores the
        // previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static KeyWordFragLayout build(Context context, AttributeSet attrs) {
        KeyWordFragLayout_ instance = new KeyWordFragLayout_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static KeyWordFragLayout build(Context context, AttributeSet attrs, int defStyle) {
        KeyWordFragLayout_ instance = new KeyWordFragLayout_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends android.view.View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // setKeyWords needs this to have run first, because makeKeyItems calls removeAllViews on
        // llHistroy.
        llHistroy = ((LinearLayout) hasViews.internalFindViewById(R.id.llHistroy));
    }

}
