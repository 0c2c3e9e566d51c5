/*
 * Builds the trade row view, whether it is made in code or from XML. It inflates the trade_item
 * layout into itself once, then fills the three text fields of TradeItemView and runs its init().
 * Each constructor registers the view as a listener on its own notifier. onFinishInflate inflates
 * the layout and fires that notifier, which calls onViewChanged to look the fields up. The build
 * factories call onFinishInflate themselves, because a view made with new is never inflated and
 * its fields stay null until that call.
 */
package com.oblafen.mengma.common.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.oblafen.mengma.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TradeItemView_
    extends TradeItemView
    implements HasViews, OnViewChangedListener
{

    /**
     * Set on the first onFinishInflate so that any later call skips the inflate and the notify;
     * without it, each call would add another copy of the layout's children and bind the fields
     * again.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public TradeItemView_(Context context) {
        super(context);
        init_();
    }

    public TradeItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public TradeItemView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * The returned view already has its children and fields, because onFinishInflate runs here
     * before it is handed out.
     */
    public static TradeItemView build(Context context) {
        TradeItemView_ instance = new TradeItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.trade_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // registerOnViewChangedListener adds to whichever notifier is current, so this view's own
        // notifier is swapped in for the call and the previous one is put back, keeping the
        // registration off any outer notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static TradeItemView build(Context context, AttributeSet attrs) {
        TradeItemView_ instance = new TradeItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static TradeItemView build(Context context, AttributeSet attrs, int defStyle) {
        TradeItemView_ instance = new TradeItemView_(context, attrs, defStyle);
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
        tvTradeReason = ((TextView) hasViews.internalFindViewById(R.id.tvTradeReason));
        tvTradeChange = ((TextView) hasViews.internalFindViewById(R.id.tvTradeChange));
        tvTime = ((TextView) hasViews.internalFindViewById(R.id.tvTime));
        // Runs only after all three fields are assigned, so init() can use them.
        init();
    }

}
