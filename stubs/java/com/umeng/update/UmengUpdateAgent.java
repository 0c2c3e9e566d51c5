// Stand-in for Umeng update's UmengUpdateAgent (the service is discontinued): update() always answers "no update" (status 1) on the main looper.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
    private static boolean sUpdateOnlyWifi = true;
    private static boolean sUpdateAutoPopup = true;
    private static UmengUpdateListener sUpdateListener;
    private static UmengDownloadListener sDownloadListener;
    private static UmengDialogButtonListener sDialogListener;

    public static void setUpdateOnlyWifi(boolean updateOnlyWifi) {
        sUpdateOnlyWifi = updateOnlyWifi;
    }

    public static void setUpdateAutoPopup(boolean updateAutoPopup) {
        sUpdateAutoPopup = updateAutoPopup;
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        sUpdateListener = listener;
    }

    public static void setDownloadListener(UmengDownloadListener listener) {
        sDownloadListener = listener;
    }

    public static void setDialogListener(UmengDialogButtonListener listener) {
        sDialogListener = listener;
    }

    public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
    }

    public static void update(Context context) {
        final UmengUpdateListener listener = sUpdateListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onUpdateReturned(1, null);
                }
            });
        }
    }
}
