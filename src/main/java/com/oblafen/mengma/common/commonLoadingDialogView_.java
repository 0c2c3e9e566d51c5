/*
 * Generated subclass that builds the loading view by inflating common_loading_view into itself
 * once, then binding the three wheel images and the loading text and calling init(). Each
 * constructor runs init_, which registers this view on its own notifier. onFinishInflate is
 * reached either from XML inflation or from a build factory; it inflates the layout and fires that
 * notifier, whose callback onViewChanged does the binding.
 */
package com.oblafen.mengma.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblafen.mengma.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

   public final class commonLoadingDialogView_
    extends commonLoadingDialogView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards against inflating the layout twice when onFinishInflate is called more than once.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public commonLoadingDialogView_(Context context) {
        super(context);
        init_();
    }

    public commonLoadingDialogView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public commonLoadingDialogView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public commonLoadingDialogView_(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init_();
    }

    public static commonLoadingDialogView build(Context context) {
        // build factories call onFinishInflate themselves, because a view created in code never
        // gets that callback from an inflater.
        commonLoadingDialogView_ instance = new commonLoadingDialogView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.common_loading_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // replaceNotifier swaps the static current notifier, so the registration lands on this
        // view's own notifier; the previous notifier is then restored for any enclosing component.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static commonLoadingDialogView build(Context context, AttributeSet attrs) {
        commonLoadingDialogView_ instance = new commonLoadingDialogView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static commonLoadingDialogView build(Context context, AttributeSet attrs, int defStyleAttr) {
        commonLoadingDialogView_ instance = new commonLoadingDialogView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    public static commonLoadingDialogView build(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        commonLoadingDialogView_ instance = new commonLoadingDialogView_(context, attrs, defStyleAttr, defStyleRes);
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
        // All four views are assigned before init() runs, so init can rely on them being bound.
        ivLogoWheel2 = ((ImageView) hasViews.internalFindViewById(R.id.ivLogoWheel2));
        tvLoading = ((TextView) hasViews.internalFindViewById(R.id.tvLoading));
        ivLogoWheel3 = ((ImageView) hasViews.internalFindViewById(R.id.ivLogoWheel3));
        ivLogoWheel1 = ((ImageView) hasViews.internalFindViewById(R.id.ivLogoWheel1));
        init();
    }

}
