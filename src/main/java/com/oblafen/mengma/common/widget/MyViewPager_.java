/*
 * A MyViewPager subclass that fills itself from the my_view_pager layout and binds the indicator,
 * pager and container fields once that layout exists. Each constructor calls init_, which
 * registers this view as a listener on its own notifier; onFinishInflate then inflates the layout
 * on its first call and notifies that listener, which runs onViewChanged to look up the three
 * views. The static build factories construct an instance and call onFinishInflate themselves, so
 * a view made in code gets the same inflation as one inflated from XML.
 */
package com.oblafen.mengma.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.oblafen.mengma.R;
import com.oblafen.mengma.common.LoopImageViewPager;
import com.viewpagerindicator.CirclePageIndicator;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MyViewPager_
    extends MyViewPager
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards against inflating the layout twice when onFinishInflate runs more than once.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MyViewPager_(Context context) {
        super(context);
        init_();
    }

    public MyViewPager_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public MyViewPager_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public static MyViewPager build(Context context) {
        MyViewPager_ instance = new MyViewPager_(context);
        // A view constructed in code does not get onFinishInflate from the framework, so it is
        // called here to inflate and bind.
        instance.onFinishInflate();
        return instance;
    }

    public static MyViewPager build(Context context, AttributeSet attrs) {
        MyViewPager_ instance = new MyViewPager_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static MyViewPager build(Context context, AttributeSet attrs, int defStyleAttr) {
        MyViewPager_ instance = new MyViewPager_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.my_view_pager, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registration goes to whichever notifier is current, so this view's own notifier is
        // swapped in for the call and the previous one is put back afterwards.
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
        // The casts need the ids in my_view_pager to hold these exact view types, otherwise a
        // ClassCastException is thrown.
        circlePageIndicator = ((CirclePageIndicator) hasViews.internalFindViewById(R.id.circlePageIndicator));
        viewPager = ((LoopImageViewPager) hasViews.internalFindViewById(R.id.viewPager));
        rlScrollImageViewer = ((RelativeLayout) hasViews.internalFindViewById(R.id.rlScrollImageViewer));
    }

}
