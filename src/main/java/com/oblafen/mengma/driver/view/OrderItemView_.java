/*
 * Subclass of OrderItemView that inflates driver_order_item_view into itself and assigns every
 * view field of OrderItemView from it. Each constructor registers the instance as a listener on
 * its own notifier. The first onFinishInflate inflates the layout and fires that notifier, which
 * calls onViewChanged to look up each view by id. The build factories construct the view and call
 * onFinishInflate directly, so a view obtained from them is ready for bind at once.
 */
package com.oblafen.mengma.driver.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblafen.mengma.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OrderItemView_ extends OrderItemView
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();
    /**
     * Prevents a second inflation when onFinishInflate is reached both from build and from the
     * framework after XML inflation.
     */
    private boolean alreadyInflated_ = false;

    public OrderItemView_(Context context) {
        super(context);
        init_();
    }

    public OrderItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public OrderItemView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.driver_order_item_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    public static OrderItemView build(Context context) {
        OrderItemView_ instance = new OrderItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    private void init_() {
        // Makes this instance's notifier the current one so the registration lands on it, then
        // restores the previous notifier so any view set up around it keeps its own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static OrderItemView build(Context context, AttributeSet attrs) {
        OrderItemView_ instance = new OrderItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static OrderItemView build(Context context, AttributeSet attrs, int defStyle) {
        OrderItemView_ instance = new OrderItemView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    /**
     * Lets onViewChanged look views up through the HasViews interface. The cast is unchecked, so a
     * wrong target type fails only at the assignment.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends android.view.View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        tvDate = ((TextView) hasViews.internalFindViewById(R.id.tvDate));
        vButtomLine = hasViews.internalFindViewById(R.id.vButtomLine);
        btnPay = ((Button) hasViews.internalFindViewById(R.id.btnPay));
        btnContact = ((Button) hasViews.internalFindViewById(R.id.btnContact));
        llBottomBar = ((LinearLayout) hasViews.internalFindViewById(R.id.llBottomBar));
        tvStatus = ((TextView) hasViews.internalFindViewById(R.id.tvStatus));
        btnCancel = ((Button) hasViews.internalFindViewById(R.id.btnCancel));
        tvEndAddress = ((TextView) hasViews.internalFindViewById(R.id.tvEndAddress));
        tvPrice = ((TextView) hasViews.internalFindViewById(R.id.tvPrice));
        btnConfirmUnload = ((Button) hasViews.internalFindViewById(R.id.btnConfirmUnload));
        tvPath = ((TextView) hasViews.internalFindViewById(R.id.tvPath));
        tvGoodsType = ((TextView) hasViews.internalFindViewById(R.id.tvGoodsType));
        btnConfirm = ((Button) hasViews.internalFindViewById(R.id.btnConfirm));
        tvStartAddress = ((TextView) hasViews.internalFindViewById(R.id.tvStartAddress));
    }

}
