/*
 * Concrete subclass that inflates imageitem_view into itself and fills the ImageItemView view
 * fields. Each constructor registers the instance with a private OnViewChangedNotifier.
 * onFinishInflate inflates the layout once and fires that notifier, which calls onViewChanged to
 * look up ivDelete and ivIssueReport. Code should create instances through build, which calls
 * onFinishInflate so the fields exist before bind.
 */
package com.oblafen.mengma.photo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.oblafen.mengma.R;
import com.oblafen.mengma.common.view.ResizableImageView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ImageItemView_ extends ImageItemView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards against a second onFinishInflate call inflating the layout into this view twice.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ImageItemView_(Context context) {
        super(context);
        init_();
    }

    public ImageItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ImageItemView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    private void init_() {
        // Its own notifier sits in the static slot only while registering, and the previous one is
        // put back so other views keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static ImageItemView build(Context context) {
        ImageItemView_ instance = new ImageItemView_(context);
        // A view made in code does not get onFinishInflate from a LayoutInflater, so without this
        // call the view fields stay null and bind would dereference null.
        instance.onFinishInflate();
        return instance;
    }

    public static ImageItemView build(Context context, AttributeSet attrs) {
        ImageItemView_ instance = new ImageItemView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static ImageItemView build(Context context, AttributeSet attrs, int defStyle) {
        ImageItemView_ instance = new ImageItemView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.imageitem_view, this);
            // Notifying after inflate means the children exist when onViewChanged looks them up by
            // id.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends android.view.View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The casts must match the view types declared for these ids in imageitem_view, or a
        // ClassCastException is thrown here.
        ivDelete = ((ImageView) hasViews.internalFindViewById(R.id.ivDelete));
        ivIssueReport = ((ResizableImageView) hasViews.internalFindViewById(R.id.ivIssueReport));
    }
}
