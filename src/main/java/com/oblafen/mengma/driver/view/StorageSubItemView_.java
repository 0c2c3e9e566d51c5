/*
 * Extends StorageSubItemView so that it inflates storage_subitem_view into itself, stores the
 * child views in the parent's fields, and then calls init. Each constructor registers this view
 * with its own notifier, onFinishInflate inflates the layout once and fires that notifier, and
 * onViewChanged assigns the fields. It also overrides updateProgress so that the parent's loop
 * runs on the BackgroundExecutor instead of the calling thread. Because of this, a bind that
 * starts the animation returns at once, while the parent's loop posts its drawing steps to the UI
 * thread.
 */
package com.oblafen.mengma.driver.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.oblafen.mengma.R;
import com.oblafen.mengma.common.view.KeyValueLayout;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class StorageSubItemView_ extends StorageSubItemView
        implements HasViews, OnViewChangedListener {
    /**
     * Guards against a second inflation when both build and the framework call onFinishInflate.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public StorageSubItemView_(Context context) {
        super(context);
        init_();
    }

    public StorageSubItemView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public StorageSubItemView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * Calls onFinishInflate directly because creating the view in code does not trigger it.
     */
    public static StorageSubItemView build(Context context) {
        StorageSubItemView_ instance_ = new StorageSubItemView_(context);
        instance_.onFinishInflate();
        return instance_;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.storage_subitem_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this view's notifier current only while registering, then restores the previous
        // one.
        OnViewChangedNotifier previousNotifier_ =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    public static StorageSubItemView build(Context context, AttributeSet attrs) {
        StorageSubItemView_ instance_ = new StorageSubItemView_(context, attrs);
        instance_.onFinishInflate();
        return instance_;
    }

    public static StorageSubItemView build(Context context, AttributeSet attrs, int defStyle) {
        StorageSubItemView_ instance_ = new StorageSubItemView_(context, attrs, defStyle);
        instance_.onFinishInflate();
        return instance_;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends android.view.View> T internalFindViewById(int id) {
        // Unchecked cast of findViewById; a type mismatch only fails at the caller's cast.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        pbProgress = (ProgressBar) hasViews.internalFindViewById(R.id.pbProgress);
        kvlStartDate = (KeyValueLayout) hasViews.internalFindViewById(R.id.kvlStartDate);
        ivNextIcon = (ImageView) hasViews.internalFindViewById(R.id.ivNextIcon);
        kvlWeight = (KeyValueLayout) hasViews.internalFindViewById(R.id.kvlWeight);
        btnRush = (ImageView) hasViews.internalFindViewById(R.id.btnRush);
        // Runs only after every field is assigned, so init can use the child views.
        init();
    }

    @Override
    public void updateProgress() {
        // Hands the parent's animation loop to the BackgroundExecutor, so the bind that calls this
        // is not blocked by the loop's sleeps.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    // Runs the parent's loop body on the executor thread instead of this override.
                    StorageSubItemView_.super.updateProgress();
                } catch (Throwable e) {
                    // A failure in the loop goes to the default uncaught-exception handler, as it
                    // would if it were thrown freely on that thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
