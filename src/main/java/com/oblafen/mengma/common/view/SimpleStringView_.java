/*
 * Subclass of SimpleStringView that inflates its layout into itself once and then assigns tvText.
 * Each constructor registers the view with its own notifier. onFinishInflate inflates the layout
 * and fires that notifier, which calls onViewChanged to look up the text view. The build methods
 * construct an instance and call onFinishInflate directly, which views created in code need
 * because they aren't inflated from XML.
 */
package com.oblafen.mengma.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.oblafen.mengma.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SimpleStringView_
        extends SimpleStringView
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Makes sure the layout is added only once, even if onFinishInflate is called more than once.
     */
    private boolean alreadyInflated_ = false;

    public SimpleStringView_(Context context) {
        super(context);
        init_();
    }

    public SimpleStringView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public SimpleStringView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public SimpleStringView_(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init_();
    }

    public static SimpleStringView build(Context context) {
        SimpleStringView_ instance = new SimpleStringView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.simple_string_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The current notifier is static state. Swapping in this view's own notifier makes the
        // registration land on it, and putting the previous notifier back leaves other views'
        // setup untouched.
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static SimpleStringView build(Context context, AttributeSet attrs) {
        SimpleStringView_ instance = new SimpleStringView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static SimpleStringView build(Context context, AttributeSet attrs, int defStyleAttr) {
        SimpleStringView_ instance = new SimpleStringView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    public static SimpleStringView build(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        SimpleStringView_ instance = new SimpleStringView_(context, attrs, defStyleAttr, defStyleRes);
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
        // Runs from notifyViewChanged after inflation. Until then tvText is null, so bind and
        // setGravity must not be called earlier.
        tvText = ((TextView) hasViews.internalFindViewById(R.id.tvText));
    }

}
