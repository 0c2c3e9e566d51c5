/*
 * Subclass of SettingFragment that supplies its view binding and click wiring. onCreate registers
 * this object on its own change notifier. onCreateView keeps the root view, inflating setting_frag
 * when the parent returns none. onViewCreated fires the notifier, which calls onViewChanged. That
 * method looks up each row by id, attaches click listeners that forward to the parent's handlers,
 * and runs init last, so init sees the bound fields. builder() returns a builder that creates this
 * subclass with the given arguments.
 */
package com.oblafen.mengma.common.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oblafen.mengma.R;
import com.oblafen.mengma.common.view.KeyValueLayout;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SettingFragment_ extends SettingFragment implements HasViews, OnViewChangedListener {

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The global notifier is swapped for this instance's one only around init_, so the
        // registration made there lands on onViewChangedNotifier_; the previous notifier is
        // restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public View findViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, because lookups go through the
        // stored root view.
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.setting_frag, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // The root is cleared first, so lookups after the view is destroyed return null instead of
        // reaching the old views.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the parent's onViewCreated, then binds fields and calls init through
        // onViewChanged.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: asking for the wrong view type fails with ClassCastException where the
        // result is used.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        kvlVersion = (KeyValueLayout) hasViews.internalFindViewById(R.id.kvlVersion);
        KvlShare = (KeyValueLayout) hasViews.internalFindViewById(R.id.KvlShare);
        kvlPushTts = (KeyValueLayout) hasViews.internalFindViewById(R.id.kvlPushTts);
        kvlChangeUser = (KeyValueLayout) hasViews.internalFindViewById(R.id.kvlChangeUser);
        kvlAbout = (KeyValueLayout) hasViews.internalFindViewById(R.id.kvlAbout);
        kvlclearCache = (KeyValueLayout) hasViews.internalFindViewById(R.id.kvlclearCache);
        kvlCcall = (KeyValueLayout) hasViews.internalFindViewById(R.id.kvlCcall);
        kvlPush = (KeyValueLayout) hasViews.internalFindViewById(R.id.kvlPush);
        // A row missing from the layout stays null and gets no click listener.
        if (kvlclearCache != null) {
            kvlclearCache.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SettingFragment_.this.clickkvlclearCache();
                }
            });
        }
        if (kvlChangeUser != null) {
            kvlChangeUser.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SettingFragment_.this.clickChangeUser();
                }
            });
        }
        if (kvlVersion != null) {
            kvlVersion.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SettingFragment_.this.clickkvlVersion();
                }
            });
        }
        if (KvlShare != null) {
            KvlShare.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SettingFragment_.this.clickKvlShare();
                }
            });
        }
        if (kvlAbout != null) {
            kvlAbout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SettingFragment_.this.clickkvlAbout();
                }
            });
        }
        if (kvlCcall != null) {
            kvlCcall.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SettingFragment_.this.clickkvlCcall();
                }
            });
        }
        // init runs last, after all eight fields are assigned and the listeners attached.
        init();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, SettingFragment> {

        @Override
        public SettingFragment build() {
            // Builds this subclass rather than SettingFragment, since only it does the binding,
            // and passes the collected args.
            SettingFragment_ fragment_ = new SettingFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
