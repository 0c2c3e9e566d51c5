/*
 * Thin wrappers over android.util.Log that log at error, debug or info level under the tag mengma
 * unless a tag is given, and only while DEBUG is true.
 */
package com.oblafen.mengma.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "mengma";
    /**
     * Public and mutable: setting it false anywhere silences every method here at once.
     */
    public static boolean DEBUG = true;

    public static void loge(String msg) {
        loge(TAG, msg);
    }

    public static void loge(String tag, String msg) {
        if (DEBUG) {
            // String.valueOf turns a null message into the text null before it reaches Log.
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void logd(String msg) {
        logd(TAG, msg);
    }

    public static void logd(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void logi(String msg) {
        logi(TAG, msg);
    }

    public static void logi(String tag, String msg) {
        if (DEBUG) {
            Log.i(tag, String.valueOf(msg));
        }
    }
}
