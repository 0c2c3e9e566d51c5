// Stand-in for Umeng share's UMSocialService (not served): shows no share board; openShare() reports start and success (200) to the registered listeners on the main looper.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.ArrayList;
import java.util.List;

public class UMSocialService {
    private final String mDescriptor;
    private final List<SocializeListeners.SnsPostListener> mListeners = new ArrayList<>();

    public UMSocialService(String descriptor) {
        mDescriptor = descriptor;
    }

    public void registerListener(SocializeListeners.SnsPostListener listener) {
        mListeners.add(listener);
    }

    public void openShare(Activity activity, boolean forceLogin) {
        final List<SocializeListeners.SnsPostListener> listeners = new ArrayList<>(mListeners);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (SocializeListeners.SnsPostListener listener : listeners) {
                    listener.onStart();
                    listener.onComplete(200);
                }
            }
        });
    }
}
