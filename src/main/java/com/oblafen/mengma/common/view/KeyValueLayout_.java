/*
 * Subclass that inflates key_value_layout into the row, finds its child views by id and then calls
 * init. Each constructor registers the instance on its own OnViewChangedNotifier. onFinishInflate
 * inflates once and fires that notifier, whose onViewChanged callback assigns the view fields
 * before calling init. The superclass constructor has already run setAttrs, so the attribute
 * fields are set by the time init reads them. The build factories serve code that creates the row
 * directly rather than from XML.
 */
package com.oblafen.mengma.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.Switch;
import android.widget.TextView;

import com.oblafen.mengma.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class KeyValueLayout_ extends KeyValueLayout
        implements HasViews, OnViewChangedListener {

    /**
     * Stops a second onFinishInflate call, such as the framework's after a build call, from
     * inflating the layout again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public KeyValueLayout_(Context context) {
        super(context);
        init_();
    }

    public KeyValueLayout_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public KeyValueLayout_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public KeyValueLayout_(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init_();
    }

    /**
     * A view created with new never gets onFinishInflate from the framework, so the factory calls
     * it to inflate and bind the children.
     */
    public static KeyValueLayout build(Context context) {
        KeyValueLayout_ instance = new KeyValueLayout_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.key_value_layout, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The shared current notifier is swapped for this instance's own only while registering,
        // then restored, so the listener lands on this instance's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static KeyValueLayout build(Context context, AttributeSet attrs) {
        KeyValueLayout_ instance = new KeyValueLayout_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static KeyValueLayout build(Context context, AttributeSet attrs, int defStyleAttr) {
        KeyValueLayout_ instance = new KeyValueLayout_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    public static KeyValueLayout build(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        KeyValueLayout_ instance = new KeyValueLayout_(context, attrs, defStyleAttr, defStyleRes);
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
        // All six fields must be assigned before init, which dereferences each of them.
        tvUnit = ((TextView) hasViews.internalFindViewById(R.id.tvUnit));
        tvKey = ((TextView) hasViews.internalFindViewById(R.id.tvKey));
        ivNext = ((ImageView) hasViews.internalFindViewById(R.id.ivNext));
        sSwitcher = ((Switch) hasViews.internalFindViewById(R.id.sSwitcher));
        tvValue = ((TextView) hasViews.internalFindViewById(R.id.tvValue));
        sp = ((Space) hasViews.internalFindViewById(R.id.sp));
        init();
    }

}
