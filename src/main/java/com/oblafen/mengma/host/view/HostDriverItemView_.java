/*
 * Subclass that inflates the driver row layout into itself once, copies the child views by id into
 * the inherited fields, and leaves the base bind to fill them. build constructs the view and
 * finishes inflation so the row is ready for bind on return; later onFinishInflate calls skip
 * inflation because of the flag.
 */
package com.oblafen.mengma.host.view;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblafen.mengma.R;
import com.oblafen.mengma.common.view.KeyValueLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HostDriverItemView_ extends HostDriverItemView implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();


    public HostDriverItemView_(Context context) {
        super(context);
        init_();
    }

    public static HostDriverItemView build(Context context) {
        HostDriverItemView_ instance = new HostDriverItemView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.driver_item_view, this);
            // Notifying after inflate lets the lookups in onViewChanged find the children just
            // added.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Temporarily makes this instance's notifier current so the registration lands on it, then
        // puts back the previous one.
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
        // No init step follows these lookups, since the base class has no @AfterViews method and
        // needs only its fields set.
        civAvatar = (CircleImageView) hasViews.internalFindViewById(R.id.civAvatar);
        tvStatus = (TextView) hasViews.internalFindViewById(R.id.tvStatus);
        btnCall = (Button) hasViews.internalFindViewById(R.id.btnCall);
        llTopPart = (LinearLayout) hasViews.internalFindViewById(R.id.llTopPart);
        kvlName = (KeyValueLayout) hasViews.internalFindViewById(R.id.kvlName);
        btnUnload = (Button) hasViews.internalFindViewById(R.id.btnUnload);
        kvlWeight = (KeyValueLayout) hasViews.internalFindViewById(R.id.kvlWeight);
        btnLoad = (Button) hasViews.internalFindViewById(R.id.btnLoad);
    }

}
