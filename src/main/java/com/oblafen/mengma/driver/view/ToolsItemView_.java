/*
 * Extends ToolsItemView so that the view fills itself from the driver_tool_item layout and then
 * binds tvTitle and ivIcon. Each constructor calls init_, which registers this view with its own
 * OnViewChangedNotifier. onFinishInflate inflates the layout at most once and then fires that
 * notifier, which calls onViewChanged to look up the child views. The static build factories
 * construct the view and call onFinishInflate themselves, because a view made in code gets no
 * inflation callback from a layout inflater.
 */
package com.oblafen.mengma.driver.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblafen.mengma.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ToolsItemView_
    extends ToolsItemView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards against a second inflation when onFinishInflate is called both from a build factory
     * and from an XML inflater.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ToolsItemView_(Context context) {
        super(context);
        init_();
    }

    public ToolsItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ToolsItemView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    /**
     * Without this explicit onFinishInflate call, a view built in code would never inflate its
     * layout, and tvTitle and ivIcon would stay null.
     */
    public static ToolsItemView build(Context context) {
        ToolsItemView_ instance = (new ToolsItemView_(context));
        instance.onFinishInflate();
        return instance;
    }

    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Passing this as the root attaches the layout's children directly under this view.
            inflate(getContext(), R.layout.driver_tool_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // Sits outside the guard, so the parent's onFinishInflate runs on every call.
        super.onFinishInflate();
    }

    private void init_() {
        // registerOnViewChangedListener adds to whichever notifier is current. The code therefore
        // swaps in this view's notifier, registers, and then restores the previous notifier so
        // that other views being set up are not affected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static ToolsItemView build(Context context, AttributeSet attrs) {
        ToolsItemView_ instance = (new ToolsItemView_(context, attrs));
        instance.onFinishInflate();
        return instance;
    }

    public static ToolsItemView build(Context context, AttributeSet attrs, int defStyleAttr) {
        ToolsItemView_ instance = (new ToolsItemView_(context, attrs, defStyleAttr));
        instance.onFinishInflate();
        return instance;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends android.view.View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    public void onViewChanged(HasViews hasViews) {
        // Each lookup yields null if the layout lacks that id.
        tvTitle = ((TextView) hasViews.internalFindViewById(R.id.tvTitle));
        ivIcon = ((ImageView) hasViews.internalFindViewById(R.id.ivIcon));
    }

}
