// Stand-in for the Baidu speech SDK's SpeechSynthesizer (not served): speaks nothing but logs the text (tag SpeechSynthesizer); speak() reports start and finish to the listener on the main looper.
package com.baidu.speechsynthesizer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class SpeechSynthesizer {
    private final SpeechSynthesizerListener mListener;
    private String mApiKey;
    private String mSecretKey;

    public SpeechSynthesizer(Context context, String license, SpeechSynthesizerListener listener) {
        mListener = listener;
    }

    public void setApiKey(String apiKey, String secretKey) {
        mApiKey = apiKey;
        mSecretKey = secretKey;
    }

    public int speak(String text) {
        Log.i("SpeechSynthesizer", text);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Only these three callbacks come; onSynthesizeFinish and the data and progress
                // callbacks are never sent here.
                mListener.onStartWorking(SpeechSynthesizer.this);
                mListener.onSpeechStart(SpeechSynthesizer.this);
                mListener.onSpeechFinish(SpeechSynthesizer.this);
            }
        });
        return 0;
    }
}
